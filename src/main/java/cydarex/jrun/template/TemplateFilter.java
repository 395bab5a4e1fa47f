/*
 * Servlet that applies templates to whatever content arrives in the request body. It reads the
 * whole input stream, passes it to a TemplateHandler created in init, and writes the body back as
 * it is when TemplateDataNotFoundException is thrown.
 */
package cydarex.jrun.template;

import cydarex.jrun.ssi.TagableHandler;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TemplateFilter extends HttpServlet
{

        private TemplateHandler filter;

        public TemplateFilter()
        {
        }

        public void init(ServletConfig sc)
                throws ServletException
        {
                super.init(sc);
                this.filter = new TemplateHandler(sc.getServletContext());
        }

        public void service(HttpServletRequest request, HttpServletResponse response)
                throws ServletException, IOException
        {
                response.setContentType("text/html");
                // Unlike Template, an empty body is not rejected here and is passed on to the
                // handler.
                char[] buf = TagableHandler.readChars(request.getInputStream());
                try
                {
                        this.filter.handleData(buf, request, response);
                }
                catch (TemplateDataNotFoundException tdnfe)
                {
                    // The content type was already set to text/html, so the raw body goes out as
                    // HTML.
                    response.getWriter().write(buf);
                }
        }
}
