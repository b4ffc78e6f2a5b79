package es.zensavia.transport.updater;

/**
 * Failure of one update step; the runners catch it and start the rollback.
 */
public class i extends RuntimeException {
	private final g step;

	public i(final g source, final Exception e) {
		super(e);
		step = source;
	}

	public i(final g source, final String msg) {
		super(msg);
		step = source;
	}

	public g a() {
		return step;
	}
}
