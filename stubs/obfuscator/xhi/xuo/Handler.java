/*
 * Stand-in for the obfuscator runtime's URL stream handler (not available): a URL of its
 * scheme is opened as the URL that follows the "scheme:" prefix.
 */
package xhi.xuo;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class Handler extends URLStreamHandler {

    @Override
    protected URLConnection openConnection(URL u) throws IOException {
        return new URL(u.toString().substring(u.getProtocol().length() + 1)).openConnection();
    }
}
