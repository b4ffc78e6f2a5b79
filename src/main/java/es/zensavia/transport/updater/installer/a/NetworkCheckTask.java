/*
 * Runs a two-part network check on a SwingWorker thread, then shows its outcome in the owner
 * NetworkForm's widgets on the event dispatch thread. doInBackground builds two URLs from a c
 * instance and stores them in a NetworkCheckResult. It then passes that result, the proxy flag and
 * four strings to a call on the owner's InstallerWindow. done reads the result back and, for each
 * check, picks a label value and text by whether that check's exception is null. Each operation
 * goes through a linkCall helper whose call site bootstrap resolves from an encoded target
 * description; Linkage keeps one linked site, or its linking error, per helper in a shared array
 * slot.
 */
package es.zensavia.transport.updater.installer.a;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.SwingWorker;

/**
 * Holds the owner form and the five values passed in at construction. It is raw-typed, so get()
 * yields Object and done() casts it to NetworkCheckResult; the cast holds because doInBackground
 * returns that type.
 */
final class NetworkCheckTask extends SwingWorker
{
    /**
     * Form whose widgets and window both phases reach through the link helpers; it is passed to
     * them as a plain Object, so the linked targets decide what is called on it.
     */
    private es.zensavia.transport.updater.installer.gui.NetworkForm owner;
    /**
     * Passed unchanged to the call in doInBackground as its only boolean argument; this class does
     * not read it otherwise.
     */
    private final boolean useProxy;
    /**
     * text1 to text4 are passed in this order, after useProxy and before the result, to the same
     * call in doInBackground; their meaning is decided there.
     */
    private final String text1;
    private final String text2;
    private final String text3;
    private final String text4;
    
    /**
     * Only stores its arguments; nothing runs until the caller starts the worker with execute().
     * After that, SwingWorker calls doInBackground on a worker thread and done on the event
     * dispatch thread.
     */
    public NetworkCheckTask(final es.zensavia.transport.updater.installer.gui.NetworkForm owner, final boolean useProxy, final String text1, final String text2, final String text3, final String text4) {
        super();
        this.owner = owner;
        this.useProxy = useProxy;
        this.text1 = text1;
        this.text2 = text2;
        this.text3 = text3;
        this.text4 = text4;
    }
    
    /**
     * Runs on the event dispatch thread once doInBackground has finished or the worker was
     * cancelled, so get() returns without blocking. It returns the NetworkCheckResult, or throws
     * ExecutionException wrapping whatever doInBackground threw, which sends control to the catch
     * block. If the worker was cancelled, get() throws CancellationException, which that catch
     * does not cover.
     */
    public final void done() {
        // First call on owner, made before get() so it happens on both the success and the failure
        // path.
        linkCall0(this.owner);
        try {
            final es.zensavia.transport.updater.installer.gui.NetworkCheckResult result = (es.zensavia.transport.updater.installer.gui.NetworkCheckResult)this.get();
            // Made only after get() succeeded; on the failure path this step is skipped.
            linkCall1(linkCall2(this.owner), "");
            // A null exception counts as success for the first check; only null-ness is tested,
            // not the exception's kind.
            final Exception firstError = result.getUpdaterCheckException();
            // The inner call runs first, so cell 5 is linked before cell 4 on the first run; cells
            // link in evaluation order, not numeric order.
            final JLabel label = linkCall3(linkCall4(this.owner));
            if (firstError == null) {
                // The int argument is 1 on this branch and 0 on the other, so it carries the first
                // check's pass or fail state together with its label.
                linkCall5(linkCall6(this.owner), label, 1);
                linkCall7(label, f$i.Q(""));
            }
            else {
                linkCall8(linkCall9(this.owner), label, 0);
                linkCall10(label, f$i.Q(""));
            }
            final Exception secondError = result.getBalancerCheckException();
            // The second check repeats the first with its own label and cells; its text call comes
            // before the panel call, the reverse of the first check's order.
            final JLabel label2 = linkCall11(linkCall12(this.owner));
            if (secondError == null) {
                linkCall13(label2, f$i.Q(""));
                linkCall14(linkCall15(this.owner), label2, 1);
            }
            else {
                linkCall16(label2, f$i.Q(""));
                linkCall17(linkCall18(this.owner), label2, 0);
            }
            // This and the next true-valued call run whichever way the checks went, as long as
            // get() succeeded.
            linkCall19(linkCall20(this.owner), true);
            linkCall21(linkCall22(linkCall23(this.owner)), true);
            // Reached only when both checks report no exception; e.g. if only the balancer check
            // failed, secondError is non-null and the next three calls are skipped.
            if (secondError == null && firstError == null) {
                // Reads a boolean from the radio button the owner exposes and passes it on
                // unchanged in the next call.
                final boolean selected = linkCall24(linkCall25(this.owner));
                linkCall26(this.owner, selected);
                // The boolean this call returns is discarded.
                linkCall27(this.owner, true);
            }
        }
        catch (InterruptedException | ExecutionException ex) {
            // The String derived from the exception becomes the middle part of the text built
            // below.
            final String message = linkCall28(ex);
            // Evaluated innermost first: the message is added to a StringBuilder seeded with one
            // f$i.Q value, then a second f$i.Q value is added, and the builder is turned into the
            // String passed to the window.
            final String text = linkCall29(linkCall30(linkCall31(new StringBuilder(f$i.Q("")), message), f$i.Q("")));
            linkCall32(linkCall33(this.owner), text);
        }
    }
    
