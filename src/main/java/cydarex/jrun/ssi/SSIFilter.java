package cydarex.jrun.ssi;

import cydarex.jrun.JRunServletException;
import cydarex.jrun.util.RB;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet that processes the requested document, or the request body, for server-side includes.
 */
public class SSIFilter extends HttpServlet implements TagletAggregate
{
    /**
     * The major and minor version number of the SSI parser and the ssi build number.
     */
    public final static int SSI_MAJOR_VERSION = 1;
    public final static int SSI_MINOR_VERSION = 2;
    public final static int BUILD_NUMBER      = 2;

    /**
     * The version of the SSI parser.
     */
    public final static String Version = "1.2 build 2";


    private SSIHandler filter;

    
    /** 
     * Returns a vector holding all taglets, internal and user defined.
     * Further details about the SSI
     * taglet extension mechanism can be found in the
     * Javadocs of the Tagable.
     * @return a vector holding all taglets.
     */
    public Vector getAllTaglets()
    {
        return filter.cloneAllTaglets();
    }


    /** 
     * Returns a vector holding the internal taglets.
     * Further details about the SSI
     * taglet extension mechanism can be found in the
     * Javadocs of the Tagable.
     * @return a vector holding the internal taglets.
     */
    public Vector getInternalTaglets()
    {
        return filter.cloneInternalTaglets();
    }
    
    /**
     * Returns a vector holding the user defined taglets.
     * Further details about the SSI
     * taglet extension mechanism can be found in the
     * Javadocs of the Tagable.
     * @return a vector holding the user defined taglets.
     */
    public Vector getUserTaglets()
    {
        return filter.cloneUserTaglets();
    }


    
    
    /**
     * Initializes the SSIFilter class.
     */
    public void init() throws ServletException
    {
        // The handler is created once here. Every request then shares it and its taglet lists.
        filter = SSIHandler.newInstance(this);
    }

    /**
     * Loads the file specified by name into an array.
     */
    public static char [] loadDocument(ServletContext context, String path) throws ServletException, IOException
    {
        // Returns null when the path is not a resource. service relies on this to fall back to the
        // request body.
        URL url = context.getResource(path);
        InputStreamReader in = null;
        if (url == null) 
        {
          return null;
        }

        // The resource is decoded with the platform default charset.
        try
        {
            in = new InputStreamReader(url.openStream());
        }
        catch (Exception e)
        {
        	// The open failure becomes a ServletException with a localized message, and the cause
        	// is kept.
        	RB rb = new RB("cydarex/jrun/ssi/resource");
            throw new ServletException(rb.getString("SSIFilter.LoadError"), e);
        }

        try
        {
            return readDocument(in);
        }
        finally
        {
            // Closed even when reading fails.
            in.close();
        }
    }

    public static char [] readDocument(Reader in) throws IOException
    {
        // Starts with 1000 chars and doubles whenever full, for example 1000, 2000, 4000. The
        // result is cut to the exact length, so an empty reader gives a zero-length array.
        char [] buffer = new char[1000];
        int len = 0;
        while (true)
        {
            int read = in.read(buffer, len, buffer.length - len);
            // There is always room for at least one char because the buffer grows as soon as it is
            // full. So a result of 0 or less means end of input.
            if (read <= 0)
            {
                break;
            }

            len += read;
            if (len == buffer.length) 
            {
                //copy char data to larger array
                char [] tmp = new char[buffer.length * 2];
                System.arraycopy(buffer, 0, tmp, 0, len);
                buffer = tmp;
            }
        }

        char [] ret = new char[len];
        System.arraycopy(buffer, 0, ret, 0, len);
        return ret;
    }
    
    
    /**
     * Called by the servlet to handle an SSI request. 
     */
    public void service(HttpServletRequest req, HttpServletResponse resp) 
    throws ServletException, IOException 
    {

        String contentType = req.getContentType();
        if (contentType == null || !contentType.toLowerCase().startsWith("text/"))
        {
            resp.setContentType("text/html");
        }
        else
        {
            resp.setContentType(contentType);
        }

        ServletContext ctx = getServletContext();

        // During an include, the included servlet path is used, so the document loaded is the
        // included one.
        String relPath = (String)req.getAttribute("javax.servlet.include.servlet_path");
        if (relPath == null)
	        relPath = req.getServletPath();
        
        char [] data = loadDocument(ctx, relPath);
        if (data == null)
        {
            relPath = ""; //the document is not a resource, so there is no path to resolve includes against

            //Means that the file could not be loaded using the getResource method,
            //try to fetch it from the request body instead.
            data = readDocument(req.getReader());
            // An empty request body is answered with 404.
            if (data.length == 0)
            {
                //No data cannot show a file.
                throw new JRunServletException(RB.getString(this, "SSIFilter.NoFile"), HttpServletResponse.SC_NOT_FOUND);
            }            
        }

        // A new SSITags is made per request, so include-loop tracking never spans requests.
        filter.handleData(data, req, resp, new SSITags(filter, relPath));
    }
}
