/*
 * Tag handler built from explicit start and end patterns whose handleTag ignores all its arguments
 * and writes nothing, so matched text produces no output here.
 */
package cydarex.jrun.ssi;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class NoOpTag extends Tagable
{
	private char[] startPat;
	private char[] endPat;

	public NoOpTag(String start, String end)
	{
		// Each string is copied into a new char array of its exact length; a null argument throws
		// NullPointerException.
		startPat = new char[start.length()];
		start.getChars(0, startPat.length, startPat, 0);
		endPat  = new char[end  .length()];
		end.getChars  (0, endPat  .length, endPat  , 0);
	}
	public char[] getEndPattern() 
	{
		return  endPat;
	}

	public char[] getStartPattern() 
	{  
		return startPat;
	}

	public void handleTag(ITagableData data, ServletContext context, 
			HttpServletRequest req, HttpServletResponse resp) 
					throws  ServletException, IOException 
	{
	}
}
