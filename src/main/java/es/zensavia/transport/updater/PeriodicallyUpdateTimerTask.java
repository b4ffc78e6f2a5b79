/*
 * Runs one update pass each time a Timer fires it: the stored environment is deep-copied through
 * serialization and the copy goes to one reused Updater, with any exception logged rather than
 * rethrown.
 */
package es.zensavia.transport.updater;

import es.zensavia.transport.updater.core.Environment;

import java.util.TimerTask;

import org.apache.commons.lang.SerializationUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PeriodicallyUpdateTimerTask extends TimerTask {
	private final Environment env;
	
	private final Updater updater;
	
	private static final Logger log = LoggerFactory.getLogger(PeriodicallyUpdateTimerTask.class);

	public PeriodicallyUpdateTimerTask(Environment environment) {
		env = environment;
		updater = new Updater();
	}
	
	@Override
	public void run() {
		
		log.info("Запуск процедуры обновления");
		
		try {
			// Working on a copy keeps env unchanged from run to run; the clone requires
			// Environment to be serializable.
			Environment copy = (Environment) SerializationUtils.clone(env);
			updater.update(copy);
			log.info("Завершение процедуры обновления");
		} catch (Exception e) {
			log.error("Ошибка в работе процедуры обновления", e);
		}
		
	}
	

	
}
