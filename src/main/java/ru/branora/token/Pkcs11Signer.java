package ru.branora.token;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.ArrayUtils;

import sun.security.pkcs11.wrapper.CK_ATTRIBUTE;
import sun.security.pkcs11.wrapper.CK_C_INITIALIZE_ARGS;
import sun.security.pkcs11.wrapper.CK_MECHANISM;
import sun.security.pkcs11.wrapper.PKCS11;
import sun.security.pkcs11.wrapper.PKCS11Constants;
import sun.security.pkcs11.wrapper.PKCS11Exception;

/**
 * All methods share one loaded module and one current session through these static fields.
 * initSlots must run first, and loginAndFindKey must run before buildUserAuthToken or signData,
 * which sign with privateKeyHandle.
 */
public final class Pkcs11Signer {

    /**
     * Set only by initSlots. Any other method called before it throws NullPointerException.
     */
    private static PKCS11 pkcs11 = null;
    /**
     * Each method that opens a session overwrites this. The value -1 only means "no session"
     * directly after initSlots.
     */
    private static long sessionHandle = -1;

    // Это текущее состояние токена: если true, то мы в авторизованной сессии
    // если false, то нет
    private static boolean loggedIn = false;
    /**
     * Set by loginAndFindKey. The signing methods use it later in sessions they open themselves.
     */
    private static long privateKeyHandle;

    static {
        // OID 1.2.643.2.2.30.1 в DER-кодировке (не используется)
        byte[] oidDer = {6, 7, 42, -123, 3, 2, 2, 30, 1};
    }

    /**
     * Loads the module named by the "library" entry and returns the IDs of slots that have a token
     * present.
     */
    public static long[] initSlots(Map tokenConfiguration) {
        String libraryPath = (String) tokenConfiguration.get("library");

        // Load the PKCS11 wrapper
        PKCS11 module = null;
        try {
            module = PKCS11.getInstance(libraryPath, "C_GetFunctionList", new CK_C_INITIALIZE_ARGS(), false);
            pkcs11 = module;
            long[] slots = pkcs11.C_GetSlotList(true);
            sessionHandle = -1L;
            return slots;
        } catch (IOException | PKCS11Exception ex) {
            // Checked wrapper errors are rethrown unchecked, so callers need no throws clause.
            throw new IllegalStateException("Ошибка инициализации SunCryptographer", ex);
        }

    }

    /**
     * Maps each slot ID, as a decimal string, to the CKA_ID of a certificate in that slot, decoded
     * as ISO-8859-1 (one char per byte). A slot with no certificates gets no entry.
     */
    @SneakyThrows
    public static HashMap readObjectLabels(long[] slots) {
        HashMap slotsWithObjects = new HashMap();
        // Создаем массив атрибутов CK_ATTRIBUTE,
        // который является шаблоном поиска объекта в токене.
        // Ищем объекты-сертификаты
        CK_ATTRIBUTE[] searchTemplate = new CK_ATTRIBUTE[1];
        searchTemplate[0] = new CK_ATTRIBUTE(PKCS11Constants.CKA_CLASS,
                PKCS11Constants.CKO_CERTIFICATE);

        CK_ATTRIBUTE[] PKEY_LABEL = new CK_ATTRIBUTE[]{
                new CK_ATTRIBUTE(PKCS11Constants.CKA_ID)};

        long[] keys;
        long session;
        for (long slot : slots) {
            // Открываем сессию
            session = pkcs11.C_OpenSession(slot,
                    (PKCS11Constants.CKF_SERIAL_SESSION |
                            PKCS11Constants.CKF_RW_SESSION), null, null);
            // инициализация операции поиска объекта в токене
            pkcs11.C_FindObjectsInit(session, searchTemplate);
            // At most 5 certificate handles per slot are read.
            keys = pkcs11.C_FindObjects(session, 5);
            pkcs11.C_FindObjectsFinal(session);
            //Итерация по найденным объектам
            if (keys.length != 0)
                for (long key : keys) {
                    pkcs11.C_GetAttributeValue(session, key,
                            PKEY_LABEL);
                    // Each certificate overwrites the previous value for the same slot, so only
                    // the last ID found per slot remains.
                    slotsWithObjects.put(String.valueOf(slot), new String(PKEY_LABEL[0].getByteArray(), StandardCharsets.ISO_8859_1));
                }
            // The session is closed before moving on to the next slot.
            pkcs11.C_CloseSession(session);
        }
        return slotsWithObjects;
    }

