/*
 * Runs a multi-step service installation on a Swing background thread, then reports success or
 * failure back on the event thread and undoes partial work when needed. doInBackground calls
 * installServices, which runs the install steps in order and sets a boolean after each step
 * returns. It also fetches one URL built from values in a settings object, and returns a Boolean
 * produced from true, or from false when an InstallStepException is caught. done reads that result
 * through get and either runs the success calls or hands over to finishFailed, which uses the step
 * flags to choose its failure path. Nearly every call goes through a static invokeN wrapper that
 * links a call site on first use, caches it in one slot of Linkage.cells, and invokes it with
 * invokeExact, the call sites coming from the bootstrap method tR.
 */
package es.zensavia.transport.updater.installer.app;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.net.URL;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.swing.SwingWorker;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Raw SwingWorker, so doInBackground returns Object and done must cast the result of get to
 * Boolean.
 */
public class ServiceInstallWorker extends SwingWorker
{
    /**
     * Created fresh on each run of installServices and passed as receivers to the step wrappers.
     */
    private TransportInstaller transportInstaller;
    private UpdaterInstaller updaterInstaller;
    private MonitoringDaemonInstaller monitoringInstaller;
    private a aHelper;
    /**
     * Each flag becomes true only after its install wrapper returns without throwing, so after a
     * failure they show which steps completed; finishFailed reads them once get has returned or
     * thrown.
     */
    private boolean transportInstalled;
    private boolean updaterInstalled;
    private boolean monitoringInstalled;
    private boolean pending;
    private static final Logger LOG;
    /**
     * Static and non-final, so the setting is shared by every worker; the static initializer sets
     * both to true. When installUpdater is false, updaterInstalled stays false and finishFailed
     * can only take its rollback branch.
     */
    private static boolean installUpdater;
    private static boolean runUpdater;
    
    public ServiceInstallWorker() {
        this.pending = false;
    }
    
    /**
     * Runs the steps strictly in order. Only InstallStepException is caught here; any other
     * exception from a step leaves doInBackground and reaches done as an ExecutionException from
     * get. Because each flag is set only after its call returns, a step that throws leaves its own
     * flag and the flags of all later steps false.
     */
    private Boolean installServices() {
        try {
            final c settings;
            // The settings object from invoke1 goes to invoke0 first and is kept for reading the
            // three values that build the URL further down.
            invoke0(settings = invoke1());
            this.transportInstaller = new TransportInstaller();
            // invoke2 acts on the transport installer before the other two installers exist;
            // transportInstalled is not set until invoke5 succeeds later.
            invoke2(this.transportInstaller);
            this.updaterInstaller = new UpdaterInstaller();
            this.monitoringInstaller = new MonitoringDaemonInstaller();
            if (installUpdater) {
                // The empty String array matches the (Object, String[]) call-site type built by
                // type3, as do the arrays passed to invoke4 and invoke5.
                invoke3(this.updaterInstaller, new String[0]);
                this.updaterInstalled = true;
            }
            else {
                LOG.debug(g$c.K(""));
            }
            // The monitoring step always runs and comes before the transport step, so a failure in
            // invoke5 leaves monitoringInstalled true and transportInstalled false, and
            // finishFailed then undoes monitoring and, if it ran, the updater.
            invoke4(this.monitoringInstaller, new String[0]);
            this.monitoringInstalled = true;
            invoke5(this.transportInstaller, new String[0]);
            this.transportInstalled = true;
            // All three values come from the settings object read at the start of the method.
            final String id = invoke6(settings);
            final String apiUser = invoke7(settings);
            final String urlPrefix = invoke8(settings);
            // Util.encode receives apiUser and then id, in that order; its output is combined with
            // urlPrefix through the two StringBuilder wrappers, the prefix going in first, and
            // invoke9 turns the builder into the final String.
            final String url = invoke9(invoke10(invoke11(new StringBuilder(), urlPrefix),
                    es.zensavia.transport.updater.util.Util.encode(g$c.K(""), new String[] { apiUser, id })));
            LOG.debug(g$c.K(""), url);
            // The request runs synchronously on the worker thread. Any exception, whether a
            // malformed URL or a network error, is only logged with the URL, so the install still
            // counts as successful and the remaining steps still run.
            try {
                // The whole reply body is read into a String, decoded with the charset named by
                // the second argument, and only logged.
                final String reply = IOUtils.toString(new URL(url), g$c.K(""));
                LOG.debug(reply);
            }
            catch (Exception ex) {
                LOG.error(g$c.K(""), url);
            }
            // invoke12 and invoke14 always run; invoke13 between them depends on the static
            // runUpdater flag.
            invoke12();
            if (runUpdater) {
                invoke13();
            }
            invoke14();
            // A new helper is created on each successful pass and handed to invoke15 as the last
            // step before the result.
            this.aHelper = new a();
            invoke15(this.aHelper);
            // The returned Boolean is whatever the invoke16 target gives for true; done tests it
            // through invoke18.
            return invoke16(true);
        }
        catch (InstallStepException gex) {
            // Reaching this catch keeps the flags as they were set so far, and finishFailed later
            // uses them to roll back the completed steps.
            LOG.error(g$c.K(""), gex);
            return invoke17(false);
        }
    }
    
