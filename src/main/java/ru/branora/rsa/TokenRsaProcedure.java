/*
 * Reissue procedure for every token type except JaCarta. It follows the same four steps as the
 * JaCarta flow. The token session is opened by logging in on the first slot that
 * Pkcs11Token.initialize returns. The current certificate and alias come from CurrentCertificate,
 * and the "Short" signing variants take the alias instead of a slot and password.
 */
package ru.branora.rsa;

import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.Properties;

import org.apache.http.impl.client.CloseableHttpClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.branora.token.CurrentCertificate;
import ru.branora.token.Pkcs11Token;
import ru.branora.token.TokenManager;
import ru.branora.token.TokenType;

public final class TokenRsaProcedure {
    private static final Logger log = LoggerFactory.getLogger(AutoRSA.class);

    public static void run(Map<String, Object> pTokenConfig, Properties zConf, TokenType pKeyVendor, CloseableHttpClient httpClient,
                           boolean zIsEgais) {

        try {
            // Only the first returned id is used for login. An empty array throws
            // ArrayIndexOutOfBoundsException, and logout still runs.
            final long[] zIds = Pkcs11Token.initialize(pTokenConfig);
            Pkcs11Token.login(zIds[0], (String) pTokenConfig.get("gostPassword"));

            // The current certificate and alias are read only after login has run.
            final X509Certificate currCert = CurrentCertificate.getCurrentCertificate();

            String currAlias = CurrentCertificate.getCurrentAlias();
            //Шаг 1

            final String serverNonce = EgaisRsaClient.fetchServerNonce(httpClient);
            System.out.println(serverNonce);
            log.debug("id_calculateResponse_serverNonce [{}]", serverNonce);

            //Шаг 2
            final Map<String, String> params = EgaisRsaClient.buildSignedParamsShort(zConf, serverNonce, currCert, currAlias);
            EgaisRsaClient.submitLogin(httpClient, params.get("calculateResponse"));

            //Шаг 3
            final String kppSrc = EgaisRsaClient.resolveKpp(zConf, currCert);
            final Map<String, String> certs = EgaisRsaClient.fetchApplicationData(httpClient, kppSrc, currCert);
            // Unlike the JaCarta flow, no slot or password is passed; the signature is made by
            // alias alone.
            final Map<String, String> csrEgais = EgaisRsaClient.signContractShort(certs, currCert, currAlias);

            //Шаг 4
            final String fsrarid = EgaisRsaClient.fetchFsrarId(httpClient, kppSrc, zConf, zIsEgais);

            // The key pair is generated after the fsrarid is fetched, since the certificate
            // request needs both.
            final KeyPair keyPair = TokenManager.generateKeyPair();

            final X509Certificate newCert = TokenManager.requestCertificate(httpClient, zConf, fsrarid,
                    EgaisRsaClient.createCertificateRequest(keyPair, fsrarid), csrEgais);

            //Добавляем сертификат в токен
            TokenManager.saveCertificateToToken(fsrarid, newCert, keyPair.getPrivate(), pTokenConfig, pKeyVendor);

        } finally {
            //logout
            Pkcs11Token.logout();
        }
    }



}
