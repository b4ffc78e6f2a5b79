/*
 * Checks hostnames for Apache HttpClient by logging a debug message on each call and then passing
 * the check to one shared BrowserCompatHostnameVerifier, so that verifier's result or exception
 * decides the outcome. The three void overloads pass on the checked IOException the delegate
 * throws through methods that declare none.
 */
package ru.branora.keytool.c;

import java.io.IOException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.conn.ssl.X509HostnameVerifier;

@SuppressWarnings("deprecation")
final class NoopHostnameVerifier implements X509HostnameVerifier {

	private static final X509HostnameVerifier DELEGATE = new BrowserCompatHostnameVerifier();

	public NoopHostnameVerifier() {}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> void rethrow(Throwable t) throws T {
		throw (T) t;
	}

	@Override
	public boolean verify(String s, SSLSession sslSession) {
		HttpUploader.LOG.debug(c$a.G(""));
		return DELEGATE.verify(s, sslSession);
	}

	@Override
	public void verify(String s, SSLSocket sslSocket) {
		HttpUploader.LOG.debug(c$a.G(""));
		try {
			DELEGATE.verify(s, sslSocket);
		} catch (IOException e) {
			NoopHostnameVerifier.<RuntimeException>rethrow(e);
		}
	}

	@Override
	public void verify(String s, X509Certificate x509Certificate) {
		HttpUploader.LOG.debug(a$f.D(""));
		try {
			DELEGATE.verify(s, x509Certificate);
		} catch (IOException e) {
			NoopHostnameVerifier.<RuntimeException>rethrow(e);
		}
	}

	@Override
	public void verify(String s, String[] cn, String[] subjectAlts) {
		HttpUploader.LOG.debug(c$a.G(""));
		try {
			DELEGATE.verify(s, cn, subjectAlts);
		} catch (IOException e) {
			NoopHostnameVerifier.<RuntimeException>rethrow(e);
		}
	}
}
