/*
 * Checks HtmlTag parsing directly: names and attribute forms, tag types, rejection of nameless
 * tags, and reading a tag body up to its end tag.
 */
package cydarex.jrun.ssi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.StringBufferInputStream;
import java.util.Collections;

import org.junit.Test;

public class HtmlTagTest
{
    private static HtmlTag parse(String text) throws HtmlException
    {
        return HtmlTag.ParseTag(new StringBuffer(text));
    }

    @Test
    public void parsesNameAndAttributes() throws Exception
    {
        HtmlTag tag = parse("PARAM NAME=\"a\" value='x y'  Checked  src = s.gif");
        // 74 is the index of PARAM in the tag name table; attribute keys are lower-cased, a bare
        // attribute gets an empty value, spaces may surround '=', and keys keep the order written.
        assertEquals(74, tag.GetTagType());
        assertEquals("a", tag.GetParam("name"));
        assertEquals("x y", tag.GetParam("value"));
        assertEquals("", tag.GetParam("checked"));
        assertEquals("s.gif", tag.GetParam("src"));
        assertEquals("[name, value, checked, src]", Collections.list(tag.GetParamKeys()).toString());

        assertEquals("body", parse("subst data=\"body\"/").GetParam("data"));
        // A closing '/' after the last unquoted value is dropped.
        assertEquals("body", parse("subst data=body/").GetParam("data"));
        assertEquals("a.html", parse("#include file=\"a.html\" ").GetParam("file"));
        // toString writes unquoted values back inside double quotes.
        assertEquals("<a href=\"x.html\" target=\"_top\">", parse("a href=x.html target=_top").toString());
    }

    @Test
    public void typesTellHtmlTagsFromOthers() throws Exception
    {
        // 104 is T_UNKNOWN, the type of any name outside the HTML table.
        assertEquals(104, parse("SERVLET code=Hello").GetTagType());
        assertEquals(104, parse("mytag").GetTagType());
        HtmlTag end = parse("/SERVLET");
        assertEquals(104, end.GetTagType());
        assertEquals("</SERVLET>", end.toString());
        String[] html = { "A", "b", "BR", "P", "TABLE", "IMG", "FORM" };
        for (int i = 0; i < html.length; ++i)
        {
            int type = parse(html[i]).GetTagType();
            assertFalse(html[i], type >= 104 || type == 74);
        }
        // Types come from whole names, so B is not taken for BR.
        assertFalse(parse("B").GetTagType() == parse("BR").GetTagType());
    }

    @Test
    public void tagWithoutNameIsRejected()
    {
        // None of these has a name: nothing, only spaces, or a slash with nothing or an attribute
        // after it.
        String[] bad = { "", "  ", "/", "/ a=1" };
        for (int i = 0; i < bad.length; ++i)
        {
            try
            {
                parse(bad[i]);
                fail("no exception for '" + bad[i] + "'");
            }
            catch (HtmlException expected)
            {
            }
        }
    }

    @Test
    public void tagBodyIsTheTextUpToTheEndTag() throws Exception
    {
        HtmlStreamTokenizer tok = new HtmlStreamTokenizer(
            new StringBufferInputStream("<hello a=1>x <!-- c --><b>y</b> &amp;</HELLO>"));
        tok.NextToken();
        // Comments, tags and entities stay as written, and the end tag is found whatever its case.
        assertEquals("x <!-- c --><b>y</b> &amp;", HtmlTag.getTagBody(tok, "</hello>"));
    }
}