    /**
     * SwingWorker calls done on the event dispatch thread after doInBackground finishes, so get
     * does not block here and the success and failure calls run on that thread.
     */
    @Override
    protected void done() {
        try {
            final Boolean output;
            // invoke18 turns the Boolean result into a primitive boolean; a false result goes to
            // finishFailed without any exception being logged.
            if (invoke18(output = (Boolean) this.get())) {
                LOG.info(g$c.K(""));
                invoke19(g$c.K(""));
                invoke20();
                // invoke21 receives null, and the return keeps finishFailed from running after a
                // true result.
                invoke21(null);
                return;
            }
            this.finishFailed();
        }
        catch (InterruptedException | ExecutionException ex) {
            // An ExecutionException here means installServices threw something other than
            // InstallStepException. The String that invoke23 computes from the exception goes to
            // invoke22, then the same failure handling as a false result follows.
            LOG.error(g$c.K(""), ex);
            invoke22(invoke23(ex));
            this.finishFailed();
        }
    }
    
    /**
     * When all three flags are true, the last install step finished and the failure came
     * afterwards, so nothing is rolled back and three messages are reported instead. Otherwise
     * only the steps whose flags are true are undone. Both paths end with invoke31 and
     * invoke32(null). An undo or report wrapper that throws skips every later call here, since
     * nothing in this method catches it.
     */
    private void finishFailed() {
        if (this.transportInstalled && this.updaterInstalled && this.monitoringInstalled) {
            LOG.info(g$c.K(""));
            LOG.info(g$c.K(""));
            LOG.info(g$c.K(""));
            invoke28(g$c.K(""));
            invoke29(g$c.K(""));
            invoke30(g$c.K(""));
        }
        else {
            // undo only the steps that completed
            if (this.transportInstalled) {
                // Undo runs in the order transport, updater, monitoring, each guarded by its own
                // flag.
                invoke24();
            }
            if (this.updaterInstalled) {
                invoke25();
            }
            if (this.monitoringInstalled) {
                invoke26();
            }
            LOG.info(g$c.K(""));
            invoke27(g$c.K(""));
        }
        // Both failure paths reach these two final calls; invoke32 receives null.
        invoke31();
        invoke32(null);
    }

    protected Object doInBackground() {
        // Runs on the SwingWorker background thread; its return value is what get yields in done,
        // and anything it throws is wrapped by get in an ExecutionException.
        return this.installServices();
    }
    
    static {
        // Runs once at class load, before any worker exists; both flags start true.
        LOG = LoggerFactory.getLogger(ServiceInstallWorker.class);
        installUpdater = true;
        runUpdater = true;
    }

    /**
     * Caches the linked call sites (or the linkage error) per slot.
     */
    private static final class Linkage {
        /**
         * Each keep call in this class sets just one of these. value holds a CallSite, or the
         * bootstrap MethodHandle in slot 1; error holds the LinkageError raised while linking, so
         * a failed slot fails the same way on every later call without retrying.
         */
        final Object value;
        final LinkageError error;

