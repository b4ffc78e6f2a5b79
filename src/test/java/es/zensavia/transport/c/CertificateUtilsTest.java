package es.zensavia.transport.c;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ru.branora.crypto.GostCrypto;

public class CertificateUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    @After
    public void resetToken() {
        GostCrypto.shutdown();
        System.clearProperty("gost.token.keystore");
    }

    /** A first load that fails on the GOST store must not keep the certificates loaded before it as all there is. */
    @Test
    public void listsTheGostCertificateOnceItsStoreOpensAfterAFailedFirstLoad() throws Exception {
        System.setProperty("gost.token.keystore", new File(tmp.getRoot(), "missing.p12").getPath());
        try {
            CertificateUtils.listCertificateNames();
            fail("the GOST store file is missing");
        } catch (IOException expected) {
            // the GOST store could not be read
        }

        System.setProperty("gost.token.keystore", CertificateRegistryTest.gostToken(tmp.newFile("gost.p12")).getPath());
        Map<String, List<String>> names = CertificateUtils.listCertificateNames();

        assertTrue(names.toString(), names.values().stream().anyMatch(list -> list.contains("gost")));
    }
}
