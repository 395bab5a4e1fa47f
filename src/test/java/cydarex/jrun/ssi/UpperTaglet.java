/*
 * Test taglet that replaces each upper tag with its body in upper case, markup included, so abc
 * <i>d</i> becomes ABC <I>D</I>.
 */
package cydarex.jrun.ssi;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** Test taglet: writes the body of an upper tag in upper case. */
public class UpperTaglet extends SSITaglet
{
    public char[] getStartPattern()
    {
        return "<upper".toCharArray();
    }

    public char[] getEndPattern()
    {
        return "</upper>".toCharArray();
    }

    public void handleTag(ITagableData data, ServletContext context, HttpServletRequest req, HttpServletResponse resp)
        throws IOException
    {
        // Only the body is written; the tags themselves are dropped from the output.
        resp.getWriter().print(data.getTagBody().toUpperCase());
    }
}
