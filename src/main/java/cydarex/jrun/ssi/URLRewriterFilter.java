/*
 * Echoes the request body back as the response, rewriting the URL attribute of FORM, FRAME, AREA
 * and A tags through response.encodeUrl. The four taglets are built once in init and shared by
 * every request. service creates a session, picks a content type, and hands the body to a handler
 * bound to the response writer; each matched tag is then rebuilt by URLEncodeTaglet.handleTag.
 */
package cydarex.jrun.ssi;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A sample that implements HttpServletResponse.encodeUrl using
 * a filter injected into an output stream.
 */
public class URLRewriterFilter extends HttpServlet {

    /**
     * Every attribute is re-emitted as key="value" followed by a space, re-quoting values in
     * double quotes. Only the attribute whose name equals codingparam exactly is encoded. For
     * href="x.html" target="_top" the result is href="<encoded x.html>" target="_top" in
     * enumeration order.
     */
    private static String buildUrlEncodedArgumentList(
            String codingparam, 
            ITagableData data,
            HttpServletResponse response) {
        StringBuffer sb = new StringBuffer();
        Enumeration keys = data.getParameterNames();
        while( keys.hasMoreElements() ) {
            String key = (String) keys.nextElement();
            String val = data.getParameter(key);
            if( key.equals(codingparam) ) {
                val = response.encodeUrl(val);
            }
            sb.append(key).append("=\"").append(val).append("\" ");            
        }
        return sb.toString();
    }
    
    private Vector taglets;

    public void init(ServletConfig cfg) throws ServletException {
        super.init(cfg);
        taglets = new Vector();
        taglets.addElement(new URLEncodeTaglet("FORM","action"));
        taglets.addElement(new URLEncodeTaglet("FRAME","src"));
        taglets.addElement(new URLEncodeTaglet("AREA","href"));
        taglets.addElement(new URLEncodeTaglet("A","href"));
    }

    public void service(
        HttpServletRequest request,
        HttpServletResponse response)
        throws ServletException, IOException {
        // The session exists before any output is written, so encodeUrl has a session to encode.
        request.getSession(true);

        String contentType = request.getContentType();
        // A textual request content type is reused; anything else, including none, becomes
        // text/html.
        if (contentType != null && contentType.toLowerCase().startsWith("text")) {
            response.setContentType(contentType);
        } else {
            response.setContentType("text/html");
        }
        TagableHandler handler =
            new GenericTagableHandler(response.getWriter());
        handler.setTagables(taglets);
        // With no encoding given, the body is decoded with the platform default charset.
        handler.setDataSource(TagableHandler.readChars(request.getInputStream()));
        handler.handleData(getServletContext(), request, response);
    }

    class URLEncodeTaglet extends SSITaglet {

        private String sStartPat, sEndPat;
        private char[] startPat, endPat;
        private String encodeName;

        URLEncodeTaglet(String tagname, String codeParamName ) {
            // The trailing space keeps "<A " from matching "<AREA". It also means a tag name
            // followed by a tab or newline is not matched. The region ends at the first '>'.
            sStartPat = "<" + tagname + " ";
            sEndPat = ">";
            startPat = sStartPat.toCharArray();
            endPat = sEndPat.toCharArray();
            encodeName = codeParamName;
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
         * Writes the tag back out with the URL parameter
         * encoded by the response.
         */
        public void handleTag(
                ITagableData data,
                ServletContext context,
                HttpServletRequest request,
                HttpServletResponse response) 
                throws ServletException, IOException {
      
            PrintWriter writer = response.getWriter();
            // The tag name is written as given here, so <a href=...> comes out as <A href=...>.
            writer.print(sStartPat);
            writer.print(buildUrlEncodedArgumentList(encodeName,data,response));
            writer.print(sEndPat);
        }

    }

}
