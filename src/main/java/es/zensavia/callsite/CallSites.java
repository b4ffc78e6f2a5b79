package es.zensavia.callsite;

/**
 * The repository that RsaMonitorService holds. It is created and read only through hidden call sites
 * (bound by blank names), so no member of it is called by name.
 */
public class CallSites {
}
