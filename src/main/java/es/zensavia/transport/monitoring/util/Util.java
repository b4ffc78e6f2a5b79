/*
 * Pauses the calling thread for the given number of seconds in one-second sleeps, logging the
 * seconds left on each step.
 */
package es.zensavia.transport.monitoring.util;

import es.zensavia.transport.monitoring.Main;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Вспомогательный класс
 * 
 * 
 * 
 */
public class Util {

	/**
	 * Логгер.
	 */
	private static final Logger log = LoggerFactory.getLogger(Main.class);

	/**
	 * Ожидание перед повторением попытки.
	 * 
	 * @param waitSecs
	 *            количество секунд.
	 */
	public static void waitBefore(int waitSecs) {
		int counter = 0;
		// Zero or negative input returns at once without sleeping.
		while (counter < waitSecs) {
			try {
				Thread.sleep(1000);
				log.debug("Ожидание:[{}] сек.", waitSecs - counter);
				counter++;
			} catch (InterruptedException ex) {
				log.error("Не дали подождать", ex);
				// Restores the interrupt flag so callers can still see the interruption.
				Thread.currentThread().interrupt();
				break;
			}
		}
	}
}
