package es.zensavia.transport.updater.connector;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdaterServerSocket {

	private int port;

	public static boolean USE_SSL = true;

	private static final String PASSPHRASE = "KEYSTORE_PASSWORD_PLACEHOLDER";

	private static final Logger log = LoggerFactory.getLogger(UpdaterServerSocket.class);

	/** Base64-encoded JKS keystore with the server key and trusted certificates */
	private static final String ENCODED_KEY = "KEYSTORE_BASE64_PLACEHOLDER";

	public UpdaterServerSocket(int port) {
		this.port = port;
	}

	/**
	 * Создание сервера для прослушивания входящих сообщений от сервера
	 * движения на указанном порту
	 * 
	 * @return серверный сокет.
	 * @throws IOException
	 * @throws SecurityException
	 * @throws NoSuchAlgorithmException
	 * @throws KeyManagementException
	 * @throws UnrecoverableKeyException
	 * @throws CertificateException
	 * @throws KeyStoreException
	 */
	public ServerSocket createSSLServerSocket() throws KeyStoreException, IOException, SecurityException,
			NoSuchAlgorithmException, CertificateException, UnrecoverableKeyException, KeyManagementException {
		char[] passphrase = PASSPHRASE.toCharArray();

		KeyStore keyStore = KeyStore.getInstance("JKS");
		// The keystore is embedded as Base64 text and loaded from memory, so no keystore file is
		// needed at runtime.
		byte[] decodeBase64 = Base64.decodeBase64(ENCODED_KEY.getBytes());
		ByteArrayInputStream bais = new ByteArrayInputStream(decodeBase64);
		keyStore.load(bais, passphrase);

		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		// The same passphrase opens the store and unlocks its private key, so both must match.
		kmf.init(keyStore, passphrase);

		TrustManagerFactory tmf = TrustManagerFactory.getInstance("SunX509");
		// The same keystore serves as the trust store. Only clients whose certificates chain to an
		// entry in it are accepted.
		tmf.init(keyStore);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

		SSLServerSocketFactory ssf = ctx.getServerSocketFactory();
		// Binds to the value passed to the constructor or setPort. A port of 0 lets the system choose any free port.
		SSLServerSocket sslsocket = (SSLServerSocket) ssf.createServerSocket(port);
		log.debug("Получение служебных запросов:{}", port);
		// Client certificates are required. A client without an accepted one fails the handshake
		// instead of connecting unauthenticated.
		sslsocket.setNeedClientAuth(true);
		return sslsocket;
	}

	public void setPort(int port) {
		this.port = port;
	}
}
