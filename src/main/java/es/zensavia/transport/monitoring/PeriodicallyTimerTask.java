/*
 * Collects a status snapshot of a transport terminal and its host, writes it as an XML report
 * file, posts the stored reports to monitoring servers and trims old reports. run drives the
 * sequence: values are gathered in a fixed key order and reduced to those changed since the
 * previous run using state kept in lastParams. Each snapshot is rendered through two classpath
 * templates and saved under a timestamp-derived name, which gives the file names their time
 * ordering. Sending and trimming work from whatever report files are in the directory, so reports
 * left unsent by failed runs are retried later.
 */
package es.zensavia.transport.monitoring;

import es.zensavia.transport.monitoring.probe.SystemProbe;
import es.zensavia.transport.monitoring.util.TerminalInfoUtil;
import es.zensavia.transport.util.AppHelper;
import es.zensavia.transport.util.HttpUtil;
import es.zensavia.transport.util.SocketUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimerTask;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Процедура сбора информации с транспортного терминала
 */
public class PeriodicallyTimerTask extends TimerTask {
    
    private static final Logger log = LoggerFactory.getLogger(PeriodicallyTimerTask.class);
    
    /**
     * Хост терминала
     */
    private final String host;
    
    /**
     * Порт для подключения к терминалу
     */
    private final int port;
    
    /**
     * Каталог для хранения отчетов
     */
    private final File reportDir;
    
    /**
     * Configuration key for how many report files may stay in the report directory; deleteReports
     * reads it on each run.
     */
    public static final String SAVED_REPORTS_QUANTITY = "saved.reports.quantity";
    /**
     * Kept as a string because it is the fallback both for a missing key and for a value that
     * fails the numeric check.
     */
    public static final String SAVED_REPORTS_QUANTITY_DEFAULT = "60";
    
    /**
     * Список транспортных свойств
     */
    private String[] transportProperties = new String[]{
        "unsentTicketsCount",
        "totalTicketsCount",
        "retailBufferSize",
        "bufferLivedAge",
        "version",
        "certificateRSABestBefore",
        "certificateGOSTBestBefore",
        "certificateCN",
        "certificateGOST",
        "certificateRSA",
        "revokedRSA"
    };
    
    /**
     * Список системных свойств
     */
    private String[] systemProperties = new String[]{
        "mac",
        "freeMemory",
        "diskInfo",
        "tokenState",
        "OSInfo"
    };
    
    /**
     * Свойство о состоянии работы транспорта
     */
    private String TRANSPORT_RUN_PROPERTY = "utmOn";
    
    /**
     * Свойство с информацией о диске с транспортом
     */
    private String TRANSPORT_HOME = "transportHome";
    
    /**
     * Серверы, куда отправляем отчеты
     */
    private final String[] serviceURLs;
    
    /**
     * Both the send and the trim steps select files by this suffix, so only files written by
     * saveReport take part.
     */
    private static final String REPORT_FILE_EXTENSION = ".xml";
    
    /**
     * Fixed-width, zero-padded fields make report names sort lexically in time order as long as
     * the zone offset stays the same.
     */
    public static final String TIMESTAMP_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    
    /**
     * Предыдущее значение параметров. Для последующего сравнения
     * и удаления идентичных данных. Для минимизации размера XML документа
     */
    private Map<String, String> lastParams = new HashMap<String, String>();
    
    /**
     * Terminal requests are formed as this prefix plus a property name, such as the prefix
     * followed by version.
     */
    private static final String PREFIX = "probe.";
    
    /**
     * The terminal address must be host:port; without a colon split[1] throws
     * ArrayIndexOutOfBoundsException, and a non-numeric port throws NumberFormatException.
     */
    public PeriodicallyTimerTask(File appHome, String terminalAddress, String... serviceURLs) {
        String[] split = terminalAddress.split(":");
        this.host = split[0];
        this.port = Integer.parseInt(split[1]);
        this.reportDir = new File(appHome, "reports");
        
        // The report directory is created up front so that the later listFiles calls find a
        // directory.
        if (!reportDir.exists()) {
            reportDir.mkdirs();
            log.debug("Создаем директорию для хранения отчетов:{}", reportDir.getAbsolutePath());
        } else {
            log.debug("Директория для хранения отчетов:{}", reportDir.getAbsolutePath());
        }
        
        this.serviceURLs = serviceURLs;
    }
    
