package es.zensavia.archive;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

// Proxy user and password, handed to the JVM as its authenticator.
final class Credentials extends Authenticator {

    private final String user;
    private final String password;

    Credentials(String user, String password) {
        this.user = user;
        this.password = password;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(user, password.toCharArray());
    }
}
