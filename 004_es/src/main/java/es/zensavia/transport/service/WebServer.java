/*
 * Builds and runs an embedded Jetty server that serves two web applications from one base
 * directory. Both applications sit in a ContextHandlerCollection, which is wrapped by a
 * RequestLogHandler that writes an NCSA access log. b() reads settings and resolves each
 * application's WAR location, which settings can replace when overriding is allowed. It optionally
 * adds Basic authentication and a CORS filter, then starts the server and blocks in join until e()
 * or a shutdown stops it. Many library calls go through private static helpers that link a call
 * site on first use through MN and cache the result, or the linking error, in a fixed slot of
 * Linkage.cells.
 */
package es.zensavia.transport.service;

import es.zensavia.transport.a.a;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.net.URL;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.servlet.DispatcherType;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jetty.security.ConstraintMapping;
import org.eclipse.jetty.security.ConstraintSecurityHandler;
import org.eclipse.jetty.security.authentication.BasicAuthenticator;
import org.eclipse.jetty.server.NCSARequestLog;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.server.handler.RequestLogHandler;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlets.CrossOriginFilter;
import org.eclipse.jetty.util.security.Constraint;
import org.eclipse.jetty.webapp.WebAppContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Life cycle: d() reports the enabled flag, b() builds the server and then blocks, and e() stops
 * it; server is the only instance state that b() and e() share.
 */
public class WebServer extends AbstractService {

    private static final Logger log = LoggerFactory.getLogger(WebServer.class);

    /**
     * Returned by d(); it starts true and nothing in this class reassigns it.
     */
    private static boolean enabled = true;

    /**
     * Both flags start true and are never reassigned here, so applyBasicAuth is called for each
     * application and decides on its own whether to install security.
     */
    private static boolean secureSecond = true;
    private static boolean secureFirst = true;

    /**
     * Assigned in b() after the configuration checks pass and read by e() to stop; it stays null
     * until then.
     */
    private Server server;

    public WebServer() {
        super(WebServer$AbstractService.G(""), 100);
    }

    @Override
    public final boolean d() {
        return enabled;
    }

