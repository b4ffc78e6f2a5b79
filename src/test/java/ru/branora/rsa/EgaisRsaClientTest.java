package ru.branora.rsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.client.LaxRedirectStrategy;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ru.branora.cert.CertificateIssuerCheck;
import ru.branora.stub.rsa.RsaServer;
import ru.branora.token.TokenManager;

/**
 * The RSA-key request as AutoRSA runs it against the stand-in server, reached through the proxy
 * setting (the client's URLs are fixed to the remote host), and the rules it rests on.
 */
public class EgaisRsaClientTest {

    private static RsaServer server;
    private static Properties conf;
    private static CloseableHttpClient client;

    @BeforeClass
    public static void start() throws Exception {
        File places = File.createTempFile("places", ".json");
        places.deleteOnExit();
        Files.write(places.toPath(), ("[{\"Owner_ID\":\"030000000001\",\"KPP\":\"770101001\",\"INN\":\"7701234567\","
                + "\"Full_Name\":\"ООО Первое\",\"Fact_Address\":\"Москва\",\"c\":\"A 1\"},"
                + "{\"Owner_ID\":\"030000000002\",\"KPP\":\"770201001\",\"INN\":\"7701234567\","
                + "\"Full_Name\":\"ООО Первое, склад\",\"Fact_Address\":\"Москва, 2\",\"c\":\"A 2\"}]")
                .getBytes(StandardCharsets.UTF_8));
        server = new RsaServer(places);
        conf = new Properties();
        conf.setProperty("proxy.host", "127.0.0.1");
        conf.setProperty("proxy.port", String.valueOf(server.getProxyPort()));
        conf.setProperty("proxy.username", "");
        conf.setProperty("proxy.password", "");
        // as AutoRSA.start builds it, with the stand-in's CA trusted
        HttpClientBuilder builder = HttpClients.custom().setRedirectStrategy(new LaxRedirectStrategy())
                .setSSLContext(server.clientContext());
        ConfigHelper.configureProxy(conf, builder);
        client = builder.build();
    }

    @AfterClass
    public static void stop() throws Exception {
        client.close();
        server.stop();
    }

    @Test
    public void requestedCertificateCarriesTheNewKey() throws Exception {
        assertEquals(48, java.util.Base64.getDecoder().decode(EgaisRsaClient.fetchServerNonce(client)).length);
        KeyPair keyPair = TokenManager.generateKeyPair();
        Map<String, String> contract = new HashMap<>();
        contract.put("contract", "c2ln");
        contract.put("contract_raw", "cmF3");
        X509Certificate cert = TokenManager.requestCertificate(client, conf, "030000000002",
                EgaisRsaClient.createCertificateRequest(keyPair, "030000000002"), contract);
        assertEquals(keyPair.getPublic(), cert.getPublicKey());
        assertTrue(cert.getSubjectX500Principal().getName().startsWith("CN=030000000002,"));
        cert.verify(server.getCaCertificate().getPublicKey());
    }

    @Test
    public void newKeyHas2048Bits() {
        KeyPair keyPair = TokenManager.generateKeyPair();
        assertEquals(2048, ((java.security.interfaces.RSAPublicKey) keyPair.getPublic()).getModulus().bitLength());
    }

    @Test
    public void placeFoundByKpp() throws Exception {
        X509Certificate gost = certificate("CATEST", "7701234567", "КПП=770201001");
        String kpp = EgaisRsaClient.resolveKpp(new Properties(), gost);
        assertEquals("030000000002", EgaisRsaClient.fetchFsrarId(client, kpp, conf, true));
        Map<?, ?> data = EgaisRsaClient.fetchApplicationData(client, kpp, gost);
        assertEquals("Иванов Иван", data.get("fio"));
        assertEquals("ООО Первое, склад", data.get("fullName"));
        try {
            EgaisRsaClient.fetchFsrarId(client, "999999999", conf, true);
            fail();
        } catch (IllegalStateException e) {
            assertEquals("KPP no found", e.getMessage());
        }
    }

    @Test(expected = IOException.class)
    public void loginRefusedForAnythingButAUserAuthBlock() {
        EgaisRsaClient.submitLogin(client, "bm90IGEgYmxvY2s=");
    }

    @Test
    public void kppRules() throws Exception {
        Properties withKpp = new Properties();
        withKpp.setProperty("kpp", " 770101001 ");
        assertEquals("770101001", EgaisRsaClient.resolveKpp(withKpp, certificate("CATEST", "7701234567", "КПП=770201001")));
        withKpp.setProperty("kpp", "7701");
        assertEquals("770201001", EgaisRsaClient.resolveKpp(withKpp, certificate("CATEST", "7701234567", "КПП=770201001")));
        // a 12-digit INN not starting with 00 is an entrepreneur: no KPP
        assertEquals("", EgaisRsaClient.resolveKpp(withKpp, certificate("CATEST", "770123456789", "КПП=770201001")));
        // nor need an entrepreneur's certificate hold the KPP field
        assertEquals("", EgaisRsaClient.resolveKpp(withKpp, certificate("CATEST", "770123456789", null)));
    }

    @Test
    public void issuerAndModeRules() throws Exception {
        CertificateIssuerCheck.checkIssuer(certificate("ООО Центр Информ", "7701234567", "КПП=770201001"));
        try {
            CertificateIssuerCheck.checkIssuer(certificate("Other CA", "7701234567", "КПП=770201001"));
            fail();
        } catch (IllegalStateException e) {
            assertEquals("Issuer error", e.getMessage());
        }
        Properties both = new Properties();
        both.setProperty("kpp", "770101001");
        both.setProperty("askp", "A 1");
        try {
            ConfigHelper.isEgaisMode(both);
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof IOException);
        }
    }

    /** A certificate with the subject fields of a GOST certificate (INN, KPP, names). */
    private static X509Certificate certificate(String issuerCn, String inn, String kpp) throws Exception {
        KeyPair kp = TokenManager.generateKeyPair();
        X500NameBuilder subject = new X500NameBuilder(BCStyle.INSTANCE)
                .addRDN(BCStyle.SURNAME, "Иванов").addRDN(BCStyle.GIVENNAME, "Иван")
                .addRDN(new ASN1ObjectIdentifier("1.2.643.3.131.1.1"), inn);
        if (kpp != null) {
            subject.addRDN(BCStyle.UnstructuredName, kpp);
        }
        JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(
                new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.CN, issuerCn).build(), BigInteger.ONE,
                new Date(System.currentTimeMillis() - 60_000L), new Date(System.currentTimeMillis() + 3_600_000L),
                subject.build(), kp.getPublic());
        return new JcaX509CertificateConverter().getCertificate(
                b.build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())));
    }
}