    /**
     * Производит вход на токен с пин-кодом и поиск приватного ключа.
     */
    @SneakyThrows
    public static void loginAndFindKey(String slotLabel, Map slotListIndexAndLabel, long slotListIndex, String rsaPassword) {
        // slotListIndex is passed to C_OpenSession as a slot ID.
        sessionHandle = pkcs11.C_OpenSession(slotListIndex, PKCS11Constants.CKF_SERIAL_SESSION | PKCS11Constants.CKF_RW_SESSION,
                null, null);
        try {
            pkcs11.C_Login(sessionHandle, PKCS11Constants.CKU_USER, rsaPassword.toCharArray());

            loggedIn = true;

            // The key is matched on CKA_ID equal to the ISO-8859-1 bytes of slotLabel, the same
            // form readObjectLabels produces.
            CK_ATTRIBUTE[] PKEY_TEMPLATE = new CK_ATTRIBUTE[]{
                    new CK_ATTRIBUTE(PKCS11Constants.CKA_CLASS, PKCS11Constants.CKO_PRIVATE_KEY),
                    new CK_ATTRIBUTE(PKCS11Constants.CKA_ID, slotLabel.getBytes(StandardCharsets.ISO_8859_1))};

            pkcs11.C_FindObjectsInit(sessionHandle, PKEY_TEMPLATE);
            long[] keys = pkcs11.C_FindObjects(sessionHandle, 1);
            pkcs11.C_FindObjectsFinal(sessionHandle);

            // An empty search result makes keys[0] throw ArrayIndexOutOfBoundsException; the
            // logout and the closing of the session below run either way.
            privateKeyHandle = keys[0];
            findCertificate(slotLabel, slotListIndexAndLabel);
        } finally {
            // A logout error is only printed, so privateKeyHandle stays set either way.
            if (loggedIn)
                try {
                    pkcs11.C_Logout(sessionHandle);
                    loggedIn = false;
                } catch (PKCS11Exception e) {
                    System.out.println("Ошибка выхода из ключа " + e);
                }
            pkcs11.C_CloseSession(sessionHandle);
        }

    }

    /**
     * Поиск сертификата на токене
     *
     * @param slotLabel метка
     * @return сертификат X509
     */
    @SuppressWarnings("restriction")
    @SneakyThrows
    public static X509Certificate findCertificate(String slotLabel, Map slotListIndexAndLabel) {
        // This holds the slot ID taken from the map key. It stays 0 when no entry has slotLabel as
        // its value, and slot 0 is then opened.
        long certificateHandle = 0;
        CK_ATTRIBUTE[] certTemplate = new CK_ATTRIBUTE[]{
                new CK_ATTRIBUTE(PKCS11Constants.CKA_CLASS, PKCS11Constants.CKO_CERTIFICATE),
                new CK_ATTRIBUTE(PKCS11Constants.CKA_ID, slotLabel.getBytes(StandardCharsets.ISO_8859_1))
        };

        CK_ATTRIBUTE[] ATTR_CERT = new CK_ATTRIBUTE[]{
                new CK_ATTRIBUTE(PKCS11Constants.CKA_ID),
                new CK_ATTRIBUTE(PKCS11Constants.CKA_VALUE)
        };
        // Entries come from readObjectLabels: the key is a slot ID string and the value is a
        // label. If several slots share the label, the last one iterated wins.
        for (Object key : slotListIndexAndLabel.entrySet()) {
            Map.Entry<String, String> entry = (Map.Entry<String, String>) key;
            if (slotLabel.equals(entry.getValue())) {
                // A non-numeric key throws NumberFormatException.
                certificateHandle = Long.parseLong(entry.getKey());
            }
        }
        long sessionHandle = pkcs11.C_OpenSession(certificateHandle,
                PKCS11Constants.CKF_RW_SESSION | PKCS11Constants.CKF_SERIAL_SESSION, null, null);
        pkcs11.C_FindObjectsInit(sessionHandle, certTemplate);
        long[] certObjects = pkcs11.C_FindObjects(sessionHandle,
                1);
        pkcs11.C_FindObjectsFinal(sessionHandle);

        // ATTR_CERT[1] is CKA_VALUE, the DER certificate parsed below, so the attribute order must
        // stay as it is.
        pkcs11.C_GetAttributeValue(sessionHandle, certObjects[0],
                ATTR_CERT);
        X509Certificate cert;
        CertificateFactory cf = CertificateFactory.getInstance("X509");
        ByteArrayInputStream bis = new ByteArrayInputStream(ATTR_CERT[1].getByteArray());
        cert = (X509Certificate) cf.generateCertificate(bis);

        // A session of its own: the shared sessionHandle keeps the caller's (logged-in) session.
        pkcs11.C_CloseSession(sessionHandle);
        return cert;
    }

