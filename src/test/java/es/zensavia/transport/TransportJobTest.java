/*
 * Runs TransportJob once against a local ExchangeServer with one cheque at status 0, one at status
 * 2 and one WayBill envelope at status 8. The test expects exactly two uploads, in order: the
 * status-0 cheque with its RAW_DATA as the body, then the WayBill. The status-2 cheque is not
 * uploaded. Afterwards one cheque is at status 1, and the first document found by type 1 reads OK.
 */
package es.zensavia.transport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.exchange.ExchangeServer;

public class TransportJobTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ExchangeServer server;

    @Before
    public void setUp() throws Exception {
        // The server starts first because its free port is only known after start, and the home
        // settings need that port.
        server = new ExchangeServer(0);
        server.start();
        TransportTestSupport.openDatabase(TransportTestSupport.newHome(tmp.getRoot(),
                "processing.ws.address=http://localhost:" + server.getPort(), "processing.ws.recheck_key=false"));
    }

    @After
    public void tearDown() {
        server.stop();
        AppContext.getInstance().shutdown();
    }

    @Test
    public void sendsNewChequesAndWaybillsToExchangeServer() throws Exception {
        Timestamp now = new Timestamp(System.currentTimeMillis());
        TransportTestSupport.insertCheque("c-1", "r-1", 0, now);
        TransportTestSupport.insertCheque("c-2", "r-2", 2, now);
        // insertCheque fills only TICKET_ENVELOPE, so the waybill row is written here with plain
        // SQL. The connection is closed before the job runs.
        try (Connection connection = AppContext.getInstance().getConnection();
             PreparedStatement insert = connection.prepareStatement(
                     "INSERT INTO WAYBILL_ENVELOPE (REPLY_ID, DOC_TYPE, DATA, STATUS) VALUES (?, ?, ?, ?)")) {
            insert.setString(1, "w-1");
            insert.setString(2, "WayBill");
            insert.setBytes(3, "<WayBill/>".getBytes(StandardCharsets.UTF_8));
            insert.setInt(4, 8);
            insert.executeUpdate();
        }
        // Both flags are static and stay set after this test. With encryption off, the first
        // upload is expected to equal the RAW_DATA bytes that insertCheque wrote, not its ENVELOPE
        // bytes.
        TransportJob.useWebService = true;
        TransportJob.useEncryption = false;

        new TransportJob().execute(null);

        List<ExchangeServer.Upload> uploads = server.getUploads();
        assertEquals(2, uploads.size());
        assertEquals("r-1", uploads.get(0).replyId);
        assertEquals("Cheque", uploads.get(0).docType);
        assertArrayEquals("<Cheque uuid=\"c-1\"/>".getBytes(StandardCharsets.UTF_8), uploads.get(0).data);
        assertEquals("w-1", uploads.get(1).replyId);
        assertEquals("WayBill", uploads.get(1).docType);
        AppContext context = AppContext.getInstance();
        assertEquals(1, context.getChequeStorage().countByStatus(new Integer[]{1}));
        assertEquals("OK", context.getDocumentStorage().findByType(1).get(0).getStatus());
    }
}
