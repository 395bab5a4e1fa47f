package cydarex.jrun.ssi;

import cydarex.jrun.util.RB;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * An abstract class that allows execution of JRun-specific code at
 * tag boundaries. This class is used to implement SSI and inject 
 * servlet output into an html page.
 * <p>
 * A data source and a list of implementors of the Tagable interface 
 * must be injected into this class prior to processing.
 */
public abstract class TagableHandler {

  // Return the numbers of lines represented by the character array
  // @param  chars 
  // @param  offset 
  // @param  length 
  private static int CountLines(char[] chars, int offset, int length) {
    // Only '\n' is counted, so "\r\n" counts once and a lone '\r' not at all.
    int lineCount = 0;
    for (int i = offset; i < offset + length; ++i) {
      if (chars[i] == '\n')
        ++lineCount;
    }
    return lineCount;
  }

  private Vector m_tagables = new Vector();

  private char[] m_data;

  /**
   * Line positions start at 1.
   */
  private final static int init_line_position = 1;

  private int m_currentHandledPosition = init_line_position;

  /**
   * Adds an implementor of the cydarex.jrun.ssi.Tagable interface
   * to the list of injected interfaces.
   */
  public void addTagable(Tagable cio) {
    m_tagables.addElement(cio);
  }

  // Method to compare a section of a char array without having to
  // maintain a buffer of testing values. Saves on a linear string
  // search through the data. A pattern that runs past the end of the
  // data does not match.
  private final static boolean charArrayCompare(
      char[] data,
      int dataStartIdx,
      char[] pattern,
      int patternStart,
      int patternLength) {

    // Maps a data index to a pattern index: pattern[i + diff] is pattern[patternStart + (i -
    // dataStartIdx)].
    int diff = patternStart - dataStartIdx;
    // Only the data bound is checked. The pattern must hold patternStart + patternLength
    // characters.
    if (dataStartIdx + patternLength > data.length)
      return false;

    for (int i = dataStartIdx; i < dataStartIdx + patternLength; ++i) {
      // The compare ignores case, so "<servlet" matches the pattern "<SERVLET".
      if (Character.toUpperCase(data[i]) != Character
          .toUpperCase(pattern[i + diff]))
        return false;
    }
    return true;
  }

  protected int getCurrentHandledPosition() {
    return m_currentHandledPosition;
  }

  protected Vector getTagables() {
    return m_tagables;
  }

  /**
   * Used for implementing SSI or servlet output injection
   * into the output streams.
   */
  public void handleData(
      ServletContext context,
      HttpServletRequest httpReq,
      HttpServletResponse httpRes)
      throws JRunParseException, ServletException, IOException {

    // Nesting depth of the current tag kind; 0 means outside any tag.
    int nDepth = 0;
    int nCompareIndex;
    int nStartPosition = 0;
    int nCompareTo;
    int nCopied = 0;
    Tagable curTag = null;
    if (m_data == null)
      return;
    char[] pattern;
    char[] endPat;
    // Used to handle secondary end characters such as ">" 
    char[] sndyEndPat;
    char closeMatch;
    int i;

    // The tagables are copied once, so changes to the list during processing don't affect this
    // pass.
    int nSize = m_tagables.size();
    Tagable[] tagables = new Tagable[nSize];
    m_tagables.copyInto(tagables);

    // The data is scanned linearly as a char array rather than a
    // string, which avoids calling substring for every candidate.
    for (i = 0; i < m_data.length; ++i) {
      // Inside a tag, only that tag's own start pattern is checked. Same-kind tags therefore nest,
      // and other kinds are ignored until it closes. Outside a tag, the first tagable in list
      // order that matches wins.
      nCompareTo = (nDepth > 0) ? 1 : nSize;
      for (int j = 0; j < nCompareTo; ++j) {
        if (nDepth == 0) {
          curTag = tagables[j];
        }

        pattern = curTag.getStartPattern();
        // The first character is compared exactly; only the rest of the pattern ignores case.
        if ((closeMatch = m_data[i]) == pattern[0]) {
          // We might have a candidate
          if (charArrayCompare(m_data, i, pattern, 0, pattern.length)) {
            if (nDepth == 0) {
              nStartPosition = i;
              // Plain text before the tag is written out first, then the line position is advanced
              // past it.
              handleDefaultOutput(m_data, nCopied, nStartPosition - nCopied);

              // Tag handlers use this variable to retrieve the origin
              m_currentHandledPosition += CountLines(
                  m_data,
                  nCopied,
                  nStartPosition - nCopied);
            }
            // If this is the case then inclusion tags can be
            // handled and removed
            if (pattern.length == curTag.getEndPattern().length
                && charArrayCompare(
                    pattern,
                    0,
                    curTag.getEndPattern(),
                    0,
                    curTag.getEndPattern().length)) {
              // When the start and end patterns are equal, depth stays at 1 instead of nesting, so
              // the next occurrence closes the tag.
              nDepth = 1;
            } else
              ++nDepth;
            break;
          }
        }
      }
      if (nDepth > 0) {
        int nCountEnd = 0;
        endPat = null;
        pattern = curTag.getEndPattern();
        sndyEndPat = curTag.getSecondaryEndPattern();
        // This runs in the same pass as a start match. The i != nStartPosition test keeps a start
        // pattern that equals its end pattern from closing itself.
        closeMatch = m_data[i];
        // The secondary pattern is tried only when this character differs from the primary
        // pattern's first character.
        if (closeMatch == pattern[0]) {
          endPat = pattern;
          nCountEnd = 1;
        } else if (sndyEndPat != null) {
          if (closeMatch == sndyEndPat[0]) {
            endPat = sndyEndPat;
            nCountEnd = 1;
          }
        }
        if (nCountEnd != 0
            && charArrayCompare(m_data, i, endPat, 0, endPat.length)
            && i != nStartPosition) {
          --nDepth;
          if (nDepth == 0) {
            // The length spans both patterns. A tag starting at 10 whose end "</SERVLET>" begins
            // at 40 gives nLength 40 and nCopied 50.
            int nLength = (i + endPat.length) - nStartPosition;
            nCopied = (i + endPat.length);
            // Call the tag handler
            String data = new String(m_data, nStartPosition, nLength);
            String start = new String(curTag.getStartPattern());
            String end = new String(endPat);
            try {
              // Lines are counted before the call, so the handler receives the line where the tag
              // starts. The position moves past the tag only after the handler returns.
              int lineCount = CountLines(m_data,nStartPosition,nLength);
              curTag.handleTag(
                  new TagableData(data, start, end, m_currentHandledPosition),
                  context,
                  httpReq,
                  httpRes);
              m_currentHandledPosition += lineCount;
            } catch (HtmlException e) {
              // Parse failures from TagableData report the tag text and its start line.
              throw new JRunParseException(
                  RB.getString(
                      this,
                      httpReq.getLocale(),
                      "TagableHandler.ParseError",
                      data),
                  m_currentHandledPosition);
            }
          }
        }

      }
    }
    // After the loop, i equals the data length. Text after the last closed tag, including any
    // unclosed tag, is written out unchanged.
    if (nCopied < i) {
      handleDefaultOutput(m_data, nCopied, i - nCopied);
    }
  }