    /**
     * Logout errors are ignored and loggedIn is not cleared here, so a later call tries again.
     */
    public static void logout() {
        if (loggedIn) {
            try {
                pkcs11.C_Logout(sessionHandle);
            } catch (PKCS11Exception e) {
                // Игнорируем исключение
            }

        }
    }

    /**
     * Формирует авторизационный токен: подписывает авторизационные данные
     * вместе со случайной последовательностью и упаковывает подпись и сертификат.
     *
     * @param authCert Сертификат пользователя, для которого запрашивается
     *                 авторизационный токен
     * @param authData Авторизационные данные в формате Base64
     * @return авторизационный токен в формате Base64
     */
    @SneakyThrows
    public static String buildUserAuthToken(X509Certificate authCert, String authData, long slotListIndex, String rsaPassword) {
        sessionHandle = pkcs11.C_OpenSession(slotListIndex, PKCS11Constants.CKF_SERIAL_SESSION | PKCS11Constants.CKF_RW_SESSION,
                null, null);
        // Залогиниться на токен с пинкодом
        pkcs11.C_Login(sessionHandle, PKCS11Constants.CKU_USER, rsaPassword.toCharArray());
        loggedIn = true;

        System.out.println("Login success");
        // These are 4-byte big-endian ints, reversed below to little-endian. For example, 48
        // becomes 30 00 00 00 and 64 becomes 40 00 00 00.
        byte[] unixTimestampBuf1 = ByteBuffer.allocate(4).putInt(48).array();
        byte[] unixTimestampBuf2 = ByteBuffer.allocate(4).putInt(64).array();

        // The encoded certificate length, e.g. 1200 gives 00 00 04 B0, which becomes B0 04 00 00
        // after reversal.
        byte[] certLengthBuf = ByteBuffer.allocate(4).putInt(authCert.getEncoded().length).array();

        String header = "USERAUTH";
        byte[] version = {1, 1};

        //генерируем случайную последовательность из 48 байт
        byte[] signatureBuf = new byte[48];
        pkcs11.C_GenerateRandom(sessionHandle, signatureBuf);

        byte[] authDataBuf = Base64.decodeBase64(authData.getBytes());
        // All 96 bytes are signed: decoded authData first, then the 48 random bytes. Decoded
        // authData longer than 48 bytes makes the second copy throw IndexOutOfBoundsException.
        // Shorter authData leaves zero bytes at the end.
        byte[] data = new byte[96];

        //копируем случайную последовательность к авторизационным данным, декодированным из BASE64
        System.arraycopy(authDataBuf, 0, data, 0, authDataBuf.length);
        System.arraycopy(signatureBuf, 0, data, authDataBuf.length, 48);

        // коды механизмов подписи PKCS#11
        long signer;
        // Compared against dotted OID strings. Any other value selects the third mechanism code.
        String signAlgoCert = authCert.getSigAlgName();
        if (signAlgoCert.equals("1.2.643.2.2.3")) //ГОСТ Р 34.11/34.10-2001
            signer = 4610L;
        else if (signAlgoCert.equals("1.2.643.7.1.1.3.2")) //ГОСТ Р 34.11/34.10-2012 256
            signer = -734916600L;
        else
            signer = -734916599L;

        // Инициализация операции подписи
        try {
            CK_MECHANISM signingMechanism = new CK_MECHANISM(signer);
            signingMechanism.pParameter = null;

            // The key handle comes from the last loginAndFindKey, used here in this newly
            // logged-in session.
            pkcs11.C_SignInit(sessionHandle, signingMechanism, privateKeyHandle);

        } catch (PKCS11Exception PKCS11Exception) {
            throw new IllegalStateException(PKCS11Exception);
        }

        byte[] signature = pkcs11.C_Sign(sessionHandle, data);

        //reverse byte order
        ArrayUtils.reverse(unixTimestampBuf1);
        ArrayUtils.reverse(unixTimestampBuf2);
        ArrayUtils.reverse(certLengthBuf);
        // The signature is stored byte-reversed in the token.
        ArrayUtils.reverse(signature);

        // Layout: "USERAUTH" (8 bytes), version (2), length (4), random (48), length (4),
        // signature, certificate length (4), certificate DER. With a 64-byte signature and a
        // 1200-byte certificate this is 1334 bytes before Base64.
        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();

        byteOutputStream.write(header.getBytes());
        byteOutputStream.write(version);
        byteOutputStream.write(unixTimestampBuf1);
        byteOutputStream.write(signatureBuf);
        byteOutputStream.write(unixTimestampBuf2);
        byteOutputStream.write(signature);
        byteOutputStream.write(certLengthBuf);
        byteOutputStream.write(authCert.getEncoded());
        byte[] tokenBuf = Base64.encodeBase64(byteOutputStream.toByteArray());

        //в данном месте в переменной token у нас final auth token
        String token = new String(tokenBuf, "UTF-8");

        if (loggedIn)
            try {
                pkcs11.C_Logout(sessionHandle);
                loggedIn = false;
            } catch (PKCS11Exception e) {
                System.out.println("Ошибка выхода из ключа " + e);
            }
        // An exception earlier in the method leaves the session open and loggedIn true.
        pkcs11.C_CloseSession(sessionHandle);
        return token;

    }

