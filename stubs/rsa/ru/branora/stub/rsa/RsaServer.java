/*
 * Stand-in for the remote RSA/certificate server (https://service.egais.ru) that EgaisRsaClient and
 * TokenManager call, and for the upload address HttpUploader posts to. The client's URLs are fixed,
 * so it is reached through its proxy setting (proxy.host / proxy.port = getProxyPort() on this
 * machine): a CONNECT to service.egais.ru:443 is tunnelled to an HTTPS server whose certificate
 * (for service.egais.ru) is issued by this stand-in's own CA; clients trust it through
 * clientContext(). It answers:
 *   GET  /login               page with the nonce in input#id_calculateResponse_serverNonce
 *   POST /login/authenticate  val = Base64 USERAUTH block; a well-formed block with a certificate
 *                             gets the page with "Получить ключ доступа" (the GOST signature in
 *                             it is not checked: no GOST verifier here), anything else an error page
 *   GET  /rsa/getplaces       {"places":[...]} from the register file whose KPP contains filter
 *   GET  /rsa/getaskp         the same, matched on the field "c"
 *   POST /rsa/generate        cn, cert_request (PEM, "BEGIN NEW ...") -> {"cert": PEM} issued by
 *                             the CA for the request's key and subject; kept in issued()
 *   POST /upload              multipart parts kept in uploads(); answers with the part names
 * Started on its own (main: PLACES_FILE [PORT]) it listens for proxy requests on PORT (a free one
 * when left out), prints that port and writes its CA to rsa-ca.jks beside PLACES_FILE, the trust
 * store (password changeit) that the client's -Djavax.net.ssl.trustStore names.
 */
