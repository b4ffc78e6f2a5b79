/*
 * Supplies stored proxy credentials to java.net.Authenticator, turning the password into a char[]
 * through a call site that is linked lazily on first use. invokeSite looks up cell 0 of
 * Linkage.cells and, when it is empty, runs the bootstrap wn (found through bootstrapHandle, cell
 * 1) to decode a packed descriptor into a static or virtual method handle. Each link result,
 * success or LinkageError, is stored once with compareAndSet and reused, so concurrent first calls
 * agree on one outcome. A failed link is rethrown on every later call.
 */
package ru.branora.keytool.a;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.concurrent.atomic.AtomicReferenceArray;

final class ProxyAuthenticator extends Authenticator {
    /**
     * Both values are held as given, and null is not checked here; the password is converted again
     * on every authentication request.
     */
    private String user;
    private String password;
    // ConnectionSetup reaches the string helper e$d under this name.
    static final e$d d = null;

    ProxyAuthenticator(String user, String password) {
        this.user = user;
        this.password = password;
    }

    /**
     * Supplies the stored user name and password.
     */
    @Override
    protected final PasswordAuthentication getPasswordAuthentication() {
        // The linked target receives the String password and its result is cast to char[]. A
        // linkage failure or a target returning another type surfaces here as an error or
        // ClassCastException.
        return new PasswordAuthentication(user, (char[]) invokeSite(password));
    }

