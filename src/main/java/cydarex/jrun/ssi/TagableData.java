package cydarex.jrun.ssi;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringBufferInputStream;
import java.io.StringReader;
import java.util.Enumeration;

/**
 * An implementation of ITagableData required by the
 * TagableHandler.
 */

public class TagableData implements ITagableData {

  private HtmlStreamTokenizer tok;

  private HtmlTag tag;

  private String stringVal;

private int lineNumber;
  private String start;
  private String end;

  /**
   * The first tag is parsed at once. A malformed opening tag throws HtmlException here, before any
   * handler sees the data.
   */
  protected TagableData(String stringVal, String start, String end, int lineNumber)
      throws IOException, HtmlException {
    this.stringVal = stringVal;
    this.start = start;
    this.end = end;
    this.lineNumber = lineNumber;
    // The tokenizer is kept so that getTagBody and getLineCount continue from where the first tag
    // ended.
    tok = new HtmlStreamTokenizer(new StringReader(stringVal));
    tok.NextToken();
    tag = HtmlTag.ParseTag(tok.GetStringValue());
  }

  public int getHandledLineNumber() {
    return lineNumber;
  }

  /**
   * Returns an input stream representing the body text associated
   * with the current tag. If there is no other processing involved
   * then it may be simpler to call one of the other methods such
   * as getTagBody or toCharArray.
   */
  public InputStream getInputStream() {
    return new StringBufferInputStream(stringVal);
  }

  /**
   * Returns an estimated number of lines handled in this tag.
   */
  public int getLineCount() {
    // This reflects only what the tokenizer has read so far, so the value grows after getTagBody.
    return tok.getCurrentLineNumber();
  }

  /**
   * Return the value of the requested tag parameter.
   * 
   * @param name will be converted to lowercase if not be fore use.
   */
  public String getParameter(String name) {
    // Lookups use the lowercase name, so "HREF" and "href" find the same parameter.
    return tag.GetParam(name.toLowerCase());
  }

  public Enumeration getParameterNames() {
    return tag.GetParamKeys();
  }

  /**
   * The body of the tag is the text between the start
   * and end patterns of the tag.
   */
  public String getTagBody() throws IOException {
    // End patterns shaped like a tag are located by the tokenizer; other end patterns are cut off
    // by length. With start "<A ", end ">" and text "<A href=x>", the body is substring(3, 9),
    // which is "href=x".
    if (end.startsWith("<") && end.endsWith(">")) {
      return HtmlTag.getTagBody(tok, end);
    } else {
      return stringVal.substring(start.length(), stringVal.length()
          - end.length());
    }
  }

  /**
   * Returns the end tag pattern that was used to terminate 
   * the matching of a tag.
   * 
   * see cydarex.jrun.ssi.Tagable#getEndPattern
   * see cydarex.jrun.ssi.Tagable#getSecondaryEndPattern
   */
  public String getUsedEndPattern() {
    return this.end;
  }

  /**
   * Returns a character array representation of the text
   * between the start and end positions of the tag.
   */
  public char[] toCharArray() {
    return stringVal.toCharArray();
  }

  /**
   * Returns a string representation of the text
   * between the start and end positions of the tag.
   */
  public String toString() {
    return stringVal;
  }
}
