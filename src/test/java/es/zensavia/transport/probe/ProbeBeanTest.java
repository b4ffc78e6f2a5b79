package es.zensavia.transport.probe;

import static org.junit.Assert.assertEquals;

import es.zensavia.transport.AppContext;
import es.zensavia.transport.TransportTestSupport;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProbeBeanTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String url;

    @Before
    public void setUp() throws Exception {
        File home = TransportTestSupport.newHome(tmp.getRoot());
        String path = new File(home, "transportDB").getAbsolutePath();
        AppContext.getInstance().setDatabasePath(path);
        AppContext.getInstance().openDatabase();
        url = "jdbc:derby:" + path;
    }

    @After
    public void tearDown() {
        AppContext.getInstance().shutdown();
    }

    @Test
    public void countsTicketsOfEachSentDocumentByItsReplyId() throws Exception {
        try (Connection connection = DriverManager.getConnection(url)) {
            try (PreparedStatement insert = connection.prepareStatement(
                    "INSERT INTO WAYBILL_ENVELOPE (REPLY_ID, DOC_TYPE, STATUS, STATUS_MESSAGE) VALUES (?, ?, 1, ?)")) {
                for (String[] row : new String[][]{{"w-1", "WayBill"}, {"w-2", "WayBillAct"}}) {
                    insert.setString(1, row[0]);
                    insert.setString(2, row[1]);
                    insert.setBytes(3, "OK".getBytes(StandardCharsets.UTF_8));
                    insert.executeUpdate();
                }
            }
            try (PreparedStatement insert = connection.prepareStatement(
                    "INSERT INTO SERVER_DOCUMENT (REPLY_ID, FILE_ID, DOC_TYPE, STATUS) VALUES ('w-1', ?, 'Ticket', ?)")) {
                for (String[] row : new String[][]{{"f-1", "Accepted"}, {"f-2", "Rejected"}}) {
                    insert.setString(1, row[0]);
                    insert.setString(2, row[1]);
                    insert.executeUpdate();
                }
            }
        }

        assertEquals("type=WayBill,all=1,sent=1,accept=1,reject=1;type=WayBillAct,all=1,sent=1,accept=0,reject=0;",
                new ProbeBean().getClientDocumentsTypesAndCounts());
    }
}
