/*
 * Runs as the JVM exits and releases the application's resources in a fixed order: services, then
 * the task scheduler, then GOST and RSA cryptography, and the application context last. Every step
 * sits in its own try block that catches Throwable. A step that fails is logged, and the remaining
 * steps still run.
 */
package es.zensavia.transport;

import es.zensavia.transport.pki.PkiCertificates;

import ru.branora.crypto.GostCrypto;

/**
 * It extends Thread because the JVM takes shutdown hooks only as Thread objects, and run executes
 * on that thread during exit.
 */
final class ShutdownHook extends Thread
{
    @Override
    public final void run()
    {
        Transport.LOG.info("Завершение работы (ShutdownHook)");

        try {
            Transport.LOG.info("Остановка служб ");
            Transport.stopServices();
            Transport.LOG.info("Остановка служб завершена");
        }
        catch (final Throwable t) {
            Transport.LOG.error("Ошибка при остановке служб", (Throwable)t);
        }

        // When no scheduler was ever created the field stays null, and calling shutdown on it
        // would throw, so the step is skipped.
        if (Transport.scheduler != null) {
            try {
                Transport.LOG.info("Остановка работы планировщика задач");
                Transport.scheduler.shutdown(false);
            }
            catch (final Throwable t) {
                Transport.LOG.error("Остановка работы планировщика задач", (Throwable)t);
            }
        }
        
        try {
            Transport.LOG.debug("Остановка работы с ГОСТ-криптографией");
            GostCrypto.shutdown();
        }
        catch (final Throwable t) {
            Transport.LOG.error("Ошибка при остановки работы ГОСТ-криптографией", (Throwable)t);
        }

        try {
            Transport.LOG.debug("Остановка работы с RSA-криптографией");
            PkiCertificates.getInstance().shutdown();
        }
        catch (final Throwable t) {
            Transport.LOG.error("Остановка работы с RSA-криптографией", (Throwable)t);
        }


        // The application context is shut down last, after the services and crypto providers above
        // have stopped.
        try {
            AppContext.getInstance().shutdown();
        }
        catch (final Throwable t) {
            Transport.LOG.error("Не получается остановиться", (Throwable)t);
        }
    }
}
