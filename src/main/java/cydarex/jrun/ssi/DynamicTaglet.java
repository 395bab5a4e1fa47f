package cydarex.jrun.ssi;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A taglet for a configured tag name. It passes the tag's parameters and body on to the named
 * servlet.
 */
public class DynamicTaglet extends SSITaglet {
  //The tagname
  private String tagname;
  private String m_attributeKey;
  private String servletname;
  public char []  startPat;
  public char []  endPat; 

  public DynamicTaglet(String tagname, String servletname) {
	
    // The name is trimmed and lowercased, so both patterns are lowercase. For example, "Foo "
    // gives "<foo" and "</foo>".
    this.tagname = tagname.trim().toLowerCase();
  
    String startTag = "<" + this.tagname;
    String endTag =  "</" + this.tagname + ">";
   
    startPat = new char[startTag.length()];
    startTag.getChars(0, startPat.length, startPat, 0);
    
    endPat  = new char[endTag  .length()];
    endTag.getChars  (0, endPat  .length, endPat  , 0);

    this.servletname = servletname;
    // This uses the constructor argument as given, not the trimmed and lowercased field. So "Foo "
    // gives the key "taglet.body.Foo ".
    this.m_attributeKey = "taglet.body." + tagname;
  }

  /**
   *  Copies the TagData's parameters into a Property object and returns it. This
   * will be used to pass the parameters on to the servlet.
   */
  private static Properties copyTagParams(ITagableData data) {
    Properties parms = new Properties();
    Enumeration e = data.getParameterNames();
    while (e.hasMoreElements()) {
      String name = (String)e.nextElement();
      String value = data.getParameter(name);
      // Names are lowercased. Names that differ only in case collapse into one entry, and the last
      // one read wins.
      parms.put(name.toLowerCase(), value);
    }
    return parms;
  }

  public char[] getEndPattern() {
      return endPat;
  }
  public char[] getStartPattern() {
      return startPat;
  }

  /**
   * This calls a servlet as specified in the servletname variable. We need
   * to pass in the parameters of the tag.
   */

  public void handleTag(ITagableData data, ServletContext context,
      HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException 
  {
    Properties params = copyTagParams(data);
    String tagBody = data.getTagBody();
    // The body is stored on the request before the call so that the servlet can read it under this
    // key.
    request.setAttribute(m_attributeKey,tagBody);
    ServletTag.callServlet(context, servletname, params, request, response);
  }
}
