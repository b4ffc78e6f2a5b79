package es.zensavia.keyentry;

import es.zensavia.transport.a.TransportConfig;
import es.zensavia.transport.monitoring.MonitoringAgent;
import es.zensavia.transport.monitoring.callsite.PageLoader2;

import java.io.File;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.stream.Collector;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import ru.branora.keytool.model.KeyMode;

public abstract class KeyStoreLocator {

    private static final Logger LOG = LoggerFactory.getLogger(KeyStoreLocator.class);

    // The resulting list is built and discarded.
    static {
        new ArrayList(readNames((String[]) joinNames(NameStrings.decode(""), NameStrings.decode(""))));
    }

    private File keyStoreFile;
    protected List entries = new ArrayList();

    private final MonitoringAgent monitoringAgent = createMonitoringAgent();

    public KeyStoreLocator() {
        TransportConfig config;
        if((config = findTransportConfig(this.monitoringAgent)) == null) {
            throw new RuntimeException(NameStrings.decode(""));
        } else {
            this.keyStoreFile = resolvePath(normalizeDir(config.getBasePath()), TransportConfig.keyStoreDir).toFile();
            if(!isValidStore(this.keyStoreFile)) {
                String message = formatMessage(NameStrings.decode(""), describeFile(this.keyStoreFile));
                throw new IllegalStateException(message);
            } else {
                applyPermission(this.keyStoreFile, true);
            }
        }
    }

    public abstract List loadEntries();

    public abstract String commandTemplate();

    public static KeyMode resolveBestEntry() {
        KeyMode nullMode = KeyMode.NONE;
        KeyStoreLocator locator = create();

        List allEntries;
        try {
            allEntries = locator.loadEntries();
        } catch (Exception e) {
            LOG.debug(StringTable.decode(""), e);
            return nullMode;
        }

        List sources = (List) allEntries.stream()
                .filter(entry -> isUsable(entry) && modeOf(entry) != KeyMode.NONE)
                .collect(toEntryList());

        if (sources.isEmpty()) {
            return nullMode;
        }

        // Several entries with differing modes give no single answer.
        if (allEntries.size() > 1 && sources.stream().map(s -> modeOfEntry(s)).distinct().count() > 1) {
            String message = StringTable.decode("");
            LOG.debug(message);
            return nullMode;
        }

        KeyEntry onlyEntry = (KeyEntry) sources.get(0);
        return resolveMode(onlyEntry);
    }

    public static KeyStoreLocator create() {
        if (SystemUtils.IS_OS_LINUX) {
            return new KeyToolParser();
        }
        return new KeyListParser();
    }

    public final String formatEntries(Collection names) {
        List nameList = new ArrayList(names);
        String result = "";
        String formatted = numberedEntryList();
        if (names.isEmpty()) {
            result = formatted;
        } else if (names.size() == 2) {
            String selectedName = (String)nameList.get(0);
            String indexStr = (String)nameList.get(1);
            if (!StringUtils.isNumeric(indexStr)) {
                result = PageLoader2.USAGE;
            } else {
                int index;
                // Entries are numbered from 1.
                if ((index = toIndex(parseIndex(indexStr))) < 1 || index > this.entries.size()) {
                    String errorMsg = formatError(NameStrings.decode(""), boxIndex(index), boxSize(this.entries.size()));
                    LOG.debug(errorMsg);
                    throw new IllegalArgumentException(errorMsg);
                }

                String title = "";
                StringBuilder titleBuilder = appendBase(new StringBuilder(), title);
                String modeLine = resolveEntryCommand(selectedName, index);
                StringBuilder lineBuilder = appendResolved(titleBuilder, modeLine);
                title = buildString(lineBuilder);
                formatted = numberedEntryList();
                StringBuilder finalBuilder = appendFirst(new StringBuilder(), title);
                finalBuilder = appendSecond(finalBuilder, formatted);
                result = finishString(finalBuilder);
            }
        } else {
            result = PageLoader2.USAGE;
        }

        return result;
    }

    private String numberedEntryList() {
        this.loadEntries();
        StringBuilder builder = new StringBuilder(NameStrings.decode(""));
        int idx = 0;

        String line;
        for (Iterator iterator = this.entries.iterator(); iterator.hasNext(); ) {
            KeyEntry key = (KeyEntry) iterator.next();
            ++idx;
            if (StringUtils.isNotBlank(line = aliasOf(key))) {
                appendLine(builder, formatLine(NameStrings.decode(""), boxOrdinal(idx), line));
            }
        }

        return builderToString(builder);
    }

    public static void failWith(String msg) {
        LOG.debug(msg);
        throw new IllegalStateException(msg);
    }

    private String resolveEntryCommand(String condition, int idx) {
        byte branch = -1;
        switch (hashOf(condition)) {
            case 3551:
                if (equalsTo(condition, StringTable.decode(""))) {
                    branch = 0;
                }
                break;
            case 109935:
                if (equalsOther(condition, StringTable.decode(""))) {
                    branch = 1;
                }
        }

        String header;
        switch (branch) {
            case 0:
                header = StringTable.decode("");
                break;
            case 1:
                header = StringTable.decode("");
                break;
            default:
                String errorMsg = formatBadArg(StringTable.decode(""), condition, PageLoader2.USAGE);
                throw new IllegalArgumentException(errorMsg);
        }

        String value = entryText((KeyEntry) this.entries.get(idx - 1));
        String command = formatTemplate(this.commandTemplate(), value);
        StringBuilder cmd = appendHead(new StringBuilder(), header);
        cmd = appendTemplate(cmd, command);
        String fullCommand = finishBuilder(cmd);

        List result = this.runKeyTool(fullCommand);
        StringBuilder linesBuilder = new StringBuilder(StringTable.decode(""));
        Iterator iterator = result.iterator();
        StringBuilder cmdBuilder;
        while (iterator.hasNext()) {
            String item = (String) iterator.next();
            cmdBuilder = appendArg(linesBuilder, item);
            appendItem(cmdBuilder, StringTable.decode(""));
        }
        return toText(builderText(linesBuilder));
    }

