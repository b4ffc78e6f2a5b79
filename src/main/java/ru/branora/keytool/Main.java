package ru.branora.keytool;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.branora.keytool.a.KeyConfig;
import ru.branora.keytool.a.ConnectionSetup;
import ru.branora.keytool.c.HttpUploader;

/**
 * Entry of the key tool (nothing in the first commit starts it): loads the settings, sets up the
 * proxy and the SSL connection, then uploads the files given as arguments.
 * Usage: Main URL BODY_FILE [NAME=FILE ...]
 */
public final class Main {

    public static void main(String[] args) throws Exception {
        KeyConfig.load();
        ConnectionSetup.configure(KeyConfig.getInstance());
        ConnectionSetup.setUpSsl();
        Map<String, File> files = new LinkedHashMap<>();
        for (int i = 2; i < args.length; i++) {
            String[] part = args[i].split("=", 2);
            files.put(part[0], new File(part[1]));
        }
        HttpUploader.upload(files, args[0], new File(args[1]), ConnectionSetup.getProxySettings());
    }
}
