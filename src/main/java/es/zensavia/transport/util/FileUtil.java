/*
 * Turns a classpath resource into a File, prefixing "/" so the path resolves from the classpath
 * root instead of the class's package.
 */
package es.zensavia.transport.util;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.lang.StringUtils;

/**
 * Вспомогательный класс для работы с файлами
 */
public class FileUtil {

    public static File getResourceFile(Class clazz, String path) {

        if (!StringUtils.startsWith(path, "/")) {
            path = "/" + path;
        }

        URI uri;
        try {
            // getResource returns null for a missing resource, so this line then throws
            // NullPointerException.
            uri = clazz.getResource(path).toURI();
        } catch (URISyntaxException ex) {
            throw new RuntimeException(ex);
        }
        File file = new File(uri);
        return file;
    }
}
