package es.zensavia.transport.b;

/**
 * Запись хранилища базы данных DB.
 */
public final class c {
}
