/*
 * Saves one server document and shuts the shared AppContext down. It then reopens the same
 * database folder and checks the document comes back by file id, in a status lookup and in the
 * per-status count under UNKNOWN. tearDown shuts the context again so the next test starts from a
 * closed singleton.
 */
package es.zensavia.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AppContextTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        AppContext.getInstance().shutdown();
    }

    /** A saved server document is read back after the database is closed and opened again. */
    @Test
    public void storedDocumentSurvivesReopening() throws Exception {
        File home = TransportTestSupport.newHome(tmp.getRoot());
        TransportTestSupport.openDatabase(home).getDocumentStore()
                .save("r-1", "f-1", "Ticket", new ByteArrayInputStream("<Ticket/>".getBytes(StandardCharsets.UTF_8)));
        AppContext.getInstance().shutdown();

        DocumentStore store = TransportTestSupport.openDatabase(home).getDocumentStore();

        assertEquals("r-1", store.findByFileId("f-1").getReplyId());
        assertNull(store.findByFileId("f-2"));
        // Here the filter arguments are an array holding 0 and an empty array. With either one,
        // the single saved document is expected under status UNKNOWN.
        assertEquals(1, store.findByStatus("UNKNOWN", new Integer[]{0}).size());
        assertEquals(Integer.valueOf(1), store.groupByStatus(new Integer[0]).get("UNKNOWN"));
    }
}
