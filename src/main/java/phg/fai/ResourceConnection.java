package phg.fai;

import es.zensavia.transport.updater.util.c$b;

import java.io.IOException;
import java.net.URL;

/**
 * Connection to the inner URL that Handler unwraps; reads go to that URL's own connection.
 */
final class ResourceConnection extends c$b {

    ResourceConnection(URL url) throws IOException {
        super(url);
    }
}
