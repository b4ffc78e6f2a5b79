/*
 * Holds a document's serial number, count, name and label, and renders them as text in toString.
 * Rendering passes a StringBuilder through a chain of private static helpers. Each helper links a
 * method handle call site on first use and caches it, or the linkage error, in a shared ten-slot
 * array inside Linkage. Linking runs the handle returned by bootstrapHandle, and the resulting
 * site must have exactly the type the helper asked for, so that invokeExact can be used. Once a
 * slot is filled it never changes, so later calls reuse the same target or rethrow the same error.
 */
package es.zensavia.transport.b;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

public final class DocumentInfo {
  /**
   * Read by a() and set by a(long); rendered first by toString.
   */
  private long serial;
  private int count;
  private String name;
  private String label;

  public final long a() {
    return this.serial;
  }

  public final void a(long serial) {
    this.serial = serial;
  }

  /**
   * An int argument selects this overload, so a(7) sets count while a(7L) sets serial.
   */
  public final void a(int count) {
    this.count = count;
  }

  public final String b() {
    return this.name;
  }

  public final void a(String name) {
    this.name = name;
  }

  public final void b(String label) {
    this.label = label;
  }

  @Override
  public final String toString() {
    // Each helper returns a StringBuilder that is fed into the next call. The fixed order serial,
    // separator, count, separator, name, separator, label, closing brace sets the layout of the
    // text.
    StringBuilder text = new StringBuilder(a$a.i(""));
    text = appendSerial(text, this.serial);
    text = appendAfterSerial(text, a$a.i(""));
    text = appendCount(text, this.count);
    text = appendAfterCount(text, a$a.i(""));
    text = appendName(text, this.name);
    text = appendAfterName(text, a$a.i(""));
    text = appendLabel(text, this.label);
    // The closing brace goes through its own char-typed site in cell 2 rather than the
    // Object-typed separator sites.
    text = appendChar(text, '}');
    // finish turns the builder into the returned String through the site cached in cell 0.
    return finish(text);
  }

