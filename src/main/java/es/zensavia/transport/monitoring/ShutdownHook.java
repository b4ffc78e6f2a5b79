package es.zensavia.transport.monitoring;

// The shutdown hook that Main adds to the runtime, named by the mark it is given.
final class ShutdownHook extends Thread {

    ShutdownHook(ShutdownMark mark) {
        super(mark.text);
    }
}
