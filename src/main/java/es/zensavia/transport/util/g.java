package es.zensavia.transport.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shared state of the key check: whether the last check failed, its cause, and the log of
 * each change of that state.
 */
public final class g {

    private static final Logger LOG = LoggerFactory.getLogger(g.class);

    private static final g INSTANCE = new g();

    private volatile boolean failed;

    private volatile String cause;

    private g() {
    }

    public static g a() {
        return INSTANCE;
    }

    /** Whether the last check failed. */
    public boolean b() {
        return failed;
    }

    public void a(boolean failed) {
        this.failed = failed;
        if (!failed) {
            cause = null;
        }
    }

    public void a(String cause) {
        this.cause = cause;
    }

    /** Records the change of state under the given subject. */
    public void b(String subject) {
        if (failed) {
            LOG.error("{}: {}", subject, cause);
        } else {
            LOG.info("{}: OK", subject);
        }
    }
}
