/*
 * Holds the taglets used for SSI processing and runs a document through them. Internal taglets are
 * fixed at construction as one ServletTag, while user taglets stay null here and are filled by a
 * subclass. handleData builds a fresh GenericTagableHandler on the response writer for every call,
 * gives it the aggregate's handlers and the characters, then hands control to it. newInstance
 * always returns an SSIHandlerPro.
 */
package cydarex.jrun.ssi;

import java.io.IOException;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SSIHandler
{
    //Holds all the default taglets that are used by the SSI handler.
    protected Vector internalTaglets;
    /**
     * Stays null unless a subclass sets it, so each method reading it checks for null first.
     */
    protected Vector userTaglets = null;
    protected ServletContext context;

    
    protected  SSIHandler(ServletConfig conf) throws ServletException
    {
        context = conf.getServletContext();

        internalTaglets = new Vector();
        internalTaglets.addElement(new ServletTag());
    }
    
    /**
     * Returns a new Vector with internal taglets first, then user taglets; the taglet objects
     * themselves are shared.
     */
    public Vector cloneAllTaglets()
    {
        Vector ret = cloneInternalTaglets();

        if (userTaglets != null)
		{
			for (int i = 0; i < userTaglets.size(); ++i)
            {
                ret.addElement(userTaglets.elementAt(i));
            }
        }

        return ret;
    }
    
    public Vector cloneInternalTaglets()
    {
        Vector ret = new Vector();

        for (int i = 0; i < internalTaglets.size(); ++i)
        {
            ret.addElement(internalTaglets.elementAt(i));
        }

        return ret;
    }
    
    public Vector cloneUserTaglets()
    {
        // Returns null rather than an empty Vector when no user taglets exist, so callers must
        // check.
        if (userTaglets == null)
        {
            return null;
        }
        
        Vector ret = new Vector();

        for (int i = 0; i < userTaglets.size(); ++i)
        {
            ret.addElement(userTaglets.elementAt(i));
        }
        
        return ret;
    }
    
    /**
     * Called by the servlet to handle an SSI request. 
     */
    public void handleData(char [] data, HttpServletRequest req, HttpServletResponse resp, SSITags aggregate) 
        throws JRunParseException, ServletException, IOException 
    {
    	// Every call, including nested ones made by SSITags for includes, gets its own handler
    	// writing to the same response writer.
    	TagableHandler ssi = new GenericTagableHandler(resp.getWriter());
        ssi.setTagables(aggregate.getHandlers());
		ssi.setDataSource(data);

        //Handle the actual processing.
        ssi.handleData(context, req, resp);
    }

    public static SSIHandler newInstance(ServletConfig conf) throws ServletException
    {
        return new SSIHandlerPro(conf);
    }
}
