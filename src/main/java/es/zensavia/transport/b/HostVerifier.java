/*
 * Implements hostname verification by handing both the choice of check and the comparison itself
 * to methods that are found at run time rather than named in the code. Each helper called from
 * verify asks the bootstrap method for a call site on first use. It caches either that site or the
 * linkage failure in one slot of a shared five-slot array, and after that invokes the cached
 * target directly. The bootstrap derives a four-int key from its target constants and unmasks its
 * argument characters with it. From those characters it reads the member kind, owning class,
 * member name and descriptor to look up. Slot 1 holds the bootstrap handle itself and must resolve
 * before any call-site slot can.
 */
package es.zensavia.transport.b;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

final class HostVerifier implements HostnameVerifier {

    /**
     * Passed as the sole argument to the slot 0 and slot 3 call sites; only the constructor
     * assigns it in this class.
     */
    private Owner owner;

    HostVerifier(Owner owner) {
        this.owner = owner;
    }

    @Override
    public final boolean verify(String hostname, SSLSession session) {
        // A non-null result from the slot 0 call site selects the instance path, which compares
        // the slot 3 result with the hostname; a null result falls back to the slot 4 check
        // against the static Owner.owner.
        if (lookupName(owner) != null) {
            return matches(peerName(owner), hostname);
        }
        return staticMatches(Owner.owner, hostname);
    }

    /**
     * Decodes the packed target (kind, class name, method name, descriptor)
     * and links it as a constant call site.
     */
    private static Object bootstrap(Object lookup, Object targetConstants, Object callSiteType, Object argumentTypeConstants) {
        try {
            String name;
            // Accepts either a char array or a String; only the first eight characters are read,
            // to build the key.
            char[] targetChars = targetConstants instanceof char[]
                    ? (char[]) targetConstants
                    : ((String) targetConstants).toCharArray();
            // Each key word packs two characters, odd index high and even index low, so chars
            // 0x0001 and 0x0002 give key[0] = 0x00020001; fewer than eight characters throws an
            // index exception, which the catch below turns into BootstrapMethodError.
            int[] key = new int[4];
            key[0] = (targetChars[1] << 16) | targetChars[0];
            key[1] = (targetChars[3] << 16) | targetChars[2];
            key[2] = (targetChars[5] << 16) | targetChars[4];
            key[3] = (targetChars[7] << 16) | targetChars[6];
            // The four state words start at zero and carry over between blocks, so the mask for
            // each block depends on every earlier round.
            int a = 0;
            int b = 0;
            int c = 0;
            int d = 0;
            // When a char array is passed in, it is unmasked in place, so the caller's array is
            // changed.
            char[] charArray = argumentTypeConstants instanceof char[]
                    ? (char[]) argumentTypeConstants
                    : ((String) argumentTypeConstants).toCharArray();
            for (int i = 0, charArrayLength = charArray.length; i < charArrayLength; i++) {
                if (i % 8 == 0) {
                    // At the start of each eight-character block, 48 mixing rounds advance the
                    // state, adding key[j % 4] + j at each step.
                    for (int j = 0; j <= 47; j++) {
                        a += b + ((b << 6) ^ (b >> 8)) + (key[j % 4] + j);
                        b += a + ((a << 6) ^ (a >> 8)) + (key[j % 4] + j);
                        c += d + ((d << 6) ^ (d >> 8)) + (key[j % 4] + j);
                        d += c + ((c << 6) ^ (c >> 8)) + (key[j % 4] + j);
                    }
                }
                // The compound XOR on a char keeps only the low 16 bits, so positions 0 and 4 take
                // bits 16 to 31 of b, positions 2 and 6 the same bits of d, and the others the low
                // halves of a and c.
                switch (i % 8) {
                    case 0:
                        charArray[i] ^= b >> 16;
                        break;
                    case 1:
                        charArray[i] ^= a;
                        break;
                    case 2:
                        charArray[i] ^= d >> 16;
                        break;
                    case 3:
                        charArray[i] ^= c;
                        break;
                    case 4:
                        charArray[i] ^= b >> 16;
                        break;
                    case 5:
                        charArray[i] ^= a;
                        break;
                    case 6:
                        charArray[i] ^= d >> 16;
                        break;
                    case 7:
                        charArray[i] ^= c;
                        break;
                }
            }
            Class<?> targetClass;
            // Unmasked layout: char 0 is the kind, char 1 the class name length L, the name fills
            // chars 2 to L+1, char L+2 is the member name length M, and the descriptor runs from
            // L+M+3 to the end; with L = 5 the member name length sits at index 7 and the name
            // starts at 8.
            targetClass = Class.forName(new String(charArray, 2, charArray[1]));
            name = new String(charArray, (charArray[1] + 3), charArray[(charArray[1] + 2)]);
            MethodType methodType = MethodType.fromMethodDescriptorString(new String(charArray, charArray[1] + charArray[charArray[1] + 2] + 3, charArray.length - (charArray[1] + charArray[charArray[1] + 2] + 3)), (HostVerifier.class.getClassLoader()));
            MethodHandle mh;
            // 0xB8 is the invokestatic opcode; anything else is linked as a virtual call.
            if (charArray[0] == '\u00b8') {
                mh = ((MethodHandles.Lookup)lookup).findStatic(targetClass, name, methodType);
            } else {
                mh = ((MethodHandles.Lookup)lookup).findVirtual(targetClass, name, methodType);
            }
            // asType adapts the handle to the call-site type, which Linkage.site then checks by
            // equality; a constant site never retargets, so caching it is sound.
            return new ConstantCallSite(mh.asType((MethodType)callSiteType));
        } catch (Exception exception) {
            throw new BootstrapMethodError();
        }
    }

