/*
 * Serves XSD files packed in the terminal-validator jar under the application's lib folder, each
 * held as its list of lines and looked up by file name. One load opens the jar as a zip file
 * system and fills both maps. validatorSchemas receives the single file at the validator path, and
 * schemas receives every file in the folder of the XsdLocator path. Each getter triggers that load
 * while its own map is empty, and a name not found raises IllegalArgumentException.
 */
package es.zensavia.transport.resources;

import es.zensavia.transport.JarPaths;
import es.zensavia.transport.XsdLocator;
import es.zensavia.transport.config.AppConfig;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Схемы из jar-файла терминального валидатора
 */
public final class XsdCatalog
{
    /**
     * Maps a file name to that file's lines, read as UTF-8.
     */
    private static Map validatorSchemas = new HashMap();
    private static Map schemas = new HashMap();

    /**
     * Загружает схемы
     */
    private static void loadValidatorJar() {
        try {
            final File libFolder = Paths.get(AppConfig.getInstance().getString("app.home"), "lib").toFile();
            File validatorFile = null;
            File[] files;
            // listFiles returns null when lib is missing or not a directory, and reading length
            // then throws NullPointerException.
            int count = (files = libFolder.listFiles()).length;

            for(int i = 0; i < count; ++i) {
                File file = files[i];
                // The first name starting with terminal-validator wins, in listFiles order, which
                // the JDK does not define; with two such jars either may be picked.
                if (file.getName().startsWith("terminal-validator")) {
                    validatorFile = file;
                    break;
                }
            }

            if (validatorFile == null) {
                throw new IllegalStateException("Файл terminal-validator-версия_файла.jar не найден");
            } else {
                // The jar is opened as a zip file system that is closed at the end of this block,
                // so all contents are copied into lists rather than kept as Paths.
                try (FileSystem fileSystem = FileSystems.newFileSystem(validatorFile.toPath(), (ClassLoader) null)) {
                    Path xsdPack = fileSystem.getPath(JarPaths.getValidatorXsdPath());
                    // Only the bare file name is kept as the key, without its directory inside the
                    // jar.
                    String fileName = xsdPack.getFileName().toString();
                    List<String> content = Files.readAllLines(xsdPack, StandardCharsets.UTF_8);
                    validatorSchemas.put(fileName, content);
                    // Reuses the file system while it is still open, which is why schemas are
                    // loaded here and not by their own getter.
                    loadSchemasFromDirectory(fileSystem);
                }
            }
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    private static Map loadSchemasFromDirectory(final FileSystem fileSystem) {
        try {
            // Lists the directory that holds the XsdLocator path, for example /xsd for
            // /xsd/main.xsd; subdirectories are skipped, not searched.
            try (DirectoryStream<Path> stream = Files.newDirectoryStream(fileSystem.getPath((new XsdLocator()).getXsdPath()).getParent())) {

                for(Iterator iterator = stream.iterator(); iterator.hasNext();) {
                    Path file = (Path)iterator.next();
                    Path xsdPack;
                    if (!Files.isDirectory(xsdPack = file, new LinkOption[0])) {
                        String xsdFileName = xsdPack.getFileName().toString();
                        List<String> xsdContent = Files.readAllLines(xsdPack, StandardCharsets.UTF_8);
                        schemas.put(xsdFileName, xsdContent);
                    }
                }
            }

            return schemas;
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }
    
    public static List getValidatorSchemaNames() {
        if (XsdCatalog.validatorSchemas.isEmpty()) {
            loadValidatorJar();
        }
        return sortedKeys(XsdCatalog.validatorSchemas);
    }
    
    public static List getSchemaNames() {
        // If the jar's folder holds no files, schemas stays empty and every call opens and reads
        // the whole jar again.
        if (XsdCatalog.schemas.isEmpty()) {
            loadValidatorJar();
        }
        return sortedKeys(XsdCatalog.schemas);
    }
    
    /**
     * Copies the keys into a new list sorted in natural String order, so callers cannot change the
     * map through it.
     */
    private static List sortedKeys(final Map map) {
        final List keys = new ArrayList();
        for (final String key : (Set<String>)map.keySet()) {
            keys.add(key);
        }
        Collections.sort(keys);
        return keys;
    }
    
    public static List getValidatorSchema(final String fileName) {
        if (XsdCatalog.validatorSchemas.isEmpty()) {
            loadValidatorJar();
        }
        // Lookup is by exact, case-sensitive file name as stored at load time.
        final List content = (List)XsdCatalog.validatorSchemas.get(fileName);
        if (content == null) {
            throw new IllegalArgumentException("Нет XSD файла c именем: [" + fileName + "]");
        }
        return content;
    }
    
    public static List getSchema(final String fileName) {
        if (XsdCatalog.schemas.isEmpty()) {
            loadValidatorJar();
        }
        final List content = (List)XsdCatalog.schemas.get(fileName);
        if (content == null) {
            throw new IllegalArgumentException("Нет XSD файла с именем: [" + fileName + "]");
        }
        return content;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast is erased at runtime, so the checked exception leaves unchanged while the
        // compiler sees only an unchecked type.
        throw (T)thrown;
    }
}
