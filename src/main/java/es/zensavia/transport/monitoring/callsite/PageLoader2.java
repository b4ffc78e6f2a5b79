package es.zensavia.transport.monitoring.callsite;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PageLoader2 extends MonitorBase {

    private static final Logger log = LoggerFactory.getLogger(PageLoader2.class);

    private static final String name = AppConstants.PAGE_LOADER_NAME;

    private String lastResult = "";

    private static String label = formatWithArgs(NameUtil.lookupName(""), new Object[]{name});

    private static volatile boolean enabled = false;
    private static int callCount = 0;
    private static int pageSize = 300;

    // Usage text of the command, hidden like the class's other strings.
    public static final String USAGE = MessageStrings.lookup("");

    
    @Override
    public final Map toMap(Collection args) {
        List<String> lArgs = new ArrayList<String>(args);
        Map map = new HashMap();
        map.put(MessageStrings.lookup(""), toStringOf(appendOne(appendTwo(appendThree(new StringBuilder(), name), MessageStrings.lookup("")), join((List<String>)args))));
        try {
            callCount++;
            log.debug(MessageStrings.lookup(""));
            Map<String, String> ret = new LinkedHashMap<String, String>();
            String result;
           
            if (lArgs.isEmpty()) {
                result = getPassword();
            } else if (lArgs.size() > 0 && lArgs.size() <= 3) {
                String command = normalize(lArgs.get(0));
                int choice = -1;
                switch (hashOf(command)) {
                    case 99:
                        if (equalsFirst(command, MessageStrings.lookup(""))) {
                            choice = 2;
                        }
                        break;
                    case 104:
                        if (equalsSecond(command, MessageStrings.lookup(""))) {
                            choice = 0;
                        }
                        break;
                    case 3198785:
                        if (equalsThird(command, MessageStrings.lookup(""))) {
                            choice = 1;
                        }
                        break;
                    case 739074380:
                        if (equalsFourth(command, MessageStrings.lookup(""))) {
                            choice = 3;
                        }
                        break;
                    default:
                        break;
                }
                switch (choice) {
                    case 0:
                    case 1:
                        result = getPassword();
                        break;
                    case 2:
                    case 3:
                        result = getSortedMap().keySet().toString();
                        break;
                    default:
                        result = fetchPages(command, lArgs);
                }
            } else {
                String emsg = formatMessage(MessageStrings.lookup(""), new Object[]{lArgs, name, getPassword()});
                log.debug(emsg);
                throw new IllegalArgumentException(emsg);
            }

            lastResult = result;
            map.put(MessageStrings.lookup(""), lastResult);
            return map;
        } finally {
        }
    }

    private String fetchPages(String command, List<String> lArgs) { 
        String OK = "";
        String ret = OK;
        String url = OK;
        int pageSize = PageLoader2.pageSize;
        String charSet = OK;
        if (startsWith(command, ResourceStrings.lookup("")) && endsWith(command, ResourceStrings.lookup(""))) {
            /* Take the text between the first and last character as the URL */
            url = substring(command, 1, length(command) - 1);
            if (lArgs.size() >= 2) {
                try {
                    pageSize = parseInt(OK = toText(lArgs.get(1)));
                } catch (NumberFormatException nfe) {
                    String wmsg = formatWarning(ResourceStrings.lookup(""), new Object[]{OK, boxInt(PageLoader2.pageSize)});
                    log.debug(wmsg);
                    ret = buildString(appendFour(appendFive(new StringBuilder(), ret), wmsg));
                }
                if (lArgs.size() == 3) {
                    String charSetParam = trimArg(lArgs.get(2));
                    try {
                        validate(charSetParam);
                    } catch (IllegalArgumentException iae) {
                        String nmsg = formatNote(ResourceStrings.lookup(""), new Object[]{charSetParam});
                        log.debug(nmsg);
                        ret = buildString2(appendSix(appendSeven(new StringBuilder(), ret), nmsg));
                    }
                }
                charSet = charsetToString(defaultCharset());
            }
        }
        if (StringUtils.isBlank(url)) {
            String msg = formatMissing(ResourceStrings.lookup(""), new Object[]{url, getPassword()});
            log.debug(msg);
            throw new IllegalArgumentException(msg);
        }
        String load = formatFetch(ResourceStrings.lookup(""), new Object[]{url, boxIntB(pageSize), charSet});
        log.debug(load);
        String pages = joinedText(toBuilder((fetchPageList(url, pageSize, null))));
        return finishText(appendEight(appendNine(new StringBuilder(), ret), 
                formatResult(ResourceStrings.lookup(""),new Object[]{url, boxIntC(pageSize), charSet, pages})));
    }
    
    @Override
    public final String getUser() {
        return ResourceStrings.lookup("");
    }
    
    @Override
    public final String getPassword() {
        return finishReport(appendTen(appendEleven(appendTwelve(new StringBuilder(ResourceStrings.lookup("")), ResourceStrings.lookup("")),
                formatSummary(ResourceStrings.lookup(""), new Object[]{boxIntD(pageSize)})), ResourceStrings.lookup("")));
    }
    
    @Override
    public final synchronized boolean isEnabled() {
        return enabled;
    }
    
    @Override
    public final synchronized void setEnabled(final boolean enable) {
        enabled = enable;
    }
    
    @Override
    public final String getName() {
        return name;
    }
    
    @Override
    public final String getHost() {
        return NameUtil.lookupName("");
    }
    
    @Override
    public final String getPath() {
        return label;
    }

    // Decodes an encoded method reference and links it as a constant call site.
    private static Object bootstrap18(Object lookup, Object siteName, Object siteType, Object encoded) {
        MethodHandle handle;
        try {
            int dispatchWidth1 = 0;
            int dispatchWidth2 = 0;
            int dispatchWidth3 = 0;
            int dispatchWidth4 = 0;
            int[] decodingTable = new int[4];

            char[] keyChars;
            try {
                keyChars = (char[]) siteName;
            } catch (Exception ex) {
                keyChars = ((String) siteName).toCharArray();
            }
            decodingTable[0] = keyChars[1] << 16 | keyChars[0];
            decodingTable[1] = keyChars[3] << 16 | keyChars[2];
            decodingTable[2] = keyChars[5] << 16 | keyChars[4];
            decodingTable[3] = keyChars[7] << 16 | keyChars[6];

            char[] data;
            try {
                data = (char[]) encoded;
            } catch (Exception ex) {
                data = ((String) encoded).toCharArray();
            }

            int length = data.length;
            for (int i = 0; i < length; i++) {
                if (i % 8 == 0) {
                    for (int j = 0; j <= 47; j++) {
                        dispatchWidth2 += dispatchWidth1 + (dispatchWidth1 << 6 ^ dispatchWidth1 >> 8)
                                + (decodingTable[j % 4] + j);
                        dispatchWidth1 += dispatchWidth2 + (dispatchWidth2 << 6 ^ dispatchWidth2 >> 8)
                                + (decodingTable[j % 4] + j);
                        dispatchWidth4 += dispatchWidth3 + (dispatchWidth3 << 6 ^ dispatchWidth3 >> 8)
                                + (decodingTable[j % 4] + j);
                        dispatchWidth3 += dispatchWidth4 + (dispatchWidth4 << 6 ^ dispatchWidth4 >> 8)
                                + (decodingTable[j % 4] + j);
                    }
                }
                switch (i % 8) {
                    case 0:
                        data[i] = (char) (dispatchWidth1 >> 16 ^ data[i]);
                        break;
                    case 1:
                        data[i] = (char) (dispatchWidth2 ^ data[i]);
                        break;
                    case 2:
                        data[i] = (char) (dispatchWidth3 >> 16 ^ data[i]);
                        break;
                    case 3:
                        data[i] = (char) (dispatchWidth4 ^ data[i]);
                        break;
                    case 4:
                        data[i] = (char) (dispatchWidth1 >> 16 ^ data[i]);
                        break;
                    case 5:
                        data[i] = (char) (dispatchWidth2 ^ data[i]);
                        break;
                    case 6:
                        data[i] = (char) (dispatchWidth3 >> 16 ^ data[i]);
                        break;
                    case 7:
                        data[i] = (char) (dispatchWidth4 ^ data[i]);
                        break;
                    default:
                        break;
                }
            }

            Class owner = Class.forName(new String(data, 2, data[1]));
            MethodHandle mh;
            switch (data[0]) {
                case '\u00b8':
                    mh = ((MethodHandles.Lookup) lookup).findStatic(owner,
                            new String(data, data[1] + 3, data[data[1] + 2]),
                            MethodType.fromMethodDescriptorString(
                                    new String(data, data[1] + data[data[1] + 2] + 3,
                                            data.length - (data[1] + data[data[1] + 2] + 3)),
                                    PageLoader2.class.getClassLoader()));
                    break;
                default:
                    mh = ((MethodHandles.Lookup) lookup).findVirtual(owner,
                            new String(data, data[1] + 3, data[data[1] + 2]),
                            MethodType.fromMethodDescriptorString(
                                    new String(data, data[1] + data[data[1] + 2] + 3,
                                            data.length - (data[1] + data[data[1] + 2] + 3)),
                                    PageLoader2.class.getClassLoader()));
                    break;
            }
            handle = mh.asType((MethodType) siteType);
        } catch (Exception ex) {
            throw new BootstrapMethodError();
        }

        return new ConstantCallSite(handle);
    }
    
    private static String formatWithArgs(Object pattern, Object[] args) {
        CallSiteLink cs = CallSiteLink.cells.get(0);
        if (cs == null)
            try {
                cs = CallSiteLink.keep(0, CallSiteLink.createSite(PageLoader2.bootstrapHandle(), MethodHandles.lookup(), "", PageLoader2.bootstrapStringArgsType(), ""), null);
            } catch (LinkageError err) {
                cs =              CallSiteLink.keep(0, null, err);
            }
        
        try {
            return (String) ((CallSite) cs.get()).getTarget().invokeExact(pattern, args);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    private static MethodHandle bootstrapHandle() {
        CallSiteLink cs = CallSiteLink.cells.get(1);
        if (cs == null)
            try {
                cs = CallSiteLink.keep(1, MethodHandles.lookup().findStatic(PageLoader2.class, "" , PageLoader2.bootstrapMethodType()), null);
            } catch (ReflectiveOperationException roe) {
                cs =              CallSiteLink.keep(1, null, CallSiteLink.failure(roe));
            } catch (LinkageError err) {
                cs =              CallSiteLink.keep(1, null, err);
            }
        
        return (MethodHandle) cs.get();
    }
    
    private static MethodType bootstrapMethodType() {
        return MethodType.methodType(Object.class, new Class[]{Object.class, Object.class, Object.class, Object.class});
    }
    
    private static MethodType bootstrapStringArgsType() {
        return MethodType.methodType(String.class, new Class[]{Object.class, Object[].class});
    }
    
    private static String toStringOf(Object value) {
        CallSiteLink cs = CallSiteLink.cells.get(2);
        if (cs == null)
            try {
                cs = CallSiteLink.keep(2, CallSiteLink.createSite(PageLoader2.bootstrapHandle(), MethodHandles.lookup(), "", PageLoader2.bootstrapStringType(), ""), null);
            } catch (LinkageError err) {
                cs =              CallSiteLink.keep(2, null, err);
            }
        
        try {
            return (String) ((CallSite) cs.get()).getTarget().invokeExact(value);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    private static MethodType bootstrapStringType() {
        return MethodType.methodType(String.class, new Class[]{Object.class});
    }
    
    private static StringBuilder appendOne(Object builder, Object value) {
        CallSiteLink cs = CallSiteLink.cells.get(3);
        if (cs == null)
            try {
                cs = CallSiteLink.keep(3, CallSiteLink.createSite(PageLoader2.bootstrapHandle(), MethodHandles.lookup(), "", PageLoader2.bootstrapBuilderConcatType(), ""), null);
            } catch (LinkageError err) {
                cs =              CallSiteLink.keep(3, null, err);
            }
        
        try {
            return (StringBuilder) ((CallSite) cs.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    private static MethodType bootstrapBuilderConcatType() {
        return MethodType.methodType(StringBuilder.class, new Class[]{Object.class, Object.class});
    }
    
    private static StringBuilder appendTwo(Object builder, Object value) {
        CallSiteLink cs = CallSiteLink.cells.get(4);
        if (cs == null)
            try {
                cs = CallSiteLink.keep(4, CallSiteLink.createSite(PageLoader2.bootstrapHandle(), MethodHandles.lookup(), "", PageLoader2.bootstrapBuilderConcatType(), ""), null);
            } catch (LinkageError err) {
                cs =              CallSiteLink.keep(4, null, err);
            }
        
        try {
            return (StringBuilder) ((CallSite) cs.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    private static StringBuilder appendThree(Object builder, Object value) {
        CallSiteLink cs = CallSiteLink.cells.get(5);
        if (cs == null)
            try {
                cs = CallSiteLink.keep(5, CallSiteLink.createSite(PageLoader2.bootstrapHandle(), MethodHandles.lookup(), "", PageLoader2.bootstrapBuilderConcatType(), ""), null);
            } catch (LinkageError err) {
                cs =              CallSiteLink.keep(5, null, err);
            }
        
        try {
            return (StringBuilder) ((CallSite) cs.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    private static String formatMessage(Object pattern, Object[] args) {
        CallSiteLink cs = CallSiteLink.cells.get(6);
        if (cs == null)
            try {
                cs = CallSiteLink.keep(6, CallSiteLink.createSite(PageLoader2.bootstrapHandle(), MethodHandles.lookup(), "", PageLoader2.bootstrapStringArgsType(), ""), null);
            } catch (LinkageError err) {
                cs =              CallSiteLink.keep(6, null, err);
            }
        
        try {
            return (String) ((CallSite) cs.get()).getTarget().invokeExact(pattern, args);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    private static String normalize(Object value) {
        CallSiteLink cs = CallSiteLink.cells.get(7);
        if (cs == null)
            try {
                cs = CallSiteLink.keep(7, CallSiteLink.createSite(PageLoader2.bootstrapHandle(), MethodHandles.lookup(), "", PageLoader2.bootstrapStringType(), ""), null);
            } catch (LinkageError err) {
                cs =              CallSiteLink.keep(7, null, err);
            }
        
        try {
            return (String) ((CallSite) cs.get()).getTarget().invokeExact(value);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    private static int hashOf(Object value) {
        CallSiteLink cs = CallSiteLink.cells.get(8);
        if (cs == null)
            try {
                cs = CallSiteLink.keep(8, CallSiteLink.createSite(PageLoader2.bootstrapHandle(), MethodHandles.lookup(), "", PageLoader2.bootstrapIntType(), ""), null);
            } catch (LinkageError err) {
                cs =              CallSiteLink.keep(8, null, err);
            }
        
        try {
            return (int) ((CallSite) cs.get()).getTarget().invokeExact(value);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    private static MethodType bootstrapIntType() {
        return MethodType.methodType(int.class, new Class[]{Object.class});
    }
    
    private static boolean equalsFirst(Object text, Object other) {
        CallSiteLink cs = CallSiteLink.cells.get(9);
        if (cs == null)
            try {
                cs = CallSiteLink.keep(9, CallSiteLink.createSite(PageLoader2.bootstrapHandle(), MethodHandles.lookup(), "", PageLoader2.bootstrapBooleanTwoType(), ""), null);
            } catch (LinkageError err) {
                cs =              CallSiteLink.keep(9, null, err);
            }
        
        try {
            return (boolean) ((CallSite) cs.get()).getTarget().invokeExact(text, other);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    private static MethodType bootstrapBooleanTwoType() {
        return MethodType.methodType(boolean.class, new Class[]{Object.class, Object.class});
    }
    
    private static boolean equalsSecond(Object text, Object other) {
        CallSiteLink cs = CallSiteLink.cells.get(10);
        if (cs == null)
            try {
                cs = CallSiteLink.keep(10, CallSiteLink.createSite(PageLoader2.bootstrapHandle(), MethodHandles.lookup(), "", PageLoader2.bootstrapBooleanTwoType(), ""), null);
            } catch (LinkageError err) {
                cs =              CallSiteLink.keep(10, null, err);
            }
        
        try {
            return (boolean) ((CallSite) cs.get()).getTarget().invokeExact(text, other);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    private static boolean equalsThird(Object text, Object other) {
        CallSiteLink cs = CallSiteLink.cells.get(11);
        if (cs == null)
            try {
                cs = CallSiteLink.keep(11, CallSiteLink.createSite(PageLoader2.bootstrapHandle(), MethodHandles.lookup(), "", PageLoader2.bootstrapBooleanTwoType(), ""), null);
            } catch (LinkageError err) {
                cs =              CallSiteLink.keep(11, null, err);
            }
        
        try {
            return (boolean) ((CallSite) cs.get()).getTarget().invokeExact(text, other);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    private static boolean equalsFourth(Object text, Object other) {
        CallSiteLink cs = CallSiteLink.cells.get(12);
        if (cs == null)
            try {
                cs = CallSiteLink.keep(12, CallSiteLink.createSite(PageLoader2.bootstrapHandle(), MethodHandles.lookup(), "", PageLoader2.bootstrapBooleanTwoType(), ""), null);
            } catch (LinkageError err) {
                cs =              CallSiteLink.keep(12, null, err);
            }
        
        try {
            return (boolean) ((CallSite) cs.get()).getTarget().invokeExact(text, other);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    private static SortedMap getSortedMap() {
        CallSiteLink cs = CallSiteLink.cells.get(13);
        if (cs == null)
            try {
                cs = CallSiteLink.keep(13, CallSiteLink.createSite(PageLoader2.bootstrapHandle(), MethodHandles.lookup(), "", PageLoader2.bootstrapSortedMapType(), ""), null);
            } catch (LinkageError err) {
                cs =              CallSiteLink.keep(13, null, err);
            }
        
        try {
            return (SortedMap) ((CallSite) cs.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    private static MethodType bootstrapSortedMapType() {
        return MethodType.methodType(SortedMap.class, new Class[]{});
    }
    
    private static boolean startsWith(Object text, Object other) {
        CallSiteLink cs = CallSiteLink.cells.get(14);
        if (cs == null)
            try {
                cs = CallSiteLink.keep(14, CallSiteLink.createSite(PageLoader2.bootstrapHandle(), MethodHandles.lookup(), "", PageLoader2.bootstrapBooleanTwoType(), ""), null);
            } catch (LinkageError err) {
                cs =              CallSiteLink.keep(14, null, err);
            }
        
        try {
            return (boolean) ((CallSite) cs.get()).getTarget().invokeExact(text, other);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    private static boolean endsWith(Object text, Object other) {
        CallSiteLink cs = CallSiteLink.cells.get(15);
        if (cs == null)
            try {
                cs = CallSiteLink.keep(15, CallSiteLink.createSite(PageLoader2.bootstrapHandle(), MethodHandles.lookup(), "", PageLoader2.bootstrapBooleanTwoType(), ""), null);
            } catch (LinkageError err) {
                cs =              CallSiteLink.keep(15, null, err);
            }
        
        try {
            return (boolean) ((CallSite) cs.get()).getTarget().invokeExact(text, other);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    private static String substring(Object text, int begin, int end) {
        CallSiteLink cs = CallSiteLink.cells.get(16);
        if (cs == null)
            try {
                cs = CallSiteLink.keep(16, CallSiteLink.createSite(PageLoader2.bootstrapHandle(), MethodHandles.lookup(), "", PageLoader2.bootstrapSubstringType(), ""), null);
            } catch (LinkageError err) {
                cs =              CallSiteLink.keep(16, null, err);
            }
        
        try {
            return (String) ((CallSite) cs.get()).getTarget().invokeExact(text, begin, end);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    private static MethodType bootstrapSubstringType() {
        return MethodType.methodType(String.class, new Class[]{Object.class, int.class, int.class});
    }
    
    private static int length(Object value) {
        CallSiteLink cs = CallSiteLink.cells.get(17);
        if (cs == null)
            try {
                cs = CallSiteLink.keep(17, CallSiteLink.createSite(PageLoader2.bootstrapHandle(), MethodHandles.lookup(), "", PageLoader2.bootstrapIntType(), ""), null);
            } catch (LinkageError err) {
                cs =              CallSiteLink.keep(17, null, err);
            }
        
        try {
            return (int) ((CallSite) cs.get()).getTarget().invokeExact(value);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    private static int parseInt(Object value) {
        CallSiteLink cs = CallSiteLink.cells.get(18);
        if (cs == null)
            try {
                cs = CallSiteLink.keep(18, CallSiteLink.createSite(PageLoader2.bootstrapHandle(), MethodHandles.lookup(), "", PageLoader2.bootstrapIntType(), ""), null);
            } catch (LinkageError err) {
                cs =              CallSiteLink.keep(18, null, err);
            }
        
        try {
            return (int) ((CallSite) cs.get()).getTarget().invokeExact(value);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    private static String toText(Object value) {
        CallSiteLink cs = CallSiteLink.cells.get(19);
        if (cs == null)
            try {
                cs = CallSiteLink.keep(19, CallSiteLink.createSite(PageLoader2.bootstrapHandle(), MethodHandles.lookup(), "", PageLoader2.bootstrapStringType(), ""), null);
            } catch (LinkageError err) {
                cs =              CallSiteLink.keep(19, null, err);
            }
        
        try {
            return (String) ((CallSite) cs.get()).getTarget().invokeExact(value);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    private static String formatWarning(Object pattern, Object[] args) {
        CallSiteLink cs = CallSiteLink.cells.get(20);
        if (cs == null)
            try {
                cs = CallSiteLink.keep(20, CallSiteLink.createSite(PageLoader2.bootstrapHandle(), MethodHandles.lookup(), "", PageLoader2.bootstrapStringArgsType(), ""), null);
            } catch (LinkageError err) {
                cs =              CallSiteLink.keep(20, null, err);
            }
        
        try {
            return (String) ((CallSite) cs.get()).getTarget().invokeExact(pattern, args);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    private static Integer boxInt(int value) {
        CallSiteLink cs = CallSiteLink.cells.get(21);
        if (cs == null)
            try {
                cs = CallSiteLink.keep(21, CallSiteLink.createSite(PageLoader2.bootstrapHandle(), MethodHandles.lookup(), "", PageLoader2.bootstrapIntegerType(), ""), null);
            } catch (LinkageError err) {
                cs =              CallSiteLink.keep(21, null, err);
            }
        
        try {
            return (Integer) ((CallSite) cs.get()).getTarget().invokeExact(value);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    private static MethodType bootstrapIntegerType() {
        return MethodType.methodType(Integer.class, new Class[]{int.class});
    }
    
    private static String buildString(Object value) {
        CallSiteLink cs = CallSiteLink.cells.get(22);
        if (cs == null)
            try {
                cs = CallSiteLink.keep(22, CallSiteLink.createSite(PageLoader2.bootstrapHandle(), MethodHandles.lookup(), "", PageLoader2.bootstrapStringType(), ""), null);
            } catch (LinkageError err) {
                cs =              CallSiteLink.keep(22, null, err);
            }
        
        try {
            return (String) ((CallSite) cs.get()).getTarget().invokeExact(value);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    private static StringBuilder appendFour(Object builder, Object value) {
        CallSiteLink cs = CallSiteLink.cells.get(23);
        if (cs == null)
            try {
                cs = CallSiteLink.keep(23, CallSiteLink.createSite(PageLoader2.bootstrapHandle(), MethodHandles.lookup(), "", PageLoader2.bootstrapBuilderConcatType(), ""), null);
            } catch (LinkageError err) {
                cs =              CallSiteLink.keep(23, null, err);
            }
        
        try {
            return (StringBuilder) ((CallSite) cs.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    private static StringBuilder appendFive(Object builder, Object value) {
        CallSiteLink cs = CallSiteLink.cells.get(24);
        if (cs == null)
            try {
                cs = CallSiteLink.keep(24, CallSiteLink.createSite(PageLoader2.bootstrapHandle(), MethodHandles.lookup(), "", PageLoader2.bootstrapBuilderConcatType(), ""), null);
            } catch (LinkageError err) {
                cs =              CallSiteLink.keep(24, null, err);
            }
        
        try {
            return (StringBuilder) ((CallSite) cs.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    private static String trimArg(Object value) {
        CallSiteLink cs = CallSiteLink.cells.get(25);
        if (cs == null)
            try {
                cs = CallSiteLink.keep(25, CallSiteLink.createSite(PageLoader2.bootstrapHandle(), MethodHandles.lookup(), "", PageLoader2.bootstrapStringType(), ""), null);
            } catch (LinkageError err) {
                cs =              CallSiteLink.keep(25, null, err);
            }
        
        try {
            return (String) ((CallSite) cs.get()).getTarget().invokeExact(value);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    private static boolean validate(Object value) {
        CallSiteLink cs = CallSiteLink.cells.get(26);
        if (cs == null)
            try {
                cs = CallSiteLink.keep(26, CallSiteLink.createSite(PageLoader2.bootstrapHandle(), MethodHandles.lookup(), "", PageLoader2.bootstrapBooleanType(), ""), null);
            } catch (LinkageError err) {
                cs =              CallSiteLink.keep(26, null, err);
            }
        
        try {
            return (boolean) ((CallSite) cs.get()).getTarget().invokeExact(value);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    private static MethodType bootstrapBooleanType() {
        return MethodType.methodType(boolean.class, new Class[]{Object.class});
    }
    
    private static String formatNote(Object pattern, Object[] args) {
        CallSiteLink cs = CallSiteLink.cells.get(27);
        if (cs == null)
            try {
                cs = CallSiteLink.keep(27, CallSiteLink.createSite(PageLoader2.bootstrapHandle(), MethodHandles.lookup(), "", PageLoader2.bootstrapStringArgsType(), ""), null);
            } catch (LinkageError err) {
                cs =              CallSiteLink.keep(27, null, err);
            }
        
        try {
            return (String) ((CallSite) cs.get()).getTarget().invokeExact(pattern, args);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    private static String buildString2(Object value) {
        CallSiteLink cs = CallSiteLink.cells.get(28);
        if (cs == null)
            try {
                cs = CallSiteLink.keep(28, CallSiteLink.createSite(PageLoader2.bootstrapHandle(), MethodHandles.lookup(), "", PageLoader2.bootstrapStringType(), ""), null);
            } catch (LinkageError err) {
                cs =              CallSiteLink.keep(28, null, err);
            }
        
        try {
            return (String) ((CallSite) cs.get()).getTarget().invokeExact(value);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    private static StringBuilder appendSix(Object builder, Object value) {
        CallSiteLink cs = CallSiteLink.cells.get(29);
        if (cs == null)
            try {
                cs = CallSiteLink.keep(29, CallSiteLink.createSite(PageLoader2.bootstrapHandle(), MethodHandles.lookup(), "", PageLoader2.bootstrapBuilderConcatType(), ""), null);
            } catch (LinkageError err) {
                cs =              CallSiteLink.keep(29, null, err);
            }
        
        try {
            return (StringBuilder) ((CallSite) cs.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    private static StringBuilder appendSeven(Object builder, Object value) {
        CallSiteLink cs = CallSiteLink.cells.get(30);
        if (cs == null)
            try {
                cs = CallSiteLink.keep(30, CallSiteLink.createSite(PageLoader2.bootstrapHandle(), MethodHandles.lookup(), "", PageLoader2.bootstrapBuilderConcatType(), ""), null);
            } catch (LinkageError err) {
                cs =              CallSiteLink.keep(30, null, err);
            }
        
        try {
            return (StringBuilder) ((CallSite) cs.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    private static String charsetToString(Object value) {
        CallSiteLink cs = CallSiteLink.cells.get(31);
        if (cs == null)
            try {
                cs = CallSiteLink.keep(31, CallSiteLink.createSite(PageLoader2.bootstrapHandle(), MethodHandles.lookup(), "", PageLoader2.bootstrapStringType(), ""), null);
            } catch (LinkageError err) {
                cs =              CallSiteLink.keep(31, null, err);
            }
        
        try {
            return (String) ((CallSite) cs.get()).getTarget().invokeExact(value);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    private static Charset defaultCharset() {
        CallSiteLink cs = CallSiteLink.cells.get(32);
        if (cs == null)
            try {
                cs = CallSiteLink.keep(32, CallSiteLink.createSite(PageLoader2.bootstrapHandle(), MethodHandles.lookup(), "", PageLoader2.bootstrapCharsetType(), ""), null);
            } catch (LinkageError err) {
                cs =              CallSiteLink.keep(32, null, err);
            }
        
        try {
            return (Charset) ((CallSite) cs.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    private static MethodType bootstrapCharsetType() {
        return MethodType.methodType(Charset.class, new Class[]{});
    }
    
    private static String formatMissing(Object pattern, Object[] args) {
        CallSiteLink cs = CallSiteLink.cells.get(33);
        if (cs == null)
            try {
                cs = CallSiteLink.keep(33, CallSiteLink.createSite(PageLoader2.bootstrapHandle(), MethodHandles.lookup(), "", PageLoader2.bootstrapStringArgsType(), ""), null);
            } catch (LinkageError err) {
                cs =              CallSiteLink.keep(33, null, err);
            }
        
        try {
            return (String) ((CallSite) cs.get()).getTarget().invokeExact(pattern, args);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    private static String formatFetch(Object pattern, Object[] args) {
        CallSiteLink cs = CallSiteLink.cells.get(34);
        if (cs == null)
            try {
                cs = CallSiteLink.keep(34, CallSiteLink.createSite(PageLoader2.bootstrapHandle(), MethodHandles.lookup(), "", PageLoader2.bootstrapStringArgsType(), ""), null);
            } catch (LinkageError err) {
                cs =              CallSiteLink.keep(34, null, err);
            }
        
        try {
            return (String) ((CallSite) cs.get()).getTarget().invokeExact(pattern, args);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    private static Integer boxIntB(int value) {
        CallSiteLink cs = CallSiteLink.cells.get(35);
        if (cs == null)
            try {
                cs = CallSiteLink.keep(35, CallSiteLink.createSite(PageLoader2.bootstrapHandle(), MethodHandles.lookup(), "", PageLoader2.bootstrapIntegerType(), ""), null);
            } catch (LinkageError err) {
                cs =              CallSiteLink.keep(35, null, err);
            }
        
        try {
            return (Integer) ((CallSite) cs.get()).getTarget().invokeExact(value);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    private static String joinedText(Object value) {
        CallSiteLink cs = CallSiteLink.cells.get(36);
        if (cs == null)
            try {
                cs = CallSiteLink.keep(36, CallSiteLink.createSite(PageLoader2.bootstrapHandle(), MethodHandles.lookup(), "", PageLoader2.bootstrapStringType(), ""), null);
            } catch (LinkageError err) {
                cs =              CallSiteLink.keep(36, null, err);
            }
        
        try {
            return (String) ((CallSite) cs.get()).getTarget().invokeExact(value);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    private static StringBuilder toBuilder(Object value) {
        CallSiteLink cs = CallSiteLink.cells.get(37);
        if (cs == null)
            try {
                cs = CallSiteLink.keep(37, CallSiteLink.createSite(PageLoader2.bootstrapHandle(), MethodHandles.lookup(), "", PageLoader2.bootstrapBuilderFromObjectType(), ""), null);
            } catch (LinkageError err) {
                cs =              CallSiteLink.keep(37, null, err);
            }
        
        try {
            return (StringBuilder) ((CallSite) cs.get()).getTarget().invokeExact(value);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    private static MethodType bootstrapBuilderFromObjectType() {
        return MethodType.methodType(StringBuilder.class, new Class[]{Object.class});
    }
    
    private static List fetchPageList(Object url, int size, Object options) {
        CallSiteLink cs = CallSiteLink.cells.get(38);
        if (cs == null)
            try {
                cs = CallSiteLink.keep(38, CallSiteLink.createSite(PageLoader2.bootstrapHandle(), MethodHandles.lookup(), "", PageLoader2.bootstrapListType(), ""), null);
            } catch (LinkageError err) {
                cs =              CallSiteLink.keep(38, null, err);
            }
        
        try {
            return (List) ((CallSite) cs.get()).getTarget().invokeExact(url, size, options);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    private static MethodType bootstrapListType() {
        return MethodType.methodType(List.class, new Class[]{Object.class, int.class, Object.class});
    }
    
    private static String finishText(Object value) {
        CallSiteLink cs = CallSiteLink.cells.get(39);
        if (cs == null)
            try {
                cs = CallSiteLink.keep(39, CallSiteLink.createSite(PageLoader2.bootstrapHandle(), MethodHandles.lookup(), "", PageLoader2.bootstrapStringType(), ""), null);
            } catch (LinkageError err) {
                cs =              CallSiteLink.keep(39, null, err);
            }
        
        try {
            return (String) ((CallSite) cs.get()).getTarget().invokeExact(value);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    private static StringBuilder appendEight(Object builder, Object value) {
        CallSiteLink cs = CallSiteLink.cells.get(40);
        if (cs == null)
            try {
                cs = CallSiteLink.keep(40, CallSiteLink.createSite(PageLoader2.bootstrapHandle(), MethodHandles.lookup(), "", PageLoader2.bootstrapBuilderConcatType(), ""), null);
            } catch (LinkageError err) {
                cs =              CallSiteLink.keep(40, null, err);
            }
        
        try {
            return (StringBuilder) ((CallSite) cs.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    private static StringBuilder appendNine(Object builder, Object value) {
        CallSiteLink cs = CallSiteLink.cells.get(41);
        if (cs == null)
            try {
                cs = CallSiteLink.keep(41, CallSiteLink.createSite(PageLoader2.bootstrapHandle(), MethodHandles.lookup(), "", PageLoader2.bootstrapBuilderConcatType(), ""), null);
            } catch (LinkageError err) {
                cs =              CallSiteLink.keep(41, null, err);
            }
        
        try {
            return (StringBuilder) ((CallSite) cs.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    private static String formatResult(Object pattern, Object[] args) {
        CallSiteLink cs = CallSiteLink.cells.get(42);
        if (cs == null)
            try {
                cs = CallSiteLink.keep(42, CallSiteLink.createSite(PageLoader2.bootstrapHandle(), MethodHandles.lookup(), "", PageLoader2.bootstrapStringArgsType(), ""), null);
            } catch (LinkageError err) {
                cs =              CallSiteLink.keep(42, null, err);
            }
        
        try {
            return (String) ((CallSite) cs.get()).getTarget().invokeExact(pattern, args);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    private static Integer boxIntC(int value) {
        CallSiteLink cs = CallSiteLink.cells.get(43);
        if (cs == null)
            try {
                cs = CallSiteLink.keep(43, CallSiteLink.createSite(PageLoader2.bootstrapHandle(), MethodHandles.lookup(), "", PageLoader2.bootstrapIntegerType(), ""), null);
            } catch (LinkageError err) {
                cs =              CallSiteLink.keep(43, null, err);
            }
        
        try {
            return (Integer) ((CallSite) cs.get()).getTarget().invokeExact(value);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    private static String finishReport(Object value) {
        CallSiteLink cs = CallSiteLink.cells.get(44);
        if (cs == null)
            try {
                cs = CallSiteLink.keep(44, CallSiteLink.createSite(PageLoader2.bootstrapHandle(), MethodHandles.lookup(), "", PageLoader2.bootstrapStringType(), ""), null);
            } catch (LinkageError err) {
                cs =              CallSiteLink.keep(44, null, err);
            }
        
        try {
            return (String) ((CallSite) cs.get()).getTarget().invokeExact(value);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    private static StringBuilder appendTen(Object builder, Object value) {
        CallSiteLink cs = CallSiteLink.cells.get(45);
        if (cs == null)
            try {
                cs = CallSiteLink.keep(45, CallSiteLink.createSite(PageLoader2.bootstrapHandle(), MethodHandles.lookup(), "", PageLoader2.bootstrapBuilderConcatType(), ""), null);
            } catch (LinkageError err) {
                cs =              CallSiteLink.keep(45, null, err);
            }
        
        try {
            return (StringBuilder) ((CallSite) cs.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    private static StringBuilder appendEleven(Object builder, Object value) {
        CallSiteLink cs = CallSiteLink.cells.get(46);
        if (cs == null)
            try {
                cs = CallSiteLink.keep(46, CallSiteLink.createSite(PageLoader2.bootstrapHandle(), MethodHandles.lookup(), "", PageLoader2.bootstrapBuilderConcatType(), ""), null);
            } catch (LinkageError err) {
                cs =              CallSiteLink.keep(46, null, err);
            }
        
        try {
            return (StringBuilder) ((CallSite) cs.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    private static StringBuilder appendTwelve(Object builder, Object value) {
        CallSiteLink cs = CallSiteLink.cells.get(47);
        if (cs == null)
            try {
                cs = CallSiteLink.keep(47, CallSiteLink.createSite(PageLoader2.bootstrapHandle(), MethodHandles.lookup(), "", PageLoader2.bootstrapBuilderConcatType(), ""), null);
            } catch (LinkageError err) {
                cs =              CallSiteLink.keep(47, null, err);
            }
        
        try {
            return (StringBuilder) ((CallSite) cs.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    private static String formatSummary(Object pattern, Object[] args) {
        CallSiteLink cs = CallSiteLink.cells.get(48);
        if (cs == null)
            try {
                cs = CallSiteLink.keep(48, CallSiteLink.createSite(PageLoader2.bootstrapHandle(), MethodHandles.lookup(), "", PageLoader2.bootstrapStringArgsType(), ""), null);
            } catch (LinkageError err) {
                cs =              CallSiteLink.keep(48, null, err);
            }
        
        try {
            return (String) ((CallSite) cs.get()).getTarget().invokeExact(pattern, args);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    private static Integer boxIntD(int value) {
        CallSiteLink cs = CallSiteLink.cells.get(49);
        if (cs == null)
            try {
                cs = CallSiteLink.keep(49, CallSiteLink.createSite(PageLoader2.bootstrapHandle(), MethodHandles.lookup(), "", PageLoader2.bootstrapIntegerType(), ""), null);
            } catch (LinkageError err) {
                cs =              CallSiteLink.keep(49, null, err);
            }
        
        try {
            return (Integer) ((CallSite) cs.get()).getTarget().invokeExact(value);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
    
    private static final class CallSiteLink {
        static final AtomicReferenceArray<CallSiteLink> cells = new AtomicReferenceArray<>(50);
        final Object        value;
        final LinkageError  error;
        
        CallSiteLink(Object value, LinkageError err) {
            this.value = value;
            this.error = err;
        }
        
        static CallSiteLink keep(int cell, Object value, LinkageError err) {
            
            CallSiteLink.cells.compareAndSet(cell, null, new CallSiteLink(value, err));
            return CallSiteLink.cells.get(cell);
        }
        
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            
            return this.value;
        }
        
        static Object createSite(MethodHandle bootstrap, Object... args) {
            try {
                Object site = bootstrap.invokeWithArguments(args);
                if (! (site instanceof CallSite))
                    throw new ClassCastException();
                if (! ((CallSite) site).getTarget().type().equals(args[2]))
                    throw new WrongMethodTypeException();
                return site;
            } catch (Error err) {
                throw err;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error err) {
                throw err;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        static LinkageError failure(ReflectiveOperationException roe) {
            
            if (roe.getCause() instanceof LinkageError)
                return (LinkageError) roe.getCause();
            LinkageError err = new IncompatibleClassChangeError(roe.getMessage());
            if (roe instanceof IllegalAccessException)
                err = new IllegalAccessError(roe.getMessage());
            if (roe instanceof NoSuchMethodException)
                err = new NoSuchMethodError(roe.getMessage());
            if (roe instanceof NoSuchFieldException)
                err = new NoSuchFieldError(roe.getMessage());
            err.initCause(roe.getCause() != null ? roe.getCause() : roe);
            return err;
        }
        
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
    
}
