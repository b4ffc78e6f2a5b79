package es.zensavia.transport;

/**
 * Хранилище базы данных DB (получает источник данных при запуске DB).
 */
public class c_2 extends BaseDao {
}
