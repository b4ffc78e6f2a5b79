package es.zensavia.callsite2;

// The connection settings are missing or could not be brought up to date.
public class ConfigurationException2 extends Exception {

    public ConfigurationException2(String message) {
        super(message);
    }
}
