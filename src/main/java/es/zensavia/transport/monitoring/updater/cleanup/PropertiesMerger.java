package es.zensavia.transport.monitoring.updater.cleanup;

import es.zensavia.transport.monitoring.updater.Strings;
import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.configuration.PropertiesConfigurationLayout;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Merges the properties from one file into another preserving the same format
 */
public class PropertiesMerger {

    private static final Logger logger = LoggerFactory.getLogger(PropertiesMerger.class);

    /**
     * Copies the values of the keys the target file already has from the source file into the target file
     *
     * @param source the source file
     * @param target the target file
     * @return always true
     * @throws ConfigurationException if a file cannot be read or the target cannot be saved
     */
    public static synchronized boolean copyProperties(final File source, final File target)
            throws ConfigurationException {
        return copyPropertiesWithSeparator(source, target, Strings.decode(""));
    }

    /**
     * Copies the values of the keys the target file already has from the source file into the target file,
     * setting the line separator
     *
     * @param source    the source file
     * @param target    the target file
     * @param lineSepar the line separator for all the file
     * @return always true
     * @throws ConfigurationException if a file cannot be read or the target cannot be saved
     */
    private static synchronized boolean copyPropertiesWithSeparator(final File source, final File target,
                                                                    String lineSepar)
            throws ConfigurationException {

        final PropertiesConfiguration sourceProps = new PropertiesConfiguration(source);
        final PropertiesConfiguration targetProps = new PropertiesConfiguration(target);

        final PropertiesConfigurationLayout sourceLayout = sourceProps.getLayout();
        final PropertiesConfigurationLayout targetLayout = targetProps.getLayout();

        targetLayout.setGlobalSeparator(Strings.decode(""));

        if (StringUtils.isBlank(lineSepar)) {
            lineSepar = Strings.decode("");
        }
        targetLayout.setLineSeparator(lineSepar);

        final Set<String> sourceKeys = new HashSet<String>(sourceLayout.getKeys());
        final Set<String> targetKeys = new HashSet<String>(targetLayout.getKeys());
        logger.debug(Strings.decode(""),
                source, target);

        for (final String key : sourceKeys) {
            if (targetKeys.contains(key)) {
                targetProps.setProperty(key, sourceProps.getProperty(key));
            }
        }
        targetProps.save();
        logger.debug(Strings.decode(""),
                source, target);
        return true;
    }
}
