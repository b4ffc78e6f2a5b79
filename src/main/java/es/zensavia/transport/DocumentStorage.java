package es.zensavia.transport;

import es.zensavia.transport.document.DocumentEntry;
import es.zensavia.transport.g.QueuedDocument;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Хранилище оптовых документов для отправки (таблица WAYBILL_ENVELOPE). Статусы как у чеков.
 */
public class DocumentStorage {

    private static final String COLUMNS = "ID, REPLY_ID, DOC_TYPE, DATA, STATUS_MESSAGE";
    private static final String ROW = COLUMNS + ", STATUS";

    private final AppContext context;

    DocumentStorage(AppContext context) {
        this.context = context;
    }

    public List<Long> findIdsByStatus(Integer[] statuses) {
        return context.list("SELECT ID FROM WAYBILL_ENVELOPE WHERE STATUS IN (" + AppContext.placeholders(statuses.length) + ") ORDER BY ID",
                "Ошибка чтения документов", rs -> rs.getLong(1), 0, 0, (Object[]) statuses);
    }

    public DocumentEntry getDocument(Long id) {
        List<DocumentEntry> found = context.list("SELECT " + COLUMNS + " FROM WAYBILL_ENVELOPE WHERE ID = ?", "Ошибка чтения документа " + id,
                DocumentStorage::toEntry, 0, 0, id);
        return found.isEmpty() ? null : found.get(0);
    }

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
        String sql = "SELECT DOC_TYPE, COUNT(*) FROM WAYBILL_ENVELOPE" + where(statuses) + " GROUP BY DOC_TYPE";
        try (Connection connection = context.getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            AppContext.bind(statement, 1, statuses);
            Map<String, String> counts = new LinkedHashMap<>();
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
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
        return context.list("SELECT " + COLUMNS + " FROM WAYBILL_ENVELOPE" + where(statuses) + " ORDER BY ID", "Ошибка чтения документов",
                DocumentStorage::toEntry, 0, 0, (Object[]) statuses);
    }

    /**
     * Новый документ клиента для отправки. Подпись в WAYBILL_ENVELOPE не хранится.
     */
    public void a(byte[] data, String replyId, String type, byte[] signature) {
        insert(replyId, type, data, null);
    }

    /**
     * Новый документ клиента для отправки, данные из потока.
     */
    public void a(String replyId, String type, InputStream data, InputStream envelope) {
        insert(replyId, type, null, data);
    }

    private void insert(String replyId, String type, byte[] data, InputStream stream) {
        String sql = "INSERT INTO WAYBILL_ENVELOPE (REPLY_ID, DOC_TYPE, DATA) VALUES (?, ?, ?)";
        try (Connection connection = context.getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, replyId);
            statement.setString(2, type);
            if (stream != null) {
                statement.setBinaryStream(3, stream);
            } else {
                statement.setBytes(3, data);
            }
            statement.executeUpdate();
        } catch (SQLException ex) {
            throw new IllegalStateException("Ошибка сохранения документа " + replyId, ex);
        }
    }

    /**
     * Документ с заданным REPLY_ID в одном из статусов (без статусов - в любом) или null.
     */
    public QueuedDocument a(String replyId, Integer[] statuses) {
        List<QueuedDocument> found = rows("SELECT " + ROW + " FROM WAYBILL_ENVELOPE WHERE REPLY_ID = ?"
                + (statuses.length == 0 ? "" : " AND STATUS IN (" + AppContext.placeholders(statuses.length) + ")"),
                replyId, statuses, 0, 0);
        return found.isEmpty() ? null : found.get(0);
    }

    public QueuedDocument c(Long id) {
        List<QueuedDocument> found = rows("SELECT " + ROW + " FROM WAYBILL_ENVELOPE WHERE ID = ?", id, new Integer[0], 0, 0);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Документы в заданных статусах (без статусов - все).
     */
    public List<QueuedDocument> d(Integer[] statuses) {
        return rows("SELECT " + ROW + " FROM WAYBILL_ENVELOPE" + where(statuses) + " ORDER BY ID", null, statuses, 0, 0);
    }

    /**
     * Страница page (с 1) по rows документов в заданных статусах; без rows - все.
     */
    public List<QueuedDocument> a(String page, String rows, Integer[] statuses) {
        int size = AppContext.pageSize(rows);
        return rows("SELECT " + ROW + " FROM WAYBILL_ENVELOPE" + where(statuses) + " ORDER BY ID", null, statuses,
                AppContext.firstRow(page, size), size);
    }

    public int f(Integer[] statuses) {
        return context.count("SELECT COUNT(*) FROM WAYBILL_ENVELOPE" + where(statuses), statuses, "Ошибка подсчёта документов");
    }

    public void a(long id) {
        context.update("DELETE FROM WAYBILL_ENVELOPE WHERE ID = ?", "Ошибка удаления документа " + id, id);
    }

    private List<QueuedDocument> rows(String sql, Object key, Integer[] statuses, int first, int size) {
        return context.list(sql, "Ошибка чтения документов", rs -> {
            DocumentEntry entry = toEntry(rs);
            return new QueuedDocument(entry.getId(), entry.getReplyId(), entry.getType(), entry.getXml(), entry.getStatus(), rs.getInt(6));
        }, first, size, key == null ? statuses : AppContext.params(key, statuses));
    }

    private static String where(Integer[] statuses) {
        return statuses.length == 0 ? "" : " WHERE STATUS IN (" + AppContext.placeholders(statuses.length) + ")";
    }

    private static DocumentEntry toEntry(ResultSet rs) throws SQLException {
        byte[] message = rs.getBytes(5);
        return new DocumentEntry(rs.getLong(1), rs.getString(2), rs.getString(3), rs.getBytes(4),
                message == null ? null : new String(message, StandardCharsets.UTF_8));
    }
}
