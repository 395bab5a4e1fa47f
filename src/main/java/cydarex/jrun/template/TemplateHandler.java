package cydarex.jrun.template;

import cydarex.jrun.ssi.GenericTagableHandler;
import cydarex.jrun.ssi.ITagableData;
import cydarex.jrun.ssi.NoOpTag;
import cydarex.jrun.ssi.TagableHandler;
import cydarex.jrun.util.RB;

import java.io.IOException;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Wraps a page in the default.template of its directory: the page's HEAD
 * and BODY become the definitions "head" and "body", beside those of the
 * default.definitions files, and the template is written with every
 * SUBST tag replaced by its definition.
 */
public class TemplateHandler
{
	private ServletContext context;

	public TemplateHandler(ServletContext context)
	{
		this.context = context;
	}

	public void handleData(char[] page, HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException
	{
		TemplateData td = DirectoryPropertiesFileManager.getInstance().getData(request);
		// Without a template for the request there is nothing to wrap the page in.
		if (td == null || td.getTemplate() == null)
			throw new TemplateDataNotFoundException(RB.getString(this, "TemplateHandler.NoTemplate"));

		// head and body are put into this same object, so SubstitutionTag finds them beside the
		// file definitions.
		Properties definitions = td.getDefinitions();

		// only the HEAD and BODY of the page count, the rest is ignored
		TagableHandler pageHandler = new TagableHandler()
		{
			// Text outside HEAD and BODY is dropped.
			public void handleDefaultOutput(char[] chars, int pos, int count)
			{
			}
		};
		pageHandler.addTagable(new PagePartTag("head", definitions));
		pageHandler.addTagable(new PagePartTag("body", definitions));
		pageHandler.setDataSource(page);
		// This must run before the template, so that "head" and "body" are defined when the SUBST
		// tags are replaced.
		pageHandler.handleData(context, request, response);

		TagableHandler templateHandler = new GenericTagableHandler(response.getWriter());
		templateHandler.addTagable(new SubstitutionTag(definitions));
		templateHandler.setDataSource(td.getTemplate());
		templateHandler.handleData(context, request, response);
	}

	/**
	 * Keeps the body of a page's tag as the definition of the tag's name.
	 */
	static class PagePartTag extends NoOpTag
	{
		private String name;
		private Properties definitions;

		PagePartTag(String name, Properties definitions)
		{
			// The start pattern has no '>', so attributes may follow the tag name.
			super("<" + name, "</" + name + ">");
			this.name = name;
			this.definitions = definitions;
		}

		public void handleTag(ITagableData data, ServletContext context,
			HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException
		{
			// A second tag of the same name replaces the body kept for the first.
			definitions.put(name, data.getTagBody());
		}
	}
}
