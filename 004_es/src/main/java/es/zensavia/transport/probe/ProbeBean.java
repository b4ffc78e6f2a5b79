package es.zensavia.transport.probe;

import es.zensavia.transport.d.b;
import es.zensavia.transport.g.d;
import es.zensavia.transport.g.i;
import es.zensavia.transport.h_2;
import es.zensavia.transport.o;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.branora.crypto.MonotonicCounter;
import ru.branora.crypto.c;

public class ProbeBean {

    private static final Logger log = LoggerFactory.getLogger(ProbeBean.class);
    private static MonotonicCounter mc;

    public String getUnsentTicketsCount() {
        h_2 store = site$3();
        o records = site$2(store);
        Integer[] mask = new Integer[] {site$4(8), site$5(0)};
        int count = site$1(records, mask);
        return site$0(count);
    }

    public String getTotalTicketsCount() {
        h_2 store = site$9();
        o records = site$8(store);
        int count = site$7(records);
        return site$6(count);
    }

    public String getCertificateCN() {
        b cert = b.a();
        return cert.h();
    }

    public String getCertificateRSABestBefore() {
        b cert = b.a();
        Date notAfter = site$11(cert.e());
        long millis = site$10(notAfter) - site$12();
        long days = site$13(TimeUnit.DAYS, millis, TimeUnit.MILLISECONDS);
        if (days < 0) {
            throw new IllegalStateException(a$a.f(""));
        }
        return site$14(days);
    }

    public String getCertificateRSA() {
        try {
            b cert = b.a();
            X509Certificate x509 = cert.e();
            return es.zensavia.transport.util.a.a(x509);
        } catch (CertificateEncodingException e) {
            String s = a$ProbeBean.i("");
            log.error(s, e);
            throw new IllegalStateException(s);
        }
    }

    public String getCertificateGOST() {
        try {
            c cert = c.a();
            X509Certificate x509 = cert.c();
            return es.zensavia.transport.util.a.a(x509);
        } catch (IOException | GeneralSecurityException e) {
            String s = a$ProbeBean.i("");
            log.error(s, e);
            throw new IllegalStateException(s);
        }
    }

    public String getCertificateGOSTBestBefore() {
        String s = a$ProbeBean.i("");
        try {
            c cert = c.a();
            X509Certificate x509 = cert.c();
            Date notAfter = site$16(x509);
            long millis = site$15(notAfter) - site$17();
            long days = site$18(TimeUnit.DAYS, millis, TimeUnit.MILLISECONDS);
            if (days < 0) {
                throw new IllegalStateException(s);
            }
            return site$19(days);
        } catch (IllegalStateException e) {
            if (site$20(site$21(e), a$ProbeBean.i(""))) {
                log.error(s, e);
                throw new IllegalStateException(s);
            }
            throw e;
        } catch (GeneralSecurityException | IOException e) {
            String s2 = a$ProbeBean.i("");
            log.error(s2, e);
            throw new IllegalStateException(s2);
        }
    }

    public String getDiskInfo() {
        StringBuilder sb = new StringBuilder();
        File[] roots = (File[]) site$22();
        for (File file : roots) {
            String name = site$23(file);
            long free = site$24(file);
            long total = site$25(file);
            String line = site$27(a$ProbeBean.i(""),
                    new Object[] {StringEscapeUtils.escapeXml(name), site$28(free), site$29(total)});
            site$26(sb, line);
        }
        return site$30(sb);
    }

