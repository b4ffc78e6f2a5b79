/*
 * Reads version details from classpath property files, loading the file again on every call, and
 * falls back to UNKNOWN for any missing file or key.
 */
package es.zensavia.transport.resources;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

/**
 * Информация о версии транспорта
 */
public class VersionInfo
{
    public static String getVersion() {
        final Properties properties = loadProperties("/version.properties");
        return properties.getProperty("version", "UNKNOWN");
    }
    
    public static String getChangeSet() {
        final Properties properties = loadProperties("/version.properties");
        return properties.getProperty("changeSet", "UNKNOWN");
    }
    
    public static String getBuildNumber() {
        final Properties properties = loadProperties("/buildNumber.properties");
        return properties.getProperty("buildNumber", "UNKNOWN");
    }
    
    public static String getFullVersion() {
        final String ver = getVersion();
        // The build number is zero-padded to six characters, so version 1.2 with build 37 gives
        // 1.2b000037. With both files missing the result is UNKNOWNbUNKNOWN, since leftPad leaves
        // strings of six or more characters unchanged.
        final String build = StringUtils.leftPad(getBuildNumber(), 6, '0');
        return ver + "b" + build;
    }

    private static Properties loadProperties(final String name) {
        final Properties properties = new Properties();
        // The leading slash makes the name resolve from the classpath root rather than from this
        // class's package.
        try (final InputStream is = VersionInfo.class.getResourceAsStream(name)) {
            if (is == null) {
                return properties;
            }
            properties.load(is);
        }
        catch (final IOException ex) {}
        return properties;
    }
}
