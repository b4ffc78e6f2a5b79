/*
 * Decides whether an update is due by comparing the version published at a remote URL with the
 * installed version kept in the updater configuration. run picks the running version, seeds the
 * stored installed version from it when none is stored, fetches and stores the remote version,
 * then compares the two. Most helpers reach their target through a lazily linked call site. Each
 * helper owns one slot in the shared Linkage array. The first call resolves a ConstantCallSite
 * through the bootstrap method and every later call reuses it, or rethrows the LinkageError cached
 * in that slot.
 */
package es.zensavia.transport.monitoring.updater.cleanup;

import es.zensavia.transport.monitoring.MonitoringAgent;
import es.zensavia.transport.monitoring.bootstrap.Bootstrap;
import es.zensavia.transport.monitoring.updater.FilterException;
import es.zensavia.transport.monitoring.updater.UpdateStep;
import es.zensavia.transport.monitoring.updater.util.VersionInfo;
import es.zensavia.transport.monitoring.util.UpdaterConfig;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.net.URL;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Update step whose run result tells the caller whether a newer remote version exists; a
 * FilterException signals that no remote version could be obtained.
 */
public class VersionChecker implements UpdateStep {

    private static final Logger log = LoggerFactory.getLogger(VersionChecker.class);

    /**
     * Comprueba si hay actualizaciones disponibles
     *
     * @return Devuelve verdadero si la versión remota es más reciente que la versión instalada
     */
    @Override
    public final boolean run(UpdaterConfig updaterConfig) {
        // The running version comes from the agent's own version when the agent check passes,
        // otherwise from the build information of the class of Bootstrap's updatable object.
        final String actualVersion;
        if (isAgentActive(currentAgent())) {
            actualVersion = agentVersion();
        } else {
            actualVersion = VersionInfo.getVersionAndBuildNumber(Bootstrap.getUpdatable().getClass());
        }
        log.debug(VersionCheckerStrings.decode(""), actualVersion);
        // A blank stored value means nothing was recorded yet. The running version is stored in
        // its place, so on a first run an update is reported only when the remote version is newer
        // than the running build.
        String instalVersion = readInstalledVersion(updaterConfig);
        if (StringUtils.isBlank(instalVersion)) {
            instalVersion = actualVersion;
            writeInstalledVersion(updaterConfig, instalVersion);
        }
        log.debug(VersionCheckerStrings.decode(""), instalVersion);
        // fetchRemoteVersion returns an empty string on every failure, so a bad URL, an I/O error,
        // a rejected response or a missing property all end in the exception below.
        String latestVersion = fetchRemoteVersion(updaterConfig);
        if (StringUtils.isBlank(latestVersion)) {
            throw new FilterException(this, VersionCheckerStrings.decode(""));
        }
        // The remote version is stored before comparing, so it is kept even when run returns
        // false.
        writeLatestVersion(updaterConfig, latestVersion);
        log.debug(VersionCheckerStrings.decode(""), latestVersion);
        int latestVersionVsInstalledVersion;
        // Only a positive comparison returns true. Zero is logged and, like a negative result,
        // returns false, so an installed version newer than the remote one never triggers an
        // update.
        if ((latestVersionVsInstalledVersion = VersionInfo.compare(latestVersion, instalVersion)) == 0) {
            log.debug(VersionCheckerStrings.decode(""));
        }
        if (latestVersionVsInstalledVersion > 0) {
            return true;
        }
        return false;
    }

