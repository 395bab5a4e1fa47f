/*
 * Tag handler that replaces a SUBST tag, whether closed by "/>" or by "</SUBST>", with the value
 * its data parameter names in a definitions table.
 */
package cydarex.jrun.template;

import cydarex.jrun.ssi.ITagableData;
import cydarex.jrun.ssi.Tagable;

import java.io.IOException;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class SubstitutionTag extends Tagable
{
	private static char startPat[] = { '<','S','U','B','S','T' };
	private static char endPat[] = { '/','>' };
	private Properties definitions;

	public SubstitutionTag(Properties props)
	{
		definitions = props;
		setSecondaryEndPattern("</SUBST>");
	}

	public char[] getEndPattern()
	{
		return endPat;
	}

	public char[] getStartPattern()
	{
		return startPat;
	}

	public void handleTag(ITagableData data,ServletContext context,
		HttpServletRequest request,HttpServletResponse response)
		throws ServletException,IOException
	{
		// A tag without a data parameter writes nothing; the key is lower-cased to match
		// lower-cased keys such as those stored by PropertiesData.
		String id = data.getParameter("data");
		if (id != null)
		{
			// handle situation where an empty substitution should take place
			// e.g. SUBST DATA="abc.add1" in template with no corresponding definition yet
			response.getWriter().print(definitions.getProperty(id.toLowerCase(), ""));
		}
	}
}
