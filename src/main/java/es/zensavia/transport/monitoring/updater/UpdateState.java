package es.zensavia.transport.monitoring.updater;

/**
 * State of the running update, as the update steps reach it through linked call sites.
 */
public class UpdateState {
}