    /***
     * Devuelve la versión publicada en la URL remota para comparar su versión
     *
     * @return Una cadena con la versión del JAR descargada o vacío si falla algo
     */
    private static String fetchRemoteVersion(UpdaterConfig updaterConfig) {
        // Starts empty so that every early return and every caught exception gives run the blank
        // value it treats as failure.
        String result = "";
        final String configUrl = readRemoteUrl(updaterConfig);
        final String filePrefix = readFilePrefix();
        final String fileSuffix = readFileSuffix(updaterConfig);
        // The address is built inside out. appendBase puts the configured URL into a fresh
        // StringBuilder, appendPath adds the name joined from prefix and suffix, and normalizeUrl
        // turns the builder into the final String.
        String configUrlToUse = normalizeUrl(appendPath(appendBase(new StringBuilder(), configUrl),
                joinParts(VersionCheckerStrings.decode(""), new String[]{filePrefix, fileSuffix})));
        log.debug(VersionCheckerStrings.decode(""), configUrlToUse);
        try {
            UpdaterConfig config = updaterConfig;
            // IOUtils reads the whole response body into memory with the given charset name.
            final String response = IOUtils.toString(new URL(configUrlToUse), VersionCheckerStrings.decode(""));
            log.debug(VersionCheckerStrings.decode(""), response);
            // isBlank short-circuits, so the signature check never sees a blank response, and a
            // response failing the check leaves the result empty.
            if (StringUtils.isBlank(response) || !hasValidSignature(response, VersionCheckerStrings.decode(""))) {
                log.debug(VersionCheckerStrings.decode(""));
                return result;
            }
            // The whole response is handed over as a single-element list, and the version is read
            // from the resulting properties.
            Properties props = VersionInfo.getProps(toList(new String[]{response}));
            result = getProperty(props, VersionCheckerStrings.decode(""));
        } catch (final Exception ex) {
            // Any exception is logged with the URL and swallowed; result keeps its previous value,
            // which is empty unless getProperty had already returned.
            log.error(VersionCheckerStrings.decode(""), configUrlToUse, ex);
        }

        return result;
    }

