/*
 * Reissue procedure for JaCarta tokens. It opens the PKCS#11 slots, picks a valid certificate by
 * its object labels, logs in to the server by signing a server nonce, signs the application
 * contract and obtains the fsrarid. It then generates a new RSA key pair, requests a certificate
 * for it and stores both on the token. All HTTP steps share one client, and logout always runs in
 * finally.
 */
package ru.branora.rsa;

import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.http.impl.client.CloseableHttpClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.branora.token.CertificateSelector;
import ru.branora.token.Pkcs11Signer;
import ru.branora.token.TokenManager;
import ru.branora.token.TokenType;

public final class JacartaRsaProcedure {
    private static final Logger log = LoggerFactory.getLogger(AutoRSA.class);

    /**
     * Процедура перевыпуска RSA сертификата с устройства
     * @param pTokenConfig настройки устройства
     * @param pZConf настройки
     * @param pKeyVendor тип
     * @param pHttpClient клиент
     * @param pIsEgais флаг
     */
    public static void run(Map<String, Object> pTokenConfig, Properties pZConf, TokenType pKeyVendor, CloseableHttpClient pHttpClient,
                           boolean pIsEgais) {

        try {
            //Открываем JaCarta и ищем нужный сертификат
            final long[] slotIds = Pkcs11Signer.initSlots(pTokenConfig);
            final HashMap<String, Long> objects = Pkcs11Signer.readObjectLabels(slotIds);
            // authData is positional: certificate, then alias, then slot id as a string. The casts
            // below depend on that order.
            final List<?> authData = CertificateSelector.selectValidCertificate(objects);

            final X509Certificate currCert = (X509Certificate) authData.get(0);
            final String currAlias = (String) authData.get(1);
            // A slot id that is not numeric throws NumberFormatException; the finally block still
            // logs out.
            final long currSlot = Long.parseLong((String) authData.get(2));

            //Шаг 1
            final String serverNonce = EgaisRsaClient.fetchServerNonce(pHttpClient);
            System.out.println(serverNonce);
            log.debug("id_calculateResponse_serverNonce [{}]", serverNonce);

            //Шаг 2
            final Map<String, String> params = EgaisRsaClient.buildSignedParams(pZConf, serverNonce, currCert, currSlot,
                    (String) pTokenConfig.get("gostPassword"), currAlias, objects);
            // Of the signed parameters, only the "calculateResponse" entry is sent to log in.
            EgaisRsaClient.submitLogin(pHttpClient, params.get("calculateResponse"));

            //Шаг 3
            final String kppSrc = EgaisRsaClient.resolveKpp(pZConf, currCert);
            // The same gostPassword is used for the signature in step 2 and the contract signature
            // in step 3.
            String password = (String) pTokenConfig.get("gostPassword");
            final Map<String, String> certs = EgaisRsaClient.fetchApplicationData(pHttpClient, kppSrc, currCert);
            final Map<String, String> csrEgais = EgaisRsaClient.signContract(certs, currCert, currSlot, password);

            //Шаг 4
            final String fsrarid = EgaisRsaClient.fetchFsrarId(pHttpClient, kppSrc, pZConf, pIsEgais);

            // The new key pair is made only after the fsrarid is known, because the certificate
            // request is built from both.
            final KeyPair keyPair = TokenManager.generateKeyPair();

            final X509Certificate newCert = TokenManager.requestCertificate(pHttpClient, pZConf, fsrarid,
                    EgaisRsaClient.createCertificateRequest(keyPair, fsrarid), csrEgais);

            //Добавляем сертификат в токен
            TokenManager.saveCertificateToToken(fsrarid, newCert, keyPair.getPrivate(), pTokenConfig, pKeyVendor);
        } finally {
            Pkcs11Signer.logout();
        }
    }
}
