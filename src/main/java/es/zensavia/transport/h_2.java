package es.zensavia.transport;

/**
 * Data store of the transport; its users reach it and its DAOs through their call sites.
 */
public class h_2 {
}
