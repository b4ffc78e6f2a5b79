/*
 * Picks a token type, builds its PKCS#11 settings, obtains an RSA certificate over HTTP and writes
 * the key and certificate onto the token. detectToken stores its result in the static
 * selectedToken, and removeOldEntries later reads it to decide which old aliases to delete. For
 * that reason detectToken should run before saveCertificateToToken. A typical sequence is:
 * generateKeyPair makes the key in the JVM, requestCertificate exchanges a request for a
 * certificate, and saveCertificateToToken stores both through a temporary SunPKCS11 provider
 * configured from the buildTokenConfig map. That map's "library", "libasep" and "rsaPassword" keys
 * are the ones read here.
 */
package ru.branora.token;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import lombok.SneakyThrows;

import org.apache.commons.lang.SystemUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.usb4java.Context;
import org.usb4java.Device;
import org.usb4java.DeviceDescriptor;
import org.usb4java.DeviceList;
import org.usb4java.LibUsb;
import org.usb4java.LibUsbException;

import ru.branora.rsa.AutoRSA;

import sun.security.pkcs11.SunPKCS11;

/**
 * Этот класс нужен для того, чтобы определить какой токен выбран, сгенерировать запрос на сертификат, записать
 * сертификат на токен
 */
public final class TokenManager {

    /**
     * Shared state. detectToken writes it and removeOldEntries reads it. It starts as EMPTY, and
     * with EMPTY no old entries are removed.
     */
    private static TokenType selectedToken = TokenType.EMPTY;

    private static final Logger log = LoggerFactory.getLogger(AutoRSA.class);


    /**
     * Определяем, какой токен выбран.
     *
     * @param settings properties для подключения
     * @return выбранный токен
     */
    public static TokenType detectToken(Properties settings) {
        // USB vendor IDs, compared against each device's idVendor() when the selected.token
        // property is absent.
        final int vendorIdJacarta = 0x24DC;
        final int vendorIdRutoken = 0xA89;
        final int vendorIdMskey = 0x2CE4;

        final Context context = new Context();

        // libusb reports failures as negative codes. The same check follows each libusb call
        // below.
        int result = LibUsb.init(context);
        if (result < 0) {
            log.error("Unable to initialize libusb");
            throw new LibUsbException("Unable to initialize libusb", result);
        }

        final DeviceList list = new DeviceList();
        result = LibUsb.getDeviceList(context, list);
        if (result < 0) {
            log.error("Unable to get device list");
            throw new LibUsbException("Unable to get device list", result);
        }

        // The finally block frees the device list and exits the context on every return from this
        // try, including the early returns from the property branch.
        try {
            log.debug("Check properties for selected token");
            System.out.println("Check properties for selected token");
            // A missing selected.token makes getProperty return null, so equalsIgnoreCase throws
            // NullPointerException. The catch below treats that as the signal to detect the token
            // from the USB bus instead.
            try {
                // Тип Jacarta
                if (settings.getProperty("selected.token").equalsIgnoreCase("jacarta")) {
                    log.debug("Selected token is " + settings.getProperty("selected.token"));
                    System.out.println("Selected token is " + settings.getProperty("selected.token"));
                    selectedToken = TokenType.JACARTA;
                    return TokenType.JACARTA;
                }
                // Тип Rutoken
                else if (settings.getProperty("selected.token").equalsIgnoreCase("rutoken")) {
                    log.debug("Selected token is " + settings.getProperty("selected.token"));
                    System.out.println("Selected token is " + settings.getProperty("selected.token"));
                    selectedToken = TokenType.RUTOKEN;
                    return TokenType.RUTOKEN;
                }
                // Тип MSKEY
                else if (settings.getProperty("selected.token").equalsIgnoreCase("mskey")) {
                    log.debug("Selected token is " + settings.getProperty("selected.token"));
                    System.out.println("Selected token is " + settings.getProperty("selected.token"));
                    selectedToken = TokenType.MSKEY;
                    return TokenType.MSKEY;
                }

            } catch (NullPointerException e) {
                // Параметра selected.token нет - определяем токен по Vendor ID
                log.debug("Empty parameter 'selected token'");
                System.out.println("Empty parameter 'selected token'");

                log.debug("Get token via Vendor ID");
                System.out.println("Get token via Vendor ID");

                // The first device whose vendor ID matches wins, in libusb's enumeration order. A
                // non-matching device sets EMPTY and the scan continues, so with devices present
                // but none matching, the result is EMPTY.
                for (Device device : list) {
                    final DeviceDescriptor descriptor = new DeviceDescriptor();
                    result = LibUsb.getDeviceDescriptor(device, descriptor);
                    if (result < 0) {
                        log.error("Unable to read device descriptor");
                        throw new LibUsbException("Unable to read device descriptor", result);
                    }
                    switch (descriptor.idVendor()) {
                        case vendorIdRutoken: {
                            selectedToken = TokenType.RUTOKEN;
                            return TokenType.RUTOKEN;
                        }
                        case vendorIdJacarta: {
                            selectedToken = TokenType.JACARTA;
                            return TokenType.JACARTA;
                        }
                        case vendorIdMskey: {
                            selectedToken = TokenType.MSKEY;
                            return TokenType.MSKEY;
                        }
                        default: {
                            selectedToken = TokenType.EMPTY;
                        }
                    }
                }
                return selectedToken;
            }
        } finally {
            // The true argument also unreferences each device, so the Device objects from the loop
            // must not be used after this.
            LibUsb.freeDeviceList(list, true);
            LibUsb.exit(context);
        }

        // Reached only when selected.token is set to something other than the three known names,
        // for example "foo". Then no USB scan happens and selectedToken is left unchanged.
        return TokenType.EMPTY;
    }

