/*
 * Checked exception with an optional detail message and no other state.
 */
package cydarex.jrun.ssi;

public class HtmlException extends Exception
{
  public HtmlException()
  {
  }

  public HtmlException(String msg)
  {
    super(msg);
  }
}
