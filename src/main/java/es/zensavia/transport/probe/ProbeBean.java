package es.zensavia.transport.probe;

import es.zensavia.transport.CertificateEncoder;
import es.zensavia.transport.ReceiptUtils;
import es.zensavia.transport.CrlChecker;
import es.zensavia.transport.config.AppConfig;
import es.zensavia.transport.document.DocumentEntry;
import es.zensavia.transport.document.DocumentTicket;
import es.zensavia.transport.pki.PkiCertificates;
import es.zensavia.transport.resources.VersionInfo;
import es.zensavia.transport.AppContext;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.branora.crypto.GostCrypto;

/**
 * Компонент для контроля состояния TransportService.
 *
 */

public class ProbeBean {

    private final static Logger logger = LoggerFactory.getLogger(ProbeBean.class);

    /**
     * Возвращает количество неотправленных данных.
     *
     * @return количество неотправленных данных.
     */
    public String getUnsentTicketsCount() {
        // статусы 8 и 0
        return String.valueOf(AppContext.getInstance().getTicketStore().countByStatus(new Integer[]{8, 0}));
    }

    /**
     * Возвращает общее количество данных.
     *
     * @return общее количество данных.
     */
    public String getTotalTicketsCount() {
        return String.valueOf(AppContext.getInstance().getTicketStore().count());
    }

    /**
     * Возвращает CN (Common Name) сертификата.
     *
     * @return CN сертификата.
     */
    public String getCertificateCN() {
        return PkiCertificates.getInstance().getCommonName();
    }

    /**
     * Возвращает количество дней до истечения срока действия RSA сертификата.
     *
     * @return количество дней до истечения срока действия RSA сертификата.
     * @exception IllegalStateException Срок действия RSA сертификата истек.
     */
    public String getCertificateRSABestBefore() {

        long calculatedTime = PkiCertificates.getInstance().getCertificate().getNotAfter().getTime() - System.currentTimeMillis();
        // The conversion truncates toward zero, so 36 hours left gives 1, and up to 23 h 59 m past
        // the expiry date still gives 0 and is not reported as expired.
        long calculatedDays = TimeUnit.DAYS.convert(calculatedTime, TimeUnit.MILLISECONDS);
        if (calculatedDays < 0) {
            throw new IllegalStateException("Срок действия RSA сертификата истек");
        }

        return String.valueOf(calculatedDays);
    }

    /**
     * Возвращает внутреннее представление RSA сертификата ключа.
     *
     * @return строка с представлением RSA сертификата ключа.
     */
    public String getCertificateRSA() {
        try {
            return CertificateEncoder.encode(PkiCertificates.getInstance().getCertificate());
        } catch (CertificateEncodingException ex) {
            String message = "Ошибка сериализации сертификата RSA ключа";
            // The cause is only logged here. The thrown exception carries just the message.
            logger.error(message, ex);
            throw new IllegalStateException(message);
        }
    }

    /**
     * Возвращает внутреннее представление ГОСТ сертификата ключа.
     *
     * @return строка с представлением ГОСТ сертификата ключа.
     */
    public String getCertificateGOST() {
        try {
            return CertificateEncoder.encode(GostCrypto.getInstance().getCertificate());
        } catch (IOException | GeneralSecurityException ex) {
            String message = "Ошибка сериализации сертификата ГОСТ ключа";
            logger.error(message, ex);
            throw new IllegalStateException(message);
        }
    }

