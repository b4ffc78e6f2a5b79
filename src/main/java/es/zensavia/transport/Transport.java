/*
 * Starts the transport process in a fixed order: log levels, the command listener, update
 * handling, an updater gate, proxy and timeout system properties, a shutdown hook, the database,
 * the XML folder, native crypto libraries and certificates, then the Quartz jobs and finally the
 * services found by ServiceLoader. Later steps rely on earlier ones; for example, the database is
 * opened before the scheduler starts any job. The static initialized flag, scheduler and services
 * list are the state other code reads through isInitialized, the package-private scheduler field
 * and stopServices. Any exception during startup is caught and logged in main, so the remaining
 * steps are skipped and main returns normally.
 */
package es.zensavia.transport;

import es.zensavia.transport.config.AppConfig;
import es.zensavia.transport.crypto.CryptoFlags;
import es.zensavia.transport.crypto.LibraryInstaller;
import es.zensavia.transport.pki.PkiCertificates;
import es.zensavia.transport.resources.VersionInfo;
import es.zensavia.transport.command.ServiceController;
import es.zensavia.transport.jobs.DocumentRefreshJob;
import es.zensavia.transport.jobs.OptimizeStorageJob;
import es.zensavia.transport.jobs.RestartWatchdogJob;
import es.zensavia.transport.renewal.Updater;

import java.io.File;
import java.io.IOException;
import java.net.Authenticator;
import java.nio.file.Paths;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.branora.crypto.GostCrypto;

/**
 * Главный класс запуска приложения.
 */

@SuppressWarnings("rawtypes")
public class Transport {

    final static Logger LOG = LoggerFactory.getLogger(Transport.class);
    /**
     * Assigned by startServices before any service starts; it stays null when startup ends
     * earlier, which stopServices reports instead of iterating.
     */
    private static Iterable services;
    /**
     * Assigned only after the scheduler has started with all jobs registered, so it stays null
     * when offline mode is off or when scheduling fails.
     */
    static Scheduler scheduler;
    /**
     * Сообщения потока приёма команд о его запуске (строка) или ошибке (исключение).
     */
    public static final BlockingQueue<Object> controlSocketEvents = new LinkedBlockingQueue<>();
    /**
     * Becomes true once the database, crypto libraries and certificates are set up, before the
     * certificate system properties and the scheduler.
     */
    private static boolean initialized = false;

