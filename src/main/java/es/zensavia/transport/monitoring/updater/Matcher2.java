package es.zensavia.transport.monitoring.updater;

import es.zensavia.transport.monitoring.util.UpdaterConfig;

public interface Matcher2 {
  boolean matches(UpdaterConfig config);
}