    protected final List runKeyTool(String command) {
        return (List) invokeKeyTool(this.keyStoreFile, command);
    }

    // Decodes the packed owner, name and descriptor and links them as a constant call site.
    private static Object bootstrapCallSite(Object lookup, Object key, Object type, Object encoded) {
        try {
            char[] keyChars;
            try {
                keyChars = (char[]) key;
            } catch (Exception ex) {
                keyChars = ((String) key).toCharArray();
            }

            int[] k = new int[]{keyChars[1] << 16 | keyChars[0], keyChars[3] << 16 | keyChars[2], keyChars[5] << 16 | keyChars[4], keyChars[7] << 16 | keyChars[6]};

            char[] data;
            try {
                data = (char[]) encoded;
            } catch (Exception ex) {
                data = ((String) encoded).toCharArray();
            }

            int dataLen = data.length;

            int alpha = 0;
            int beta = 0;
            int gamma = 0;
            int delta = 0;
            for (int pos = 0; pos < dataLen; ++pos) {
                if (pos % 8 == 0) {
                    for (int i = 0; i <= 47; ++i) {
                        beta += alpha + (alpha << 6 ^ alpha >> 8) + (k[i % 4] + i);
                        alpha += beta + (beta << 6 ^ beta >> 8) + (k[i % 4] + i);
                        delta += gamma + (gamma << 6 ^ gamma >> 8) + (k[i % 4] + i);
                        gamma += delta + (delta << 6 ^ delta >> 8) + (k[i % 4] + i);
                    }
                }

                switch (pos % 8) {
                    case 0:
                        data[pos] = (char) (alpha >> 16 ^ data[pos]);
                        break;
                    case 1:
                        data[pos] = (char) (beta ^ data[pos]);
                        break;
                    case 2:
                        data[pos] = (char) (gamma >> 16 ^ data[pos]);
                        break;
                    case 3:
                        data[pos] = (char) (delta ^ data[pos]);
                        break;
                    case 4:
                        data[pos] = (char) (alpha >> 16 ^ data[pos]);
                        break;
                    case 5:
                        data[pos] = (char) (beta ^ data[pos]);
                        break;
                    case 6:
                        data[pos] = (char) (gamma >> 16 ^ data[pos]);
                        break;
                    case 7:
                        data[pos] = (char) (delta ^ data[pos]);
                }
            }

            Class cls = Class.forName(new String(data, 2, data[1]));
            MethodHandle target;
            switch (data[0]) {
                case 184:
                    target = ((MethodHandles.Lookup) lookup).findStatic(cls, new String(data, data[1] + 3, data[data[1] + 2]), MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3, data.length - (data[1] + data[data[1] + 2] + 3)), KeyStoreLocator.class.getClassLoader()));
                    break;
                default:
                    target = ((MethodHandles.Lookup) lookup).findVirtual(cls, new String(data, data[1] + 3, data[data[1] + 2]), MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3, data.length - (data[1] + data[data[1] + 2] + 3)), KeyStoreLocator.class.getClassLoader()));
            }

            return new ConstantCallSite(target.asType((MethodType) type));
        } catch (Exception ex) {
            throw new BootstrapMethodError();
        }
    }

    private static List readNames(Object[] names) {
        List result;
        CallSiteCache cache = CallSiteCache.cells.get(0);
        if (cache == null) {
            try {
                cache = CallSiteCache.store(0, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", listOfArrayType(), ""), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.store(0, null, e);
            }
        }
        try {
            CallSite callSite = (CallSite) cache.get();
            result = (List) callSite.getTarget().invokeExact(names);
        } catch (Throwable t) {
            throw CallSiteCache.sneakyThrow(t);
        }
        return result;
    }

    private static MethodHandle bootstrapHandle() {
        CallSiteCache cache = CallSiteCache.cells.get(1);
        if (cache == null) {
            try {
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                MethodHandle mh = lookup.findStatic(KeyStoreLocator.class, "", bootstrapType());
                cache = CallSiteCache.store(1, mh, null);
            } catch (ReflectiveOperationException ex) {
                cache = CallSiteCache.store(1, null, CallSiteCache.toLinkageError(ex));
            } catch (LinkageError e) {
                cache = CallSiteCache.store(1, null, e);
            }
        }
        return (MethodHandle) cache.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] args = new Class<?>[4];
        args[0] = Object.class;
        args[1] = Object.class;
        args[2] = Object.class;
        args[3] = Object.class;
        return MethodType.methodType(Object.class, args);
    }

    private static MethodType listOfArrayType() {
        Class<?>[] args = new Class<?>[1];
        args[0] = Object[].class;
        return MethodType.methodType(List.class, args);
    }

    private static Object joinNames(Object a, Object b) {
        Object arg = a;
        Object mask = b;
        CallSiteCache cache;
        cache = CallSiteCache.cells.get(2);
        if (cache == null) {
            try {
                CallSite callSite = (CallSite) CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", objectPairType(), "");
                cache = CallSiteCache.store(2, callSite, null);
            } catch (LinkageError ex) {
                cache = CallSiteCache.store(2, null, ex);
            }
        }
        try {
            CallSite callSite = (CallSite) cache.get();
            Object result = (Object) callSite.getTarget().invokeExact(arg, mask);
            return result;
        } catch (Throwable ex) {
            throw CallSiteCache.sneakyThrow(ex);
        }
    }

    private static MethodType objectPairType() {
        return MethodType.methodType(Object.class, Object.class, Object.class);
    }

    private static MonitoringAgent createMonitoringAgent() {
        CallSiteCache cache;
        cache = CallSiteCache.cells.get(3);
        if (cache == null) {
            try {
                CallSite callSite = (CallSite) CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", monitoringType(), "");
                cache = CallSiteCache.store(3, callSite, null);
            } catch (LinkageError ex) {
                cache = CallSiteCache.store(3, null, ex);
            }
        }
        try {
            CallSite callSite = (CallSite) cache.get();
            MonitoringAgent result = (MonitoringAgent) callSite.getTarget().invokeExact();
            return result;
        } catch (Throwable ex) {
            throw CallSiteCache.sneakyThrow(ex);
        }
    }

    private static MethodType monitoringType() {
        return MethodType.methodType(MonitoringAgent.class);
    }

    private static TransportConfig findTransportConfig(Object cfg) {
        Object arg = cfg;
        CallSiteCache cache = CallSiteCache.cells.get(4);
        if (cache == null) {
            try {
                CallSite callSite = (CallSite) CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", transportType(), "");
                cache = CallSiteCache.store(4, callSite, null);
            } catch (LinkageError ex) {
                cache = CallSiteCache.store(4, null, ex);
            }
        }
        try {
            CallSite callSite = (CallSite) cache.get();
            TransportConfig result = (TransportConfig) callSite.getTarget().invokeExact(arg);
            return result;
        } catch (Throwable ex) {
            throw CallSiteCache.sneakyThrow(ex);
        }
    }

    private static MethodType transportType() {
        return MethodType.methodType(TransportConfig.class, Object.class);
    }

    private static Path resolvePath(Object base, String... segment) {
        Object arg = base;
        String[] seg = segment;
        CallSiteCache cache = CallSiteCache.cells.get(5);
        if (cache == null) {
            try {
                CallSite callSite = (CallSite) CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", pathType(), "");
                cache = CallSiteCache.store(5, callSite, null);
            } catch (LinkageError ex) {
                cache = CallSiteCache.store(5, null, ex);
            }
        }
        try {
            CallSite callSite = (CallSite) cache.get();
            Path result = (Path) callSite.getTarget().invokeExact(arg, seg);
            return result;
        } catch (Throwable ex) {
            throw CallSiteCache.sneakyThrow(ex);
        }
    }

    private static MethodType pathType() {
        return MethodType.methodType(Path.class, Object.class, String[].class);
    }

    private static String normalizeDir(Object arg) {
        Object cand = arg;
        CallSiteCache cache = CallSiteCache.cells.get(6);
        if (cache == null) {
            try {
                CallSite callSite = (CallSite) CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), "");
                cache = CallSiteCache.store(6, callSite, null);
            } catch (LinkageError ex) {
                cache = CallSiteCache.store(6, null, ex);
            }
        }
        try {
            CallSite callSite = (CallSite) cache.get();
            String normalized = (String) callSite.getTarget().invokeExact(cand);
            return normalized;
        } catch (Throwable ex) {
            throw CallSiteCache.sneakyThrow(ex);
        }
    }

    private static MethodType stringType() {
        return MethodType.methodType(String.class, Object.class);
    }

    private static boolean isValidStore(Object f) {
        Object candidate = f;
        CallSiteCache cache = CallSiteCache.cells.get(7);
        if (cache == null) {
            try {
                CallSite callSite = (CallSite) CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", booleanType(), "");
                cache = CallSiteCache.store(7, callSite, null);
            } catch (LinkageError ex) {
                cache = CallSiteCache.store(7, null, ex);
            }
        }
        try {
            CallSite callSite = (CallSite) cache.get();
            boolean result = (boolean) callSite.getTarget().invokeExact(candidate);
            return result;
        } catch (Throwable ex) {
            throw CallSiteCache.sneakyThrow(ex);
        }
    }

    private static MethodType booleanType() {
        return MethodType.methodType(Boolean.TYPE, Object.class);
    }

    private static String formatMessage(Object format, Object... args) {
        Object fmt = format;
        Object[] argument = args;
        CallSiteCache cache = CallSiteCache.cells.get(8);
        if (cache == null) {
            try {
                CallSite callSite = (CallSite) CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", stringArrayType(), "");
                cache = CallSiteCache.store(8, callSite, null);
            } catch (LinkageError ex) {
                cache = CallSiteCache.store(8, null, ex);
            }
        }
        try {
            CallSite callSite = (CallSite) cache.get();
            String message = (String) callSite.getTarget().invokeExact(fmt, argument);
            return message;
        } catch (Throwable ex) {
            throw CallSiteCache.sneakyThrow(ex);
        }
    }

    private static MethodType stringArrayType() {
        return MethodType.methodType(String.class, Object.class, Object[].class);
    }

    private static String describeFile(Object f) {
        Object fileObj = f;
        CallSiteCache cache = CallSiteCache.cells.get(9);
        if (cache == null) {
            try {
                CallSite callSite = (CallSite) CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), "");
                cache = CallSiteCache.store(9, callSite, null);
            } catch (LinkageError ex) {
                cache = CallSiteCache.store(9, null, ex);
            }
        }
        try {
            CallSite callSite = (CallSite) cache.get();
            String desc = (String) callSite.getTarget().invokeExact(fileObj);
            return desc;
        } catch (Throwable ex) {
            throw CallSiteCache.sneakyThrow(ex);
        }
    }

    private static boolean applyPermission(Object f, boolean readOnly) {
        Object file = f;
        boolean fix = readOnly;
        CallSiteCache cache = CallSiteCache.cells.get(10);
        if (cache == null) {
            try {
                CallSite callSite = (CallSite) CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", booleanWithBoolType(), "");
                cache = CallSiteCache.store(10, callSite, null);
            } catch (LinkageError linkageError) {
                cache = CallSiteCache.store(10, null, linkageError);
            }
        }
        try {
            CallSite callSite = (CallSite) cache.get();
            boolean result = (boolean) callSite.getTarget().invokeExact(file, fix);
            return result;
        } catch (Throwable throwable) {
            throw CallSiteCache.sneakyThrow(throwable);
        }
    }

    private static MethodType booleanWithBoolType() {
        return MethodType.methodType(Boolean.TYPE, Object.class, Boolean.TYPE);
    }

    private static Collector toEntryList() {
        Collector collector;
        CallSiteCache cache = CallSiteCache.cells.get(11);
        if (cache == null) {
            try {
                CallSite callSite = (CallSite) CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", collectorType(), "");
                cache = CallSiteCache.store(11, callSite, null);
            } catch (LinkageError linkageError) {
                cache = CallSiteCache.store(11, null, linkageError);
            }
        }
        try {
            CallSite callSite = (CallSite) cache.get();
            collector = (Collector) callSite.getTarget().invokeExact();
            return collector;
        } catch (Throwable throwable) {
            throw CallSiteCache.sneakyThrow(throwable);
        }
    }

    private static MethodType collectorType() {
        return MethodType.methodType(Collector.class);
    }

    private static boolean isUsable(Object entry) {
        CallSiteCache cache = CallSiteCache.cells.get(12);
        if (cache == null) {
            try {
                CallSite callSite = (CallSite) CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", booleanType(), "");
                cache = CallSiteCache.store(12, callSite, null);
            } catch (LinkageError linkageError) {
                cache = CallSiteCache.store(12, null, linkageError);
            }
        }
        try {
            CallSite callSite = (CallSite) cache.get();
            boolean result = (boolean) callSite.getTarget().invokeExact(entry);
            return result;
        } catch (Throwable throwable) {
            throw CallSiteCache.sneakyThrow(throwable);
        }
    }

    private static KeyMode modeOf(Object entry) {
        CallSiteCache cache = CallSiteCache.cells.get(13);
        if (cache == null) {
            try {
                CallSite callSite = (CallSite) CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", keyModeType(), "");
                cache = CallSiteCache.store(13, callSite, null);
            } catch (LinkageError linkageError) {
                cache = CallSiteCache.store(13, null, linkageError);
            }
        }
        try {
            CallSite callSite = (CallSite) cache.get();
            KeyMode mode = (KeyMode) callSite.getTarget().invokeExact(entry);
            return mode;
        } catch (Throwable throwable) {
            throw CallSiteCache.sneakyThrow(throwable);
        }
    }

    private static MethodType keyModeType() {
        return MethodType.methodType(KeyMode.class, Object.class);
    }

    private static KeyMode modeOfEntry(Object entry) {
        CallSiteCache cache = CallSiteCache.cells.get(14);
        if (cache == null) {
            try {
                CallSite callSite = (CallSite) CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", keyModeType(), "");
                cache = CallSiteCache.store(14, callSite, null);
            } catch (LinkageError linkageError) {
                cache = CallSiteCache.store(14, null, linkageError);
            }
        }
        try {
            CallSite callSite = (CallSite) cache.get();
            KeyMode mode = (KeyMode) callSite.getTarget().invokeExact(entry);
            return mode;
        } catch (Throwable throwable) {
            throw CallSiteCache.sneakyThrow(throwable);
        }
    }

    private static KeyMode resolveMode(Object entry) {
        CallSiteCache cache = CallSiteCache.cells.get(15);
        if (cache == null) {
            try {
                CallSite callSite = (CallSite) CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", keyModeType(), "");
                cache = CallSiteCache.store(15, callSite, null);
            } catch (LinkageError linkageError) {
                cache = CallSiteCache.store(15, null, linkageError);
            }
        }
        try {
            CallSite callSite = (CallSite) cache.get();
            KeyMode mode = (KeyMode) callSite.getTarget().invokeExact(entry);
            return mode;
        } catch (Throwable throwable) {
            throw CallSiteCache.sneakyThrow(throwable);
        }
    }

    private static int toIndex(Object value) {
        CallSiteCache cache = CallSiteCache.cells.get(16);
        if (cache == null) {
            try {
                CallSite callSite = (CallSite) CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", intType(), "");
                cache = CallSiteCache.store(16, callSite, null);
            } catch (LinkageError linkageError) {
                cache = CallSiteCache.store(16, null, linkageError);
            }
        }
        try {
            CallSite callSite = (CallSite) cache.get();
            int index = (int) callSite.getTarget().invokeExact(value);
            return index;
        } catch (Throwable throwable) {
            throw CallSiteCache.sneakyThrow(throwable);
        }
    }

    private static MethodType intType() {
        return MethodType.methodType(Integer.TYPE, Object.class);
    }

    private static Integer parseIndex(Object s) {
        CallSiteCache cache = CallSiteCache.cells.get(17);
        if (cache == null) {
            try {
                CallSite callSite = (CallSite) CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", integerType(), "");
                cache = CallSiteCache.store(17, callSite, null);
            } catch (LinkageError linkageError) {
                cache = CallSiteCache.store(17, null, linkageError);
            }
        }
        try {
            CallSite callSite = (CallSite) cache.get();
            Integer parsed = (Integer) callSite.getTarget().invokeExact(s);
            return parsed;
        } catch (Throwable throwable) {
            throw CallSiteCache.sneakyThrow(throwable);
        }
    }

    private static MethodType integerType() {
        return MethodType.methodType(Integer.class, Object.class);
    }

    private static String formatError(Object format, Object... args) {
        Object fmt = format;
        Object[] argument = args;
        CallSiteCache cache = CallSiteCache.cells.get(18);
        if (cache == null) {
            try {
                CallSite callSite = (CallSite) CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", stringArrayType(), "");
                cache = CallSiteCache.store(18, callSite, null);
            } catch (LinkageError ex) {
                cache = CallSiteCache.store(18, null, ex);
            }
        }
        try {
            CallSite callSite = (CallSite) cache.get();
            String message = (String) callSite.getTarget().invokeExact(fmt, argument);
            return message;
        } catch (Throwable throwable) {
            throw CallSiteCache.sneakyThrow(throwable);
        }
    }

    private static Integer boxIndex(int value) {
        CallSiteCache cache = CallSiteCache.cells.get(19);
        if (cache == null) {
            try {
                CallSite callSite = (CallSite) CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", integerFromIntType(), "");
                cache = CallSiteCache.store(19, callSite, null);
            } catch (LinkageError linkageError) {
                cache = CallSiteCache.store(19, null, linkageError);
            }
        }
        try {
            CallSite callSite = (CallSite) cache.get();
            Integer boxed = (Integer) callSite.getTarget().invokeExact(value);
            return boxed;
        } catch (Throwable throwable) {
            throw CallSiteCache.sneakyThrow(throwable);
        }
    }

    private static MethodType integerFromIntType() {
        return MethodType.methodType(Integer.class, Integer.TYPE);
    }

    private static Integer boxSize(int value) {
        CallSiteCache cache = CallSiteCache.cells.get(20);
        if (cache == null) {
            try {
                CallSite callSite = (CallSite) CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", integerFromIntType(), "");
                cache = CallSiteCache.store(20, callSite, null);
            } catch (LinkageError linkageError) {
                cache = CallSiteCache.store(20, null, linkageError);
            }
        }
        try {
            CallSite callSite = (CallSite) cache.get();
            Integer boxed = (Integer) callSite.getTarget().invokeExact(value);
            return boxed;
        } catch (Throwable throwable) {
            throw CallSiteCache.sneakyThrow(throwable);
        }
    }

    private static String buildString(Object builder) {
        CallSiteCache cache = CallSiteCache.cells.get(21);
        if (cache == null) {
            try {
                CallSite callSite = (CallSite) CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), "");
                cache = CallSiteCache.store(21, callSite, null);
            } catch (LinkageError ex) {
                cache = CallSiteCache.store(21, null, ex);
            }
        }
        try {
            CallSite callSite = (CallSite) cache.get();
            String result = (String) callSite.getTarget().invokeExact(builder);
            return result;
        } catch (Throwable ex) {
            throw CallSiteCache.sneakyThrow(ex);
        }
    }

    private static StringBuilder appendResolved(Object target, Object value) {
        Object builder = target;
        Object payload = value;
        CallSiteCache cache;
        cache = CallSiteCache.cells.get(22);
        if (cache == null) {
            try {
                CallSite callSite = (CallSite) CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", builderType(), "");
                cache = CallSiteCache.store(22, callSite, null);
            } catch (LinkageError linkageError) {
                cache = CallSiteCache.store(22, null, linkageError);
            }
        }
        try {
            CallSite callSite = (CallSite) cache.get();
            StringBuilder builderResult = (StringBuilder) callSite.getTarget().invokeExact(builder, payload);
            return builderResult;
        } catch (Throwable ex) {
            throw CallSiteCache.sneakyThrow(ex);
        }
    }

    private static MethodType builderType() {
        return MethodType.methodType(StringBuilder.class, Object.class, Object.class);
    }

    private static StringBuilder appendBase(Object holder, Object segment) {
        Object sb = holder;
        Object seg = segment;
        CallSiteCache cache = CallSiteCache.cells.get(23);
        if (cache == null) {
            try {
                CallSite callSite = (CallSite) CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", builderType(), "");
                cache = CallSiteCache.store(23, callSite, null);
            } catch (LinkageError ex) {
                cache = CallSiteCache.store(23, null, ex);
            }
        }
        try {
            CallSite callSite = (CallSite) cache.get();
            StringBuilder result = (StringBuilder) callSite.getTarget().invokeExact(sb, seg);
            return result;
        } catch (Throwable ex) {
            throw CallSiteCache.sneakyThrow(ex);
        }
    }

    private static String finishString(Object obj) {
        Object holder = obj;
        CallSiteCache cache = CallSiteCache.cells.get(24);
        if (cache == null) {
            try {
                CallSite callSite = (CallSite) CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), "");
                cache = CallSiteCache.store(24, callSite, null);
            } catch (LinkageError ex) {
                cache = CallSiteCache.store(24, null, ex);
            }
        }
        try {
            CallSite callSite = (CallSite) cache.get();
            String result = (String) callSite.getTarget().invokeExact(holder);
            return result;
        } catch (Throwable ex) {
            throw CallSiteCache.sneakyThrow(ex);
        }
    }

    private static StringBuilder appendSecond(Object target, Object value) {
        Object holder = target;
        Object val = value;
        CallSiteCache cache = CallSiteCache.cells.get(25);
        if (cache == null) {
            try {
                CallSite callSite = (CallSite) CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", builderType(), "");
                cache = CallSiteCache.store(25, callSite, null);
            } catch (LinkageError ex) {
                cache = CallSiteCache.store(25, null, ex);
            }
        }
        try {
            CallSite callSite = (CallSite) cache.get();
            StringBuilder result = (StringBuilder) callSite.getTarget().invokeExact(holder, val);
            return result;
        } catch (Throwable ex) {
            throw CallSiteCache.sneakyThrow(ex);
        }
    }

    private static StringBuilder appendFirst(Object target, Object value) {
        Object builder = target;
        Object part = value;
        CallSiteCache cache = CallSiteCache.cells.get(26);
        if (cache == null) {
            try {
                CallSite callSite = (CallSite) CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", builderType(), "");
                cache = CallSiteCache.store(26, callSite, null);
            } catch (LinkageError ex) {
                cache = CallSiteCache.store(26, null, ex);
            }
        }
        try {
            CallSite callSite = (CallSite) cache.get();
            StringBuilder res = (StringBuilder) callSite.getTarget().invokeExact(builder, part);
            return res;
        } catch (Throwable ex) {
            throw CallSiteCache.sneakyThrow(ex);
        }
    }

    private static String aliasOf(Object entry) {
        Object current = entry;
        CallSiteCache cache = CallSiteCache.cells.get(27);
        if (cache == null) {
            try {
                CallSite callSite = (CallSite) CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), "");
                cache = CallSiteCache.store(27, callSite, null);
            } catch (LinkageError ex) {
                cache = CallSiteCache.store(27, null, ex);
            }
        }
        try {
            CallSite callSite = (CallSite) cache.get();
            String alias = (String) callSite.getTarget().invokeExact(current);
            return alias;
        } catch (Throwable ex) {
            throw CallSiteCache.sneakyThrow(ex);
        }
    }

    private static StringBuilder appendLine(Object sb, Object line) {
        Object buffer = sb;
        Object content = line;
        CallSiteCache cache;
        cache = CallSiteCache.cells.get(28);
        if (cache == null) {
            try {
                CallSite callSite = (CallSite) CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", builderType(), "");
                cache = CallSiteCache.store(28, callSite, null);
            } catch (LinkageError linkageError) {
                cache = CallSiteCache.store(28, null, linkageError);
            }
        }
        try {
            CallSite callSite = (CallSite) cache.get();
            StringBuilder result = (StringBuilder) callSite.getTarget().invokeExact(buffer, content);
            return result;
        } catch (Throwable throwable) {
            throw CallSiteCache.sneakyThrow(throwable);
        }
    }

    private static String formatLine(Object format, Object... args) {
        Object fmt = format;
        Object[] values = args;
        CallSiteCache cache;
        cache = CallSiteCache.cells.get(29);
        if (cache == null) {
            try {
                CallSite callSite = (CallSite) CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", stringArrayType(), "");
                cache = CallSiteCache.store(29, callSite, null);
            } catch (LinkageError linkageError) {
                cache = CallSiteCache.store(29, null, linkageError);
            }
        }
        try {
            CallSite callSite = (CallSite) cache.get();
            String result = (String) callSite.getTarget().invokeExact(fmt, values);
            return result;
        } catch (Throwable throwable) {
            throw CallSiteCache.sneakyThrow(throwable);
        }
    }

    private static Integer boxOrdinal(int code) {
        int value = code;
        CallSiteCache cache;
        cache = CallSiteCache.cells.get(30);
        if (cache == null) {
            try {
                CallSite callSite = (CallSite) CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", integerFromIntType(), "");
                cache = CallSiteCache.store(30, callSite, null);
            } catch (LinkageError linkageError) {
                cache = CallSiteCache.store(30, null, linkageError);
            }
        }
        try {
            CallSite callSite = (CallSite) cache.get();
            Integer result = (Integer) callSite.getTarget().invokeExact(value);
            return result;
        } catch (Throwable throwable) {
            throw CallSiteCache.sneakyThrow(throwable);
        }
    }

    private static String builderToString(Object builder) {
        CallSiteCache cache;
        cache = CallSiteCache.cells.get(31);
        if (cache == null) {
            try {
                CallSite callSite = (CallSite) CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), "");
                cache = CallSiteCache.store(31, callSite, null);
            } catch (LinkageError linkageError) {
                cache = CallSiteCache.store(31, null, linkageError);
            }
        }
        try {
            CallSite callSite = (CallSite) cache.get();
            String result = (String) callSite.getTarget().invokeExact(builder);
            return result;
        } catch (Throwable throwable) {
            throw CallSiteCache.sneakyThrow(throwable);
        }
    }

    private static int hashOf(Object obj) {
        Object target = obj;
        CallSiteCache cache = CallSiteCache.cells.get(32);
        if (cache == null) {
            try {
                CallSite callSite = (CallSite) CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", intType(), "");
                cache = CallSiteCache.store(32, callSite, null);
            } catch (LinkageError ex) {
                cache = CallSiteCache.store(32, null, ex);
            }
        }
        try {
            CallSite callSite = (CallSite) cache.get();
            int hash = (int) callSite.getTarget().invokeExact(target);
            return hash;
        } catch (Throwable ex) {
            throw CallSiteCache.sneakyThrow(ex);
        }
    }

    private static boolean equalsTo(Object obj, Object other) {
        Object target = obj;
        Object candidate = other;
        CallSiteCache cache = CallSiteCache.cells.get(33);
        if (cache == null) {
            try {
                CallSite callSite = (CallSite) CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", booleanPairType(), "");
                cache = CallSiteCache.store(33, callSite, null);
            } catch (LinkageError ex) {
                cache = CallSiteCache.store(33, null, ex);
            }
        }
        try {
            CallSite callSite = (CallSite) cache.get();
            boolean result = (boolean) callSite.getTarget().invokeExact(target, candidate);
            return result;
        } catch (Throwable throwable) {
            throw CallSiteCache.sneakyThrow(throwable);
        }
    }

    private static MethodType booleanPairType() {
        return MethodType.methodType(Boolean.TYPE, Object.class, Object.class);
    }

    private static boolean equalsOther(Object obj, Object arg) {
        Object target = obj;
        Object value = arg;
        CallSiteCache cache = CallSiteCache.cells.get(34);
        if (cache == null) {
            try {
                CallSite callSite = (CallSite) CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", booleanPairType(), "");
                cache = CallSiteCache.store(34, callSite, null);
            } catch (LinkageError ex) {
                cache = CallSiteCache.store(34, null, ex);
            }
        }
        try {
            CallSite callSite = (CallSite) cache.get();
            boolean result = (boolean) callSite.getTarget().invokeExact(target, value);
            return result;
        } catch (Throwable ex) {
            throw CallSiteCache.sneakyThrow(ex);
        }
    }

    private static String formatBadArg(Object template, Object... values) {
        Object fmt = template;
        Object[] args = values;
        CallSiteCache cache = CallSiteCache.cells.get(35);
        if (cache == null) {
            try {
                CallSite callSite = (CallSite) CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", stringArrayType(), "");
                cache = CallSiteCache.store(35, callSite, null);
            } catch (LinkageError ex) {
                cache = CallSiteCache.store(35, null, ex);
            }
        }
        try {
            CallSite callSite = (CallSite) cache.get();
            String msg = (String) callSite.getTarget().invokeExact(fmt, args);
            return msg;
        } catch (Throwable ex) {
            throw CallSiteCache.sneakyThrow(ex);
        }
    }

    private static String entryText(Object entry) {
        Object current = entry;
        CallSiteCache cache = CallSiteCache.cells.get(36);
        if (cache == null) {
            try {
                CallSite callSite = (CallSite) CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), "");
                cache = CallSiteCache.store(36, callSite, null);
            } catch (LinkageError ex) {
                cache = CallSiteCache.store(36, null, ex);
            }
        }
        try {
            CallSite callSite = (CallSite) cache.get();
            String text = (String) callSite.getTarget().invokeExact(current);
            return text;
        } catch (Throwable ex) {
            throw CallSiteCache.sneakyThrow(ex);
        }
    }

    private static String formatTemplate(Object template, Object... values) {
        Object fmt = template;
        Object[] arg = values;
        CallSiteCache cache = CallSiteCache.cells.get(37);
        if (cache == null) {
            try {
                CallSite callSite = (CallSite) CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", stringArrayType(), "");
                cache = CallSiteCache.store(37, callSite, null);
            } catch (LinkageError ex) {
                cache = CallSiteCache.store(37, null, ex);
            }
        }
        try {
            CallSite callSite = (CallSite) cache.get();
            String message = (String) callSite.getTarget().invokeExact(fmt, arg);
            return message;
        } catch (Throwable ex) {
            throw CallSiteCache.sneakyThrow(ex);
        }
    }

    private static String finishBuilder(Object sb) {
        Object builder = sb;
        CallSiteCache cache = CallSiteCache.cells.get(38);
        if (cache == null) {
            try {
                CallSite callSite = (CallSite) CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), "");
                cache = CallSiteCache.store(38, callSite, null);
            } catch (LinkageError ex) {
                cache = CallSiteCache.store(38, null, ex);
            }
        }
        try {
            CallSite callSite = (CallSite) cache.get();
            String result = (String) callSite.getTarget().invokeExact(builder);
            return result;
        } catch (Throwable ex) {
            throw CallSiteCache.sneakyThrow(ex);
        }
    }

    private static StringBuilder appendTemplate(Object res, Object suffix) {
        Object builder = res;
        Object part = suffix;
        CallSiteCache cache = CallSiteCache.cells.get(39);
        if (cache == null) {
            try {
                CallSite callSite = (CallSite) CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", builderType(), "");
                cache = CallSiteCache.store(39, callSite, null);
            } catch (LinkageError ex) {
                cache = CallSiteCache.store(39, null, ex);
            }
        }
        try {
            CallSite callSite = (CallSite) cache.get();
            StringBuilder result = (StringBuilder) callSite.getTarget().invokeExact(builder, part);
            return result;
        } catch (Throwable ex) {
            throw CallSiteCache.sneakyThrow(ex);
        }
    }

    private static StringBuilder appendHead(Object buffer, Object text) {
        Object holder = buffer;
        Object value = text;
        CallSiteCache cache;
        cache = CallSiteCache.cells.get(40);
        if (cache == null) {
            try {
                CallSite callSite = (CallSite) CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", builderType(), "");
                cache = CallSiteCache.store(40, callSite, null);
            } catch (LinkageError linkageError) {
                cache = CallSiteCache.store(40, null, linkageError);
            }
        }
        try {
            CallSite callSite = (CallSite) cache.get();
            StringBuilder buffer2 = (StringBuilder) callSite.getTarget().invokeExact(holder, value);
            return buffer2;
        } catch (Throwable throwable) {
            throw CallSiteCache.sneakyThrow(throwable);
        }
    }

    private static StringBuilder appendItem(Object obj, Object value) {
        Object builder = obj;
        Object chunk = value;
        CallSiteCache cache;
        cache = CallSiteCache.cells.get(41);
        if (cache == null) {
            try {
                CallSite callSite = (CallSite) CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", builderType(), "");
                cache = CallSiteCache.store(41, callSite, null);
            } catch (LinkageError linkageError) {
                cache = CallSiteCache.store(41, null, linkageError);
            }
        }
        try {
            CallSite callSite = (CallSite) cache.get();
            StringBuilder builder2 = (StringBuilder) callSite.getTarget().invokeExact(builder, chunk);
            return builder2;
        } catch (Throwable throwable) {
            throw CallSiteCache.sneakyThrow(throwable);
        }
    }

    private static StringBuilder appendArg(Object sb, Object suffix) {
        Object builder = sb;
        Object part = suffix;
        CallSiteCache cache;
        cache = CallSiteCache.cells.get(42);
        if (cache == null) {
            try {
                CallSite callSite = (CallSite) CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", builderType(), "");
                cache = CallSiteCache.store(42, callSite, null);
            } catch (LinkageError linkageError) {
                cache = CallSiteCache.store(42, null, linkageError);
            }
        }
        try {
            CallSite callSite = (CallSite) cache.get();
            StringBuilder builder2 = (StringBuilder) callSite.getTarget().invokeExact(builder, part);
            return builder2;
        } catch (Throwable throwable) {
            throw CallSiteCache.sneakyThrow(throwable);
        }
    }

    private static String toText(Object builder) {
        CallSiteCache cache;
        cache = CallSiteCache.cells.get(43);
        if (cache == null) {
            try {
                CallSite callSite = (CallSite) CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), "");
                cache = CallSiteCache.store(43, callSite, null);
            } catch (LinkageError linkageError) {
                cache = CallSiteCache.store(43, null, linkageError);
            }
        }
        try {
            CallSite callSite = (CallSite) cache.get();
            String result = (String) callSite.getTarget().invokeExact(builder);
            return result;
        } catch (Throwable throwable) {
            throw CallSiteCache.sneakyThrow(throwable);
        }
    }

    private static String builderText(Object sb) {
        CallSiteCache cache;
        cache = CallSiteCache.cells.get(44);
        if (cache == null) {
            try {
                CallSite callSite = (CallSite) CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), "");
                cache = CallSiteCache.store(44, callSite, null);
            } catch (LinkageError linkageError) {
                cache = CallSiteCache.store(44, null, linkageError);
            }
        }
        try {
            CallSite callSite = (CallSite) cache.get();
            String result = (String) callSite.getTarget().invokeExact(sb);
            return result;
        } catch (Throwable throwable) {
            throw CallSiteCache.sneakyThrow(throwable);
        }
    }

    private static List invokeKeyTool(Object file, Object cmd) {
        Object f = file;
        Object c = cmd;
        CallSiteCache cache = CallSiteCache.cells.get(45);
        if (cache == null) {
            try {
                CallSite callSite = (CallSite) CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", listPairType(), "");
                cache = CallSiteCache.store(45, callSite, null);
            } catch (LinkageError ex) {
                cache = CallSiteCache.store(45, null, ex);
            }
        }
        try {
            CallSite callSite = (CallSite) cache.get();
            List result = (List) callSite.getTarget().invokeExact(f, c);
            return result;
        } catch (Throwable ex) {
            throw CallSiteCache.sneakyThrow(ex);
        }
    }

    private static MethodType listPairType() {
        return MethodType.methodType(List.class, Object.class, Object.class);
    }

    // Holds each lazily linked call site, or the error its linking raised, by cell index.
    private static final class CallSiteCache {

        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<CallSiteCache>(46);
        final Object value;
        final LinkageError error;

        CallSiteCache(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache store(final int cellIndex, final Object value, final LinkageError error) {
            cells.compareAndSet(cellIndex, null, new CallSiteCache(value, error));
            return cells.get(cellIndex);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object link(final MethodHandle bsm, Object... args) {
            try {
                final Object obj = bsm.invokeWithArguments(args);
                if (!(obj instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)obj).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return obj;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object linkConstant(final MethodHandle bsm, final Object... args) {
            try {
                if (bsm.type().parameterCount() < 2 || bsm.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                final Class<?> returnClass = (Class<?>)args[2];
                final MethodHandle getter = MethodHandles.identity((Class)returnClass);
                final Object obj = bsm.invokeWithArguments(args);
                final Object constVal = getter.invoke(obj);
                return constVal;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError toLinkageError(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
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

        static <T extends Throwable> RuntimeException sneakyThrow(final Throwable t) throws T {
            throw (T) t;
        }
    }
}
