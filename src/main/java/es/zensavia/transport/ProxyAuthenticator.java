/*
 * Supplies a fixed username and password to the JDK's networking layer whenever it asks for
 * credentials, building a fresh PasswordAuthentication from the stored values on each request.
 */
package es.zensavia.transport;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Аутентификатор с заданными логином и паролем.
 */
public final class ProxyAuthenticator extends Authenticator {
	
	private String username;
	private String password;
	
	public ProxyAuthenticator(String username, String password) {
		super();
		this.username = username;
		this.password = password;
	}

	@Override
	protected final PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(username, password.toCharArray());
	}
}
