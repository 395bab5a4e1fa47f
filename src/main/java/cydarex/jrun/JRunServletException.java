package cydarex.jrun;

import javax.servlet.ServletException;

/**
 * A ServletException that carries the HTTP status code the servlet
 * chose for the error.
 */
public class JRunServletException extends ServletException
{
    /**
     * The HTTP status code chosen for this error. It is set once here and read back through
     * getStatus.
     */
    private int status;

    public JRunServletException(String msg, int status)
    {
        super(msg);
        this.status = status;
    }

    public int getStatus()
    {
        return status;
    }
}