    /**
     * Возвращает количество дней до истечения срока действия ГОСТ сертификата.
     *
     * @return количество дней до истечения срока действия ГОСТ сертификата.
     * @exception IllegalStateException Срок действия ГОСТ сертификата истек.
     */
    public String getCertificateGOSTBestBefore() {
        String message = "Срок действия ГОСТ сертификата истек";
        long calculatedTime;
        long calculatedDays;
        try {
            calculatedTime = GostCrypto.getInstance().getCertificate().getNotAfter().getTime() - System.currentTimeMillis();
            // The same truncation as the RSA variant applies: 12 hours past expiry still yields
            // "0".
            calculatedDays = TimeUnit.DAYS.convert(calculatedTime, TimeUnit.MILLISECONDS);
            if (calculatedDays < 0) {
                throw new IllegalStateException(message);
            }
            return String.valueOf(calculatedDays);
        } catch (IllegalStateException ex) {
            // Only the "no suitable certificate" store message is rewritten to the expiry message;
            // any other IllegalStateException, including the expiry one thrown just above inside
            // this try, is rethrown unchanged.
            if (ex.getMessage().equalsIgnoreCase("ГОСТ хранилище не содержит подходящего сертификата")) {
                logger.error(message, ex);
                throw new IllegalStateException(message);
            }
            throw ex;
        } catch (GeneralSecurityException | IOException ex) {
            String mess = "Ошибка получения сертификата ГОСТ ключа";
            logger.error(mess, ex);
            throw new IllegalStateException(mess);
        }
    }

    /**
     * Возвращает информацию доступных дисковых разделов.
     *
     * @return строка с информацией о доступных дисковых разделах. Формат: список разделов в виде
     * mountpoint,totalSpace, freeSpace; mountpoint - точка монтирования раздела; totalSpace - общий объём хранилища в
     * байтах; freeSpace - свободный объём хранилища в байтах. Например: /,976757248,79512322048;/db2,20664065024,81921069056;
     */
    public String getDiskInfo() {
        StringBuilder res = new StringBuilder();
        for (File path : File.listRoots()) {
            String pathName = path.getPath();
            long totalSpace = path.getTotalSpace();
            long freeSpace = path.getFreeSpace();
            // The "#" pattern prints plain digits without grouping separators, so sizes stay
            // parseable after splitting on commas and semicolons. Each entry ends with ";", and no
            // roots gives an empty string.
            res.append(MessageFormat.format("{0},{1,number,#},{2,number,#};",
                    StringEscapeUtils.escapeXml(pathName),
                    totalSpace,
                    freeSpace));
        }
        return res.toString();
    }

    /**
     * Возвращает MAC-адреса устройства.
     *
     * @return MAC-адреса устройства в формате BBAABB557722.
     */
    public String getMac() {
        try {
            InetAddress ip = InetAddress.getLocalHost();

            // The interface is looked up through the address that the local host name resolves to.
            NetworkInterface network = NetworkInterface.getByInetAddress(ip);
            if (network == null) {
                throw new SocketException("Сетевой интерфейс не найден для адреса " + ip);
            }

            byte[] mac = network.getHardwareAddress();
            if (mac == null) {
                throw new SocketException("MAC-адрес недоступен");
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < mac.length; i++) {
                // Each byte becomes two uppercase hex digits with no separators, e.g. bytes BB AA
                // give "BBAA".
                sb.append(String.format("%02X", mac[i]));
            }
            return sb.toString();

        } catch (UnknownHostException | SocketException ex) {
            String message = "Ошибка получения CID [MAC-адреса устройства]";
            logger.error(message, ex);
            throw new IllegalStateException(message);
        }
    }
    
    /**
     * Возвращает количество документов в буфере ОИРД.
     * 
     * @return количество документов в буфере.
     */
    public String getBufferSize() {
        return String.valueOf(ReceiptUtils.countUnknownDocuments());
    }

    
    /**
     * Возвращает количество неотправленных данных (то же, что getUnsentTicketsCount).
     *
     * @return количество неотправленных данных.
     */
    public String getRetailBufferSize() {
        // This must use the same status set as getUnsentTicketsCount, or the two probes will
        // disagree.
        return String.valueOf(
                AppContext.getInstance().getTicketStore().countByStatus(new Integer[]{8, 0})
        );
    }
        
    /**
     * Возвращает дату документа буфера в секундах (Unix time) или 0, если даты нет.
     * 
     * @return дата в секундах или "0".
     */
    public String getBufferAge() {
        Date oldest = ReceiptUtils.getReceiptDate(AppContext.getInstance().getTicketStore());
        if(oldest == null) {            
            return "0";
        }
        // Integer division drops the milliseconds, e.g. 1500 ms gives 1.
        return String.valueOf(oldest.getTime() / 1000);
    }
    
