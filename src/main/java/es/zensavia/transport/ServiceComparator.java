/*
 * Orders Service objects in ascending order of their priority values.
 */
package es.zensavia.transport;

/**
 * Компаратор приоритетов сервисов.
 */
final class ServiceComparator implements java.util.Comparator {
	public ServiceComparator () {
	}
	@Override
	public final int compare(Object suppA, Object suppB) {
		Service a = (Service)suppA;
		Service b = (Service)suppB;
		// Integer.compare avoids the overflow that subtracting priorities could cause.
		return Integer.compare(a.getPriority(), b.getPriority());
	}
}
