/*
 * Finds, on the PKCS#11 token behind Pkcs11Token, the certificate that is valid now and has the
 * latest notBefore among those whose signature algorithm name lacks "RSA"; one public method
 * returns that certificate, the other its alias. Both walk the alias list twice and call
 * Pkcs11Token.selectKey before each load, which changes the token's shared selected key and alias.
 * After either call returns, the selected key is the last alias visited, not necessarily the
 * chosen one, so selectKey must be called with the result before signing.
 */
package ru.branora.token;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.branora.rsa.AutoRSA;

public final class CurrentCertificate {
	private static final Logger logger = LoggerFactory.getLogger(AutoRSA.class);

	/**
	 * Нахождение актуального сертификата на токене
	 * @return Сертификат ГОСТ
	 */
	public static X509Certificate getCurrentCertificate(){
		logger.debug("Получение актуального сертификата ГОСТ");
		String[] aliases = (String[]) Pkcs11Token.listAliases();
		Date currentDate = new Date();
		X509Certificate certString = null;
		Date cert1ValidFrom = null;
		List rsaaliases = new ArrayList<String>();

		for (String alias : aliases) {
			Pkcs11Token.selectKey(alias);
			X509Certificate cert = loadCertificate(alias);
			if (cert == null) {
				logger.warn("Для алиаса: [{}] отсутствует сертификат", alias);
				continue;
			}
			String algorithm = cert.getSigAlgName();
			boolean rsaAlgorithm = StringUtils.containsIgnoreCase(algorithm, "RSA");
			// Only aliases whose certificate signature algorithm name has no "RSA" in any letter
			// case go on to the second pass.
			if (!rsaAlgorithm) {
				rsaaliases.add(alias);

			}
		}

		for (Object rsaalias : rsaaliases) {
			String stringRsaAlias = (String) rsaalias;
			Pkcs11Token.selectKey(stringRsaAlias);
			X509Certificate currentRsaCert = loadCertificate(stringRsaAlias);
			Date cert2ValidFrom = currentRsaCert.getNotBefore();
			Date cert2ValidTo = currentRsaCert.getNotAfter();

			// Valid means now is within notBefore..notAfter inclusive; a strictly later notBefore
			// replaces the current pick, while an equal one keeps the earlier alias. With no valid
			// candidate the method returns null.
			if (!(currentDate.before(cert2ValidFrom) || currentDate.after(cert2ValidTo))) {
				if (cert1ValidFrom == null || cert1ValidFrom.before(cert2ValidFrom)) {
					cert1ValidFrom = cert2ValidFrom;
					certString = currentRsaCert;
				}
			}
		}
		return certString;
	}

	/**
	 * Нахождение актуального алиаса на токене
	 * @return Алиас
	 */
	public static String getCurrentAlias(){
		logger.debug("Получение актуального сертификата ГОСТ");
		String[] aliases = (String[]) Pkcs11Token.listAliases();
		Date currentDate = new Date();
		// Starts empty, so a token with no valid candidate yields an empty string rather than
		// null.
		String aliasString = "";
		Date cert1ValidFrom = null;
		X509Certificate cert;
		List rsaaliases = new ArrayList<String>();

		for (String alias : aliases) {
			Pkcs11Token.selectKey(alias);
			cert = loadCertificate(alias);
			if (cert == null) {
				logger.warn("Для алиаса: [{}] отсутствует сертификат", alias);
				continue;
			}
			String algorithm = cert.getSigAlgName();
			boolean rsaAlgorithm = StringUtils.containsIgnoreCase(algorithm, "RSA");
			if (!rsaAlgorithm) {
				rsaaliases.add(alias);

			}
		}

		for (Object rsaalias : rsaaliases) {
			String stringRsaAlias = (String) rsaalias;
			Pkcs11Token.selectKey(stringRsaAlias);

			cert = loadCertificate(stringRsaAlias);

			// A certificate that fails to load on this second read is skipped instead of ending
			// the search.
			if (cert == null) {
				logger.warn("Для алиаса: [{}] отсутствует сертификат", stringRsaAlias);
				continue;
			}

			Date cert2ValidFrom = cert.getNotBefore();
			Date cert2ValidTo = cert.getNotAfter();

			// Same rule as in getCurrentCertificate. Example: aliases with certificates valid from
			// day 5 and day 12, both covering today, return the day-12 alias.
			if (!(currentDate.before(cert2ValidFrom) || currentDate.after(cert2ValidTo))) {
				if (cert1ValidFrom == null || cert1ValidFrom.before(cert2ValidFrom)) {
					cert1ValidFrom = cert2ValidFrom;
					aliasString = stringRsaAlias;
				}
			}
		}
		return aliasString;
	}

	/**
	 * Получение сертификата из токена
	 * @param alias алиас
	 * @return Сертификат
	 */
	private static X509Certificate loadCertificate(String alias) {
		X509Certificate cert = null;
		try {
			// Returns null both when the token has no certificate with this ID and when re-parsing
			// throws CertificateException; otherwise the certificate is rebuilt by a fresh X.509
			// factory from the token copy's encoding.
			X509Certificate certData = Pkcs11Token.getCertificate(alias);
			if (certData != null) {
				byte[] buff = certData.getEncoded();
				InputStream fis = new ByteArrayInputStream(buff);
				CertificateFactory cf = CertificateFactory.getInstance("X.509");
				cert = (X509Certificate) cf.generateCertificate(fis);
			} else {
				cert = certData;
			}
		} catch (CertificateException e) {
			logger.error("Ошибка получения сертификата [{}]", alias, e);
		}

		return cert;
	}
}
