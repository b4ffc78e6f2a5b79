package bct.ehl;

import es.zensavia.transport.updater.util.InnerUrlConnection;

import java.io.IOException;
import java.net.URL;

/**
 * Connection to the inner URL that Handler unwraps; reads go to that URL's own connection.
 */
final class kg extends InnerUrlConnection {

    kg(URL url) throws IOException {
        super(url);
    }
}
