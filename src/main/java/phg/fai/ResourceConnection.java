package phg.fai;

import es.zensavia.transport.updater.util.InnerUrlConnection;

import java.io.IOException;
import java.net.URL;

/**
 * Connection to the inner URL that Handler unwraps; reads go to that URL's own connection.
 */
final class ResourceConnection extends InnerUrlConnection {

    ResourceConnection(URL url) throws IOException {
        super(url);
    }
}
