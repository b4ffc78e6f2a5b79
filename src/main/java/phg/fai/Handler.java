package phg.fai;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

// URL scheme handler that wraps URLs of its own protocol in a custom
// connection to the URL that follows the protocol prefix.
public class Handler extends URLStreamHandler
{
  @Override
  protected URLConnection openConnection(URL param)
          throws IOException
  {
    if (param.getProtocol().equals(x.I("")))
    {
      // Strip off the protocol prefix and create a URL to the rest of it.
      URL innerURL = new URL(param.toString().substring(4));
      // Use the custom connection for the inner URL.
      return new ResourceConnection(innerURL);
    }

    return param.openConnection();
  }
    
  
}