    /**
     * Возвращает время, прошедшее с даты документа буфера, в днях, часах, минутах и секундах.
     * 
     * @return строка вида "D дней H часов M минут S секунд" или "0".
     */
    public String getBufferLivedAge() {
        String seconds = getBufferAge();
        
        // "0" from getBufferAge means no buffered document, so no duration is computed.
        if(Long.parseLong(seconds) == 0) {
            return "0";
        }
        
        int time = (int) (new Date().getTime() / 1000 - Long.parseLong(seconds));
        
        // This splits elapsed seconds into units, e.g. 90061 s gives 1 day, 1 hour, 1 minute, 1
        // second.
        int days = Math.floorDiv(time, (int)TimeUnit.DAYS.toSeconds(1));
        String daysName = unitName(days, TimeUnit.DAYS);
        
        int hours = Math.floorDiv(time % (int)TimeUnit.DAYS.toSeconds(1), (int)TimeUnit.HOURS.toSeconds(1));
        String hoursName = unitName(hours, TimeUnit.HOURS);
        
        int minutes = Math.floorDiv(
                time % (int)TimeUnit.DAYS.toSeconds(1) % (int)TimeUnit.HOURS.toSeconds(1), 
                (int)TimeUnit.MINUTES.toSeconds(1));
        String minuteName = unitName(minutes, TimeUnit.MINUTES);
        
        int second = time % (int)TimeUnit.DAYS.toSeconds(1) 
                    % (int)TimeUnit.HOURS.toSeconds(1) 
                    % (int)TimeUnit.MINUTES.toSeconds(1);
        String sName = unitName(second, TimeUnit.SECONDS);
        
        return String.format("%d %s %d %s %d %s %d %s", days, daysName, hours, hoursName, minutes,
                minuteName, second, sName);
    }
    
    // Название единицы времени в падеже, зависящем от последней цифры числа
    private static String unitName(int value, TimeUnit unit) {
        // The map is rebuilt on every call and holds only the form chosen for this value.
        Map<TimeUnit, String> ouName = new HashMap<>();
        // The form depends on the last digit: 1 and 21 give the singular, 2 to 4 the second
        // form, and everything else, including 0, 5 and 11 to 14, the plural genitive.
        switch(value % 100 >= 11 && value % 100 <= 14 ? 0 : value % 10) {
            case(1):
                ouName.put(TimeUnit.DAYS, "день");
                ouName.put(TimeUnit.HOURS, "час");
                ouName.put(TimeUnit.MINUTES, "минута");
                ouName.put(TimeUnit.SECONDS, "секунда");
                break;
            case(2):
            case(3):
            case(4):
                ouName.put(TimeUnit.DAYS, "дня");
                ouName.put(TimeUnit.HOURS, "часа");
                ouName.put(TimeUnit.MINUTES, "минуты");
                ouName.put(TimeUnit.SECONDS, "секунды");
                break;
            default:
                ouName.put(TimeUnit.DAYS, "дней");
                ouName.put(TimeUnit.HOURS, "часов");
                ouName.put(TimeUnit.MINUTES, "минут");
                ouName.put(TimeUnit.SECONDS, "секунд");
        }
        return ouName.get(unit);
    }
    
    /**
     * Возвращает типы и количество документов в буфере ОИРД.
     * 
     * @return строка с информацией о типах и количестве документов TYPE=COUNT;
     */
    public String getServerDocumentsTypesAndCounts() {
        Map<String, String> documents = ReceiptUtils.getDocumentsByStatus();
        
        StringBuilder res = new StringBuilder();
        // Entries appear in the map's iteration order, each as TYPE=COUNT followed by ";". An
        // empty map gives an empty string.
        for(Map.Entry<String, String> e : documents.entrySet()) {
            res.append(e.getKey()).append("=").append(e.getValue()).append(";");
        }
        return res.toString();
    }
    
