/*
 * Copies a fixed list of property keys from a properties file under the installation's base
 * directory into one under its target base, then saves the target file. The installer object, both
 * base directories and the logged file text each come through a method handle that is linked on
 * first use. Each helper looks up its slot in Linkage.cells and builds a call site through the
 * resolve bootstrap. It caches either the site or the linkage error, so later calls reuse that
 * outcome. Keys, path parts and log texts come from g$c.K and l$c.P.
 */
package es.zensavia.transport.updater.installer.app;

import java.io.File;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Copies a fixed set of properties from the old installation's properties file into the new
 * one. Keys the old file does not define are left untouched in the new file.
 */
public class ConfigCopier {

  private static final Logger log = LoggerFactory.getLogger(ConfigCopier.class);

  /**
   * Each entry is checked against the old file on every copy; a duplicate entry would only set the
   * same value twice.
   */
  private static final String[] keys =
      new String[] {
        g$c.K(""),
        g$c.K(""),
        g$c.K(""),
        g$c.K(""),
        g$c.K(""),
        g$c.K(""),
        g$c.K(""),
        g$c.K(""),
        g$c.K(""),
        g$c.K(""),
        g$c.K(""),
        g$c.K("")
      };

  /**
   * A ConfigurationException from loading or saving is logged and rethrown as
   * InstallStepException; errors raised by the linked helpers propagate unchanged.
   */
  public final void copy() {
    try {
      c installer = locateInstaller();

      log.debug(l$c.P(""));
      File oldConf = new File(new File(baseDirOf(installer), l$c.P("")), l$c.P(""));
      PropertiesConfiguration oldProps = new PropertiesConfiguration(oldConf);

      File newConf =
          new File(new File(targetBaseOf(installer), l$c.P("")), l$c.P(""));
      PropertiesConfiguration newProps = new PropertiesConfiguration(newConf);

      // An existing value in the new file is overwritten by the old one; getString takes only the
      // first value when the old key holds a list.
      for (String key : keys) {
        if (oldProps.containsKey(key)) {
          newProps.setProperty(key, oldProps.getString(key));
        }
      }
      // Changes stay in memory until this call, so the target file is rewritten once, after every
      // key is set.
      newProps.save();
      log.debug(l$c.P(""), describe(newConf));
    } catch (ConfigurationException e) {
      log.error(l$c.P(""), e);
      // Callers see an InstallStepException carrying the original exception as its cause.
      throw new InstallStepException(l$c.P(""), e);
    }
  }

