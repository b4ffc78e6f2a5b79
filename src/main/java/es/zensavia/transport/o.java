package es.zensavia.transport;

/**
 * DAO of the data store h_2 that JobRunner hands the batch limit to.
 */
public class o {
}
