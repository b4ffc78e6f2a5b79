/*
 * Exception tied to the Task that failed, built from a cause or a message; getTask returns that
 * source task.
 */
package es.zensavia.transport.updater;

public class UpdaterException extends UpdateStepException {
	private Task task;

	public UpdaterException(final Task source, final Exception e) {
		super(source, e);
		task = source;
	}

	public UpdaterException(final Task source, String msg) {
		super(source, msg);
		task = source;
	}

	public Task getTask() {
		return task;
	}
}
