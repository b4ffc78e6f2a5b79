package es.zensavia.transport.updater.util;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class Handler extends URLStreamHandler
{
	@Override
	protected URLConnection openConnection(final URL url) throws IOException {
		if (url.getProtocol().equals(a$a.I(""))) {
			// Drop the leading prefix and wrap the connection to the inner URL
			final URL url2 = new URL(url.toString().substring(5));
			return new InnerUrlConnection(url2);
		}
		return url.openConnection();
	}
}
