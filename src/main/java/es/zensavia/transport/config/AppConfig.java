package es.zensavia.transport.config;

import java.io.File;

import org.apache.commons.configuration.CompositeConfiguration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.configuration.SystemConfiguration;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Настройки транспорта: системные свойства (-D) и файл
 * &lt;app.home&gt;/conf/transport.properties. Системное свойство перекрывает значение из файла.
 */
public class AppConfig {

    private static final Logger LOG = LoggerFactory.getLogger(AppConfig.class);

    private static AppConfig instance;

    private final PropertiesConfiguration file;
    private final CompositeConfiguration config;

    private AppConfig() {
        File configFile = new File(new File(System.getProperty("app.home", "."), "conf"), "transport.properties");
        LOG.debug("Файл настроек: {}", configFile.getAbsolutePath());
        file = new PropertiesConfiguration();
        file.setDelimiterParsingDisabled(true);
        file.setFile(configFile);
        if (configFile.exists()) {
            try {
                file.load();
            } catch (ConfigurationException e) {
                throw new IllegalStateException("Ошибка чтения файла настроек " + configFile, e);
            }
        }
        config = new CompositeConfiguration();
        config.setDelimiterParsingDisabled(true);
        config.addConfiguration(new SystemConfiguration());
        config.addConfiguration(file);
    }

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    /**
     * Следующий getInstance() создаст настройки заново.
     */
    public static synchronized void reset() {
        instance = null;
    }

    /**
     * Перечитывает файл настроек.
     */
    public static synchronized void reload() {
        try {
            getInstance().file.refresh();
        } catch (ConfigurationException e) {
            throw new IllegalStateException("Ошибка чтения файла настроек", e);
        }
    }

    public String getString(String key) {
        return config.getString(key);
    }

    public String getString(String key, String defaultValue) {
        return config.getString(key, defaultValue);
    }

    public String readString(String key, String defaultValue) {
        return getString(key, defaultValue);
    }

    public String getValueOrDefault(String key, String defaultValue) {
        return getString(key, defaultValue);
    }

    public String readValue(String key) {
        return getString(key);
    }

    public String getValue(String key) {
        return getString(key);
    }

    public String getProperty(String key) {
        return getString(key);
    }

    /**
     * Адрес сервера или null, если он не задан.
     */
    public String getAddress(String key) {
        return StringUtils.trimToNull(getString(key));
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return config.getBoolean(key, defaultValue);
    }

    public boolean readFlag(String key, boolean defaultValue) {
        return getBoolean(key, defaultValue);
    }

    public boolean getBooleanValue(String key, boolean defaultValue) {
        return getBoolean(key, defaultValue);
    }

    public boolean getFlag(String key, boolean defaultValue) {
        return getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return config.getInt(key, defaultValue);
    }

    public int readInt(String key, int defaultValue) {
        return getInt(key, defaultValue);
    }

    public int getIntValue(String key, int defaultValue) {
        return getInt(key, defaultValue);
    }

    public long getLongValue(String key, long defaultValue) {
        return config.getLong(key, defaultValue);
    }

    public boolean containsKey(String key) {
        return config.containsKey(key);
    }

    public boolean isSet(String key) {
        return containsKey(key);
    }

    public boolean hasProperty(String key) {
        return containsKey(key);
    }

    public boolean hasValue(String key) {
        return containsKey(key);
    }

    /**
     * Значение записывается в файл настроек (сохраняется методом save).
     */
    public void setValue(String key, String value) {
        file.setProperty(key, value);
    }

    public void save() {
        try {
            file.save();
        } catch (ConfigurationException e) {
            throw new IllegalStateException("Ошибка записи файла настроек", e);
        }
    }
}
