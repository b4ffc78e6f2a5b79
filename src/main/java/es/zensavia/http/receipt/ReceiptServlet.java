/*
 * Handles HTTP requests about receipts. POST reads one multipart part as UTF-8 text, logs it and
 * answers 200, 400 or 500. GET looks up a receipt by id in ReceiptRegistry and, when a key is sent
 * and a configuration flag is on, checks the key under a per-id lock and may save the receipt
 * through ChequeStorage and drop it from the registry. Log text, message formatting, writer and
 * lock operations go through private static wrappers. On first use each wrapper links a CallSite
 * through bootstrap and caches it, or the LinkageError that linking raised, in its own slot of
 * Linkage.cells.
 */
package es.zensavia.http.receipt;

import es.zensavia.transport.AppContext;
import es.zensavia.transport.ChequeStorage;
import es.zensavia.transport.a.TransportConfig;
import es.zensavia.transport.g.ReceiptRegistry;
import es.zensavia.transport.g.IssuedReceipt;
import es.zensavia.transport.util.c;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.concurrent.locks.ReentrantLock;

import javax.servlet.ServletException;
import javax.servlet.annotation.MultipartConfig;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.slf4j.LoggerFactory;

@MultipartConfig
public class ReceiptServlet extends HttpServlet {

    /**
     * Every event is reported to two loggers: this slf4j one, which uses a fixed logger name
     * rather than this class, and the log4j one below.
     */
    private static final org.slf4j.Logger slf4jLogger = LoggerFactory.getLogger("es.zensavia.http.AbstractServlet");

    /**
     * log4j logger whose name is computed by t.i when the class initialises.
     */
    private static final Logger logger = Logger.getLogger(t.i(""));

    /**
     * Static table from receipt id to its lock, shared by all requests; entries are added by
     * acquireLock and never removed in this class, so releaseLock finds the lock that was stored
     * for the id.
     */
    private static Map<String, ReentrantLock> locks = new ConcurrentHashMap<String, ReentrantLock>();

    /**
     * Monitor that guards lock creation in acquireLock; plain reads of the map go through
     * ConcurrentHashMap without it.
     */
    private Object locksMonitor = new Object();

    /**
     * Lee la parte multipart recibida, la registra en el log y responde con el
     * resultado. Responde con HTTP400 si la petición no es válida y con HTTP500
     * si no se puede leer su contenido.
     */
    protected void doPost(final HttpServletRequest request, final HttpServletResponse response)
        throws ServletException, IOException {
        // Both loggers record entry first; status is set to 200 up front and only the catch blocks
        // below change it, to 400 or 500.
        slf4jLogger.debug(eb.W(""));
        logger.info(eb.W(""));
        // Content type and encoding are set before getWriter is called further down, because the
        // Servlet API ignores setCharacterEncoding once the writer has been obtained.
        response.setContentType(eb.W(""));
        response.setCharacterEncoding(eb.W(""));
        response.setStatus(HttpServletResponse.SC_OK);

        // Default reply body, kept unless reading the part fails.
        String responseText = eb.W("");
        try {
            // getPart throws ServletException when the body is not multipart and
            // IllegalStateException when size limits are exceeded; both are handled below as a bad
            // request.
            Part filePart = request.getPart(eb.W(""));
            // a request without the part is not valid
            if (filePart == null) {
                // Throwing ServletException routes a missing part into the same 400 branch as a
                // non-multipart request.
                throw new ServletException();
            }

            // Reads the whole part into memory as UTF-8 text; an IOException here or in getPart
            // leads to the 500 branch instead of the 400 one.
            String jsonData = IOUtils.toString(filePart.getInputStream(), StandardCharsets.UTF_8);

            slf4jLogger.debug(eb.W(""), jsonData);
            // The log line is built inside out on a fresh StringBuilder: appendBody runs first
            // with the part text, appendText runs on its result, and describe turns the builder
            // into the logged String.
            logger.info(describe(appendText(appendBody(new StringBuilder(eb.W("")), jsonData), eb.W(""))));
        } catch (ServletException | IllegalStateException e) {
            // ServletException and IllegalStateException share this branch, so a missing part, a
            // non-multipart body and an oversized request all answer 400.
            slf4jLogger.error(eb.W(""), e);
            // Same inside-out chain as the success path: appendCause adds the text from messageOf,
            // appendSuffix follows, and describeFailure yields the String.
            logger.error(describeFailure(appendSuffix(appendCause(new StringBuilder(eb.W("")), messageOf(e)), eb.W(""))));

            // La petición no es válida
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);

            // The 400 body is derived from the exception by badRequestBody and replaces the
            // default responseText.
            responseText = badRequestBody(e);
        } catch (IOException e) {
            // IOException is caught separately so that read failures answer 500 rather than 400.
            slf4jLogger.error(eb.W(""), e);
            logger.error(describeIoFailure(appendIoTail(appendIoError(new StringBuilder(eb.W("")), ioMessage(e)), eb.W(""))));

            // Error leyendo el contenido de la petición
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);

