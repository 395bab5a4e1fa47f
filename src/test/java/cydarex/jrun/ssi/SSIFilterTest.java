/*
 * Exercises the SSI handling of the shared embedded webapp over HTTP: include directives in .shtml
 * pages and in documents posted to /ssi, SERVLET tags, taglets, URL rewriting, and the error
 * messages that reach the client.
 */
package cydarex.jrun.ssi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cydarex.jrun.WebappServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.BeforeClass;
import org.junit.Test;

public class SSIFilterTest
{
    private static WebappServer server;

    @BeforeClass
    public static void start() throws Exception
    {
        server = WebappServer.get();
        server.write("pages/top.html", "TOP");
        server.write("pages/inc/leaf.html", "LEAF");
        // part.html includes leaf.html from its own directory, so nested includes resolve against
        // the including file.
        server.write("pages/inc/part.html", "P(<!--#include file=\"leaf.html\" -->)");
    }

    @Test
    public void includesFileAndVirtualInShtml() throws Exception
    {
        // A file include is relative to the page's directory and a virtual one to the web root;
        // the directive name is matched in any case.
        server.write("pages/inc/page.shtml",
            "a <!--#include file=\"part.html\" --> b <!--#INCLUDE virtual=\"/pages/top.html\"--> c");
        assertEquals("a P(LEAF) b TOP c", server.fetch("/pages/inc/page.shtml", null));
    }

    @Test
    public void processesPostedDocument() throws Exception
    {
        assertEquals("x TOP y", server.fetch("/ssi", "x <!--#include virtual=\"/pages/top.html\" --> y"));
        // A lone '<' at the end of the document is passed through.
        assertEquals("ends in a <", server.fetch("/ssi", "ends in a <"));
    }

    @Test
    public void servletTagIncludesNamedServletWithItsParams() throws Exception
    {
        server.write("pages/servlet.shtml",
            "<p>before</p><SERVLET code=Echo><PARAM name=a value=1><PARAM name=a value=2>"
            + "<b>bold</b><PARAM name=b value=\"x y\"></SERVLET> mid <servlet name=Echo></servlet> after");
        // Within a SERVLET body the PARAM tags become the servlet's parameters, here without the
        // query's q, other tags are copied and their text dropped; the tag without PARAMs sees
        // q=1.
        assertEquals("<p>before</p><b></b>a=1[1, 2];b=x y[x y]; mid q=1[1]; after",
            server.fetch("/pages/servlet.shtml?q=1", null));
        // Non-ASCII parameter values survive the UTF-8 round trip.
        assertEquals("c=\u00e9\u03a9[\u00e9\u03a9];",
            server.fetch("/ssi", "<SERVLET code=Echo><PARAM name=c value=\"\u00e9\u03a9\"></SERVLET>"));
    }

    @Test
    public void dynamicTagletCallsItsServletWithParamsAndBody() throws Exception
    {
        // The hello tag's attributes arrive as parameters and its body as a request attribute; an
        // empty body still gives body=.
        assertEquals("[who=me[me];body=some <b>body</b>]",
            server.fetch("/ssi", "[<hello who=\"me\">some <b>body</b></hello>]"));
        assertEquals("who=\u00e9\u03a9[\u00e9\u03a9];body=", server.fetch("/ssi", "<hello who=\"\u00e9\u03a9\"></hello>"));
    }

    @Test
    public void ssiTagletOfInitParamHandlesItsTag() throws Exception
    {
        assertEquals("xABC <I>D</I>y", server.fetch("/ssi", "x<upper>abc <i>d</i></upper>y"));
    }

    @Test
    public void urlRewriterAddsSessionIdToLinks() throws Exception
    {
        String out = server.fetch("/urlrewriter", "<p><a href=\"x.html\" target=_top>X</a><form action=go></form>");
        // Link attributes gain a jsessionid, tag names come back upper-cased, values quoted, and a
        // space precedes each '>'.
        assertTrue(out, out.matches("<p><A href=\"x\\.html;jsessionid=[^\"]+\" target=\"_top\" >X</a>"
            + "<FORM action=\"go;jsessionid=[^\"]+\" ></form>"));
    }

    @Test
    public void errorsReachTheClientWithTheirMessages() throws Exception
    {
        server.write("pages/err/missing.shtml", "<!--#include file=\"nothere.html\" -->");
        assertTrue(server.fetch("/pages/err/missing.shtml", null).contains("Include not found: nothere.html"));
        server.write("pages/err/bare.shtml", "<!--#include -->");
        assertTrue(server.fetch("/pages/err/bare.shtml", null).contains("Bad include directive"));
        server.write("pages/err/parent.shtml", "<!--#include file=\"../top.html\" -->");
        // A path that climbs to the parent directory is refused like a bare directive.
        assertTrue(server.fetch("/pages/err/parent.shtml", null).contains("Bad include directive"));
        server.write("pages/err/loop.shtml", "L<!--#include file=\"loop.shtml\" -->");
        assertTrue(server.fetch("/pages/err/loop.shtml", null).contains("Include is looping: loop.shtml"));
        // A GET to /ssi carries no document.
        assertTrue(server.fetch("/ssi", null).contains("No document was found"));
        assertTrue(server.fetch("/nothing.thtml", null).contains("No page was found to wrap in the template"));

        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // stderr is captured because a taglet that fails to load is only reported there while the
        // page is still processed; it is restored in finally.
        System.setErr(new PrintStream(captured, true));
        try
        {
            assertEquals("ok TOP", server.fetch("/badtaglet", "ok <!--#include virtual=\"/pages/top.html\" -->"));
        }
        finally
        {
            System.setErr(err);
        }
        assertTrue(captured.toString().contains("The SSI taglet could not be loaded: cydarex.jrun.ssi.NoSuchTaglet"));
    }
}