  // Bootstrap for the call sites below: decodes the packed owner class, member name and
  // descriptor with the given key and binds the resulting method handle to the requested type.
  private static Object xf(Object lookup, Object key, Object type, Object packed) {
    // attempted is set to 2 before any work, so the body runs only once; any exception leaves the
    // loop and ends in BootstrapMethodError.
    int attempted = 0;
    while (attempted == 0) {
      try {
        attempted = 2;
        int mixA = 0;
        int mixB = 0;
        int mixC = 0;
        int mixD = 0;
        int[] keyWords = new int[4];
        int keyTried = 0;
        char[] keyChars;
        // The key arrives either as a char[] or as a String.
        for (;;) {
          if (keyTried != 0) {
            keyChars = ((String) key).toCharArray();
            break;
          }
          try {
            keyTried += 2;
            keyChars = (char[]) key;
          } catch (Exception castFailure) {
            continue;
          }
          break;
        }
        // Four 32-bit key words are built from the first eight key chars, with the odd-indexed
        // char in the high half. A key shorter than eight chars throws inside the try and so
        // surfaces as BootstrapMethodError.
        keyWords[0] = (keyChars[1] << 16 | keyChars[0]);
        keyWords[1] = (keyChars[3] << 16 | keyChars[2]);
        keyWords[2] = (keyChars[5] << 16 | keyChars[4]);
        keyWords[3] = (keyChars[7] << 16 | keyChars[6]);
        // packed is read with the same two-way cast as the key. A char[] is decoded in place,
        // while a String yields a fresh array from toCharArray.
        int packedTried = 0;
        char[] chars;
        for (;;) {
          if (packedTried != 0) {
            chars = ((String) packed).toCharArray();
            break;
          }
          try {
            packedTried += 2;
            chars = (char[]) packed;
          } catch (Exception castFailure) {
            continue;
          }
          break;
        }
        // At positions 0, 8, 16 and so on, the four mix values run 48 more keyed rounds. Chars 0
        // to 7 therefore use the state after 48 rounds and chars 8 to 15 the state after 96,
        // because the state carries across blocks and is never reset.
        for (int pos = 0; pos < chars.length; pos++) {
          if (pos % 8 == 0) {
            for (int round = 0; round <= 47; round++) {
              mixB += mixA + (mixA << 6 ^ mixA >> 8) + (keyWords[(round % 4)] + round);
              mixA += mixB + (mixB << 6 ^ mixB >> 8) + (keyWords[(round % 4)] + round);
              mixD += mixC + (mixC << 6 ^ mixC >> 8) + (keyWords[(round % 4)] + round);
              mixC += mixD + (mixD << 6 ^ mixD >> 8) + (keyWords[(round % 4)] + round);
            }
          }
          // Within a block, positions 0 and 4 use the high 16 bits of mixA, 1 and 5 the low bits
          // of mixB, 2 and 6 the high bits of mixC, and 3 and 7 the low bits of mixD. The char
          // cast keeps only the low 16 bits of the shifted int.
          switch (pos % 8) {
          case 0:
            chars[pos] = ((char) (chars[pos] ^ mixA >> 16));
            break;
          case 1:
            chars[pos] = ((char) (chars[pos] ^ mixB));
            break;
          case 2:
            chars[pos] = ((char) (chars[pos] ^ mixC >> 16));
            break;
          case 3:
            chars[pos] = ((char) (chars[pos] ^ mixD));
            break;
          case 4:
            chars[pos] = ((char) (chars[pos] ^ mixA >> 16));
            break;
          case 5:
            chars[pos] = ((char) (chars[pos] ^ mixB));
            break;
          case 6:
            chars[pos] = ((char) (chars[pos] ^ mixC >> 16));
            break;
          case 7:
            chars[pos] = ((char) (chars[pos] ^ mixD));
          }
        }
        // Decoded layout: [0] kind, [1] owner length n, owner name from 2, [2+n] member name
        // length m, name from 3+n, and the descriptor from 3+n+m to the end. With n=5 and m=3, the
        // owner is at 2..6, m at 7, the name at 8..10 and the descriptor from 11.
        Class owner = Class.forName(new String(chars, 2, chars[1]));
        MethodHandle handle;
        // The first decoded char selects a static or a virtual lookup.
        switch (chars[0]) {
        // Both branches derive the member name and method type the same way and differ only in the
        // lookup kind. The descriptor is resolved with this class's loader.
        case '\270':
          handle = ((MethodHandles.Lookup) lookup).findStatic(owner, new String(chars, 3 + chars[1], chars[(2 + chars[1])]),
              MethodType.fromMethodDescriptorString(new String(chars, 3 + chars[1] + chars[(2 + chars[1])],
                  chars.length - (3 + chars[1] + chars[(2 + chars[1])])), DocumentInfo.class.getClassLoader()));
          break;
        default:
          handle = ((MethodHandles.Lookup) lookup).findVirtual(owner, new String(chars, 3 + chars[1], chars[(2 + chars[1])]),
              MethodType.fromMethodDescriptorString(new String(chars, 3 + chars[1] + chars[(2 + chars[1])],
                  chars.length - (3 + chars[1] + chars[(2 + chars[1])])), DocumentInfo.class.getClassLoader()));
        }
        // asType adapts the found handle to the type the call site requested. A ConstantCallSite's
        // target cannot be replaced afterwards.
        return new ConstantCallSite(handle.asType((MethodType) type));
      } catch (Exception linkFailure) {
        // attempted is already set, so the loop ends and the error below is thrown
      }
    }
    throw new BootstrapMethodError();
  }

