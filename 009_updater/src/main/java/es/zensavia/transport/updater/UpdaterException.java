package es.zensavia.transport.updater;

public class UpdaterException extends RuntimeException {
	private Task task;

	public UpdaterException(final Task source, final Exception e) {
		super(e);
		task = source;
	}

	public UpdaterException(final Task source, String msg) {
		super(msg);
		task = source;
	}

	public Task getTask() {
		return task;
	}
}