    public static void main(String[] args) {

        try {

            LOG.info("Загрузка конфигурации");

            AppConfig appConfig = AppConfig.getInstance();

            LOG.info("Чтение конфигурации");

            // Настройка уровня логирования
            String logLevel = Level.INFO.toString();
            // readString already defaults to INFO; the blank check also covers a key that is
            // present but empty.
            String configuredLogLevel = appConfig.readString("log.level", logLevel);
            if (StringUtils.isNotBlank(configuredLogLevel)) {
                logLevel = configuredLogLevel;
            }
            org.apache.log4j.Logger transportLogger = LogManager.getLogger("es.zensavia");
            org.apache.log4j.Logger branoraLogger = LogManager.getLogger("ru.branora");
            // Level.toLevel falls back to INFO for an unknown name, so a typo such as "DEBG" gives
            // INFO instead of an error.
            transportLogger.setLevel(Level.toLevel(logLevel, Level.INFO));
            branoraLogger.setLevel(Level.toLevel(logLevel, Level.INFO));
            LOG.debug("Уровень логирования es.zensavia: [{}]", transportLogger.getLevel().toString());
            LOG.debug("Уровень логирования ru.branora: [{}]", branoraLogger.getLevel().toString());

            // Started ahead of the updater gate, so it is started even when main later returns at
            // that gate.
            new ServiceController().start();

            Updater.renew();

            // A JVM system property takes precedence over the config file; the config value is
            // copied into the system properties only when none was given, so later readers of the
            // property see the configured value.
            String paramUpdater = System.getProperty("check.updater");
            if (paramUpdater == null) {
                paramUpdater = appConfig.readValue("check.updater");
                if (paramUpdater != null) {
                    System.setProperty("check.updater", paramUpdater);
                }
            }
            // If the updater check fails, main waits 60 seconds and checks once more. If it still
            // fails, it returns before the shutdown hook, database, scheduler or services are
            // set up.
            if (!UpdaterCheck.isUpdaterCheckEnabled()) {
                LOG.info("Повторная проверка начнется через [{}] сек.", 60);
                Thread.sleep(60 * 1000L);
                if (!UpdaterCheck.isUpdaterCheckEnabled()) {
                    LOG.info("Завершение работы");
                    return;
                }
            }

            // Активирована ли отложенная отправка документов
            boolean offLineModeEnabled = appConfig.readFlag("offline.mode.enable", true);


            LOG.info("Чтение конфигурации успешно завершено");

            // Отладочная информация
            LOG.debug("TRANSPORT_VERSION: [{}]", VersionInfo.getFullVersion() + " changeset:" + VersionInfo.getChangeSet());
            LOG.debug("JAVA_VERSION: [{}]", SystemUtils.JAVA_VERSION);
            LOG.debug("JAVA_VENDOR: [{}]", SystemUtils.JAVA_VENDOR);
            LOG.debug("JAVA_VM_NAME: [{}]", SystemUtils.JAVA_VM_NAME);
            String dataModel = System.getProperty("sun.arch.data.model");
            LOG.debug("JAVA 32 or 64: [{}]", dataModel);
            LOG.debug("OS_NAME: [{}]", SystemUtils.OS_NAME);
            LOG.debug("OS_ARCH: [{}]", SystemUtils.OS_ARCH);
            LOG.debug("OS_VERSION: [{}]", SystemUtils.OS_VERSION);

            // Настройка авторизации на прокси-серевере
            String proxyHost = appConfig.getString("proxy.host");
            String proxyPort = appConfig.getString("proxy.port");
            String proxyLogin = appConfig.getString("http.proxyUser");
            String proxyPass = appConfig.getString("http.proxyPassword");

            // Proxy properties are set for both http and https only when host and port are both
            // non-blank; a login and password without host and port are ignored.
            if (!StringUtils.isBlank(proxyHost) && !StringUtils.isBlank(proxyPort)) {
                LOG.info("Настройка прокси соединения: хост=[{}], порт=[{}]", proxyHost, proxyPort);
                System.setProperty("https.proxyHost", proxyHost);
                System.setProperty("https.proxyPort", proxyPort);
                System.setProperty("http.proxyHost", proxyHost);
                System.setProperty("http.proxyPort", proxyPort);

                if (!StringUtils.isBlank(proxyLogin) && !StringUtils.isBlank(proxyPass)) {
                    LOG.info("Настройка аутентификации");
                    // The default Authenticator is JVM-wide, so this one serves authentication
                    // requests from every connection in the process.
                    Authenticator.setDefault(new ProxyAuthenticator(proxyLogin, proxyPass));
                }
            }

            // Настройка таймаутов соединения
            if (appConfig.readFlag("sun.net.client.default.timeout.enable", true)) {
                // Values are strings in milliseconds: 30000 gives 30 seconds to connect and 600000
                // gives 10 minutes per read.
                String connectTimeout = appConfig.readString("sun.net.client.default.connect.timeout", "30000");
                String readTimeout = appConfig.readString("sun.net.client.default.read.timeout", "600000");

                LOG.debug("Настройка таймаутов для соединения: connectTimeout=[{} ms], readTimeout=[{} ms]",
                        connectTimeout, readTimeout);

                System.setProperty("sun.net.client.defaultConnectTimeout", connectTimeout);
                System.setProperty("sun.net.client.defaultReadTimeout", readTimeout);
            }

            new EmptyHolder();

            // Registered only after the updater gate passes, so a process that returns at the gate
            // has no hook.
            Runtime.getRuntime().addShutdownHook(new ShutdownHook());

            // Инициализация базы данных
            AppContext appContext = AppContext.getInstance();

            // Путь к базе данных транспорта
            String databasePath;
            // database.path overrides the transportDB folder under app.home; backslashes become
            // forward slashes before AppContext gets the path, so C:\app\transportDB turns into
            // C:/app/transportDB.
            String appHome = appConfig.getString("app.home");
            if ( appConfig.isSet("database.path") ) {
                databasePath = appConfig.readValue("database.path");
            } else {
                databasePath = Paths.get(appHome, "transportDB").toString();
            }
            appContext.setDatabasePath(StringUtils.replaceChars(databasePath, '\\', '/'));

            // Инициализация соединения с базой данных
            appContext.openDatabase();

            // Папка для xml документов
            File xmlPath;
            if ( appConfig.isSet("xml.dir.path") ) {
                xmlPath = new File(appConfig.readValue("xml.dir.path"));
            } else {
                appHome = appConfig.getString("app.home");
                xmlPath = new File(appHome, "xml");
            }
            // mkdir creates only the last path element; if the parent is missing it returns false,
            // which is only logged, and startup continues.
            if (!xmlPath.exists()) {
                boolean success = xmlPath.mkdir();
                LOG.info("Создание директории для хранения XML-файлов:{} {}", xmlPath.getPath(), success);
            }


            // Turned on unconditionally, independent of the crypto.lib.enable flag read below.
            CryptoFlags.enabled = true;

            if (appConfig.readFlag("http.subject.enable", false)) {
                LOG.info("Включена опция отправки дополнительного HTTP заголовка сервесу. " +
                        "Проверка сертификата отключена");
                CryptoFlags.httpSubjectEnabled = true;
            }

            appHome = appConfig.getString("app.home");
            File appHomeFile = new File(appHome);

            // Настройка библиотек шифрования
            LibraryInstaller libraryInstaller = new LibraryInstaller();
            libraryInstaller.setAppHome(appHomeFile);

            // Windows .dll and Linux .so names are all added before the single install call; which
            // of them apply to the current system is left to LibraryInstaller.
            libraryInstaller.addLibrary("libtranscrypt.dll");
            libraryInstaller.addLibrary("jcPKCS11.dll");
            libraryInstaller.addLibrary("jcPKCS11x.dll");
            libraryInstaller.addLibrary("pkcs11wrapper.dll");
            libraryInstaller.addLibrary("libjcPKCS11.so.1");
            libraryInstaller.addLibrary("libjcPKCS11x.so.1");
            libraryInstaller.addLibrary("libtoken.so.1.0");
            libraryInstaller.addLibrary("libtranscrypt.so.1.0");
            libraryInstaller.addLibrary("libtoken.so.1");
            libraryInstaller.addLibrary("libtranscrypt.so");
            libraryInstaller.install();

            // При необходимости явно указываем путь загрузки библиотеки шифрования
            if (libraryInstaller.isExplicitPathRequired()) {
                // In this branch only libtranscrypt.so from the installer's target directory is
                // loaded, by absolute path.
                String cryptoLib = new File(libraryInstaller.getTargetDir(), "libtranscrypt.so").getAbsolutePath();
                GostCrypto.loadLibrary(cryptoLib);
            }

            File libDir = libraryInstaller.getLibraryDir();

            // Проверка разрешена ли инициализация библиотек шифрования
            if (appConfig.readFlag("crypto.lib.enable", true)) {
                LOG.info("Конфигурация контекста для установки защищенного подключения к серверу");

                // Выбор альтернативного интерфейса для доступа к ключу из библиотеки шифрования
                if (appConfig.readFlag("crypto.lib.pki.aladdin2", false)) {
                    LOG.info("Тестирование новой библиотеки от Аладдина");
                    // The switch is set before getInstance and load are called on the next lines.
                    PkiCertificates.useAladdin2 = true;
                }

                PkiCertificates pkiCert = PkiCertificates.getInstance();
                pkiCert.setLibraryDir(libDir);

                pkiCert.setKeystorePassword(appConfig.getString("crypto.lib.pki.keystorePassword", "11111111").toCharArray());
                pkiCert.setKeyPassword(appConfig.getString("crypto.lib.pki.keyPassword", "11111111").toCharArray());
                // Library directory and both passwords are all supplied before load.
                pkiCert.load();

                if (appConfig.readFlag("rsa.crl.disable", false)) {
                    LOG.warn("Проверка CRL для RSA сертификата отключена");
                } else {
                    // Проверка CRL
                    X509Certificate rsaCert = pkiCert.getCertificate();
                    try {
                        CrlChecker.checkRevocation(rsaCert);
                    } catch (CRLException | CertificateException | IOException e) {
                        LOG.error("Ошибка проверки CRL", e);
                    }
                }
            }

            // Set before the certificate properties and the scheduler, so isInitialized still
            // reports true if either of those later fails.
            initialized = true;

            // Установка системных свойств
            System.setProperty("certificate.pki.fsrar.id", PkiCertificates.getInstance().getFsrarId());
            // certificate.gost.inn receives the attribute stored under this OID in the GostCrypto
            // certificate, read through CertificateEncoder.
            System.setProperty("certificate.gost.inn", CertificateEncoder.getAttributeValue(
                    GostCrypto.getInstance().getCertificate(), "OID.1.2.643.3.131.1.1"));

            // The scheduler block below fetches the configuration again after this reset;
            // offLineModeEnabled was read earlier and keeps its value.
            AppConfig.reset();

            // === НАЧАЛО ОТЛОЖЕННЫЙ ОТПРАВКИ ДОКУМЕНТОВ ===
            if (offLineModeEnabled) {

                // Получить свойства
                AppConfig appConfig1 = AppConfig.getInstance();

                // The default period is 5 * 60 = 300 seconds, shared by the publish and receive
                // triggers. The watchdog period comes only from a JVM system property (default 900
                // seconds, i.e. 15 minutes), and a non-numeric value throws NumberFormatException,
                // which the outer catch logs.
                int period = appConfig1.readInt("offline.mode.period.seconds", 5 * 60);
                // Период запуска задачи для контроля спец работ трансопорта в секундах
                int checkRestartWatchdogPeriod = Integer.parseInt(System.getProperty("check.special.rules.period.seconds.param", "900"));

                // Set before the scheduler factory is created so that Quartz skips its update
                // check.
                System.setProperty("org.terracotta.quartz.skipUpdateCheck", "true");

                LOG.info("Инициализация планировщика задач");

                boolean useHttp = appConfig1.readFlag("offline.protocol.http", false);
                LOG.info("Отсылка данных по протоколу вер. 1 (http) {}", useHttp);

                boolean useWebService = appConfig1.readFlag("offline.protocol.ws", true);
                LOG.info("Отсылка данных по протоколу вер. 2 (веб-службы) {}", useWebService);

                boolean useEncryption = appConfig1.readFlag("crypto.lib.enable", true);
                LOG.info("Использовать криптобиблиотеки {}", useEncryption);

                // Quartz creates job instances itself and buildJob attaches an empty data map, so
                // these static fields are how the options reach TransportJob.
                TransportJob.useHttp = useHttp;
                TransportJob.useWebService = useWebService;
                TransportJob.useEncryption = useEncryption;

                // Инициализировать и запустить планировщик задач
                SchedulerFactory schedulerFactory = new StdSchedulerFactory();
                Scheduler sched = schedulerFactory.getScheduler();

                LOG.info("Запуск задач публикации текущих данных и получения квитанций");

                // задание публикации текущих данных
                JobDetail publishJob = buildJob(TransportJob.class, "publishJob", "main");

                // задание получения квитанций
                JobDetail recieveJob = buildJob(DocumentRefreshJob.class, "recieveJob", "main");

                LOG.info("Период публикации и получения данных: {} сек", period);

                // Триггеры
                Trigger publishTrigger = buildTrigger("publishTrigger", "main", period);
                Trigger recieveTrigger = buildTrigger("recieveTrigger", "main", period);

                // Jobs are only registered here; none fires until sched.start below, and the
                // publish and receive jobs then first fire together because both triggers start
                // now with the same period.
                sched.scheduleJob(publishJob, publishTrigger);
                sched.scheduleJob(recieveJob, recieveTrigger);

                // оптимизация БД - если включена
                if (appConfig1.readFlag("database.clean", false)) {
                    JobDetail cleater = buildJob(OptimizeStorageJob.class, "cleanDatabase", "main");

                    // The default cron fires daily at 23:00:00; an invalid expression makes
                    // cronSchedule throw, and the outer catch ends startup before the scheduler
                    // starts.
                    String schedule = appConfig1.readString("database.clean.cron", "0 0 23 * * ?");
                    LOG.debug("clean databse schedule:" + schedule);

                    boolean compressTables = appConfig1.readFlag("database.clean.compress_table", false);
                    // Passed as a static field on the job class, like the TransportJob options.
                    OptimizeStorageJob.compressTables = compressTables;
                    if (compressTables) {
                        LOG.info("database compression enabled");
                    }

                    Trigger dbTrigger = TriggerBuilder.newTrigger()
                            .withIdentity("cleanDatabase", "main")
                            .startNow()
                            .withSchedule(CronScheduleBuilder.cronSchedule(schedule))
                            .build();
                    sched.scheduleJob(cleater, dbTrigger);
                }

                // Проверка специальных условий работы транспорта
                LOG.trace("Период проверки специальных условий работы транспорта [{}] секунд", checkRestartWatchdogPeriod);
                JobDetail restartWatchdogJob = buildJob(RestartWatchdogJob.class, "checkSpecialRules", "main");
                // Uses the same repeat-forever interval trigger as publish and receive, with the
                // watchdog period in seconds.
                Trigger restartWatchdogJobTrigger = buildTrigger("checkSpecialRules", "main", checkRestartWatchdogPeriod);
                sched.scheduleJob(restartWatchdogJob, restartWatchdogJobTrigger);

                // Запуск планировщика
                sched.start();
                // Assigned only after start succeeds, so the field stays null if scheduling
                // throws.
                scheduler = sched;
            }
            // === КОНЕЦ ОТЛОЖЕННЫЙ ОТПРАВКИ ДОКУМЕНТОВ ===

            // Запуск дополнительных сервисов
            startServices(appConfig);


        } catch (ReflectiveOperationException | SQLException e) {
            // Database and reflective errors get their own message; the final Throwable catch
            // covers everything else, including Errors.
            LOG.error("Ошибка инициализации БД", e);
        } catch (SchedulerException e) {
            LOG.error("Ошибка инициализации планировщика задач", e);
        } catch (Throwable e) {
            LOG.error("Ошибка инициализации и запуска транспорта", e);
        }
    }