    public String getMac() {
        try {
            // makes the checked exceptions of the calls below visible to the compiler
            if (false) {
                throw (UnknownHostException) null;
            }
            if (false) {
                throw (SocketException) null;
            }
            InetAddress addr = site$33();
            NetworkInterface nif = site$32(addr);
            byte[] mac = (byte[]) site$31(nif);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < mac.length; i++) {
                String hex = site$35(a$ProbeBean.i(""), new Object[] {site$36(mac[i])});
                site$34(sb, hex);
            }
            return site$37(sb);
        } catch (UnknownHostException | SocketException e) {
            String s = a$ProbeBean.i("");
            log.error(s, e);
            throw new IllegalStateException(s);
        }
    }

    public String getBufferSize() {
        int n = site$39();
        return site$38(n);
    }

    public String getRetailBufferSize() {
        h_2 store = site$43();
        o records = site$42(store);
        Integer[] mask = new Integer[] {site$44(8), site$45(0)};
        int size = site$41(records, mask);
        return site$40(size);
    }

    public String getBufferAge() {
        h_2 store = site$48();
        o records = site$47(store);
        Date d = site$46(records);
        if (d == null) {
            return a$ProbeBean.i("");
        }
        long epochSec = site$50(d) / 1000;
        return site$49(epochSec);
    }

    public String getBufferLivedAge() {
        return doUserFriendlyBufferAge(getBufferAge());
    }

    private String doUserFriendlyBufferAge(String epochAge) {
        long age = site$51(epochAge);
        if (age == 0) {
            return a$a.f("");
        }
        Date now = new Date();
        int diffSec = (int) (site$53(now) / 1000 - age);
        int days = site$52(diffSec, 86_400);
        String daysWord = getWord(days, TimeUnit.DAYS);
        int hours = site$54(diffSec % 86_400, 3_600);
        String hoursWord = getWord(hours, TimeUnit.HOURS);
        int minutes = site$55(diffSec % 86_400 % 3_600, 60);
        String minutesWord = getWord(minutes, TimeUnit.MINUTES);
        int seconds = diffSec % 86_400 % 3_600 % 60;
        String secondsWord = getWord(seconds, TimeUnit.SECONDS);
        String res = a$a.f("");
        return site$56(res,
                new Object[] {site$57(days), daysWord, site$58(hours), hoursWord, site$59(minutes), minutesWord,
                        site$60(seconds), secondsWord});
    }

    private String getWord(int quantity, TimeUnit timeUnit) {
        HashMap<TimeUnit, String> forms = new HashMap<>();
        switch (quantity % 10) {
            case 1:
                forms.put(TimeUnit.DAYS, a$ProbeBean.i(""));
                forms.put(TimeUnit.HOURS, a$ProbeBean.i(""));
                forms.put(TimeUnit.MINUTES, a$ProbeBean.i(""));
                forms.put(TimeUnit.SECONDS, a$ProbeBean.i(""));
                break;
            case 2:
            case 3:
            case 4:
                forms.put(TimeUnit.DAYS, a$ProbeBean.i(""));
                forms.put(TimeUnit.HOURS, a$ProbeBean.i(""));
                forms.put(TimeUnit.MINUTES, a$ProbeBean.i(""));
                forms.put(TimeUnit.SECONDS, a$ProbeBean.i(""));
                break;
            default:
                forms.put(TimeUnit.DAYS, a$ProbeBean.i(""));
                forms.put(TimeUnit.HOURS, a$ProbeBean.i(""));
                forms.put(TimeUnit.MINUTES, a$ProbeBean.i(""));
                forms.put(TimeUnit.SECONDS, a$ProbeBean.i(""));
        }
        return forms.get(timeUnit);
    }

    public String getServerDocumentsTypesAndCounts() {
        Map counts = site$61();
        StringBuilder sb = new StringBuilder();
        for (Object o : counts.entrySet()) {
            final Map.Entry entry = (Map.Entry) o;
            final String key = (String) entry.getKey();
            site$62(site$63(site$64(site$65(sb, key), a$a.f("")), (String) entry.getValue()),
                    a$a.f(""));
        }
        return site$66(sb);
    }

    private Map<String, int[]> getStatuses() {
        List names = site$88(new Integer[] {site$89(1)});
        Map<String, int[]> res = new HashMap<>();
        for (d name : (List<d>) names) {
            List<i> docs = site$90(name.f());
            if (!docs.isEmpty()) {
                for (i doc : docs) {
                    boolean ok = true;
                    if (site$91(doc.c(), a$ProbeBean.i(""))) {
                        ok = site$92(site$93(doc.e()), a$ProbeBean.i(""));
                    }
                    int[] counts = res.get(name.h());
                    if (counts == null) {
                        counts = new int[2];
                        res.put(name.h(), counts);
                    }
                    if (ok) {
                        counts[0]++;
                        continue;
                    }
                    counts[1]++;
                }
            }
        }
        return res;
    }

    public String getClientDocumentsTypesAndCounts() {
        Map<String, String> localNames = site$67(new Integer[0]);
        Map<String, String> names = site$68(new Integer[] {site$69(1)});
        Map<String, int[]> statuses = getStatuses();
        StringBuilder sb = new StringBuilder();
        for (String key : localNames.keySet()) {
            String localName = localNames.get(key);
            String name = names.get(key);
            String first = site$70(statuses.get(key)[0]);
            String second = site$71(statuses.get(key)[1]);
            site$72(site$73(site$74(sb, a$ProbeBean.i("")), key), a$ProbeBean.i(""));
            site$75(site$76(site$77(sb, a$ProbeBean.i("")), localName), a$ProbeBean.i(""));
            site$78(site$79(site$80(sb, a$ProbeBean.i("")), name), a$ProbeBean.i(""));
            site$81(site$82(site$83(sb, a$ProbeBean.i("")), first), a$ProbeBean.i(""));
            site$84(site$85(site$86(sb, a$ProbeBean.i("")), second), a$ProbeBean.i(""));
        }
        return site$87(sb);
    }

    public String getVersion() {
        return site$94();
    }

    public String getTokenState() {
        b cert = b.a();
        boolean ok = cert.c();
        return site$95(ok);
    }

    public String getCryptoState() {
        c cert = c.a();
        boolean ok = cert.d();
        return site$96(ok);
    }

    public String getRevokedRSA() {
        b cert = b.a();
        X509Certificate x509 = cert.e();
        boolean revoked;
        try {
            // makes the checked exceptions of the call below visible to the compiler
            if (false) {
                throw (CRLException) null;
            }
            if (false) {
                throw (CertificateException) null;
            }
            if (false) {
                throw (IOException) null;
            }
            site$97(x509);
            revoked = false;
        } catch (CRLException | CertificateException | IOException e) {
            String s = a$a.f("");
            log.error(s, e);
            throw new IllegalStateException(s);
        } catch (IllegalStateException e) {
            revoked = true;
        }
        return site$98(revoked);
    }

    public String getTransportHome() {
        es.zensavia.transport.a.a config = es.zensavia.transport.a.a.b();
        String s = config.getString(a$a.f(""));
        return s;
    }

    public String getSignCounter() {
        c cert = c.a();
        if (!c.h()) {
            return a$a.f("");
        }
        long counter;
        if (mc == null) {
            mc = cert.g();
            counter = mc.getCounter();
        } else {
            counter = mc.getCounter();
            mc = null;
        }
        String ctr = site$99(counter);
        return ctr;
    }

    public String getSignCounterHmac() {
        c cert = c.a();
        if (!c.h()) {
            return a$ProbeBean.i("");
        }
        String sig;
        if (mc == null) {
            mc = cert.g();
            sig = mc.getSignature();
        } else {
            sig = mc.getSignature();
            mc = null;
        }
        return sig;
    }

    public static void main(String[] args) {
        File[] roots = (File[]) site$100();
        for (File r : roots) {
            String line = site$102(a$a.f(""),
                    new Object[] {StringEscapeUtils.escapeXml(site$103(r)), site$104(site$105())});
            site$101(System.out, line);
        }
    }

}
