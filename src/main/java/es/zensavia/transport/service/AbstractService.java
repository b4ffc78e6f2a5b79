/*
 * Base for services that stores the name given at construction, reports each service as disabled
 * by default and offers an empty stop that subclasses may override.
 */
package es.zensavia.transport.service;

import es.zensavia.transport.Service;

/**
 * Абстрактный класс для сервиса
 *
 */
public abstract class AbstractService implements Service {

	private String serviceName;

	private int priority;

	public AbstractService(String serviceName, int priority) {
		this.serviceName = serviceName;
		this.priority = 100;
	}

	@Override
	public final String getName() {
		return serviceName;
	}

	@Override
	public final int getPriority() {
		return priority;
	}

	@Override
	public boolean isEnabledByDefault() {
		return false;
	}

	@Override
	public void stop() {}

}
