package es.zensavia.transport;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Удаление старых документов: отправленных оптовых документов и разобранных документов сервера.
 */
public class DatabaseCleaner {

    private final AppContext context;

    DatabaseCleaner(AppContext context) {
        this.context = context;
    }

    public void cleanOlderThan(int days) {
        try (Connection connection = context.getConnection();
             PreparedStatement waybills = connection.prepareStatement(
                     "DELETE FROM WAYBILL_ENVELOPE WHERE CREATED < ? AND STATUS NOT IN (0, 8)");
             PreparedStatement documents = connection.prepareStatement(
                     "DELETE FROM SERVER_DOCUMENT WHERE CREATED < ? AND STATE <> 0")) {
            waybills.setTimestamp(1, ChequeStorage.cutoff(days));
            waybills.executeUpdate();
            documents.setTimestamp(1, ChequeStorage.cutoff(days));
            documents.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException("Ошибка удаления старых документов", e);
        }
    }
}
