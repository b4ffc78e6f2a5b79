/*
 * Automates the EGAIS steps for requesting an RSA key over a caller-supplied Apache HttpClient.
 * fetchServerNonce reads a nonce from the login page. buildSignedParams or buildSignedParamsShort
 * return the KPP and a signed value from the certificate, and submitLogin posts a Base64 login
 * string and checks the reply. fetchFsrarId and fetchApplicationData query the service's JSON
 * place registry and pick one entry by KPP or by the askp property. The map from
 * fetchApplicationData feeds signContract or signContractShort, which build, Base64-encode and
 * sign the application text, while createCertificateRequest produces a PEM certificate request for
 * a key pair.
 */
package ru.branora.rsa;

import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.security.auth.x500.X500Principal;

import lombok.SneakyThrows;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.PKCS10CertificationRequestBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.branora.cert.CertificateIssuerCheck;
import ru.branora.token.Pkcs11Signer;
import ru.branora.token.Pkcs11Token;

/**
 * Основной клиент автоматизации выдачи RSA-ключей ЕГАИС.
 * <p>
 * Реализует полный цикл:
 * <ol>
 *   <li>Авторизацию в системе ЕГАИС</li>
 *   <li>Получение параметров заявки (ИНН, КПП, ФИО)</li>
 *   <li>Формирование и подписание заявки</li>
 * </ol>
 */
public final class EgaisRsaClient {

    private static final Logger LOGGER = LoggerFactory.getLogger(AutoRSA.class);

    /**
     * Отправка строки авторизации в ЕГАИС.
     *
     * @param httpClient    httpClient
     * @param base64String  строка авторизации
     */
    @SneakyThrows
    public static void submitLogin(CloseableHttpClient httpClient,
                                   String base64String) {

        // The catch rethrows every exception unchanged, so callers get the IOException for a
        // failed login or any HTTP error as is; @SneakyThrows lets checked exceptions out without
        // a throws clause.
        try {
            LOGGER.debug("Отправка запроса для авторизации");

            HttpPost httpPost = new HttpPost("https://service.egais.ru/login/authenticate");

            // The login string is sent as a single form field named val, URL-encoded into the POST
            // body by UrlEncodedFormEntity.
            BasicNameValuePair payload = new BasicNameValuePair("val", base64String);
            List<NameValuePair> login = new ArrayList<>();

            login.add(payload);

            httpPost.setEntity(new UrlEncodedFormEntity(login));

            CloseableHttpResponse authResponse = httpClient.execute(httpPost);

            String response = EntityUtils.toString(authResponse.getEntity(), StandardCharsets.UTF_8);
            LOGGER.trace("Получен ответ: [{}]", response);
            // Success is judged only by whether the returned page contains the phrase offering an
            // access key; any other page, including an HTTP error page, is collapsed to the marker
            // value "Ошибка" and treated below as a failed login.
            response = response.contains("Получить ключ доступа") ? response : "Ошибка";

            if ("Ошибка".equals(response)) {
                System.out.println("Ошибка входа в личный кабинет");
                LOGGER.error("Ошибка входа в личный кабинет");
                // The IOException has no message; the reason appears only in the console and log
                // lines above.
                throw new IOException();
            } else {
                System.out.println("Вход в личный кабинет выполнен успешно");
                LOGGER.info("Вход в личный кабинет выполнен успешно");
            }

        } catch (Exception err) {
            throw err;
        }
    }