            // The 500 body is built by the same kind of chain, with the exception text produced by
            // ioBodyMessage.
            responseText = ioBody(appendBodyTail(appendIoCause(new StringBuilder(eb.W("")), ioBodyMessage(e)), eb.W("")));
        }

        // Obtained only after status and encoding are final; from here on responseText is written
        // whichever branch ran above.
        PrintWriter writer = response.getWriter();
        // Holds the failure from writing or flushing, so that a failure while closing is attached
        // to it instead of replacing it.
        Throwable primary = null;
        try {
            try {
                // Write, then flush; if either throws, the inner catch records the failure as
                // primary before rethrowing it to the outer handler.
                writeResponse(writer, responseText);
                flushWriter(writer);
            } catch (Throwable failure) {
                primary = failure;
                throw failure;
            }
        } catch (Throwable thrown) {
            // On failure the writer is still closed; a Throwable raised by closeQuietly is
            // attached to the primary failure through addSuppressed, and the primary failure is
            // what propagates.
            if (writer != null) {
                if (primary != null) {
                    try {
                        closeQuietly(writer);
                    } catch (Throwable suppressed) {
                        addSuppressed(primary, suppressed);
                    }
                } else {
                    closeWriter(writer);
                }
            }
            // Rethrows the original write or flush failure after the close attempt.
            throw thrown;
        }
        // Normal path: the writer is closed once the body has been written and flushed.
        if (writer != null) {
            closeResponseWriter(writer);
        }
    }

    /**
     * Devuelve el estado de un recibo a partir de su id; si además se recibe una
     * clave, lo procesa bajo un lock por id.
     */
    protected void doGet(final HttpServletRequest request, final HttpServletResponse response)
        throws ServletException, IOException {

        // Logs entry and the raw parameter map, the map only at debug level.
        slf4jLogger.info(eb.W(""));
        slf4jLogger.debug(eb.W(""), request.getParameterMap());

        response.setContentType(eb.W(""));
        response.setCharacterEncoding(eb.W(""));
        response.setStatus(HttpServletResponse.SC_OK);

        // Configuration flag read with false passed as the default; besides extra logging it gates
        // the whole key branch below, so with the flag off a key parameter is ignored and the
        // receipt is only reported.
        TransportConfig configuration = TransportConfig.getInstance();
        boolean debug = configuration.getBoolean(eb.W(""), false);

        if (debug) {
            slf4jLogger.debug(eb.W(""));
        }

        // Obtained after the encoding is set, so the charset set above applies to the reply.
        PrintWriter writer = response.getWriter();

        // Two request parameters: the receipt id, which is required, and an optional key.
        String idProp = request.getParameter(eb.W(""));
        String keyProp = request.getParameter(eb.W(""));
        // Set only once the receipt has been found; the named log lines in the catch block and at
        // the end are written only when it is non-null.
        String receiptName = null;

        // Reply body; every path below assigns it, either from c.a with receipt values or, on any
        // exception, from errorBody.
        String output = null;

        try {
            // A blank id raises IllegalStateException, and the catch below turns every Exception
            // into a 500 reply, so a missing id does not answer 400 here.
            if (StringUtils.isBlank(idProp)) {
                throw new IllegalStateException(eb.W(""));
            }

            ReceiptRegistry registry = ReceiptRegistry.getInstance();

            // An unknown id takes the same 500 path, with the id formatted into the message.
            IssuedReceipt receipt = registry.get(idProp);

            if (receipt == null) {
                throw new IllegalStateException(formatMissingReceipt(eb.W(""), new Object[] { idProp }));
            }

            receiptName = receipt.g();

            slf4jLogger.debug(eb.W(""), idProp, receipt);

            // Si se ha recibido una clave
            if (!StringUtils.isBlank(keyProp) && debug) {
                // Reached only when a non-blank key was sent and the configuration flag is on.
                slf4jLogger.debug(eb.W(""), keyProp);
                logger.info(formatRequestedKey(eb.W(""), new Object[] { receiptName, keyProp }));
                // Intentar reservar el lock del recibo
                if (acquireLock(idProp)) {
                    // Everything between acquisition and release sits inside try, so the finally
                    // block releases the lock even when the key check throws or saving fails.
                    try {
                        // The sent key is compared with a value read from the receipt; a mismatch
                        // throws inside the lock, so the lock is released before the outer catch
                        // turns it into a 500.
                        if (!keyMatches(keyProp, receipt.h())) {
                            // Error de clave
                            throw new IllegalStateException(formatKeyMismatch(eb.W(""),
                                    new Object[] { keyProp, idProp, receipt.h() }));
                        } else {
                            // Three separate checks on one receipt value, each with its own
                            // pattern, decide whether the before, commit and after steps run; they
                            // are evaluated independently, so any combination of steps can run.
                            if (checkFlagBefore(eb.W(""), receipt.i())) {
                                slf4jLogger.debug(eb.W(""), keyProp);
                                logger.info(formatGranted(eb.W(""), new Object[] { receiptName, keyProp }));
                            }
                            // Commit step: the receipt is updated, saved through ChequeStorage and
                            // only then removed from the registry, so if saveReceipt throws the
                            // receipt stays registered and the request answers 500.
                            if (checkFlagCommit(eb.W(""), receipt.i())) {
                                ChequeStorage delivery = AppContext.getInstance().getChequeStorage();
                                receipt.g(eb.W(""));
                                delivery.saveReceipt(receipt);
                                registry.remove(idProp);
                                slf4jLogger.debug(eb.W(""), idProp);
                                logger.info(formatCommitted(eb.W(""), new Object[] { receiptName, idProp }));
                            }
                            if (checkFlagAfter(eb.W(""), receipt.i())) {
                                slf4jLogger.debug(eb.W(""), keyProp);
                                logger.info(formatFinished(eb.W(""), new Object[] { receiptName, keyProp }));
                            }

                            // The reply is built after the three steps, from the id and the values
                            // read from the receipt at that moment.
                            output = c.a(idProp, receipt.b(), receipt.c(), receipt.i(),
                                    receipt.d());
                        }
                    } finally {
                        // Runs on every outcome of the locked block; this release is only reached
                        // after acquireLock returned true.
                        releaseLock(idProp);
                    }
                } else {
                    // Servidor ocupado
                    response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                    // The busy case is logged and answered with a body naming the id; the status
                    // stays at the 500 set just above.
                    slf4jLogger.debug(eb.W(""), idProp);
                    logger.info(formatBusy(eb.W(""), new Object[] { receiptName, idProp }));
                    output = c.a(formatBusyBody(eb.W(""), new Object[] { idProp }));
                }
            } else {
                // Responder sin atender a la clave
                output = c.a(idProp, receipt.b(), receipt.c(), receipt.i(),
                        receipt.d());
                // Without the key branch the reply is built first and then logged, and no lock is
                // taken.
                logger.info(formatServed(eb.W(""), new Object[] { receiptName, idProp }));
            }

        } catch (Exception e) {
            // Any Exception ends here, including the InterruptedException declared by the lock
            // helpers; the receipt name is logged only if the lookup got that far.
            slf4jLogger.error(eb.W(""), e);
            if (receiptName != null) {
                logger.error(describeNamed(appendNameSuffix(appendName(new StringBuilder(eb.W("")), receiptName), eb.W(""))));
            }
            // En cualquier caso responder con un error de servidor
            output = c.a(errorBody(e));
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }

        // The final reply is logged with the receipt name, whichever path produced it.
        if (receiptName != null) {
            logger.info(formatOutput(eb.W(""), new Object[] { receiptName, output }));
        }

        slf4jLogger.debug(eb.W(""), output);
        // Written and flushed only after every status change, because the status must be set
        // before the body is committed.
        writeResult(writer, output);
        flushOutput(writer);

        // Closing log entries mark the end of the request.
        slf4jLogger.debug(eb.W(""));
        if (receiptName != null) {
            logger.info(formatDone(eb.W(""), new Object[] { receiptName }));
        }
    }

    /**
     * Intenta reservar el lock asociado al identificador, creándolo si no existe.
     *
     * @param notificationId
     *           Identificador
     *
     * @return <code>true</code> si se ha reservado el lock
     * @throws InterruptedException
     */
    private boolean acquireLock(final String notificationId) throws InterruptedException {
        // Fast path without the monitor: ConcurrentHashMap allows an unlocked get, so calls for an
        // id already in the table skip the synchronized block.
        ReentrantLock l = locks.get(notificationId);
        if (l == null) {
            synchronized (locksMonitor) {
                // Re-checks under the monitor. Without it, a thread that waited would overwrite
                // the lock another thread had just stored, and two requests could then hold
                // different locks for the same id.
                l = locks.get(notificationId);
                if (l == null) {
                    l = new ReentrantLock();
                    locks.put(notificationId, l);
                }
            }
        }

        // Returns the boolean from tryAcquire for this lock; doGet treats false as busy.
        return tryAcquire(l);
    }

    /**
     * Libera el lock
     *
     * @param notificationId
     *           Identificador
     * @throws InterruptedException
     */
    private static void releaseLock(final String notificationId) throws InterruptedException {
        // Looks the lock up again by id instead of receiving it from the caller, and releases
        // whatever the table holds for that id.
        ReentrantLock l = locks.get(notificationId);
        release(l);
    }

    /**
     * Servlet API description hook.
     */
    public String getServletInfo() {
        return eb.W("");
    }

    /**
     * Links a call site from lookup, name, type and info. The chars of name yield a key, info is
     * decoded with that key into a class name, a method name and a descriptor, and the method
     * found through the lookup is adapted to type. A ConstantCallSite is returned, so the target
     * never changes after linking.
     */
    private static Object bootstrap(Object lookup, Object name, Object type, Object info) {
        // The loop runs at most once. attempt is set to 2 as the first step of the try, so the
        // continue in the catch ends the loop, and any failure in decoding or lookup surfaces as
        // BootstrapMethodError.
        int attempt = 0;

        while (attempt == 0) {
            MethodHandle handle;
            try {
                attempt = 2;
                int key = 0;
                int k1 = 0;
                int k2 = 0;
                int k3 = 0;
                int[] keys = new int[4];

                // La clave puede llegar como char[] o como String
                char[] chars;
                // A failed char[] cast throws ClassCastException and falls back to String; a value
                // of any other type fails that cast too and ends in the outer catch.
                try {
                    chars = (char[]) name;
                } catch (Exception e) {
                    chars = ((String) name).toCharArray();
                }
                // Four key ints are packed from the first eight chars, two per int with the
                // higher-indexed char on top: chars 0x0001 and 0x0002 give 0x00020001. A name
                // shorter than eight chars throws ArrayIndexOutOfBoundsException, which also ends
                // in BootstrapMethodError.
                keys[0] = chars[1] << 16 | chars[0];
                keys[1] = chars[3] << 16 | chars[2];
                keys[2] = chars[5] << 16 | chars[4];
                keys[3] = chars[7] << 16 | chars[6];

                char[] bult;
                try {
                    // When info is a char[], bult is that same array, so the decoding below
                    // overwrites the caller's array in place; the String path works on a fresh
                    // array from toCharArray.
                    bult = (char[]) info;
                } catch (Exception e) {
                    bult = ((String) info).toCharArray();
                }

                // Descifra el descriptor del método destino
                int length = bult.length;
                // Chars are processed in blocks of eight. At the start of each block the
                // accumulators key, k1, k2 and k3 are stirred through 48 rounds that mix in keys[x
                // % 4] + x, and they are never reset, so each block's mask depends on every
                // earlier block.
                for (int i = 0; i < length; i++) {
                    if (i % 8 == 0) {
                        for (int x = 0; x <= 47; x++) {
                            k1 += key + (key << 6 ^ key >> 8) + (keys[x % 4] + x);
                            key += k1 + (k1 << 6 ^ k1 >> 8) + (keys[x % 4] + x);
                            k3 += k2 + (k2 << 6 ^ k2 >> 8) + (keys[x % 4] + x);
                            k2 += k3 + (k3 << 6 ^ k3 >> 8) + (keys[x % 4] + x);

                        }
                    }
                    // Each char is XORed with a slice chosen by its position in the block: 0 and 4
                    // take key >> 16, 1 and 5 take k1, 2 and 6 take k2 >> 16, 3 and 7 take k3; the
                    // compound assignment keeps only the low 16 bits.
                    switch (i % 8) {
                    case 0:
                        bult[i] ^= key >> 16;
                        break;
                    case 1:
                        bult[i] ^= k1;
                        break;
                    case 2:
                        bult[i] ^= k2 >> 16;
                        break;
                    case 3:
                        bult[i] ^= k3;
                        break;
                    case 4:
                        bult[i] ^= key >> 16;
                        break;
                    case 5:
                        bult[i] ^= k1;
                        break;
                    case 6:
                        bult[i] ^= k2 >> 16;
                        break;
                    case 7:
                        bult[i] ^= k3;
                        break;
                    }
                }

                // Decoded layout: char 0 picks the lookup kind, char 1 is the class-name length n,
                // chars 2 to n+1 hold the class name, char n+2 is the method-name length m, n+3 to
                // n+m+2 hold the method name, and the rest is the descriptor. With n = 5 and m = 3
                // the method name spans chars 8 to 10 and the descriptor starts at 11.
                Class<?> cls = Class.forName(new String(bult, 2, bult[1]));

                MethodHandle found;
                // A decoded kind of 184 resolves a static method; any other value resolves a
                // virtual method, whose handle takes the receiver as its first argument.
                switch (bult[0]) {
                case 184:
                    found = ((MethodHandles.Lookup) lookup).findStatic(cls,
                            new String(bult, bult[1] + 3, bult[bult[1] + 2]),
                            MethodType.fromMethodDescriptorString(
                                    new String(bult, bult[1] + bult[bult[1] + 2] + 3,
                                            bult.length - (bult[1] + bult[bult[1] + 2] + 3)),
                                    ReceiptServlet.class.getClassLoader()));
                    break;
                default:
                    found = ((MethodHandles.Lookup) lookup).findVirtual(cls,
                            new String(bult, bult[1] + 3, bult[bult[1] + 2]),
                            MethodType.fromMethodDescriptorString(
                                    new String(bult, bult[1] + bult[bult[1] + 2] + 3,
                                            bult.length - (bult[1] + bult[bult[1] + 2] + 3)),
                                    ReceiptServlet.class.getClassLoader()));
                    break;
                }
                // asType adapts the found handle to the call-site type, for example from a
                // concrete parameter type to Object; an incompatible pair throws
                // WrongMethodTypeException, which is caught as a link failure.
                handle = found.asType((MethodType) type);
            } catch (Exception e) {
                continue;
            }
            return new ConstantCallSite(handle);
        }
        throw new BootstrapMethodError();
    }

    /**
     * Holds one cached linking result per wrapper method: either the linked value or the
     * LinkageError that linking raised, so a failed link is rethrown on every later call instead
     * of being retried.
     */
    private static final class Linkage {

        /**
         * 46 slots, indices 0 to 45, each owned by exactly one method of this class; a null slot
         * means not yet linked.
         */
        private static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(46);

        private final Object value;
        private final LinkageError error;

        private Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs the entry only while the slot is still null, and the slot is then
         * read back, so threads that link at the same time all end up using the first stored
         * entry.
         */
        private static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell); 
        }

        /**
         * Rethrows the stored LinkageError, the same instance each time, or returns the linked
         * value.
         */
        private Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes the bootstrap handle with lookup, name, type and info, then checks that the
         * result is a CallSite whose target type equals args[2], the requested type. Errors pass
         * through unchanged; any other Throwable, including the checks' own exceptions, is wrapped
         * in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object value = bootstrap.invokeWithArguments(args);
                if (!(value instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) value).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return value;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Variant for constant values: the bootstrap must take at least two parameters with
         * MethodHandles.Lookup first; its result is passed through an identity handle of the class
         * in args[2], which casts it to that class.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective lookup failure to a LinkageError. A LinkageError cause is returned as
         * it is; otherwise IllegalAccessException becomes IllegalAccessError,
         * NoSuchMethodException becomes NoSuchMethodError, NoSuchFieldException becomes
         * NoSuchFieldError and anything else becomes IncompatibleClassChangeError, with the
         * original cause attached.
         */
        static LinkageError failure(ReflectiveOperationException cause) {
            if (cause.getCause() instanceof LinkageError) {
                return (LinkageError) cause.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) {
                error = new IllegalAccessError(cause.getMessage());
            }
            if (cause instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(cause.getMessage());
            }
            if (cause instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(cause.getMessage());
            }
            error.initCause(cause.getCause() == null ? cause : cause.getCause());
            return error;
        }

        /**
         * Rethrows any Throwable without declaring it, because the cast to T is erased and checked
         * exceptions escape unchecked. It never returns; the RuntimeException return type only
         * lets callers write throw Linkage.pass(cause).
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }

    }

    /**
     * Cell 0. The first call links an (Object)String site through bootstrapHandle and stores the
     * site, or the LinkageError, in the slot; later calls only read the slot and invoke the
     * target.
     */
    private static String describe(Object text) {
        Linkage l = Linkage.cells.get(0);
        if (l == null) {
            try {
                l = Linkage.keep(0,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""),
                        null);
            } catch (LinkageError cause) {
                l = Linkage.keep(0, null, cause);
            }
        }
        try {
            // invokeExact needs the exact site type, which the Object argument and the String cast
            // provide; any Throwable from the target leaves through Linkage.pass unchanged.
            return (String) ((CallSite) l.get()).getTarget().invokeExact(text);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Cell 1 caches the handle that every other wrapper passes to Linkage.site: a static method of
     * this class with bootstrapType. A reflective failure is converted by Linkage.failure and
     * cached, so afterwards all wrappers fail in the same way.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage l = Linkage.cells.get(1);
        if (l == null) {
            try {
                l = Linkage.keep(1, MethodHandles.lookup().findStatic(ReceiptServlet.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException cause) {
                l = Linkage.keep(1, null, Linkage.failure(cause));
            } catch (LinkageError cause) {
                l = Linkage.keep(1, null, cause);
            }
        }
        return (MethodHandle) l.get();
    }

    /**
     * (Object, Object, Object, Object)Object, matching bootstrap above.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, new Class<?>[] { Object.class, Object.class, Object.class, Object.class });
    }

    /**
     * Site type for wrappers that take one value and return a String.
     */
    private static MethodType stringType() {
        return MethodType.methodType(String.class, new Class<?>[] { Object.class });
    }

    /**
     * Cell 2; a two-argument builder site, so chained calls can pass on the builder returned by
     * the previous call.
     */
    private static StringBuilder appendText(Object builder, Object text) {
        Linkage l = Linkage.cells.get(2);
        if (l == null) {
            try {
                l = Linkage.keep(2,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderType(), ""),
                        null);
            } catch (LinkageError cause) {
                l = Linkage.keep(2, null, cause);
            }
        }
        try {
            return (StringBuilder) ((CallSite) l.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Site type for the builder-chaining wrappers: builder and value in, builder out.
     */
    private static MethodType builderType() {
        return MethodType.methodType(StringBuilder.class, new Class<?>[] { Object.class, Object.class });
    }

    /**
     * Cell 3; first step of doPost's success log chain, receiving the fresh builder and the part
     * text.
     */
    private static StringBuilder appendBody(Object builder, Object jsonData) {
        Linkage l = Linkage.cells.get(3);
        if (l == null) {
            try {
                l = Linkage.keep(3,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderType(), ""),
                        null);
            } catch (LinkageError cause) {
                l = Linkage.keep(3, null, cause);
            }
        }
        try {
            return (StringBuilder) ((CallSite) l.get()).getTarget().invokeExact(builder, jsonData);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Cell 4; last step of the 400 log chain, turning the builder into the logged String.
     */
    private static String describeFailure(Object text) {
        Linkage l = Linkage.cells.get(4);
        if (l == null) {
            try {
                l = Linkage.keep(4,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""),
                        null);
            } catch (LinkageError cause) {
                l = Linkage.keep(4, null, cause);
            }
        }
        try {
            return (String) ((CallSite) l.get()).getTarget().invokeExact(text);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Cell 5; it has the same site type as appendText but its own cell, so each call point is
     * linked to its own target.
     */
    private static StringBuilder appendSuffix(Object builder, Object text) {
        Linkage l = Linkage.cells.get(5);
        if (l == null) {
            try {
                l = Linkage.keep(5,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderType(), ""),
                        null);
            } catch (LinkageError cause) {
                l = Linkage.keep(5, null, cause);
            }
        }
        try {
            return (StringBuilder) ((CallSite) l.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Cell 6; receives the exception text from messageOf as its second argument.
     */
    private static StringBuilder appendCause(Object builder, Object text) {
        Linkage l = Linkage.cells.get(6);
        if (l == null) {
            try {
                l = Linkage.keep(6,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderType(), ""),
                        null);
            } catch (LinkageError cause) {
                l = Linkage.keep(6, null, cause);
            }
        }
        try {
            return (StringBuilder) ((CallSite) l.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Cell 7; produces the String that appendCause adds for a ServletException or
     * IllegalStateException.
     */
    private static String messageOf(Object throwable) {
        Linkage l = Linkage.cells.get(7);
        if (l == null) {
            try {
                l = Linkage.keep(7,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""),
                        null);
            } catch (LinkageError cause) {
                l = Linkage.keep(7, null, cause);
            }
        }
        try {
            return (String) ((CallSite) l.get()).getTarget().invokeExact(throwable);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Cell 8; its result becomes the whole 400 reply body.
     */
    private static String badRequestBody(Object throwable) {
        Linkage l = Linkage.cells.get(8);
        if (l == null) {
            try {
                l = Linkage.keep(8,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""),
                        null);
            } catch (LinkageError cause) {
                l = Linkage.keep(8, null, cause);
            }
        }
        try {
            return (String) ((CallSite) l.get()).getTarget().invokeExact(throwable);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Cell 9; last step of the log chain in the IOException branch.
     */
    private static String describeIoFailure(Object text) {
        Linkage l = Linkage.cells.get(9);
        if (l == null) {
            try {
                l = Linkage.keep(9,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""),
                        null);
            } catch (LinkageError cause) {
                l = Linkage.keep(9, null, cause);
            }
        }
        try {
            return (String) ((CallSite) l.get()).getTarget().invokeExact(text);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Cell 10; applied after appendIoError in that chain.
     */
    private static StringBuilder appendIoTail(Object builder, Object text) {
        Linkage l = Linkage.cells.get(10);
        if (l == null) {
            try {
                l = Linkage.keep(10,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderType(), ""),
                        null);
            } catch (LinkageError cause) {
                l = Linkage.keep(10, null, cause);
            }
        }
        try {
            return (StringBuilder) ((CallSite) l.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Cell 11; first step of the IOException log chain, taking the text from ioMessage.
     */
    private static StringBuilder appendIoError(Object builder, Object text) {
        Linkage l = Linkage.cells.get(11);
        if (l == null) {
            try {
                l = Linkage.keep(11,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderType(), ""),
                        null);
            } catch (LinkageError cause) {
                l = Linkage.keep(11, null, cause);
            }
        }
        try {
            return (StringBuilder) ((CallSite) l.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Cell 12; String derived from the IOException for the log line.
     */
    private static String ioMessage(Object throwable) {
        Linkage l = Linkage.cells.get(12);
        if (l == null) {
            try {
                l = Linkage.keep(12,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""),
                        null);
            } catch (LinkageError cause) {
                l = Linkage.keep(12, null, cause);
            }
        }
        try {
            return (String) ((CallSite) l.get()).getTarget().invokeExact(throwable);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Cell 13; its result becomes doPost's 500 reply body.
     */
    private static String ioBody(Object text) {
        Linkage l = Linkage.cells.get(13);
        if (l == null) {
            try {
                l = Linkage.keep(13,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""),
                        null);
            } catch (LinkageError cause) {
                l = Linkage.keep(13, null, cause);
            }
        }
        try {
            return (String) ((CallSite) l.get()).getTarget().invokeExact(text);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Cell 14; second step of the reply-body chain, after appendIoCause.
     */
    private static StringBuilder appendBodyTail(Object builder, Object text) {
        Linkage l = Linkage.cells.get(14);
        if (l == null) {
            try {
                l = Linkage.keep(14,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderType(), ""),
                        null);
            } catch (LinkageError cause) {
                l = Linkage.keep(14, null, cause);
            }
        }
        try {
            return (StringBuilder) ((CallSite) l.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Cell 15; adds the text from ioBodyMessage to the builder for the 500 body.
     */
    private static StringBuilder appendIoCause(Object builder, Object text) {
        Linkage l = Linkage.cells.get(15);
        if (l == null) {
            try {
                l = Linkage.keep(15,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderType(), ""),
                        null);
            } catch (LinkageError cause) {
                l = Linkage.keep(15, null, cause);
            }
        }
        try {
            return (StringBuilder) ((CallSite) l.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Cell 16; String derived from the IOException for the reply body.
     */
    private static String ioBodyMessage(Object throwable) {
        Linkage l = Linkage.cells.get(16);
        if (l == null) {
            try {
                l = Linkage.keep(16,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""),
                        null);
            } catch (LinkageError cause) {
                l = Linkage.keep(16, null, cause);
            }
        }
        try {
            return (String) ((CallSite) l.get()).getTarget().invokeExact(throwable);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Cell 17; a void two-argument site, invoked as a statement because no return value is
     * expected.
     */
    private static void writeResponse(Object writer, Object responseText) {
        Linkage l = Linkage.cells.get(17);
        if (l == null) {
            try {
                l = Linkage.keep(17,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidPairType(), ""),
                        null);
            } catch (LinkageError cause) {
                l = Linkage.keep(17, null, cause);
            }
        }
        try {
            ((CallSite) l.get()).getTarget().invokeExact(writer, responseText);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Site type for two-argument wrappers with no result.
     */
    private static MethodType voidPairType() {
        return MethodType.methodType(void.class, new Class<?>[] { Object.class, Object.class });
    }

    /**
     * Cell 18; called right after writeResponse on the same writer.
     */
    private static void flushWriter(Object writer) {
        Linkage l = Linkage.cells.get(18);
        if (l == null) {
            try {
                l = Linkage.keep(18,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidType(), ""),
                        null);
            } catch (LinkageError cause) {
                l = Linkage.keep(18, null, cause);
            }
        }
        try {
            ((CallSite) l.get()).getTarget().invokeExact(writer);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Site type for one-argument wrappers with no result.
     */
    private static MethodType voidType() {
        return MethodType.methodType(void.class, new Class<?>[] { Object.class });
    }



    /**
     * Cell 19; used on doPost's failure path, where any Throwable it raises is attached to the
     * primary failure instead of being thrown.
     */
    private static void closeQuietly(Object writer) {
        Linkage l = Linkage.cells.get(19);
        if (l == null) {
            try {
                l = Linkage.keep(19,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidType(), ""),
                        null);
            } catch (LinkageError cause) {
                l = Linkage.keep(19, null, cause);
            }
        }
        try {
            ((CallSite) l.get()).getTarget().invokeExact(writer);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Cell 20; receives the primary failure first and the close failure second.
     */
    private static void addSuppressed(Object throwable, Object suppressed) {
        Linkage l = Linkage.cells.get(20);
        if (l == null) {
            try {
                l = Linkage.keep(20,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidPairType(), ""),
                        null);
            } catch (LinkageError cause) {
                l = Linkage.keep(20, null, cause);
            }
        }
        try {
            ((CallSite) l.get()).getTarget().invokeExact(throwable, suppressed);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Cell 21; close call on the failure path when no primary failure was recorded.
     */
    private static void closeWriter(Object writer) {
        Linkage l = Linkage.cells.get(21);
        if (l == null) {
            try {
                l = Linkage.keep(21,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidType(), ""),
                        null);
            } catch (LinkageError cause) {
                l = Linkage.keep(21, null, cause);
            }
        }
        try {
            ((CallSite) l.get()).getTarget().invokeExact(writer);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Cell 22; closes the writer on doPost's normal path, and its exceptions propagate to the
     * caller.
     */
    private static void closeResponseWriter(Object writer) {
        Linkage l = Linkage.cells.get(22);
        if (l == null) {
            try {
                l = Linkage.keep(22,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidType(), ""),
                        null);
            } catch (LinkageError cause) {
                l = Linkage.keep(22, null, cause);
            }
        }
        try {
            ((CallSite) l.get()).getTarget().invokeExact(writer);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Cell 23; format site: a pattern plus an argument array, which here holds only the id.
     */
    private static String formatMissingReceipt(Object pattern, Object[] args) {
        Linkage l = Linkage.cells.get(23);
        if (l == null) {
            try {
                l = Linkage.keep(23,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", formatType(), ""),
                        null);
            } catch (LinkageError cause) {
                l = Linkage.keep(23, null, cause);
            }
        }
        try {
            return (String) ((CallSite) l.get()).getTarget().invokeExact(pattern, args);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Site type for the format wrappers; the parameter is exactly Object[], so callers must pass
     * an Object[] for invokeExact to match.
     */
    private static MethodType formatType() {
        return MethodType.methodType(String.class, new Class<?>[] { Object.class, Object[].class });
    }

    /**
     * Cell 24; the arguments are the receipt name and the key.
     */
    private static String formatRequestedKey(Object pattern, Object[] args) {
        Linkage l = Linkage.cells.get(24);
        if (l == null) {
            try {
                l = Linkage.keep(24,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", formatType(), ""),
                        null);
            } catch (LinkageError cause) {
                l = Linkage.keep(24, null, cause);
            }
        }
        try {
            return (String) ((CallSite) l.get()).getTarget().invokeExact(pattern, args);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Cell 25; its boolean result decides between the key-mismatch exception and the three steps.
     */
    private static boolean keyMatches(Object key, Object expected) {
        Linkage l = Linkage.cells.get(25);
        if (l == null) {
            try {
                l = Linkage.keep(25,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanPairType(), ""),
                        null);
            } catch (LinkageError cause) {
                l = Linkage.keep(25, null, cause);
            }
        }
        try {
            return (boolean) ((CallSite) l.get()).getTarget().invokeExact(key, expected);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Site type for two-argument tests returning boolean.
     */
    private static MethodType booleanPairType() {
        return MethodType.methodType(boolean.class, new Class<?>[] { Object.class, Object.class });
    }

    /**
     * Cell 26; three arguments: the sent key, the id and the receipt's value.
     */
    private static String formatKeyMismatch(Object pattern, Object[] args) {
        Linkage l = Linkage.cells.get(26);
        if (l == null) {
            try {
                l = Linkage.keep(26,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", formatType(), ""),
                        null);
            } catch (LinkageError cause) {
                l = Linkage.keep(26, null, cause);
            }
        }
        try {
            return (String) ((CallSite) l.get()).getTarget().invokeExact(pattern, args);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Cell 27; first of the three checks, each linked separately although they share a type.
     */
    private static boolean checkFlagBefore(Object key, Object value) {
        Linkage l = Linkage.cells.get(27);
        if (l == null) {
            try {
                l = Linkage.keep(27,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanPairType(), ""),
                        null);
            } catch (LinkageError cause) {
                l = Linkage.keep(27, null, cause);
            }
        }
        try {
            return (boolean) ((CallSite) l.get()).getTarget().invokeExact(key, value);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Cell 28; log text for the before step, with name and key.
     */
    private static String formatGranted(Object pattern, Object[] args) {
        Linkage l = Linkage.cells.get(28);
        if (l == null) {
            try {
                l = Linkage.keep(28,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", formatType(), ""),
                        null);
            } catch (LinkageError cause) {
                l = Linkage.keep(28, null, cause);
            }
        }
        try {
            return (String) ((CallSite) l.get()).getTarget().invokeExact(pattern, args);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Cell 29; a true result starts the save-and-remove step.
     */
    private static boolean checkFlagCommit(Object key, Object value) {
        Linkage l = Linkage.cells.get(29);
        if (l == null) {
            try {
                l = Linkage.keep(29,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanPairType(), ""),
                        null);
            } catch (LinkageError cause) {
                l = Linkage.keep(29, null, cause);
            }
        }
        try {
            return (boolean) ((CallSite) l.get()).getTarget().invokeExact(key, value);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Cell 30; logs name and id after the receipt has been removed.
     */
    private static String formatCommitted(Object pattern, Object[] args) {
        Linkage l = Linkage.cells.get(30);
        if (l == null) {
            try {
                l = Linkage.keep(30,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", formatType(), ""),
                        null);
            } catch (LinkageError cause) {
                l = Linkage.keep(30, null, cause);
            }
        }
        try {
            return (String) ((CallSite) l.get()).getTarget().invokeExact(pattern, args);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Cell 31; the last check, run after the commit step.
     */
    private static boolean checkFlagAfter(Object key, Object value) {
        Linkage l = Linkage.cells.get(31);
        if (l == null) {
            try {
                l = Linkage.keep(31,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanPairType(), ""),
                        null);
            } catch (LinkageError cause) {
                l = Linkage.keep(31, null, cause);
            }
        }
        try {
            return (boolean) ((CallSite) l.get()).getTarget().invokeExact(key, value);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Cell 32; log text for the after step.
     */
    private static String formatFinished(Object pattern, Object[] args) {
        Linkage l = Linkage.cells.get(32);
        if (l == null) {
            try {
                l = Linkage.keep(32,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", formatType(), ""),
                        null);
            } catch (LinkageError cause) {
                l = Linkage.keep(32, null, cause);
            }
        }
        try {
            return (String) ((CallSite) l.get()).getTarget().invokeExact(pattern, args);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Cell 33; log text for the busy case.
     */
    private static String formatBusy(Object pattern, Object[] args) {
        Linkage l = Linkage.cells.get(33);
        if (l == null) {
            try {
                l = Linkage.keep(33,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", formatType(), ""),
                        null);
            } catch (LinkageError cause) {
                l = Linkage.keep(33, null, cause);
            }
        }
        try {
            return (String) ((CallSite) l.get()).getTarget().invokeExact(pattern, args);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Cell 34; body of the busy reply, formatted with the id.
     */
    private static String formatBusyBody(Object pattern, Object[] args) {
        Linkage l = Linkage.cells.get(34);
        if (l == null) {
            try {
                l = Linkage.keep(34,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", formatType(), ""),
                        null);
            } catch (LinkageError cause) {
                l = Linkage.keep(34, null, cause);
            }
        }
        try {
            return (String) ((CallSite) l.get()).getTarget().invokeExact(pattern, args);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Cell 35; log text when the receipt is reported without key processing.
     */
    private static String formatServed(Object pattern, Object[] args) {
        Linkage l = Linkage.cells.get(35);
        if (l == null) {
            try {
                l = Linkage.keep(35,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", formatType(), ""),
                        null);
            } catch (LinkageError cause) {
                l = Linkage.keep(35, null, cause);
            }
        }
        try {
            return (String) ((CallSite) l.get()).getTarget().invokeExact(pattern, args);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Cell 36; last step of the error log chain, run only when the receipt name is known.
     */
    private static String describeNamed(Object text) {
        Linkage l = Linkage.cells.get(36);
        if (l == null) {
            try {
                l = Linkage.keep(36,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""),
                        null);
            } catch (LinkageError cause) {
                l = Linkage.keep(36, null, cause);
            }
        }
        try {
            return (String) ((CallSite) l.get()).getTarget().invokeExact(text);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Cell 37; applied after appendName in the error log chain.
     */
    private static StringBuilder appendNameSuffix(Object builder, Object text) {
        Linkage l = Linkage.cells.get(37);
        if (l == null) {
            try {
                l = Linkage.keep(37,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderType(), ""),
                        null);
            } catch (LinkageError cause) {
                l = Linkage.keep(37, null, cause);
            }
        }
        try {
            return (StringBuilder) ((CallSite) l.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Cell 38; adds the receipt name to the builder.
     */
    private static StringBuilder appendName(Object builder, Object receiptName) {
        Linkage l = Linkage.cells.get(38);
        if (l == null) {
            try {
                l = Linkage.keep(38,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderType(), ""),
                        null);
            } catch (LinkageError cause) {
                l = Linkage.keep(38, null, cause);
            }
        }
        try {
            return (StringBuilder) ((CallSite) l.get()).getTarget().invokeExact(builder, receiptName);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Cell 39; turns any exception from doGet's try block into the String passed to c.a for the
     * error reply.
     */
    private static String errorBody(Object throwable) {
        Linkage l = Linkage.cells.get(39);
        if (l == null) {
            try {
                l = Linkage.keep(39,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""),
                        null);
            } catch (LinkageError cause) {
                l = Linkage.keep(39, null, cause);
            }
        }
        try {
            return (String) ((CallSite) l.get()).getTarget().invokeExact(throwable);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Cell 40; the arguments are the name and the final reply body.
     */
    private static String formatOutput(Object pattern, Object[] args) {
        Linkage l = Linkage.cells.get(40);
        if (l == null) {
            try {
                l = Linkage.keep(40,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", formatType(), ""),
                        null);
            } catch (LinkageError cause) {
                l = Linkage.keep(40, null, cause);
            }
        }
        try {
            return (String) ((CallSite) l.get()).getTarget().invokeExact(pattern, args);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Cell 41; writes doGet's reply.
     */
    private static void writeResult(Object writer, Object output) {
        Linkage l = Linkage.cells.get(41);
        if (l == null) {
            try {
                l = Linkage.keep(41,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidPairType(), ""),
                        null);
            } catch (LinkageError cause) {
                l = Linkage.keep(41, null, cause);
            }
        }
        try {
            ((CallSite) l.get()).getTarget().invokeExact(writer, output);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Cell 42; flushes after writeResult.
     */
    private static void flushOutput(Object writer) {
        Linkage l = Linkage.cells.get(42);
        if (l == null) {
            try {
                l = Linkage.keep(42,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidType(), ""),
                        null);
            } catch (LinkageError cause) {
                l = Linkage.keep(42, null, cause);
            }
        }
        try {
            ((CallSite) l.get()).getTarget().invokeExact(writer);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Cell 43; its only argument is the receipt name.
     */
    private static String formatDone(Object pattern, Object[] args) {
        Linkage l = Linkage.cells.get(43);
        if (l == null) {
            try {
                l = Linkage.keep(43,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", formatType(), ""),
                        null);
            } catch (LinkageError cause) {
                l = Linkage.keep(43, null, cause);
            }
        }
        try {
            return (String) ((CallSite) l.get()).getTarget().invokeExact(pattern, args);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Cell 44; one-argument boolean site whose result is returned by acquireLock.
     */
    private static boolean tryAcquire(Object lock) {
        Linkage l = Linkage.cells.get(44);
        if (l == null) {
            try {
                l = Linkage.keep(44,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanType(), ""),
                        null);
            } catch (LinkageError cause) {
                l = Linkage.keep(44, null, cause);
            }
        }
        try {
            return (boolean) ((CallSite) l.get()).getTarget().invokeExact(lock);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Site type for one-argument tests returning boolean.
     */
    private static MethodType booleanType() {
        return MethodType.methodType(boolean.class, new Class<?>[] { Object.class });
    }

    /**
     * Cell 45; called by releaseLock with the lock taken from the table.
     */
    private static void release(Object lock) {
        Linkage l = Linkage.cells.get(45);
        if (l == null) {
            try {
                l = Linkage.keep(45,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidType(), ""),
                        null);
            } catch (LinkageError cause) {
                l = Linkage.keep(45, null, cause);
            }
        }
        try {
            ((CallSite) l.get()).getTarget().invokeExact(lock);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

}
