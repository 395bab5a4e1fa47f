/*
 * Test servlet whose output shows which parameters and which taglet body reached it.
 */
package cydarex.jrun.ssi;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** Test servlet: writes the parameters it sees and the body of a hello taglet. */
public class EchoServlet extends HttpServlet
{
    protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException
    {
        List names = Collections.list(req.getParameterNames());
        // Names are sorted so the output order is fixed; each is written as name=first value
        // followed by all values, e.g. a=1[1, 2];.
        Collections.sort(names);
        for (Object name : names)
        {
            String n = (String)name;
            resp.getWriter().print(n + "=" + req.getParameter(n) + Arrays.asList(req.getParameterValues(n)) + ";");
        }
        // Written only when the request holds this attribute.
        Object body = req.getAttribute("taglet.body.hello");
        if (body != null)
            resp.getWriter().print("body=" + body);
    }
}
