/*
 * Drives a PKCS#11 library through the JDK's internal wrapper, keeping one module, one session, a
 * login flag and a selected private key in static fields shared by every method. Calls must follow
 * the order initialize, login, key and certificate lookups, selectKey, then sign or signUserAuth,
 * and finally logout, because each step relies on the session or key handle left by earlier ones.
 * Both signing methods use the key most recently chosen by selectKey and pick the token mechanism
 * from the certificate's public key algorithm name.
 */
package ru.branora.token;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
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

public final class Pkcs11Token {
	private static PKCS11 pkcs11 = null;
	/**
	 * -1 marks that no session is open; login checks it before closing one.
	 */
	private static long session = -1;
	private static boolean loggedIn = false;
	/**
	 * Set by selectKey and used by both signing methods; it holds 0 until the first selectKey.
	 */
	private static long privateKeyHandle;
	private static String alias;

    /**
     * Инициализация библиотеки PKCS#11 и открытие сессии.
     *
     * @param pkcs11Config параметры конфигурации (library, slotIndex).
     * @return список слотов с токенами
     */
    public static long[] initialize(Map pkcs11Config) {

		// slotIndex must be a decimal string, else NumberFormatException is thrown; it is passed
		// straight to C_OpenSession as a slot ID, not used as an index into the returned array.
		long slotID = Long.parseLong((String) pkcs11Config.get("slotIndex"));
		String p11library = (String) pkcs11Config.get("library");
		long[] slots = null;

		try {
			pkcs11 = PKCS11.getInstance(p11library, "C_GetFunctionList",
					new CK_C_INITIALIZE_ARGS(), false);
			// true limits the list to slots that currently hold a token.
			slots = pkcs11.C_GetSlotList(true);
			session = pkcs11.C_OpenSession(slotID, PKCS11Constants.CKF_SERIAL_SESSION
					| PKCS11Constants.CKF_RW_SESSION, null, null);
		} catch (IOException | PKCS11Exception e) {
			throw new IllegalStateException("Ошибка инициализации SunCryptographer", e);
		}
		return slots;
	}

	/**
	 *
     * Вход в токен
     *
	 * @param slotID Идентификатор записи слота
	 * @param pin PIN-код
	 */
	@SneakyThrows
	public static void login(long slotID, String pin) {

		// This closes the session from initialize and opens a new one for all later calls.
		if (session != -1) {
			pkcs11.C_CloseSession(session);
		}
		session = pkcs11.C_OpenSession(slotID, PKCS11Constants.CKF_SERIAL_SESSION
				| PKCS11Constants.CKF_RW_SESSION, null, null);
		// User type 1 is the PKCS#11 normal user; a wrong PIN makes C_Login throw, and
		// @SneakyThrows passes that checked exception on unchanged, leaving loggedIn false while
		// the new session stays open.
		pkcs11.C_Login(session, 1, pin.toCharArray());
		loggedIn = true;
	}

	/**
	 * Возвращение списка алиасов
	 * @return массив алиасов
	 */
	@SneakyThrows
	public static String[] listAliases() {

		CK_ATTRIBUTE[] attributes = {new CK_ATTRIBUTE(PKCS11Constants.CKA_CLASS, (long) PKCS11Constants.CKO_PRIVATE_KEY)};
		pkcs11.C_FindObjectsInit(session, attributes);
		// At most 5 private keys are returned; any further keys on the token are not listed.
		long[] handles = pkcs11.C_FindObjects(session, 5);
		pkcs11.C_FindObjectsFinal(session);

		attributes = new CK_ATTRIBUTE[]{new CK_ATTRIBUTE(PKCS11Constants.CKA_ID)};

		// One entry per key found; an entry stays null when the ID text reads "CKA_ID = null" or
		// reading it throws a RuntimeException.
		String[] aliases = new String[handles.length];

		for (int i = 0; i < handles.length; i++) {
			pkcs11.C_GetAttributeValue(session, handles[i], attributes);

			try {
				String idText = String.valueOf(attributes[0]);
				int index = i;
				if (idText.equals("CKA_ID = null")) {
					index--;
				}
				if (!idText.equals("CKA_ID = null")) {
					aliases[index] = new String(attributes[0].getByteArray(), StandardCharsets.ISO_8859_1);
				}
			} catch (RuntimeException ignored) {
			}
		}
		return aliases;
	}