    /**
     * Записываем сертификат на токен. Токен может быть как чистым, так и содержащим сертификат.
     *
     * @param full_url суффикс алиаса записи на токене
     * @param cert     сертификат из сервиса
     * @param key      private key
     * @param config   конфигурационная информация для SunCryptographer
     * @param token    выбранный токен
     */
    @SneakyThrows
    public static void saveCertificateToToken(String full_url, X509Certificate cert, PrivateKey key, Map config, TokenType token) {
        System.out.println("Save certificate");
        log.info("Запись сертификата и ключей на токен");
        // Создаем параметры для провайдера
        Properties settings = new Properties();
        settings.setProperty("name", "AUTORSA");
        File lib;
        // JACARTA tokens are written through the "libasep" library, which buildTokenConfig adds
        // only for that type. Every other type uses "library".
        if (token == TokenType.JACARTA) {
            lib = Paths.get((String) config.get("libasep")).toFile();
        } else {
            lib = new File((String) config.get("library"));
        }
        settings.setProperty("library", lib.getAbsolutePath());
        settings.setProperty("showInfo", "true");
        settings.setProperty("slotListIndex", "0");
        // Turns Properties.toString(), e.g. "{name=AUTORSA, showInfo=true, ...}", into key=value
        // lines. The braces are stripped and ", " becomes CRLF. The line order follows the
        // Hashtable and is not fixed. A value containing ", " would be split across lines.
        String cfg = settings.toString().replaceAll("^\\{|\\}$", "");
        cfg = cfg.replaceAll(", ", "\r\n");
        log.debug("pkcs config: [{}]", cfg);
        // Внедряемся в систему
        Security.addProvider(new SunPKCS11().configure("--" + cfg));
        // The provider added just above is configured from that text with a "--" prefix, which
        // makes SunPKCS11.configure read it as inline configuration rather than a file path. Its
        // resulting name "SunPKCS11-AUTORSA" is what this "PKCS11" keystore and the finally block
        // rely on.
        KeyStore pkcs11KeyStore = KeyStore.getInstance("PKCS11");
        // The provider is removed even on failure. Security.addProvider does nothing when a
        // provider with the same name is already installed, so leaving it in place would keep a
        // stale configuration on the next call.
        try {
            // Пин-код нужно преобразовать в char массив
            String pwd = (String) config.get("rsaPassword");
            // Loading with a null stream and the PIN logs in to the token. A wrong PIN throws
            // here, and the entries are left untouched.
            pkcs11KeyStore.load(null, pwd.toCharArray());
            // Old entries are removed before the new one is written, so the new alias is not
            // caught by the deletion.
            removeOldEntries(pkcs11KeyStore);
            KeyStore.PrivateKeyEntry entry = new KeyStore.PrivateKeyEntry(key,
                    new X509Certificate[]{cert});
            //записываем данные в контейнер
            pkcs11KeyStore.setEntry("FSRAR-RSA-" + full_url, entry, null);
            log.info("Данные успешно записаны на токен");
        } finally {
            //Отключаем провайдер.
            Security.removeProvider("SunPKCS11-AUTORSA");
        }
    }

