package es.zensavia.transport.updater.installer.a;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Wrap an existing URLConnection and its inputstream, using the contained
 * urlconnection to connect and wrapping the inputstream it returns.
 */
public class WrappedUrlConnection
    extends URLConnection {
  /**
   * the contained urlconnection
   */
  URLConnection delegate;

  /**
   * Simply construct the parent and then assign the inner connection.
   *
   * @param url the wrapped url object
   *
   * @throws IOException thrown by the inner `url.openConnection()` call
   */
  public WrappedUrlConnection(final URL url)
      throws IOException {
    super(url);
    delegate = url.openConnection();
  }

  /**
   * Call `connect()` on the delegate
   * @throws IOException propagated from `delegate.connect()`
   */
  @Override
  public void connect()
      throws IOException {
    delegate.connect();
  }

  /**
   * @return the inputstream from the delegate, wrapped in a CountingInputStream
   *
   * @throws IOException propagated from `delegate.getInputStream()`
   */
  @Override
  public InputStream getInputStream()
      throws IOException {
    return new CountingInputStream(
        delegate.getInputStream());
  }
}
