/*
 * Runs an installation step on a background thread and then updates the owning form's widgets
 * according to whether that step threw. doInBackground passes the owner to call0 and then the
 * owner's controller and the password to call1, keeping any exception in failure. done runs on the
 * event dispatch thread after the background work ends and reads failure to choose between a
 * success branch, which shows the certificate CN from KeyMaster on a label and checkbox, and a
 * failure branch, which turns widgets off and hands a message to the controller. Each callN helper
 * builds its call site once through MR, caches it in its own slot of Linkage.cells, and then
 * invokes the target.
 */
package es.zensavia.transport.updater.installer.a;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.SwingWorker;

/**
 * SwingWorker implementation to run the installation in the background
 * and report the outcome to the owner's ui when done.
 */
final class InstallWorker
    extends SwingWorker {
    /**
     * Current owner
     */
    private RsaPinForm owner;

    /**
     * Failure raised by the installation, if any
     */
    private Exception failure;
    /**
     * Array reference given to the constructor, handed unchanged to call1 in doInBackground.
     */
    private final char[] password;

    /**
     * @param owner       Current owner
     */
    InstallWorker(final RsaPinForm owner, char[] password) {
        // The owner is read on both threads: in doInBackground for call0 and its controller field,
        // and again in done.
        this.owner = owner;
        this.password = password;
    }

    /**
     * Run the installation steps, logging and keeping any failure.
     */
    @Override
    public final Object doInBackground() {

        try {
            // call0 runs before call1, and if it throws, call1 is skipped and control goes
            // straight to the catch block.
            call0(owner);

            call1(owner.controller, password);

        } catch (Exception ex) {
            // Only Exception instances land here, including checked ones rethrown through
            // Linkage.pass. An Error such as a LinkageError from Linkage.get is not recorded, so
            // done then sees failure as null.
            failure = ex;

            // Logs the exception with its stack trace. The stored failure is what done acts on
            // later.
            PinForm.LOG.error(f$i.Q(""), ex);
        }

        // The SwingWorker result is not used, because done reads the failure field instead of
        // calling get().
        return null;
    }


    /**
     * Update the ui with the outcome of the installation.
     */
    @Override
    public final void done() {
        // call2 receives the owner first, whichever branch follows.
        call2(owner);

        // A null failure means call0 and call1 both returned normally.
        if (failure == null) {
            // The certificate CN is read from the KeyMaster singleton only after the installation
            // steps have completed.
            es.zensavia.transport.key.KeyMaster info = es.zensavia.transport.key.KeyMaster.getInstance();
            final String certificateCN = info.getCertificateCN();

            // The JLabel that call4 obtains from the owner is passed to call3 with a text and then
            // to call5 with true.
            Object label = call4(owner);
            call3(label, f$i.Q(""));

            call5(label, true);
            Object checkBox = call7(owner);
            call6(checkBox, true);

            // Evaluation runs inside out. call10 appends the CN to a builder seeded with a prefix,
            // call9 turns the returned StringBuilder into a String, and call8 applies that String
            // to the checkbox from call7.
            call8(checkBox, call9(call10(new StringBuilder(f$i.Q("")), certificateCN)));
        } else {


            // Failure branch: the JLabel from call12 receives false through call11, and the
            // checkbox from call14 receives false through both call13 and call15.
            call11(call12(owner), false);
            Object checkBox = call14(owner);
            call13(checkBox, false);
            call15(checkBox, false);

            // call16 derives a String from the stored exception, and call17 passes that text to
            // the owner's controller.
            final String msg = call16(failure);
            call17(owner.controller, msg);
        }
    }

    /**
     * Bootstrap for the call sites below: decodes the declaring class,
     * member name and descriptor from the encoded argument and binds the
     * matching method handle.
     */
    private static Object MR(MethodHandles.Lookup caller, String name, MethodType type, String args) {
        // state starts at 0 so the loop body runs once, and the try sets it to 2 at once. If any
        // step throws, continue re-tests the loop condition, finds 2, leaves the loop and reaches
        // the BootstrapMethodError below. A failed lookup is therefore never retried.
        int state = 0;
        while (state == 0) {
            MethodHandle target;
            try {
                state = 2;
                int first = 0;
                int second = 0;
                int third = 0;
                int fourth = 0;
                int[] key = new int[4];
                char[] nameChars = name.toCharArray();
                // Each key word packs two name characters, the higher-indexed one in the upper 16
                // bits. For example, characters 'a' (0x61) at index 0 and 'b' (0x62) at index 1
                // give key[0] = 0x00620061. A name shorter than eight characters throws here and
                // ends in BootstrapMethodError.
                key[0] = nameChars[1] << 16 | nameChars[0];
                key[1] = nameChars[3] << 16 | nameChars[2];
                key[2] = nameChars[5] << 16 | nameChars[4];
                key[3] = nameChars[7] << 16 | nameChars[6];
                char[] decoded = args.toCharArray();
                int length = decoded.length;
                // Each character is XORed with 16 bits taken from one of four running ints. XOR is
                // its own inverse, so the same routine both encodes and decodes.
                for (int index = 0; index < length; index++) {
                    // refresh the keystream every eight characters
                    if (index % 8 == 0) {
                        // The 48 rounds (0 to 47) mix the four ints with key[round % 4] + round.
                        // first through fourth are not reset between blocks, so each block of
                        // eight characters depends on every block before it.
                        for (int round = 0; round <= 47; round++) {
                            second += first + (first << 6 ^ first >> 8) + (key[round % 4] + round);
                            first += second + (second << 6 ^ second >> 8) + (key[round % 4] + round);
                            fourth += third + (third << 6 ^ third >> 8) + (key[round % 4] + round);
                            third += fourth + (fourth << 6 ^ fourth >> 8) + (key[round % 4] + round);
                        }
                    }
                    switch (index % 8) {
                        case 0:
                            // The arithmetic shift moves bits 16 to 31 of first down, and the char
                            // cast keeps only those 16 bits. Cases for second and fourth use their
                            // low 16 bits instead.
                            decoded[index] = (char) (first >> 16 ^ decoded[index]);
                            break;
                        case 1:
                            decoded[index] = (char) (second ^ decoded[index]);
                            break;
                        case 2:
                            decoded[index] = (char) (third >> 16 ^ decoded[index]);
                            break;
                        case 3:
                            decoded[index] = (char) (fourth ^ decoded[index]);
                            break;
                        case 4:
                            decoded[index] = (char) (first >> 16 ^ decoded[index]);
                            break;
                        case 5:
                            decoded[index] = (char) (second ^ decoded[index]);
                            break;
                        case 6:
                            decoded[index] = (char) (third >> 16 ^ decoded[index]);
                            break;
                        case 7:
                            decoded[index] = (char) (fourth ^ decoded[index]);
                            break;
                        default:
                            break;
                    }
                }
                // layout: kind, class name length, class name, member name length, member name, descriptor
                Class<?> declaring = Class.forName(new String(decoded, 2, decoded[1]));
                MethodHandle resolved;
                switch (decoded[0]) {
                    // 0xB8 is the invokestatic opcode
                    case '\u00b8':
                        // The descriptor is parsed with InstallWorker's class loader, so the types
                        // it names must be visible to that loader.
                        resolved = caller.findStatic(declaring, new String(decoded, decoded[1] + 3, decoded[decoded[1] + 2]),
                                MethodType.fromMethodDescriptorString(new String(decoded, decoded[1] + decoded[decoded[1] + 2] + 3,
                                decoded.length - (decoded[1] + decoded[decoded[1] + 2] + 3)), InstallWorker.class.getClassLoader()));
                        break;
                    default:
                        // Any kind other than 0xB8 is looked up as a virtual method, so the
                        // receiver becomes the handle's first parameter.
                        resolved = caller.findVirtual(declaring, new String(decoded, decoded[1] + 3, decoded[decoded[1] + 2]),
                                MethodType.fromMethodDescriptorString(new String(decoded, decoded[1] + decoded[decoded[1] + 2] + 3,
                                decoded.length - (decoded[1] + decoded[decoded[1] + 2] + 3)), InstallWorker.class.getClassLoader()));
                        break;
                }
                // asType adapts the handle to the type the helper asked for. An impossible
                // conversion throws WrongMethodTypeException, which is caught above and ends in
                // BootstrapMethodError.
                target = resolved.asType(type);
            } catch (Exception ex) {
                continue;
            }
            // The target of a ConstantCallSite can never change, so caching the site in a cell
            // caches the resolved method.
            return new ConstantCallSite(target);
        }
        throw new BootstrapMethodError();
    }

    /**
     * call0 uses slot 0 and the type (Object)void. The same steps repeat in every callN helper,
     * each with its own fixed slot.
     */
    private static void call0(Object module) {
        Linkage site = Linkage.cells.get(0);

        // Two threads may both find the slot empty and both build a site, but keep's compareAndSet
        // stores only the first, and both then use the stored entry.
        if (site == null) {
            try {
                site = Linkage.keep(
                    0,
                    Linkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        typeObjectVoid(),
                        ""
                    ),
                    null
                );
            } catch(LinkageError error) {
                // A linkage failure is cached as well, so every later call rethrows the same error
                // through Linkage.get instead of retrying.
                site = Linkage.keep(0, null, error);
            }
        }

        // invokeExact needs the call's static types to match the site type exactly, here
        // (Object)void. Anything the target throws is rethrown unwrapped by Linkage.pass.
        try {
            ((CallSite) site.get()).getTarget().invokeExact(module);
        } catch(Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * Slot 1 caches the handle to the static bootstrap method found in InstallWorker. Every helper
     * shares it, so the lookup happens at most once, barring a race.
     */
    private static MethodHandle bootstrapHandle() {
        final Linkage site = Linkage.cells.get(1);

        if (site == null) {
            try {
                return (MethodHandle) Linkage.keep(
                    1,
                    MethodHandles.lookup().findStatic(
                        InstallWorker.class,
                        "",
                        bootstrapType()
                    ),
                    null
                ).get();
            } catch(ReflectiveOperationException error) {
                // A reflective failure is converted into the matching LinkageError, then cached
                // and rethrown by get().
                return (MethodHandle) Linkage.keep(1, null, Linkage.failure(error)).get();
            } catch(LinkageError error) {
                return (MethodHandle) Linkage.keep(1, null, error).get();
            }
        }

        return (MethodHandle) site.get();
    }

    /**
     * These parameters match MR: lookup, name, requested type and encoded argument.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(
            Object.class,
            new Class<?>[] {
                MethodHandles.Lookup.class,
                String.class,
                MethodType.class,
                String.class
            }
        );
    }

    /**
     * The site type shared by call0 and call2 takes one Object and returns nothing.
     */
    private static MethodType typeObjectVoid() {
        return MethodType.methodType(
            void.class,
            new Class<?>[] {
                Object.class
            }
        );
    }

    /**
     * call1 uses slot 2. The char array reaches the target as the same reference, with no copy
     * made here.
     */
    private static void call1(Object module, char[] data) {
        Linkage site = Linkage.cells.get(2);

        if (site == null) {
            try {
                site = Linkage.keep(
                    2,
                    Linkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        typeObjectCharsVoid(),
                        ""
                    ),
                    null
                );
            } catch(LinkageError error) {
                site = Linkage.keep(2, null, error);
            }
        }

        try {
            ((CallSite) site.get()).getTarget().invokeExact(module, data);
        } catch(Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    private static MethodType typeObjectCharsVoid() {
        return MethodType.methodType(
            void.class,
            new Class<?>[] {
                Object.class,
                char[].class
            }
        );
    }

    /**
     * call2 uses slot 3 with the same one-argument void type as call0.
     */
    private static void call2(Object module) {
        Linkage site = Linkage.cells.get(3);

        if (site == null) {
            try {
                site = Linkage.keep(
                    3,
                    Linkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        typeObjectVoid(),
                        ""
                    ),
                    null
                );
            } catch(LinkageError error) {
                site = Linkage.keep(3, null, error);
            }
        }

        try {
            ((CallSite) site.get()).getTarget().invokeExact(module);
        } catch(Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * call3 uses slot 4 and passes two Objects with no result.
     */
    private static void call3(Object module, Object value) {
        Linkage site = Linkage.cells.get(4);

        if (site == null) {
            try {
                site = Linkage.keep(
                    4,
                    Linkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        typeObjectObjectVoid(),
                        ""
                    ),
                    null
                );
            } catch(LinkageError error) {
                site = Linkage.keep(4, null, error);
            }
        }

        try {
            ((CallSite) site.get()).getTarget().invokeExact(module, value);
        } catch(Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    private static MethodType typeObjectObjectVoid() {
        return MethodType.methodType(
            void.class,
            new Class<?>[] {
                Object.class,
                Object.class
            }
        );
    }

    /**
     * call4 uses slot 5, and its site must return JLabel.
     */
    private static JLabel call4(Object module) {
        Linkage site = Linkage.cells.get(5);

        if (site == null) {
            try {
                site = Linkage.keep(
                    5,
                    Linkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        typeObjectJLabel(),
                        ""
                    ),
                    null
                );
            } catch(LinkageError error) {
                site = Linkage.keep(5, null, error);
            }
        }

        try {
            // The (JLabel) cast sets the symbolic return type that invokeExact checks, so it must
            // match typeObjectJLabel exactly.
            return (JLabel) ((CallSite) site.get()).getTarget().invokeExact(module);
        } catch(Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    private static MethodType typeObjectJLabel() {
        return MethodType.methodType(
            JLabel.class,
            new Class<?>[] {
                Object.class
            }
        );
    }

    /**
     * call5 uses slot 6 and passes a primitive boolean, which the site type keeps unboxed.
     */
    private static void call5(Object module, boolean value) {
        Linkage site = Linkage.cells.get(6);

        if (site == null) {
            try {
                site = Linkage.keep(
                    6,
                    Linkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        typeObjectBooleanVoid(),
                        ""
                    ),
                    null
                );
            } catch(LinkageError error) {
                site = Linkage.keep(6, null, error);
            }
        }

        try {
            ((CallSite) site.get()).getTarget().invokeExact(module, value);
        } catch(Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    private static MethodType typeObjectBooleanVoid() {
        return MethodType.methodType(
            void.class,
            new Class<?>[] {
                Object.class,
                boolean.class
            }
        );
    }

    /**
     * call6 uses slot 7 with the same (Object, boolean)void type as call5.
     */
    private static void call6(Object module, boolean value) {
        Linkage site = Linkage.cells.get(7);

        if (site == null) {
            try {
                site = Linkage.keep(
                    7,
                    Linkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        typeObjectBooleanVoid(),
                        ""
                    ),
                    null
                );
            } catch(LinkageError error) {
                site = Linkage.keep(7, null, error);
            }
        }

        try {
            ((CallSite) site.get()).getTarget().invokeExact(module, value);
        } catch(Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * call7 uses slot 8, and its site must return JCheckBox.
     */
    private static JCheckBox call7(Object module) {
        Linkage site = Linkage.cells.get(8);

        if (site == null) {
            try {
                site = Linkage.keep(
                    8,
                    Linkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        typeObjectJCheckBox(),
                        ""
                    ),
                    null
                );
            } catch(LinkageError error) {
                site = Linkage.keep(8, null, error);
            }
        }

        try {
            return (JCheckBox) ((CallSite) site.get()).getTarget().invokeExact(module);
        } catch(Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    private static MethodType typeObjectJCheckBox() {
        return MethodType.methodType(
            JCheckBox.class,
            new Class<?>[] {
                Object.class
            }
        );
    }

    /**
     * call8 uses slot 9. done passes it the checkbox and the built String, both typed as Object.
     */
    private static void call8(Object module, Object value) {
        Linkage site = Linkage.cells.get(9);

        if (site == null) {
            try {
                site = Linkage.keep(
                    9,
                    Linkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        typeObjectObjectVoid(),
                        ""
                    ),
                    null
                );
            } catch(LinkageError error) {
                site = Linkage.keep(9, null, error);
            }
        }

        try {
            ((CallSite) site.get()).getTarget().invokeExact(module, value);
        } catch(Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * call9 uses slot 10 and returns a String derived from its single argument.
     */
    private static String call9(Object text) {
        Linkage site = Linkage.cells.get(10);

        if (site == null) {
            try {
                site = Linkage.keep(
                    10,
                    Linkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        typeObjectString(),
                        ""
                    ),
                    null
                );
            } catch(LinkageError error) {
                site = Linkage.keep(10, null, error);
            }
        }

        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(text);
        } catch(Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    private static MethodType typeObjectString() {
        return MethodType.methodType(
            String.class,
            new Class<?>[] {
                Object.class
            }
        );
    }

    /**
     * call10 uses slot 11 and returns a StringBuilder, which done passes on to call9.
     */
    private static StringBuilder call10(Object builder, Object value) {
        Linkage site = Linkage.cells.get(11);

        if (site == null) {
            try {
                site = Linkage.keep(
                    11,
                    Linkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        typeObjectObjectStringBuilder(),
                        ""
                    ),
                    null
                );
            } catch(LinkageError error) {
                site = Linkage.keep(11, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) site.get()).getTarget().invokeExact(builder, value);
        } catch(Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    private static MethodType typeObjectObjectStringBuilder() {
        return MethodType.methodType(
            StringBuilder.class,
            new Class<?>[] {
                Object.class,
                Object.class
            }
        );
    }

    /**
     * call11 uses slot 12 and takes the label from call12 together with a boolean.
     */
    private static void call11(Object module, boolean value) {
        Linkage site = Linkage.cells.get(12);

        if (site == null) {
            try {
                site = Linkage.keep(
                    12,
                    Linkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        typeObjectBooleanVoid(),
                        ""
                    ),
                    null
                );
            } catch(LinkageError error) {
                site = Linkage.keep(12, null, error);
            }
        }

        try {
            ((CallSite) site.get()).getTarget().invokeExact(module, value);
        } catch(Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * call12 uses slot 13 and returns a JLabel through the same exact-cast rule as call4.
     */
    private static JLabel call12(Object module) {
        Linkage site = Linkage.cells.get(13);

        if (site == null) {
            try {
                site = Linkage.keep(
                    13,
                    Linkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        typeObjectJLabel(),
                        ""
                    ),
                    null
                );
            } catch(LinkageError error) {
                site = Linkage.keep(13, null, error);
            }
        }

        try {
            return (JLabel) ((CallSite) site.get()).getTarget().invokeExact(module);
        } catch(Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * call13 uses slot 14 with the (Object, boolean)void type.
     */
    private static void call13(Object module, boolean value) {
        Linkage site = Linkage.cells.get(14);

        if (site == null) {
            try {
                site = Linkage.keep(
                    14,
                    Linkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        typeObjectBooleanVoid(),
                        ""
                    ),
                    null
                );
            } catch(LinkageError error) {
                site = Linkage.keep(14, null, error);
            }
        }

        try {
            ((CallSite) site.get()).getTarget().invokeExact(module, value);
        } catch(Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * call14 uses slot 15 and returns a JCheckBox.
     */
    private static JCheckBox call14(Object module) {
        Linkage site = Linkage.cells.get(15);

        if (site == null) {
            try {
                site = Linkage.keep(
                    15,
                    Linkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        typeObjectJCheckBox(),
                        ""
                    ),
                    null
                );
            } catch(LinkageError error) {
                site = Linkage.keep(15, null, error);
            }
        }

        try {
            return (JCheckBox) ((CallSite) site.get()).getTarget().invokeExact(module);
        } catch(Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * call15 uses slot 16 and is the second boolean call applied to the failure-branch checkbox.
     */
    private static void call15(Object module, boolean value) {
        Linkage site = Linkage.cells.get(16);

        if (site == null) {
            try {
                site = Linkage.keep(
                    16,
                    Linkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        typeObjectBooleanVoid(),
                        ""
                    ),
                    null
                );
            } catch(LinkageError error) {
                site = Linkage.keep(16, null, error);
            }
        }

        try {
            ((CallSite) site.get()).getTarget().invokeExact(module, value);
        } catch(Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * call16 uses slot 17 and maps the stored exception to a String.
     */
    private static String call16(Object throwable) {
        Linkage site = Linkage.cells.get(17);

        if (site == null) {
            try {
                site = Linkage.keep(
                    17,
                    Linkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        typeObjectString(),
                        ""
                    ),
                    null
                );
            } catch(LinkageError error) {
                site = Linkage.keep(17, null, error);
            }
        }

        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(throwable);
        } catch(Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * call17 uses slot 18, the last cell, so cells needs 19 entries.
     */
    private static void call17(Object module, Object value) {
        Linkage site = Linkage.cells.get(18);

        if (site == null) {
            try {
                site = Linkage.keep(
                    18,
                    Linkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        typeObjectObjectVoid(),
                        ""
                    ),
                    null
                );
            } catch(LinkageError error) {
                site = Linkage.keep(18, null, error);
            }
        }

        try {
            ((CallSite) site.get()).getTarget().invokeExact(module, value);
        } catch(Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * Each instance holds either a resolved value or the LinkageError from resolving it, and never
     * changes after construction.
     */
    private static final class Linkage {
        /**
         * The cells are indexed by the fixed slot numbers: 0 for call0, 1 for the bootstrap
         * handle, and 2 through 18 for call1 through call17.
         */
        static final AtomicReferenceArray<Linkage> cells =
            new AtomicReferenceArray<>(19);
        final Object value;
        final LinkageError error;

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(final int index, final Object value, final LinkageError error) {
            // Only the first writer for an index wins. Later calls read back whatever was stored,
            // whether a value or an error.
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }

        /**
         * A cached error is thrown again on every access, so callers never see a half-built value.
         */
        Object get() {
            if (error != null) {
                throw error;
            }

            return value;
        }

        /**
         * arguments[2] is the requested MethodType. A bootstrap that returns something other than
         * a CallSite, or a site with a different target type, is rejected.
         */
        static Object site(final MethodHandle bootstrap, final Object... arguments) {
            try {
                final Object result = bootstrap.invokeWithArguments(arguments);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }

                if (!((CallSite) result).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }

                return result;
            } catch(final Error failure) {
                // Errors, LinkageError among them, pass through unchanged, while any other
                // Throwable is wrapped in BootstrapMethodError.
                throw failure;
            } catch(final Throwable failure) {
                throw new BootstrapMethodError(failure);
            }
        }

        /**
         * This requires at least two parameters with a Lookup first. The identity handle over the
         * class in arguments[2] casts the bootstrap result to that class, and a wrong type
         * surfaces as BootstrapMethodError.
         */
        static Object constant(final MethodHandle bootstrap, final Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 ||
                    bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }

                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch(final Error failure) {
                throw failure;
            } catch(final Throwable failure) {
                throw new BootstrapMethodError(failure);
            }
        }

        /**
         * A LinkageError cause is returned as it is. Otherwise the exception type picks the error,
         * defaulting to IncompatibleClassChangeError. For example, a NoSuchMethodException with no
         * cause becomes a NoSuchMethodError whose cause is that exception.
         */
        static LinkageError failure(final ReflectiveOperationException failure) {
            if (failure.getCause() instanceof LinkageError) {
                return (LinkageError) failure.getCause();
            }

            LinkageError error = new IncompatibleClassChangeError(failure.getMessage());
            if (failure instanceof IllegalAccessException) {
                error = new IllegalAccessError(failure.getMessage());
            }

            if (failure instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(failure.getMessage());
            }

            if (failure instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(failure.getMessage());
            }

            error.initCause(failure.getCause() == null ? failure : failure.getCause());
            return error;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(final Throwable failure) throws T {
            throw (T) failure;
        }
    }
}
