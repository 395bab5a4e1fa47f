/*
 * Keeps properties that round-trip through text: toString writes each key and value as tokens
 * through a Stringizer, and fromString scans such text back into tokens and puts them in pairs, so
 * calling it again overrides earlier labels and keeps the rest.
 */
package cydarex.jrun.template;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Properties that can be written to a string of label and value tokens
 * and read back from it.
 */
public class LabeledData extends java.util.Properties implements Stringizable
{
	private LabeledData metaData;

	public LabeledData getMetaData()
	{
		return metaData;
	}

	public void setMetaData(LabeledData metaData)
	{
		this.metaData = metaData;
	}

	public String toString()
	{
		return toString(null);
	}

	public String toString(String header)
	{
		Stringizer s = new Stringizer(size(), new TokenCharacters());
		s.setHeader(header);
		Enumeration e = keys();
		while (e.hasMoreElements())
		{
			Object label = e.nextElement();
			// Each label is followed by '=' and each value by a newline, the two separators
			// TokenCharacters knows.
			s.appendToken(label, '=');
			s.appendToken(get(label), '\n');
		}
		return s.toString();
	}

	/**
	 * Reads label and value tokens as toString writes them and puts each pair.
	 */
	public void fromString(String str) throws IOException
	{
		TokenCharacters tc = new TokenCharacters();
		Vector tokens = new Vector();
		int len = str.length();
		int i = 0;
		while (i < len)
		{
			// A comment counts only at the start of a token and is skipped together with its
			// newline.
			if (str.charAt(i) == tc.getCommentChar())
			{
				while (i < len && str.charAt(i) != '\n')
					i++;
				i++;
				continue;
			}
			StringBuffer token = new StringBuffer();
			if (str.charAt(i) == tc.getQuoteChar())
			{
				for (i++; i < len && str.charAt(i) != tc.getQuoteChar(); i++)
				{
					// Inside quotes the escape character makes the next character literal, so an
					// escaped quote does not end the token.
					if (str.charAt(i) == tc.getEscapeChar() && i + 1 < len)
						i++;
					token.append(str.charAt(i));
				}
				i++;
			}
			while (i < len && !tc.isSeparator(str.charAt(i)))
				token.append(str.charAt(i++));
			tokens.addElement(token.toString());
			i++;
		}
		for (int t = 0; t + 1 < tokens.size(); t += 2)
			put(tokens.elementAt(t), tokens.elementAt(t + 1));
	}
}
