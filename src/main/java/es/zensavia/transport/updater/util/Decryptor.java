package es.zensavia.transport.updater.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Расшифрование и проверка подписи загруженного дистрибутива (файлы), через CmsHelper (потоки).
 */
public class Decryptor {

	private static Decryptor instance;

	public static Decryptor getInstance() {
		if (instance == null) {
			instance = new Decryptor();
		}
		return instance;
	}

	public static void initialize() {
		CmsHelper.initialize();
	}

	public void decrypt(File in, File out) throws IOException {
		try (InputStream is = new FileInputStream(in); OutputStream os = new FileOutputStream(out)) {
			CmsHelper.decrypt(is, os);
		}
	}

	public void verify(File in, File out) throws IOException {
		try (InputStream is = new FileInputStream(in); OutputStream os = new FileOutputStream(out)) {
			CmsHelper.getInstance().verify(is, os);
		}
	}
}
