package es.zensavia.transport.updater;

import es.zensavia.transport.updater.core.Environment;
import es.zensavia.transport.updater.task.BackupTask;
import es.zensavia.transport.updater.task.CheckPermissionTask;
import es.zensavia.transport.updater.task.CheckVersionTask;
import es.zensavia.transport.updater.task.DownloadTask;
import es.zensavia.transport.updater.task.InstallAppTask;
import es.zensavia.transport.updater.task.InstallUpdateTask;
import es.zensavia.transport.updater.task.MergePropertiesTask;
import es.zensavia.transport.updater.task.RestoreFromBackupTask;
import es.zensavia.transport.updater.task.ResurectTask;
import es.zensavia.transport.updater.task.SendUpdateCompletedTask;
import es.zensavia.transport.updater.task.StopTransportTask;

import java.util.ArrayList;
import java.util.List;

public class TaskFactory {

	/**
	 * Создание списка задач для обновления
	 * 
	 * @return список задач
	 */
	public static List<Task> createTaskList() {
		List<Task> tasks = new ArrayList<Task>();

		tasks.add(new InstallAppTask());
		tasks.add(new CheckVersionTask());
		tasks.add(new DownloadTask());
		tasks.add(new CheckPermissionTask());
		// The server is stopped before the backup and install, and ResurectTask comes only after
		// the files and properties are updated.
		tasks.add(new StopTransportTask());
		tasks.add(new BackupTask());
		tasks.add(new InstallUpdateTask());
		tasks.add(new MergePropertiesTask());
		tasks.add(new ResurectTask());
		tasks.add(new SendUpdateCompletedTask());

		return tasks;
	}

	/**
	 * Создание списка задач для отката обновления
	 * 
	 * @param environment
	 * @return список задач
	 */
	public static List<Task> createRollbackTasks(Environment environment) {
		List<Task> tasks = new ArrayList<Task>();

		// Rollback undoes only what happened: files are restored first, then the server is
		// restarted; with neither flag set the list is empty.
		if (environment.isAppHomeModified())
			tasks.add(new RestoreFromBackupTask());
		if (environment.isServerStopped())
			tasks.add(new ResurectTask());

		return tasks;
	}

}
