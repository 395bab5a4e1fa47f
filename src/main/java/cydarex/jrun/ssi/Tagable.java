package cydarex.jrun.ssi;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * An abstract class used to implement a tag-specific
 * parser that will be called by the TagableHandler when the
 * server's parsing mechanism reaches the appropriate tag boundary.
 */

public abstract class Tagable {

  protected static final String EOL = "\n";
  /**
   * Null by default, so only the primary end pattern closes a tag until a subclass sets one.
   */
  private char[] secondaryEndPat = null;

  public abstract char[] getEndPattern();

  protected char[] getSecondaryEndPattern() {
    return this.secondaryEndPat;
  }

  public abstract char[] getStartPattern();

  public abstract void handleTag(
      ITagableData data,
      ServletContext servletContext,
      HttpServletRequest request,
      HttpServletResponse response)
      throws ServletException, IOException;

  /**
   * patString must not be null.
   */
  protected void setSecondaryEndPattern(String patString) {
    this.secondaryEndPat = patString.toCharArray();
  }
}