    @Override
    public final void b() throws Exception {
        log.info(WebServer$AbstractService.G(""));

        final a config = a.b();

        final boolean mandatoryCheck = config.a(WebServer$AbstractService.G(""), false);

        // When mandatoryCheck is true, the following lookup must be non-null; otherwise b() aborts
        // with IllegalArgumentException before any Server exists.
        if (mandatoryCheck) {
            if (config.a(WebServer$AbstractService.G("")) == null)
                throw new IllegalArgumentException(WebServer$AbstractService.G(""));
        }

        // This non-null requirement holds whatever mandatoryCheck is.
        if (config.a(WebServer$AbstractService.G("")) == null)
            throw new IllegalArgumentException(WebServer$AbstractService.G(""));

        // 8080 is passed to getInt along with the key; the resulting port is fixed into the Server
        // when it is constructed.
        final int port = config.getInt(WebServer$AbstractService.G(""), 8080);

        // CORS
        final String corsOrigins = StringUtils.join(StringUtils.split(config.getString(WebServer$AbstractService.G(""))),
                WebServer$AbstractService.G(""));

        // Constructing the Server does not start it; nothing listens until start() at the end,
        // after the full handler tree is installed.
        server = new Server(port);

        // Setting Web Application
        final ContextHandlerCollection contexts = new ContextHandlerCollection();

        // baseDir feeds both WAR path resolutions and the request log filename.
        final String baseDir = config.getString(WebServer$AbstractService.G(""));

        // The flag comes from the call site in slot 0; together with containsKey it decides
        // whether each resolved WAR location is replaced by a configured one.
        final boolean allowOverride = callFlag(WebServer$AbstractService.G(""));

        // baseDir plus two segments go through the call site in slot 4, and normalize() then
        // removes redundant '.' and '..' segments before the path is logged and turned into a URI.
        final Path firstPath = callPath(baseDir, new String[] { WebServer$AbstractService.G(""), WebServer$AbstractService.G("") }).normalize();

        // The normalized path's URI passes through slot 3 to give a URL and then through slot 2 to
        // give a String, which is the default WAR location.
        final URL firstUrl = callUrl(firstPath.toUri());

        String firstWar = callText(firstUrl);

        // Logged at debug with the boolean that slot 6 computes for the path with an empty
        // LinkOption array, boxed through slot 5 for the logger's Object arguments; the result is
        // only logged, so startup continues whatever it is.
        log.debug(WebServer$AbstractService.G(""), firstPath.toString(), callBoxed(callPathCheck(firstPath, new LinkOption[0])));

        // The configured location replaces the resolved one when overriding is allowed
        if (allowOverride && config.containsKey(WebServer$AbstractService.G(""))) {
            firstWar = config.getString(WebServer$AbstractService.G(""));
        }

        {
            // Each application gets its own WebAppContext, and the collection later routes each
            // request to the context whose path matches.
            final WebAppContext firstApp = new WebAppContext();
            firstApp.setInitParameter(WebServer$AbstractService.G(""), WebServer$AbstractService.G(""));
            firstApp.setInitParameter(WebServer$AbstractService.G(""), WebServer$AbstractService.G(""));
            firstApp.setContextPath(WebServer$AbstractService.G(""));

            // firstWar is either the resolved location or, when overriding applies, the configured
            // string exactly as read.
            firstApp.setWar(firstWar);

            // applyBasicAuth attaches a security handler only when both credentials are present;
            // otherwise the context stays open.
            if (secureFirst)
                applyBasicAuth(firstApp);

            // Add the filter, and then use the provided FilterHolder to configure it
            if (StringUtils.isNotBlank(corsOrigins)) {
                // Allow CORS
                final FilterHolder cors1 = new FilterHolder(new CrossOriginFilter());
                // corsOrigins was built by splitting the configured value on whitespace and
                // rejoining it with a separator, so "a   b" yields two origins however the spaces
                // fall; StringUtils gives null for a missing value, which makes isNotBlank false
                // and skips both filters.
                cors1.setInitParameter(WebServer$AbstractService.G(""), corsOrigins);
                cors1.setInitParameter(WebServer$AbstractService.G(""), WebServer$AbstractService.G(""));
                // The dispatcher set comes from slot 7 given DispatcherType.class, and the filter
                // is registered on this application only.
                firstApp.addFilter(cors1, WebServer$AbstractService.G(""), callEnumSet(DispatcherType.class));
            }

            contexts.addHandler(firstApp);
        }

        {
            // Built the same way as the first application but through separate call-site slots, 8
            // to 13, so each site is linked and cached on its own.
            final WebAppContext secondApp = new WebAppContext();
            secondApp.setInitParameter(WebServer$AbstractService.G(""), WebServer$AbstractService.G(""));
            secondApp.setInitParameter(WebServer$AbstractService.G(""), WebServer$AbstractService.G(""));
            secondApp.setContextPath(WebServer$AbstractService.G(""));

            final Path secondPath = callPath2(baseDir, new String[] { WebServer$AbstractService.G(""), WebServer$AbstractService.G("") }).normalize();

            final URL secondUrl = callUrl2(secondPath.toUri());

            String secondWar = callText2(secondUrl);

            log.debug(WebServer$AbstractService.G(""), secondPath.toString(),
                    callBoxed2(callPathCheck2(secondPath, new LinkOption[0])));

            // Same override rule as for the first application, checked against its own key.
            if (allowOverride && config.containsKey(WebServer$AbstractService.G(""))) {
                secondWar = config.getString(WebServer$AbstractService.G(""));
            }

            if (secureSecond)
                applyBasicAuth(secondApp);

            secondApp.setWar(secondWar);

            // Add the filter, and then use the provided FilterHolder to config it
            if (StringUtils.isNotBlank(corsOrigins)) {
                // Allow CORS
                final FilterHolder cors2 = new FilterHolder(new CrossOriginFilter());
                // A separate FilterHolder configured with the same origins and settings as the
                // first application's.
                cors2.setInitParameter(WebServer$AbstractService.G(""), corsOrigins);
                cors2.setInitParameter(WebServer$AbstractService.G(""), WebServer$AbstractService.G(""));
                secondApp.addFilter(cors2, WebServer$AbstractService.G(""), callEnumSet2(DispatcherType.class));
            }

            contexts.addHandler(secondApp);
        }

        // add logging
        final NCSARequestLog requestLog = new NCSARequestLog();
        // The filename comes from a new StringBuilder passed with baseDir to slot 16, that result
        // passed with a suffix to slot 15, and the final builder turned into a String by slot 14.
        requestLog.setFilename(callText3(callBuilder(callBuilder2(new StringBuilder(), baseDir), WebServer$AbstractService.G(""))));
        requestLog.setFilenameDateFormat(WebServer$AbstractService.G(""));
        // Rotated log files older than one day are removed, so roughly one day of history is kept.
        requestLog.setRetainDays(1);
        // On restart the existing log file is appended to rather than truncated.
        requestLog.setAppend(true);
        // Extended format adds the referrer and user agent; the next lines add latency and the
        // server name.
        requestLog.setExtended(true);
        // The zone string comes from slot 18, which takes no arguments, passed through slot 17.
        requestLog.setLogTimeZone(callText4(callTimeZone()));
        requestLog.setLogLatency(true);
        requestLog.setLogServer(true);

        final RequestLogHandler logHandler = new RequestLogHandler();
        logHandler.setRequestLog(requestLog);

        // The log handler wraps the whole collection, so requests to both applications pass
        // through the request log.
        logHandler.setHandler(contexts);

        // Installed before start(), so starting the server also starts the log handler and both
        // contexts.
        server.setHandler(logHandler);

        // Registers a JVM shutdown hook, so the server is stopped when the process exits even if
        // e() is never called.
        server.setStopAtShutdown(true);

        log.info(WebServer$AbstractService.G(""));

        // Failures here, such as a port already in use or a context that fails to start, propagate
        // out of b().
        server.start();

        // dump() builds the full component tree string even when debug is off, because the
        // argument is evaluated before the call.
        log.debug(server.dump());
        // join() blocks this thread until the server stops, so b() returns only after e() or the
        // shutdown hook stops it.
        server.join();
    }

