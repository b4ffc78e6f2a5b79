package es.zensavia.transport;

import static org.junit.Assert.assertTrue;

import es.zensavia.transport.jobs.RestartWatchdogJob;

import java.net.ServerSocket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RestartWatchdogJobTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The job stops the JVM when the updater check fails; with the updater answering it must not. */
    @Test
    public void keepsRunningWhileUpdaterAnswersExpectedVersion() throws Exception {
        TransportTestSupport.newHome(tmp.getRoot(), "updater.version=4.2.0");
        try (ServerSocket updater = TransportTestSupport.startUpdater("4.2.0")) {
            new RestartWatchdogJob().execute(null);
            assertTrue(UpdaterCheck.isUpdaterCheckEnabled());
        }
    }
}
