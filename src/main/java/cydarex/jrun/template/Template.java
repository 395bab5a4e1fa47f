/*
 * Servlet that renders a page through templates. It finds the page content, hands it to a
 * TemplateHandler created once in init, and writes the content unchanged when TemplateHandler
 * throws TemplateDataNotFoundException.
 */
package cydarex.jrun.template;

import cydarex.jrun.ssi.SSIFilter;
import cydarex.jrun.util.RB;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Template extends HttpServlet
{

  public static final int TEMPLATE_MAJOR_VERSION = 1;
  public static final int TEMPLETE_MINOR_VERSION = 0;
  public static final int BUILD_NUMBER = 1;
  public static final String Version = "1.0 build 1";
  private TemplateHandler filter;

  public Template()
  {
  }

  public void init(ServletConfig sc)
    throws ServletException
  {
    super.init(sc);
    filter = new TemplateHandler(sc.getServletContext());
  }

  public void service(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException
  {
    response.setContentType("text/html");
    char templateData[] = null;
    ServletContext servletContext = getServletContext();
    // During a RequestDispatcher include, this attribute holds the included servlet's path, so the
    // page that was included is the one loaded.
    String servletPath = (String)request.getAttribute("javax.servlet.include.servlet_path");
    if (servletPath == null)
      servletPath = request.getServletPath();
    templateData = SSIFilter.loadDocument(servletContext, servletPath);
    // When no document is found for the path, the request body is used instead, and an empty body
    // is an error.
    if (templateData == null)
    {
      templateData = SSIFilter.readDocument(request.getReader());
      if (templateData.length == 0)
        throw new ServletException(RB.getString(this, "Template.NoTemplate"));
    }
    try
    {
      filter.handleData(templateData, request, response);
    } catch (TemplateDataNotFoundException tdnfe)
    {
      // Without template data, the page content is written back exactly as it was read.
      response.getWriter().write(templateData);
    }
  }
}