    private static void applyBasicAuth(final WebAppContext context) {
        // Security Basic Auth
        final a config = a.b();

        // Both credentials are read on each call, so once for each secured application.
        final String userAdmin = config.getString(WebServer$AbstractService.G(""));
        final String passwordAdmin = config.getString(WebServer$AbstractService.G(""));

        // StringUtils.isEmpty is true for null or an empty string, so a missing user or password
        // leaves the context without a security handler and only logs that.
        if (StringUtils.isEmpty(userAdmin) || StringUtils.isEmpty(passwordAdmin))
            log.info(WebServer$AbstractService.G(""));
        else {
            log.info(WebServer$AbstractService.G(""));

            final ConstraintSecurityHandler security = new ConstraintSecurityHandler();

            final Constraint constraint = new Constraint();
            constraint.setName(WebServer$AbstractService.G(""));
            // With authenticate true, matching requests must log in and hold the single role set
            // below.
            constraint.setAuthenticate(true);
            constraint.setRoles(new String[] { WebServer$AbstractService.G("") });

            final ConstraintMapping mapping = new ConstraintMapping();
            // The constraint covers only request paths that match this spec within the context.
            mapping.setPathSpec(WebServer$AbstractService.G(""));
            mapping.setConstraint(constraint);

            // setConstraintMappings takes a List, so the one mapping goes through the call site in
            // slot 19 to become that List.
            security.setConstraintMappings(callList(mapping));
            security.setAuthenticator(new BasicAuthenticator());

            // BasicAuthenticator checks each request's credentials through this login service,
            // which is built from the user and password read above.
            security.setLoginService(new OptLoginService(userAdmin, passwordAdmin));

            // Set before the context starts, replacing any security handler it had.
            context.setSecurityHandler(security);
        }
    }