    /**
     * Resuelve un punto de llamada a partir de un descriptor cifrado; la clave sale del nombre recibido.
     */
    private static Object bootstrap(Object lookup, Object name, Object type, Object encoded) {
        MethodHandle handle;
        try {
            // All four state words restart at zero on every call, so the keystream depends only on
            // the key taken from the name argument.
            int stateA = 0;
            int stateB = 0;
            int stateC = 0;
            int stateD = 0;
            // The key packs the first eight characters of the name two per int, the higher-indexed
            // one in the upper half: characters 0x61 and 0x62 give key[0] = 0x00620061. A name
            // shorter than eight characters throws here and ends as a BootstrapMethodError.
            int[] key = new int[4];
            char[] nameChars;
            // Both char[] and String are accepted; a failed cast falls back to the String form.
            try {
                nameChars = (char[]) name;
            } catch (Exception castFailure) {
                nameChars = ((String) name).toCharArray();
            }
            key[0] = nameChars[1] << 16 | nameChars[0];
            key[1] = nameChars[3] << 16 | nameChars[2];
            key[2] = nameChars[5] << 16 | nameChars[4];
            key[3] = nameChars[7] << 16 | nameChars[6];
            char[] chars;
            // The cast does not copy, so a char[] argument is decoded in place; toCharArray gives
            // a fresh array.
            try {
                chars = (char[]) encoded;
            } catch (Exception castFailure) {
                chars = ((String) encoded).toCharArray();
            }
            int length = chars.length;
            // Every eight characters the state is remixed by 48 rounds, adding key[round % 4] +
            // round. Each character is XORed with the upper half of stateA or stateC, or the lower
            // half of stateB or stateD, because the char cast keeps only the low 16 bits.
            for (int index = 0; index < length; index++) {
                if (index % 8 == 0) {
                    for (int round = 0; round <= 47; round++) {
                        stateB += stateA + (stateA << 6 ^ stateA >> 8) + (key[round % 4] + round);
                        stateA += stateB + (stateB << 6 ^ stateB >> 8) + (key[round % 4] + round);
                        stateD += stateC + (stateC << 6 ^ stateC >> 8) + (key[round % 4] + round);
                        stateC += stateD + (stateD << 6 ^ stateD >> 8) + (key[round % 4] + round);
                    }
                }
                switch (index % 8) {
                    case 0:
                        chars[index] = (char) (stateA >> 16 ^ chars[index]);
                        break;
                    case 1:
                        chars[index] = (char) (stateB ^ chars[index]);
                        break;
                    case 2:
                        chars[index] = (char) (stateC >> 16 ^ chars[index]);
                        break;
                    case 3:
                        chars[index] = (char) (stateD ^ chars[index]);
                        break;
                    case 4:
                        chars[index] = (char) (stateA >> 16 ^ chars[index]);
                        break;
                    case 5:
                        chars[index] = (char) (stateB ^ chars[index]);
                        break;
                    case 6:
                        chars[index] = (char) (stateC >> 16 ^ chars[index]);
                        break;
                    case 7:
                        chars[index] = (char) (stateD ^ chars[index]);
                        break;
                    default:
                        break;
                }
            }
            // Decoded layout: chars[0] is the call kind, chars[1] is the class name length n with
            // the name starting at 2, chars[n+2] is the method name length m with the name at n+3,
            // and the rest is the descriptor. With n=5 and m=3 the descriptor starts at index 11.
            Class<?> owner = Class.forName(new String(chars, 2, chars[1]));
            MethodHandle found;
            // El primer carácter indica el tipo de llamada: 0xB8 es una llamada estática
            switch (chars[0]) {
                case '\u00b8':
                    found = ((MethodHandles.Lookup) lookup)
                            .findStatic(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]),
                            MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3,
                            chars.length - (chars[1] + chars[chars[1] + 2] + 3)), VersionChecker.class.getClassLoader()));
                    break;
                default:
                    // Every kind other than 0xB8 is resolved as a virtual method, whose receiver
                    // becomes the first parameter of the handle.
                    found = ((MethodHandles.Lookup) lookup)
                            .findVirtual(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]),
                            MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3,
                            chars.length - (chars[1] + chars[chars[1] + 2] + 3)), VersionChecker.class.getClassLoader()));
                    break;
            }
            // asType adapts the handle to the type the call site asked for; an impossible
            // conversion throws and is turned into BootstrapMethodError below.
            handle = found.asType((MethodType) type);
        } catch (Exception e) {
            // Any Exception, including index and cast failures while decoding, becomes a
            // BootstrapMethodError with no cause attached.
            throw new BootstrapMethodError();
        }
        // A constant call site never changes its target, so caching the site once per slot is
        // enough.
        return new ConstantCallSite(handle);
    }

    /**
     * Slot 0. The fast path reads the cached Linkage; only an empty slot triggers linking.
     */
    private static boolean isAgentActive(Object agent) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // The arguments mirror bootstrap's parameters: lookup, name, requested type and
                // encoded descriptor. site checks the third of these against the target type.
                linked = Linkage.keep(0,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", predicateType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                // The error is cached, so every later call rethrows the same LinkageError without
                // trying to link again.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact static type (Object)boolean. Agent is declared Object
            // and the result is cast straight to boolean, so changing either breaks the call with
            // WrongMethodTypeException.
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(agent);
        } catch (Throwable thrown) {
            // pass rethrows the original throwable unchanged, checked or not; the throw keyword
            // only satisfies the compiler.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 1 caches the handle to the static bootstrap method, which every other slot passes to
     * Linkage.site.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                // Resolution uses bootstrapType, so the lookup succeeds only while bootstrap keeps
                // four Object parameters and an Object result.
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(VersionChecker.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // A reflective failure is converted to a LinkageError so it can be cached like the
                // others.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // get rethrows a cached error, so a failed bootstrap lookup makes every helper's first
        // link attempt fail the same way.
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Must match bootstrap's declared signature exactly.
        Class<?>[] parameters = {Object.class, Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType predicateType() {
        // Type shared only by isAgentActive: one Object in, boolean out.
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Slot 2; takes no arguments and the result is cast to MonitoringAgent exactly as agentType
     * declares.
     */
    private static MonitoringAgent currentAgent() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", agentType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (MonitoringAgent) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType agentType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(MonitoringAgent.class, parameters);
    }

    /**
     * Slot 3; shares stringType with readFilePrefix.
     */
    private static String agentVersion() {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType stringType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Slot 4. The parameter is declared Object because invokeExact matches static types; callers
     * passing UpdaterConfig are widened here.
     */
    private static String readInstalledVersion(Object config) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringOfObjectType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(config);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by slots 4, 7, 9 and 10, which all take one Object and return String.
     */
    private static MethodType stringOfObjectType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Slot 5. The call is a bare statement, which invokeExact treats as a void return, matching
     * consumerType.
     */
    private static void writeInstalledVersion(Object config, Object version) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", consumerType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(config, version);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType consumerType() {
        // Shared by slots 5 and 6: two Objects in, nothing out.
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 6, same shape as slot 5 but its own call site.
     */
    private static void writeLatestVersion(Object config, Object version) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", consumerType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(config, version);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 7; yields the base URL that fetchRemoteVersion builds on.
     */
    private static String readRemoteUrl(Object config) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringOfObjectType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(config);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 8; takes no configuration, unlike the suffix in slot 9.
     */
    private static String readFilePrefix() {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 9; reads the suffix from the configuration passed in.
     */
    private static String readFileSuffix(Object config) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringOfObjectType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(config);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 10; receives the StringBuilder as Object and returns a String.
     */
    private static String normalizeUrl(Object builder) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringOfObjectType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 11; the result is cast to StringBuilder, so fetchRemoteVersion can pass it on to
     * normalizeUrl.
     */
    private static StringBuilder appendPath(Object builder, Object value) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType builderType() {
        // Shared by slots 11 and 12.
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Slot 12; fetchRemoteVersion calls it before appendPath, on an empty builder.
     */
    private static StringBuilder appendBase(Object builder, Object value) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 13. The second parameter stays String[] because formatType declares String[] and
     * invokeExact would reject Object[].
     */
    private static String joinParts(Object pattern, String[] parts) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", formatType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(pattern, parts);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType formatType() {
        Class<?>[] parameters = {Object.class, String[].class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Slot 14; fetchRemoteVersion calls it only for a non-blank response.
     */
    private static boolean hasValidSignature(Object response, Object expected) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", biPredicateType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(response, expected);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType biPredicateType() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Slot 15; a null result from the target reaches run as a blank version.
     */
    private static String getProperty(Object props, Object key) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringOfPairType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(props, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType stringOfPairType() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Slot 16. The raw List and the Object[] parameter match listType; the String[] from
     * fetchRemoteVersion widens to Object[] at compile time.
     */
    private static List toList(Object[] values) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", listType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(values);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType listType() {
        Class<?>[] parameters = {Object[].class};
        return MethodType.methodType(List.class, parameters);
    }

    /**
     * Holds either a resolved value or the LinkageError met while resolving it; get decides which
     * one the caller sees.
     */
    private static final class Linkage {
        /**
         * Seventeen slots, indices 0 to 16, each used by exactly one helper above.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(17);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs only into an empty slot, and the slot is read back afterwards.
         * When threads race, all of them use the first stored Linkage and a loser's result is
         * dropped.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Throwing the stored error keeps failures sticky for the life of the class.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Accepts only a CallSite whose target type equals the requested MethodType in
         * arguments[2]. Errors pass through unchanged; any other throwable is wrapped in
         * BootstrapMethodError, a LinkageError, so the callers' catch blocks cache it.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * A LinkageError cause is returned as is. Otherwise IncompatibleClassChangeError is the
         * default, replaced by the access, method or field variant. A NoSuchMethodException with
         * no cause becomes a NoSuchMethodError whose cause is that exception.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * T is inferred as RuntimeException at each call site, so checked throwables are rethrown
         * without being declared. The method never returns normally.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