    // Bootstrap: decodes the packed descriptor (kind, owner class, method name, method type) and links it.
    private static Object wn(Object lookup, Object name, Object type, Object encoded) {
        try {
            int state0 = 0;
            int state1 = 0;
            int state2 = 0;
            int state3 = 0;
            // The 128-bit key is packed from the first eight chars of the name, two chars per int
            // with the higher index in the upper 16 bits; a shorter name throws
            // ArrayIndexOutOfBoundsException, which becomes BootstrapMethodError below.
            int[] key = new int[4];
            char[] keyChars;
            try {
                keyChars = (char[]) name;
            } catch (Exception notChars) {
                keyChars = ((String) name).toCharArray();
            }
            key[0] = keyChars[1] << 16 | keyChars[0];
            key[1] = keyChars[3] << 16 | keyChars[2];
            key[2] = keyChars[5] << 16 | keyChars[4];
            key[3] = keyChars[7] << 16 | keyChars[6];
            char[] data;
            try {
                data = (char[]) encoded;
            } catch (Exception notChars) {
                data = ((String) encoded).toCharArray();
            }
            int length = data.length;
            for (int index = 0; index < length; index++) {
                // Every eighth char (index 0, 8, 16, ...) the four state words advance by 48
                // mixing rounds, so one state refresh covers a block of eight chars.
                if (index % 8 == 0) {
                    for (int round = 0; round <= 47; round++) {
                        state1 += state0 + (state0 << 6 ^ state0 >> 8) + (key[round % 4] + round);
                        state0 += state1 + (state1 << 6 ^ state1 >> 8) + (key[round % 4] + round);
                        state3 += state2 + (state2 << 6 ^ state2 >> 8) + (key[round % 4] + round);
                        state2 += state3 + (state3 << 6 ^ state3 >> 8) + (key[round % 4] + round);
                    }
                }
                // Within a block, even positions are XORed with the upper 16 bits of state0 or
                // state2, odd positions with the lower 16 bits of state1 or state3. The chars are
                // changed in place in data.
                switch (index % 8) {
                    case 0:
                        data[index] = (char) (state0 >> 16 ^ data[index]);
                        break;
                    case 1:
                        data[index] = (char) (state1 ^ data[index]);
                        break;
                    case 2:
                        data[index] = (char) (state2 >> 16 ^ data[index]);
                        break;
                    case 3:
                        data[index] = (char) (state3 ^ data[index]);
                        break;
                    case 4:
                        data[index] = (char) (state0 >> 16 ^ data[index]);
                        break;
                    case 5:
                        data[index] = (char) (state1 ^ data[index]);
                        break;
                    case 6:
                        data[index] = (char) (state2 >> 16 ^ data[index]);
                        break;
                    case 7:
                        data[index] = (char) (state3 ^ data[index]);
                        break;
                    default:
                        break;
                }
            }
            // Decoded layout: data[0] is the kind, data[1] the owner-name length, then the owner
            // name, one name-length char, the method name and the rest as descriptor. For example,
            // with data[1] = 5 the owner is chars 2 to 6, the name length sits at index 7 and the
            // name starts at 8; a name length of 3 puts the descriptor at 11.
            Class<?> owner = Class.forName(new String(data, 2, data[1]));
            MethodHandle handle;
            switch (data[0]) {
                case '\u00b8':
                    handle = ((MethodHandles.Lookup) lookup)
                            .findStatic(owner, new String(data, data[1] + 3, data[data[1] + 2]),
                                    MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3,
                                            data.length - (data[1] + data[data[1] + 2] + 3)), ProxyAuthenticator.class.getClassLoader()));
                    break;
                default:
                    handle = ((MethodHandles.Lookup) lookup)
                            .findVirtual(owner, new String(data, data[1] + 3, data[data[1] + 2]),
                                    MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3,
                                            data.length - (data[1] + data[data[1] + 2] + 3)), ProxyAuthenticator.class.getClassLoader()));
                    break;
            }
            // asType adapts the handle to the call-site type passed in, so Linkage.site's exact
            // type comparison holds.
            return new ConstantCallSite(handle.asType((MethodType) type));
        } catch (Exception failure) {
            // Any exception, including class lookup, access or cast failures, becomes a
            // BootstrapMethodError with no cause attached.
            throw new BootstrapMethodError();
        }
    }

    private static Object invokeSite(Object argument) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // The call-site type comes from invokeType(), which is (Object)Object, and the
                // target is checked against it in Linkage.site.
                linked = Linkage.keep(0,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", invokeType(),
                                ""), null);
            } catch (LinkageError error) {
                // A LinkageError is stored as well, so later calls rethrow it without trying to
                // link again.
                linked = Linkage.keep(0, null, error);
            }
        }

        try {
            // invokeExact needs the exact (Object)Object shape, which is why the argument is
            // passed as Object and the result is cast to Object.
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(argument);
        } catch (Throwable thrown) {
            // pass rethrows the original throwable unchanged, checked ones included, without
            // wrapping.
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                // A missing or inaccessible bootstrap comes out as ReflectiveOperationException;
                // it is mapped to a LinkageError so that it can be stored in the cell.
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(ProxyAuthenticator.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }

        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = new Class<?>[]{Object.class, Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType invokeType() {
        Class<?>[] parameters = new Class<?>[]{Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static final class Linkage {
        /**
         * Cell 0 holds the linked call site and cell 1 the bootstrap handle. Each cell is filled
         * at most once.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(2);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // Only the first writer succeeds; a losing thread returns the winner's entry, not its
            // own.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (this.error != null) {
                // A stored failure is rethrown as the same error instance on every call.
                throw this.error;
            } else {
                return this.value;
            }
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                // The bootstrap must yield a CallSite whose target type equals arguments[2], the
                // type given to it; otherwise ClassCastException or WrongMethodTypeException is
                // raised and wrapped.
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return made;
                }
            } catch (Error error) {
                // Errors, such as the BootstrapMethodError from wn, pass through unchanged; other
                // throwables are wrapped in BootstrapMethodError.
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // The bootstrap has to take at least two parameters with Lookup first; the result
                // is then checked against the class in arguments[2] through an identity handle.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                } else {
                    return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError cause is returned as it is. Otherwise the error type follows the
            // exception: IllegalAccessError, NoSuchMethodError or NoSuchFieldError, and
            // IncompatibleClassChangeError for any other.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            } else {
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

                // The cause is the original exception's own cause when it has one, and the
                // exception itself when it does not.
                error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
                return error;
            }
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // The unchecked cast to T lets a checked throwable leave without being declared; the
            // RuntimeException return type lets callers write throw pass(...).
            throw (T) thrown;
        }
    }
}
