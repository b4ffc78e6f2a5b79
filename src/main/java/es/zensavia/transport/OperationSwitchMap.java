package es.zensavia.transport;

import es.zensavia.transport.g.f;

/**
 * Таблица переходов switch в PendingMessagesJob.send по видам операций f.
 */
final class OperationSwitchMap {

    static final int[] a_2 = new int[f.values().length];

    static {
        a_2[f.a.ordinal()] = 1;
        a_2[f.b.ordinal()] = 2;
        a_2[f.c.ordinal()] = 3;
    }

    private OperationSwitchMap() {
    }
}
