package cydarex.jrun.ssi;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

/**
 * Read access to one matched tag: its parameters, body, source text and line position.
 */
public  interface ITagableData
{
    /**
     * Returns an enumeration of all parameters of a tag.
     */
    Enumeration getParameterNames();

    /**
     * Gets the paramter named name.
     */
    String      getParameter(String name);

    InputStream getInputStream();
    char []     toCharArray();
    /**
     * Returns the body of the tag.
     */
    String      getTagBody() throws IOException;

    int         getHandledLineNumber();

    String     getUsedEndPattern();
}
