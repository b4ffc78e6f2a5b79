package es.zensavia.transport.updater.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Connection to the inner URL that Handler unwraps; reads go to that URL's own connection.
 */
public class InnerUrlConnection extends URLConnection {

    private final URLConnection inner;

    public InnerUrlConnection(URL url) throws IOException {
        super(url);
        inner = url.openConnection();
    }

    @Override
    public void connect() throws IOException {
        inner.connect();
        connected = true;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return inner.getInputStream();
    }
}
