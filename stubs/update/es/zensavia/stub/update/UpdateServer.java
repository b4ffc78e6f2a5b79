/*
 * Stand-in for the update server the updater checks and downloads from (Environment.updateAddress,
 * e.g. http://localhost:PORT). Serves the version list of the packages in one directory
 * (<version>.zip), answers /url?v=&cid= with the download URL of the newest version above v
 * (empty <url/> if none), answers /permit?v=&u=&cid= with <permit>true</permit> only when the package of
 * version u is there and u is above v, serves /package/<version>.zip and records /done and /complete reports.
 */
package es.zensavia.stub.update;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class UpdateServer {

	private final File packageDir;
	private final HttpServer server;
	private final List<String> reports = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * @param port 0 for any free port
	 */
	public UpdateServer(File packageDir, int port) throws IOException {
		this.packageDir = packageDir;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/url", this::url);
		server.createContext("/permit", this::permit);
		server.createContext("/package/", this::pack);
		server.createContext("/done", this::report);
		server.createContext("/complete", this::report);
		server.start();
	}

	public String getAddress() {
		return "http://localhost:" + server.getAddress().getPort();
	}

	/** Requests received on /done and /complete (path?query). */
	public List<String> getReports() {
		return new ArrayList<String>(reports);
	}

	public void stop() {
		server.stop(0);
	}

	/** Versions on offer, from the package file names. */
	public List<String> versions() {
		List<String> list = new ArrayList<String>();
		File[] files = packageDir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.getName().endsWith(".zip")) {
					list.add(f.getName().substring(0, f.getName().length() - 4));
				}
			}
		}
		list.sort(UpdateServer::compare);
		return list;
	}

	private void url(HttpExchange ex) throws IOException {
		String current = param(ex.getRequestURI().getRawQuery(), "v");
		String newest = null;
		for (String v : versions()) {
			if (current == null || compare(v, current) > 0) {
				newest = v;
			}
		}
		String url = newest == null ? "" : getAddress() + "/package/" + newest + ".zip";
		send(ex, 200, ("<update><url>" + url + "</url></update>").getBytes(StandardCharsets.UTF_8));
	}

	private void permit(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		String update = param(query, "u");
		String current = param(query, "v");
		boolean permit = versions().contains(update) && (current == null || compare(update, current) > 0);
		send(ex, 200, ("<update><permit>" + permit + "</permit></update>").getBytes(StandardCharsets.UTF_8));
	}

	private void pack(HttpExchange ex) throws IOException {
		String name = new File(ex.getRequestURI().getPath()).getName();
		File f = new File(packageDir, name);
		if (!f.isFile()) {
			send(ex, 404, new byte[0]);
			return;
		}
		send(ex, 200, Files.readAllBytes(f.toPath()));
	}

	private void report(HttpExchange ex) throws IOException {
		reports.add(ex.getRequestURI().getPath() + "?" + ex.getRequestURI().getRawQuery());
		send(ex, 200, "OK".getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private static String param(String query, String name) {
		if (query == null) {
			return null;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && pair.substring(0, eq).equals(name)) {
				return java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			}
		}
		return null;
	}

	static int compare(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long p = i < x.length ? parse(x[i]) : 0;
			long q = i < y.length ? parse(y[i]) : 0;
			if (p != q) {
				return Long.compare(p, q);
			}
		}
		return 0;
	}

	private static long parse(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Builds an update package <version>.zip in packageDir: one folder transport-<version> with the
	 * file "version" and, per directory (lib, webapps), the given files plus dir.txt listing them.
	 */
	public static File buildPackage(File packageDir, String version, Map<String, Map<String, byte[]>> dirs)
			throws IOException {
		packageDir.mkdirs();
		File zip = new File(packageDir, version + ".zip");
		String root = "transport-" + version + "/";
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry(root));
			out.putNextEntry(new ZipEntry(root + "version"));
			out.write(version.getBytes(StandardCharsets.UTF_8));
			for (Map.Entry<String, Map<String, byte[]>> dir : dirs.entrySet()) {
				out.putNextEntry(new ZipEntry(root + dir.getKey() + "/"));
				StringBuilder list = new StringBuilder();
				for (Map.Entry<String, byte[]> file : dir.getValue().entrySet()) {
					out.putNextEntry(new ZipEntry(root + dir.getKey() + "/" + file.getKey()));
					out.write(file.getValue());
					list.append(file.getKey()).append('\n');
				}
				out.putNextEntry(new ZipEntry(root + dir.getKey() + "/dir.txt"));
				out.write(list.toString().getBytes(StandardCharsets.UTF_8));
			}
		}
		return zip;
	}

	/** Usage: UpdateServer PACKAGE_DIR [PORT] */
	public static void main(String[] args) throws IOException {
		UpdateServer s = new UpdateServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("Update server stand-in at " + s.getAddress() + " versions " + s.versions());
	}
}
