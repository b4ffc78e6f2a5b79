package pcx.ikt;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * URL stream handler that strips the four-character protocol prefix from
 * matching URLs and opens the remaining inner URL through a ResourceConnection.
 * Other URLs are opened directly.
 */
public class Handler extends URLStreamHandler {
	@Override
	protected URLConnection openConnection(URL u) throws IOException {
		if (u.getProtocol().equals(b.X(""))) {
			URL childUrl = new URL(u.toString().substring(4));
			return new ResourceConnection(childUrl);
		}

		return u.openConnection();
	}
}
