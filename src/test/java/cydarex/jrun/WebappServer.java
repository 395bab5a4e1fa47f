package cydarex.jrun;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The webapp of src/main/webapp/WEB-INF/web.xml, with the test servlets
 * and taglets of override-web.xml, in an embedded Jetty on a loopback
 * port. Its pages are written by the tests into a temporary web root.
 */
public class WebappServer
{
    /**
     * One server is shared by all test classes. It is made on the first get and never stopped.
     */
    private static WebappServer instance;

    public final File root;
    private final int port;

    private WebappServer() throws Exception
    {
        root = Files.createTempDirectory("webroot").toFile();
        Server server = new Server();
        // No port is set, so one is picked when the server starts. It is read back after start.
        ServerConnector connector = new ServerConnector(server);
        // The server is bound to loopback only.
        connector.setHost("127.0.0.1");
        server.addConnector(connector);
        WebAppContext webapp = new WebAppContext();
        webapp.setContextPath("/");
        webapp.setResourceBase(root.getPath());
        webapp.setDescriptor("src/main/webapp/WEB-INF/web.xml");
        // This adds the test servlets and taglets to the webapp's own descriptor.
        webapp.addOverrideDescriptor("src/test/resources/override-web.xml");
        // The test class path comes first, so the classes under test and the test classes load
        // from one loader.
        webapp.setParentLoaderPriority(true);
        server.setHandler(webapp);
        server.start();
        port = connector.getLocalPort();
    }

    public static synchronized WebappServer get() throws Exception
    {
        if (instance == null)
            instance = new WebappServer();
        return instance;
    }

    /** Writes a file below the web root. */
    public File write(String path, String text) throws IOException
    {
        File f = new File(root, path);
        // Missing directories are made, and an existing file is overwritten.
        f.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return f;
    }

    /** Fetches a page, or posts body to it where body is not null; returns what the server sent. */
    public String fetch(String path, String body) throws IOException
    {
        HttpURLConnection con = (HttpURLConnection)new URL("http://127.0.0.1:" + port + path).openConnection();
        if (body != null)
        {
            con.setDoOutput(true);
            // charset=UTF-8 lets the server decode non-ASCII bodies.
            con.setRequestProperty("Content-Type", "text/html; charset=UTF-8");
            OutputStream out = con.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
        }
        // For an error status getInputStream throws, so the error page is read from the error
        // stream.
        InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0)
            buf.write(b, 0, n);
        in.close();
        return buf.toString("UTF-8");
    }
}
