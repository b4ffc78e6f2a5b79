package es.zensavia.transport;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Контекст приложения: встроенная база данных Derby и хранилища поверх неё.
 */
public class AppContext {

    private static final Logger LOG = LoggerFactory.getLogger(AppContext.class);

    private static final String DRIVER = "org.apache.derby.jdbc.EmbeddedDriver";

    /** Схема базы данных, выполняется при первом открытии. */
    private static final String SCHEMA = "/transport-schema.sql";

    private static AppContext instance;

    private String databasePath;

    private final ChequeStorage chequeStorage = new ChequeStorage(this);
    private final DocumentStorage documentStorage = new DocumentStorage(this);
    private final DocumentStore documentStore = new DocumentStore(this);
    private final DatabaseCleaner databaseCleaner = new DatabaseCleaner(this);

    public static synchronized AppContext getInstance() {
        if (instance == null) {
            instance = new AppContext();
        }
        return instance;
    }

    public void setDatabasePath(String databasePath) {
        this.databasePath = databasePath;
    }

    /**
     * Открывает (создаёт) базу данных; при первом открытии создаёт таблицы.
     */
    public void openDatabase() throws ReflectiveOperationException, SQLException {
        LOG.info("Открытие базы данных: {}", databasePath);
        Class.forName(DRIVER).getDeclaredConstructor().newInstance();
        try (Connection connection = DriverManager.getConnection("jdbc:derby:" + databasePath + ";create=true")) {
            try (ResultSet tables = connection.getMetaData().getTables(null, null, "TICKET_ENVELOPE", null)) {
                if (tables.next()) {
                    return;
                }
            }
            LOG.info("Создание таблиц базы данных");
            String script;
            try (InputStream in = AppContext.class.getResourceAsStream(SCHEMA)) {
                script = IOUtils.toString(in, StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new SQLException("Схема базы данных не прочитана: " + SCHEMA, e);
            }
            try (Statement statement = connection.createStatement()) {
                for (String sql : StringUtils.split(script.replaceAll("(?m)^\\s*--.*$", ""), ';')) {
                    if (StringUtils.isNotBlank(sql)) {
                        statement.execute(sql.trim());
                    }
                }
            }
        }
    }

    Connection getConnection() throws SQLException {
        return DriverManager.getConnection("jdbc:derby:" + databasePath);
    }

    /**
     * Закрывает базу данных; следующий getInstance() создаст новый контекст.
     */
    public void shutdown() {
        synchronized (AppContext.class) {
            if (instance == this) {
                instance = null;
            }
        }
        if (databasePath == null) {
            return;
        }
        try {
            DriverManager.getConnection("jdbc:derby:" + databasePath + ";shutdown=true").close();
        } catch (SQLException e) {
            // Derby сообщает об успешной остановке базы исключением с состоянием 08006
            if (!"08006".equals(e.getSQLState())) {
                LOG.error("Ошибка закрытия базы данных", e);
            }
        }
        LOG.info("База данных закрыта");
    }

    /**
     * Сжатие таблицы (освобождение места после удаления записей).
     */
    public void compressTable(String table) throws SQLException {
        try (Connection connection = getConnection();
             CallableStatement call = connection.prepareCall("CALL SYSCS_UTIL.SYSCS_COMPRESS_TABLE(?, ?, ?)")) {
            call.setString(1, "APP");
            call.setString(2, table);
            call.setShort(3, (short) 1);
            call.execute();
        }
    }

    public ChequeStorage getChequeStorage() {
        return chequeStorage;
    }

    public ChequeStorage getTicketStore() {
        return chequeStorage;
    }

    public DocumentStorage getDocumentStorage() {
        return documentStorage;
    }

    public DocumentStore getDocumentStore() {
        return documentStore;
    }

    public DocumentStore getStatusStorage() {
        return documentStore;
    }

    public DatabaseCleaner getDatabaseCleaner() {
        return databaseCleaner;
    }

    /** The number that a COUNT query gives, its placeholders bound to values. */
    int count(String sql, Integer[] values, String failure) {
        return list(sql, failure, rs -> rs.getInt(1), 0, 0, (Object[]) values).get(0);
    }

    /** Makes one object of the current row of a result set. */
    interface RowReader<T> {
        T read(ResultSet rs) throws SQLException;
    }

    /**
     * The rows a SELECT gives, each read by reader, its placeholders bound to params in order; with
     * size above 0 only size rows, from row first (counted from 0).
     */
    <T> List<T> list(String sql, String failure, RowReader<T> reader, int first, int size, Object... params) {
        if (size > 0) {
            sql += " OFFSET ? ROWS FETCH NEXT ? ROWS ONLY";
        }
        try (Connection connection = getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            int index = 1;
            for (Object param : params) {
                statement.setObject(index++, param);
            }
            if (size > 0) {
                statement.setInt(index++, first);
                statement.setInt(index, size);
            }
            List<T> rows = new ArrayList<>();
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    rows.add(reader.read(rs));
                }
            }
            return rows;
        } catch (SQLException e) {
            throw new IllegalStateException(failure, e);
        }
    }

    /** Runs an UPDATE or DELETE, its placeholders bound to params in order; the number of rows it changed. */
    int update(String sql, String failure, Object... params) {
        try (Connection connection = getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                statement.setObject(i + 1, params[i]);
            }
            return statement.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(failure, e);
        }
    }

    /** Rows per page as the pages ask for them: 0 (all rows) when rows is not a number. */
    static int pageSize(String rows) {
        return StringUtils.isNumeric(rows) && !rows.isEmpty() ? Integer.parseInt(rows) : 0;
    }

    /** First row (from 0) of page page (from 1) of size rows: 0 when page is not a number. */
    static int firstRow(String page, int size) {
        int first = StringUtils.isNumeric(page) && !page.isEmpty() && size > 0 ? (Integer.parseInt(page) - 1) * size : 0;
        return Math.max(first, 0);
    }

    /**
     * "?, ?, ?" для условия IN из n значений.
     */
    static String placeholders(int n) {
        String[] marks = new String[n];
        Arrays.fill(marks, "?");
        return StringUtils.join(marks, ", ");
    }

    /** first, then values: the parameters of a statement whose first placeholder comes before an IN list. */
    static Object[] params(Object first, Integer[] values) {
        Object[] params = new Object[values.length + 1];
        params[0] = first;
        System.arraycopy(values, 0, params, 1, values.length);
        return params;
    }

    /**
     * Подставляет значения начиная с параметра first; возвращает номер следующего параметра.
     */
    static int bind(PreparedStatement statement, int first, Integer[] values) throws SQLException {
        int index = first;
        for (Integer value : values) {
            statement.setInt(index++, value);
        }
        return index;
    }
}