  private static String finish(Object builder) {
    // A null slot means nothing has been linked yet. Concurrent first calls may each link, but
    // keep stores only the first result and every caller gets that one.
    Linkage linked = (Linkage) Linkage.cells.get(0);
    if (linked == null) {
      try {
        linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", finishType(), ""), null);
      } catch (LinkageError error) {
        // The failure is cached, so every later call rethrows this same error instead of retrying
        // the link.
        linked = Linkage.keep(0, null, error);
      }
    }
    try {
      // invokeExact needs the call's static types to match the target exactly, here
      // (Object)String, which site already checked against finishType.
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
    } catch (Throwable thrown) {
      // pass rethrows whatever the target threw, checked or not, without wrapping it.
      throw Linkage.pass(thrown);
    }
  }

  /**
   * The handle is cached in cell 1. Reflective failures are first translated by failure into a
   * LinkageError subtype, so that they can be cached like the other errors.
   */
  private static MethodHandle bootstrapHandle() {
    Linkage linked = (Linkage) Linkage.cells.get(1);
    if (linked == null) {
      try {
        linked = Linkage.keep(1, MethodHandles.lookup().findStatic(DocumentInfo.class, "", bootstrapType()), null);
      } catch (ReflectiveOperationException failure) {
        linked = Linkage.keep(1, null, Linkage.failure(failure));
      } catch (LinkageError error) {
        linked = Linkage.keep(1, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  /**
   * Four Object parameters match the arguments each helper hands to site: a lookup, a string, the
   * requested MethodType in third place, and another string.
   */
  private static MethodType bootstrapType() {
    Class<?>[] parameters = new Class<?>[4];
    parameters[0] = Object.class;
    parameters[1] = Object.class;
    parameters[2] = Object.class;
    parameters[3] = Object.class;
    return MethodType.methodType(Object.class, parameters);
  }

  private static MethodType finishType() {
    Class<?>[] parameters = new Class<?>[1];
    parameters[0] = Object.class;
    return MethodType.methodType(String.class, parameters);
  }

  /**
   * value stays a primitive char, so the call matches charType's (Object,char)StringBuilder
   * exactly.
   */
  private static StringBuilder appendChar(Object builder, char value) {
    Linkage linked = (Linkage) Linkage.cells.get(2);
    if (linked == null) {
      try {
        linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", charType(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(2, null, error);
      }
    }
    try {
      return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType charType() {
    Class<?>[] parameters = new Class<?>[2];
    parameters[0] = Object.class;
    parameters[1] = Character.TYPE;
    return MethodType.methodType(StringBuilder.class, parameters);
  }

  /**
   * The Object-typed helpers share objectType, but each keeps its own cell (3 to 6 and 8) and so
   * links its own call site. Reusing a cell would make two helpers share one target.
   */
  private static StringBuilder appendLabel(Object builder, Object value) {
    Linkage linked = (Linkage) Linkage.cells.get(3);
    if (linked == null) {
      try {
        linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectType(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(3, null, error);
      }
    }
    try {
      return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType objectType() {
    Class<?>[] parameters = new Class<?>[2];
    parameters[0] = Object.class;
    parameters[1] = Object.class;
    return MethodType.methodType(StringBuilder.class, parameters);
  }

  private static StringBuilder appendAfterName(Object builder, Object value) {
    Linkage linked = (Linkage) Linkage.cells.get(4);
    if (linked == null) {
      try {
        linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectType(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(4, null, error);
      }
    }
    try {
      return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static StringBuilder appendName(Object builder, Object value) {
    Linkage linked = (Linkage) Linkage.cells.get(5);
    if (linked == null) {
      try {
        linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectType(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(5, null, error);
      }
    }
    try {
      return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static StringBuilder appendAfterCount(Object builder, Object value) {
    Linkage linked = (Linkage) Linkage.cells.get(6);
    if (linked == null) {
      try {
        linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectType(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(6, null, error);
      }
    }
    try {
      return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * The count stays a primitive int to match intType in cell 7.
   */
  private static StringBuilder appendCount(Object builder, int value) {
    Linkage linked = (Linkage) Linkage.cells.get(7);
    if (linked == null) {
      try {
        linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intType(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(7, null, error);
      }
    }
    try {
      return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType intType() {
    Class<?>[] parameters = new Class<?>[2];
    parameters[0] = Object.class;
    parameters[1] = Integer.TYPE;
    return MethodType.methodType(StringBuilder.class, parameters);
  }

  private static StringBuilder appendAfterSerial(Object builder, Object value) {
    Linkage linked = (Linkage) Linkage.cells.get(8);
    if (linked == null) {
      try {
        linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectType(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(8, null, error);
      }
    }
    try {
      return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * The serial stays a primitive long to match longType in cell 9.
   */
  private static StringBuilder appendSerial(Object builder, long value) {
    Linkage linked = (Linkage) Linkage.cells.get(9);
    if (linked == null) {
      try {
        linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", longType(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(9, null, error);
      }
    }
    try {
      return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType longType() {
    Class<?>[] parameters = new Class<?>[2];
    parameters[0] = Object.class;
    parameters[1] = Long.TYPE;
    return MethodType.methodType(StringBuilder.class, parameters);
  }

  // Caches each linked call site (or its linkage error) once per cell.
  private static final class Linkage {
    /**
     * Holds one slot for each cell index 0 to 9 used above; any other index throws
     * IndexOutOfBoundsException.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(10);
    final Object value;
    final LinkageError error;

    Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    /**
     * compareAndSet stores only into a still-null slot, so the first Linkage wins and later ones
     * are dropped. Reading the slot back returns the winner, which may differ from the arguments
     * passed.
     */
    static Linkage keep(int cell, Object value, LinkageError error) {
      cells.compareAndSet(cell, null, new Linkage(value, error));
      return (Linkage) cells.get(cell);
    }

    /**
     * A cached error is thrown again on every call; otherwise the linked value is returned.
     */
    Object get() {
      if (this.error != null) {
        throw this.error;
      }
      return this.value;
    }

    /**
     * Spreads the arguments into the bootstrap, then requires a CallSite whose target type equals
     * arguments[2], the requested MethodType, so callers can use invokeExact. Errors pass through
     * unchanged, and any other throwable is wrapped in BootstrapMethodError.
     */
    static Object site(MethodHandle bootstrap, Object... arguments) {
      Object made;
      try {
        made = bootstrap.invokeWithArguments(arguments);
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
        if ((bootstrap.type().parameterCount() < 2) || (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)) {
          throw new BootstrapMethodError();
        }
        return MethodHandles.identity((Class) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    /**
     * A cause that is already a LinkageError is returned as is. Otherwise the default
     * IncompatibleClassChangeError is replaced by a more specific error for a missing method or
     * field or denied access. The original cause, or the exception itself when it has none, is
     * attached.
     */
    static LinkageError failure(ReflectiveOperationException thrown) {
      Object error;
      if (!(thrown.getCause() instanceof LinkageError)) {
        error = new IncompatibleClassChangeError(thrown.getMessage());
        if ((thrown instanceof IllegalAccessException)) {
          error = new IllegalAccessError(thrown.getMessage());
        }
        if ((thrown instanceof NoSuchMethodException)) {
          error = new NoSuchMethodError(thrown.getMessage());
        }
        if ((thrown instanceof NoSuchFieldException)) {
          error = new NoSuchFieldError(thrown.getMessage());
        }
        ((LinkageError) error).initCause(thrown.getCause() == null ? thrown : thrown.getCause());
        return (LinkageError) error;
      }
      return (LinkageError) thrown.getCause();
    }

    /**
     * The generic throws clause lets a checked throwable leave undeclared, and the unchecked cast
     * does nothing at run time. The RuntimeException return type lets callers write throw
     * pass(...) so the compiler sees that the path ends.
     */
    static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
      throw (T) thrown;
    }
  }
}
