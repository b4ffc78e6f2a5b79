package es.zensavia.transport.monitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.monitoring.MonitoringServer;

/**
 * The report task run once: the report it builds from the probe values and those saved in the reports
 * folder go to the monitoring server stand-in, and those left unsent are trimmed to the saved.reports.quantity setting. The
 * terminal is off (nothing listens on its port).
 */
public class PeriodicallyTimerTaskTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File home;
    private File reports;
    private String terminal;
    private String oldAppHome;

    @Before
    public void setUp() throws Exception {
        home = tmp.newFolder("home");
        reports = new File(home, "reports");
        try (ServerSocket closed = new ServerSocket(0)) {
            terminal = "localhost:" + closed.getLocalPort();
        }
        oldAppHome = System.getProperty("app.home");
        System.setProperty("app.home", home.getPath());
    }

    @After
    public void tearDown() {
        if (oldAppHome == null) {
            System.clearProperty("app.home");
        } else {
            System.setProperty("app.home", oldAppHome);
        }
    }

    private File saveReport(String name, String quantity) throws Exception {
        FileUtils.write(new File(home, "conf/transport.properties"), "saved.reports.quantity=" + quantity + "\n",
                StandardCharsets.UTF_8);
        File report = new File(reports, name);
        FileUtils.write(report, "<report>" + name + "</report>", StandardCharsets.UTF_8);
        return report;
    }

    @Test
    public void runOnceUploadsSavedReportToMonitoringServer() throws Exception {
        File received = tmp.newFolder("received");
        MonitoringServer server = new MonitoringServer(0, received);
        server.start();
        try {
            PeriodicallyTimerTask task = new PeriodicallyTimerTask(home, terminal,
                    "http://localhost:" + server.port() + "/upload");
            File report = saveReport("2020_01_01T00_00_00.000_0000.xml", "60");
            task.run();

            assertFalse("a report the server accepted is removed", report.exists());
            boolean uploaded = false;
            boolean built = false;
            for (File body : received.listFiles()) {
                String text = FileUtils.readFileToString(body, StandardCharsets.UTF_8);
                uploaded |= text.contains("name=\"xml\"") && text.contains("<report>" + report.getName() + "</report>");
                built |= text.contains("<report timestamp=") && text.contains("<parameter name=");
            }
            assertTrue("the stand-in got the report as the multipart field xml", uploaded);
            assertTrue("the report this run built, with its probe values, went too", built);
        } finally {
            server.stop();
        }
    }

    @Test
    public void runOnceWithCompressionSendsAWholeGzippedBodyTheServerReads() throws Exception {
        File received = tmp.newFolder("received");
        MonitoringServer server = new MonitoringServer(0, received);
        server.start();
        boolean compress = Main.COMPRESS;
        Main.COMPRESS = true;
        try {
            PeriodicallyTimerTask task = new PeriodicallyTimerTask(home, terminal,
                    "http://localhost:" + server.port() + "/upload");
            File report = saveReport("2020_01_01T00_00_00.000_0000.xml", "60");
            task.run();

            assertFalse("a report the server accepted is removed", report.exists());
            boolean uploaded = false;
            for (File body : received.listFiles()) {
                String text = FileUtils.readFileToString(body, StandardCharsets.UTF_8);
                uploaded |= text.contains("name=\"xml\"") && text.contains("<report>" + report.getName() + "</report>");
            }
            assertTrue("the stand-in un-gzipped the body the Content-Encoding header declares", uploaded);
        } finally {
            Main.COMPRESS = compress;
            server.stop();
        }
    }

    @Test
    public void runOnceWithServerDownKeepsOnlyNewestUnsentReports() throws Exception {
        String down;
        try (ServerSocket closed = new ServerSocket(0)) {
            down = "http://localhost:" + closed.getLocalPort() + "/upload";
        }
        File oldest = saveReport("2020_01_01T00_00_00.000_0000.xml", "1");
        File older = saveReport("2020_01_02T00_00_00.000_0000.xml", "1");
        saveReport("2020_01_03T00_00_00.000_0000.xml", "1");

        new PeriodicallyTimerTask(home, terminal, down).run();

        assertFalse(oldest.exists());
        assertFalse(older.exists());
        assertEquals(1, reports.list((dir, name) -> name.endsWith(".xml")).length);
    }
}