    /**
     * Runs on the SwingWorker thread, so the calls it makes on owner happen off the event dispatch
     * thread. It returns the same NetworkCheckResult it filled, and done() later reads the two
     * exceptions from that object; this method itself only sets the two URLs.
     */
    public final Object doInBackground() {
        // Called on owner before any URL is built.
        linkCall34(this.owner);
        // Obtained from a zero-argument site, so it needs no receiver; both URLs below are derived
        // from this one instance.
        final es.zensavia.transport.updater.installer.app.c context = linkCall36();
        final String base = linkCall35(context);
        // The first URL is base followed by the value of f$i.Q; the builder calls run from the
        // inner one outwards.
        final String first = linkCall37(linkCall38(linkCall39(new StringBuilder(), base), f$i.Q("")));
        // The second URL comes straight from the context, without the suffix step.
        final String second = linkCall40(context);
        final es.zensavia.transport.updater.installer.gui.NetworkCheckResult result = new es.zensavia.transport.updater.installer.gui.NetworkCheckResult();
        result.setUpdaterURL(first);
        result.setBalancerURL(second);
        // Everything that reaches done() goes through this result object; the flag and the four
        // strings keep the order in which the constructor received them.
        linkCall41(linkCall42(this.owner), this.useProxy, this.text1, this.text2, this.text3, this.text4, result);
        return result;
    }
    
