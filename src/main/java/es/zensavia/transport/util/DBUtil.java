package es.zensavia.transport.util;

import java.sql.DriverManager;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Вспомогательный класс для управления базой данных
 */
public class DBUtil {
    private static final Logger log = LoggerFactory.getLogger(DBUtil.class);

    /**
     * This is the Derby URL form: the database name in {0}, then the ;-separated attributes in
     * {1}.
     */
    public static final String DB_URL_PATTERN = "jdbc:derby:{0};{1}";

    /**
     * Закрытие базы данных
     *
     * @param url адрес подключения к БД
     * @throws SQLException в случае ошибок закрытия БД
     */
    public static void closeConnection(String url) throws SQLException {
        // The url is expected to carry shutdown=true. Derby reports a successful shutdown by
        // throwing, so that exception is the normal path here.
        log.info("Закрытие БД");
        try {
            // выполняя соединение с указанием операции shutdown=true,
            // мы завершаем работу базы данных
            DriverManager.getConnection(url);
        } catch (SQLException e) {
            String sqlState = e.getSQLState();

            switch (sqlState) {
                //коды ошибок закрытия БД
                case "08006":
                case "XJ015":
                    log.info("Закрытие базы успешно завершено с кодом: {}", e.getSQLState());
                    break;
                default:
                    log.error("Ошибка при закрытии базы:", e);
                    throw new SQLException("Ошибка при закрытии БД", e);
            }
        }
    }
}
