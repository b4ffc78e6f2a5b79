package es.zensavia.transport.crypto;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Установка библиотек шифрования: библиотеки из &lt;app.home&gt;/lib копируются в
 * &lt;app.home&gt;/native.
 */
public class LibraryInstaller {

    private static final Logger LOG = LoggerFactory.getLogger(LibraryInstaller.class);

    private File appHome;
    private final List<String> libraries = new ArrayList<>();

    public void setAppHome(File appHome) {
        this.appHome = appHome;
    }

    public void addLibrary(String name) {
        libraries.add(name);
    }

    /**
     * Каталог, в котором библиотеки поставляются.
     */
    public File getLibraryDir() {
        return new File(appHome, "lib");
    }

    /**
     * Каталог, в который библиотеки устанавливаются.
     */
    public File getTargetDir() {
        return new File(appHome, "native");
    }

    /**
     * Копирует имеющиеся библиотеки; отсутствующие пропускаются.
     */
    public void install() throws IOException {
        File targetDir = getTargetDir();
        for (String name : libraries) {
            File source = new File(getLibraryDir(), name);
            if (!source.isFile()) {
                LOG.debug("Библиотека не найдена: {}", source);
                continue;
            }
            File target = new File(targetDir, name);
            if (target.isFile() && target.length() == source.length()) {
                continue;
            }
            LOG.info("Установка библиотеки {} в {}", name, targetDir);
            FileUtils.copyFile(source, target);
        }
    }

    /**
     * Библиотеку ГОСТ-шифрования нужно загружать по явному пути, если она установлена в каталог,
     * которого нет в java.library.path.
     */
    public boolean isExplicitPathRequired() {
        if (!new File(getTargetDir(), "libtranscrypt.so").isFile()) {
            return false;
        }
        String targetPath = getTargetDir().getAbsolutePath();
        for (String dir : System.getProperty("java.library.path", "").split(File.pathSeparator)) {
            if (new File(dir).getAbsolutePath().equals(targetPath)) {
                return false;
            }
        }
        return true;
    }
}