    /**
     * Дополнительные службы.
     */
    private static void startServices(AppConfig configuration) throws Exception {
        // Load services from the classpath.
        ServiceLoader<Service> serviceLoader = ServiceLoader.load(Service.class);
        // ServiceLoader instantiates providers lazily while iterating, so a provider that cannot
        // be loaded throws ServiceConfigurationError here, which reaches main's Throwable catch.
        Iterator<Service> iterator = serviceLoader.iterator();
        List<Service> serviceList = new ArrayList<>();

        while (iterator.hasNext()) {
            Service service = iterator.next();

            if (service != null) {
                LOG.debug("Найдена служба: {}", service.getName());
                serviceList.add(service);
            }
        }

        if (serviceList.isEmpty()) {
            LOG.debug("Ни одной службы не найдено.");
        } else {
            // Sort services
            ServiceComparator serviceComparator = new ServiceComparator();
            // ServiceComparator decides start order; Collections.sort is stable, so services it
            // ranks equal keep their discovery order.
            Collections.sort(serviceList, serviceComparator);
        }

        // Assigned before any start, so stopServices later stops every found service, including
        // disabled ones and those after a failed start.
        services = serviceList;

        for (Service service : serviceList) {
            String serviceName = service.getName();
            String parameterName = serviceName + ".enable";
            boolean enable = false;
            // An explicit "<name>.enable" key overrides isEnabledByDefault; a service named sync
            // is controlled by sync.enable, and with that key absent its own default decides.
            if (configuration.isSet(parameterName)) {
                enable = configuration.readFlag(parameterName, false);
            } else {
                enable = service.isEnabledByDefault();
            }
            LOG.debug("Cлужба: {}, запуск: {}", serviceName,  enable);
            if ( enable ) {
                // A failing start propagates out of the loop, so services later in sorted order
                // are not started.
                service.start();
            }
        }
    }

