package ru.branora.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Test;

import sun.security.pkcs11.wrapper.CK_ATTRIBUTE;
import sun.security.pkcs11.wrapper.CK_C_INITIALIZE_ARGS;
import sun.security.pkcs11.wrapper.PKCS11;
import sun.security.pkcs11.wrapper.PKCS11Constants;

/**
 * The token side of the RSA-key job on a SoftHSM token made in a temp dir: TokenManager writes the
 * new key and certificate, Pkcs11Signer lists the token's labels, finds the certificate and the
 * key; signing is refused, since the key handle found under loginAndFindKey's login does not
 * outlive its logout on SoftHSM (nor does SoftHSM know the GOST vendor mechanism codes).
 * SoftHSM reads its settings from SOFTHSM2_CONF, so each step runs in a JVM started with it.
 */
public class Pkcs11SignerTest {

    private static final String LIB = "/usr/lib/softhsm/libsofthsm2.so";
    private static final String PIN = "12345678";

    @Test
    public void savedKeyIsListedAndFoundButSigningIsRefused() throws Exception {
        assumeTrue(new File(LIB).isFile() && new File("/usr/bin/softhsm2-util").isFile());
        File dir = Files.createTempDirectory("softhsm").toFile();
        try {
            File conf = token(dir);
            java(conf, "save");
            String listed = java(conf, "list");
            assertTrue(listed, listed.contains("label FSRAR-RSA-030000000002"));
            assertTrue(listed, listed.contains("certificate 10"));
            assertTrue(listed, listed.contains("key found"));
            assertTrue(listed, listed.contains("sign refused CKR_OBJECT_HANDLE_INVALID"));
        } finally {
            org.apache.commons.io.FileUtils.deleteDirectory(dir);
        }
    }

    @Test
    public void keyIsFoundAfterALookupOfAMissingKey() throws Exception {
        assumeTrue(new File(LIB).isFile() && new File("/usr/bin/softhsm2-util").isFile());
        File dir = Files.createTempDirectory("softhsm").toFile();
        try {
            File conf = token(dir);
            java(conf, "save");
            String found = java(conf, "retry");
            assertTrue(found, found.contains("no key"));
            assertTrue(found, found.contains("key found"));
        } finally {
            org.apache.commons.io.FileUtils.deleteDirectory(dir);
        }
    }

    @Test
    public void keyWithABinaryIdIsFound() throws Exception {
        assumeTrue(new File(LIB).isFile() && new File("/usr/bin/softhsm2-util").isFile());
        File dir = Files.createTempDirectory("softhsm").toFile();
        try {
            File conf = token(dir);
            java(conf, "save");
            java(conf, "binary");
            String found = java(conf, "binary-key");
            assertTrue(found, found.contains("key found"));
            assertTrue(found, found.contains("token key found"));
        } finally {
            org.apache.commons.io.FileUtils.deleteDirectory(dir);
        }
    }

