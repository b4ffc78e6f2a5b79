/*
 * Builds key strings from properties resources: firstPart reads one resource and computes a string
 * from it, while assembled joins a product id read from one resource with a serial read from
 * another, zero-padded to six characters. Many calls in these methods go through private linkSite
 * methods. On first use, each one runs bootstrap to decode a method reference, links it as a
 * ConstantCallSite, and caches the site (or the linkage error) in a slot of Linkage.cells shared
 * by all threads. Slot 1 caches the handle to bootstrap itself, which every other slot needs for
 * its first link. loadProperties never returns null: it returns empty properties for an absent
 * resource and whatever was loaded when reading fails.
 */
package ru.branora.keytool.c;

import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyTool {
    private static Logger logger = LoggerFactory.getLogger(KeyTool.class);

    /**
     * Passes the loaded properties and two strings to the site in cell 0 and returns its result;
     * when the resource is absent, the properties are empty.
     */
    public static String firstPart() {
        Properties props = loadProperties(a$f.D(""));
        return linkSite0(props,
                a$f.D(""),
                a$f.D(""));
    }

    public static String assembled() {
        Properties props = loadProperties(c$a.G(""));
        // The product id comes from the site in cell 2, applied to the first resource's
        // properties.
        String productId = linkSite1(props, c$a.G(""), c$a.G(""));
        Properties serialProps = loadProperties(c$a.G(""));
        // leftPad only prepends zeros up to six characters, so "42" becomes "000042", while a
        // seven-character serial is kept whole; a null from the site stays null.
        String serial = StringUtils.leftPad(linkSite2(serialProps, c$a.G(""), c$a.G("")), 6, '0');
        // The innermost builder site receives the new builder and the product id, the next a fixed
        // piece, then the padded serial; site 3 finally yields the result string from the builder,
        // so the order is product id, piece, serial.
        return linkSite3(linkSite4(linkSite5(linkSite6(new StringBuilder(), productId), c$a.G("")), serial));
    }

    /**
     * Loads a properties resource by name relative to this class; only an IOException is caught
     * and logged, while any other throwable from loading propagates to the caller.
     */
    private static Properties loadProperties(String resourceName){
        Properties props = new Properties();

        try {
            // Site 8 receives this class and the resource name and yields the stream, or null when
            // the resource cannot be found.
            InputStream keyFileStream = linkSite7(KeyTool.class, resourceName);
            Throwable primary = null;
            // An absent resource is not an error: the caller simply gets empty properties.
            if(keyFileStream == null) return props;

            try {
                try {
                    // Sites 9 and 10 run in order inside the guarded block, so a failure in either
                    // reaches the close handling below.
                    linkSite9(props, keyFileStream);
                    linkSite10(keyFileStream);
                } catch (Throwable thrown) {
                    // Recording the first failure lets the handler below attach a close failure to
                    // it instead of losing it.
                    primary = thrown;
                    throw thrown;
                }
            } catch (Throwable thrown) {
                // close the stream, keeping a close failure as suppressed
                if (primary != null) {
                    try {
                        linkSite11(keyFileStream);
                    } catch (Throwable closeError) {
                        // Site 13 receives the primary failure and the close failure, so the
                        // exception that is thrown is the primary one.
                        linkSite12(primary, closeError);
                    }
                } else {
                    linkSite13(keyFileStream);
                }
                // Rethrowing the original keeps its type, so an IOException still reaches the
                // outer catch and gets logged, and other throwables leave the method.
                throw thrown;
            }
            // On the normal path the stream is handed to site 14 once loading has finished.
            linkSite14(keyFileStream);
            return props;
        } catch (IOException e) {
            // After a failed read, whatever entries were loaded before the failure are still
            // returned below.
            logger.error(c$a.G(""), resourceName, e);
        }
        return props;
    }

    // Decrypts the encoded method reference and links it as a constant call site.
    private static Object bootstrap(Object lookup, Object keySource, Object siteType, Object encodedSource) {
        // Any Exception here, including a key shorter than eight characters or a class that cannot
        // be found, becomes a BootstrapMethodError; Errors pass through unchanged.
        try {
            char[] key = keySource instanceof char[] ? (char[]) keySource : ((String) keySource).toCharArray();
            // Packs the first eight key characters into four 32-bit words, high char over low
            // char; for example, chars 0x0001 and 0x0002 at positions 0 and 1 give 0x00020001.
            int[] keyWords = new int[]{key[1] << 16 | key[0], key[3] << 16 | key[2], key[5] << 16 | key[4], key[7] << 16 | key[6]};
            char[] data = encodedSource instanceof char[] ? (char[]) encodedSource : ((String) encodedSource).toCharArray();
            int state0 = 0;
            int state1 = 0;
            int state2 = 0;
            int state3 = 0;

            // The data array is decoded in place, so a char[] argument is overwritten with the
            // plaintext.
            for(int index = 0; index < data.length; ++index) {
                // The four state words advance by 48 rounds before each block of eight chars, so
                // each block is XORed with fresh state; chars 0 to 7 use the state produced by the
                // first 48 rounds.
                if(index % 8 == 0) {
                    for(int round = 0; round <= 47; ++round) {
                        // Arithmetic wraps on int overflow, and the shift right is arithmetic, so
                        // negative states carry their sign bits into the mix.
                        state1 += state0 + (state0 << 6 ^ state0 >> 8) + (keyWords[round % 4] + round);
                        state0 += state1 + (state1 << 6 ^ state1 >> 8) + (keyWords[round % 4] + round);
                        state3 += state2 + (state2 << 6 ^ state2 >> 8) + (keyWords[round % 4] + round);
                        state2 += state3 + (state3 << 6 ^ state3 >> 8) + (keyWords[round % 4] + round);
                    }
                }

                // Positions 0, 2, 4 and 6 use the high 16 bits of state0 or state2, and positions
                // 1, 3, 5 and 7 use the low 16 bits of state1 or state3, as the cast to char keeps
                // only 16 bits.
                switch(index % 8) {
                    case 0:
                        data[index] = (char)(state0 >> 16 ^ data[index]);
                        break;
                    case 1:
                        data[index] = (char)(state1 ^ data[index]);
                        break;
                    case 2:
                        data[index] = (char)(state2 >> 16 ^ data[index]);
                        break;
                    case 3:
                        data[index] = (char)(state3 ^ data[index]);
                        break;
                    case 4:
                        data[index] = (char)(state0 >> 16 ^ data[index]);
                        break;
                    case 5:
                        data[index] = (char)(state1 ^ data[index]);
                        break;
                    case 6:
                        data[index] = (char)(state2 >> 16 ^ data[index]);
                        break;
                    case 7:
                        data[index] = (char)(state3 ^ data[index]);
                        break;
                    default:
                        break;
                }
            }

            // The decoded layout is a kind tag, the owner name length L, the owner name, the
            // method name length M, the method name, then the descriptor to the end; with L = 16,
            // the name is chars 2 to 17, M sits at char 18, and the method name starts at 19.
            Class owner = Class.forName(new String(data, 2, data[1]));
            MethodHandle target;
            // Only the one static tag selects findStatic; any other tag value is looked up as a
            // virtual method.
            switch(data[0]) {
                case '\u00b8':
                    target = ((MethodHandles.Lookup) lookup).findStatic(owner,
                            new String(data, data[1] + 3, data[data[1] + 2]),
                            MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3, data.length - (data[1] + data[data[1] + 2] + 3)),
                                    KeyTool.class.getClassLoader()));
                    break;
                default:
                    target = ((MethodHandles.Lookup) lookup).findVirtual(owner,
                            new String(data, data[1] + 3, data[data[1] + 2]),
                            MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3, data.length - (data[1] + data[data[1] + 2] + 3)),
                                    KeyTool.class.getClassLoader()));
                    break;
            }

            // asType adapts the found handle to the site's Object-based type, so the linked target
            // takes Object parameters even though the real method is typed.
            return new ConstantCallSite(target.asType((MethodType) siteType));
        } catch (Exception e) {
            throw new BootstrapMethodError();
        }
    }

    /**
     * The call-site type and the cast on the result must match what invokeExact sees, which is
     * three Object arguments and a String result, or the call throws WrongMethodTypeException.
     */
    private static java.lang.String linkSite0(Object a, Object b, Object c) {
  Linkage site = Linkage.cells.get(0);
  if (site == null) {
    // The lookup's name slot carries the decryption key to bootstrap, and the type slot carries
    // the site type; when linking fails, the error is cached so that every later call throws it
    // again.
    try { site = Linkage.keep(0, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", typeStringOf3(), ""), null); }
    catch (LinkageError error) { site = Linkage.keep(0, null, error); }
  }
  try { return (java.lang.String) ((CallSite) site.get()).getTarget().invokeExact(a, b, c); }
  catch (Throwable thrown) { throw Linkage.pass(thrown); }
}

    /**
     * Caches in cell 1 the handle to the static method found with bootstrapType, which matches
     * bootstrap's four Object parameters and Object result; lookup failures are kept as
     * LinkageErrors.
     */
    private static java.lang.invoke.MethodHandle bootstrapHandle() {
  Linkage cell = Linkage.cells.get(1);
  if (cell == null) {
    try { cell = Linkage.keep(1, MethodHandles.lookup().findStatic(KeyTool.class, "", bootstrapType()), null); }
    catch (ReflectiveOperationException e) { cell = Linkage.keep(1, null, Linkage.failure(e)); }
    catch (LinkageError error) { cell = Linkage.keep(1, null, error); }
  }
  return (java.lang.invoke.MethodHandle) cell.get();
}

    private static java.lang.invoke.MethodType bootstrapType() {
  return MethodType.methodType(Object.class, new Class<?>[] {Object.class, Object.class, Object.class, Object.class});
}

    private static java.lang.invoke.MethodType typeStringOf3() {
  return MethodType.methodType(String.class, new Class<?>[] {Object.class, Object.class, Object.class});
}

    private static java.lang.String linkSite1(Object a, Object b, Object c) {
  Linkage site = Linkage.cells.get(2);
  if (site == null) {
    try { site = Linkage.keep(2, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", typeStringOf3(), ""), null); }
    catch (LinkageError error) { site = Linkage.keep(2, null, error); }
  }
  try { return (java.lang.String) ((CallSite) site.get()).getTarget().invokeExact(a, b, c); }
  catch (Throwable thrown) { throw Linkage.pass(thrown); }
}

    private static java.lang.String linkSite2(Object a, Object b, Object c) {
  Linkage site = Linkage.cells.get(3);
  if (site == null) {
    try { site = Linkage.keep(3, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", typeStringOf3(), ""), null); }
    catch (LinkageError error) { site = Linkage.keep(3, null, error); }
  }
  try { return (java.lang.String) ((CallSite) site.get()).getTarget().invokeExact(a, b, c); }
  catch (Throwable thrown) { throw Linkage.pass(thrown); }
}

    /**
     * Site 4 has a single-argument shape and feeds its one argument through to a String result.
     */
    private static java.lang.String linkSite3(Object a) {
  Linkage site = Linkage.cells.get(4);
  if (site == null) {
    try { site = Linkage.keep(4, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", typeStringOf1(), ""), null); }
    catch (LinkageError error) { site = Linkage.keep(4, null, error); }
  }
  try { return (java.lang.String) ((CallSite) site.get()).getTarget().invokeExact(a); }
  catch (Throwable thrown) { throw Linkage.pass(thrown); }
}

    private static java.lang.invoke.MethodType typeStringOf1() {
  return MethodType.methodType(String.class, new Class<?>[] {Object.class});
}

    private static java.lang.StringBuilder linkSite4(Object a, Object b) {
  Linkage site = Linkage.cells.get(5);
  if (site == null) {
    try { site = Linkage.keep(5, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", typeBuilder2(), ""), null); }
    catch (LinkageError error) { site = Linkage.keep(5, null, error); }
  }
  try { return (java.lang.StringBuilder) ((CallSite) site.get()).getTarget().invokeExact(a, b); }
  catch (Throwable thrown) { throw Linkage.pass(thrown); }
}

    private static java.lang.invoke.MethodType typeBuilder2() {
  return MethodType.methodType(StringBuilder.class, new Class<?>[] {Object.class, Object.class});
}

    private static java.lang.StringBuilder linkSite5(Object a, Object b) {
  Linkage site = Linkage.cells.get(6);
  if (site == null) {
    try { site = Linkage.keep(6, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", typeBuilder2(), ""), null); }
    catch (LinkageError error) { site = Linkage.keep(6, null, error); }
  }
  try { return (java.lang.StringBuilder) ((CallSite) site.get()).getTarget().invokeExact(a, b); }
  catch (Throwable thrown) { throw Linkage.pass(thrown); }
}

    private static java.lang.StringBuilder linkSite6(Object a, Object b) {
  Linkage site = Linkage.cells.get(7);
  if (site == null) {
    try { site = Linkage.keep(7, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", typeBuilder2(), ""), null); }
    catch (LinkageError error) { site = Linkage.keep(7, null, error); }
  }
  try { return (java.lang.StringBuilder) ((CallSite) site.get()).getTarget().invokeExact(a, b); }
  catch (Throwable thrown) { throw Linkage.pass(thrown); }
}

    /**
     * This site's target yields an InputStream from two arguments; loadProperties uses it for the
     * class and the resource name.
     */
    private static java.io.InputStream linkSite7(Object a, Object b) {
  Linkage site = Linkage.cells.get(8);
  if (site == null) {
    try { site = Linkage.keep(8, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", typeInputStream2(), ""), null); }
    catch (LinkageError error) { site = Linkage.keep(8, null, error); }
  }
  try { return (java.io.InputStream) ((CallSite) site.get()).getTarget().invokeExact(a, b); }
  catch (Throwable thrown) { throw Linkage.pass(thrown); }
}

    private static java.lang.invoke.MethodType typeInputStream2() {
  return MethodType.methodType(InputStream.class, new Class<?>[] {Object.class, Object.class});
}

    private static java.lang.invoke.MethodType typeVoid1() {
  return MethodType.methodType(void.class, new Class<?>[] {Object.class});
}

    /**
     * Declares IOException because pass can rethrow the target's checked exceptions unchanged.
     */
    private static void linkSite9(Object a, Object b) throws IOException {
  Linkage site = Linkage.cells.get(10);
  if (site == null) {
    try { site = Linkage.keep(10, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", typeVoid2(), ""), null); }
    catch (LinkageError error) { site = Linkage.keep(10, null, error); }
  }
  try { ((CallSite) site.get()).getTarget().invokeExact(a, b); }
  catch (Throwable thrown) { throw Linkage.pass(thrown); }
}

    private static java.lang.invoke.MethodType typeVoid2() {
  return MethodType.methodType(void.class, new Class<?>[] {Object.class, Object.class});
}

    private static void linkSite10(Object a) {
  Linkage site = Linkage.cells.get(11);
  if (site == null) {
    try { site = Linkage.keep(11, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", typeVoid1(), ""), null); }
    catch (LinkageError error) { site = Linkage.keep(11, null, error); }
  }
  try { ((CallSite) site.get()).getTarget().invokeExact(a); }
  catch (Throwable thrown) { throw Linkage.pass(thrown); }
}

    private static void linkSite11(Object a) {
  Linkage site = Linkage.cells.get(12);
  if (site == null) {
    try { site = Linkage.keep(12, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", typeVoid1(), ""), null); }
    catch (LinkageError error) { site = Linkage.keep(12, null, error); }
  }
  try { ((CallSite) site.get()).getTarget().invokeExact(a); }
  catch (Throwable thrown) { throw Linkage.pass(thrown); }
}

    private static void linkSite12(Object a, Object b) {
  Linkage site = Linkage.cells.get(13);
  if (site == null) {
    try { site = Linkage.keep(13, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", typeVoid2(), ""), null); }
    catch (LinkageError error) { site = Linkage.keep(13, null, error); }
  }
  try { ((CallSite) site.get()).getTarget().invokeExact(a, b); }
  catch (Throwable thrown) { throw Linkage.pass(thrown); }
}

    private static void linkSite13(Object a) {
  Linkage site = Linkage.cells.get(14);
  if (site == null) {
    try { site = Linkage.keep(14, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", typeVoid1(), ""), null); }
    catch (LinkageError error) { site = Linkage.keep(14, null, error); }
  }
  try { ((CallSite) site.get()).getTarget().invokeExact(a); }
  catch (Throwable thrown) { throw Linkage.pass(thrown); }
}

    private static void linkSite14(Object a) {
  Linkage site = Linkage.cells.get(15);
  if (site == null) {
    try { site = Linkage.keep(15, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", typeVoid1(), ""), null); }
    catch (LinkageError error) { site = Linkage.keep(15, null, error); }
  }
  try { ((CallSite) site.get()).getTarget().invokeExact(a); }
  catch (Throwable thrown) { throw Linkage.pass(thrown); }
}

    /**
     * Holds one linked result or one linkage error per call site, keyed by a fixed slot number.
     */
    private static final class Linkage {
  /**
   * Has sixteen slots, so a slot index must stay below 16.
   */
  static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(16);
  final Object value;
  final LinkageError error;
  Linkage(Object value, LinkageError error) { this.value = value; this.error = error; }
  static Linkage keep(int cell, Object value, LinkageError error) {
    // compareAndSet makes the first stored result win under races: a losing thread gets the
    // winner's entry from the following get, so every thread uses one site per slot.
    cells.compareAndSet(cell, null, new Linkage(value, error));
    return cells.get(cell);
  }
  Object get() {
    // A failed link stays failed: each later call throws the same stored error.
    if (error != null) { throw error; }
    return value;
  }
  static Object bootstrapSite(MethodHandle bootstrap, Object... arguments) {
    try {
      // The arguments are the lookup, the key, the site type and the encoded data, in that order,
      // so arguments[2] is the site type checked below.
      Object made = bootstrap.invokeWithArguments(arguments);
      if (!(made instanceof CallSite)) { throw new ClassCastException(); }
      if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
        throw new WrongMethodTypeException();
      }
      return made;
    }
    catch (Error error) { throw error; }
    catch (Throwable thrown) { throw new BootstrapMethodError(thrown); }
  }
  static Object constant(MethodHandle bootstrap, Object... arguments) {
    try {
      if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
        throw new BootstrapMethodError();
      }
      return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
    }
    catch (Error error) { throw error; }
    catch (Throwable thrown) { throw new BootstrapMethodError(thrown); }
  }
  /**
   * Maps reflective failures to the matching LinkageError, reusing a LinkageError cause if there
   * is one, and falls back to IncompatibleClassChangeError for other kinds.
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
    // Chains the reflective cause if one exists, otherwise the exception itself, so the stack
    // trace of the lookup failure is kept.
    error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
    return error;
  }
  /**
   * The unchecked cast lets a checked throwable escape without a throws clause; the method never
   * returns, and its RuntimeException return type only lets callers write throw.
   */
  static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T { throw (T) thrown; }
}
}
