/*
 * Checks template wrapping against the shared webapp: .thtml pages and pages posted to /t/template
 * are wrapped in their directory's default.template, a page with no template returns as is, and
 * definitions are inherited from ancestor directories and reloaded when their files change.
 */
package cydarex.jrun.template;

import static org.junit.Assert.assertEquals;

import cydarex.jrun.WebappServer;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

public class TemplateTest
{
    private static final String PAGE = "<html><head><title>T</title></head><body>Hello</body></html>";
    /**
     * The footer comes from t/default.definitions, which overrides the root's footer.
     */
    private static final String WRAPPED = "<html><head><title>T</title></head><body>Site: Hello<hr>end</body></html>";

    private static WebappServer server;

    @BeforeClass
    public static void start() throws Exception
    {
        server = WebappServer.get();
        server.write("default.definitions", "title=Root\nfooter=<p class=\"f\">Root &amp; co</p>\n");
        // Both the self-closing and the paired form of subst are used.
        server.write("t/default.template",
            "<html><head><subst data=\"head\"/></head><body>Site: <subst data=\"body\"/><subst data=\"footer\"></subst></body></html>");
        server.write("t/default.definitions", "footer=<hr>end\n");
    }

    @Test
    public void templateServletWrapsThtmlPage() throws Exception
    {
        server.write("t/page.thtml", PAGE);
        assertEquals(WRAPPED, server.fetch("/t/page.thtml", null));
    }

    @Test
    public void templateFilterWrapsPostedPage() throws Exception
    {
        assertEquals(WRAPPED, server.fetch("/t/template", PAGE));
    }

    @Test
    public void pageWithoutTemplateComesBackUnchanged() throws Exception
    {
        server.write("none/page.thtml", PAGE);
        assertEquals(PAGE, server.fetch("/none/page.thtml", null));
    }

    @Test
    public void definitionsAreInheritedAndReloaded() throws Exception
    {
        server.write("a/default.definitions", "title=A\n");
        server.write("a/default.template",
            "<subst data=\"title\"/>|<subst data=\"footer\"/>|<subst data=\"colour\"/>|<subst data=\"body\"/>");
        File b = server.write("a/b/default.definitions", "colour=red\n");
        server.write("a/b/page.thtml", "<body>B</body>");
        // title comes from a, footer from the root and colour from a/b.
        assertEquals("A|<p class=\"f\">Root &amp; co</p>|red|B", server.fetch("/a/b/page.thtml", null));

        long modified = b.lastModified();
        server.write("a/b/default.definitions", "colour=blue\n");
        // The time is moved forward so the rewritten file reads as newer than the one already
        // loaded.
        b.setLastModified(modified + 2000);
        assertEquals("A|<p class=\"f\">Root &amp; co</p>|blue|B", server.fetch("/a/b/page.thtml", null));

        // an edit to the root's definitions shows below it, also past a directory without definitions
        server.write("x/default.template", "<subst data=\"title\"/>|<subst data=\"footer\"/>");
        server.write("x/y/default.definitions", "title=Y\n");
        server.write("x/page.thtml", "x");
        server.write("x/y/page.thtml", "y");
        // x/y's title overrides the root's, and x itself has no definitions.
        assertEquals("Y|<p class=\"f\">Root &amp; co</p>", server.fetch("/x/y/page.thtml", null));
        File root = server.write("default.definitions", "title=Root\nfooter=new\n");
        // The root file is dated ahead so its change is picked up; every page below it then shows
        // the new footer while keeping its own overrides.
        root.setLastModified(System.currentTimeMillis() + 5000);
        assertEquals("Root|new", server.fetch("/x/page.thtml", null));
        assertEquals("Y|new", server.fetch("/x/y/page.thtml", null));
        assertEquals("A|new|blue|B", server.fetch("/a/b/page.thtml", null));
    }
}