    /**
     * Resolves one call site: s supplies the key, methodType is the type the site must have, and
     * s2 is the encoded description of the target. After in-place decoding it is read as follows:
     * char 0 is a selector and char 1 the class-name length n. Chars 2 to n+1 are the class name
     * and char n+2 the method-name length m. Chars n+3 to n+m+2 are the method name, and the rest
     * is the method descriptor. The handle is wrapped in a ConstantCallSite, so its target is
     * fixed once linked.
     */
    private static Object bootstrap(final MethodHandles.Lookup lookup, final String s, final MethodType methodType, final String s2) {
        MethodHandle methodHandle;
        try {
            // Four 32-bit state words start at zero on each call and are carried from one 8-char
            // block to the next, not reset between blocks.
            int n = 0;
            int n2 = 0;
            int n3 = 0;
            int n4 = 0;
            // Key words come from the call-site name; the data is decoded with an XOR keystream.
            final int[] array = new int[4];
            // The name s must have at least eight chars; a shorter one makes these reads fail, and
            // the catch below turns that into BootstrapMethodError.
            final char[] keyChars = s.toCharArray();
            // Each key word packs two chars, with the lower-indexed char in the low 16 bits.
            array[0] = (keyChars[1] << 16 | keyChars[0]);
            array[1] = (keyChars[3] << 16 | keyChars[2]);
            array[2] = (keyChars[5] << 16 | keyChars[4]);
            array[3] = (keyChars[7] << 16 | keyChars[6]);
            final char[] array2 = s2.toCharArray();
            for (int length = array2.length, i = 0; i < length; ++i) {
                // At the start of each 8-char block the state is mixed for 48 rounds, adding key
                // word j % 4 plus j in every step; all eight positions of a block then draw on
                // that one set of state values.
                if (i % 8 == 0) {
                    for (int j = 0; j <= 47; ++j) {
                        n2 += n + (n << 6 ^ n >> 8) + (array[j % 4] + j);
                        n += n2 + (n2 << 6 ^ n2 >> 8) + (array[j % 4] + j);
                        n4 += n3 + (n3 << 6 ^ n3 >> 8) + (array[j % 4] + j);
                        n3 += n4 + (n4 << 6 ^ n4 >> 8) + (array[j % 4] + j);
                    }
                }
                // Positions 0 and 4 use the high half of n, 1 and 5 the low 16 bits of n2 (the
                // char cast drops the rest), 2 and 6 the high half of n3, and 3 and 7 the low bits
                // of n4. Because i is never negative, only cases 0 to 7 occur. XOR with the same
                // keystream both encodes and decodes.
                switch (i % 8) {
                    case 0: {
                        array2[i] = (char)(n >> 16 ^ array2[i]);
                        break;
                    }
                    case 1: {
                        array2[i] = (char)(n2 ^ array2[i]);
                        break;
                    }
                    case 2: {
                        array2[i] = (char)(n3 >> 16 ^ array2[i]);
                        break;
                    }
                    case 3: {
                        array2[i] = (char)(n4 ^ array2[i]);
                        break;
                    }
                    case 4: {
                        array2[i] = (char)(n >> 16 ^ array2[i]);
                        break;
                    }
                    case 5: {
                        array2[i] = (char)(n2 ^ array2[i]);
                        break;
                    }
                    case 6: {
                        array2[i] = (char)(n3 >> 16 ^ array2[i]);
                        break;
                    }
                    case 7: {
                        array2[i] = (char)(n4 ^ array2[i]);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
            // Worked example of the offsets: if array2[1] is 5, the class name is chars 2 to 6 and
            // the method-name length sits at char 7. If that length is 3, the name is chars 8 to
            // 10, and the descriptor starts at 5 + 3 + 3 = 11 and runs to the end.
            final Class<?> target = Class.forName(new String(array2, 2, array2[1]));
            // A selector of 184 picks findStatic; any other value picks findVirtual, whose handle
            // takes the receiver as its first argument.
            switch (array2[0]) {
                default: {
                    // The descriptor is parsed with this class's loader, so the classes it names
                    // must be visible to that loader; asType then converts parameter and return
                    // types to the site's Object-based methodType.
                    methodHandle = lookup.findVirtual(target, new String(array2, array2[1] + 3, array2[array2[1] + 2]), MethodType.fromMethodDescriptorString(new String(array2, array2[1] + array2[array2[1] + 2] + 3, array2.length - (array2[1] + array2[array2[1] + 2] + 3)), NetworkCheckTask.class.getClassLoader())).asType(methodType);
                    break;
                }
                case 184: {
                    methodHandle = lookup.findStatic(target, new String(array2, array2[1] + 3, array2[array2[1] + 2]), MethodType.fromMethodDescriptorString(new String(array2, array2[1] + array2[array2[1] + 2] + 3, array2.length - (array2[1] + array2[array2[1] + 2] + 3)), NetworkCheckTask.class.getClassLoader())).asType(methodType);
                    break;
                }
            }
        }
        catch (Exception ex) {
            throw new BootstrapMethodError();
        }
        return new ConstantCallSite(methodHandle);
    }
    
    /**
     * Pattern shared by every linkCall helper: read its own cell, and if the cell is empty, link
     * through bootstrap and store the site, or store the LinkageError if linking failed so later
     * calls rethrow it without retrying. Then invoke the site's target with invokeExact. The
     * static argument types and the return cast must equal the site type exactly, here
     * (Object)void from siteType1, or WrongMethodTypeException follows. This helper uses cell 0.
     */
    private static void linkCall0(final Object o) {
        Linkage keep = Linkage.cells.get(0);
        if (keep == null) {
            try {
                // Linkage.keep stores only if the cell is still null, so when two threads link at
                // once both continue with whichever site was stored first.
                keep = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType1(), ""), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(0, null, error);
            }
        }
        try {
            ((CallSite)keep.get()).getTarget().invokeExact(o);
        }
        catch (Throwable t) {
            // pass rethrows the target's Throwable as it is, checked or not, so callers see the
            // original exception rather than a wrapper.
            throw Linkage.pass(t);
        }
    }
    
    /**
     * Builds the handle through which every helper calls bootstrap, and caches it in cell 1; its
     * type from siteType0 matches bootstrap's four parameters and Object return.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage keep = Linkage.cells.get(1);
        if (keep == null) {
            try {
                keep = Linkage.keep(1, MethodHandles.lookup().findStatic(NetworkCheckTask.class, "", siteType0()), null);
            }
            catch (ReflectiveOperationException ex) {
                // Reflective failures are turned into the matching LinkageError so that keep can
                // store them like any other linking error.
                keep = Linkage.keep(1, null, Linkage.failure(ex));
            }
            catch (LinkageError error) {
                keep = Linkage.keep(1, null, error);
            }
        }
        // Rethrows the stored error on every call if the lookup failed.
        return (MethodHandle)keep.get();
    }
    
    private static MethodType siteType0() {
        // Lookup, name, expected type and encoded data, in the order site() passes them.
        return MethodType.methodType(Object.class, MethodHandles.Lookup.class, String.class, MethodType.class, String.class);
    }
    
    private static MethodType siteType1() {
        // Type for a one-argument call returning nothing; shared by linkCall0 and linkCall34.
        return MethodType.methodType(Void.TYPE, new Class[] { Object.class });
    }
    
    /**
     * Cell 2, site type (Object,Object)void; called in done() on the InstallerWindow from
     * linkCall2 right after get() succeeds.
     */
    private static void linkCall1(final Object o, final Object o2) {
        Linkage keep = Linkage.cells.get(2);
        if (keep == null) {
            try {
                keep = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType2(), ""), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(2, null, error);
            }
        }
        try {
            ((CallSite)keep.get()).getTarget().invokeExact(o, o2);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    /**
     * Shared by the two-argument void helpers: linkCall1, 7, 10, 13, 16 and 32.
     */
    private static MethodType siteType2() {
        return MethodType.methodType(Void.TYPE, new Class[] { Object.class, Object.class });
    }
    
    /**
     * Cell 3; returns the InstallerWindow reached from owner, as typed by siteType3. The cast to
     * InstallerWindow is part of the exact invocation type, not a separate check.
     */
    private static InstallerWindow linkCall2(final Object o) {
        Linkage keep = Linkage.cells.get(3);
        if (keep == null) {
            try {
                keep = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType3(), ""), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(3, null, error);
            }
        }
        try {
            return (InstallerWindow)((CallSite)keep.get()).getTarget().invokeExact(o);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    /**
     * Used by linkCall2, 23, 33 and 42; each keeps its own cell although the type is the same.
     */
    private static MethodType siteType3() {
        return MethodType.methodType(InstallerWindow.class, new Class[] { Object.class });
    }
    
    /**
     * Cell 4; yields the first check's label from an InstallerPanel.
     */
    private static JLabel linkCall3(final Object o) {
        Linkage keep = Linkage.cells.get(4);
        if (keep == null) {
            try {
                keep = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType4(), ""), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(4, null, error);
            }
        }
        try {
            return (JLabel)((CallSite)keep.get()).getTarget().invokeExact(o);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static MethodType siteType4() {
        return MethodType.methodType(JLabel.class, new Class[] { Object.class });
    }
    
    /**
     * Cell 5; takes owner and returns an InstallerPanel. linkCall6, 9, 12, 15, 18 and 20 use the
     * same type in their own cells, so each of those sites links on its own first use.
     */
    private static InstallerPanel linkCall4(final Object o) {
        Linkage keep = Linkage.cells.get(5);
        if (keep == null) {
            try {
                keep = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType5(), ""), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(5, null, error);
            }
        }
        try {
            return (InstallerPanel)((CallSite)keep.get()).getTarget().invokeExact(o);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static MethodType siteType5() {
        return MethodType.methodType(InstallerPanel.class, new Class[] { Object.class });
    }
    
    /**
     * Cell 6; takes panel, label and the int flag, here the 1 of the success branch; the int is
     * passed as a primitive to match Integer.TYPE in siteType6.
     */
    private static void linkCall5(final Object o, final Object o2, final int n) {
        Linkage keep = Linkage.cells.get(6);
        if (keep == null) {
            try {
                keep = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType6(), ""), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(6, null, error);
            }
        }
        try {
            ((CallSite)keep.get()).getTarget().invokeExact(o, o2, n);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    /**
     * Used by linkCall5, 8, 14 and 17, the four calls that pass a label with a 0 or 1 flag.
     */
    private static MethodType siteType6() {
        return MethodType.methodType(Void.TYPE, new Class[] { Object.class, Object.class, Integer.TYPE });
    }
    
    /**
     * Cell 7; supplies the panel for linkCall5 on the first check's success path.
     */
    private static InstallerPanel linkCall6(final Object o) {
        Linkage keep = Linkage.cells.get(7);
        if (keep == null) {
            try {
                keep = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType5(), ""), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(7, null, error);
            }
        }
        try {
            return (InstallerPanel)((CallSite)keep.get()).getTarget().invokeExact(o);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    /**
     * Cell 8; applies an f$i.Q text to the first label when that check passed.
     */
    private static void linkCall7(final Object o, final Object o2) {
        Linkage keep = Linkage.cells.get(8);
        if (keep == null) {
            try {
                keep = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType2(), ""), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(8, null, error);
            }
        }
        try {
            ((CallSite)keep.get()).getTarget().invokeExact(o, o2);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    /**
     * Cell 9; failure-path counterpart of linkCall5, called with 0.
     */
    private static void linkCall8(final Object o, final Object o2, final int n) {
        Linkage keep = Linkage.cells.get(9);
        if (keep == null) {
            try {
                keep = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType6(), ""), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(9, null, error);
            }
        }
        try {
            ((CallSite)keep.get()).getTarget().invokeExact(o, o2, n);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    /**
     * Cell 10; supplies the panel for linkCall8.
     */
    private static InstallerPanel linkCall9(final Object o) {
        Linkage keep = Linkage.cells.get(10);
        if (keep == null) {
            try {
                keep = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType5(), ""), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(10, null, error);
            }
        }
        try {
            return (InstallerPanel)((CallSite)keep.get()).getTarget().invokeExact(o);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    /**
     * Cell 11; text call on the first label on the failure path.
     */
    private static void linkCall10(final Object o, final Object o2) {
        Linkage keep = Linkage.cells.get(11);
        if (keep == null) {
            try {
                keep = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType2(), ""), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(11, null, error);
            }
        }
        try {
            ((CallSite)keep.get()).getTarget().invokeExact(o, o2);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    /**
     * Cell 12; yields the second check's label from the panel of linkCall12.
     */
    private static JLabel linkCall11(final Object o) {
        Linkage keep = Linkage.cells.get(12);
        if (keep == null) {
            try {
                keep = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType4(), ""), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(12, null, error);
            }
        }
        try {
            return (JLabel)((CallSite)keep.get()).getTarget().invokeExact(o);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    /**
     * Cell 13; panel from which linkCall11 takes the second label.
     */
    private static InstallerPanel linkCall12(final Object o) {
        Linkage keep = Linkage.cells.get(13);
        if (keep == null) {
            try {
                keep = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType5(), ""), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(13, null, error);
            }
        }
        try {
            return (InstallerPanel)((CallSite)keep.get()).getTarget().invokeExact(o);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    /**
     * Cell 14; text call on the second label when the balancer check passed.
     */
    private static void linkCall13(final Object o, final Object o2) {
        Linkage keep = Linkage.cells.get(14);
        if (keep == null) {
            try {
                keep = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType2(), ""), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(14, null, error);
            }
        }
        try {
            ((CallSite)keep.get()).getTarget().invokeExact(o, o2);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    /**
     * Cell 15; passes the second label with 1 on success.
     */
    private static void linkCall14(final Object o, final Object o2, final int n) {
        Linkage keep = Linkage.cells.get(15);
        if (keep == null) {
            try {
                keep = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType6(), ""), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(15, null, error);
            }
        }
        try {
            ((CallSite)keep.get()).getTarget().invokeExact(o, o2, n);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    /**
     * Cell 16; panel for linkCall14.
     */
    private static InstallerPanel linkCall15(final Object o) {
        Linkage keep = Linkage.cells.get(16);
        if (keep == null) {
            try {
                keep = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType5(), ""), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(16, null, error);
            }
        }
        try {
            return (InstallerPanel)((CallSite)keep.get()).getTarget().invokeExact(o);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    /**
     * Cell 17; text call on the second label on failure.
     */
    private static void linkCall16(final Object o, final Object o2) {
        Linkage keep = Linkage.cells.get(17);
        if (keep == null) {
            try {
                keep = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType2(), ""), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(17, null, error);
            }
        }
        try {
            ((CallSite)keep.get()).getTarget().invokeExact(o, o2);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    /**
     * Cell 18; passes the second label with 0 on failure.
     */
    private static void linkCall17(final Object o, final Object o2, final int n) {
        Linkage keep = Linkage.cells.get(18);
        if (keep == null) {
            try {
                keep = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType6(), ""), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(18, null, error);
            }
        }
        try {
            ((CallSite)keep.get()).getTarget().invokeExact(o, o2, n);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    /**
     * Cell 19; panel for linkCall17.
     */
    private static InstallerPanel linkCall18(final Object o) {
        Linkage keep = Linkage.cells.get(19);
        if (keep == null) {
            try {
                keep = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType5(), ""), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(19, null, error);
            }
        }
        try {
            return (InstallerPanel)((CallSite)keep.get()).getTarget().invokeExact(o);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    /**
     * Cell 20; passes true to the panel from linkCall20 after both checks are shown.
     */
    private static void linkCall19(final Object o, final boolean b) {
        Linkage keep = Linkage.cells.get(20);
        if (keep == null) {
            try {
                keep = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType7(), ""), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(20, null, error);
            }
        }
        try {
            ((CallSite)keep.get()).getTarget().invokeExact(o, b);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    /**
     * Object receiver plus a primitive boolean; used by linkCall19, 21 and 26.
     */
    private static MethodType siteType7() {
        return MethodType.methodType(Void.TYPE, new Class[] { Object.class, Boolean.TYPE });
    }
    
    /**
     * Cell 21; panel for linkCall19.
     */
    private static InstallerPanel linkCall20(final Object o) {
        Linkage keep = Linkage.cells.get(21);
        if (keep == null) {
            try {
                keep = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType5(), ""), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(21, null, error);
            }
        }
        try {
            return (InstallerPanel)((CallSite)keep.get()).getTarget().invokeExact(o);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    /**
     * Cell 22; passes true to the button from linkCall22.
     */
    private static void linkCall21(final Object o, final boolean b) {
        Linkage keep = Linkage.cells.get(22);
        if (keep == null) {
            try {
                keep = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType7(), ""), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(22, null, error);
            }
        }
        try {
            ((CallSite)keep.get()).getTarget().invokeExact(o, b);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    /**
     * Cell 23; reads a JButton from the window returned by linkCall23, two steps away from owner.
     */
    private static JButton linkCall22(final Object o) {
        Linkage keep = Linkage.cells.get(23);
        if (keep == null) {
            try {
                keep = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType8(), ""), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(23, null, error);
            }
        }
        try {
            return (JButton)((CallSite)keep.get()).getTarget().invokeExact(o);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static MethodType siteType8() {
        return MethodType.methodType(JButton.class, new Class[] { Object.class });
    }
    
    /**
     * Cell 24; window lookup for the button step.
     */
    private static InstallerWindow linkCall23(final Object o) {
        Linkage keep = Linkage.cells.get(24);
        if (keep == null) {
            try {
                keep = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType3(), ""), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(24, null, error);
            }
        }
        try {
            return (InstallerWindow)((CallSite)keep.get()).getTarget().invokeExact(o);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    /**
     * Cell 25; returns a primitive boolean read from the radio button, so the invocation is cast
     * to boolean, not Boolean, to match siteType9.
     */
    private static boolean linkCall24(final Object o) {
        Linkage keep = Linkage.cells.get(25);
        if (keep == null) {
            try {
                keep = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType9(), ""), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(25, null, error);
            }
        }
        try {
            return (boolean)((CallSite)keep.get()).getTarget().invokeExact(o);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static MethodType siteType9() {
        return MethodType.methodType(Boolean.TYPE, new Class[] { Object.class });
    }
    
    /**
     * Cell 26; radio button taken from owner, used only on the path where both checks passed.
     */
    private static JRadioButton linkCall25(final Object o) {
        Linkage keep = Linkage.cells.get(26);
        if (keep == null) {
            try {
                keep = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType10(), ""), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(26, null, error);
            }
        }
        try {
            return (JRadioButton)((CallSite)keep.get()).getTarget().invokeExact(o);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static MethodType siteType10() {
        return MethodType.methodType(JRadioButton.class, new Class[] { Object.class });
    }
    
    /**
     * Cell 27; hands the radio-button boolean back to owner.
     */
    private static void linkCall26(final Object o, final boolean b) {
        Linkage keep = Linkage.cells.get(27);
        if (keep == null) {
            try {
                keep = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType7(), ""), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(27, null, error);
            }
        }
        try {
            ((CallSite)keep.get()).getTarget().invokeExact(o, b);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    /**
     * Cell 28; type (Object,boolean)boolean from siteType11; done() ignores its result.
     */
    private static boolean linkCall27(final Object o, final boolean b) {
        Linkage keep = Linkage.cells.get(28);
        if (keep == null) {
            try {
                keep = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType11(), ""), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(28, null, error);
            }
        }
        try {
            return (boolean)((CallSite)keep.get()).getTarget().invokeExact(o, b);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static MethodType siteType11() {
        return MethodType.methodType(Boolean.TYPE, new Class[] { Object.class, Boolean.TYPE });
    }
    
    /**
     * Cell 29; derives a String from the caught exception, which is passed as Object.
     */
    private static String linkCall28(final Object o) {
        Linkage keep = Linkage.cells.get(29);
        if (keep == null) {
            try {
                keep = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType12(), ""), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(29, null, error);
            }
        }
        try {
            return (String)((CallSite)keep.get()).getTarget().invokeExact(o);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    /**
     * (Object)String, shared by linkCall28, 29, 35, 37 and 40.
     */
    private static MethodType siteType12() {
        return MethodType.methodType(String.class, new Class[] { Object.class });
    }
    
    /**
     * Cell 30; turns the finished builder of the error text into a String.
     */
    private static String linkCall29(final Object o) {
        Linkage keep = Linkage.cells.get(30);
        if (keep == null) {
            try {
                keep = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType12(), ""), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(30, null, error);
            }
        }
        try {
            return (String)((CallSite)keep.get()).getTarget().invokeExact(o);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    /**
     * Cell 31; second step of the error text, adding the trailing f$i.Q value and returning the
     * builder for chaining.
     */
    private static StringBuilder linkCall30(final Object o, final Object o2) {
        Linkage keep = Linkage.cells.get(31);
        if (keep == null) {
            try {
                keep = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType13(), ""), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(31, null, error);
            }
        }
        try {
            return (StringBuilder)((CallSite)keep.get()).getTarget().invokeExact(o, o2);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    /**
     * (Object,Object)StringBuilder, for the builder steps linkCall30, 31, 38 and 39.
     */
    private static MethodType siteType13() {
        return MethodType.methodType(StringBuilder.class, new Class[] { Object.class, Object.class });
    }
    
    /**
     * Cell 32; first step of the error text, adding the message to the seeded builder.
     */
    private static StringBuilder linkCall31(final Object o, final Object o2) {
        Linkage keep = Linkage.cells.get(32);
        if (keep == null) {
            try {
                keep = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType13(), ""), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(32, null, error);
            }
        }
        try {
            return (StringBuilder)((CallSite)keep.get()).getTarget().invokeExact(o, o2);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    /**
     * Cell 33; delivers the finished error text to the window from linkCall33, and runs only on
     * the catch path.
     */
    private static void linkCall32(final Object o, final Object o2) {
        Linkage keep = Linkage.cells.get(33);
        if (keep == null) {
            try {
                keep = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType2(), ""), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(33, null, error);
            }
        }
        try {
            ((CallSite)keep.get()).getTarget().invokeExact(o, o2);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    /**
     * Cell 34; window lookup for the error path.
     */
    private static InstallerWindow linkCall33(final Object o) {
        Linkage keep = Linkage.cells.get(34);
        if (keep == null) {
            try {
                keep = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType3(), ""), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(34, null, error);
            }
        }
        try {
            return (InstallerWindow)((CallSite)keep.get()).getTarget().invokeExact(o);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    /**
     * Cell 35; the first call in doInBackground, made on owner from the worker thread.
     */
    private static void linkCall34(final Object o) {
        Linkage keep = Linkage.cells.get(35);
        if (keep == null) {
            try {
                keep = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType1(), ""), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(35, null, error);
            }
        }
        try {
            ((CallSite)keep.get()).getTarget().invokeExact(o);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    /**
     * Cell 36; reads the base string of the first URL from the c instance.
     */
    private static String linkCall35(final Object o) {
        Linkage keep = Linkage.cells.get(36);
        if (keep == null) {
            try {
                keep = Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType12(), ""), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(36, null, error);
            }
        }
        try {
            return (String)((CallSite)keep.get()).getTarget().invokeExact(o);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    /**
     * Cell 37; the only helper with no arguments, invoked as ()c per siteType14. Its target must
     * therefore come through findStatic, since a virtual handle would need a receiver that asType
     * cannot drop.
     */
    private static es.zensavia.transport.updater.installer.app.c linkCall36() {
        Linkage keep = Linkage.cells.get(37);
        if (keep == null) {
            try {
                keep = Linkage.keep(37, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType14(), ""), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(37, null, error);
            }
        }
        try {
            return (es.zensavia.transport.updater.installer.app.c)((CallSite)keep.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static MethodType siteType14() {
        return MethodType.methodType(es.zensavia.transport.updater.installer.app.c.class, new Class[0]);
    }
    
    /**
     * Cell 38; turns the first URL's builder into a String.
     */
    private static String linkCall37(final Object o) {
        Linkage keep = Linkage.cells.get(38);
        if (keep == null) {
            try {
                keep = Linkage.keep(38, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType12(), ""), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(38, null, error);
            }
        }
        try {
            return (String)((CallSite)keep.get()).getTarget().invokeExact(o);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    /**
     * Cell 39; adds the f$i.Q suffix to the builder holding base.
     */
    private static StringBuilder linkCall38(final Object o, final Object o2) {
        Linkage keep = Linkage.cells.get(39);
        if (keep == null) {
            try {
                keep = Linkage.keep(39, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType13(), ""), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(39, null, error);
            }
        }
        try {
            return (StringBuilder)((CallSite)keep.get()).getTarget().invokeExact(o, o2);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    /**
     * Cell 40; puts base into the fresh builder.
     */
    private static StringBuilder linkCall39(final Object o, final Object o2) {
        Linkage keep = Linkage.cells.get(40);
        if (keep == null) {
            try {
                keep = Linkage.keep(40, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType13(), ""), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(40, null, error);
            }
        }
        try {
            return (StringBuilder)((CallSite)keep.get()).getTarget().invokeExact(o, o2);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    /**
     * Cell 41; reads the second URL from the c instance.
     */
    private static String linkCall40(final Object o) {
        Linkage keep = Linkage.cells.get(41);
        if (keep == null) {
            try {
                keep = Linkage.keep(41, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType12(), ""), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(41, null, error);
            }
        }
        try {
            return (String)((CallSite)keep.get()).getTarget().invokeExact(o);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    /**
     * Cell 42; seven arguments, with the flag as a primitive boolean in second place to match
     * siteType15, and the result object last.
     */
    private static void linkCall41(final Object o, final boolean b, final Object o2, final Object o3, final Object o4, final Object o5, final Object o6) {
        Linkage keep = Linkage.cells.get(42);
        if (keep == null) {
            try {
                keep = Linkage.keep(42, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType15(), ""), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(42, null, error);
            }
        }
        try {
            ((CallSite)keep.get()).getTarget().invokeExact(o, b, o2, o3, o4, o5, o6);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static MethodType siteType15() {
        return MethodType.methodType(Void.TYPE, new Class[] { Object.class, Boolean.TYPE, Object.class, Object.class, Object.class, Object.class, Object.class });
    }
    
    /**
     * Cell 43, the highest index, which is why cells holds 44 slots.
     */
    private static InstallerWindow linkCall42(final Object o) {
        Linkage keep = Linkage.cells.get(43);
        if (keep == null) {
            try {
                keep = Linkage.keep(43, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType3(), ""), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(43, null, error);
            }
        }
        try {
            return (InstallerWindow)((CallSite)keep.get()).getTarget().invokeExact(o);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    /**
     * One cached outcome of linking: either a value, meaning a CallSite or the bootstrap handle,
     * or the LinkageError that linking raised; once stored in its cell it is never replaced.
     */
    private static final class Linkage
    {
        /**
         * Slots 0 to 43 are shared by all helpers, with slot 1 holding the bootstrap handle and
         * the rest holding call sites; a null slot means not yet linked.
         */
        static final AtomicReferenceArray<Linkage> cells;
        final Object value;
        final LinkageError error;
        
        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        /**
         * Publishes the outcome only if slot n is still empty, then returns whatever the slot
         * holds, which may be another thread's outcome rather than o.
         */
        static Linkage keep(final int n, final Object o, final LinkageError linkageError) {
            Linkage.cells.compareAndSet(n, null, new Linkage(o, linkageError));
            return Linkage.cells.get(n);
        }
        
        /**
         * Rethrows the cached error on each use, so a site that failed to link fails the same way
         * on every later call instead of relinking.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * Calls the bootstrap handle with (lookup, name, type, data) and accepts the result only
         * if it is a CallSite whose target type equals array[2], the requested type, so the later
         * invokeExact matches. Errors pass through unchanged; any other Throwable becomes
         * BootstrapMethodError.
         */
        static Object site(final MethodHandle methodHandle, final Object... array) {
            try {
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)invokeWithArguments).getTarget().type().equals(array[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        /**
         * Checks that the handle takes at least two parameters with a Lookup first, then invokes
         * it with the arguments. The result passes through an identity handle for the class in
         * array[2], which casts it to that class; failures map as in site().
         */
        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)array[2]).invoke(methodHandle.invokeWithArguments(array));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        /**
         * Returns the cause directly when it is already a LinkageError. Otherwise it picks the
         * error by exception kind, with the later checks winning: e.g. NoSuchMethodException gives
         * NoSuchMethodError, and an unmatched kind stays IncompatibleClassChangeError. The cause
         * it sets is the exception's own cause when it has one, else the exception itself.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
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
            linkageError.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return linkageError;
        }
        
        /**
         * Throws t itself; the unchecked cast to T is erased, so checked exceptions leave without
         * being declared or wrapped. The RuntimeException return type only lets callers write
         * throw pass(t); no value is ever returned.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T)t;
        }
        
        static {
            // Size 44 covers cells 0 to 43 used by the helpers above.
            cells = new AtomicReferenceArray<Linkage>(44);
        }
    }
}