        private Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        // rethrows any throwable without wrapping it
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            // The RuntimeException return type lets callers write throw Linkage.pass(t) so the
            // compiler sees the branch end. The method itself always throws, and because T is
            // inferred as an unchecked type, checked exceptions from invokeExact need no throws
            // clause.
            throw (T) t;
        }

        /**
         * An existing LinkageError cause is returned as is. Otherwise IllegalAccessException,
         * NoSuchMethodException and NoSuchFieldException become IllegalAccessError,
         * NoSuchMethodError and NoSuchFieldError, and any other type becomes
         * IncompatibleClassChangeError. The new error keeps the message and takes the original
         * cause, or the exception itself when there is none, as its cause.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            Throwable cause;
            if ((cause = ex.getCause()) instanceof LinkageError) {
                return (LinkageError) cause;
            }
            LinkageError linkageError = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(ex.getMessage());
            }
            linkageError.initCause((cause == null) ? ex : cause);
            return linkageError;
        }

        static Linkage keep(final int n, final Object o, final LinkageError linkageError) {
            // compareAndSet from null keeps only the first Linkage stored for a slot. When two
            // threads link the same slot at once, the loser's result is dropped and both return
            // the stored one, so every caller of a slot sees the same call site or error.
            Linkage.cells.compareAndSet(n, null, new Linkage(o, linkageError));
            return Linkage.cells.get(n);
        }

        Object get() {
            // Throws the cached error object itself on every call for a failed slot.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                // The bootstrap handle must take at least two parameters with a Lookup first, or
                // this fails with BootstrapMethodError.
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // The bootstrap result is passed through an identity handle of the class at
                // array[2], which casts it and raises ClassCastException when it is not of that
                // type. Any Error passes through unchanged, and any other Throwable, that
                // ClassCastException included, is wrapped in BootstrapMethodError.
                return MethodHandles.identity((Class) array[2]).invoke(methodHandle.invokeWithArguments(array));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object site(final MethodHandle methodHandle, final Object... array) {
            try {
                // Every caller passes a Lookup, a name string, the expected MethodType at array[2]
                // and a data string.
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // Requiring the target type to equal the requested MethodType exactly is what lets
                // the invokeN wrappers call getTarget().invokeExact without a
                // WrongMethodTypeException later. Both check failures, like any non-Error from the
                // bootstrap, come out as BootstrapMethodError, which is a LinkageError and so gets
                // cached by the callers.
                if (!((CallSite) invokeWithArguments).getTarget().type().equals(array[2])) {
                    throw new WrongMethodTypeException();
                }
                return (CallSite) invokeWithArguments;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * One slot per linked item: slot 1 holds the bootstrap handle, slot 0 belongs to invoke0,
         * and invokeN for N of 1 or more uses slot N+1. A null slot means not linked yet.
         */
        static final AtomicReferenceArray<Linkage> cells;

