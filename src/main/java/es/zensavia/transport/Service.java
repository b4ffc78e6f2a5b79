package es.zensavia.transport;

/**
 * Implementations are discovered through ServiceLoader and started from Transport only when
 * enabled.
 */
public interface Service {

    /**
     * @return Service name.
     */
    String getName();

    /**
     * Start service.
     */
    void start() throws Exception;

    /**
     * Stop service.
     */
    void stop();

    /**
     * Service priority.
     */
    int getPriority();

    /**
     * Enable by default.
     */
    boolean isEnabledByDefault();
}
