/*
 * Runs as a scheduled job that, unless the result of shouldSkip tells it to return early, logs a
 * boxed 5000 and registers an ExitTask on a new Timer with a 5000 ms delay. It then calls
 * finish(0) and, in a finally block, exitRuntime with the value from runtimeForFinally. Every
 * outside call goes through a private static helper. On first use, each helper asks the bootstrap
 * method for a ConstantCallSite and caches it in its own fixed slot of Linkage.cells. A failure
 * while linking is cached as a LinkageError and thrown again on every later call through that
 * slot.
 */
package es.zensavia.transport.h;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class c implements Job {
	private static final Logger log = LoggerFactory.getLogger(c.class);
	public static int a = 0;

	/**
	 * Any Throwable from the body, including one rethrown by the helpers, is caught by the outer
	 * handler and logged, so no exception leaves this method.
	 */
	public void execute(JobExecutionContext context) throws JobExecutionException {
		try {
			if (shouldSkip()) {
				return;
			}
			c owner = this;
			// On the error path, exitRuntimeOnError runs first, then the finally block, and then
			// break exit skips the return. Both paths therefore end the method after the finally
			// block has run.
			exit: {
				try {
					// Timer's no-argument constructor starts a non-daemon thread. The task runs on
					// that thread 5000 ms later, not on the job's thread.
					Timer timer = new Timer();
					log.debug(c$d.t(""), boxLong(5000L));
					scheduleTask(timer, new ExitTask(owner), 5000L); // タイマータスクを登録
					// Runs at once, right after scheduling. The timer task fires only after its
					// 5000 ms delay.
					finish(0);
				} catch (Throwable e) {
		            exitRuntimeOnError(runtimeForError(), 0);
		            break exit;
				} finally {
		            // Runs on both the normal path and the error path, so exitRuntime is reached
		            // even after exitRuntimeOnError returns normally.
		            exitRuntime(runtimeForFinally(), 0);
		        }
		        return;
			}
		} catch (Throwable e) {
			log.error(c$d.t(""), e);
		}
	}

	// Decrypts the call-site descriptor and resolves the target method.
	private static Object bootstrap(Object lookup, Object keyText, Object type, Object descriptorText) {
		char[] unusedChars = (char[]) null;
		int unusedFirst = 0;
		int unusedSecond = 0;
		Object unusedObject = null;
		// attempt becomes 2 at the top of the try, so the loop body runs once. On a caught
		// exception, continue re-tests attempt == 0, which is now false, so the loop exits and
		// BootstrapMethodError is thrown.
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
				// First casts keyText straight to char[]. If it is a String, the cast throws
				// ClassCastException, which is caught, and the next pass converts it with
				// toCharArray. Either type is therefore accepted.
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
				// Packs eight key chars into four ints, with the odd-indexed char in the high 16
				// bits. For example, chars 0x0001 and 0x0002 give key[0] = 0x00020001. At least
				// eight key chars are required.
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
				// XORs each descriptor char in place. When a char[] was passed, the caller's array
				// is overwritten.
				int length = chars.length;
				for (int index = 0; index < length; index++) {
					// Every 8 chars, the four state ints go through 48 more mixing rounds. State
					// carries over between blocks, so each block gets new mask values. The same
					// mixing applied to the same key reproduces the mask, and because XOR is its
					// own inverse, the same pass both masks and unmasks.
					if (index % 8 == 0) {
						for (int round = 0; round <= 47; round++) {
							stateB += stateA + (stateA << 6 ^ stateA >> 8) + (key[round % 4] + round);
							stateA += stateB + (stateB << 6 ^ stateB >> 8) + (key[round % 4] + round);
							stateD += stateC + (stateC << 6 ^ stateC >> 8) + (key[round % 4] + round);
							stateC += stateD + (stateD << 6 ^ stateD >> 8) + (key[round % 4] + round);
						}
					}
					// Positions 0 and 4 of each block use the high 16 bits of stateA, and
					// positions 2 and 6 use the high 16 bits of stateC. The odd positions use the
					// low 16 bits of stateB or stateD, because the char cast truncates.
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
				// The decoded layout is as follows. chars[0] is the lookup kind and chars[1] is
				// the class-name length n, with the name at 2..n+1. chars[n+2] is the method-name
				// length m, with the name at n+3. The descriptor runs from n+3+m to the end. For
				// example, with n = 5 and m = 3, the name length sits at 7, the name at 8..10, and
				// the descriptor starts at 11.
				Class<?> owner = Class.forName(new String(chars, 2, chars[1]));
				MethodHandle found;
				switch (chars[0]) {
					case '\u00b8':
						found = ((MethodHandles.Lookup) lookup)
								.findStatic(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]),
								MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3,
								chars.length - (chars[1] + chars[chars[1] + 2] + 3)), c.class.getClassLoader()));
						break;
					default:
						found = ((MethodHandles.Lookup) lookup)
								.findVirtual(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]),
								MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3,
								chars.length - (chars[1] + chars[chars[1] + 2] + 3)), c.class.getClassLoader()));
						break;
				}
				// Adapts the found handle to the requested call-site type. A mismatch throws,
				// which is caught above and ends in BootstrapMethodError.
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
	 * Uses slot 0. invokeExact needs the call site to have exactly type ()boolean, which
	 * Linkage.site checks when linking.
	 */
	private static boolean shouldSkip() {
		    Linkage boot = Linkage.cells.get(0);
		    if (boot == null) {
		      try {
		        boot = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", shouldSkipType(), ""), null);
		      } catch (LinkageError err) {
		        boot = Linkage.keep(0, null, err);
		      }
		    }
		    try {
		      return (boolean) ((CallSite) boot.get()).getTarget().invokeExact();
		    } catch (Throwable t) {
		      throw Linkage.pass(t);
		    }
	}
	/**
	 * Uses slot 1 to cache a handle to this class's static bootstrap method. Reflective failures
	 * are turned into a LinkageError and cached like any other.
	 */
	private static MethodHandle bootstrapHandle() {
	    Linkage holder = Linkage.cells.get(1);
	    if (holder == null) {
	      try {
	        holder = Linkage.keep(1, MethodHandles.lookup().findStatic(c.class, "", bootstrapType()), null);
	      } catch (ReflectiveOperationException ex) {
	        holder = Linkage.keep(1, null, Linkage.failure(ex));
	      } catch (LinkageError le) {
	        holder = Linkage.keep(1, null, le);
	      }
	    }
	    return (MethodHandle) holder.get();
	 }
	/**
	 * The four Object parameters match bootstrap's signature, so findStatic can locate it.
	 */
	private static MethodType bootstrapType() {
		return MethodType.methodType(Object.class, new Class<?>[] {Object.class, Object.class, Object.class, Object.class});
	  }
	  private static MethodType shouldSkipType() {
	    return MethodType.methodType(boolean.class, new Class<?>[] {});
	  }
	  /**
	   * Uses slot 2. The call-site type (long)Long must match the argument and cast exactly for
	   * invokeExact.
	   */
	  private static Long boxLong(long v) {
	    Linkage inline = Linkage.cells.get(2);
	    if (inline == null) {
	      try {
	        inline = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", boxLongType(), ""), null);
	      } catch (LinkageError err) {
	        inline = Linkage.keep(2, null, err);
	      }
	    }
	    try {
	      return (Long) ((CallSite) inline.get()).getTarget().invokeExact(v);
	    } catch (Throwable t) {
	      throw Linkage.pass(t);
	    }
	  }
	  private static MethodType boxLongType() {
	    return MethodType.methodType(Long.class, new Class<?>[] {long.class});
	  }
	  /**
	   * Uses slot 3. As a bare statement, the invokeExact call has a void return, which matches
	   * scheduleTaskType.
	   */
	  private static void scheduleTask(Object timer, Object task, long delay) {
	    Linkage inline = Linkage.cells.get(3);
	    if (inline == null) {
	      try {
	        inline = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", scheduleTaskType(), ""), null);
	      } catch (LinkageError err) {
	        inline = Linkage.keep(3, null, err);
	      }
	    }
	    try {
	        ((CallSite) inline.get()).getTarget().invokeExact(timer, task, delay);
	    } catch (Throwable t) {
	      throw Linkage.pass(t);
	    }
	  }
	  private static MethodType scheduleTaskType() {
	    return MethodType.methodType(void.class, new Class<?>[] {Object.class, Object.class, long.class});
	  }
	  /**
	   * Uses slot 4 with type (int)void.
	   */
	  private static void finish(int code) {
	    Linkage inline = Linkage.cells.get(4);
	    if (inline == null) {
	      try {
	        inline = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", finishType(), ""), null);
	      } catch (LinkageError err) {
	        inline = Linkage.keep(4, null, err);
	      }
	    }
	    try {
	        ((CallSite) inline.get()).getTarget().invokeExact(code);
	    } catch (Throwable t) {
	      throw Linkage.pass(t);
	    }
	  }
	  private static MethodType finishType() {
	    return MethodType.methodType(void.class, new Class<?>[] {int.class});
	  }
	  /**
	   * Uses slot 5. It shares exitRuntimeType with exitRuntime but is a separate call site in its
	   * own slot.
	   */
	  private static void exitRuntimeOnError(Object runtime, int code) {
	    Linkage inline = Linkage.cells.get(5);
	    if (inline == null) {
	      try {
	        inline = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exitRuntimeType(), ""), null);
	      } catch (LinkageError err) {
	        inline = Linkage.keep(5, null, err);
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
	   * Uses slot 6. The Runtime cast fixes the return type that invokeExact checks.
	   */
	  private static Runtime runtimeForError() {
	    Linkage inline = Linkage.cells.get(6);
	    if (inline == null) {
	      try {
	        inline = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", runtimeType(), ""), null);
	      } catch (LinkageError err) {
	        inline = Linkage.keep(6, null, err);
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
	  /**
	   * Uses slot 7, so it is linked separately from the call site in slot 5.
	   */
	  private static void exitRuntime(Object runtime, int code) {
	    Linkage inline = Linkage.cells.get(7);
	    if (inline == null) {
	      try {
	        inline = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exitRuntimeType(), ""), null);
	      } catch (LinkageError err) {
	        inline = Linkage.keep(7, null, err);
	      }
	    }
	    try {
	        ((CallSite) inline.get()).getTarget().invokeExact(runtime, code);
	    } catch (Throwable t) {
	      throw Linkage.pass(t);
	    }
	  }
	  /**
	   * Uses slot 8, the last cell of the nine-element array.
	   */
	  private static Runtime runtimeForFinally() {
	    Linkage inline = Linkage.cells.get(8);
	    if (inline == null) {
	      try {
	        inline = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", runtimeType(), ""), null);
	      } catch (LinkageError err) {
	        inline = Linkage.keep(8, null, err);
	      }
	    }
	    try {
	      return (Runtime) ((CallSite) inline.get()).getTarget().invokeExact();
	    } catch (Throwable t) {
	      throw Linkage.pass(t);
	    }
	  }
	/**
	 * Each instance holds either a linked value or the error from linking it, and get returns the
	 * value or throws the error.
	 */
	private static final class Linkage {
	    /**
	     * Each helper owns one fixed index, from 0 to 8. A new helper needs a free index and a
	     * larger array.
	     */
	    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(9);

	    final Object value;
	    final LinkageError error;

	    Linkage(Object value, LinkageError error) {
	      this.value = value;
	      this.error = error;
	    }

	    /**
	     * compareAndSet stores only into an empty slot, and then whatever the slot holds is
	     * returned. Threads racing on the first call therefore all end up with the same entry, and
	     * a cached error stays for good.
	     */
	    static Linkage keep(int slot, Object value, LinkageError error) {
	      cells.compareAndSet(slot, null, new Linkage(value, error));
	      return cells.get(slot);
	    }

	    Object get() {
	      if (error != null) {
	        throw error;
	      }
	      return value;
	    }

	    /**
	     * Calls the bootstrap with (lookup, name, type, descriptor) and checks the result. The
	     * result must be a CallSite whose target type equals args[2], so the callers' invokeExact
	     * cannot fail on type. Errors pass through unchanged, and anything else is wrapped in
	     * BootstrapMethodError.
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
	     * Requires a bootstrap whose first parameter is a Lookup, with at least two parameters.
	     * The bootstrap's result is then passed through an identity handle for the class in
	     * args[2], which converts the value to that type.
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
	     * Maps reflective exceptions to the matching LinkageError subclass, falling back to
	     * IncompatibleClassChangeError. If the cause is already a LinkageError, that cause is
	     * returned unchanged. Otherwise the original cause, or the exception itself, is attached.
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
	     * The cast to T is erased, so any Throwable, checked or not, is rethrown unchanged without
	     * being declared. The return type lets callers write throw pass(t).
	     */
	    @SuppressWarnings("unchecked")
	    static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
	      throw (T) t;
	    }
	  }
}
