package es.zensavia.transport.updater.installer.app;

import es.zensavia.transport.updater.util.PartialDownload;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Installer {
    private static final Logger LOG = LoggerFactory.getLogger(Installer.class);

    private c config;

    private URL downloadUrl;
    private File installDir;
    private int maxRetries = 1000;
    private int retryDelaySeconds = 10;

    public Installer(c config) {
        this.config = config;
    }

    public final void install() {
        try {
            downloadUrl = call0(config);

            File installBaseDir = call2(config);
            if (!call1(installBaseDir)) {
                call3(installBaseDir);
            }
            installDir = null;
            final String suffix = es.zensavia.transport.updater.util.d.a();
            installDir = new File(installBaseDir, suffix);
            call4(installDir);
            LOG.info(g$c.K(""), call5(installDir));

            final String ziplistName = g$c.K("");
            File ziplistFile = new File(installDir, ziplistName);
            if (call6(config)) {
                fetchArchive(installDir, ziplistFile);
            } else {
                FileUtils.copyURLToFile(downloadUrl, ziplistFile);
            }

            final String destDirName = g$c.K("");
            File destDir = new File(installDir, destDirName);
            call7(destDir);

            LOG.debug(g$c.K(""), ziplistFile, destDir);
            try {
                ru.branora.a.e.a(ziplistFile, destDir);

                call8(config, destDir);
            } catch (IOException e) {
                LOG.error(g$c.K(""), e);
                LOG.debug(g$c.K(""), installDir);
                FileUtils.deleteDirectory(installDir);
                throw e;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private void fetchArchive(File installDir, File ziplistFile) {
        try {
            File resultDir = new File(installDir, g$c.K(""));
            LOG.debug(g$c.K(""), downloadUrl);

            File downloadArchiveDir = new File(call9(resultDir), call10(call11(call12(new StringBuilder(), call13(resultDir)), g$c.K(""))));
            // the remote size is asked for until a positive value has been reported
            boolean querySize = true;
            int remoteFileSize = 0;
            for (int attempt = 0; attempt < maxRetries; attempt++) {
                PartialDownload task = null;
                try {
                    if (!es.zensavia.transport.b.b.a().c()) {
                        call14(g$c.K(""));
                    }
                    task = new PartialDownload(downloadUrl, downloadArchiveDir);
                    if (call15(downloadArchiveDir)) {
                        call16(g$c.K(""));
                    }
                    task.download();
                    // success, download completed
                    break;
                } catch (IOException e) {
                    LOG.error(g$c.K(""), e);
                    call17(g$c.K(""));
                    long downloadFileSize = call18(downloadArchiveDir);
                    if (task != null && querySize) {
                        int size = task.getSize();
                        remoteFileSize = size != -1 ? size : 0;
                        querySize = remoteFileSize <= 0;
                    }
                    LOG.info(g$c.K(""), call19(downloadFileSize), call20(remoteFileSize));
                    call21(call22(call23(call24(call25(call26(new StringBuilder(g$c.K("")), downloadFileSize), g$c.K("")), remoteFileSize), g$c.K(""))));
                    LOG.debug(g$c.K(""), call27(retryDelaySeconds));
                    call28(call29(call30(call31(new StringBuilder(g$c.K("")), retryDelaySeconds), g$c.K(""))));
                    try {
                        call32(retryDelaySeconds * 1000);
                    } catch (InterruptedException e1) {
                        call33(g$c.K(""));
                        LOG.debug(g$c.K(""), e1);
                        break;
                    }
                }
            }
            String ziplistName = call34(downloadArchiveDir);
            LOG.info(g$c.K(""), ziplistName);
            FileUtils.copyFile(downloadArchiveDir, resultDir);
            call35(downloadArchiveDir);
            call36(g$c.K(""));
            LOG.info(g$c.K(""), resultDir);

            final es.zensavia.transport.updater.util.a aesCrypt = es.zensavia.transport.updater.util.a
                    .a();
            final File zipFile = new File(installDir, g$c.K(""));
            LOG.info(g$c.K(""));
            call37(g$c.K(""));

            // first pass: resultDir -> zipFile, both streams closed afterwards
            FileInputStream resultIn = new FileInputStream(resultDir);
            Throwable resultInFailure = null;
            try {
                try {
                    FileOutputStream zipOut = new FileOutputStream(zipFile);
                    Throwable zipOutFailure = null;
                    try {
                        try {
                            es.zensavia.transport.updater.util.a.a(resultIn, zipOut);
                        } catch (Throwable t) {
                            zipOutFailure = t;
                            throw t;
                        }
                    } catch (Throwable t) {
                        if (zipOutFailure != null) {
                            try {
                                call38(zipOut);
                            } catch (Throwable closeFailure) {
                                call39(zipOutFailure, closeFailure);
                            }
                        } else {
                            call40(zipOut);
                        }
                        throw t;
                    }
                    call41(zipOut);
                } catch (Throwable t) {
                    resultInFailure = t;
                    throw t;
                }
            } catch (Throwable t) {
                if (resultInFailure != null) {
                    try {
                        call42(resultIn);
                    } catch (Throwable closeFailure) {
                        call43(resultInFailure, closeFailure);
                    }
                } else {
                    call44(resultIn);
                }
                throw t;
            }
            call45(resultIn);

            LOG.info(g$c.K(""));
            call46(g$c.K(""));

            // second pass: zipFile -> ziplistFile, both streams closed afterwards
            FileInputStream zipIn = new FileInputStream(zipFile);
            Throwable zipInFailure = null;
            try {
                try {
                    FileOutputStream ziplistOut = new FileOutputStream(ziplistFile);
                    Throwable ziplistOutFailure = null;
                    try {
                        try {
                            aesCrypt.b(zipIn, ziplistOut);
                        } catch (Throwable t) {
                            ziplistOutFailure = t;
                            throw t;
                        }
                    } catch (Throwable t) {
                        if (ziplistOutFailure != null) {
                            try {
                                call47(ziplistOut);
                            } catch (Throwable closeFailure) {
                                call48(ziplistOutFailure, closeFailure);
                            }
                        } else {
                            call49(ziplistOut);
                        }
                        throw t;
                    }
                    call50(ziplistOut);
                } catch (Throwable t) {
                    zipInFailure = t;
                    throw t;
                }
            } catch (Throwable t) {
                if (zipInFailure != null) {
                    try {
                        call51(zipIn);
                    } catch (Throwable closeFailure) {
                        call52(zipInFailure, closeFailure);
                    }
                } else {
                    call53(zipIn);
                }
                throw t;
            }
            call54(zipIn);

            call55(g$c.K(""));
            LOG.info(g$c.K(""));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static Object yb(MethodHandles.Lookup lookup, String name, MethodType type, String descriptor) {
        boolean done = false;
        Throwable failure = null;
        while (!done) {
            try {
                done = true;
                int mixA = 0, mixB = 0, mixC = 0, mixD = 0, i = 0;
                int[] key = new int[4];
                char[] nameChars = name.toCharArray();
                key[0] = (((nameChars[1]) << 16) | (nameChars[0]));
                key[1] = (((nameChars[3]) << 16) | (nameChars[2]));
                key[2] = (((nameChars[5]) << 16) | (nameChars[4]));
                key[3] = (((nameChars[7]) << 16) | (nameChars[6]));
                char[] chars = descriptor.toCharArray();
                for (i = 0; i < chars.length; i++) {
                    if ((i % 8) == 0) {
                        for (int j = 0; j <= 47; j++) {
                            mixA += ((mixB) + ((mixB) << 6 ^ (mixB) >> 8) + (key[j % 4] + j));
                            mixB += ((mixA) + ((mixA) << 6 ^ (mixA) >> 8) + (key[j % 4] + j));
                            mixD += ((mixC) + ((mixC) << 6 ^ (mixC) >> 8) + (key[j % 4] + j));
                            mixC += ((mixD) + ((mixD) << 6 ^ (mixD) >> 8) + (key[j % 4] + j));
                        }
                    }
                    switch (i % 8) {
                        case 0:
                            chars[i] ^= (((char) (mixB >> 16)));
                            break;
                        case 1:
                            chars[i] ^= (((char) (mixA)));
                            break;
                        case 2:
                            chars[i] ^= (((char) (mixC >> 16)));
                            break;
                        case 3:
                            chars[i] ^= (((char) (mixD)));
                            break;
                        case 4:
                            chars[i] ^= (((char) (mixB >> 16)));
                            break;
                        case 5:
                            chars[i] ^= (((char) (mixA)));
                            break;
                        case 6:
                            chars[i] ^= (((char) (mixC >> 16)));
                            break;
                        case 7:
                            chars[i] ^= (((char) (mixD)));
                            break;
                    }
                }
                Class cls = Class.forName(new String(chars, 2, chars[1]));
                MethodHandle mh = null;
                switch (chars[0]) {
                    case (0xB8): {
                        mh = lookup.findStatic(cls, new String(chars, chars[1] + 3, chars[chars[1] + 2]), MethodType.fromMethodDescriptorString(new String(chars,
                                        chars[1] + chars[chars[1] + 2] + 3, chars.length - (chars[1] + chars[chars[1] + 2] + 3)),
                                Installer.class.getClassLoader()));
                        break;
                    }
                    default: {
                        mh = lookup.findVirtual(cls, new String(chars, chars[1] + 3, chars[chars[1] + 2]), MethodType.fromMethodDescriptorString(new String(chars,
                                        chars[1] + chars[chars[1] + 2] + 3, chars.length - (chars[1] + chars[chars[1] + 2] + 3)),
                                Installer.class.getClassLoader()));
                        break;
                    }
                }
                return new ConstantCallSite(mh.asType(type));
            } catch (Exception ex) {
                failure = ex;
            }
        }
        throw new BootstrapMethodError();
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static URL call0(Object value) {
        Linkage site = Linkage.cells.get(0);
        if (site == null) {
            try {
                site = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature1(), ""), null);
            } catch (LinkageError error) {
                site = Linkage.keep(0, null, error);
            }
        }
        try {
            return (URL) ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        Linkage site = Linkage.cells.get(1);
        if (site == null) {
            try {
                site = Linkage.keep(1, MethodHandles.lookup().findStatic(Installer.class, "", signature0()), null);
            } catch (ReflectiveOperationException e) {
                site = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e) {
                site = Linkage.keep(1, null, e);
            }
        }
        return (MethodHandle) site.get();
    }

    private static MethodType signature0() {
        Class<?>[] ptypes = {MethodHandles.Lookup.class, String.class, MethodType.class, String.class};
        return MethodType.methodType(Object.class, ptypes);
    }

    private static MethodType signature1() {
        Class<?>[] ptypes = {Object.class};
        return MethodType.methodType(URL.class, ptypes);
    }

    private static boolean call1(Object value) {
        Linkage site = Linkage.cells.get(2);
        if (site == null) {
            try {
                site = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature2(), ""), null);
            } catch (LinkageError error) {
                site = Linkage.keep(2, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType signature2() {
        Class<?>[] ptypes = {Object.class};
        return MethodType.methodType(boolean.class, ptypes);
    }

    private static File call2(Object value) {
        Linkage site = Linkage.cells.get(3);
        if (site == null) {
            try {
                site = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature3(), ""), null);
            } catch (LinkageError error) {
                site = Linkage.keep(3, null, error);
            }
        }
        try {
            return (File) ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType signature3() {
        Class<?>[] ptypes = {Object.class};
        return MethodType.methodType(File.class, ptypes);
    }

    private static boolean call3(Object value) {
        Linkage site = Linkage.cells.get(4);
        if (site == null) {
            try {
                site = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature2(), ""), null);
            } catch (LinkageError error) {
                site = Linkage.keep(4, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static boolean call4(Object value) {
        Linkage site = Linkage.cells.get(5);
        if (site == null) {
            try {
                site = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature2(), ""), null);
            } catch (LinkageError error) {
                site = Linkage.keep(5, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String call5(Object value) {
        Linkage site = Linkage.cells.get(6);
        if (site == null) {
            try {
                site = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature4(), ""), null);
            } catch (LinkageError error) {
                site = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType signature4() {
        Class<?>[] ptypes = {Object.class};
        return MethodType.methodType(String.class, ptypes);
    }

    private static boolean call6(Object value) {
        Linkage site = Linkage.cells.get(7);
        if (site == null) {
            try {
                site = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature2(), ""), null);
            } catch (LinkageError error) {
                site = Linkage.keep(7, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static boolean call7(Object value) {
        Linkage site = Linkage.cells.get(8);
        if (site == null) {
            try {
                site = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature2(), ""), null);
            } catch (LinkageError error) {
                site = Linkage.keep(8, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void call8(Object first, Object second) {
        Linkage site = Linkage.cells.get(9);
        if (site == null) {
            try {
                site = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature5(), ""), null);
            } catch (LinkageError error) {
                site = Linkage.keep(9, null, error);
            }
        }
        try {
            ((CallSite) site.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType signature5() {
        Class<?>[] ptypes = {Object.class, Object.class};
        return MethodType.methodType(void.class, ptypes);
    }

    private static File call9(Object value) {
        Linkage site = Linkage.cells.get(10);
        if (site == null) {
            try {
                site = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature3(), ""), null);
            } catch (LinkageError error) {
                site = Linkage.keep(10, null, error);
            }
        }
        try {
            return (File) ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String call10(Object value) {
        Linkage site = Linkage.cells.get(11);
        if (site == null) {
            try {
                site = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature4(), ""), null);
            } catch (LinkageError error) {
                site = Linkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder call11(Object first, Object second) {
        Linkage site = Linkage.cells.get(12);
        if (site == null) {
            try {
                site = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature6(), ""), null);
            } catch (LinkageError error) {
                site = Linkage.keep(12, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) site.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType signature6() {
        Class<?>[] ptypes = {Object.class, Object.class};
        return MethodType.methodType(StringBuilder.class, ptypes);
    }

    private static StringBuilder call12(Object first, Object second) {
        Linkage site = Linkage.cells.get(13);
        if (site == null) {
            try {
                site = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature6(), ""), null);
            } catch (LinkageError error) {
                site = Linkage.keep(13, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) site.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String call13(Object value) {
        Linkage site = Linkage.cells.get(14);
        if (site == null) {
            try {
                site = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature4(), ""), null);
            } catch (LinkageError error) {
                site = Linkage.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void call14(Object value) {
        Linkage site = Linkage.cells.get(15);
        if (site == null) {
            try {
                site = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature7(), ""), null);
            } catch (LinkageError error) {
                site = Linkage.keep(15, null, error);
            }
        }
        try {
            ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType signature7() {
        Class<?>[] ptypes = {Object.class};
        return MethodType.methodType(void.class, ptypes);
    }

    private static boolean call15(Object value) {
        Linkage site = Linkage.cells.get(16);
        if (site == null) {
            try {
                site = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature2(), ""), null);
            } catch (LinkageError error) {
                site = Linkage.keep(16, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void call16(Object value) {
        Linkage site = Linkage.cells.get(17);
        if (site == null) {
            try {
                site = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature7(), ""), null);
            } catch (LinkageError error) {
                site = Linkage.keep(17, null, error);
            }
        }
        try {
            ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void call17(Object value) {
        Linkage site = Linkage.cells.get(18);
        if (site == null) {
            try {
                site = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature7(), ""), null);
            } catch (LinkageError error) {
                site = Linkage.keep(18, null, error);
            }
        }
        try {
            ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static long call18(Object value) {
        Linkage site = Linkage.cells.get(19);
        if (site == null) {
            try {
                site = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature8(), ""), null);
            } catch (LinkageError error) {
                site = Linkage.keep(19, null, error);
            }
        }
        try {
            return (long) ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType signature8() {
        Class<?>[] ptypes = {Object.class};
        return MethodType.methodType(long.class, ptypes);
    }

    private static Long call19(long value) {
        Linkage site = Linkage.cells.get(20);
        if (site == null) {
            try {
                site = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature9(), ""), null);
            } catch (LinkageError error) {
                site = Linkage.keep(20, null, error);
            }
        }
        try {
            return (Long) ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType signature9() {
        Class<?>[] ptypes = {long.class};
        return MethodType.methodType(Long.class, ptypes);
    }

    private static Integer call20(int value) {
        Linkage site = Linkage.cells.get(21);
        if (site == null) {
            try {
                site = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature10(), ""), null);
            } catch (LinkageError error) {
                site = Linkage.keep(21, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType signature10() {
        Class<?>[] ptypes = {int.class};
        return MethodType.methodType(Integer.class, ptypes);
    }

    private static void call21(Object value) {
        Linkage site = Linkage.cells.get(22);
        if (site == null) {
            try {
                site = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature7(), ""), null);
            } catch (LinkageError error) {
                site = Linkage.keep(22, null, error);
            }
        }
        try {
            ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String call22(Object value) {
        Linkage site = Linkage.cells.get(23);
        if (site == null) {
            try {
                site = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature4(), ""), null);
            } catch (LinkageError error) {
                site = Linkage.keep(23, null, error);
            }
        }
        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder call23(Object first, Object second) {
        Linkage site = Linkage.cells.get(24);
        if (site == null) {
            try {
                site = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature6(), ""), null);
            } catch (LinkageError error) {
                site = Linkage.keep(24, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) site.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder call24(Object first, int second) {
        Linkage site = Linkage.cells.get(25);
        if (site == null) {
            try {
                site = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature11(), ""), null);
            } catch (LinkageError error) {
                site = Linkage.keep(25, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) site.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType signature11() {
        Class<?>[] ptypes = {Object.class, int.class};
        return MethodType.methodType(StringBuilder.class, ptypes);
    }

    private static StringBuilder call25(Object first, Object second) {
        Linkage site = Linkage.cells.get(26);
        if (site == null) {
            try {
                site = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature6(), ""), null);
            } catch (LinkageError error) {
                site = Linkage.keep(26, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) site.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder call26(Object first, long second) {
        Linkage site = Linkage.cells.get(27);
        if (site == null) {
            try {
                site = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature12(), ""), null);
            } catch (LinkageError error) {
                site = Linkage.keep(27, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) site.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType signature12() {
        Class<?>[] ptypes = {Object.class, long.class};
        return MethodType.methodType(StringBuilder.class, ptypes);
    }

    private static Integer call27(int value) {
        Linkage site = Linkage.cells.get(28);
        if (site == null) {
            try {
                site = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature10(), ""), null);
            } catch (LinkageError error) {
                site = Linkage.keep(28, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void call28(Object value) {
        Linkage site = Linkage.cells.get(29);
        if (site == null) {
            try {
                site = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature7(), ""), null);
            } catch (LinkageError error) {
                site = Linkage.keep(29, null, error);
            }
        }
        try {
            ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String call29(Object value) {
        Linkage site = Linkage.cells.get(30);
        if (site == null) {
            try {
                site = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature4(), ""), null);
            } catch (LinkageError error) {
                site = Linkage.keep(30, null, error);
            }
        }
        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder call30(Object first, Object second) {
        Linkage site = Linkage.cells.get(31);
        if (site == null) {
            try {
                site = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature6(), ""), null);
            } catch (LinkageError error) {
                site = Linkage.keep(31, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) site.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder call31(Object first, int second) {
        Linkage site = Linkage.cells.get(32);
        if (site == null) {
            try {
                site = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature11(), ""), null);
            } catch (LinkageError error) {
                site = Linkage.keep(32, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) site.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void call32(long value) throws InterruptedException {
        Linkage site = Linkage.cells.get(33);
        if (site == null) {
            try {
                site = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature13(), ""), null);
            } catch (LinkageError error) {
                site = Linkage.keep(33, null, error);
            }
        }
        try {
            ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType signature13() {
        Class<?>[] ptypes = {long.class};
        return MethodType.methodType(void.class, ptypes);
    }

    private static void call33(Object value) {
        Linkage site = Linkage.cells.get(34);
        if (site == null) {
            try {
                site = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature7(), ""), null);
            } catch (LinkageError error) {
                site = Linkage.keep(34, null, error);
            }
        }
        try {
            ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String call34(Object value) {
        Linkage site = Linkage.cells.get(35);
        if (site == null) {
            try {
                site = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature4(), ""), null);
            } catch (LinkageError error) {
                site = Linkage.keep(35, null, error);
            }
        }
        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static boolean call35(Object value) {
        Linkage site = Linkage.cells.get(36);
        if (site == null) {
            try {
                site = Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature2(), ""), null);
            } catch (LinkageError error) {
                site = Linkage.keep(36, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void call36(Object value) {
        Linkage site = Linkage.cells.get(37);
        if (site == null) {
            try {
                site = Linkage.keep(37, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature7(), ""), null);
            } catch (LinkageError error) {
                site = Linkage.keep(37, null, error);
            }
        }
        try {
            ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void call37(Object value) {
        Linkage site = Linkage.cells.get(38);
        if (site == null) {
            try {
                site = Linkage.keep(38, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature7(), ""), null);
            } catch (LinkageError error) {
                site = Linkage.keep(38, null, error);
            }
        }
        try {
            ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void call38(Object value) {
        Linkage site = Linkage.cells.get(39);
        if (site == null) {
            try {
                site = Linkage.keep(39, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature7(), ""), null);
            } catch (LinkageError error) {
                site = Linkage.keep(39, null, error);
            }
        }
        try {
            ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void call39(Object first, Object second) {
        Linkage site = Linkage.cells.get(40);
        if (site == null) {
            try {
                site = Linkage.keep(40, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature5(), ""), null);
            } catch (LinkageError error) {
                site = Linkage.keep(40, null, error);
            }
        }
        try {
            ((CallSite) site.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void call40(Object value) {
        Linkage site = Linkage.cells.get(41);
        if (site == null) {
            try {
                site = Linkage.keep(41, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature7(), ""), null);
            } catch (LinkageError error) {
                site = Linkage.keep(41, null, error);
            }
        }
        try {
            ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void call41(Object value) {
        Linkage site = Linkage.cells.get(42);
        if (site == null) {
            try {
                site = Linkage.keep(42, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature7(), ""), null);
            } catch (LinkageError error) {
                site = Linkage.keep(42, null, error);
            }
        }
        try {
            ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void call42(Object value) {
        Linkage site = Linkage.cells.get(43);
        if (site == null) {
            try {
                site = Linkage.keep(43, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature7(), ""), null);
            } catch (LinkageError error) {
                site = Linkage.keep(43, null, error);
            }
        }
        try {
            ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void call43(Object first, Object second) {
        Linkage site = Linkage.cells.get(44);
        if (site == null) {
            try {
                site = Linkage.keep(44, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature5(), ""), null);
            } catch (LinkageError error) {
                site = Linkage.keep(44, null, error);
            }
        }
        try {
            ((CallSite) site.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void call44(Object value) {
        Linkage site = Linkage.cells.get(45);
        if (site == null) {
            try {
                site = Linkage.keep(45, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature7(), ""), null);
            } catch (LinkageError error) {
                site = Linkage.keep(45, null, error);
            }
        }
        try {
            ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void call45(Object value) {
        Linkage site = Linkage.cells.get(46);
        if (site == null) {
            try {
                site = Linkage.keep(46, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature7(), ""), null);
            } catch (LinkageError error) {
                site = Linkage.keep(46, null, error);
            }
        }
        try {
            ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void call46(Object value) {
        Linkage site = Linkage.cells.get(47);
        if (site == null) {
            try {
                site = Linkage.keep(47, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature7(), ""), null);
            } catch (LinkageError error) {
                site = Linkage.keep(47, null, error);
            }
        }
        try {
            ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void call47(Object value) {
        Linkage site = Linkage.cells.get(48);
        if (site == null) {
            try {
                site = Linkage.keep(48, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature7(), ""), null);
            } catch (LinkageError error) {
                site = Linkage.keep(48, null, error);
            }
        }
        try {
            ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void call48(Object first, Object second) {
        Linkage site = Linkage.cells.get(49);
        if (site == null) {
            try {
                site = Linkage.keep(49, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature5(), ""), null);
            } catch (LinkageError error) {
                site = Linkage.keep(49, null, error);
            }
        }
        try {
            ((CallSite) site.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void call49(Object value) {
        Linkage site = Linkage.cells.get(50);
        if (site == null) {
            try {
                site = Linkage.keep(50, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature7(), ""), null);
            } catch (LinkageError error) {
                site = Linkage.keep(50, null, error);
            }
        }
        try {
            ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void call50(Object value) {
        Linkage site = Linkage.cells.get(51);
        if (site == null) {
            try {
                site = Linkage.keep(51, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature7(), ""), null);
            } catch (LinkageError error) {
                site = Linkage.keep(51, null, error);
            }
        }
        try {
            ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void call51(Object value) {
        Linkage site = Linkage.cells.get(52);
        if (site == null) {
            try {
                site = Linkage.keep(52, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature7(), ""), null);
            } catch (LinkageError error) {
                site = Linkage.keep(52, null, error);
            }
        }
        try {
            ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void call52(Object first, Object second) {
        Linkage site = Linkage.cells.get(53);
        if (site == null) {
            try {
                site = Linkage.keep(53, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature5(), ""), null);
            } catch (LinkageError error) {
                site = Linkage.keep(53, null, error);
            }
        }
        try {
            ((CallSite) site.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void call53(Object value) {
        Linkage site = Linkage.cells.get(54);
        if (site == null) {
            try {
                site = Linkage.keep(54, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature7(), ""), null);
            } catch (LinkageError error) {
                site = Linkage.keep(54, null, error);
            }
        }
        try {
            ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void call54(Object value) {
        Linkage site = Linkage.cells.get(55);
        if (site == null) {
            try {
                site = Linkage.keep(55, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature7(), ""), null);
            } catch (LinkageError error) {
                site = Linkage.keep(55, null, error);
            }
        }
        try {
            ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void call55(Object value) {
        Linkage site = Linkage.cells.get(56);
        if (site == null) {
            try {
                site = Linkage.keep(56, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature7(), ""), null);
            } catch (LinkageError error) {
                site = Linkage.keep(56, null, error);
            }
        }
        try {
            ((CallSite) site.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(57);

        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int site, Object value, LinkageError error) {
            cells.compareAndSet(site, null, new Linkage(value, error));
            return cells.get(site);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object result = bootstrap.invokeWithArguments(arguments);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) result).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                error = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(ex.getMessage());
            }
            error.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