    /**
     * Получение серверного nonce со страницы авторизации ЕГАИС.
     *
     * @param httpClient  httpClient
     */
    @SneakyThrows
    public static String fetchServerNonce(CloseableHttpClient httpClient) {

            LOGGER.debug("Запрос страницы для авторизации");
            System.out.println("Authorization");

            HttpGet authGet = new HttpGet("https://service.egais.ru/login");

            CloseableHttpResponse authResponse = httpClient.execute(authGet);
            String content = EntityUtils.toString(authResponse.getEntity(), StandardCharsets.UTF_8);

            byte[] bytes = content.getBytes(StandardCharsets.UTF_8);

            Document doc = Jsoup.parse(new String(bytes, StandardCharsets.UTF_8));
            LOGGER.trace("Получено [{}]", doc);

            // Jsoup returns null when no element has this id, so a login page without the nonce
            // field ends in a NullPointerException here; val() gives the element's form value.
            return doc.getElementById("id_calculateResponse_serverNonce").val();
    }

    /**
     * Получение FSRAR_ID из реестра ЕГАИС
     *
     * @param httpClient    httpClient
     * @param filter        КПП
     * @param prop          properties
     * @param isLegal       искать по КПП (иначе по параметру askp)
     * @return              FSRAR_ID
     */
    @SneakyThrows
    public static String fetchFsrarId(final CloseableHttpClient httpClient, final String filter,
                                  final Properties prop, boolean isLegal) {

            LOGGER.debug("Запрос на получение FSRAR_ID");
            HttpGet httpGet;

            // isLegal picks the registry endpoint: the places list filtered by the given KPP, or
            // the askp list filtered by the askp property exactly as configured.
            if (isLegal) {
                httpGet = new HttpGet("https://service.egais.ru/rsa/getplaces?filter=" + filter);
            } else {
                httpGet = new HttpGet("https://service.egais.ru/rsa/getaskp?filter=" + prop.getProperty("askp"));
            }

            CloseableHttpResponse response = httpClient.execute(httpGet);
            String jsonReply = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
            LOGGER.debug("Ответ запроса FSRAR_ID: [{}]", jsonReply);

            JSONParser jsonParser = new JSONParser();
            // The reply must be a JSON object; another top-level value fails the cast with
            // ClassCastException, and malformed JSON throws ParseException, passed on unchecked
            // through @SneakyThrows.
            JSONObject jsonObject = (JSONObject) jsonParser.parse(jsonReply);
            JSONArray jsonCommands = (JSONArray) jsonObject.get("places");

            // A reply with exactly one place is accepted without comparing its KPP or askp, so its
            // Owner_ID is returned whatever the filter was.
            if (jsonCommands.size() == 1) {
                JSONObject obj = (JSONObject)jsonCommands.get(0);
                String fsrarId = (String) obj.get("Owner_ID");
                LOGGER.info("FSRAR_ID найден: " + fsrarId);
                System.out.println("Received FSRAR_ID: " + fsrarId);
                return fsrarId;
            }

            // With zero or several places the first entry whose key matches, ignoring case, wins;
            // an empty list or no match falls through to the IllegalStateException, and a reply
            // without a places key makes jsonCommands null and throws NullPointerException on
            // size().
            for (int i = 0; i < jsonCommands.size(); i++) {
                JSONObject obj = (JSONObject) jsonCommands.get(i);

                String mainKey;
                String contractKey;

                if (isLegal) {
                    mainKey = filter;
                    contractKey = (String) obj.get("KPP");
                } else {
                    // For the askp search each '+' in the property becomes a space before
                    // comparison, so askp a+b matches an entry whose c field is "a b", while the
                    // query URL above used the unchanged value.
                    mainKey = prop.getProperty("askp").replaceAll("[+]", " ");
                    contractKey = (String) obj.get("c");
                }

                // equalsIgnoreCase returns false for a null contractKey, so entries lacking the
                // compared field are simply skipped.
                if (mainKey.equalsIgnoreCase(contractKey)) {
                    String fsrarId = (String) obj.get("Owner_ID");

                    LOGGER.info("FSRAR_ID найден: " + fsrarId);
                    System.out.println("Received FSRAR_ID: " + fsrarId);

                    return fsrarId;


                }
            }

        LOGGER.error("Не найден КПП, соответствующий КПП ГОСТ сертификата на ключе");
        throw new IllegalStateException("KPP no found");
    }

