package es.zensavia.transport.updater;

import es.zensavia.transport.updater.a.UpdaterEnvironment;

/**
 * One step of the update or rollback, as the steps in d/ implement it (see Task).
 */
public interface UpdateStep {

	/**
	 * @return true if next step should be executed; false - otherwise
	 */
	boolean perform(UpdaterEnvironment context);
}
