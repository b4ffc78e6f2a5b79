package bct.ehl;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class Handler extends URLStreamHandler {

    @Override
    protected URLConnection openConnection(URL u) throws IOException {
        if (u.getProtocol().equals(xo.r(""))) {
            // Drop the first four characters of the URL and wrap what remains
            final URL orig = new URL(u.toString().substring(4));
            return new ResourceConnection(orig);
        } else {
            return u.openConnection();
        }
    }
}