    /**
     * Удаляет предыдущие записи на токене: для MSKEY только записи RSA, для JaCarta все
     */
    @SneakyThrows
    private static void removeOldEntries(KeyStore pkcs11KeyStore) {
        // Aliases are first copied into a list, so entries are deleted only after the enumeration
        // is finished.
        Enumeration<String> aliases = pkcs11KeyStore.aliases();
        log.debug("Выводим список алиасов");
        List<String> old = new ArrayList<>();
        while (aliases.hasMoreElements()) {
            String alias = aliases.nextElement();
            old.add(alias);
            log.debug("Алиас [{}]", alias);
        }
        for (String alias : old) {
            log.debug("Удаление [{}]", alias);
            // MSKEY deletes only aliases containing "RSA", case-sensitive. For example, of
            // "FSRAR-RSA-a" and "GOST-1", only the first goes. JACARTA deletes every alias. Other
            // types delete nothing.
            if (selectedToken == TokenType.MSKEY) {
                if (alias.contains("RSA")) {
                    pkcs11KeyStore.deleteEntry(alias);
                }
            } else if (selectedToken == TokenType.JACARTA) {
                pkcs11KeyStore.deleteEntry(alias);
            }
        }
    }

    /**
     * Отсылает на сервер запрос на получение сертификата
     *
     * @param httpClient  клиент
     * @param settings    настройки
     * @param cn          CN
     * @param certRequest сгенерированный запрос на сертификат
     * @param config      параметры
     * @return сертификат
     */
    @SneakyThrows
    public static X509Certificate requestCertificate(CloseableHttpClient httpClient, Properties settings, String cn, byte[] certRequest, Map config) {
        System.out.println("Post certificate request");
        log.debug("Отправка запроса на сертификат на сервер");
        HttpPost postRequest = new HttpPost(
                "https://service.egais.ru/rsa/generate"
        );
        // Without is.test.certificate, the request is sent as a test request ("true").
        final String testOrProduction = settings.getProperty("is.test.certificate", "true");
        NameValuePair testPair = new BasicNameValuePair("test", testOrProduction);
        //контракт, на основании которого получаем сертификат
        NameValuePair contractPair = new BasicNameValuePair("contract", (String) config.get("contract"));
        //сам запрос на сертификат
        NameValuePair certRequestPair = new BasicNameValuePair("cert_request", new String(certRequest, StandardCharsets.UTF_8));
        //Common Name
        NameValuePair cnPair = new BasicNameValuePair("cn", cn);
        //Исходные данные контракта
        NameValuePair contract_raw = new BasicNameValuePair("contract_raw", (String) config.get("contract_raw"));

        List<NameValuePair> params = new ArrayList<>();
        params.add(testPair);
        params.add(cnPair);
        params.add(certRequestPair);
        params.add(contractPair);
        params.add(contract_raw);

        // The five fields are sent as an application/x-www-form-urlencoded body in UTF-8.
        postRequest.setEntity(new UrlEncodedFormEntity(params, StandardCharsets.UTF_8));
        CloseableHttpResponse response1 = httpClient.execute(postRequest);

        // The whole response body is read as UTF-8 JSON. A non-JSON body makes parser.parse throw,
        // which SneakyThrows passes on unchecked.
        String responseajson = EntityUtils.toString(response1.getEntity(), StandardCharsets.UTF_8);
        // Разбираем ответ
        JSONParser parser = new JSONParser();
        JSONObject suggetJson = (JSONObject) parser.parse(responseajson);
        // A response without a "cert" field gives null here, and getBytes on the next line then
        // throws NullPointerException.
        String certif = (String) suggetJson.get("cert");
        // getBytes uses the platform charset. CertificateFactory accepts either PEM text or DER
        // bytes from the stream.
        ByteArrayInputStream in = new ByteArrayInputStream(certif.getBytes());
        CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
        System.out.println("Certificate is received");
        log.debug("Сертификат получен: [{}]", responseajson);
        return (X509Certificate) certFactory.generateCertificate(in);
    }

