package es.zensavia.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import es.zensavia.transport.document.DocumentTicket;
import es.zensavia.transport.jobs.DocumentRefreshJob;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.exchange.ExchangeServer;

public class DocumentRefreshJobTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ExchangeServer server;

    @Before
    public void setUp() throws Exception {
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
    public void downloadsReceiptsAndServerDocuments() throws Exception {
        Timestamp now = new Timestamp(System.currentTimeMillis());
        TransportTestSupport.insertCheque("c-ok", "r-ok", 1, now);
        TransportTestSupport.insertCheque("c-bad", "r-bad", 1, now);
        server.offer("f-1", "r-ok", "Ticket", "fsrar", "\uFEFF<Ticket><result>ok</result></Ticket>".getBytes(StandardCharsets.UTF_8));
        server.offer("f-2", "r-bad", "Ticket", "fsrar", "<Ticket><error>no</error></Ticket>".getBytes(StandardCharsets.UTF_8));
        byte[] waybill = new byte[40000];
        waybill[0] = '<';
        server.offer("f-3", "w-9", "WayBill", "fsrar", waybill);

        new DocumentRefreshJob().execute(null);

        ChequeStorage cheques = AppContext.getInstance().getChequeStorage();
        assertEquals("c-ok", cheques.findReceipt("r-ok", new Integer[]{2}).getUuid());
        assertEquals("c-bad", cheques.findReceipt("r-bad", new Integer[]{12}).getUuid());
        assertNull(AppContext.getInstance().getDocumentStore().findByFileId("f-1"));
        DocumentTicket document = AppContext.getInstance().getDocumentStore().findByFileId("f-3");
        assertEquals("WayBill", document.getType());
        assertEquals("UNKNOWN", document.getStatus());
        assertEquals(1, ReceiptUtils.countUnknownDocuments());
        assertFalse(server.isOffered("f-1") || server.isOffered("f-2") || server.isOffered("f-3"));
        assertFalse(new File(tmp.getRoot(), "xml/ws/f-3").exists());
    }

    /** A receipt that fails on every try stays on the server, and the run still ends. */
    @Test(timeout = 30000)
    public void fileThatFailsEveryTimeEndsTheRun() throws Exception {
        TransportTestSupport.insertCheque("c-x", "r-x", 1, new Timestamp(System.currentTimeMillis()));
        server.offer("f-9", "r-x", "Ticket", "fsrar", "no markup".getBytes(StandardCharsets.UTF_8));

        new DocumentRefreshJob().execute(null);

        assertTrue(server.isOffered("f-9"));
        assertEquals("c-x", AppContext.getInstance().getChequeStorage().findReceipt("r-x", new Integer[]{1}).getUuid());
    }
}