  /**
   * Bootstrap for the call sites below: decodes the owner class, member name and descriptor
   * from {@code data} using a key built from {@code seed}.
   */
  private static Object resolve(
      MethodHandles.Lookup lookup, String seed, MethodType type, String data) {
    try {
      int w0 = 0, w1 = 0, w2 = 0, w3 = 0;
      int idx = 0;
      int[] k = new int[4];

      // The seed needs at least eight chars, since fewer throw an index exception that the catch
      // turns into BootstrapMethodError. Each key word packs two chars, with the higher-indexed
      // one in the upper 16 bits; for example, chars 0x0001 and 0x0002 at positions 0 and 1 give
      // k[0] = 0x00020001.
      char[] kChars = seed.toCharArray();
      k[0] = (kChars[1] << 16) | kChars[0];
      k[1] = (kChars[3] << 16) | kChars[2];
      k[2] = (kChars[5] << 16) | kChars[4];
      k[3] = (kChars[7] << 16) | kChars[6];

      char[] d = data.toCharArray();
      int clen = d.length;

      // At every eighth char the four state words advance through 48 mixing rounds (0 to 47), each
      // using key word round % 4 plus the round number, so each block of eight chars gets fresh
      // state.
      while (idx < clen) {
        if (idx % 8 == 0) {
          int round = 0;
          while (round <= 47) {
            w1 += w0 + ((w0 << 6) ^ (w0 >> 8)) + (k[round % 4] + round);
            w0 += w1 + ((w1 << 6) ^ (w1 >> 8)) + (k[round % 4] + round);
            w3 += w2 + ((w2 << 6) ^ (w2 >> 8)) + (k[round % 4] + round);
            w2 += w3 + ((w3 << 6) ^ (w3 >> 8)) + (k[round % 4] + round);
            round += 1;
          }
        }
        // Through the char cast, even positions take the upper 16 bits of w0 or w2 and odd
        // positions take the lower 16 bits of w1 or w3; positions 4 to 7 reuse the words of 0 to
        // 3.
        switch (idx % 8) {
          case 0: d[idx] = (char) (d[idx] ^ (w0 >> 16)); break;
          case 1: d[idx] = (char) (d[idx] ^ w1); break;
          case 2: d[idx] = (char) (d[idx] ^ (w2 >> 16)); break;
          case 3: d[idx] = (char) (d[idx] ^ w3); break;
          case 4: d[idx] = (char) (d[idx] ^ (w0 >> 16)); break;
          case 5: d[idx] = (char) (d[idx] ^ w1); break;
          case 6: d[idx] = (char) (d[idx] ^ (w2 >> 16)); break;
          case 7: d[idx] = (char) (d[idx] ^ w3); break;
        }
        idx += 1;
      }

      // The decoded text holds a tag at index 0, the owner name length at 1, the owner name from
      // 2, then the member name length, the name, and the descriptor to the end. For example, with
      // d[1] = 5 the owner spans 2 to 6, the name length sits at 7 and the name starts at 8.
      String ownerName = new String(d, 2, (int) d[1]);
      Class<?> owner = Class.forName(ownerName);
      MethodHandle handle;
      // One tag value selects a static lookup; every other value looks up a virtual method on the
      // owner.
      switch (d[0]) {
        case '\u00b8':
          handle =
              lookup.findStatic(
                  owner,
                  new String(d, d[1] + 3, (int) d[(int) d[1] + 2]),
                  MethodType.fromMethodDescriptorString(
                      new String(
                          d,
                          d[1] + (int) d[(int) d[1] + 2] + 3,
                          d.length - (d[1] + (int) d[(int) d[1] + 2] + 3)),
                      ConfigCopier.class.getClassLoader()));
          break;
        default:
          handle =
              lookup.findVirtual(
                  owner,
                  new String(d, d[1] + 3, (int) d[(int) d[1] + 2]),
                  MethodType.fromMethodDescriptorString(
                      new String(
                          d,
                          d[1] + (int) d[(int) d[1] + 2] + 3,
                          d.length - (d[1] + (int) d[(int) d[1] + 2] + 3)),
                      ConfigCopier.class.getClassLoader()));
      }
      // asType adapts the found handle to the caller's requested type, and the ConstantCallSite
      // keeps that target fixed.
      return new ConstantCallSite(handle.asType(type));
    } catch (Exception e) {
      // Any exception, such as a bad class name, a missing member or a short seed, becomes a
      // BootstrapMethodError with no cause attached.
      throw new BootstrapMethodError();
    }
  }

  /**
   * Uses slot 0. The (c) cast makes invokeExact's call type ()c, which must equal noArgsType or
   * the call throws WrongMethodTypeException.
   */
  private static c locateInstaller() {
    Linkage linked = Linkage.cells.get(0);
    if (linked == null) {
      try {
        linked =
            Linkage.keep(
                0,
                Linkage.site(
                    bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    noArgsType(),
                    ""),
                null);
      } catch (LinkageError error) {
        // A failed link is stored as well, so every later call rethrows the same error instead of
        // retrying.
        linked = Linkage.keep(0, null, error);
      }
    }
    try {
      // Linkage.pass rethrows whatever the target throws, checked or not, without wrapping it.
      return (c) ((CallSite) linked.get()).getTarget().invokeExact();
    } catch (Throwable t) {
      throw Linkage.pass(t);
    }
  }