    @Override
    public void run() {
        log.info("Запуск сбора информации с терминала");
        String result;
        // 1. Сбор информации
        try {
            // A LinkedHashMap keeps insertion order, so XML parameters appear with utmOn first,
            // then transport values, then system values.
            Map<String, String> map = new LinkedHashMap<String, String>();
            
            //Проверка работы утм транспорта
            boolean isTransportRun = TerminalInfoUtil.isUtmOn(host, port);
            map.put(TRANSPORT_RUN_PROPERTY, String.valueOf(isTransportRun));
            
            // Transport properties are queried only when the terminal reports the transport
            // running; otherwise the snapshot holds utmOn and system values only.
            if (isTransportRun) {
                //Получаем информацию о диске с транспортом
                TerminalInfoUtil.getDrive(host, port, PREFIX + TRANSPORT_HOME);
                
                //Получаем данные с транспорта
                for (int i = 0; i < transportProperties.length; i++) {
                    String property = transportProperties[i];
                    String request = PREFIX + property;
                    result = SocketUtil.send(host, port, request);
                    // trimToEmpty turns a null reply into an empty string, so every map value is
                    // non-null when cleanDuplicate calls equals on it.
                    result = StringUtils.trimToEmpty(result);
                    map.put(property, result);
                }
                
            }
            
            SystemProbe sysProbe = new SystemProbe();
            //Получаем данные о системе
            for (int i = 0; i < systemProperties.length; i++) {
                String property = systemProperties[i];
                result = sysProbe.getProperty(property);
                result = StringUtils.trimToEmpty(result);
                map.put(property, result);
            }
            
            // Unchanged values are dropped before rendering; if every value matches the previous
            // run, the report has an empty parameter list but is still saved.
            cleanDuplicate(map);
            
            //2. Генерация XML файла
            String ts = currentTimestamp();
            String xml = generateXMLReport(ts, map);
            // The same timestamp is used inside the XML and in the file name, so each file matches
            // the content it holds.
            saveReport(ts, xml);
            log.info("Завершение сбора информации");
        } catch (Throwable e) {
            log.error("Ошибка в работе процедуры сбора информации", e);
        }
        
        //3. Отправка данных на сервер
        try {
            // Sending sits in its own try block, so a failure in collection still lets previously
            // saved reports be sent.
            sendReports();
        } catch (Throwable e) {
            log.error("Ошибка в работе процедуры отправки данных на сервер", e);
        }
        
        //4. Удаляем отчеты
        try {
            // Trimming runs after sending, so reports that were sent and deleted no longer count
            // toward the limit.
            deleteReports();
        } catch (Throwable e) {
            log.error("Ошибка удаления лишних отчетов", e);
        }
    }
    
    public static String currentTimestamp() {
        // A new formatter is built on each call because SimpleDateFormat instances are not
        // thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat(TIMESTAMP_FORMAT);
        String ts = sdf.format(new Date());
        return ts;
    }
    
    public String generateXMLReport(String timestamp, Map<String, String> map) throws IOException {
        // The outer template must contain ${timestamp} and ${parameters}; the parameter template
        // holds ${name} and ${value} and is repeated once per map entry.
        String xml = IOUtils.toString(PeriodicallyTimerTask.class.getResource("/template.xml"));
        xml = StringUtils.trim(xml);
        String parameter = IOUtils.toString(PeriodicallyTimerTask.class.getResource("/parameter.xml"));
        
        xml = StringUtils.replace(xml, "${timestamp}", timestamp);
        
        Set<String> keySet = map.keySet();
        StringBuilder sb = new StringBuilder();
        
        
        for (String name : keySet) {
            String value = map.get(name);
            value = StringUtils.trimToEmpty(value);
            // Names and values are XML-escaped, so a value such as a<b is inserted as a&lt;b and
            // cannot break the document structure.
            value = StringEscapeUtils.escapeXml(value);
            name = StringEscapeUtils.escapeXml(name);
            
            String s = StringUtils.replace(parameter, "${name}", name);
            s = StringUtils.replace(s, "${value}", value);
            
            sb.append(s);
            sb.append(System.lineSeparator());
        }
        
        String parametrs = sb.toString();
        // Entries are joined with the platform line separator, and the trailing separator is
        // trimmed before insertion.
        xml = StringUtils.replace(xml, "${parameters}", parametrs.trim());
        
        return xml;
    }
    
    /**
     * Сохраняем XML файл на диск
     *
     * @param xml
     * @throws IOException
     */
    private void saveReport(String ts, String xml) throws IOException {
        // Each colon, plus and minus in the timestamp becomes an underscore and the dot before the
        // milliseconds stays, so the name is valid on common file systems and keeps its sort
        // order.
        String reportFileName = StringUtils.replaceChars(ts, ":+-", "___") + REPORT_FILE_EXTENSION;
        File reportFile = new File(reportDir, reportFileName);
        FileUtils.writeStringToFile(reportFile, xml, StandardCharsets.UTF_8);
        log.debug("XML файл отчета: [{}]\r\n{}", reportFileName, xml);
    }
    
