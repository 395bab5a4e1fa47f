/*
 * ServletException carrying only a message; it adds no fields or behaviour.
 */
package cydarex.jrun.ssi;

import javax.servlet.ServletException;

public class ParseException extends ServletException
{
    public ParseException(String msg)
    {
        super(msg);
    }
}
