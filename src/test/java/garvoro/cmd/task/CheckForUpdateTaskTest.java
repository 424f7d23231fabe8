package garvoro.cmd.task;

import java.net.InetSocketAddress;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import garvoro.TestSupport;
import garvoro.ui.frame.MainJFrame;

/**
 * The update check against a version file served on this machine: the served site stands in for
 * app-site.example through the HTTP proxy properties, so GetGarvoRoVersion keeps its URL.
 */
public class CheckForUpdateTaskTest {

    private static MainJFrame frame;
    private static HttpServer site;
    private static volatile String version;

    @BeforeClass
    public static void start() throws Exception {
        site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        site.createContext("/version", ex -> {
            byte[] body = (version + "\n").getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        site.start();
        frame = TestSupport.startFrame();
    }

    @AfterClass
    public static void stop() throws Exception {
        site.stop(0);
        TestSupport.onEdt(() -> {
            frame.dispose();
            return null;
        });
    }

    /** Runs the task as the start does and waits for the events log to hold the text. */
    private static void check(String expected) throws Exception {
        TestSupport.onEdt(() -> {
            frame.addTaskPanelAndStart(new CheckForUpdateTask(frame));
            return null;
        });
        TestSupport.waitFor(() -> frame.getLogPanel().getEventsView().getText().contains(expected));
    }

    @Test
    public void reportsANewerVersionAndUpToDateFromTheServedSite() throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(site.getAddress().getPort()));
        try {
            version = "9.0.0";
            check("There exists already newver version: 9.0.0.");
            // parts compare as numbers: 10 is after 7
            version = "0.10.0";
            check("There exists already newver version: 0.10.0.");
            version = frame.getVersion();
            check("Check for update: Your version is up to date.");
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    @Test
    public void reportsThatAnUnreachableSiteCannotBeOpened() throws Exception {
        check("Check for update: Cannot open: app-site.example. Please, check your internet connection.");
    }
}
