package es.zensavia.transport;

/**
 * DAO of the data store h_2 that the transport jobs hand the batch limit to.
 */
public class m {
}