  /**
   * Returns a handle to a static ConfigCopier method with resolveType's signature, cached in slot
   * 1. Linkage.failure converts a reflective failure to the matching LinkageError, which is cached
   * too.
   */
  private static MethodHandle bootstrapHandle() {
    Linkage linked = Linkage.cells.get(1);
    if (linked == null) {
      try {
        linked =
            Linkage.keep(
                1,
                MethodHandles.lookup()
                    .findStatic(ConfigCopier.class, "", resolveType()),
                null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(1, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(1, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType resolveType() {
    return MethodType.methodType(
        Object.class,
        new Class<?>[] {
          MethodHandles.Lookup.class, String.class, MethodType.class, String.class
        });
  }

  private static MethodType noArgsType() {
    return MethodType.methodType(c.class, new Class<?>[] {});
  }

  /**
   * Uses slot 2, with the same linking pattern as locateInstaller but an (Object)File call type.
   */
  private static File baseDirOf(Object installer) {
    Linkage linked = Linkage.cells.get(2);
    if (linked == null) {
      try {
        linked =
            Linkage.keep(
                2,
                Linkage.site(
                    bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    fileFromObjectType(),
                    ""),
                null);
      } catch (LinkageError error) {
        linked = Linkage.keep(2, null, error);
      }
    }
    try {
      return (File) ((CallSite) linked.get()).getTarget().invokeExact(installer);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    }
  }

  private static MethodType fileFromObjectType() {
    return MethodType.methodType(File.class, new Class<?>[] {Object.class});
  }

  /**
   * Uses slot 3, cached independently of baseDirOf's slot 2 even though both use
   * fileFromObjectType.
   */
  private static File targetBaseOf(Object installer) {
    Linkage linked = Linkage.cells.get(3);
    if (linked == null) {
      try {
        linked =
            Linkage.keep(
                3,
                Linkage.site(
                    bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    fileFromObjectType(),
                    ""),
                null);
      } catch (LinkageError error) {
        linked = Linkage.keep(3, null, error);
      }
    }
    try {
      return (File) ((CallSite) linked.get()).getTarget().invokeExact(installer);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    }
  }

  /**
   * Uses slot 4; the returned text is what copy logs for the saved file.
   */
  private static String describe(Object file) {
    Linkage linked = Linkage.cells.get(4);
    if (linked == null) {
      try {
        linked =
            Linkage.keep(
                4,
                Linkage.site(
                    bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    stringFromObjectType(),
                    ""),
                null);
      } catch (LinkageError error) {
        linked = Linkage.keep(4, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(file);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    }
  }

  private static MethodType stringFromObjectType() {
    return MethodType.methodType(String.class, new Class<?>[] {Object.class});
  }

  /**
   * Holds the outcome of one link attempt, either a value or an error.
   */
  private static final class Linkage {

    /**
     * Has one slot per linked helper, indices 0 to 4; a slot stays null until its first link
     * attempt.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(5);

    final Object value;
    final LinkageError error;

    Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static Linkage keep(int cell, Object value, LinkageError error) {
      // compareAndSet keeps the first stored result when two threads link at once, and the loser
      // returns the winner's entry, so every caller sees one outcome.
      cells.compareAndSet(cell, null, new Linkage(value, error));
      return cells.get(cell);
    }

    Object get() {
      if (error != null) throw error;
      return value;
    }

    /**
     * Calls the bootstrap with (lookup, name, type, data) and requires a CallSite whose target
     * type equals arguments[2]. Errors pass through, and other throwables are wrapped in
     * BootstrapMethodError.
     */
    static Object site(MethodHandle bootstrap, Object... arguments) {
      try {
        Object made = bootstrap.invokeWithArguments(arguments);
        if (!(made instanceof CallSite)) throw new ClassCastException();
        if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
          throw new WrongMethodTypeException();
        }
        return made;
      } catch (Error e) {
        throw e;
      } catch (Throwable t) {
        throw new BootstrapMethodError(t);
      }
    }

    static Object constant(MethodHandle bootstrap, Object... arguments) {
      try {
        if (bootstrap.type().parameterCount() < 2
            || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        return MethodHandles.identity((Class<?>) arguments[2])
            .invoke(bootstrap.invokeWithArguments(arguments));
      } catch (Error e) {
        throw e;
      } catch (Throwable t) {
        throw new BootstrapMethodError(t);
      }
    }

    /**
     * Maps a reflective exception to the matching LinkageError subclass, defaulting to
     * IncompatibleClassChangeError. A LinkageError cause is returned as is; otherwise the cause,
     * or the exception itself, becomes the new error's cause.
     */
    static LinkageError failure(ReflectiveOperationException e) {
      if (e.getCause() instanceof LinkageError) {
        return (LinkageError) e.getCause();
      }
      LinkageError le = new IncompatibleClassChangeError(e.getMessage());
      if (e instanceof IllegalAccessException) {
        le = new IllegalAccessError(e.getMessage());
      }
      if (e instanceof NoSuchMethodException) {
        le = new NoSuchMethodError(e.getMessage());
      }
      if (e instanceof NoSuchFieldException) {
        le = new NoSuchFieldError(e.getMessage());
      }
      le.initCause(e.getCause() == null ? e : e.getCause());
      return le;
    }

    /**
     * The unchecked generic cast lets a checked Throwable escape without a throws clause. The
     * RuntimeException return type only lets callers write throw before the call, and that throw
     * is never reached.
     */
    static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
      throw (T) t;
    }
  }
}
