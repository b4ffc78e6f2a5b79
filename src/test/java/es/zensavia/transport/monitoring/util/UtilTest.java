package es.zensavia.transport.monitoring.util;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The wait the updater takes before trying again ends early when its thread is interrupted.
 */
public class UtilTest {

    @Test
    public void interruptedWaitEndsAtOnce() {
        long start = System.nanoTime();
        Thread.currentThread().interrupt();
        Util.waitBefore(30);
        Thread.interrupted();
        assertTrue((System.nanoTime() - start) / 1_000_000 < 1000);
    }
}