    /**
     * Построение параметров авторизации
     * с подписью для входа в личный кабинет.
     *
     * @param properties    properties
     * @param fsrarId       FSRAR_ID, полученный с помощью REST_API ЕГАИС
     * @param cert          сертификат
     * @param slotId        слот на токене
     * @param pin           пароль пользователя на ключе
     * @param initial       строка авторизации
     * @param files         параметры
     * @return              параметры
     */

    @SuppressWarnings("unchecked")
    @SneakyThrows
    public static Map buildSignedParams(final Properties properties,
                                        final String fsrarId,
                                        final X509Certificate cert,
                                        final long slotId,
                                        final String pin,
                                        final String initial,
                                        final Map files) {

        Map res = new HashMap();

        LOGGER.debug("OS: {} {}", SystemUtils.OS_NAME, SystemUtils.OS_ARCH);

        LOGGER.debug("Создание конверта с подписью");

        // If checkIssuer throws, nothing below runs, so no KPP is resolved and no token call is
        // made.
        CertificateIssuerCheck.checkIssuer(cert);
        // The KPP is empty for an INN outside the legal-entity rule of resolveKpp; otherwise it is
        // the nine-character configured value or the one from the certificate.
        res.put("KPP", resolveKpp(properties, cert));

        // SHA-1 of the DER-encoded certificate as 40 upper-case hex characters, used here for the
        // debug log.
        String digest = DigestUtils.sha1Hex(cert.getEncoded()).toUpperCase();

        LOGGER.debug("Получен отпечаток сертификата: [{}]", digest);

        // The token login with initial and files comes first, then buildUserAuthToken signs for
        // fsrarId with the same slot and PIN, and its result is stored under calculateResponse.
        Pkcs11Signer.loginAndFindKey(initial,
                    files, slotId, pin);

        String sign = Pkcs11Signer.buildUserAuthToken(cert, fsrarId, slotId, pin);
        LOGGER.debug("Подпись: [{}]", sign);
        System.out.println("Подпись: [{}]" + sign);

        res.put("calculateResponse", sign);

        return res;
    }

    /**
     * Построение параметров авторизации
     * с подписью для входа в личный кабинет.
     *
     * @param properties    properties
     * @param fsrarId       FSRAR_ID, полученный с помощью REST_API ЕГАИС
     * @param cert          сертификат
     * @param pin           пароль пользователя на ключе
     * @return              параметры
     */

    @SuppressWarnings("unchecked")
    public static Map buildSignedParamsShort(final Properties properties,
                                             final String fsrarId,
                                             final X509Certificate cert,
                                             final String pin) {

        // Same two keys as buildSignedParams, KPP and calculateResponse, but the signature comes
        // from Pkcs11Token.signUserAuth, which is given no slot or PIN here.
        Map res = new HashMap();

        LOGGER.debug("OS: {} {}", SystemUtils.OS_NAME, SystemUtils.OS_ARCH);
        LOGGER.debug("Создание конверта с подписью");
        CertificateIssuerCheck.checkIssuer(cert);
        res.put("KPP", resolveKpp(properties, cert));

        String sign = Pkcs11Token.signUserAuth(cert, fsrarId);
        LOGGER.debug("Подпись: [{}]", sign);
        System.out.println("Подпись: [{}]" + sign);

        res.put("calculateResponse", sign);
        return res;

    }

