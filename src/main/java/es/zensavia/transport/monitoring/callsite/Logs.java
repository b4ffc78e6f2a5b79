package es.zensavia.transport.monitoring.callsite;

import java.util.HashMap;
import java.util.Map;

// The logs the log monitor can show: file name by log alias. Its entries are not in the sources
// (like the project's other strings), so none stand here.
final class Logs {

    static final Map<String, String> fileNames = new HashMap<>();

    private Logs() {
    }
}