    /**
     * Остановка дополнительных служб.
     */
    public static void stopServices() {
        // Stops the services in start order, whether or not they were enabled; a stop that throws
        // ends the loop.
        if (services != null) {
            for (Service service : (Iterable<Service>) services) {
                service.stop();
            }
        } else {
            LOG.debug("Службы не созданы");
        }
    }

    @SuppressWarnings("unchecked")
    private static JobDetail buildJob(Class job_class, String name, String group) {

        JobDataMap jobData = new JobDataMap();

        // Each job gets a new, empty data map; the name and group pair must be unique within the
        // scheduler, or scheduleJob rejects the job.
        return JobBuilder.newJob(job_class)
                .withIdentity(name, group)
                .usingJobData(jobData)
                .build();
    }

    private static Trigger buildTrigger(String name, String group, int period) {
        // With startNow and repeatForever the trigger first fires when the scheduler starts and
        // then every period seconds.
        return TriggerBuilder.newTrigger()
                .withIdentity(name, group)
                .startNow()
                .withSchedule(SimpleScheduleBuilder.simpleSchedule().withIntervalInSeconds(period).repeatForever())
                .build();
    }

    /**
     * Reports only the flag set during main: false until crypto and certificate setup finish, and
     * false for good if startup failed before that point.
     */
    public static boolean isInitialized() {
        return initialized;
    }
}
