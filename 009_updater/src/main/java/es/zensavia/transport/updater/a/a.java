package es.zensavia.transport.updater.a;

import es.zensavia.transport.updater.core.Environment;

/**
 * The updater's environment as Main and the steps in d/ call it.
 */
public class a extends Environment {

	private static final long serialVersionUID = 1L;
}
