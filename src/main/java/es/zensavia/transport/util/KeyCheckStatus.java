package es.zensavia.transport.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shared state of the key check: whether the last check failed, its cause, and the log of
 * each change of that state.
 */
public final class KeyCheckStatus {

    private static final Logger LOG = LoggerFactory.getLogger(KeyCheckStatus.class);

    private static final KeyCheckStatus INSTANCE = new KeyCheckStatus();

    private volatile boolean failed;

    private volatile String cause;

    private KeyCheckStatus() {
    }

    public static KeyCheckStatus getInstance() {
        return INSTANCE;
    }

    /** Whether the last check failed. */
    public boolean isFailed() {
        return failed;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
        if (!failed) {
            cause = null;
        }
    }

    public void setCause(String cause) {
        this.cause = cause;
    }

    /** Records the change of state under the given subject. */
    public void logState(String subject) {
        if (failed) {
            LOG.error("{}: {}", subject, cause);
        } else {
            LOG.info("{}: OK", subject);
        }
    }
}
