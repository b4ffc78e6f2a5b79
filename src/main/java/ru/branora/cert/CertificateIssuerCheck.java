/*
 * Reads X.509 certificate names in two ways: it checks that the issuer's common name contains one
 * of a fixed set of substrings, and it looks up a subject attribute by type. Both parse the DN
 * text with LdapName and walk its RDNs. When the parser returns an attribute value as raw bytes,
 * getSubjectField strips the DER tag and length header and decodes the content.
 */
package ru.branora.cert;

import java.nio.charset.StandardCharsets;
import java.security.Principal;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import lombok.SneakyThrows;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CertificateIssuerCheck {
    private static final Logger log = LoggerFactory.getLogger(CertificateIssuerCheck.class);

    /**
     * Проверка издателя
     * @param x509Cert сертификат
     */
    public static void checkIssuer(X509Certificate x509Cert) {
        // The name is lowercased once here. The check fails only when none of the listed
        // substrings occur, so "Center-Inform" becomes "center-inform" and passes on "center". A
        // CN that could not be read arrives as "UNKNOWN", matches nothing, and so raises
        // IllegalStateException.
        String zID = issuerCommonName(x509Cert).toLowerCase();
        log.debug("Issuer: [{}]", zID);
        if (!zID.toLowerCase().contains("center") && !zID.toLowerCase().contains("inform") && !zID.toLowerCase().contains("mskf") && !zID.toLowerCase().contains("центр") && !zID.toLowerCase().contains("информ") && !zID.toLowerCase().contains("catest") && !zID.contains("ЦЕНТРИНФОРМ") && !zID.contains("CATEST") && !zID.contains("center-inform mskf")) {
            throw new IllegalStateException("Issuer error");
        }
    }

    /**
     * Получение издателя
     * @param certificate сертификат
     * @return значение
     */
    @SneakyThrows
    private static String issuerCommonName(X509Certificate certificate) {
        if (certificate != null) {
            // certCN keeps the "UNKNOWN" fallback when the issuer DN has no CN attribute or cannot
            // be parsed.
            String DEFAULT_CN = "UNKNOWN";
            String certCN = DEFAULT_CN;
            //get CN from the issuer's DN
            Principal subjectDN = certificate.getIssuerDN();
            String dn = subjectDN.getName();
            try {
                LdapName ldapDN = new LdapName(dn);
                // getRdns indexes RDNs from the rightmost one, so if several CN attributes exist,
                // the first one in that order is returned.
                for (Rdn rdn : ldapDN.getRdns()) {
                    if (rdn.getType().equalsIgnoreCase("CN")) {
                        certCN = (String) rdn.getValue();
                        break;
                    }
                }
            } catch (InvalidNameException e) {
                log.warn("Ошибка получения издателя сертификата", e);
            }
            return certCN;
        }
        // A null certificate ends here; @SneakyThrows lets the checked CertificateException escape
        // without a throws clause.
        throw new CertificateException("Не был получен сертификат");
    }

    /**
     * Returns the value of the first RDN whose type equals fieldName, ignoring case. String values
     * are returned as they are; any other value is cast to a byte array and treated as a DER tag,
     * length and content.
     */
    public static String getSubjectField(X509Certificate certificate, final String fieldName){
        Principal subjectDN = certificate.getSubjectDN();
        String dn = subjectDN.getName();
        String certCN;
        try {
            LdapName ldapDN = new LdapName(dn);
            for (Rdn rdn : ldapDN.getRdns()) {
                if (fieldName.equalsIgnoreCase(rdn.getType())) {
                    Object value = rdn.getValue();
                    if (value instanceof String) {
                        return (String) value;
                    }
                    byte[] zbinary = (byte[]) value;
                    int offset = 2;
                    // long-form DER length: skip the extra length bytes
                    if ((zbinary[1] & 0xFF) > 0x80) {
                        offset = 2 + (zbinary[1] & 0x7F);
                    }
                    byte[] bytes = Arrays.copyOfRange(zbinary, offset, zbinary.length);
                    // Tag 0x1E is the ASN.1 BMPString and is decoded as UTF-16; every other tag is
                    // decoded as UTF-8.
                    if (zbinary[0] == (byte)0x1e) {
                        certCN = new String(bytes, StandardCharsets.UTF_16);
                    }
                    else {
                        certCN = new String(bytes, StandardCharsets.UTF_8);
                    }

                    return certCN;
                }
            }
        } catch (InvalidNameException e) {
            throw new IllegalStateException("Поле ["+fieldName+"] не найдено в сертификате", e);
        }
        throw new IllegalStateException("Поле ["+fieldName+"] не найдено в сертификате");
    }

}
