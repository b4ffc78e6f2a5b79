package es.zensavia.transport;

import es.zensavia.transport.resources.VersionInfo;
import es.zensavia.transport.util.SocketUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNumericString;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.quartz.JobKey;

import ru.branora.crypto.GostCrypto;

public class TransportTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ServerSocket updater;

    @After
    public void tearDown() throws Exception {
        if (Transport.scheduler != null) {
            Transport.scheduler.shutdown(true);
            Transport.scheduler = null;
        }
        if (updater != null) {
            updater.close();
        }
        AppContext.getInstance().shutdown();
        GostCrypto.shutdown();
        System.clearProperty("gost.token.keystore");
    }

    @Test
    public void mainOpensDatabaseAndSchedulesJobs() throws Exception {
        int control;
        try (ServerSocket free = new ServerSocket(0)) {
            control = free.getLocalPort();
        }
        File home = TransportTestSupport.newHome(tmp.newFolder("home"),
                "log.level=WARN", "updater.version=4.2.0", "transport.control.port=" + control, "crypto.lib.enable=false",
                "offline.mode.period.seconds=3600", "processing.ws.recheck_key=false",
                "processing.ws.address=http://localhost:1/none");
        updater = TransportTestSupport.startUpdater("4.2.0");
        System.setProperty("gost.token.keystore", gostToken("7701234567").getAbsolutePath());

        Transport.main(new String[0]);

        assertTrue(Transport.isInitialized());
        assertEquals("7701234567", System.getProperty("certificate.gost.inn"));
        assertTrue(new File(home, "xml").isDirectory());
        assertEquals(0, AppContext.getInstance().getChequeStorage().count());
        assertTrue(Transport.scheduler.isStarted());
        for (String job : new String[]{"publishJob", "recieveJob", "checkSpecialRules"}) {
            assertTrue(job, Transport.scheduler.checkExists(new JobKey(job, "main")));
        }
        assertEquals(VersionInfo.getVersion(), SocketUtil.send("127.0.0.1", control, "version"));
    }

    /** A PKCS#12 file standing in for the GOST token, its certificate carrying the INN attribute. */
    private File gostToken(String inn) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        X500NameBuilder subject = new X500NameBuilder(BCStyle.INSTANCE)
                .addRDN(BCStyle.CN, "test")
                .addRDN(new ASN1ObjectIdentifier("1.2.643.3.131.1.1"), new DERNumericString(inn));
        X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(
                new JcaX509v3CertificateBuilder(subject.build(), BigInteger.ONE, new Date(),
                        new Date(System.currentTimeMillis() + 86400000L), subject.build(), keys.getPublic())
                        .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry("gost", keys.getPrivate(), new char[0], new X509Certificate[]{certificate});
        File file = tmp.newFile("gost.p12");
        try (OutputStream out = new FileOutputStream(file)) {
            store.store(out, new char[0]);
        }
        return file;
    }
}