    /**
     * Корректировка КПП.
     */
    public static String resolveKpp(Properties properties, X509Certificate cert) {
        // Result is one of three values: empty for an INN outside the legal-entity rule, the
        // trimmed kpp property when it has exactly nine characters, or else the certificate field
        // from its fifth character on.
        String result;

        //ИНН владельца сертификата
        String inn = CertificateIssuerCheck.getSubjectField(cert, "OID.1.2.643.3.131.1.1");

        // A 10-character INN, or a 12-character one starting with "00", is treated as a legal
        // entity. Any other INN, such as a 12-character one starting with other digits, gives an
        // empty KPP, and the certificate need not hold a KPP field.
        if ((inn.length() == 12 && inn.startsWith("00")) || (inn.length() == 10)) {
            LOGGER.debug("ЮЛ. Необходима проверка КПП");
            //KPP из ГОСТ сертификата
            String kppCert = CertificateIssuerCheck.getSubjectField(cert, "OID.1.2.840.113549.1.9.2");
            // Drops the first four characters of the subject field. A value shorter than four
            // characters throws StringIndexOutOfBoundsException.
            kppCert = kppCert.substring(4);

            // kppCert is extracted before the configuration is read, so a legal-entity certificate
            // must carry that field even when the configured KPP ends up being returned.
            if (properties.containsKey("kpp")) {
                final String kpp = properties.getProperty("kpp").trim();
                // Example: a property of " 123456789 " trims to nine characters and is returned;
                // "12345" or an empty value falls back to kppCert without any error.
                if (kpp.length() == 9) {
                    LOGGER.debug("Берем КПП из конфига");
                    result = kpp;
                } else {
                    result = kppCert;
                }
            } else {
                result = kppCert;
                LOGGER.debug("В конфиге нет КПП, берем из ГОСТа");
            }
        } else {
            result = "";
            LOGGER.debug("ИП. Проверка КПП игнорируется");
        }

        return result;
    }

    /**
     * Формирование запроса на сертификат в формате PEM.
     */
    @SneakyThrows
    public static byte[] createCertificateRequest(KeyPair keyPair, String serialNumber) {

            // The serial number becomes the CN and the other attributes get fixed one-letter
            // values; because the serial is spliced into the RFC 2253 name string, a comma inside
            // it would start another attribute.
            PublicKey pub = keyPair.getPublic();
            PrivateKey priv = keyPair.getPrivate();
            String serNum = serialNumber;
            String subject = "CN=" + serNum + ",OU=OU,O=O,L=L,S=S,C=C";

            LOGGER.info("Создание запроса на сертификат");
            //формирование запроса на сертификат
            PKCS10CertificationRequestBuilder certBuilder =
                    new JcaPKCS10CertificationRequestBuilder(new X500Principal(subject),
                            pub);
            // The request is signed with SHA1withRSA by the pair's own private key, so keyPair
            // must be an RSA pair for build to succeed.
            JcaContentSignerBuilder csBuilder =
                    new JcaContentSignerBuilder("SHA1withRSA");
            ContentSigner signer = csBuilder.build(priv);
            PKCS10CertificationRequest cert = certBuilder.build(signer);

            StringWriter str = new StringWriter();
            JcaPEMWriter pemWrt = new JcaPEMWriter(str);
            pemWrt.writeObject(cert);
            // Closing the PEM writer flushes its buffered text into the StringWriter, so str must
            // only be read after close.
            pemWrt.close();
            // Replacing both words turns the header "-----BEGIN CERTIFICATE REQUEST-----" into
            // "-----BEGIN NEW CERTIFICATE REQUEST-----", and the END line likewise.
            String res = StringUtils.replaceEach(str.toString(), new String[] {"BEGIN", "END"},
                    new String[] {"BEGIN NEW", "END NEW"});

            return res.getBytes();
    }