	/**
	 * Выбор ключа
	 * @param alias алиас
	 */
	@SneakyThrows
	public static void selectKey(String alias) {
		CK_ATTRIBUTE[] attributes = new CK_ATTRIBUTE[]{
				new CK_ATTRIBUTE(PKCS11Constants.CKA_CLASS, (long) PKCS11Constants.CKO_PRIVATE_KEY),
				new CK_ATTRIBUTE(PKCS11Constants.CKA_ID, alias.getBytes(StandardCharsets.ISO_8859_1))
		};

		// Finds at most one matching private key; with no match the handle array is empty and
		// indexing it throws ArrayIndexOutOfBoundsException before any state changes.
		pkcs11.C_FindObjectsInit(session, attributes);
		long[] handles = pkcs11.C_FindObjects(session, 1);
		pkcs11.C_FindObjectsFinal(session);

		// Uses the first private key whose CKA_ID equals the ISO-8859-1 bytes of the alias, the
		// form listAliases gives an ID in (one char per byte).
		privateKeyHandle = handles[0];
		Pkcs11Token.alias = alias;
		// The certificate itself is discarded, but any lookup or parse error still propagates
		// after the key handle and alias are already stored.
		getCertificate(alias);
	}

	/**
	 * Возвращение сертификата
	 * @param alias алиас
	 * @return сертификат или null, если он не найден
	 */
	@SneakyThrows
	public static X509Certificate getCertificate(String alias) {

		CK_ATTRIBUTE[] attributes = new CK_ATTRIBUTE[]{
				new CK_ATTRIBUTE(PKCS11Constants.CKA_CLASS, (long) PKCS11Constants.CKO_CERTIFICATE),
				new CK_ATTRIBUTE(PKCS11Constants.CKA_ID, alias.getBytes(StandardCharsets.ISO_8859_1))
		};

		pkcs11.C_FindObjectsInit(session, attributes);
		// Up to 5 matching certificate objects are found and only the first is read.
		long[] handles = pkcs11.C_FindObjects(session, 5);
		pkcs11.C_FindObjectsFinal(session);

		attributes = new CK_ATTRIBUTE[]{
				new CK_ATTRIBUTE(PKCS11Constants.CKA_ID),
				new CK_ATTRIBUTE(PKCS11Constants.CKA_VALUE)
		};
		if (handles.length > 0) {
			pkcs11.C_GetAttributeValue(session, handles[0], attributes);
			CertificateFactory cf = CertificateFactory.getInstance("X509");
			// attributes[1] is CKA_VALUE, the certificate's DER bytes; the CKA_ID read with it is
			// not used.
			return (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(attributes[1].getByteArray()));
		} else {
			return null;
		}
	}

	/**
	 * Выход из токена
	 */
	public static void logout() {
		// Runs only after a successful login; a failed logout is printed, not thrown, and neither
		// the session nor the flag is reset.
		if (loggedIn) {
			try {
				pkcs11.C_Logout(session);
			} catch (PKCS11Exception e) {
				System.out.println("Ошибка выхода из ключа " + e);
			}
		}
	}

