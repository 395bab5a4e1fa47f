/*
 * Writes the plain text a TagableHandler passes to handleDefaultOutput straight to a PrintWriter;
 * the second constructor starts counting after a parent tag's data.
 */
package cydarex.jrun.ssi;

import java.io.IOException;
import java.io.PrintWriter;

public  class GenericTagableHandler extends TagableHandler
{

    PrintWriter out;

    public GenericTagableHandler(PrintWriter out)
    {
        this.out = out;
    }

    public GenericTagableHandler(PrintWriter out, ITagableData parent)
    {
        this.out = out;
        //Set the initial line number.
        this.setCurrentHandledPosition(parent.getHandledLineNumber() + ((TagableData)parent).getLineCount() - 1);
    }

    public void handleDefaultOutput(char [] data, int start, int count) throws IOException
    {
        out.print(new String(data, start, count));
    }

}