    /**
     * Runs in the child JVM: "save" writes a new key and certificate, "list" reads them back,
     * "retry" looks up a key the token lacks and then the saved one, "binary" sets the CKA_ID of
     * every object to bytes that are not UTF-8, "binary-key" looks up the key under the label read, by Pkcs11Signer and by Pkcs11Token.
     */
    public static void main(String[] args) throws Exception {
        Properties settings = new Properties();
        settings.setProperty("library.path", LIB);
        Map config = TokenManager.buildTokenConfig(TokenType.RUTOKEN, settings);
        if (args[0].equals("save")) {
            KeyPair kp = TokenManager.generateKeyPair();
            X500Name name = new X500Name("CN=030000000002");
            X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
                    name, BigInteger.TEN, new Date(), new Date(System.currentTimeMillis() + 3_600_000L), name, kp.getPublic())
                    .build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())));
            TokenManager.saveCertificateToToken("030000000002", cert, kp.getPrivate(), config, TokenType.RUTOKEN);
            return;
        }
        if (args[0].equals("binary")) {
            PKCS11 p = PKCS11.getInstance(LIB, "C_GetFunctionList", new CK_C_INITIALIZE_ARGS(), false);
            long session = p.C_OpenSession(p.C_GetSlotList(true)[0],
                    PKCS11Constants.CKF_SERIAL_SESSION | PKCS11Constants.CKF_RW_SESSION, null, null);
            p.C_Login(session, PKCS11Constants.CKU_USER, PIN.toCharArray());
            p.C_FindObjectsInit(session, new CK_ATTRIBUTE[0]);
            long[] objects = p.C_FindObjects(session, 10);
            p.C_FindObjectsFinal(session);
            for (long object : objects) {
                p.C_SetAttributeValue(session, object, new CK_ATTRIBUTE[]{
                        new CK_ATTRIBUTE(PKCS11Constants.CKA_ID, new byte[]{(byte) 0xC3, 0x28})});
            }
            p.C_Logout(session);
            return;
        }
        long[] slots = Pkcs11Signer.initSlots(config);
        if (args[0].equals("binary-key")) {
            Map labels = Pkcs11Signer.readObjectLabels(Arrays.copyOf(slots, 1));
            Pkcs11Signer.loginAndFindKey((String) labels.get(String.valueOf(slots[0])), labels, slots[0], PIN);
            System.out.println("key found");
            config.put("slotIndex", String.valueOf(slots[0]));
            Pkcs11Token.initialize(config);
            Pkcs11Token.login(slots[0], PIN);
            Pkcs11Token.selectKey(Pkcs11Token.listAliases()[0]);
            System.out.println("token key found");
            return;
        }
        if (args[0].equals("retry")) {
            Map labels = Pkcs11Signer.readObjectLabels(Arrays.copyOf(slots, 1));
            try {
                Pkcs11Signer.loginAndFindKey("FSRAR-RSA-030000000003", labels, slots[0], PIN);
            } catch (ArrayIndexOutOfBoundsException e) {
                System.out.println("no key");
            }
            Pkcs11Signer.loginAndFindKey("FSRAR-RSA-030000000002", labels, slots[0], PIN);
            System.out.println("key found");
            return;
        }
        // SoftHSM always lists a free, uninitialised slot after the token, which C_OpenSession
        // refuses (CKR_TOKEN_NOT_RECOGNIZED): only the token's slot is read
        Map labels = Pkcs11Signer.readObjectLabels(Arrays.copyOf(slots, 1));
        for (Object label : labels.values()) {
            System.out.println("label " + label);
        }
        X509Certificate cert = Pkcs11Signer.findCertificate("FSRAR-RSA-030000000002", labels);
        System.out.println("certificate " + cert.getSerialNumber());
        long slot = slots[0];
        Pkcs11Signer.loginAndFindKey("FSRAR-RSA-030000000002", labels, slot, PIN);
        System.out.println("key found");
        try {
            Pkcs11Signer.signData("data", cert, slot, PIN);
        } catch (IllegalStateException e) {
            System.out.println("sign refused " + e.getCause().getMessage());
        }
    }

    /**
     * Makes a SoftHSM settings file in dir and an initialised token "rsa" under it.
     */
    private static File token(File dir) throws Exception {
        File tokens = new File(dir, "tokens");
        assertTrue(tokens.mkdir());
        File conf = new File(dir, "softhsm2.conf");
        Files.write(conf.toPath(), ("directories.tokendir = " + tokens + "\nobjectstore.backend = file\n").getBytes());
        run(conf, "softhsm2-util", "--init-token", "--free", "--label", "rsa", "--pin", PIN, "--so-pin", "87654321");
        return conf;
    }

    private static String java(File conf, String step) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "--add-modules", "jdk.crypto.cryptoki",
                "--add-exports", "jdk.crypto.cryptoki/sun.security.pkcs11=ALL-UNNAMED",
                "--add-exports", "jdk.crypto.cryptoki/sun.security.pkcs11.wrapper=ALL-UNNAMED",
                "-cp", System.getProperty("java.class.path"), Pkcs11SignerTest.class.getName(), step));
        return run(conf, cmd.toArray(new String[0]));
    }

    private static String run(File conf, String... cmd) throws Exception {
        ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
        pb.environment().put("SOFTHSM2_CONF", conf.getPath());
        Process p = pb.start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(out, 0, p.waitFor());
        return out;
    }
}
