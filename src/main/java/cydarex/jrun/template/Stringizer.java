/*
 * Builds a text form of a sequence of tokens, escaping or quoting each one through a
 * TokenCharacters parser. A separator is held back until the next token arrives, so no trailing
 * separator is written. toString puts a commented header line and the current date in front when a
 * header is set.
 */
package cydarex.jrun.template;

import java.util.Date;

public class Stringizer
{
	protected TokenCharacters parser;
	protected String header;
	protected String previousSeparator;
	protected StringBuffer body;

	public Stringizer(int size, TokenCharacters p)
	{
		header = null;
		previousSeparator = null;
		// Only an initial capacity; the buffer grows as tokens are added.
		body = new StringBuffer(size * 2 + 2);
		parser = p;
	}

	public Stringizer(TokenCharacters p)
	{
		this(10, p);
	}

	public void appendComment(String comment)
	{
		body.append(parser.getCommentChar() + comment + "\n");
	}

	public void appendToken(Object o, char separator)
	{
		appendToken(o, String.valueOf(separator));
	}

	public void appendToken(Object o, String separator)
	{
		if (previousSeparator != null)
			body.append(previousSeparator);
		previousSeparator = separator;
		String token = o.toString();
		// A token that needs escapes is both escaped and quoted, whereas one that only contains a
		// terminator is quoted as it is.
		if (parser.containsEscapeableChar(token))
		{
			String escaped = parser.escapeToken(token);
			token = parser.quoteToken(escaped);
		}
		else if (parser.containsTokenTerminator(token))
			token = parser.quoteToken(token);
		body.append(token);
	}

	public void setHeader(String newHeader)
	{
		header = newHeader;
	}

	public String toString()
	{
		char commentChar = parser.getCommentChar();
		if (header != null && header.length() > 0)
		{
			String prefix = commentChar + header + "\n" + commentChar + new Date() + "\n";
			return prefix + body;
		} else
		{
			return body.toString();
		}
	}
}
