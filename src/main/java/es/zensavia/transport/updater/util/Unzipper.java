package es.zensavia.transport.updater.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;

/**
 * Распаковка архива обновления. Same steps as UpdateSupport.unzip, whose call sites are bound by
 * blank names and cannot run.
 */
public class Unzipper {

	public static void unzip(File zipFile, File folder) throws IOException {
		try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile))) {
			for (ZipEntry entry = zis.getNextEntry(); entry != null; entry = zis.getNextEntry()) {
				File newFile = new File(folder, entry.getName());
				if (!newFile.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
					throw new IOException("Entry is outside of the target dir: " + entry.getName());
				}
				if (entry.isDirectory()) {
					newFile.mkdirs();
				} else {
					newFile.getParentFile().mkdirs();
					try (OutputStream out = new FileOutputStream(newFile)) {
						IOUtils.copy(zis, out);
					}
				}
				zis.closeEntry();
			}
		}
	}
}
