package es.zensavia.transport.monitoring.callsite;

import java.io.File;
import java.io.FileFilter;

// Takes every file of the folder that RsaMonitorService links the RSA libraries from.
final class AcceptAllFilter implements FileFilter {

    AcceptAllFilter(RsaMonitorService service) {
    }

    @Override
    public boolean accept(File file) {
        return true;
    }
}
