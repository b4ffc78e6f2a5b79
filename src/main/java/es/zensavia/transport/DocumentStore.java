package es.zensavia.transport;

import es.zensavia.transport.document.DocumentTicket;
import es.zensavia.transport.g.j;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * Хранилище документов, полученных с сервера (таблица SERVER_DOCUMENT). Новый документ имеет
 * состояние UNKNOWN и признак STATE 0 (не прочитан).
 */
public class DocumentStore {

    private static final String COLUMNS = "ID, REPLY_ID, FILE_ID, DOC_TYPE, STATUS";
    private static final String ROW = "SELECT DOC_TYPE, REPLY_ID, ID, STATE, FILE_ID FROM SERVER_DOCUMENT";

    private final AppContext context;

    DocumentStore(AppContext context) {
        this.context = context;
    }

    public DocumentTicket findByFileId(String fileId) {
        List<DocumentTicket> found = query("SELECT " + COLUMNS + " FROM SERVER_DOCUMENT WHERE FILE_ID = ?", fileId);
        return found.isEmpty() ? null : found.get(0);
    }

    public void save(String replyId, String fileId, String docType, InputStream xml) {
        String sql = "INSERT INTO SERVER_DOCUMENT (REPLY_ID, FILE_ID, DOC_TYPE, DATA) VALUES (?, ?, ?, ?)";
        try (Connection connection = context.getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, replyId);
            statement.setString(2, fileId);
            statement.setString(3, docType);
            statement.setBinaryStream(4, xml);
            statement.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException("Ошибка сохранения документа " + fileId, e);
        }
    }

    /**
     * Документы в состоянии status с признаком STATE из states.
     */
    public List<DocumentTicket> findByStatus(String status, Integer[] states) {
        String sql = "SELECT " + COLUMNS + " FROM SERVER_DOCUMENT WHERE STATUS = ? AND STATE IN ("
                + AppContext.placeholders(states.length) + ") ORDER BY ID";
        return query(sql, AppContext.params(status, states));
    }

    public List<DocumentTicket> findAllByStatus(String status) {
        return query("SELECT " + COLUMNS + " FROM SERVER_DOCUMENT WHERE STATUS = ? ORDER BY ID", status);
    }

    public List<DocumentTicket> findAllByReplyId(String replyId) {
        return query("SELECT " + COLUMNS + " FROM SERVER_DOCUMENT WHERE REPLY_ID = ? ORDER BY ID", replyId);
    }

    /**
     * Количество документов по состояниям для признаков STATE из states (без признаков - всех).
     */
    public Map<String, Integer> groupByStatus(Integer[] states) {
        String sql = "SELECT STATUS, COUNT(*) FROM SERVER_DOCUMENT"
                + (states.length == 0 ? "" : " WHERE STATE IN (" + AppContext.placeholders(states.length) + ")")
                + " GROUP BY STATUS";
        try (Connection connection = context.getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            AppContext.bind(statement, 1, states);
            Map<String, Integer> counts = new LinkedHashMap<>();
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    counts.put(rs.getString(1), rs.getInt(2));
                }
            }
            return counts;
        } catch (SQLException e) {
            throw new IllegalStateException("Ошибка подсчёта документов сервера", e);
        }
    }

    /**
     * Документ с контрольной суммой (FILE_ID) fileId и типом type или null.
     */
    public j a(String fileId, String type) {
        List<j> found = rows(ROW + " WHERE FILE_ID = ? AND DOC_TYPE = ?", 0, 0, fileId, type);
        return found.isEmpty() ? null : found.get(0);
    }

    public j c(Long id) {
        List<j> found = rows(ROW + " WHERE ID = ?", 0, 0, id);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Документы отправителя (REPLY_ID) clientId.
     */
    public List<j> b(String clientId) {
        return rows(ROW + " WHERE REPLY_ID = ? ORDER BY ID", 0, 0, clientId);
    }

    /**
     * Документы типа type (null - любого) с признаком STATE из states (без признаков - любым).
     */
    public List<j> b(String type, Integer[] states) {
        List<Object> params = new ArrayList<>();
        String sql = ROW + " WHERE 1 = 1";
        if (type != null) {
            sql += " AND DOC_TYPE = ?";
            params.add(type);
        }
        if (states.length > 0) {
            sql += " AND STATE IN (" + AppContext.placeholders(states.length) + ")";
            params.addAll(java.util.Arrays.asList(states));
        }
        return rows(sql + " ORDER BY ID", 0, 0, params.toArray());
    }

    /**
     * Страница page (с 1) по rows документов с признаком STATE из states; без rows - все.
     */
    public List<j> a(String page, String rows, Integer[] states) {
        int size = AppContext.pageSize(rows);
        return rows(ROW + where(states) + " ORDER BY ID", AppContext.firstRow(page, size), size, (Object[]) states);
    }

    public int d(Integer[] states) {
        return context.count("SELECT COUNT(*) FROM SERVER_DOCUMENT" + where(states), states, "Ошибка подсчёта документов сервера");
    }

    /**
     * Записывает содержимое документа id в out.
     */
    public void b(long id, OutputStream out) throws SQLException {
        try (Connection connection = context.getConnection();
             PreparedStatement statement = connection.prepareStatement("SELECT DATA FROM SERVER_DOCUMENT WHERE ID = ?")) {
            statement.setLong(1, id);
            try (ResultSet rs = statement.executeQuery()) {
                if (rs.next()) {
                    InputStream data = rs.getBinaryStream(1);
                    if (data != null) {
                        IOUtils.copy(data, out);
                    }
                }
            }
        } catch (IOException e) {
            throw new SQLException("Ошибка чтения документа " + id, e);
        }
    }

    /**
     * Устанавливает документу id признак STATE (2 - выдан клиенту).
     */
    public void a(long id, int state) {
        context.update("UPDATE SERVER_DOCUMENT SET STATE = ? WHERE ID = ?", "Ошибка изменения документа сервера", state, id);
    }

    public void a(long id) {
        context.update("DELETE FROM SERVER_DOCUMENT WHERE ID = ?", "Ошибка изменения документа сервера", id);
    }

    private static String where(Integer[] states) {
        return states.length == 0 ? "" : " WHERE STATE IN (" + AppContext.placeholders(states.length) + ")";
    }

    private List<j> rows(String sql, int first, int size, Object... params) {
        return context.list(sql, "Ошибка чтения документов сервера",
                rs -> new j(rs.getString(1), rs.getString(2), rs.getLong(3), rs.getInt(4), rs.getString(5), rs.getString(5)),
                first, size, params);
    }

    private List<DocumentTicket> query(String sql, Object... params) {
        return context.list(sql, "Ошибка чтения документов сервера",
                rs -> new DocumentTicket(rs.getLong(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5)),
                0, 0, params);
    }
}
