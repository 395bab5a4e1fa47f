/*
 * ServletException that records the line number where parsing failed, given directly or read from
 * the tag data being handled.
 */
package cydarex.jrun.ssi;

import javax.servlet.ServletException;

public class JRunParseException extends ServletException
{
    private int lineNumber;
    
    protected JRunParseException(String detail, int num)
    {
        super(detail);
        this.lineNumber = num;
    }

    public JRunParseException(String detail, ITagableData data)
    {
        super(detail);
        lineNumber = data.getHandledLineNumber();
    }

    public int getLineNumber()
    {
        return lineNumber;
    }
    
}