    /**
     * Генерация ключевой пары для запроса сертификата
     *
     * @return KeyPair пара для генерации сертификата
     */
    @SneakyThrows
    public static KeyPair generateKeyPair() {
        System.out.println("Generate certificate request");
        log.debug("Генерация ключевой пары");
        KeyPairGenerator kpg;
        kpg = KeyPairGenerator.getInstance("RSA");
        // Generates a 2048-bit RSA key with the default provider.
        kpg.initialize(2048);
        // The pair is created in memory, not on the token. The private key reaches the token only
        // later, through saveCertificateToToken.
        return kpg.generateKeyPair();
    }

    /**
     * Конфигурирует параметры SunCryptographer
     *
     * @param tokenType Тип подключаемого токена
     * @param settings  настройки из файла
     * @return map с настройками для SunCryptographer
     */
    public static Map buildTokenConfig(TokenType tokenType, Properties settings) {
        String library;
        String gostPassword;
        String rsaPassword;

        Map map = new HashMap<>();

        // On Linux both "library.path" and "libasep.path" can override the defaults. Any type
        // other than JACARTA or RUTOKEN, including MSKEY and EMPTY, falls through to the last
        // default library.
        if (SystemUtils.IS_OS_LINUX) {
            if (tokenType == TokenType.JACARTA) {
                library = Paths.get(settings.getProperty("library.path", "/opt/utm/lib/libjcPKCS11-2.so")).toString();
                map.put("libasep", Paths.get(settings.getProperty("libasep.path", "/opt/utm/lib/libASEP11.so")).toString());
            } else if (tokenType == TokenType.RUTOKEN) {
                library = Paths.get(settings.getProperty("library.path", "/opt/utm/lib/librtpkcs11ecp.so")).toString();
            } else {
                library = Paths.get(settings.getProperty("library.path", "/usr/lib/libisbc_pkcs11_main.so")).toString();
            }
        } else if (SystemUtils.IS_OS_WINDOWS && SystemUtils.OS_ARCH.contains("amd64")) {
            if (tokenType == TokenType.JACARTA) {
                library = Paths.get(settings.getProperty("library.path", "C:\\Windows\\System32\\jcPKCS11-2.dll")).toString();
                // On Windows the "libasep" path is fixed and has no settings override, unlike on
                // Linux.
                map.put("libasep", Paths.get("C:\\Windows\\System32\\asepkcs.dll").toString());
            } else if (tokenType == TokenType.RUTOKEN) {
                library = Paths.get(settings.getProperty("library.path", "C:\\Windows\\System32\\rtpkcs11ecp.dll")).toString();
            } else {
                library = Paths.get(settings.getProperty("library.path", "C:\\Windows\\System32\\isbc_pkcs11_main.dll")).toString();
            }
        } else if (tokenType == TokenType.JACARTA) {
            library = Paths.get(settings.getProperty("library.path", "C:\\Windows\\SysWOW64\\jcPKCS11-2.dll")).toString();
            map.put("libasep", Paths.get("C:\\Windows\\SysWOW64\\asepkcs.dll").toString());
        } else if (tokenType == TokenType.RUTOKEN) {
            library = Paths.get(settings.getProperty("library.path", "C:\\Windows\\SysWOW64\\rtpkcs11ecp.dll")).toString();
        } else {
            library = Paths.get(settings.getProperty("library.path", "C:\\Windows\\SysWOW64\\isbc_pkcs11_main.dll")).toString();
        }

        // The default PINs depend only on the token type, and "gost.password" and "rsa.password"
        // override them for every type.
        if (tokenType == TokenType.JACARTA) {
            gostPassword = settings.getProperty("gost.password", "0987654321");
            rsaPassword = settings.getProperty("rsa.password", "11111111");
        } else {
            gostPassword = settings.getProperty("gost.password", "12345678");
            rsaPassword = settings.getProperty("rsa.password", "12345678");
        }


        // "library" is always set, so callers can read it for any token type.
        map.put("library", library);
        map.put("gostPassword", gostPassword);
        map.put("rsaPassword", rsaPassword);

        // Only RUTOKEN ("0") and MSKEY ("1") get a "slotIndex". For JACARTA and EMPTY the key is
        // absent, so a lookup returns null.
        if (tokenType == TokenType.RUTOKEN) {
            map.put("slotIndex", "0");
        } else if (tokenType == TokenType.MSKEY) {
            map.put("slotIndex", "1");
        }

        return map;
    }
}
