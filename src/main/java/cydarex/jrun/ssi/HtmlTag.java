package cydarex.jrun.ssi;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A tag as HtmlStreamTokenizer reads it: its name, whether it is an end
 * tag, and its attributes. Attribute names are kept lower-cased, values
 * as written without their quotes.
 */
public class HtmlTag
{
  /** The type of a name that is no HTML tag, such as SERVLET. */
  public final static int T_UNKNOWN = 104;

  // the HTML tags; the index of a name is its type (PARAM is 74)
  private final static String[] m_tagNames = {
    "A", "ABBR", "ACRONYM", "ADDRESS", "APPLET", "AREA", "B", "BASE",
    "BASEFONT", "BDO", "BGSOUND", "BIG", "BLINK", "BLOCKQUOTE", "BODY", "BR",
    "BUTTON", "CAPTION", "CENTER", "CITE", "CODE", "COL", "COLGROUP", "DD",
    "DEL", "DFN", "DIR", "DIV", "DL", "DT", "EM", "EMBED",
    "FIELDSET", "FONT", "FORM", "FRAME", "FRAMESET", "H1", "H2", "H3",
    "H4", "H5", "H6", "HEAD", "HR", "HTML", "I", "IFRAME",
    "IMG", "INPUT", "INS", "ISINDEX", "KBD", "KEYGEN", "LABEL", "LAYER",
    "LEGEND", "LI", "LINK", "LISTING", "MAP", "MARQUEE", "MENU", "META",
    "MULTICOL", "NOBR", "NOEMBED", "NOFRAMES", "NOSCRIPT", "OBJECT", "OL", "OPTGROUP",
    "OPTION", "P", "PARAM", "PLAINTEXT", "PRE", "Q", "S", "SAMP",
    "SCRIPT", "SELECT", "SMALL", "SPAN", "STRIKE", "STRONG", "STYLE", "SUB",
    "SUP", "TABLE", "TBODY", "TD", "TEXTAREA", "TFOOT", "TH", "THEAD",
    "TITLE", "TR", "TT", "U", "UL", "VAR", "WBR", "XMP" };

  /**
   * Maps an upper-case tag name to its index in m_tagNames. The static block fills it once.
   */
  private static Hashtable m_tagTypes = new Hashtable();

  static
  {
    for (int i = 0; i < m_tagNames.length; ++i)
      m_tagTypes.put(m_tagNames[i], new Integer(i));
  }

  private String m_name;
  private boolean m_endTag;
  private int m_type;
  private Hashtable m_params = new Hashtable();
  private Vector m_paramKeys = new Vector();

  private HtmlTag(String name, boolean endTag)
  {
    m_name = name;
    m_endTag = endTag;
    // The lookup ignores case, so "b" and "B" both give type 6. m_name keeps the case as written,
    // and toString uses it.
    Integer type = (Integer)m_tagTypes.get(name.toUpperCase());
    m_type = (type == null) ? T_UNKNOWN : type.intValue();
  }

