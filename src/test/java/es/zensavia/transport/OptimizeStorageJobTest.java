/*
 * Inserts two cheques that are 40 days old, one at status 2 and one at status 8, plus a new cheque
 * at status 2. It then runs OptimizeStorageJob once and expects only the old status-2 cheque to be
 * deleted, which leaves a count of 2.
 */
package es.zensavia.transport;

import static org.junit.Assert.assertEquals;

import es.zensavia.transport.jobs.OptimizeStorageJob;

import java.sql.Timestamp;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OptimizeStorageJobTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        // compressTables is a static flag. Resetting it here keeps the true value set by the test
        // from carrying into later tests.
        OptimizeStorageJob.compressTables = false;
        AppContext.getInstance().shutdown();
    }

    @Test
    public void deletesOldSentChequesAndKeepsUnsentOnes() throws Exception {
        TransportTestSupport.openDatabase(TransportTestSupport.newHome(tmp.getRoot()));
        // The 40L keeps the product in long arithmetic. 40*24*3600*1000 is 3,456,000,000, which is
        // above Integer.MAX_VALUE, so in int arithmetic it would wrap to a negative offset.
        Timestamp old = new Timestamp(System.currentTimeMillis() - 40L * 24 * 3600 * 1000);
        TransportTestSupport.insertCheque("old-sent", "r-1", 2, old);
        TransportTestSupport.insertCheque("old-unsent", "r-2", 8, old);
        TransportTestSupport.insertCheque("new-sent", "r-3", 2, new Timestamp(System.currentTimeMillis()));
        OptimizeStorageJob.compressTables = true;

        new OptimizeStorageJob().execute(null);

        ChequeStorage cheques = AppContext.getInstance().getChequeStorage();
        assertEquals(2, cheques.count());
        assertEquals("new-sent", cheques.findReceipt("r-3", new Integer[]{2}).getUuid());
        assertEquals("old-unsent", cheques.findReceipt("r-2", new Integer[]{8}).getUuid());
    }
}
