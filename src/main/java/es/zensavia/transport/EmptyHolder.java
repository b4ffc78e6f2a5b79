/*
 * Empty placeholder class with only a no-argument constructor.
 */
package es.zensavia.transport;

/**
 * Пустой класс-заполнитель.
 */

final class EmptyHolder {
	public EmptyHolder () {
	}
}
