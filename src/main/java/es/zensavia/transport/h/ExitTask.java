/*
 * When the timer fires, builds a message from a decoded text and StopJob.exitStatus and prints it
 * to System.err, then calls exitRuntime with the result of getRuntime and that same status. Each
 * outside call goes through a static helper that links a ConstantCallSite once through this
 * class's own bootstrap. The helper caches the call site, or the linking error, in a fixed slot of
 * a six-cell array. Because this class keeps its own Linkage, nothing resolved in c is reused
 * here.
 */
package es.zensavia.transport.h;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicReferenceArray;

final class ExitTask extends TimerTask {
	/**
	 * The argument is ignored, and the task keeps no state.
	 */
	ExitTask(StopJob owner) {}

	@Override
	public final void run() {
		// The innermost calls run first: c$d.t, the builder, appendCount, toText, then printLine.
		// exitStatus is read here and again on the next line, so a change between the two reads
		// would make the printed value and the passed value differ.
		printLine(System.err, toText(appendCount(new StringBuilder(c$d.t("")), StopJob.exitStatus)));
		exitRuntime(getRuntime(), StopJob.exitStatus);
	}

	// Decrypts the call-site descriptor and resolves the target method.
	private static Object bootstrap(Object lookup, Object keyText, Object type, Object descriptorText) {
		char[] unusedChars = (char[]) null;
		int unusedFirst = 0;
		int unusedSecond = 0;
		Object unusedObject = null;
		// The try sets attempt to 2 at once, so a caught exception ends the loop after one pass,
		// and the method throws BootstrapMethodError.
		int attempt = 0;
		Exception failure = null;
		while (attempt == 0) {
			MethodHandle handle;
			try {
				attempt = 2;
				int stateA = 0;
				int stateB = 0;
				int stateC = 0;
				int stateD = 0;
				int[] key = new int[4];
				int keyAttempt = 0;
				Exception keyFailure = null;
				char[] keyChars;
				// A failed char[] cast falls back to String.toCharArray on the next pass, so the
				// key may be either type.
				while (true) {
					if (keyAttempt != 0) {
						Exception lastKeyFailure = keyFailure;
						keyChars = ((String) keyText).toCharArray();
						break;
					}
					try {
						keyAttempt = 2;
						keyChars = (char[]) (char[]) keyText;
					} catch (Exception castFailure) {
						keyFailure = castFailure;
						continue;
					}
					break;
				}
				// Each int takes two key chars, the higher index in the top half, so eight chars
				// are read.
				key[0] = keyChars[1] << 16 | keyChars[0];
				key[1] = keyChars[3] << 16 | keyChars[2];
				key[2] = keyChars[5] << 16 | keyChars[4];
				key[3] = keyChars[7] << 16 | keyChars[6];
				int dataAttempt = 0;
				Exception dataFailure = null;
				char[] chars;
				while (true) {
					if (dataAttempt != 0) {
						Exception lastDataFailure = dataFailure;
						chars = ((String) descriptorText).toCharArray();
						break;
					}
					try {
						dataAttempt += 2;
						chars = (char[]) (char[]) descriptorText;
					} catch (Exception castFailure) {
						dataFailure = castFailure;
						continue;
					}
					break;
				}
				int length = chars.length;
				// The mask state is refreshed with 48 rounds at each multiple of 8 and carries
				// over between blocks. Each char is XORed in place with 16 bits of one state int.
				for (int index = 0; index < length; index++) {
					if (index % 8 == 0) {
						for (int round = 0; round <= 47; round++) {
							stateB += stateA + (stateA << 6 ^ stateA >> 8) + (key[round % 4] + round);
							stateA += stateB + (stateB << 6 ^ stateB >> 8) + (key[round % 4] + round);
							stateD += stateC + (stateC << 6 ^ stateC >> 8) + (key[round % 4] + round);
							stateC += stateD + (stateD << 6 ^ stateD >> 8) + (key[round % 4] + round);
						}
					}
					switch (index % 8) {
						case 0:
							chars[index] = (char) (stateA >> 16 ^ chars[index]);
							break;
						case 1:
							chars[index] = (char) (stateB ^ chars[index]);
							break;
						case 2:
							chars[index] = (char) (stateC >> 16 ^ chars[index]);
							break;
						case 3:
							chars[index] = (char) (stateD ^ chars[index]);
							break;
						case 4:
							chars[index] = (char) (stateA >> 16 ^ chars[index]);
							break;
						case 5:
							chars[index] = (char) (stateB ^ chars[index]);
							break;
						case 6:
							chars[index] = (char) (stateC >> 16 ^ chars[index]);
							break;
						case 7:
							chars[index] = (char) (stateD ^ chars[index]);
							break;
						default:
							break;
					}
				}
				// The class name, its length in chars[1], the method name and the descriptor are
				// cut from the decoded array in the same layout the bootstrap in c uses.
				Class<?> owner = Class.forName(new String(chars, 2, chars[1]));
				MethodHandle found;
				switch (chars[0]) {
					case '\u00b8':
						found = ((MethodHandles.Lookup) lookup)
								.findStatic(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]),
								MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3,
								chars.length - (chars[1] + chars[chars[1] + 2] + 3)), ExitTask.class.getClassLoader()));
						break;
					default:
						found = ((MethodHandles.Lookup) lookup)
								.findVirtual(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]),
								MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3,
								chars.length - (chars[1] + chars[chars[1] + 2] + 3)), ExitTask.class.getClassLoader()));
						break;
				}
				// asType fits the handle to the caller's MethodType. On failure, the catch sets
				// failure and the loop exits.
				handle = found.asType((MethodType) type);
			} catch (Exception resolveFailure) {
				failure = resolveFailure;
				continue;
			}
			return new ConstantCallSite(handle);
		}
		Exception lastFailure = failure;
		throw new BootstrapMethodError();
	}
	  /**
	   * Uses slot 0 with type (Object, Object)void.
	   */
	  private static void printLine(Object stream, Object text) {
	    Linkage inline = Linkage.cells.get(0);
	    if (inline == null) {
	      try {
	        inline = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", printLineType(), ""), null);
	      } catch (LinkageError err) {
	        inline = Linkage.keep(0, null, err);
	      }
	    }
	    try {
	        ((CallSite) inline.get()).getTarget().invokeExact(stream, text);
	    } catch (Throwable t) {
	      throw Linkage.pass(t);
	    }
	  }
	/**
	 * Caches in slot 1 a handle to this class's bootstrap, found with a lookup on ExitTask itself.
	 */
	private static MethodHandle bootstrapHandle() {
	    Linkage holder = Linkage.cells.get(1);
	    if (holder == null) {
	      try {
	        holder = Linkage.keep(1, MethodHandles.lookup().findStatic(ExitTask.class, "", bootstrapType()), null);
	      } catch (ReflectiveOperationException ex) {
	        holder = Linkage.keep(1, null, Linkage.failure(ex));
	      } catch (LinkageError le) {
	        holder = Linkage.keep(1, null, le);
	      }
	    }
	    return (MethodHandle) holder.get();
	 }
	private static MethodType bootstrapType() {
		return MethodType.methodType(Object.class, new Class<?>[] {Object.class, Object.class, Object.class, Object.class});
	  }
	  private static MethodType printLineType() {
	    return MethodType.methodType(void.class, new Class<?>[] {Object.class, Object.class});
	  }
	  /**
	   * Uses slot 2. The String cast and the Object parameter must match toTextType exactly.
	   */
	  private static String toText(Object builder) {
	    Linkage inline = Linkage.cells.get(2);
	    if (inline == null) {
	      try {
	        inline = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toTextType(), ""), null);
	      } catch (LinkageError err) {
	        inline = Linkage.keep(2, null, err);
	      }
	    }
	    try {
	      return (String) ((CallSite) inline.get()).getTarget().invokeExact(builder);
	    } catch (Throwable t) {
	      throw Linkage.pass(t);
	    }
	  }
	  private static MethodType toTextType() {
	    return MethodType.methodType(String.class, new Class<?>[] {Object.class});
	  }
	  /**
	   * Uses slot 3 with type (Object, int)StringBuilder.
	   */
	  private static StringBuilder appendCount(Object builder, int count) {
	    Linkage inline = Linkage.cells.get(3);
	    if (inline == null) {
	      try {
	        inline = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendCountType(), ""), null);
	      } catch (LinkageError err) {
	        inline = Linkage.keep(3, null, err);
	      }
	    }
	    try {
	      return (StringBuilder) ((CallSite) inline.get()).getTarget().invokeExact(builder, count);
	    } catch (Throwable t) {
	      throw Linkage.pass(t);
	    }
	  }
	  private static MethodType appendCountType() {
	    return MethodType.methodType(StringBuilder.class, new Class<?>[] {Object.class, int.class});
	  }
	  /**
	   * Uses slot 4 and the same two-argument void type as in c, but its call site is linked
	   * separately.
	   */
	  private static void exitRuntime(Object runtime, int code) {
	    Linkage inline = Linkage.cells.get(4);
	    if (inline == null) {
	      try {
	        inline = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exitRuntimeType(), ""), null);
	      } catch (LinkageError err) {
	        inline = Linkage.keep(4, null, err);
	      }
	    }
	    try {
	        ((CallSite) inline.get()).getTarget().invokeExact(runtime, code);
	    } catch (Throwable t) {
	      throw Linkage.pass(t);
	    }
	  }
	  private static MethodType exitRuntimeType() {
	    return MethodType.methodType(void.class, new Class<?>[] {Object.class, int.class});
	  }
	  /**
	   * Uses slot 5, the last of the six cells.
	   */
	  private static Runtime getRuntime() {
	    Linkage inline = Linkage.cells.get(5);
	    if (inline == null) {
	      try {
	        inline = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", runtimeType(), ""), null);
	      } catch (LinkageError err) {
	        inline = Linkage.keep(5, null, err);
	      }
	    }
	    try {
	      return (Runtime) ((CallSite) inline.get()).getTarget().invokeExact();
	    } catch (Throwable t) {
	      throw Linkage.pass(t);
	    }
	  }
	  private static MethodType runtimeType() {
	    return MethodType.methodType(Runtime.class, new Class<?>[] {});
	  }
	private static final class Linkage {
	    /**
	     * Six cells, one per helper slot from 0 to 5.
	     */
	    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(6);

	    final Object value;
	    final LinkageError error;

	    Linkage(Object value, LinkageError error) {
	      this.value = value;
	      this.error = error;
	    }

	    /**
	     * Only the first value stored in a slot survives. Later callers get that entry, whether it
	     * holds a value or an error.
	     */
	    static Linkage keep(int slot, Object value, LinkageError error) {
	      cells.compareAndSet(slot, null, new Linkage(value, error));
	      return cells.get(slot);
	    }

	    /**
	     * Rethrows the cached linking error on every call, so a failed link never retries.
	     */
	    Object get() {
	      if (error != null) {
	        throw error;
	      }
	      return value;
	    }

	    /**
	     * args[2] is the requested MethodType. The produced target must equal it exactly, because
	     * the helpers call it with invokeExact.
	     */
	    static Object site(MethodHandle boot, Object... args) {
	      try {
	        Object produced = boot.invokeWithArguments(args);
	        if (!(produced instanceof CallSite)) {
	          throw new ClassCastException();
	        }
	        if (!((CallSite) produced).getTarget().type().equals(args[2])) {
	          throw new WrongMethodTypeException();
	        }
	        return produced;
	      } catch (Error realFailure) {
	        throw realFailure;
	      } catch (Throwable anyOtherFailure) {
	        throw new BootstrapMethodError(anyOtherFailure);
	      }
	    }

	    /**
	     * Rejects a bootstrap that does not take a Lookup first. Otherwise its result is converted
	     * to the class given in args[2].
	     */
	    static Object constant(MethodHandle boot, Object... args) {
	      try {
	        if (boot.type().parameterCount() < 2 || boot.type().parameterType(0) != MethodHandles.Lookup.class) {
	          throw new BootstrapMethodError();
	        }
	        return MethodHandles.identity((Class<?>) args[2]).invoke(boot.invokeWithArguments(args));
	      } catch (Error realFailure) {
	        throw realFailure;
	      } catch (Throwable anyOtherFailure) {
	        throw new BootstrapMethodError(anyOtherFailure);
	      }
	    }

	    /**
	     * Each instanceof check replaces the fallback error. The exception types tested are
	     * distinct classes, so at most one of them applies.
	     */
	    static LinkageError failure(ReflectiveOperationException ex) {
	      if (ex.getCause() instanceof LinkageError) {
	        return (LinkageError) ex.getCause();
	      }
	      LinkageError le = new IncompatibleClassChangeError(ex.getMessage());
	      if (ex instanceof IllegalAccessException) {
	        le = new IllegalAccessError(ex.getMessage());
	      }
	      if (ex instanceof NoSuchMethodException) {
	        le = new NoSuchMethodError(ex.getMessage());
	      }
	      if (ex instanceof NoSuchFieldException) {
	        le = new NoSuchFieldError(ex.getMessage());
	      }
	      le.initCause(ex.getCause() == null ? ex : ex.getCause());
	      return le;
	    }

	    /**
	     * Erasure makes the cast to T unchecked, so checked exceptions escape the helpers without
	     * being declared.
	     */
	    @SuppressWarnings("unchecked")
	    static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
	      throw (T) t;
	    }
	  }
}
