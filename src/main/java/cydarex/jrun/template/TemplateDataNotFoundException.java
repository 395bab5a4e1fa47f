/*
 * Signals that no template data was found; both servlets here catch it and write their input
 * unchanged.
 */
package cydarex.jrun.template;

import javax.servlet.ServletException;

public class TemplateDataNotFoundException extends ServletException
{

	public TemplateDataNotFoundException(String msg)
	{
		super(msg);
	}
}
