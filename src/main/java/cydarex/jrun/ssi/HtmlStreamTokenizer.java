package cydarex.jrun.ssi;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * Splits characters into text, tag and comment tokens. A tag token holds what lies between '<' and
 * '>', without the brackets.
 */
public class HtmlStreamTokenizer
{
  boolean ignoreAll = false;
  public final StringBuffer GetStringValue()
  { return m_buf; }

  public final int GetTokenType()
  { return m_ttype; }

  public final StringBuffer GetWhiteSpace()
  { return m_whitespace; }

  public final static int TT_EOF  = -1;
  public final static int TT_TEXT = -2;
  public final static int TT_TAG  = -3;
  public final static int TT_COMMENT  = -4;


  public static boolean IsSpace(int ch)
  {
	// End of stream (-1) and characters above 255 are never whitespace, which keeps the table
	// index in range.
	return (ch >= 0 && ch < 256) ? (m_ctype[ch] & CT_WHITESPACE) != 0 : false;
  }

  private int m_ttype;

  // holds the pending escape character (& or \) until the next char is read
  private StringBuffer m_escbuf = new StringBuffer();
  private StringBuffer m_buf= new StringBuffer();
  private StringBuffer m_whitespace = new StringBuffer();
  private int m_pushback = 0;
  private int m_escSaveState = 0;
  private int m_lineno = 1;
  private int m_comment = 0;

	// tokenizer states
	private static final int STATE_EOF 	= -1;
	private static final int STATE_COMMENT 	= -2;
	private static final int STATE_TEXT 	= -3;
	private static final int STATE_TAG 	= -4;
	private static final int STATE_WS 	= -5;
	private static final int STATE_ESCAPE	= -6;
	private static final int STATE_TAG_QUOTE = -7;
	private int m_state = STATE_TEXT;

	private static final int CTYPE_LEN = 256;
	/**
	 * Indexed by character code 0 to 255. Only the whitespace flag is ever set.
	 */
	private static byte[] m_ctype = new byte[ CTYPE_LEN ];
	private static final byte CT_WHITESPACE = 0x01;
	private static final byte CT_DIGIT = 0x02;
	private static final byte CT_ALPHA = 0x04;
	private static final byte CT_QUOTE = 0x08;
	private static final byte CT_COMMENT = 0x10;
 
	static
	{
	  int len = m_ctype.length;

	  for (int i = 0; i < len; ++i)
		m_ctype[i] = 0;

	  // assume ASCII here
	  // (32=' ')
	  m_ctype[' '] = CT_WHITESPACE;
	  m_ctype['\r'] = CT_WHITESPACE;
	  m_ctype['\n'] = CT_WHITESPACE;
	  m_ctype['\t'] = CT_WHITESPACE;

	  // 0 - 31 are non-printable chars
	  for (int i = 14; i <= 31; ++i)
		m_ctype[i] = CT_WHITESPACE;

	}