    @SneakyThrows
    public static String signData(String documentData, X509Certificate authCert, long slotListIndex, String rsaPassword) {
        sessionHandle = pkcs11.C_OpenSession(slotListIndex, PKCS11Constants.CKF_SERIAL_SESSION | PKCS11Constants.CKF_RW_SESSION,
                null, null);
        // Залогиниться на токен с пинкодом
        pkcs11.C_Login(sessionHandle, PKCS11Constants.CKU_USER, rsaPassword.toCharArray());
        loggedIn = true;
        System.out.println("Login success");
        // getBytes uses the platform default charset, so the signed bytes depend on it.
        byte[] data = documentData.getBytes();
        long signer;

        // коды механизмов подписи PKCS#11
        String signAlgoCert = authCert.getSigAlgName();
        if (signAlgoCert.equals("1.2.643.2.2.3")) //ГОСТ Р 34.11/34.10-2001
            signer = 4610L;
        else if (signAlgoCert.equals("1.2.643.7.1.1.3.2")) //ГОСТ Р 34.11/34.10-2012 256
            signer = -734916600L;
        else
            signer = -734916599L;

        // Инициализация операции подписи
        try {
            CK_MECHANISM signingMechanism = new CK_MECHANISM(signer);
            signingMechanism.pParameter = null;

            pkcs11.C_SignInit(sessionHandle, signingMechanism, privateKeyHandle);

        } catch (PKCS11Exception PKCS11Exception) {
            throw new IllegalStateException(PKCS11Exception);
        }

        // Данные с которыми производим подпись.
        byte[] signature = pkcs11.C_Sign(sessionHandle, data);
        // Unlike buildUserAuthToken, the signature is not reversed.
        byte[] byteBase64Sig = Base64.encodeBase64(signature);
        String signb64 = new String(byteBase64Sig, "UTF-8");

        if (loggedIn)
            try {
                pkcs11.C_Logout(sessionHandle);
                loggedIn = false;
            } catch (PKCS11Exception e) {
                System.out.println("Ошибка выхода из ключа " + e);
            }
        pkcs11.C_CloseSession(sessionHandle);

        return signb64;
    }


}
