package es.zensavia.transport;

/**
 * Типы документов обмена с сервером.
 */
public enum i_2 {
    A,
    ad
}
