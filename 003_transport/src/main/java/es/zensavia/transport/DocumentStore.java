/*
 * Stores documents received from the server in SERVER_DOCUMENT. save inserts a row and streams the
 * XML in, leaving STATUS and STATE to the table's defaults. Lookups by file id, by status with or
 * without a STATE filter, and the per-status count read the same five columns. Each call opens its
 * own connection and turns SQLException into IllegalStateException. STATUS is compared as a string
 * and STATE as an integer.
 */
package es.zensavia.transport;

import es.zensavia.transport.document.DocumentTicket;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Хранилище документов, полученных с сервера (таблица SERVER_DOCUMENT). Новый документ имеет
 * состояние UNKNOWN и признак STATE 0 (не прочитан).
 */
public class DocumentStore {

    /**
     * Column positions here must match the constructor arguments built in query.
     */
    private static final String COLUMNS = "ID, REPLY_ID, FILE_ID, DOC_TYPE, STATUS";

    private final AppContext context;

    DocumentStore(AppContext context) {
        this.context = context;
    }

    public DocumentTicket findByFileId(String fileId) {
        List<DocumentTicket> found = query("SELECT " + COLUMNS + " FROM SERVER_DOCUMENT WHERE FILE_ID = ?", fileId);
        // Null means no row has this file id, which lets a caller skip a document already stored.
        // If several match, the first row the database returns wins.
        return found.isEmpty() ? null : found.get(0);
    }

    public void save(String replyId, String fileId, String docType, InputStream xml) {
        String sql = "INSERT INTO SERVER_DOCUMENT (REPLY_ID, FILE_ID, DOC_TYPE, DATA) VALUES (?, ?, ?, ?)";
        try (Connection connection = context.getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, replyId);
            statement.setString(2, fileId);
            statement.setString(3, docType);
            // No length is given, so the driver reads the stream to its end during executeUpdate.
            // The caller still owns the stream and must close it afterwards.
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
        Object[] params = new Object[states.length + 1];
        params[0] = status;
        // Parameters follow placeholder order: the status first, then the states. For example,
        // states {0, 1} give params {status, 0, 1}.
        System.arraycopy(states, 0, params, 1, states.length);
        return query(sql, params);
    }

    public List<DocumentTicket> findAllByStatus(String status) {
        // Unlike findByStatus, this applies no STATE filter.
        return query("SELECT " + COLUMNS + " FROM SERVER_DOCUMENT WHERE STATUS = ? ORDER BY ID", status);
    }

    /**
     * Количество документов по состояниям для признаков STATE из states (без признаков - всех).
     */
    public Map<String, Integer> groupByStatus(Integer[] states) {
        // With no states, the WHERE clause is left out and every row is counted per status.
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

    private List<DocumentTicket> query(String sql, Object... params) {
        try (Connection connection = context.getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                // setObject lets the driver pick the SQL type from each value's class, so a String
                // binds to STATUS and an Integer to STATE.
                statement.setObject(i + 1, params[i]);
            }
            List<DocumentTicket> documents = new ArrayList<>();
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    // Columns are read by position in the order given by COLUMNS.
                    documents.add(new DocumentTicket(rs.getLong(1), rs.getString(2), rs.getString(3),
                            rs.getString(4), rs.getString(5)));
                }
            }
            return documents;
        } catch (SQLException e) {
            throw new IllegalStateException("Ошибка чтения документов сервера", e);
        }
    }
}
