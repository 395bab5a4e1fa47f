package cydarex.jrun.ssi;

import cydarex.jrun.util.RB;

import java.io.IOException;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handles include directives and holds the taglet list used for one request and all of its nested
 * includes.
 */
public class SSITags extends Tagable
{
    
    private SSIHandler handler;
    private Hashtable includeFileCache;
    private Vector handlers;

    public SSITags(SSIHandler ssi, String relPath)
    {
        this.handler = ssi;
        this.handlers = ssi.cloneAllTaglets();
        this.includeFileCache = new Hashtable();

        
        // Added after the copied taglets, so the include handler is always last in the list.
        handlers.addElement(this);
    }
    
    public static String MapPath(String rawPath, HttpServletRequest req)
    {
        // For example, "a/b.html" under "/docs/x.shtml" becomes "/docs/a/b.html".
        if (rawPath.startsWith("/"))
            return rawPath; //no mapping taking place
        //Append partial path to full path.
        return getRequestPath(req) + rawPath;
    }
    /**
     * Shared static arrays, so callers must not change them.
     */
    private static char[] startPat = new char[] { '<', '!', '-', '-', '#', 'I', 'N', 'C', 'L', 'U', 'D', 'E' }; 
    private static char[] endPat   = new char[] {'-', '-', '>' };
    public char[] getEndPattern() 
    {
        return  endPat;
    }
    
    public Vector getHandlers()
    {
        return handlers;
    }

    /**
     * Returns the directory part of the servlet path, up to and including
     * the last '/'.
     */
    public static String getRequestPath(HttpServletRequest req)
    {
        String path = (String)req.getAttribute("javax.servlet.include.servlet_path");
                if (path == null)
		{
        	path = req.getServletPath();
		}
		
			
		
        // For example, "/docs/page.shtml" gives "/docs/". A path with no '/' gives "", because
        // lastIndexOf returns -1.
        return path.substring(0, path.lastIndexOf('/') + 1 );    //calculate the added part of the path.
    }

    public char[] getStartPattern() 
    {  
        return startPat;
    }
    /**
     * Handles an include directive. The "file" parameter is resolved against
     * the directory of the current request, the "virtual" parameter is used
     * as is when absolute. The included document is processed as SSI, and
     * recursive inclusion of the same resource is rejected.
     */
    public void handleTag(ITagableData data, ServletContext context, HttpServletRequest req, HttpServletResponse resp) 
        throws  ServletException, IOException 
    {
        String path = null;

        int originalType = -1;
        
        // When both "file" and "virtual" are given, "file" wins.
        path = data.getParameter("file");
        if (path != null)
        {
            originalType = 0;
        }
        else
        {
            path = data.getParameter("virtual");
            if (path != null)
            {
                originalType = 1;
            }
        }

        if (originalType == -1 || path == null || path.equals(""))
            //Couldnt find it stop processing
            throw new JRunParseException(RB.getString(this, req.getLocale(), "SSITags.BadDirective"), data);


        // Strips one pair of matching outer quotes and then trims, so "'a.html'" becomes "a.html".
        if ((path.startsWith("\"") && path.endsWith("\"")) || (path.startsWith("'") && path.endsWith("'")))
            path = path.substring(1, path.length() - 1).trim();

        // The path as written is kept for error messages.
        String orgPath = path;
        if (originalType == 0)
        {
            //a file include stays within the directory of the current request
            if (hasParentSegment(path))
                throw new JRunParseException(RB.getString(this, req.getLocale(), "SSITags.BadDirective"), data);

            //this is a relative path for which we need to do some mapping
            path = getRequestPath(req) + path; //calculate the added part of the path.
        }
        
        if (originalType == 1) 
        {
            // A virtual path that does not start with '/' is still resolved against the current
            // directory.
            path = MapPath(path, req);
        }
        
        // Existence is checked before the loop test, so a missing file is reported as not found.
        if (context.getResource(path) == null)
        {
            String msg = "<h3>" + RB.getString(this, req.getLocale(), "SSITags.IncludeNotFound", orgPath) + "</h3>";
            throw new JRunParseException(msg, data);
        }
        
        // A path already in the chain of includes being processed means the file is including
        // itself.
        if (hasIncluded(path))
        {
            String msg = "<h3>" + RB.getString(this, req.getLocale(), "SSITags.Looping", orgPath) + "</h3>";
            throw new JRunParseException(msg, data);
        }
        
        // Marked before loading so that a nested include of the same path is caught. The mark is
        // removed in finally, so later sibling includes of the same file still work.
        include(path);

        try
        {
            char [] incData = SSIFilter.loadDocument(context, path);   //Load the document before handling it.
            // The request stays the same, so relative paths in the included file resolve against
            // the requested document's directory. This SSITags is reused, which shares the loop
            // tracking.
            handler.handleData(incData, req, resp, this);
        }
        finally
        {
            removeInclusion(path);
        }

    }

    private static boolean hasParentSegment(String path)
    {
        // Splits on both '/' and '\' and trims each part, so "a/ ../b" and "a\..\b" are both
        // rejected.
        StringTokenizer st = new StringTokenizer(path, "/\\");
        while (st.hasMoreTokens())
        {
            if (st.nextToken().trim().equals(".."))
                return true;
        }
        return false;
    }

    private boolean hasIncluded(String resource)
    {
        return includeFileCache.containsKey(resource);
    }

    private void include(String resource)
    {
        includeFileCache.put(resource, resource);
    }

    private void removeInclusion(String resource)
    {
        includeFileCache.remove(resource);
    }
}
