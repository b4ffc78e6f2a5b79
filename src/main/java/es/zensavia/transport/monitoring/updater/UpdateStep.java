/*
 * One step of an update, run against the given configuration.
 */
package es.zensavia.transport.monitoring.updater;

import es.zensavia.transport.monitoring.util.UpdaterConfig;

public interface UpdateStep {
  boolean run(UpdaterConfig config);
}