    /**
     * Отправляем отчеты на сервер
     *
     * @throws IOException
     */
    private void sendReports() throws IOException {
        //Получаем список файлов и сортируем
        File[] files = reportDir.listFiles();
        // The comparator negates the name comparison, so the newest reports are sent first.
        Arrays.sort(files, (f1, f2) -> -1 * f1.getName().compareTo(f2.getName()));
        
        for (File file : files) {
            //Проверяем расширение файла
            if (file.getName().endsWith(REPORT_FILE_EXTENSION) && file.isFile()) {
                // читаем файл в строку
                String data = FileUtils.readFileToString(file, StandardCharsets.UTF_8);
                
                // Отправляем на каждый сервер
                for (String url : serviceURLs) {
                    // Only IOException is caught per server; any other exception aborts the whole
                    // loop and is logged by run.
                    try {
                        log.info("Отправка отчета на сервер мониторинга [{}]", url);
                        // The content was read into memory before this loop, so later servers
                        // still receive it after the file has been deleted.
                        String postResult = HttpUtil.postMultiPartData(url, "xml", data, Main.COMPRESS);
                        log.debug("Результат отправки:" + postResult);
                        
                        // The file is deleted after any one successful post; a file is left for
                        // the next run only when every server failed.
                        file.delete();
                    } catch (IOException e) {
                        log.error("Ошибка отправки на сервер [{}]", url, e);
                    }
                }
            }
        }
    }
    
    /**
     * Удаляем значения, не изменившиеся с предыдущего сбора
     *
     * @param map
     */
    private void cleanDuplicate(Map<String, String> map) {
        // The iterator is used so that unchanged entries can be removed during traversal without
        // ConcurrentModificationException.
        Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            String key = entry.getKey();
            String value = entry.getValue();
            String previousValue = lastParams.get(key);
            // For example, if utmOn was true last run and is true again, it is removed; a
            // first-seen key has previousValue null and is kept.
            if (value.equals(previousValue)) {
                iter.remove();
                continue;
            }
            // lastParams is updated only for changed values and keeps every key ever seen, so the
            // comparison always uses the last value that was reported.
            lastParams.put(key, value);
        }
    }
    
    /**
     * Удаление лишних отчетов, минимальное хранимое количество задает параметр
     * {@link #SAVED_REPORTS_QUANTITY}
     *
     * @throws IOException
     */
    private void deleteReports() throws IOException {
        // Читаем настройки приложения
        AppHelper appHelper = new AppHelper();
        // Settings are reloaded on every run, so a changed limit takes effect without a restart.
        appHelper.parse(new String[0]);
        Properties props = appHelper.getConfig();
        
        String quantity = props.getProperty(SAVED_REPORTS_QUANTITY, SAVED_REPORTS_QUANTITY_DEFAULT);
        
        // Проверяем данные на корректность
        if (StringUtils.isBlank(quantity) || !StringUtils.isNumeric(quantity)) {
            // StringUtils.isNumeric accepts digits only, so blank values, signs and decimals fall
            // back to the default of 60.
            log.error("Некорректное значение количества отчетов для сохранения [{}]", quantity);
            quantity = SAVED_REPORTS_QUANTITY_DEFAULT;
        }
        
        // Конвертируем
        int reportMaxQuantity = Integer.parseInt(quantity);
        // A digit string too large for int makes parseInt throw before this point, and run logs
        // the error.
        if (reportMaxQuantity < 0) {
            log.debug("Установлено неограниченное количество отчетов для храниения перед отправкой на сервер [{}]",
                reportMaxQuantity);
        }
        
        log.info("Количество отчетов для хранения до отправки на сервер: [{}]", quantity);
        
        // Проверка на количество существующих отчетов
        File[] reports = reportDir.listFiles((dir, name) -> {
            // The suffix check here lower-cases the name, unlike the case-sensitive check in
            // sendReports.
            return name.toLowerCase()
                .endsWith(PeriodicallyTimerTask.REPORT_FILE_EXTENSION);
        });
        
        // For example, with the default limit of 60 and 65 files, excessReport is 5 and the five
        // lexically smallest names are deleted.
        if (reports.length <= reportMaxQuantity) {
            return;
        }
        
        // Находим лишние файлы
        int excessReport = reports.length - reportMaxQuantity;
        log.debug("Количество отчетов превысило максимальное установленное значение");
        log.debug("Удаление лишних накопившихся отчетов в количестве [{}]", excessReport);
        
        // Удаляем лишние файлы
        Arrays.sort(reports, (f1, f2) -> f1.getName().compareTo(f2.getName()));
        // After the ascending sort, the lowest indexes hold the oldest timestamps, so the oldest
        // unsent reports are removed first.
        for (int i = 0; i < excessReport; i++) {
            reports[i].delete();
        }
    }
}
