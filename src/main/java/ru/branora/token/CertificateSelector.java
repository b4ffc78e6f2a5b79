/*
 * Picks, from a map of certificate entries, the certificate that is valid now and has the latest
 * notBefore among those whose signature algorithm name lacks "RSA", and returns it with its alias
 * and the map key that points to that alias. Certificates are fetched per alias through
 * Pkcs11Signer.findCertificate and rebuilt locally. A first pass over the map loads and filters, a
 * second pass over the kept aliases picks the winner, and an inner scan maps the chosen alias back
 * to a key.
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
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.branora.rsa.AutoRSA;

public final class CertificateSelector {
	private static final Logger logger = LoggerFactory.getLogger(AutoRSA.class);
	/**
	 * Поиск актуального сертификата и соответсвующего алиаса
	 * @param certificate записи сертификатов
	 * @return список тип: Х509 Сертификат, тип: String Два алиаса (произвольный и связанный с данным сертификатом)
	 */
	public static List selectValidCertificate(Map certificate){
		logger.debug("Получение актуального сертификата ГОСТ");
		Date currentDate = new Date();
		X509Certificate certString = null;
		Date cert1ValidFrom = null;
		String alias = null;
		String alias2 = null;
		// Collects the map values whose certificate signature algorithm name has no "RSA" in any
		// letter case; an entry whose certificate fails to load is skipped with a warning.
		List rsaaliases = new ArrayList<String>();

		for (Object aCertificate : certificate.entrySet()) {
			Map.Entry pairs = (Map.Entry) aCertificate;
			String cerAlias = (String) pairs.getValue();
			X509Certificate cert = loadCertificate(cerAlias, certificate);
			if (cert == null) {
				logger.warn("Для алиаса: [{}] отсутствует сертификат", cerAlias);
				continue;
			}
			String algorithm = cert.getSigAlgName();
			boolean rsaAlgorithm = StringUtils.containsIgnoreCase(algorithm, "RSA");
			if (!rsaAlgorithm) {
				rsaaliases.add(cerAlias);

			}
		}

		// Each kept alias is loaded a second time, so findCertificate runs twice per candidate.
		for (Object rsaalias : rsaaliases) {
			String stringRsaAlias = (String) rsaalias;
			X509Certificate currentRsaCert = loadCertificate(stringRsaAlias, certificate);
			Date cert2ValidFrom = currentRsaCert.getNotBefore();
			Date cert2ValidTo = currentRsaCert.getNotAfter();

			// A certificate counts only when now lies within notBefore..notAfter, both ends
			// included; among those the later notBefore wins, and on an equal notBefore the one
			// met first is kept because before() is strict. Example: candidates valid from day 10
			// and day 20, both still unexpired today, give the day-20 one.
			if (!(currentDate.before(cert2ValidFrom) || currentDate.after(cert2ValidTo))) {
				if (cert1ValidFrom == null || cert1ValidFrom.before(cert2ValidFrom)) {
					cert1ValidFrom = cert2ValidFrom;
					certString = currentRsaCert;
					alias = stringRsaAlias;

					// Finds the map key whose value equals the chosen alias; if several keys hold
					// it, the last in iteration order wins, and the scan reruns each time a newer
					// certificate replaces the pick.
					for (Object aCertificate : certificate.entrySet()) {
						Map.Entry pairs = (Map.Entry) aCertificate;
						if (alias.equals(pairs.getValue())) {
							alias2 = (String) pairs.getKey();
						}
					}
				}
			}
		}
		// The result order is fixed: index 0 is the certificate, 1 the alias, 2 the key; all three
		// are null when no candidate is valid now.
		List <Object> selectedCertificate = new ArrayList<>();
		selectedCertificate.add(certString);
		selectedCertificate.add(alias);
		selectedCertificate.add(alias2);
		return selectedCertificate;
	}

	/**
	 * Получение сертификата из токена
	 * @param alias алиас
	 * @param certificate записи сертификатов
	 * @return Сертификат типа X509
	 */
	private static X509Certificate loadCertificate(String alias, Map certificate) {
		X509Certificate cert = null;
		try {
			// The certificate is rebuilt from its DER encoding by a fresh X.509 factory; a
			// CertificateException is logged and yields null, which the first loop treats as a
			// missing certificate.
			X509Certificate certData = Pkcs11Signer.findCertificate(alias, certificate);
			byte[] buff = certData.getEncoded();
			InputStream fis = new ByteArrayInputStream(buff);
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			cert = (X509Certificate) cf.generateCertificate(fis);
		} catch (CertificateException e) {
			logger.error("Ошибка получения сертификата [{}]", alias, e);
		}
		return cert;
	}

}