    @Override
    public final void e() {
        // The parent's shutdown runs first and sits outside the try, so an exception from it
        // propagates and the server is left running.
        super.e();
        try {
            log.info(WebServer$WebServer.A(""));
            // If b() has not assigned server yet, the NullPointerException lands in the catch
            // below along with any stop failure; the try block never propagates.
            server.stop();
        } catch (Exception ex) {
            log.info(WebServer$WebServer.A(""), ex);
        }
    }

    // Bootstrap for the dynamic call sites: decodes the owner class, method name and
    // descriptor from the encoded call-site data, keyed by the call-site name.
    private static Object MN(Object lookup, Object name, Object type, Object data) {
        // The body runs at most once: attempts is set to 2 on entry, so the continue in the catch
        // leaves the loop and any failure ends as a BootstrapMethodError without a cause.
        int attempts = 0;
        while (attempts == 0) {
            MethodHandle target;
            try {
                attempts = 2;
                int mixA = 0;
                int mixB = 0;
                int mixC = 0;
                int mixD = 0;
                int[] keys = new int[4];

                char[] keyChars;
                try {
                    // name may arrive as a char[] or a String; a failed cast raises
                    // ClassCastException, which selects the String path.
                    keyChars = (char[]) name;
                } catch (Exception notChars) {
                    keyChars = ((String) name).toCharArray();
                }

                // Four 32-bit keys are packed from the first eight characters of name, with the
                // odd-indexed character in the high half: key 0 is name[1] << 16 | name[0], up to
                // key 3 from name[7] and name[6].
                keys[0] = keyChars[1] << 16 | keyChars[0];
                keys[1] = keyChars[3] << 16 | keyChars[2];
                keys[2] = keyChars[5] << 16 | keyChars[4];
                keys[3] = keyChars[7] << 16 | keyChars[6];

                char[] encoded;
                try {
                    // A char[] argument is transformed in place and so changes for the caller,
                    // while toCharArray gives a private copy.
                    encoded = (char[]) data;
                } catch (Exception notChars) {
                    encoded = ((String) data).toCharArray();
                }

                final int length = encoded.length;
                for (int index = 0; index < length; index++) {
                    // At the start of each 8-character block, 48 mixing rounds advance the four
                    // accumulators; they are never reset, so later blocks continue the sequence
                    // rather than repeat the first.
                    if (index % 8 == 0) {
                        for (int round = 0; round <= 47; round++) {
                            // int arithmetic wraps on overflow, and the mixing depends on that;
                            // keys[round % 4] + round cycles through the four keys 12 times per
                            // block.
                            mixB += mixA + (mixA << 6 ^ mixA >> 8) + (keys[round % 4] + round);
                            mixA += mixB + (mixB << 6 ^ mixB >> 8) + (keys[round % 4] + round);
                            mixD += mixC + (mixC << 6 ^ mixC >> 8) + (keys[round % 4] + round);
                            mixC += mixD + (mixD << 6 ^ mixD >> 8) + (keys[round % 4] + round);
                        }
                    }

                    // Each position XORs its char with 16 bits of one accumulator: positions 0 and
                    // 4 use mixA's high half, 1 and 5 mixB's low half, 2 and 6 mixC's high half, 3
                    // and 7 mixD's low half, since the cast to char keeps the low 16 bits.
                    switch (index % 8) {
                    case 0:
                        encoded[index] = (char) (mixA >> 16 ^ encoded[index]);
                        break;
                    case 1:
                        encoded[index] = (char) (mixB ^ encoded[index]);
                        break;
                    case 2:
                        encoded[index] = (char) (mixC >> 16 ^ encoded[index]);
                        break;
                    case 3:
                        encoded[index] = (char) (mixD ^ encoded[index]);
                        break;
                    case 4:
                        encoded[index] = (char) (mixA >> 16 ^ encoded[index]);
                        break;
                    case 5:
                        encoded[index] = (char) (mixB ^ encoded[index]);
                        break;
                    case 6:
                        encoded[index] = (char) (mixC >> 16 ^ encoded[index]);
                        break;
                    case 7:
                        encoded[index] = (char) (mixD ^ encoded[index]);
                        break;
                    default:
                        break;
                    }
                }

                // Transformed layout: char 0 picks the lookup kind, char 1 is the owner name
                // length n, then n chars of class name, one char with the method name length m, m
                // chars of name, and the descriptor for the rest; with n = 5 and m = 3, the name
                // spans 8 to 10 and the descriptor starts at 11.
                final Class<?> owner = Class.forName(new String(encoded, 2, encoded[1]));

                final MethodHandle found;
                // One marker value selects findStatic; any other value selects findVirtual, whose
                // handle takes the receiver as its first parameter.
                switch (encoded[0]) {
                case '\u00b8':
                    found = ((MethodHandles.Lookup) lookup).findStatic(owner,
                            new String(encoded, encoded[1] + 3, encoded[encoded[1] + 2]),
                            MethodType.fromMethodDescriptorString(new String(encoded,
                                    encoded[1] + encoded[encoded[1] + 2] + 3, encoded.length - (encoded[1] + encoded[encoded[1] + 2] + 3)),
                                    WebServer.class.getClassLoader()));
                    break;
                default:
                    found = ((MethodHandles.Lookup) lookup).findVirtual(owner,
                            new String(encoded, encoded[1] + 3, encoded[encoded[1] + 2]),
                            MethodType.fromMethodDescriptorString(new String(encoded,
                                    encoded[1] + encoded[encoded[1] + 2] + 3, encoded.length - (encoded[1] + encoded[encoded[1] + 2] + 3)),
                                    WebServer.class.getClassLoader()));
                    break;
                }

                // asType adapts the found handle to the type requested for the call site, such as
                // Object parameters to the real ones; incompatible types throw and end as
                // BootstrapMethodError.
                target = found.asType((MethodType) type);
            } catch (Exception ex) {
                continue;
            }
            // A ConstantCallSite keeps its target fixed, so each site is resolved only once.
            return new ConstantCallSite(target);
        }
        throw new BootstrapMethodError();
    }

