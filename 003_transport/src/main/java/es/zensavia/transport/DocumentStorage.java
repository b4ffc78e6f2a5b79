/*
 * Reads and updates outgoing documents in WAYBILL_ENVELOPE, opening a connection per call and
 * wrapping SQLException in IllegalStateException. The sending path lists ids by status, loads each
 * entry and records the result with updateStatus. countByType and findByType take optional
 * statuses, where none means every row; where and bind stay in step for that case. Status messages
 * are stored as bytes and handed back decoded as UTF-8 text.
 */
package es.zensavia.transport;

import es.zensavia.transport.document.DocumentEntry;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Хранилище оптовых документов для отправки (таблица WAYBILL_ENVELOPE). Статусы как у чеков.
 */
public class DocumentStorage {

    /**
     * Column positions here must match the indexes in toEntry.
     */
    private static final String COLUMNS = "ID, REPLY_ID, DOC_TYPE, DATA, STATUS_MESSAGE";

    private final AppContext context;

    DocumentStorage(AppContext context) {
        this.context = context;
    }

    public List<Long> findIdsByStatus(Integer[] statuses) {
        // Ids come back in ascending order. An empty statuses array would produce "IN ()", which
        // the database rejects.
        String sql = "SELECT ID FROM WAYBILL_ENVELOPE WHERE STATUS IN (" + AppContext.placeholders(statuses.length) + ") ORDER BY ID";
        try (Connection connection = context.getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            AppContext.bind(statement, 1, statuses);
            List<Long> ids = new ArrayList<>();
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    ids.add(rs.getLong(1));
                }
            }
            return ids;
        } catch (SQLException e) {
            throw new IllegalStateException("Ошибка чтения документов", e);
        }
    }

    public DocumentEntry getDocument(Long id) {
        String sql = "SELECT " + COLUMNS + " FROM WAYBILL_ENVELOPE WHERE ID = ?";
        try (Connection connection = context.getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setLong(1, id);
            try (ResultSet rs = statement.executeQuery()) {
                // Returns null when no row has this id.
                return rs.next() ? toEntry(rs) : null;
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Ошибка чтения документа " + id, e);
        }
    }

    /**
     * The message bytes replace STATUS_MESSAGE as given. Since toEntry decodes them as UTF-8,
     * writers should encode in UTF-8 for the text to read back intact.
     */
    public void updateStatus(DocumentEntry document, int status, byte[] message) {
        String sql = "UPDATE WAYBILL_ENVELOPE SET STATUS = ?, STATUS_MESSAGE = ? WHERE ID = ?";
        try (Connection connection = context.getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setInt(1, status);
            statement.setBytes(2, message);
            statement.setLong(3, document.getId());
            statement.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException("Ошибка обновления документа " + document, e);
        }
    }

    /**
     * Количество документов по типам в заданных статусах (без статусов - всех).
     */
    public Map<String, String> countByType(Integer... statuses) {
        // Groups by document type over rows filtered only by status. Without statuses, every row
        // in the table is counted.
        String sql = "SELECT DOC_TYPE, COUNT(*) FROM WAYBILL_ENVELOPE" + where(statuses) + " GROUP BY DOC_TYPE";
        try (Connection connection = context.getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            // With no statuses, where adds no clause and bind sets nothing, so placeholders and
            // parameters stay equal in number.
            AppContext.bind(statement, 1, statuses);
            Map<String, String> counts = new LinkedHashMap<>();
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    // Counts are stored as strings. The map keeps the database's row order, which
                    // is not fixed without ORDER BY, and a NULL DOC_TYPE becomes a null key.
                    counts.put(rs.getString(1), String.valueOf(rs.getInt(2)));
                }
            }
            return counts;
        } catch (SQLException e) {
            throw new IllegalStateException("Ошибка подсчёта документов", e);
        }
    }

    /**
     * Документы в заданных статусах (без статусов - все).
     */
    public List<DocumentEntry> findByType(Integer... statuses) {
        // Despite the name, this filters only by status, never by DOC_TYPE, and returns full
        // entries in ascending id order.
        String sql = "SELECT " + COLUMNS + " FROM WAYBILL_ENVELOPE" + where(statuses) + " ORDER BY ID";
        try (Connection connection = context.getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            AppContext.bind(statement, 1, statuses);
            List<DocumentEntry> documents = new ArrayList<>();
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    documents.add(toEntry(rs));
                }
            }
            return documents;
        } catch (SQLException e) {
            throw new IllegalStateException("Ошибка чтения документов", e);
        }
    }

    private static String where(Integer[] statuses) {
        // For {0, 8} this gives " WHERE STATUS IN (?, ?)". The leading space is needed because the
        // text is appended directly after the table name.
        return statuses.length == 0 ? "" : " WHERE STATUS IN (" + AppContext.placeholders(statuses.length) + ")";
    }

    private static DocumentEntry toEntry(ResultSet rs) throws SQLException {
        // A NULL STATUS_MESSAGE stays null rather than becoming an empty string.
        byte[] message = rs.getBytes(5);
        return new DocumentEntry(rs.getLong(1), rs.getString(2), rs.getString(3), rs.getBytes(4),
                message == null ? null : new String(message, StandardCharsets.UTF_8));
    }
}