  public int NextToken() throws IOException
  {
	// The buffers are reused, so a returned StringBuffer is only valid until the next call.
	m_escbuf.setLength(0);
	m_buf.setLength(0);
	m_whitespace.setLength(0);

	Reader in = m_in;
	int ch;
	while (true)
	{
 	  // Zero marks an empty pushback slot.
 	  if (m_pushback != 0)
	  {
		ch = m_pushback;
		m_pushback = 0;
	  }
	  else
		ch = in.read();


	  if (ch < 0)
	  {
		// a pending escape char at the end is kept as text
		int saveState = (m_state == STATE_ESCAPE) ? m_escSaveState : m_state;
		m_buf.append(m_escbuf);
		m_state = STATE_EOF;
		// An unclosed tag or comment at end of input is not returned. Only pending text becomes a
		// final TT_TEXT token.
		if (m_buf.length() > 0 && saveState == STATE_TEXT)
		{
		  // return any trailing text
		  m_ttype = TT_TEXT;
		  return TT_TEXT;
		}

		m_ttype = TT_EOF;
		return TT_EOF;
	  }
	  
	  // Every newline read is counted, whatever the state, including inside tags and comments.
	  if (ch == '\n')
	  {
		++m_lineno;
	  }

	  // '&' (and '\' inside a quoted tag value) escapes the following char
	  if ((ch == '&' || (ch == '\\' && m_state == STATE_TAG_QUOTE)) && 
			m_state != STATE_ESCAPE &&
			m_state != STATE_COMMENT)
	  {
		// Saves the state to go back to once the escaped character has been read.
		m_escSaveState = m_state;
		m_state = STATE_ESCAPE;
		m_escbuf.append((char)ch);
		continue;
	  }

	  switch (m_state)
	  {

		  case STATE_TEXT:
			// With ignoreAll set, '<' is plain text, so no tags or comments are found.
			if (ch == '<' && !ignoreAll)
			{
			  m_state = STATE_TAG;
			  // The '<' itself is not stored. Pending text is returned first, and the tag is
			  // collected on the next call.
			  if (m_buf.length() > 0)
			  {
				m_ttype = TT_TEXT;
				return TT_TEXT;
			  }
			}
			else
			{
			  m_buf.append((char)ch);
			}
			break;

		  case STATE_COMMENT:
			// '>' closes the comment only after at least two '-'. The trailing "--" is cut, so
			// "<!-- a -->" yields " a ".
			if (ch == '>' && m_comment >= 2)
			{
			  m_buf.setLength(m_buf.length() - 2);
			  m_comment = 0;
			  m_state = STATE_TEXT;
			  m_ttype = TT_COMMENT;
			  return TT_COMMENT;
			}

			if (ch == '-')
			{
			  ++m_comment;
			}
			else
			{
			  m_comment = 0;
			}

			m_buf.append((char)ch);
			break;

		  case STATE_TAG_QUOTE:
			m_buf.append((char)ch);
			// Only the same kind of quote ends the quoted value, so a '>' inside quotes does not
			// end the tag.
			if (ch == m_tagquote)
			  m_state = STATE_TAG;
			break;

		  case STATE_TAG:
		  {
			int len = m_buf.length();

			// if we get a >, there is no embedded ">" 
			if (ch == '>')
			{
			  // An empty "<>" also returns a tag, with an empty buffer.
			  m_state = STATE_TEXT;
			  m_ttype = TT_TAG;
			  return TT_TAG;
			}

			// a '<' directly after '<' is kept as text
			if (ch == '<' && len == 0)
			{
			  // "<<" becomes text, and tokenizing carries on in text mode.
			  m_buf.append("<<");
			  m_state = STATE_TEXT;
			}
			else if (ch == '-' && (len == 2) &&
					 m_buf.charAt(1) == '-' && m_buf.charAt(0) == '!')
			{
			  // found !--
			  m_buf.setLength(0);
			  // "!--" at the very start of a tag begins a comment. The buffer is cleared so the
			  // token holds only the comment content.
			  m_state = STATE_COMMENT;
			}
			else if (ch == '\'' || ch == '"')
			{
			  m_tagquote = ch;
			  m_buf.append((char)ch);
			  m_state = STATE_TAG_QUOTE;
			}
			else
			{
			  m_buf.append((char)ch);
			}
		  }
		  break;

		  case STATE_WS:
				// check for leading whitespace on line only
				if (!IsSpace(ch))
				{
				  m_pushback = ch;

				  // no leading ws - reset state
				  m_state = STATE_TEXT;
				}
				else
				{
				  m_whitespace.append((char)ch);
				}

				break;

		  // the escape char and the char after it are kept as they are
		  case STATE_ESCAPE:
		  {
			// we add the escbuf, since it contains the & and the \ in the case
			// of a tag quoted escape
			m_buf.append(m_escbuf);
			m_escbuf.setLength(0);
			m_buf.append((char)ch);

			// Goes back to the saved state, except that whitespace mode goes back to text.
			if (m_escSaveState == STATE_WS)
			  m_state = STATE_TEXT;
			else if (m_escSaveState == STATE_TAG_QUOTE)
			  m_state = STATE_TAG_QUOTE;
			else
			  m_state = m_escSaveState;
		  }
		  break;
	  }

	}
  }

  public int getCurrentLineNumber()
  {
	return m_lineno;
  }

	/**
	 * Reads past the tokenizer. It ignores the pushback slot and does not count lines.
	 */
	public int read() throws IOException
	{
	  return m_in.read();
	}

	private Reader m_in;
  
  public void setIgnoreAll(boolean ignoreAll){
    this.ignoreAll = ignoreAll;
  }
	// each byte of the stream is one char
	public HtmlStreamTokenizer(InputStream in)
	{
	  // ISO-8859-1 maps each byte to the character with the same code, from 0 to 255.
	  this(new InputStreamReader(in, StandardCharsets.ISO_8859_1));
	}

	public HtmlStreamTokenizer(Reader in)
	{
	  m_in = in;
	  m_state = STATE_TEXT;
	}

	private static final char C_SINGLEQUOTE = '\'';
	private static final char C_DOUBLEQUOTE = '\"';
	private int m_tagquote;

}