  /**
   * Parses the text of a tag or comment token, without its brackets,
   * e.g. <code>PARAM name="a" value='x y'</code> or <code>/SERVLET</code>.
   */
  public static HtmlTag ParseTag(StringBuffer text) throws HtmlException
  {
    String s = text.toString();
    int len = s.length();
    // White space before the '/' or the name is skipped.
    int i = skipSpace(s, 0);
    boolean endTag = false;
    if (i < len && s.charAt(i) == '/')
    {
      endTag = true;
      ++i;
    }

    int start = i;
    // A name ends at white space or '/', so "br/" is BR and "#include" is a whole name.
    while (i < len && !HtmlStreamTokenizer.IsSpace(s.charAt(i)) && s.charAt(i) != '/')
      ++i;
    // An empty name, as in "", "/" or "/ a=1", is an error. The exception's message is the whole
    // text.
    if (i == start)
      throw new HtmlException(s);

    HtmlTag tag = new HtmlTag(s.substring(start, i), endTag);

    while (true)
    {
      // white space and a self-closing '/' separate the attributes
      while (i < len && (HtmlStreamTokenizer.IsSpace(s.charAt(i)) || s.charAt(i) == '/'))
        ++i;
      if (i >= len)
        break;

      start = i;
      while (i < len && !HtmlStreamTokenizer.IsSpace(s.charAt(i))
             && s.charAt(i) != '=' && s.charAt(i) != '/')
        ++i;
      // Names are stored lower-cased, so GetParam must be asked in lower case.
      String name = s.substring(start, i).toLowerCase();
      String value = "";

      // White space may stand on either side of '='. Without '=', the value is "", as for
      // "Checked".
      int j = skipSpace(s, i);
      if (j < len && s.charAt(j) == '=')
      {
        i = skipSpace(s, j + 1);
        if (i < len && (s.charAt(i) == '"' || s.charAt(i) == '\''))
        {
          char quote = s.charAt(i);
          start = ++i;
          while (i < len && s.charAt(i) != quote)
            ++i;
          value = s.substring(start, i);
          // An unclosed quote runs the value to the end of the text without an error.
          if (i < len)
            ++i;
        }
        else
        {
          start = i;
          // An unquoted value ends only at white space, so it may hold '=' or '/'.
          while (i < len && !HtmlStreamTokenizer.IsSpace(s.charAt(i)))
            ++i;
          // For example, "data=body/" at the end of the tag gives "body". A value that is only "/"
          // is kept.
          value = s.substring(start, i);
          // a '/' that closes the tag is no part of the value
          if (skipSpace(s, i) >= len && value.length() > 1 && value.endsWith("/"))
            value = value.substring(0, value.length() - 1);
        }
      }

      // The first of repeated names wins. A nameless attribute, as from a leading "=x", is
      // dropped.
      if (name.length() > 0 && !tag.m_params.containsKey(name))
      {
        tag.m_params.put(name, value);
        // m_paramKeys keeps the order of first appearance for GetParamKeys and toString.
        tag.m_paramKeys.addElement(name);
      }
    }
    return tag;
  }

  private static int skipSpace(String s, int i)
  {
    while (i < s.length() && HtmlStreamTokenizer.IsSpace(s.charAt(i)))
      ++i;
    return i;
  }

  /**
   * Returns the text between the start tag that tok has just read and
   * the end tag end, as written.
   */
  public static String getTagBody(HtmlStreamTokenizer tok, String end) throws IOException
  {
    StringBuffer body = new StringBuffer();
    int ch;
    // Everything tok yields until -1 is taken. end is cut off only where it is the very last text,
    // compared ignoring case.
    while ((ch = tok.read()) != -1)
      body.append((char)ch);

    // A body shorter than end gives a negative bodyLen, and then nothing is cut.
    int bodyLen = body.length() - end.length();
    if (bodyLen >= 0 && body.substring(bodyLen).equalsIgnoreCase(end))
      body.setLength(bodyLen);
    return body.toString();
  }

  public int GetTagType()
  {
    return m_type;
  }

  public String GetParam(String name)
  {
    return (String)m_params.get(name);
  }

  public Enumeration GetParamKeys()
  {
    return m_paramKeys.elements();
  }

  /**
   * Writes the tag back: <code>&lt;name n="v" ...&gt;</code>, or
   * <code>&lt;/name&gt;</code> for an end tag.
   */
  public String toString()
  {
    // An end tag is written without attributes.
    if (m_endTag)
      return "</" + m_name + ">";

    StringBuffer sb = new StringBuffer("<").append(m_name);
    for (int i = 0; i < m_paramKeys.size(); ++i)
    {
      String key = (String)m_paramKeys.elementAt(i);
      String value = (String)m_params.get(key);
      // Single quotes are used only where the value holds a double quote.
      char quote = (value.indexOf('"') < 0) ? '"' : '\'';
      sb.append(' ').append(key).append('=').append(quote).append(value).append(quote);
    }
    return sb.append('>').toString();
  }
}
