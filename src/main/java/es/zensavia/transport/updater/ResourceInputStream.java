package es.zensavia.transport.updater;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * Resource stream helper: passes the stream it is given through unchanged.
 */
final class ResourceInputStream extends FilterInputStream {

    ResourceInputStream(InputStream in) {
        super(in);
    }
}
