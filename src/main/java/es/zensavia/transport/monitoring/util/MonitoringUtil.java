package es.zensavia.transport.monitoring.util;

/**
 * Monitoring helper shared by the agent, its monitors and the updater; its callers reach it only
 * through linked call sites.
 */
public class MonitoringUtil {
}
