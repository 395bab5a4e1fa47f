/*
 * Checks that LabeledData's string form reads back every value unchanged and that a later
 * fromString overrides only the labels it holds.
 */
package cydarex.jrun.template;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LabeledDataTest
{
    @Test
    public void stringFormKeepsValuesAndLaterFormsOverride() throws Exception
    {
        LabeledData parent = new LabeledData();
        // Each value holds something the string form must protect: a separator, quotes, escape
        // characters, a comment character, line ends, edge spaces or nothing at all.
        parent.put("eq", "a=b");
        parent.put("quotes", "say \"hi\" it's");
        parent.put("escape", "c:\\dir\\");
        parent.put("hash", "#not a comment");
        parent.put("lines", "one\ntwo\r\n");
        parent.put("spaces", "  padded  ");
        parent.put("empty", "");
        parent.put("html", "<a href=\"x.html\">Home</a>");
        parent.put("title", "Parent");
        LabeledData child = new LabeledData();
        child.put("title", "Child");

        LabeledData merged = new LabeledData();
        merged.fromString(parent.toString("definitions"));
        // Only title appears in the child, so the rest of the parent survives.
        merged.fromString(child.toString());

        LabeledData expected = new LabeledData();
        expected.putAll(parent);
        expected.put("title", "Child");
        assertEquals(expected.size(), merged.size());
        for (Object key : expected.keySet())
            assertEquals(key.toString(), expected.get(key), merged.get(key));
    }
}
