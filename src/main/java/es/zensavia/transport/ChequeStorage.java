package es.zensavia.transport;

import es.zensavia.transport.cheque.Receipt;
import es.zensavia.transport.g.IssuedReceipt;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Хранилище чеков розницы (таблица TICKET_ENVELOPE). Статусы: 0 - новый, 1 - отправлен,
 * 2 - принят сервером, 8 - ошибка связи, 9, 10, 12 - ошибки.
 */
public class ChequeStorage {

    private static final String COLUMNS = "ID, UUID, REPLY_ID, RAW_DATA, ENVELOPE, STATUS";

    private final AppContext context;

    ChequeStorage(AppContext context) {
        this.context = context;
    }

    public List<Long> findIdsByStatus(Integer[] statuses) {
        return context.list("SELECT ID FROM TICKET_ENVELOPE WHERE STATUS IN (" + AppContext.placeholders(statuses.length) + ") ORDER BY ID",
                "Ошибка чтения чеков", rs -> rs.getLong(1), 0, 0, (Object[]) statuses);
    }

    public Receipt getCheque(Long id) {
        List<Receipt> found = context.list("SELECT " + COLUMNS + " FROM TICKET_ENVELOPE WHERE ID = ?", "Ошибка чтения чека " + id,
                ChequeStorage::toReceipt, 0, 0, id);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Чек с заданным replyId в одном из статусов или null.
     */
    public Receipt findReceipt(String replyId, Integer[] statuses) {
        List<Receipt> found = context.list("SELECT " + COLUMNS + " FROM TICKET_ENVELOPE WHERE REPLY_ID = ? AND STATUS IN ("
                + AppContext.placeholders(statuses.length) + ")", "Ошибка поиска чека " + replyId, ChequeStorage::toReceipt, 0, 0,
                AppContext.params(replyId, statuses));
        return found.isEmpty() ? null : found.get(0);
    }

    public void updateStatus(Receipt receipt, int status, byte[] message) {
        String sql = "UPDATE TICKET_ENVELOPE SET STATUS = ?, STATUS_MESSAGE = ? WHERE ID = ?";
        try (Connection connection = context.getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setInt(1, status);
            statement.setBytes(2, message);
            statement.setLong(3, receipt.getId());
            statement.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException("Ошибка обновления чека " + receipt, e);
        }
    }

    /**
     * Чек принят сервером (статус 2).
     */
    public void markSent(String uuid) {
        context.update("UPDATE TICKET_ENVELOPE SET STATUS = 2 WHERE UUID = ?", "Ошибка обновления чека " + uuid, uuid);
    }

    /**
     * Переводит чеки из статусов statuses в статус status (повторная отправка).
     */
    public void resetStatus(Integer status, Integer[] statuses) {
        context.update("UPDATE TICKET_ENVELOPE SET STATUS = ? WHERE STATUS IN (" + AppContext.placeholders(statuses.length) + ")",
                "Ошибка обновления чеков", AppContext.params(status, statuses));
    }

    /**
     * Связывает чек с выданной по нему квитанцией: REPLY_ID чека с UUID квитанции - её ключ.
     */
    public void saveReceipt(IssuedReceipt receipt) {
        context.update("UPDATE TICKET_ENVELOPE SET REPLY_ID = ? WHERE UUID = ?", "Ошибка сохранения квитанции " + receipt,
                receipt.b(), receipt.f());
    }

    /**
     * Удаляет чек с заданным UUID; false, если такого чека нет.
     */
    public boolean a(String uuid) {
        return context.update("DELETE FROM TICKET_ENVELOPE WHERE UUID = ?", "Ошибка удаления чека " + uuid, uuid) > 0;
    }

    /**
     * Снимает с чеков связь с квитанцией по ключу replyId (обратное saveReceipt).
     */
    public void b(String replyId) {
        context.update("UPDATE TICKET_ENVELOPE SET REPLY_ID = NULL WHERE REPLY_ID = ?", "Ошибка снятия квитанции " + replyId,
                replyId);
    }

    public int countByStatus(Integer[] statuses) {
        return count("SELECT COUNT(*) FROM TICKET_ENVELOPE WHERE STATUS IN (" + AppContext.placeholders(statuses.length) + ")", statuses);
    }

    public int countPending(Integer[] statuses) {
        return countByStatus(statuses);
    }

    public int count() {
        return count("SELECT COUNT(*) FROM TICKET_ENVELOPE", new Integer[0]);
    }

    private int count(String sql, Integer[] statuses) {
        return context.count(sql, statuses, "Ошибка подсчёта чеков");
    }

    /**
     * Дата самого старого чека в заданных статусах или null.
     */
    public Date getDate(Integer[] statuses) {
        return context.list("SELECT MIN(CREATED) FROM TICKET_ENVELOPE WHERE STATUS IN (" + AppContext.placeholders(statuses.length) + ")",
                "Ошибка чтения даты чеков", rs -> {
                    Timestamp created = rs.getTimestamp(1);
                    return created == null ? null : new Date(created.getTime());
                }, 0, 0, (Object[]) statuses).get(0);
    }

    /**
     * Удаляет чеки старше заданного числа дней, кроме ещё не отправленных (статусы 0 и 8).
     */
    public void deleteOlderThan(int days) {
        context.update("DELETE FROM TICKET_ENVELOPE WHERE CREATED < ? AND STATUS NOT IN (0, 8)", "Ошибка удаления чеков", cutoff(days));
    }

    static Timestamp cutoff(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        return new Timestamp(calendar.getTimeInMillis());
    }

    private static Receipt toReceipt(ResultSet rs) throws SQLException {
        return new Receipt(rs.getLong(1), rs.getString(2), rs.getString(3), rs.getBytes(4), rs.getBytes(5),
                rs.getInt(6));
    }
}
