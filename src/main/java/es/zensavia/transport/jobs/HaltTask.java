/*
 * Timer task that logs the restart-attempt count, then halts the JVM with that count as exit
 * status.
 */
package es.zensavia.transport.jobs;

import java.util.TimerTask;

  final class HaltTask
    extends TimerTask
  {
    @Override
    public final void run()
    {
      System.err.println("exit with halt:"
        + RestartWatchdogJob.restartAttempts);
      // Halt ends the JVM at once and runs no shutdown hooks, unlike System.exit.
      Runtime.getRuntime().halt(
        RestartWatchdogJob.restartAttempts);
    }
  }