    /**
     * получение данных для генерации заявки
     */
    @SuppressWarnings("unchecked")
    @SneakyThrows
    public static Map fetchApplicationData(CloseableHttpClient httpClient,
                                           String KPP,
                                           X509Certificate cert) {


        Map res = new HashMap();
        String surname = CertificateIssuerCheck.getSubjectField(cert, "SURNAME");
        String givenName = CertificateIssuerCheck.getSubjectField(cert, "GIVENNAME");

        String FIO = surname + " " + givenName;
        LOGGER.debug("ФИО: [{}]", surname + " " + givenName);
        System.out.println("FIO: " + surname + " " + givenName);

        LOGGER.debug("Запрос на получение данных для заполнения заявки");

        // Same places endpoint that fetchFsrarId uses for legal entities, here with after=0 and
        // the KPP as filter.
        HttpGet httpGet = new HttpGet("https://service.egais.ru/rsa/getplaces?after=0&filter=" + KPP);

        CloseableHttpResponse httpResponse = httpClient.execute(httpGet);

        String jsonReply = EntityUtils.toString(httpResponse.getEntity(), StandardCharsets.UTF_8);
        LOGGER.debug("Ответ на получение данных для заполнения заявки: [{}]", jsonReply);

        JSONParser jsonParser = new JSONParser();
        JSONObject jsonObject = (JSONObject) jsonParser.parse(jsonReply);
        JSONArray jsonCommands = (JSONArray) jsonObject.get("places");

        // As in fetchFsrarId, a single entry is taken without comparing its KPP and its own KPP is
        // stored; with several, the first case-insensitive match is used, and an empty list or no
        // match ends in the IllegalStateException at the end.
        if (jsonCommands.size() == 1) {
            String fullName = (String) ((JSONObject)jsonCommands.get(0)).get("Full_Name");
            LOGGER.debug("Наименование организации найдено: " + fullName);
            System.out.println("Received full name: " + fullName);

            String inn = (String) ((JSONObject)jsonCommands.get(0)).get("INN");
            LOGGER.debug("ИНН найден: " + inn);
            System.out.println("Received INN: " + inn);

            String kpp = (String) ((JSONObject)jsonCommands.get(0)).get("KPP");
            LOGGER.debug("КПП найден: " + kpp);
            System.out.println("Received KPP: " + kpp);

            String factAdress = (String) ((JSONObject)jsonCommands.get(0)).get("Fact_Address");
            LOGGER.debug("Фактический адрес найден: " + factAdress);
            System.out.println("Received actual address: " + factAdress);

            // The five keys fio, fullName, INN, KPP and factAdress are the ones signContract and
            // signContractShort read into the application text.
            res.put("fio", FIO);
            res.put("fullName", fullName);
            res.put("INN", inn);
            res.put("KPP", kpp);
            res.put("factAdress", factAdress);

            return res;
        } else {
            for (int i = 0; i < jsonCommands.size(); i++) {
                JSONObject obj = (JSONObject) jsonCommands.get(i);

                String kppFromReply;
                kppFromReply = (String) obj.get("KPP");

                if (KPP.equalsIgnoreCase(kppFromReply)) {
                    String fullName = (String) obj.get("Full_Name");
                    LOGGER.debug("Наименование организации найдено: " + fullName);
                    System.out.println("Received full name: " + fullName);

                    String inn = (String) obj.get("INN");
                    LOGGER.debug("ИНН найден: " + inn);
                    System.out.println("Received INN: " + inn);

                    String factAdress = (String) obj.get("Fact_Address");
                    LOGGER.debug("Фактический адрес найден: " + factAdress);
                    System.out.println("Received actual address: " + factAdress);

                    res.put("fio", FIO);
                    res.put("fullName", fullName);
                    res.put("INN", inn);
                    res.put("KPP", kppFromReply);
                    res.put("factAdress", factAdress);

                    return res;
                }
            }
        }

        LOGGER.error("Не найден КПП, соответствующий КПП ГОСТ сертификата на ключе");
        throw new IllegalStateException("KPP no found");
    }

