package es.zensavia.transport.updater;

/**
 * Failure of one update step; the runners catch it and start the rollback.
 */
public class i extends RuntimeException {
	private final UpdateStep step;

	public i(final UpdateStep source, final Exception e) {
		super(e);
		step = source;
	}

	public i(final UpdateStep source, final String msg) {
		super(msg);
		step = source;
	}

	public UpdateStep a() {
		return step;
	}
}