        static {
            // 34 slots cover indexes 0 to 33, the highest being used by invoke32.
            cells = new AtomicReferenceArray(34);
        }
    }

    /**
     * Bootstrap for the call sites: decodes the target class, method name and
     * descriptor from the encoded data and binds a constant call site to it.
     */
    private static Object tR(MethodHandles.Lookup lookup, final String s, MethodType fromMethodDescriptorString, final String s2) {
        // n is the loop exit flag. It becomes 2 at the start of the try, so the body runs at most
        // once; any exception in decoding or lookup jumps to continue, the while test then fails,
        // and the method throws a BootstrapMethodError with no cause instead of retrying.
        int n = 0;
        while (n == 0) {
            MethodHandle methodHandle;
            try {
                n = 2;
                int n3 = 0;
                int n4 = 0;
                int n5 = 0;
                int n6 = 0;
                // The key is built from the first eight chars of s, each pair packed into one int
                // with the odd-indexed char in the high 16 bits; for example, chars 0 and 1 give
                // key[0] = (char1 << 16) | char0. An s shorter than eight chars throws here and
                // ends in BootstrapMethodError.
                final int[] key = new int[4];
                final char[] charArray = s.toCharArray();
                key[0] = ((charArray[1] << 16) | charArray[0]);
                key[1] = ((charArray[3] << 16) | charArray[2]);
                key[2] = ((charArray[5] << 16) | charArray[4]);
                key[3] = ((charArray[7] << 16) | charArray[6]);
                final char[] charArray2 = s2.toCharArray();
                // Each char of the data string is XORed in place with 16 bits of keystream. At the
                // start of every 8-char block, the accumulators n3 to n6 are stirred through 48
                // rounds that add key[round % 4] plus the round number. They are never reset, so
                // each block gets different values, which depend only on the key and the block
                // index, never on the data.
                for (int length = charArray2.length, n2 = 0; n2 < length; ++n2) {
                    if (n2 % 8 == 0) {
                        for (int n7 = 0; n7 <= 47; ++n7) {
                            n4 += n3 + ((n3 << 6) ^ (n3 >> 8)) + (key[n7 % 4] + n7);
                            n3 += n4 + ((n4 << 6) ^ (n4 >> 8)) + (key[n7 % 4] + n7);
                            n6 += n5 + ((n5 << 6) ^ (n5 >> 8)) + (key[n7 % 4] + n7);
                            n5 += n6 + ((n6 << 6) ^ (n6 >> 8)) + (key[n7 % 4] + n7);
                        }
                    }
                    // Positions 0 and 4 of a block use the high half of n3, positions 1 and 5 the
                    // low half of n4, positions 2 and 6 the high half of n5, and positions 3 and 7
                    // the low half of n6; the char casts keep the low 16 bits.
                    switch (n2 % 8) {
                        case 0: {
                            charArray2[n2] ^= (char)(n3 >> 16);
                            continue;
                        }
                        case 1: {
                            charArray2[n2] ^= (char)n4;
                            continue;
                        }
                        case 2: {
                            charArray2[n2] ^= (char)(n5 >> 16);
                            continue;
                        }
                        case 3: {
                            charArray2[n2] ^= (char)n6;
                            continue;
                        }
                        case 4: {
                            charArray2[n2] ^= (char)(n3 >> 16);
                            continue;
                        }
                        case 5: {
                            charArray2[n2] ^= (char)n4;
                            continue;
                        }
                        case 6: {
                            charArray2[n2] ^= (char)(n5 >> 16);
                            continue;
                        }
                        case 7: {
                            charArray2[n2] ^= (char)n6;
                            continue;
                        }
                    }
                }
                // In the decoded chars, char 1 is the class name length L, with the name starting
                // at char 2; char L+2 is the method name length M, with the name starting at L+3;
                // the method descriptor fills the rest from L+M+3. With L = 5 and M = 3, the class
                // name is chars 2 to 6, char 7 holds M, the method name is chars 8 to 10, and the
                // descriptor starts at char 11.
                final Class<?> forName = Class.forName(new String(charArray2, 2, charArray2[1]));
                // The first decoded char picks the lookup: a static method when it equals this
                // marker value, otherwise a virtual method whose receiver becomes the handle's
                // first parameter. In both cases the descriptor is parsed with this class's
                // loader.
                if (charArray2[0] == '\u00b8') {
                    methodHandle = lookup.findStatic(forName, new String(charArray2, charArray2[1] + 3, charArray2[charArray2[1] + 2]), MethodType.fromMethodDescriptorString(new String(charArray2, charArray2[1] + charArray2[charArray2[1] + 2] + 3, charArray2.length - (charArray2[1] + charArray2[charArray2[1] + 2] + 3)), ServiceInstallWorker.class.getClassLoader()));
                }
                else {
                    methodHandle = lookup.findVirtual(forName, new String(charArray2, charArray2[1] + 3, charArray2[charArray2[1] + 2]), MethodType.fromMethodDescriptorString(new String(charArray2, charArray2[1] + charArray2[charArray2[1] + 2] + 3, charArray2.length - (charArray2[1] + charArray2[charArray2[1] + 2] + 3)), ServiceInstallWorker.class.getClassLoader()));
                }
                // asType adapts the handle to the requested call-site type, for example casting an
                // Object argument to the receiver's class, so that the exact type check in site
                // succeeds.
                methodHandle = methodHandle.asType(fromMethodDescriptorString);
            }
            catch (Exception ex) {
                continue;
            }
            // A ConstantCallSite's target never changes, so the call site cached in Linkage.cells
            // stays valid for the life of the class.
            return new ConstantCallSite(methodHandle);
        }
        throw new BootstrapMethodError();
    }
    /**
     * Every invokeN wrapper follows this pattern with its own slot and type. On the first call it
     * links a call site through site and the bootstrap handle and stores it with keep, caching the
     * LinkageError instead when linking fails; later calls reuse the slot. This one uses slot 0
     * with type1, which is (Object)void.
     */
    private static void invoke0(Object o) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(0)) == null) {
            try {
                // A LinkageError from bootstrapHandle or from site, BootstrapMethodError included,
                // is caught below and cached for this slot.
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type1(), ""), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(0, null, error);
            }
        }
        try {
            // linkage.get sits inside the try, so a cached LinkageError is also rethrown through
            // pass, like any exception from the target.
            final Object call = linkage.get();
            ((CallSite) call).getTarget().invokeExact(o);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 1 caches a handle to a static method of this class with the four-argument type0
     * signature, the same shape as tR. Reflective failures are converted by failure and cached, so
     * every wrapper that still needs linking fails the same way.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(1)) == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(ServiceInstallWorker.class, "", type0()), null);
            }
            catch (ReflectiveOperationException ex) {
                linkage = Linkage.keep(1, null, Linkage.failure(ex));
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle)linkage.get();
    }
    /**
     * The bootstrap signature: Lookup, name String, expected MethodType and data String, returning
     * Object.
     */
    private static MethodType type0() {
        return MethodType.methodType(Object.class, new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class, String.class });
    }
    /**
     * (Object)void, used by invoke0, invoke2, invoke15, invoke19, invoke21, invoke22, invoke27 to
     * invoke30 and invoke32.
     */
    private static MethodType type1() {
        return MethodType.methodType(Void.TYPE, new Class<?>[] { Object.class });
    }
    /**
     * Slot 2 with type ()c; the (c) cast on invokeExact is part of the exact call type and must
     * match the return class in type2.
     */
    private static c invoke1() {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(2)) == null) {
            try {
                linkage = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type2(), ""), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(2, null, error);
            }
        }
        try {
            final Object call = linkage.get();
            return (c) ((CallSite) call).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static MethodType type2() {
        return MethodType.methodType(c.class, new Class[0]);
    }
    /**
     * Slot 3 with type1; it receives the transport installer.
     */
    private static void invoke2(Object o) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(3)) == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type1(), ""), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(3, null, error);
            }
        }
        try {
            final Object call = linkage.get();
            ((CallSite) call).getTarget().invokeExact(o);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * (Object, String[])void, shared by invoke3, invoke4 and invoke5.
     */
    private static MethodType type3() {
        return MethodType.methodType(Void.TYPE, new Class<?>[] { Object.class, String[].class });
    }
    /**
     * invoke3, invoke4 and invoke5 use slots 4, 5 and 6; they link the same type through separate
     * slots, so each gets its own call site.
     */
    private static void invoke3(Object o, final String[] array) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(4)) == null) {
            try {
                linkage = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type3(), ""), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(4, null, error);
            }
        }
        try {
            final Object call = linkage.get();
            ((CallSite) call).getTarget().invokeExact(o, array);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static void invoke4(final Object o, final String[] array) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(5)) == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type3(), ""), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(5, null, error);
            }
        }
        try {
            final Object call = linkage.get();
            ((CallSite) call).getTarget().invokeExact(o, array);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static void invoke5(final Object o, final String[] array) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(6)) == null) {
            try {
                linkage = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type3(), ""), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(6, null, error);
            }
        }
        try {
            final Object call = linkage.get();
            ((CallSite) call).getTarget().invokeExact(o, array);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * invoke6 to invoke9 use slots 7 to 10, all with type4, which is (Object)String.
     */
    private static String invoke6(Object o) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(7)) == null) {
            try {
                linkage = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type4(), ""), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(7, null, error);
            }
        }
        try {
            Object call = linkage.get();
            return (String) ((CallSite) call).getTarget().invokeExact(o);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static MethodType type4() {
        return MethodType.methodType(String.class, new Class<?>[] { Object.class });
    }
    private static String invoke7(Object o) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(8)) == null) {
            try {
                linkage = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type4(), ""), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(8, null, error);
            }
        }
        try {
            Object call = linkage.get();
            return (String) ((CallSite) call).getTarget().invokeExact(o);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static String invoke8(Object o) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(9)) == null) {
            try {
                linkage = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type4(), ""), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(9, null, error);
            }
        }
        try {
            Object call = linkage.get();
            return (String) ((CallSite) call).getTarget().invokeExact(o);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static String invoke9(Object o) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(10)) == null) {
            try {
                linkage = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type4(), ""), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(10, null, error);
            }
        }
        try {
            Object call = linkage.get();
            return (String) ((CallSite) call).getTarget().invokeExact(o);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * (Object, Object)StringBuilder for invoke10 and invoke11; both arguments are typed Object at
     * the call site and cast to the target's parameter types by asType in tR.
     */
    private static MethodType type5() {
        return MethodType.methodType(StringBuilder.class, new Class<?>[] { Object.class, Object.class });
    }
    /**
     * Slot 11; its result goes straight to invoke9.
     */
    private static StringBuilder invoke10(Object o, final Object o2) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(11)) == null) {
            try {
                linkage = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type5(), ""), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(11, null, error);
            }
        }
        try {
            Object call = linkage.get();
            return (StringBuilder) ((CallSite) call).getTarget().invokeExact(o, o2);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 12; its first argument is a new StringBuilder and its result feeds invoke10.
     */
    private static StringBuilder invoke11(Object o, final Object o2) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(12)) == null) {
            try {
                linkage = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type5(), ""), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(12, null, error);
            }
        }
        try {
            Object call = linkage.get();
            return (StringBuilder) ((CallSite) call).getTarget().invokeExact(o, o2);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * ()void, used by invoke12 to invoke14, invoke20, invoke24 to invoke26 and invoke31.
     */
    private static MethodType type6() {
        return MethodType.methodType(Void.TYPE, new Class[0]);
    }
    /**
     * invoke12 to invoke14 use slots 13 to 15.
     */
    private static void invoke12() {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(13)) == null) {
            try {
                linkage = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type6(), ""), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(13, null, error);
            }
        }
        try {
            Object call = linkage.get();
            ((CallSite) call).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static void invoke13() {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(14)) == null) {
            try {
                linkage = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type6(), ""), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(14, null, error);
            }
        }
        try {
            Object call = linkage.get();
            ((CallSite) call).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static void invoke14() {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(15)) == null) {
            try {
                linkage = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type6(), ""), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(15, null, error);
            }
        }
        try {
            Object call = linkage.get();
            ((CallSite) call).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 16 with type1; it receives the helper created at the end of installServices.
     */
    private static void invoke15(Object o) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(16)) == null) {
            try {
                linkage = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type1(), ""), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(16, null, error);
            }
        }
        try {
            final Object call = linkage.get();
            ((CallSite) call).getTarget().invokeExact(o);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * (boolean)Boolean for invoke16 and invoke17, which pass a primitive and get a Boolean back.
     */
    private static MethodType type7() {
        return MethodType.methodType(Boolean.class, new Class[] { Boolean.TYPE });
    }
    /**
     * invoke16 and invoke17 use slots 17 and 18 and give installServices its result on the success
     * and failure paths.
     */
    private static Boolean invoke16(final boolean b) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(17)) == null) {
            try {
                linkage = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type7(), ""), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(17, null, error);
            }
        }
        try {
            final Object call = linkage.get();
            return (Boolean) ((CallSite) call).getTarget().invokeExact(b);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static Boolean invoke17(final boolean b) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(18)) == null) {
            try {
                linkage = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type7(), ""), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(18, null, error);
            }
        }
        try {
            final Object call = linkage.get();
            return (Boolean) ((CallSite) call).getTarget().invokeExact(b);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * (Object)boolean for invoke18.
     */
    private static MethodType type8() {
        return MethodType.methodType(Boolean.TYPE, new Class<?>[] { Object.class });
    }
    /**
     * Slot 19; the (boolean) cast on invokeExact makes the call's return type primitive, matching
     * type8 exactly.
     */
    private static boolean invoke18(Object o) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(19)) == null) {
            try {
                linkage = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type8(), ""), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(19, null, error);
            }
        }
        try {
            Object call = linkage.get();
            return (boolean) ((CallSite) call).getTarget().invokeExact(o);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * invoke19 to invoke21 use slots 20 to 22 and make up done's success path in that order.
     */
    private static void invoke19(Object o) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(20)) == null) {
            try {
                linkage = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type1(), ""), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(20, null, error);
            }
        }
        try {
            final Object call = linkage.get();
            ((CallSite) call).getTarget().invokeExact(o);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static void invoke20() {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(21)) == null) {
            try {
                linkage = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type6(), ""), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(21, null, error);
            }
        }
        try {
            Object call = linkage.get();
            ((CallSite) call).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static void invoke21(Object o) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(22)) == null) {
            try {
                linkage = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type1(), ""), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(22, null, error);
            }
        }
        try {
            final Object call = linkage.get();
            ((CallSite) call).getTarget().invokeExact(o);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 23 with type1; done passes it the String from invoke23.
     */
    private static void invoke22(Object o) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(23)) == null) {
            try {
                linkage = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type1(), ""), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(23, null, error);
            }
        }
        try {
            final Object call = linkage.get();
            ((CallSite) call).getTarget().invokeExact(o);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 24 with type4; done calls it with the caught exception.
     */
    private static String invoke23(Object o) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(24)) == null) {
            try {
                linkage = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type4(), ""), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(24, null, error);
            }
        }
        try {
            Object call = linkage.get();
            return (String) ((CallSite) call).getTarget().invokeExact(o);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * invoke24 to invoke26 use slots 25 to 27; finishFailed calls them as its three undo steps.
     */
    private static void invoke24() {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(25)) == null) {
            try {
                linkage = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type6(), ""), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(25, null, error);
            }
        }
        try {
            Object call = linkage.get();
            ((CallSite) call).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static void invoke25() {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(26)) == null) {
            try {
                linkage = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type6(), ""), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(26, null, error);
            }
        }
        try {
            Object call = linkage.get();
            ((CallSite) call).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static void invoke26() {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(27)) == null) {
            try {
                linkage = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type6(), ""), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(27, null, error);
            }
        }
        try {
            Object call = linkage.get();
            ((CallSite) call).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 28; the rollback branch of finishFailed reports through it.
     */
    private static void invoke27(Object o) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(28)) == null) {
            try {
                linkage = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type1(), ""), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(28, null, error);
            }
        }
        try {
            final Object call = linkage.get();
            ((CallSite) call).getTarget().invokeExact(o);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * invoke28 to invoke30 use slots 29 to 31 and receive the three messages of the branch where
     * every step had completed.
     */
    private static void invoke28(Object o) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(29)) == null) {
            try {
                linkage = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type1(), ""), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(29, null, error);
            }
        }
        try {
            final Object call = linkage.get();
            ((CallSite) call).getTarget().invokeExact(o);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static void invoke29(Object o) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(30)) == null) {
            try {
                linkage = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type1(), ""), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(30, null, error);
            }
        }
        try {
            final Object call = linkage.get();
            ((CallSite) call).getTarget().invokeExact(o);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static void invoke30(Object o) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(31)) == null) {
            try {
                linkage = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type1(), ""), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(31, null, error);
            }
        }
        try {
            final Object call = linkage.get();
            ((CallSite) call).getTarget().invokeExact(o);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 32 with type6; both failure paths call it.
     */
    private static void invoke31() {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(32)) == null) {
            try {
                linkage = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type6(), ""), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(32, null, error);
            }
        }
        try {
            Object call = linkage.get();
            ((CallSite) call).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 33, the last index in Linkage.cells; finishFailed calls it with null as its final step.
     */
    private static void invoke32(Object o) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(33)) == null) {
            try {
                linkage = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type1(), ""), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(33, null, error);
            }
        }
        try {
            final Object call = linkage.get();
            ((CallSite) call).getTarget().invokeExact(o);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
}