package ru.branora.stub.rsa;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class RsaServer {

	public static final String HOST = "service.egais.ru";

	private final JSONArray register;
	private final KeyPair caKey;
	private final X509Certificate caCert;
	private final HttpsServer server;
	private final ServerSocket proxy;
	private final SecureRandom random = new SecureRandom();
	private final Set<String> nonces = ConcurrentHashMap.newKeySet();
	private final Map<String, X509Certificate> issued = new ConcurrentHashMap<String, X509Certificate>();
	private final Map<String, byte[]> uploads = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>());

	/**
	 * @param places JSON array of places (Owner_ID, Full_Name, INN, KPP, Fact_Address, c)
	 */
	public RsaServer(File places) throws Exception {
		this(places, 0);
	}

	/**
	 * @param places JSON array of places, as above
	 * @param proxyPort port of the proxy front on localhost; 0 for a free one
	 */
	public RsaServer(File places, int proxyPort) throws Exception {
		register = (JSONArray) new JSONParser().parse(new String(Files.readAllBytes(places.toPath()), StandardCharsets.UTF_8));
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(2048);
		caKey = kpg.generateKeyPair();
		caCert = issue(new X500Name("CN=CATEST RSA stand-in"), caKey.getPublic(), null);
		KeyPair tlsKey = kpg.generateKeyPair();
		X509Certificate tlsCert = issue(new X500Name("CN=" + HOST), tlsKey.getPublic(), HOST);
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(null, null);
		ks.setKeyEntry("tls", tlsKey.getPrivate(), new char[0], new X509Certificate[] {tlsCert, caCert});
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, new char[0]);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/login", this::login);
		server.createContext("/login/authenticate", this::authenticate);
		server.createContext("/rsa/getplaces", ex -> places(ex, "KPP"));
		server.createContext("/rsa/getaskp", ex -> places(ex, "c"));
		server.createContext("/rsa/generate", this::generate);
		server.createContext("/upload", this::upload);
		server.start();
		proxy = new ServerSocket(proxyPort, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(this::acceptTunnels, "rsa-stub-proxy");
		t.setDaemon(true);
		t.start();
	}

	public static void main(String[] args) throws Exception {
		File places = new File(args[0]).getAbsoluteFile();
		RsaServer server = new RsaServer(places, args.length > 1 ? Integer.parseInt(args[1]) : 0);
		KeyStore ts = KeyStore.getInstance("JKS");
		ts.load(null, null);
		ts.setCertificateEntry("ca", server.caCert);
		File store = new File(places.getParentFile(), "rsa-ca.jks");
		try (OutputStream out = new FileOutputStream(store)) {
			ts.store(out, "changeit".toCharArray());
		}
		System.out.println("proxy port " + server.getProxyPort());
		System.out.println("CA trust store " + store);
	}

	public int getProxyPort() {
		return proxy.getLocalPort();
	}

	/** URL of the upload address, reached directly (not through the proxy). */
	public String getUploadUrl() {
		return "https://localhost:" + server.getAddress().getPort() + "/upload";
	}

	/** SSL context of a client that trusts this stand-in's CA. */
	public SSLContext clientContext() throws Exception {
		KeyStore ts = KeyStore.getInstance("PKCS12");
		ts.load(null, null);
		ts.setCertificateEntry("ca", caCert);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(ts);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(null, tmf.getTrustManagers(), null);
		return ctx;
	}

	public X509Certificate getCaCertificate() {
		return caCert;
	}

	/** Certificates issued on /rsa/generate, by cn. */
	public Map<String, X509Certificate> issued() {
		return issued;
	}

	/** Parts received on /upload, by part name. */
	public Map<String, byte[]> uploads() {
		return uploads;
	}

	public void stop() throws IOException {
		proxy.close();
		server.stop(0);
	}

	private X509Certificate issue(X500Name subject, PublicKey key, String dnsName) throws Exception {
		X500Name issuer = caCert == null ? subject : new X500Name(caCert.getSubjectX500Principal().getName());
		long now = System.currentTimeMillis();
		X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(issuer, new BigInteger(64, random),
				new Date(now - 60_000L), new Date(now + 365L * 24 * 3600 * 1000), subject, key);
		if (caCert == null) {
			b.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
		}
		if (dnsName != null) {
			b.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName(GeneralName.dNSName, dnsName)));
		}
		return new JcaX509CertificateConverter().getCertificate(
				b.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKey.getPrivate())));
	}

	private void login(HttpExchange ex) throws IOException {
		byte[] n = new byte[48];
		random.nextBytes(n);
		String nonce = Base64.getEncoder().encodeToString(n);
		nonces.add(nonce);
		reply(ex, 200, "text/html", "<html><body><form action=\"/login/authenticate\" method=\"post\">"
				+ "<input type=\"hidden\" id=\"id_calculateResponse_serverNonce\" value=\"" + nonce + "\"/>"
				+ "</form></body></html>");
	}

	/** Reads the USERAUTH block as Pkcs11Signer/Pkcs11Token lay it out (little-endian lengths). */
	private void authenticate(HttpExchange ex) throws IOException {
		String val = form(ex).get("val");
		try {
			ByteBuffer b = ByteBuffer.wrap(Base64.getDecoder().decode(val)).order(ByteOrder.LITTLE_ENDIAN);
			byte[] head = new byte[8];
			b.get(head);
			if (!"USERAUTH".equals(new String(head, StandardCharsets.US_ASCII))) {
				throw new IllegalArgumentException("not a USERAUTH block");
			}
			b.position(b.position() + 2);
			b.position(b.position() + b.getInt());
			b.position(b.position() + b.getInt());
			byte[] der = new byte[b.getInt()];
			b.get(der);
			CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
			reply(ex, 200, "text/html", "<html><body><a href=\"/rsa\">Получить ключ доступа</a></body></html>");
		} catch (Exception e) {
			reply(ex, 200, "text/html", "<html><body>Ошибка входа</body></html>");
		}
	}

	@SuppressWarnings("unchecked")
	private void places(HttpExchange ex, String field) throws IOException {
		String filter = query(ex.getRequestURI().getRawQuery()).getOrDefault("filter", "").toLowerCase();
		JSONArray found = new JSONArray();
		for (Object o : register) {
			Object v = ((JSONObject) o).get(field);
			if (v != null && v.toString().toLowerCase().contains(filter)) {
				found.add(o);
			}
		}
		JSONObject res = new JSONObject();
		res.put("places", found);
		reply(ex, 200, "application/json", res.toJSONString());
	}

	@SuppressWarnings("unchecked")
	private void generate(HttpExchange ex) throws IOException {
		Map<String, String> p = form(ex);
		JSONObject res = new JSONObject();
		try {
			String pem = p.get("cert_request").replace("BEGIN NEW ", "BEGIN ").replace("END NEW ", "END ");
			PKCS10CertificationRequest csr;
			try (PEMParser parser = new PEMParser(new StringReader(pem))) {
				csr = (PKCS10CertificationRequest) parser.readObject();
			}
			JcaPKCS10CertificationRequest req = new JcaPKCS10CertificationRequest(csr);
			if (!csr.isSignatureValid(new JcaContentVerifierProviderBuilder().build(req.getPublicKey()))) {
				throw new IllegalArgumentException("request signature invalid");
			}
			X509Certificate cert = issue(csr.getSubject(), req.getPublicKey(), null);
			issued.put(p.get("cn"), cert);
			StringWriter w = new StringWriter();
			try (JcaPEMWriter pw = new JcaPEMWriter(w)) {
				pw.writeObject(cert);
			}
			res.put("cert", w.toString());
			reply(ex, 200, "application/json", res.toJSONString());
		} catch (Exception e) {
			res.put("error", String.valueOf(e.getMessage()));
			reply(ex, 400, "application/json", res.toJSONString());
		}
	}

	/** Splits a multipart/form-data body on its boundary and keeps each part's content. */
	private void upload(HttpExchange ex) throws IOException {
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		int at = type.indexOf("boundary=");
		if (at < 0) {
			reply(ex, 400, "text/plain", "multipart/form-data expected");
			return;
		}
		String boundary = "--" + type.substring(at + 9).replace("\"", "").split(";")[0];
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		StringBuilder names = new StringBuilder();
		for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
			int end = part.indexOf("\r\n\r\n");
			int n = part.indexOf("name=\"");
			if (end < 0 || n < 0 || n > end) {
				continue;
			}
			String name = part.substring(n + 6, part.indexOf('"', n + 6));
			String content = part.substring(end + 4, part.length() - 2);
			uploads.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
			names.append(name).append('\n');
		}
		reply(ex, 200, "text/plain", names.toString());
	}

	/** Proxy front: tunnels CONNECT service.egais.ru:443 to the HTTPS server; refuses the rest. */
	private void acceptTunnels() {
		while (!proxy.isClosed()) {
			try {
				Socket s = proxy.accept();
				new Thread(() -> tunnel(s), "rsa-stub-tunnel").start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void tunnel(Socket client) {
		try (Socket c = client) {
			InputStream in = c.getInputStream();
			StringBuilder head = new StringBuilder();
			while (!head.toString().endsWith("\r\n\r\n")) {
				int ch = in.read();
				if (ch < 0) {
					return;
				}
				head.append((char) ch);
			}
			OutputStream out = c.getOutputStream();
			if (!head.toString().startsWith("CONNECT " + HOST + ":443 ")) {
				out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				return;
			}
			try (Socket up = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
				out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				out.flush();
				Thread back = new Thread(() -> copy(up, c));
				back.setDaemon(true);
				back.start();
				copy(c, up);
				back.join();
			}
		} catch (Exception e) {
			// the client went away
		}
	}

	private static void copy(Socket from, Socket to) {
		try {
			from.getInputStream().transferTo(to.getOutputStream());
			to.shutdownOutput();
		} catch (IOException e) {
			// one side closed
		}
	}

	private static Map<String, String> form(HttpExchange ex) throws IOException {
		return query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
	}

	private static Map<String, String> query(String q) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (q != null) {
			for (String kv : q.split("&")) {
				String[] p = kv.split("=", 2);
				m.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8), p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
			}
		}
		return m;
	}

	private static void reply(HttpExchange ex, int code, String type, String text) throws IOException {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		ex.sendResponseHeaders(code, b.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(b);
		}
	}
}
