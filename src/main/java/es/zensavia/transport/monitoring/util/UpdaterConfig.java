package es.zensavia.transport.monitoring.util;

import es.zensavia.transport.updater.core.Environment;

/**
 * The updater's environment as the monitoring updater steps call it.
 */
public class UpdaterConfig extends Environment {

	private static final long serialVersionUID = 1L;
}
