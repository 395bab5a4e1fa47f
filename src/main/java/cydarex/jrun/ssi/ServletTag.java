/*
 * Expands a SERVLET region handed over by the tag handler: it re-tokenizes the region, takes the
 * servlet name from the opening tag, and collects name/value pairs from tags found inside it. On
 * the closing tag it includes that servlet's output through a named dispatcher. callServlet wraps
 * the request in an SSIRequest only when there are parameters to add. Other recognised tags in the
 * region are echoed to the response writer, and plain text tokens are dropped.
 */
package cydarex.jrun.ssi;

import cydarex.jrun.util.RB;

import java.io.CharArrayReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Implements the JRun specific servlet tag that allows
 * for servlet response injection into an html file.
 */
public class ServletTag extends Tagable {

    /**
     * The start and end patterns differ in length and content, so TagableHandler counts nested
     * SERVLET openings by depth rather than closing at the first match; both are compared
     * case-insensitively.
     */
    private static char[] startPat =
        {'<','S','E','R','V','L','E','T'};
    private static char[] endPat =
        {'<','/','S','E','R','V','L','E','T','>'};

    public static void callServlet(
        ServletContext context, 
        String servletname, 
        Hashtable params, 
        HttpServletRequest request,
        HttpServletResponse response) 
        	throws ServletException, IOException 
    {
      ServletRequest req = request;
      // A null or empty table passes the original request through unchanged.
      if( params != null && params.size() > 0 ) {
        SSIRequest ssireq = new SSIRequest( request );
        // Properties extends Hashtable, so this test must come first; each key then has exactly
        // one String value.
        if( params instanceof Properties ) {
          Enumeration keys = params.keys();
          while( keys.hasMoreElements() ) {
            String key = (String) keys.nextElement();
            String val = ((Properties)params).getProperty(key);
            ssireq.addParameter(key, val );
          }
        } else {
          // Otherwise each value must be a Vector of Strings, as built by handleTag, and each
          // element is added as a separate value of the same key.
          Enumeration keys = params.keys();
          while( keys.hasMoreElements() ) {
            String key = (String) keys.nextElement();
            Vector vec = (Vector) params.get(key);
            for( int i = 0; i < vec.size(); ++i ) {
              ssireq.addParameter(key, (String) vec.elementAt(i));
            }
          }
        }
        req = ssireq;
      }
      RequestDispatcher disp = 
        context.getNamedDispatcher(servletname);
      // An unknown servlet name fails the include with a localized message instead of silently
      // writing nothing.
      if (disp == null)
        throw new ServletException(new RB("cydarex/jrun/ssi/resource").getString("ServletTag.NoServlet"));
      // The servlet writes straight into the shared response, so its output lands at the tag's
      // position in the page.
      disp.include( req, response );
		}

    /**
     * @see cydarex.jrun.ssi.Tagable#getEndPattern
     */
    public char[] getEndPattern() {
        return endPat;
    }

    /**
     * @see cydarex.jrun.ssi.Tagable#getStartPattern
     */
    public char[] getStartPattern() {
        return startPat;
    }

    /**
     * handleTag parses the required requests and, in the case
     * of a completed tag request, includes the servlet response
     * into the response. 
     */
    public void handleTag(
            ITagableData data,
            ServletContext context,
            HttpServletRequest request,
            HttpServletResponse response) 
            throws ServletException, IOException {
        // The region text runs from the start pattern through the end pattern, so both the opening
        // and closing tags appear as tokens here.
        HtmlStreamTokenizer tok = new HtmlStreamTokenizer(new CharArrayReader(data.toCharArray()));
        String servletname = null;
        boolean inServletTag = false;
        Hashtable servletParams = null;

        while( (tok.NextToken()) != HtmlStreamTokenizer.TT_EOF ) {
            switch( tok.GetTokenType() ) {
            // tag token
            case HtmlStreamTokenizer.TT_TAG : {
                HtmlTag tag;
                try {
                    tag = HtmlTag.ParseTag(tok.GetStringValue());
                    // unknown tag type: the servlet start or end tag
                    if(tag.GetTagType() == HtmlTag.T_UNKNOWN) {
                        // Any other unrecognised tag is taken as an opening SERVLET tag.
                        if( tag.toString().equalsIgnoreCase("</servlet>") ) {
                            // End Tag
                            if( servletname != null )
                                callServlet(context, servletname,servletParams,request,response);
                            // A closing tag with no servlet name only ends the region and calls
                            // nothing.
                            inServletTag = false;
                        } else {
                            // Start Tag
                            servletParams = new Hashtable();
                            inServletTag = true;
                            // code takes precedence over name; for example, code="A" name="B"
                            // includes A.
                            servletname = tag.GetParam("code");
                            if( servletname == null )
                                servletname = tag.GetParam("name");
                        }
                    // param tag inside a servlet tag
                    } else if( tag.GetTagType() == 74 && inServletTag)  {
                        // A pair without a name is skipped, while a missing value is still stored
                        // as null. Repeated names accumulate in order into one Vector.
                        String key = tag.GetParam("name");
                        String val = tag.GetParam("value");
                        if(key != null) {
                        	Vector vec = (Vector)servletParams.get(key);
                        	if( vec == null ) {
                        		vec = new Vector();
                        		servletParams.put(key, vec);
                        	}
                        	vec.addElement(val);
                        }
                    } else {
                        PrintWriter writer = response.getWriter();
                        writer.print(tag.toString());
                    }
                }
                catch( HtmlException ex ) {
                    // A tag that fails to parse is skipped and scanning continues with the next
                    // token.
                    continue;
                }
                break;
              }
            // Text between tags inside the region is discarded.
            default:
                break;
            }
        }
    }
}
