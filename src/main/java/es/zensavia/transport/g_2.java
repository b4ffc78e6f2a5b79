package es.zensavia.transport;

/**
 * Хранилище базы данных DB (получает источник данных при запуске DB).
 */
public class g_2 extends BaseDao {
}
