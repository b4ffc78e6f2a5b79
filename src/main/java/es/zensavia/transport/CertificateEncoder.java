package es.zensavia.transport;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.input.CloseShieldInputStream;
import org.apache.commons.lang.StringUtils;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.IETFUtils;

/**
 * Представление сертификатов и распаковка архивов обновления.
 */
public final class CertificateEncoder {

    private CertificateEncoder() {
    }

    /**
     * Сертификат в кодировке Base64 (DER).
     */
    public static String encode(X509Certificate certificate) throws CertificateEncodingException {
        return Base64.encodeBase64String(certificate.getEncoded());
    }

    /**
     * Значение атрибута субъекта сертификата, например "OID.1.2.643.3.131.1.1" (ИНН), или null.
     */
    public static String getAttributeValue(X509Certificate certificate, String attribute) {
        ASN1ObjectIdentifier oid = new ASN1ObjectIdentifier(StringUtils.removeStart(attribute, "OID."));
        RDN[] rdns = X500Name.getInstance(certificate.getSubjectX500Principal().getEncoded()).getRDNs(oid);
        if (rdns.length == 0) {
            return null;
        }
        ASN1Encodable value = rdns[0].getFirst().getValue();
        return value instanceof ASN1String ? ((ASN1String) value).getString() : IETFUtils.valueToString(value);
    }

    /**
     * Распаковывает zip-архив в каталог.
     */
    public static void unzip(File zipFile, File targetDir) throws IOException {
        String base = targetDir.getCanonicalPath() + File.separator;
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(targetDir, entry.getName());
                if (!file.getCanonicalPath().startsWith(base)) {
                    throw new IOException("Недопустимое имя файла в архиве: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    copy(zip, file);
                }
            }
        }
    }

    private static void copy(InputStream in, File file) throws IOException {
        file.getParentFile().mkdirs();
        FileUtils.copyInputStreamToFile(CloseShieldInputStream.wrap(in), file);
    }
}