    // Each dynamic call site is linked lazily on first use and cached in its own cell.
    private static boolean callFlag(Object p0) {
        // Slot 0 caches either the linked CallSite or the LinkageError from linking; a null slot
        // means linking has not been tried yet.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Linking passes the bootstrap handle, this class's lookup, a name, the exact type
                // and the data, and the outcome is stored only if the slot is still empty.
                linked = Linkage.keep(0,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", flagType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                // Caching the error makes every later call rethrow the same LinkageError instead
                // of trying to link again.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact requires the target type to be exactly (Object)boolean, which
            // Linkage.site already checked against flagType().
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            // Linkage.pass rethrows whatever the target threw, checked exceptions included,
            // without wrapping it.
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 1 holds the handle to the static bootstrap that takes four Objects; a call-site
        // helper asks for it only while its own slot is empty.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(WebServer.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures become the matching LinkageError subtype, so they can be
                // cached and rethrown like linking errors.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // get() throws the cached error if resolving the bootstrap failed.
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {Object.class, Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType flagType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    private static String callText(Object p0) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType textType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static URL callUrl(Object p0) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", urlType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (URL) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType urlType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(URL.class, parameters);
    }

    /**
     * Slot 4; the String[] is passed as one array argument, matching the String[] parameter in
     * pathType.
     */
    private static Path callPath(Object p0, String[] p1) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pathType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (Path) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType pathType() {
        Class<?>[] parameters = {Object.class, String[].class};
        return MethodType.methodType(Path.class, parameters);
    }

    /**
     * Takes a primitive boolean, so boxedType declares boolean.class rather than Boolean.
     */
    private static Boolean callBoxed(boolean p0) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", boxedType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType boxedType() {
        Class<?>[] parameters = {boolean.class};
        return MethodType.methodType(Boolean.class, parameters);
    }

    /**
     * Slot 6; b() passes an empty LinkOption array, which is forwarded unchanged.
     */
    private static boolean callPathCheck(Object p0, LinkOption[] p1) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pathCheckType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType pathCheckType() {
        Class<?>[] parameters = {Object.class, LinkOption[].class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Returns a raw EnumSet, which b() hands to addFilter as the dispatcher set.
     */
    private static EnumSet callEnumSet(Object p0) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", enumSetType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (EnumSet) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType enumSetType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(EnumSet.class, parameters);
    }

    private static String callText2(Object p0) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slots 9 to 13 repeat the types of slots 3 to 7 for the second application, and slot 8
     * repeats slot 2's type.
     */
    private static URL callUrl2(Object p0) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", urlType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (URL) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Path callPath2(Object p0, String[] p1) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pathType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (Path) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Boolean callBoxed2(boolean p0) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", boxedType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static boolean callPathCheck2(Object p0, LinkOption[] p1) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pathCheckType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static EnumSet callEnumSet2(Object p0) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", enumSetType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (EnumSet) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String callText3(Object p0) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Both arguments are typed Object, so builderType is (Object, Object)StringBuilder;
     * callBuilder2 uses the same type in slot 16.
     */
    private static StringBuilder callBuilder(Object p0, Object p1) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType builderType() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    private static StringBuilder callBuilder2(Object p0, Object p1) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String callText4(Object p0) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 18 links a site with no arguments, matching the empty parameter list of timeZoneType.
     */
    private static TimeZone callTimeZone() {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", timeZoneType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (TimeZone) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType timeZoneType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(TimeZone.class, parameters);
    }

    /**
     * Slot 19 is the last of the 20 cells in Linkage.cells.
     */
    private static List callList(Object p0) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", listType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType listType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(List.class, parameters);
    }

    /**
     * Records one slot's linking outcome as either a value or an error; once stored, it is never
     * replaced.
     */
    private static final class Linkage {
        /**
         * Twenty slots, indexed 0 to 19, one for each helper and one for the bootstrap handle; an
         * index outside that range throws IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(20);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet lets only the first of several racing threads store its outcome, and
            // the others read back the winner, so concurrent first calls all use one shared
            // result.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A stored error is rethrown on every call, so a failed slot keeps failing the same
            // way.
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                // arguments[2] is the requested MethodType; the bootstrap must return a CallSite
                // whose target has exactly that type, else ClassCastException or
                // WrongMethodTypeException is raised and wrapped below.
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
                // Requires a bootstrap with at least two parameters whose first is
                // MethodHandles.Lookup; its result then goes through identity on the class in
                // arguments[2], which casts it to that type.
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

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError cause is reused directly; otherwise the exception kind picks
            // IllegalAccessError, NoSuchMethodError, NoSuchFieldError or, by default,
            // IncompatibleClassChangeError, keeping the message.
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
            // The cause is the original exception's cause if it has one, else the exception
            // itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // The cast to T is erased, so any Throwable, checked or not, is thrown unchanged; the
            // RuntimeException return type only lets callers write throw Linkage.pass(...).
            throw (T) thrown;
        }
    }
}
