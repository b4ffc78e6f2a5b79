/*
 * Static helpers that reject receipts older than three days, block invoice intake while any
 * status-storage entry is in the UNKNOWN state, and pass document counts and lists straight
 * through from the storages held by the AppContext singleton.
 */
package es.zensavia.transport;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReceiptUtils {

    private static final Logger LOG = LoggerFactory.getLogger(ReceiptUtils.class);

    public static void checkReceiptAge(ChequeStorage key) {
        final int CHEQUE_MAX_AGE_DAYS = 3;
        Date date = key.getDate(new Integer[] {8, 0 });
        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_MONTH, -CHEQUE_MAX_AGE_DAYS);
            // The cutoff is the current time minus three calendar days, so a receipt dated 72
            // hours and one minute ago is rejected while one dated 71 hours ago passes; a null
            // date skips the check entirely.
            if (date.before(calendar.getTime())) {
                throw new IllegalStateException("Возраст чека [" + date + "] превышает максимально допустимый [" + CHEQUE_MAX_AGE_DAYS + "] д.");
            }
        }
    }

    public static Date getReceiptDate(ChequeStorage key) {
        return key.getDate(new Integer[] { 8, 0 });
    }

    public static void checkNoUnsentDocuments() {

        // Документы со статусом UNKNOWN блокируют прием накладных
        java.util.List listDocs = AppContext.getInstance().getStatusStorage().findByStatus("UNKNOWN", new Integer[]{0});

        // One UNKNOWN entry is enough to throw; countUnknownDocuments runs the same query but
        // returns the size instead of failing.
        if (!listDocs.isEmpty()) {
            throw new IllegalStateException("Накладные запрещены к приему, пока не будут вычитаны серверные документы");
        }

    }

    public static int countUnknownDocuments() {
        java.util.List listDocs = AppContext.getInstance().getStatusStorage().findByStatus("UNKNOWN", new Integer[]{0});
        return listDocs.size();
    }

    public static Map getDocumentsByStatus() {
        // The grouping call is given an empty array rather than null.
        return AppContext.getInstance().getStatusStorage().groupByStatus( new Integer[]{} );
    }

    public static Map getDocumentCounts(Integer... docTypes) {
        return AppContext.getInstance().getDocumentStorage().countByType( docTypes );
    }

    public static java.util.List getDocumentList(Integer... docTypes) {
        return AppContext.getInstance().getDocumentStorage().findByType( docTypes );
    }

    public static java.util.List findDocumentsByStatus(String status) {
       return AppContext.getInstance().getStatusStorage().findAllByStatus( status );
    }

    public static java.util.List findDocumentsByReplyId(String replyId) {
       return AppContext.getInstance().getStatusStorage().findAllByReplyId( replyId );
    }
}
