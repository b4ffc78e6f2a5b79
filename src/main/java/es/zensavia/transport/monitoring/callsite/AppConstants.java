package es.zensavia.transport.monitoring.callsite;

// Names of the monitors; their text is hidden like the project's other strings, so they stand blank.
final class AppConstants {

    static final String LOGS_MONITOR_NAME = "";
    static final String PAGE_LOADER_NAME = "";
    static final String MODULE_RSA = "";

    private AppConstants() {
    }
}