  /**
   * Indicates to the handler what to do when the io buffer
   * falls outside of the provided tag boundaries and it
   * is written to by the wrapper.
   */
  public abstract void handleDefaultOutput(char[] chars, int pos, int count)
      throws IOException ;

  public static char[] readChars(File filePointer, String encoding)
      throws IOException {
    // The stream opened here is closed by readChars.
    return readChars(new FileInputStream(filePointer), encoding);
  }

  public static char[] readChars(InputStream stream) throws IOException {
    return readChars(stream, null);
  }

  public static char[] readChars(InputStream stream, String encoding)
      throws IOException {
    Reader reader = null;

    if (encoding == null) {
      // Without an encoding, the platform default charset is used.
      reader = new BufferedReader(new InputStreamReader(stream));
    } else {
      try {
        reader = new BufferedReader(new InputStreamReader(stream, encoding));
      } catch (UnsupportedEncodingException e) {
        // No reader wraps the stream yet, so the stream is closed directly.
        stream.close();
        throw e;
      }
    }

    StringBuffer buffer = new StringBuffer();

    try {
      final int bufsize = 512;
      char[] buf = new char[bufsize];
      int n = 0;
      while ((n = reader.read(buf)) != -1) {
        buffer.append(buf, 0, n);
      }
      // A failure to close after a complete read is ignored.
      try {
        reader.close();
      } catch (IOException ioe) {
        // ignore
      }

    } catch (IOException e) {
      try {
        reader.close();
      } catch (IOException ioe) {
        // ignore
      }
      // On a read failure the reader is closed and the original exception is rethrown.
      throw e;
    }

    return buffer.toString().toCharArray();
  }

  /**
   * Method can be called between parse operations to reset
   * the handler for use with a new processing operation:<br>
   * <code>handler.reset();<br>
   *       handler.setDataSource(data);<br>
   *       handler.addTagable(tagtype1);<br>
   *       handler.addTagable(tagtype2);<br>
   *       handler.addTagable(tagtype3);<br>
   *       handler.handleData(...);</code><br>  
   */
  public void reset() {
    // A new Vector is made rather than clearing the old one, so a list given to setTagables is
    // left as it was.
    m_tagables = new Vector();
    m_data = null;
    m_currentHandledPosition = init_line_position;
  }

  protected void setCurrentHandledPosition(int pos) {
    m_currentHandledPosition = pos;
  }

  /**
   * Sets the source of the data buffer that will 
   * be injected with servlet response content.
   */
  public void setDataSource(char[] data) {
    // The array is stored as given, so later changes by the caller are seen during handling.
    m_data = data;
  }

  /**
   * Sets the source of the data buffer that will 
   * be injected with servlet-generated content. The file
   * is read completely and closed before processing.
   */
  public void setDataSource(File file, String encoding) throws IOException {
    m_data = readChars(file, encoding);
  }

  /**
   * The vector is shared, not copied, so a later addTagable appends to the caller's vector.
   */
  public void setTagables(Vector cios) {
    m_tagables = cios;
  }

}
