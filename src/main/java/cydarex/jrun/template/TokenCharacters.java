package cydarex.jrun.template;

/**
 * The characters of the string form written by Stringizer and read by
 * LabeledData.fromString: a comment runs from the comment character to
 * the end of its line, tokens end at a separator, and a token that holds
 * a special character is quoted, with the quote and escape characters
 * inside it escaped.
 */
public class TokenCharacters
{
	protected char commentChar = '#';
	/**
	 * '=' and '\n' both end a token, so labels and values are read alike.
	 */
	protected String separators = "=\n";
	protected char quoteChar = '"';
	protected char escapeChar = '\\';

	public char getCommentChar()
	{
		return commentChar;
	}

	public char getQuoteChar()
	{
		return quoteChar;
	}

	public char getEscapeChar()
	{
		return escapeChar;
	}

	public boolean isSeparator(char c)
	{
		return separators.indexOf(c) >= 0;
	}

	public boolean containsEscapeableChar(String token)
	{
		// Only the quote and escape characters need escaping, because separators are harmless
		// inside quotes.
		return token.indexOf(quoteChar) >= 0 || token.indexOf(escapeChar) >= 0;
	}

	public String escapeToken(String token)
	{
		StringBuffer sb = new StringBuffer(token.length() + 8);
		for (int i = 0; i < token.length(); i++)
		{
			char c = token.charAt(i);
			// For example, c:\dir\ becomes c:\\dir\\.
			if (c == quoteChar || c == escapeChar)
				sb.append(escapeChar);
			sb.append(c);
		}
		return sb.toString();
	}

	public String quoteToken(String token)
	{
		return quoteChar + token + quoteChar;
	}

	/**
	 * True where the token, written as it is, would not be read back whole.
	 */
	public boolean containsTokenTerminator(String token)
	{
		// '#' anywhere counts here, though fromString treats it as a comment only at the start of
		// a token.
		if (token.length() == 0 || token.indexOf(commentChar) >= 0)
			return true;
		for (int i = 0; i < token.length(); i++)
		{
			if (isSeparator(token.charAt(i)))
				return true;
		}
		return false;
	}
}
