package es.zensavia.transport.c;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import es.zensavia.transport.resources.CertificateStore;

import ru.branora.crypto.GostCrypto;

public class CertificateRegistryTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    @After
    public void resetToken() {
        GostCrypto.shutdown();
        System.clearProperty("gost.token.keystore");
    }

    /** A first load that fails on the GOST store must not keep the stores loaded before it as all there is. */
    @Test
    public void loadsTheGostStoreOnceItOpensAfterAFailedFirstLoad() throws Exception {
        System.setProperty("gost.token.keystore", new File(tmp.getRoot(), "missing.p12").getPath());
        try {
            CertificateRegistry.listAliases();
            fail("the GOST store file is missing");
        } catch (IOException expected) {
            // the GOST store could not be read
        }

        System.setProperty("gost.token.keystore", gostToken(tmp.newFile("gost.p12")).getPath());
        Map<String, List<String>> aliases = CertificateRegistry.listAliases();

        assertTrue(aliases.toString(), aliases.values().stream().anyMatch(names -> names.contains("gost")));
    }

    /** The same for the type-to-alias cache of the resources package. */
    @Test
    public void storeLoadsTheGostTypeOnceItOpensAfterAFailedFirstLoad() throws Exception {
        System.setProperty("gost.token.keystore", new File(tmp.getRoot(), "missing.p12").getPath());
        try {
            CertificateStore.getAliasesByType();
            fail("the GOST store file is missing");
        } catch (Exception expected) {
            // the GOST store could not be read
        }

        System.setProperty("gost.token.keystore", gostToken(tmp.newFile("gost.p12")).getPath());

        assertTrue(CertificateStore.getCertificate("gost") != null);
    }

    /** A PKCS#12 file standing in for the GOST token, its key under the alias "gost". */
    static File gostToken(File file) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        X500Name subject = new X500Name("CN=test");
        X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(
                new JcaX509v3CertificateBuilder(subject, BigInteger.ONE, new Date(),
                        new Date(System.currentTimeMillis() + 86400000L), subject, keys.getPublic())
                        .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry("gost", keys.getPrivate(), new char[0], new X509Certificate[]{certificate});
        try (OutputStream out = new FileOutputStream(file)) {
            store.store(out, new char[0]);
        }
        return file;
    }
}
