package es.zensavia.transport;

/**
 * Пути внутри jar-файла терминального валидатора.
 */
public final class JarPaths {

    /** Каталог схем в jar-файле валидатора. */
    static final String XSD_DIR = "/xsd";

    private JarPaths() {
    }

    /**
     * Схема, по которой валидатор проверяет документы.
     */
    public static String getValidatorXsdPath() {
        return XSD_DIR + "/validator.xsd";
    }
}
