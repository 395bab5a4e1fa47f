package cydarex.jrun.servlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * A request that passes everything on to the request it wraps.
 */
public class RequestWrapper extends HttpServletRequestWrapper
{
    /**
     * Adds nothing of its own. Every call goes on to req as HttpServletRequestWrapper passes it.
     */
    public RequestWrapper(HttpServletRequest req)
    {
        super(req);
    }
}
