package es.zensavia.transport.updater;

/**
 * Failure of one update step; the runners catch it and start the rollback.
 */
public class UpdateStepException extends RuntimeException {
	private final UpdateStep step;

	public UpdateStepException(final UpdateStep source, final Exception e) {
		super(e);
		step = source;
	}

	public UpdateStepException(final UpdateStep source, final String msg) {
		super(msg);
		step = source;
	}

	public UpdateStep getStep() {
		return step;
	}
}
