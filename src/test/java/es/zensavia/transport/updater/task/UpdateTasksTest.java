package es.zensavia.transport.updater.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import es.zensavia.stub.update.UpdateServer;
import es.zensavia.transport.updater.core.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The update tasks one by one, against the update server stand-in on localhost.
 */
public class UpdateTasksTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private UpdateServer server;
	private ServerSocket transport;
	private Environment env;

	@Before
	public void setUp() throws Exception {
		File packages = tmp.newFolder("packages");
		Map<String, Map<String, byte[]>> dirs = new LinkedHashMap<String, Map<String, byte[]>>();
		dirs.put("lib", Collections.singletonMap("transport-1.1.jar", "new".getBytes(StandardCharsets.UTF_8)));
		UpdateServer.buildPackage(packages, "1.1", dirs);
		server = new UpdateServer(packages, 0);

		File updateHome = tmp.newFolder("updater");
		File appHome = tmp.newFolder("transport");
		FileUtils.write(new File(appHome, "lib/transport-1.0.jar"), "old", StandardCharsets.UTF_8);
		env = new Environment();
		env.setUpdateHomeDir(updateHome);
		env.setDownloadDir(new File(updateHome, "download"));
		env.setAppHomeDir(appHome);
		env.setClientId("42");
		env.setUpdateAddress(server.getAddress());
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
		if (transport != null) {
			transport.close();
		}
	}

	/** A transport socket that answers every command with the given version. */
	private void startTransport(final String version) throws Exception {
		transport = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		env.setTransportConnector("127.0.0.1:" + transport.getLocalPort());
		Thread t = new Thread(() -> {
			try {
				while (true) {
					try (Socket s = transport.accept()) {
						new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine();
						OutputStream out = s.getOutputStream();
						out.write((version + "\n").getBytes(StandardCharsets.UTF_8));
						out.flush();
					}
				}
			} catch (Exception closed) {
				// socket closed at the end of the test
			}
		});
		t.setDaemon(true);
		t.start();
	}

	@Test
	public void checkVersionGetsDownloadUrlOfNewerVersion() throws Exception {
		startTransport("1.0");
		assertTrue(new CheckVersionTask().todo(env));
		assertEquals("1.0", env.getTransportVersion());
		assertEquals(server.getAddress() + "/package/1.1.zip", env.getDownloadURL().toString());
	}

	@Test
	public void checkVersionStopsWhenUpToDate() throws Exception {
		startTransport("1.1");
		assertFalse(new CheckVersionTask().todo(env));
	}

	@Test
	public void checkVersionStopsWhenTransportDoesNotAnswer() throws Exception {
		// Nothing listens on port 1, and it lies below the ports handed out for outgoing
		// connections, so the connection cannot loop back onto itself as it can on a freed port.
		env.setTransportConnector("127.0.0.1:1");
		assertFalse(new CheckVersionTask().todo(env));
	}

	@Test
	public void downloadUnpacksPackageAndReadsItsVersionThenUpdateIsPermitted() throws Exception {
		env.setTransportVersion("1.0");
		env.setDownloadURL(new java.net.URL(server.getAddress() + "/package/1.1.zip"));
		assertTrue(new DownloadTask().todo(env));
		assertEquals("1.1", env.getUpdateVersion());
		assertTrue(new File(env.getUnzipDir(), "transport-1.1/lib/transport-1.1.jar").isFile());
		assertEquals(Collections.singletonList("/done?v=1.0&u=1.1&cid=42"), server.getReports());
		assertTrue(new CheckPermissionTask().todo(env));
	}

	@Test
	public void updateUrlWithEscapedAmpersandIsReadWhole() throws Exception {
		String xml = "<update><url>http://localhost/get?v=1.0&amp;u=1.1</url></update>";
		assertEquals("http://localhost/get?v=1.0&u=1.1", es.zensavia.transport.updater.util.Util.parseXML(xml).getURL());
	}

	@Test
	public void backupInstallAndRestoreOnFailure() throws Exception {
		env.setDownloadURL(new java.net.URL(server.getAddress() + "/package/1.1.zip"));
		new DownloadTask().todo(env);
		assertTrue(new BackupTask().todo(env));
		assertTrue(new File(env.getBackupDir(), "lib/transport-1.0.jar").isFile());

		assertTrue(new InstallUpdateTask().todo(env));
		File lib = new File(env.getAppHomeDir(), "lib");
		assertTrue(new File(lib, "transport-1.1.jar").isFile());
		assertFalse(new File(lib, "transport-1.0.jar").exists());
		assertTrue(env.isAppHomeModified());

		assertTrue(new RestoreFromBackupTask().todo(env));
		assertTrue(new File(lib, "transport-1.0.jar").isFile());
		assertFalse(new File(lib, "transport-1.1.jar").exists());
	}

	@Test
	public void installRefusesFileNotListed() throws Exception {
		env.setDownloadURL(new java.net.URL(server.getAddress() + "/package/1.1.zip"));
		new DownloadTask().todo(env);
		FileUtils.write(new File(env.getUnzipDir(), "transport-1.1/lib/extra.jar"), "x", StandardCharsets.UTF_8);
		assertFalse(new InstallUpdateTask().todo(env));
	}

	@Test
	public void completionIsReportedToServer() throws Exception {
		env.setTransportVersion("1.1");
		assertTrue(new SendUpdateCompletedTask().todo(env));
		assertEquals(Collections.singletonList("/complete?v=1.1&cid=42"), server.getReports());
	}

	@Test
	public void mergeCopiesEveryItemOfAListValue() throws Exception {
		File current = tmp.newFile("current.properties");
		File recent = tmp.newFile("recent.properties");
		FileUtils.write(current, "port=8080\n", StandardCharsets.UTF_8);
		FileUtils.write(recent, "port=8080\nhosts=a,b,c\n", StandardCharsets.UTF_8);
		assertTrue(PropertiesMerger.merge(current, recent, current, null));
		String merged = FileUtils.readFileToString(current, StandardCharsets.UTF_8);
		assertTrue(merged, merged.contains("hosts=a,b,c"));
	}
}