    /**
     * Возвращает типы и количество ККТ документов.
     * 
     * @return набор TYPE, ALL, SENT, ACCEPT, REJECT по каждому типу: 
     * type=% documenttype %,all=% all documenttype count %,sent=% sent documenttype count %,accept=% accepted documenttype count %,reject=% rejected documenttype count %;
     */
    public String getClientDocumentsTypesAndCounts() {
        Map<String, String> ALL = ReceiptUtils.getDocumentCounts();
        
        Map<String, String> SENT = ReceiptUtils.getDocumentCounts(1);
        
        List<DocumentEntry> list = ReceiptUtils.getDocumentList(1);
        
        // по каждому типу: [0] - принятые, [1] - отклонённые
        Map<String, int[]> accepted = new HashMap<>();
        for(DocumentEntry de : list) {
            List<DocumentTicket> tickets = ReceiptUtils.findDocumentsByReplyId(de.getReplyId());
            if(!tickets.isEmpty()) {
                
                for(DocumentTicket dt : tickets) {
                    boolean isAccept = true;
                    // Only tickets of type "Ticket" can be counted as rejected, and only when the
                    // status lacks "accepted" in any case. Every other ticket type counts as
                    // accepted.
                    if(dt.getType().equalsIgnoreCase("Ticket")) {
                        isAccept = dt.getStatus().toLowerCase().contains("accepted");
                    }
                
                    // Counts are grouped by the entry's type, not the ticket's: the tickets are the
                    // server documents that answer this entry, found by its reply id.
                    int[] o = accepted.get(de.getType());
                    if(o == null) {
                        o = new int[2];
                        accepted.put(de.getType(), o);
                    }
                    if(isAccept) {
                        ++o[0];
                    } else {
                        ++o[1];
                    }
                }
            }
        }
               
        StringBuilder res = new StringBuilder();
        // Only types present in the full count are reported. A type missing from the sent map
        // prints as sent=null, and one with no tickets prints accept=0,reject=0.
        for(String key : ALL.keySet()) {
            String valueAll = ALL.get(key);
            String valueSent = SENT.get(key);
            int[] counts = accepted.get(key);
            if(counts == null) {
                counts = new int[2];
            }
            String valueAccept = String.valueOf(counts[0]);
            String valueReject = String.valueOf(counts[1]);
            res.append("type=").append(key).append(",");
            res.append("all=").append(valueAll).append(",");
            res.append("sent=").append(valueSent).append(",");
            res.append("accept=").append(valueAccept).append(",");
            res.append("reject=").append(valueReject).append(";");
        }
        
        return res.toString();
    }

    /**
     * Возвращает версию TransportService.
     * 
     * @return версия TransportService.
     */
    public String getVersion() {
        return VersionInfo.getFullVersion();
    }

    /**
     * Возвращает состояние RSA ключа/токена.
     *
     * @return состояние ключа/токена.
     */
    public String getTokenState() {
        return String.valueOf(PkiCertificates.getInstance().getState());
    }

    /**
     * Возвращает состояние ГОСТ криптографии.
     *
     * @return состояние ГОСТ криптографии.
     */
    public String getCryptoState() {
        return String.valueOf(GostCrypto.getInstance().getState());
    }
    
    /**
     * Возвращает признак что RSA сертификат отозван
     * @return true (отозван) или false (не отозван)
     */
    public String getRevokedRSA() {
        boolean isRevoked = false;   
        X509Certificate crt = PkiCertificates.getInstance().getCertificate();
        try {
            CrlChecker.checkRevocation(crt);
        } catch(CRLException | CertificateException | IOException e) {
            String message = "Ошибка проверки CRL";
            logger.error(message, e);
            throw new IllegalStateException(message);
        } catch(IllegalStateException e) {
            isRevoked = true;
        }
        return String.valueOf(isRevoked);
    }
    
    /**
     * Возвращает домашний каталог TransportService (настройка app.home).
     *
     * @return домашний каталог TransportService.
     */
    public String getTransportHome() {
        AppConfig props = AppConfig.getInstance();
        return props.getString("app.home");
    }

    /**
     * This is a standalone check of the root listing and number format used by getDiskInfo. It
     * prints the current time in milliseconds where sizes would go.
     */
    public  static void main(String[] args) {
        for(File path : File.listRoots()) {
            System.out.println(MessageFormat.format("{0},{1, number, #};",
                    StringEscapeUtils.escapeXml(path.getPath()),
                    System.currentTimeMillis()));
        }
    }


}