    private static final class Linkage {

        /** Memoized call sites and values, one slot per call site. */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(5);

        final Object value;
        final LinkageError error;

        /**
         * Callers pass either a value with a null error or a null value with an error.
         */
        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /** Stores the computed entry, tolerating a concurrent first resolution. */
        static Linkage keep(int slot, Object value, LinkageError error) {
            // Only the first compareAndSet on an empty slot succeeds; a thread that loses the race
            // drops its own entry and returns the winner's, so every thread sees one entry per
            // slot.
            cells.compareAndSet(slot, null, new Linkage(value, error));
            return cells.get(slot);
        }

        /** Returns the stored value, and throws a stored linkage error. */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Produces an indy call site, checking that the bootstrap returned a
         * call site of the expected type.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                // The arguments arrive as lookup, name, type and constant, matching the four
                // Object parameters of the bootstrap.
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // args[2] is the expected type; the later invokeExact calls need an exact match,
                // so a mismatch is rejected here at link time.
                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Produces a condy value, by invoking its bootstrap method, coercing
         * the result to the expected type.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                MethodType type = bootstrap.type();
                // Rejects a bootstrap that does not take a Lookup first and at least one further
                // argument.
                if (type.parameterCount() < 2
                        || type.parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // An identity handle for the expected class casts the bootstrap result, so a wrong
                // type fails here.
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap
                        .invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /** Converts the reflective linkage failures to their JVM error types. */
        static LinkageError failure(ReflectiveOperationException e) {
            // A LinkageError cause is returned as is, not wrapped.
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            // Later checks overwrite earlier ones; any other reflective failure, such as a missing
            // class, stays IncompatibleClassChangeError.
            if (e instanceof IllegalAccessException) {
                error = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(e.getMessage());
            }
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        /** Rethrows a throwable, undeclared if need be. */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            // The cast is erased and never checked at run time, so checked throwables escape
            // undeclared; the return type lets callers write throw pass(t) so the compiler sees
            // the path end.
            throw (T) t;
        }
    }

    /** Resolves slot 1, the handle to the bootstrap method. */
    private static MethodHandle linkHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                // Failures are cached too, so every later call rethrows the same error without
                // retrying the lookup.
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(HostVerifier.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                linked = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linked = Linkage.keep(1, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }

    /** The bootstrap method type. */
    private static MethodType bootstrapType() {
        Class<?>[] parameterTypes = {
                Object.class,
                Object.class,
                Object.class,
                Object.class
        };
        // Four Object parameters and an Object result, matching the bootstrap method's declared
        // signature.
        return MethodType.methodType(Object.class, parameterTypes);
    }

    /** The call site type (Object)String. */
    private static MethodType stringFromObjectType() {
        Class<?>[] parameterTypes = {
                Object.class
        };
        return MethodType.methodType(String.class, parameterTypes);
    }

    /** Links call site slot 0 and invokes it. */
    private static String lookupName(Object constantReference) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Slot 0 needs slot 1 resolved first; stringFromObjectType is the type that the
                // linked target must have exactly.
                linked = Linkage.keep(0, Linkage.site(linkHandle(), MethodHandles.lookup(), "", stringFromObjectType(), ""), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(0, null, e);
            }
        }
        try {
            // The String cast and the Object argument form the exact (Object)String type that
            // invokeExact requires.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(constantReference);
        } catch (Throwable t) {
            // Exceptions thrown by the target propagate unwrapped through pass.
            throw Linkage.pass(t);
        }
    }

    /** The call site type (Object, Object)boolean. */
    private static MethodType matchType() {
        Class<?>[] parameterTypes = {
                Object.class,
                Object.class
        };
        return MethodType.methodType(boolean.class, parameterTypes);
    }

    /** Links call site slot 2 and invokes it. */
    private static boolean matches(Object argument1, Object argument2) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                // Uses matchType, so the target must be exactly (Object, Object)boolean.
                linked = Linkage.keep(2, Linkage.site(linkHandle(), MethodHandles.lookup(), "", matchType(), ""), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(2, null, e);
            }
        }
        try {
            // The boolean cast keeps the call shape identical to matchType; a boxed Boolean would
            // fail invokeExact.
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(argument1, argument2);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /** Links call site slot 3 and invokes it. */
    private static String peerName(Object constantReference) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                // Has the same type as slot 0 but keeps its own slot, so each call site links and
                // caches on its own.
                linked = Linkage.keep(3, Linkage.site(linkHandle(), MethodHandles.lookup(), "", stringFromObjectType(), ""), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(3, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(constantReference);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /** Links call site slot 4 and invokes it. */
    private static boolean staticMatches(Object argument1, Object argument2) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                // Has the same type as slot 2 but links separately into slot 4.
                linked = Linkage.keep(4, Linkage.site(linkHandle(), MethodHandles.lookup(), "", matchType(), ""), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(4, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(argument1, argument2);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

}