    /**
     * Builds the application text from the map returned by fetchApplicationData plus the current
     * date, Base64-encodes its UTF-8 bytes and signs that Base64 string through
     * Pkcs11Signer.signData with the given slot and PIN. The result holds the signed output under
     * contract and the Base64 text under contract_raw. A missing map key appears as "null" in the
     * text, since string concatenation turns null into that word.
     */
    @SuppressWarnings("unchecked")
    @SneakyThrows
    public static Map signContract(Map mapParams,
                                   X509Certificate cert,
                                   long slotId,
                                   String pin) {
        Map res = new HashMap();

        LOGGER.debug("OS: {} {}", SystemUtils.OS_NAME, SystemUtils.OS_ARCH);

        LOGGER.debug("Создание конверта с подписью");

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.dd.MM");
        // Calendar.getInstance takes the JVM default time zone and locale, so the date in the text
        // follows the machine's clock settings.
        Calendar calendar = Calendar.getInstance();

        String date = sdf.format(calendar.getTime());

        String contract =
                "Заявка на выдачу RSA-ключа " + mapParams.get("fullName") + " в лице " + mapParams.get("fio")
                + " подтверждает, и соглашается с Условиями выдачи Росалкогольрегулированием RSA-ключей, "
                + "текст которых содержится на https://service.egais.ru&lt;/a&gt;, "
                + "и просит выдать RSA-ключ для использования по месту осуществления деятельности, "
                + "со следующими реквизитами: ИНН: " + mapParams.get("INN") + ", КПП: "
                + mapParams.get("KPP") + ", " + mapParams.get("factAdress") + " " + date + " Достоверность "
                + "указанных сведений подтверждаю.";

        System.out.println(contract);
        // The Base64 of the UTF-8 bytes is what gets signed: for example the letters "Аб" become
        // bytes D0 90 D0 B1 and then the string "0JDQsQ==".
        byte[] bytes = Base64.encodeBase64(contract.getBytes(StandardCharsets.UTF_8));

        // Base64 output is plain ASCII, so reading it as UTF-8 gives the same characters; from
        // here contract holds the encoded form, which is also returned as contract_raw.
        contract = new String(bytes, "UTF-8");

        String data = Pkcs11Signer.signData(contract, cert, slotId, pin);

        LOGGER.debug("Данные подписаны");

        res.put("contract", data);
        res.put("contract_raw", contract);

        return res;
    }


    /**
     * Builds the same text, encoding and result keys as signContract, but signs with
     * Pkcs11Token.sign using only the certificate; no slot or PIN reaches the signing call.
     */
    @SuppressWarnings("unchecked")
    @SneakyThrows
    public static Map signContractShort(Map mapParams,
                                   X509Certificate cert,
                                   String pin) {
        Map res = new HashMap();

        LOGGER.debug("OS: {} {}", SystemUtils.OS_NAME, SystemUtils.OS_ARCH);
        LOGGER.debug("Создание конверта с подписью");

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.dd.MM");
        Calendar calendar = Calendar.getInstance();

        String date = sdf.format(calendar.getTime());

        String contract =
                "Заявка на выдачу RSA-ключа " + mapParams.get("fullName") + " в лице " + mapParams.get("fio")
                        + " подтверждает, и соглашается с Условиями выдачи Росалкогольрегулированием RSA-ключей, "
                        + "текст которых содержится на https://service.egais.ru&lt;/a&gt;, "
                        + "и просит выдать RSA-ключ для использования по месту осуществления деятельности, "
                        + "со следующими реквизитами: ИНН: " + mapParams.get("INN") + ", КПП: "
                        + mapParams.get("KPP") + ", " + mapParams.get("factAdress") + " " + date + " Достоверность "
                        + "указанных сведений подтверждаю.";

        System.out.println(contract);
        // As in signContract, the UTF-8 bytes of the text are Base64-encoded, and that encoded
        // string, not the raw text, is what is signed and returned as contract_raw.
        byte[] bytes = Base64.encodeBase64(contract.getBytes(StandardCharsets.UTF_8));

        contract = new String(bytes, "UTF-8");

        String data = Pkcs11Token.sign(contract, cert);

        LOGGER.debug("Данные подписаны");

        res.put("contract", data);
        res.put("contract_raw", contract);

        return res;
    }


}
