package es.zensavia.transport.monitoring.callsite;

// Handed to the agent's set-up on start; reached only through linked calls.
public class CallSiteBridge2 {
}
