package es.zensavia.transport.key;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds the native crypto libraries shipped in the application's lib folder, puts that folder on
 * the library path and writes the PKCS#11 provider configuration for the key token.
 */
public class NativeLibrarian {
    private static final Logger log = LoggerFactory.getLogger(NativeLibrarian.class);

    /** Provider name; the provider registers as "SunPKCS11-" + this name. */
    static final String PKCS11_NAME = "TransportTerminal";

    private File appHome;
    private final List<String> nativeLibraries = new ArrayList<>();
    private File pkcs11ConfigFile;

    public void setAppHome(File appHome) {
        this.appHome = appHome;
    }

    public void addNativeLibrary(String name) {
        nativeLibraries.add(name);
    }

    public boolean isLinux() {
        return SystemUtils.IS_OS_LINUX;
    }

    public String getNativeLibDirPath() {
        return new File(appHome, "lib").getAbsolutePath();
    }

    public File getPKCS11ConfigFile() {
        return pkcs11ConfigFile;
    }

    public void initNativeComponents() {
        File libDir = new File(getNativeLibDirPath());
        for (String name : nativeLibraries) {
            if (new File(libDir, name).isFile()) {
                log.debug("Native library found: {}", name);
            } else {
                log.debug("Native library not found: {}", name);
            }
        }
        String libraryPath = System.getProperty("java.library.path", "");
        if (!libraryPath.contains(libDir.getAbsolutePath())) {
            System.setProperty("java.library.path", libDir.getAbsolutePath() + File.pathSeparator + libraryPath);
        }
        String library = new File(libDir, isLinux() ? "libjcPKCS11.so" : "jcPKCS11.dll").getAbsolutePath();
        File configFile = new File(libDir, "pkcs11.cfg");
        try {
            FileUtils.writeStringToFile(configFile,
                    "name = " + PKCS11_NAME + "\nlibrary = " + library + "\n", StandardCharsets.UTF_8);
            pkcs11ConfigFile = configFile;
        } catch (IOException e) {
            log.error("Cannot write PKCS#11 configuration {}", configFile, e);
        }
    }
}