	/**
	 * Формирование подписанного блока USERAUTH
	 * @param cert сертификат
	 * @param ID идентификатор в Base64
	 * @return блок USERAUTH в Base64
	 */
	@SneakyThrows
	public static String signUserAuth(X509Certificate cert, String ID) {
		// Header numbers are built big-endian by ByteBuffer and reversed below into little-endian.
		// Example: version 0x30 is 00 00 00 30, then 30 00 00 00; size 64 ends as 40 00 00 00.
		byte[] signDocVersion = ByteBuffer.allocate(4).putInt(0x30).array();
		byte[] signDocSize = ByteBuffer.allocate(4).putInt(64).array();
		byte[] signDocKeySize = ByteBuffer.allocate(4).putInt(cert.getEncoded().length).array();
		String pDataO = "USERAUTH";
		byte[] signDocLevel = {0x01, 0x01};
		String algorithm = cert.getPublicKey().getAlgorithm();

		byte[] keyid = new byte[48];
		// These 48 token-generated random bytes are both part of the signed data and a field of
		// the output block.
		pkcs11.C_GenerateRandom(session, keyid);
		byte[] idToBytes = Base64.decodeBase64(ID.getBytes());
		byte[] toSign = new byte[96];
		// toSign holds the decoded ID, the 48 random bytes, then zeros up to 96 bytes; the ID must
		// decode to at most 48 bytes or arraycopy throws. For a 32-byte ID: bytes 0-31 ID, 32-79
		// random, 80-95 zero.
		System.arraycopy(idToBytes, 0, toSign, 0, idToBytes.length);
		System.arraycopy(keyid, 0, toSign, idToBytes.length, keyid.length);

		CK_MECHANISM mechanism = null;
		long algoritmCode;
		// коды механизмов подписи для алгоритмов ГОСТ
		switch (algorithm) {
			// Any algorithm name other than the two listed falls to the default mechanism rather
			// than being rejected.
			case ("1.2.643.2.2.19"):
				algoritmCode = 4610L;
				break;
			case ("1.2.643.7.1.1.1.1"):
				algoritmCode = -734916600L;
				break;
			default:
				algoritmCode = -734916599L;
				break;
		}
		try {
			mechanism = new CK_MECHANISM(algoritmCode);
			mechanism.pParameter = null;
			// privateKeyHandle comes from the last selectKey call; a failure here is rethrown as
			// IllegalStateException.
			pkcs11.C_SignInit(session, mechanism, privateKeyHandle);
		} catch (PKCS11Exception pe) {
			throw new IllegalStateException(pe);
		}
		byte[] digest = pkcs11.C_Sign(session, toSign);

		ArrayUtils.reverse(signDocVersion);
		ArrayUtils.reverse(signDocSize);
		ArrayUtils.reverse(signDocKeySize);
		// The signature bytes are reversed as well, so the block carries them in the opposite
		// order from what C_Sign returns.
		ArrayUtils.reverse(digest);
		// Block layout: the tag text bytes, 2 level bytes, 4-byte version, 48 random bytes, a
		// 4-byte size fixed at 64, the signature, 4-byte certificate length, then the DER
		// certificate.
		ByteArrayOutputStream hb = new ByteArrayOutputStream();
		hb.write(pDataO.getBytes());
		hb.write(signDocLevel);
		hb.write(signDocVersion);
		hb.write(keyid);
		hb.write(signDocSize);
		hb.write(digest);
		hb.write(signDocKeySize);
		hb.write(cert.getEncoded());
		byte[] signature = Base64.encodeBase64(hb.toByteArray());
		String stLine = new String(signature, "UTF-8");
		return stLine;
	}

	/**
	 * Подпись документа
	 * @param toSign строка данных
	 * @param cert сертификат
	 * @return подпись в Base64
	 */
	@SneakyThrows
	public static String sign(String toSign, X509Certificate cert) {

		String algorithm = cert.getPublicKey().getAlgorithm();
		// getBytes uses the platform default charset, so signed bytes for non-ASCII text depend on
		// the JVM's encoding.
		byte[] data = toSign.getBytes();
		CK_MECHANISM mechanism = null;
		byte[] digest = null;
		long algoritmCode;
		// коды механизмов подписи для алгоритмов ГОСТ
		switch (algorithm) {
			case ("1.2.643.2.2.19"):
				algoritmCode = 4610L;
				break;
			case ("1.2.643.7.1.1.1.1"):
				algoritmCode = -734916600L;
				break;
			default:
				algoritmCode = -734916599L;
				break;
		}
		try {
			mechanism = new CK_MECHANISM(algoritmCode);
			mechanism.pParameter = null;
			pkcs11.C_SignInit(session, mechanism, privateKeyHandle);
		} catch (PKCS11Exception pe) {
			throw new IllegalStateException(pe);
		}
		digest = pkcs11.C_Sign(session, data);
		// The raw signature is encoded in the order C_Sign returns, without the reversal done in
		// signUserAuth.
		byte[] signature = Base64.encodeBase64(digest);
		String stLine = new String(signature, "UTF-8");
		return stLine;
	}
}
