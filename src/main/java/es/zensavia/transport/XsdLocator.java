package es.zensavia.transport;

/**
 * Расположение схем документов в jar-файле терминального валидатора.
 */
public class XsdLocator {

    /**
     * Путь к схеме общих типов; остальные схемы лежат в том же каталоге.
     */
    public String getXsdPath() {
        return JarPaths.XSD_DIR + "/types/types.xsd";
    }
}
