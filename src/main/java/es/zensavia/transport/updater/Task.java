package es.zensavia.transport.updater;

import es.zensavia.transport.updater.a.UpdaterEnvironment;
import es.zensavia.transport.updater.core.Environment;

/**
 * One step of the update or rollback. Returning false ends the remaining steps without counting as
 * a failure.
 */
public interface Task extends UpdateStep {
	/**
	 * Выполнение задачи
	 * 
	 * @param environment окружение приложения updater
	 * @return true if next task should be executed; false - otherwise
	 */
	public boolean todo(Environment environment);

	/**
	 * A task runs as a step of the runners that call UpdateStep.
	 */
	@Override
	default boolean perform(UpdaterEnvironment context) {
		return todo(context);
	}
}
