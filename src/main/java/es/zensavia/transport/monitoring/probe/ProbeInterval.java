/*
 * Records a labelled time interval from two java.util.Date values, works out and caches its
 * length, and provides equality, hashing, ordering and a text form. Each of these operations goes
 * through a private helper that links a call site on first use. The helper asks bootstrap for a
 * ConstantCallSite, whose target bootstrap finds by decoding an encoded owner, name and
 * descriptor, and stores the result in a fixed slot of the shared CallSiteCell table. Later calls
 * reuse the stored site, and a linking failure is stored and rethrown rather than retried.
 * computeDuration must run before toString shows a non-zero elapsed value.
 */
package es.zensavia.transport.monitoring.probe;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * Comparable is raw, so compareTo takes any Object and casts it itself.
 */
public final class ProbeInterval implements Comparable {

	/**
	 * Sole field that equals and hashCode read, so changing it while the object sits in a
	 * hash-based collection loses it there.
	 */
	private String label;
	private Date start;
	private Date end;
	/**
	 * Result of the last computeDuration call; it stays 0 until then, and toString prints this
	 * cached value rather than recomputing it.
	 */
	private long elapsed;

	public ProbeInterval() {
	}

	/**
	 * Leaves start and end null, so computeDuration throws until both setters have been called.
	 */
	public ProbeInterval(String label) {
		this.label = label;
	}

	public final Date getStart() {
		return start;
	}

	public final void setStart(Date start) {
		this.start = start;
	}

	public final Date getEnd() {
		return end;
	}

	public final void setEnd(Date end) {
		this.end = end;
	}

    /**
     * Subtracts the long obtained for start from the long obtained for end, each through its own
     * linked call site, and caches the difference in elapsed so toString can show it.
     */
    public final long computeDuration() {
        // Checked before any call site is used, so a missing date fails with IllegalStateException
        // without linking slots 0 and 2.
        if (end == null || start == null) {
            throw new IllegalStateException(ProbeIntervalStrings.decode(""));
        } else {
            elapsed = endMillis(end) - startMillis(start);
            return elapsed;
        } 
    }

    @Override
    public final int hashCode() {
        // Only the label feeds the hash, matching equals, which also looks only at the label;
        // intervals with the same label and different dates hash alike.
        return 235 + hashOf(label);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null ) {
            return false;
        } else if (this.getClass() != obj.getClass()) {
            return false;
        } else { 
            ProbeInterval other = (ProbeInterval)obj;
            // Dates and elapsed are ignored: two intervals are equal whenever sameText holds for
            // their labels.
            if (!sameText(label, other.label)) {
                return false;
            } else { 
                return true;
            } 
        } 
    }

	@Override
	public final String toString() {
	    // The calls run from the innermost outward: a builder seeded with decoded text gets the
	    // label, a decoded separator, start, another separator, end, a third separator, elapsed
	    // and a closing brace, and toText then turns it into the String. Each append helper
	    // returns the builder, which feeds the next one.
	    return toText(appendClose(appendElapsed(appendEndSeparator(appendEnd(appendStartSeparator(appendStart(appendLabelSeparator(appendLabel(
	            new StringBuilder(ProbeIntervalText.decode("")),
	            label),
	            ProbeIntervalText.decode("")),
	            start),
	            ProbeIntervalText.decode("")),
	            end),
	            ProbeIntervalText.decode("")),
	            elapsed), '}'));
	}

    @Override
    public final int compareTo(Object obj) {
        // A non-ProbeInterval argument throws ClassCastException here; a null one casts, then
        // fails on reading other.end.
        ProbeInterval other = (ProbeInterval)obj;
        final ProbeInterval self = this;
        // Ordering depends on end alone, through the call site in slot 14; start and label take no
        // part, so the order can disagree with equals.
        return compareEnds(end, other.end);
    }

    // Decodes the encoded owner, name and descriptor in info and links the call site to that method.
    private static Object bootstrap(Object lookup, Object caller, Object type, Object info) {
        // The try block runs once: attempt is set to 2 at its start, so whether linking returns or
        // an Exception is caught, the loop ends and any failure reaches the BootstrapMethodError
        // below.
        Exception error = null;
        int attempt = 0;
        while (attempt == 0) {
            try {
                attempt = 2;
                MethodHandle method = null;
                char[] chars = null; 
                int callerIndex = 0;
                // Accepts caller as either a char array or a String: the first pass casts to
                // char[], and if that cast fails the catch loops back with callerIndex already
                // non-zero, so the second pass converts the String instead.
                while (true) {
                    if (callerIndex != 0) {
                        chars = ((String)caller).toCharArray();
                        break; 
                    } 
                    try {
                        callerIndex = 2;
                        chars = (char[])caller;
                    } catch (Exception castFailure) {
                        continue;
                    }
                    break; 
                } 
                int buffer = 0;
                int sum = 0;
                int xor = 0;
                int prod = 0;
                int[] keys = new int[4];
                // Packs the first eight characters into four 32-bit keys, two per key with the
                // odd-indexed one in the high half; characters 0x0041 and 0x0042 at indexes 0 and
                // 1 give keys[0] = 0x00420041. Fewer than eight characters cause an index
                // exception and so a BootstrapMethodError.
                keys[0] = (chars[1] << 16) | chars[0];
                keys[1] = (chars[3] << 16) | chars[2];
                keys[2] = (chars[5] << 16) | chars[4];
                keys[3] = (chars[7] << 16) | chars[6];
                int infoIndex = 0;
                // Same two-pass conversion for info; a char[] info is decoded in place, while a
                // String is decoded in a copy.
                while (true) {
                    if (infoIndex != 0) {
                        chars = ((String)info).toCharArray();
                        break; 
                    } 
                    try {
                        infoIndex += 2;
                        chars = (char[])info;
                    } catch (Exception castFailure) {
                        continue;
                    }
                    break; 
                } 
                for (int i = 0, l = chars.length; i < l; i ++) {
                    // At the start of each block of eight characters, 48 mixing rounds advance the
                    // four state words, cycling through the keys by round % 4. The state carries
                    // over between blocks, so index 8 runs a second set of rounds on top of the
                    // first.
                    if (i % 8 == 0) {
                        for (int round = 0; round <= 47; round++) {
                            sum += buffer + ((buffer << 6) ^ (buffer >> 8)) + (keys[round % 4] + round);
                            buffer += sum + ((sum << 6) ^ (sum >> 8)) + (keys[round % 4] + round);
                            prod += xor + ((xor << 6) ^ (xor >> 8)) + (keys[round % 4] + round);
                            xor += prod + ((prod << 6) ^ (prod >> 8)) + (keys[round % 4] + round);
                        }
                    }
                    // Each character is XORed with 16 bits of the state: the high half of buffer
                    // and xor, and the low half of sum and prod, since the char cast keeps only
                    // the low 16 bits. The pattern repeats every four positions.
                    switch(i % 8) {
                        case 0: chars[i] = (char)(buffer >> 16 ^ chars[i]); break;
                        case 1: chars[i] = (char)(sum ^ chars[i]); break;
                        case 2: chars[i] = (char)(xor >> 16 ^ chars[i]); break;
                        case 3: chars[i] = (char)(prod ^ chars[i]); break;
                        case 4: chars[i] = (char)(buffer >> 16 ^ chars[i]); break;
                        case 5: chars[i] = (char)(sum ^ chars[i]); break;
                        case 6: chars[i] = (char)(xor >> 16 ^ chars[i]); break;
                        case 7: chars[i] = (char)(prod ^ chars[i]); break;
                        default: break;
                    }
                }
                // Decoded layout: character 1 holds the class name length n, the name fills
                // indexes 2 to n+1, index n+2 holds the method name length m, the method name
                // fills n+3 to n+m+2, and the descriptor takes the rest. With n = 10 and m = 4,
                // the class name is 2..11, m sits at 12, the name is 13..16 and the descriptor
                // starts at 17.
                Class<?> type1 = Class.forName(new String(chars, 2, chars[1]));
                String name = null;
                MethodType methodType = null;
                // Character 0 selects the lookup kind: 184 looks up a static method, and any other
                // value looks up a virtual one whose receiver becomes the first parameter.
                switch (chars[0]) {
                    case 184:
                        name=new String(chars, chars[1] + 3, chars[chars[1] + 2]);
                        // Descriptor types resolve through ProbeInterval's class loader.
                        methodType = 
                            MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3, chars.length - (chars[1] + chars[chars[1] + 2] + 3)), (es.zensavia.transport.monitoring.probe.ProbeInterval.class).getClassLoader());
                        method = ((MethodHandles.Lookup)lookup).findStatic(type1, name, methodType);
                        break; 
                    default:
                        name=new String(chars, chars[1] + 3, chars[chars[1] + 2]);
                        methodType = 
                            MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3, chars.length - (chars[1] + chars[chars[1] + 2] + 3)), (es.zensavia.transport.monitoring.probe.ProbeInterval.class).getClassLoader());
                        method = ((MethodHandles.Lookup)lookup).findVirtual(type1, name, methodType);
                        break; 
                } 
                // asType adapts the found handle to the requested type, for instance casting
                // Object parameters, and throws if they cannot be converted; the site is constant,
                // so it is never relinked.
                return new ConstantCallSite(method.asType((MethodType)type));
            } catch (Exception ex) {
                error = ex;
            }
        }
        throw new BootstrapMethodError();
    }

	private static long endMillis(Object date) {
		// Slot 0 is linked on the first call. If two threads race, keep lets only the first stored
		// cell stand and both use it. A LinkageError met while linking is stored as well, so every
		// later call rethrows that same error without a new attempt.
		CallSiteCell cell = CallSiteCell.cells.get(0);
        if(cell == null) {
            try {
                cell = CallSiteCell.keep(0, CallSiteCell.link(bootstrapHandle(), MethodHandles.lookup(), "", millisType(), ""), null);
            } catch(LinkageError e) {
                cell = CallSiteCell.keep(0, null, e);
            }
        } 
        try {
            // invokeExact needs the call's type to match the target exactly, Object in and long
            // out, which link has already checked against millisType.
            return (long)((CallSite) cell.get()).getTarget().invokeExact(date);
        } catch(Throwable e) {
            // rethrow passes any Throwable from the target on unchanged, checked ones included,
            // without wrapping it.
            throw CallSiteCell.rethrow(e);
        }
	}

    /**
     * Shared by every slot helper: it looks up the static bootstrap-shaped method once and caches
     * it in slot 1. A reflective failure becomes a matching LinkageError via failure, so all
     * helpers then fail with that same cached error.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCell cell = CallSiteCell.cells.get(1);
        if(cell == null) {
            try {
                cell = CallSiteCell.keep(1, MethodHandles.lookup().findStatic(
                                   ProbeInterval.class,"",bootstrapType()), null);
            } catch(ReflectiveOperationException e) {
                cell = CallSiteCell.keep(1, null, CallSiteCell.failure(e));
            } catch(LinkageError e) {
                cell = CallSiteCell.keep(1, null, e);
            }
        } 
        return (MethodHandle)cell.get();
    }

    /**
     * Four Object parameters returning Object, matching bootstrap's signature; the two must stay
     * in step.
     */
    private static MethodType bootstrapType() {
            final Class<?>[] types = new Class<?>[] { Object.class, Object.class, Object.class, Object.class };
            return MethodType.methodType(Object.class, types);
    }

	private static MethodType millisType() {
        final Class<?>[] types = new Class<?>[] { Object.class };
        return MethodType.methodType(long.class, types);
	}

	private static long startMillis(Object date) {
		// Same scheme as endMillis on slot 2 with the same type, so start and end each keep their
		// own linked site.
		CallSiteCell cell = CallSiteCell.cells.get(2);
        if(cell == null) {
            try {
                cell = CallSiteCell.keep(2, CallSiteCell.link(bootstrapHandle(), MethodHandles.lookup(), "", millisType(), ""), null);
            } catch(LinkageError e) {
                cell = CallSiteCell.keep(2, null, e);
            }
        } 
        try {
            return (long)((CallSite) cell.get()).getTarget().invokeExact(date);
        } catch(Throwable e) {
            throw CallSiteCell.rethrow(e);
        }
	}

	private static int hashOf(Object value) {
		// Slot 3, returning int; hashCode adds 235 to it, so a result of 7 gives 242.
		CallSiteCell cell = CallSiteCell.cells.get(3);
        if(cell == null) {
            try {
                cell = CallSiteCell.keep(3, CallSiteCell.link(bootstrapHandle(), MethodHandles.lookup(), "", hashType(), ""), null);
            } catch(LinkageError e) {
                cell = CallSiteCell.keep(3, null, e);
            }
        } 
        try {
            return (int)((CallSite) cell.get()).getTarget().invokeExact(value);
        } catch(Throwable e) {
            throw CallSiteCell.rethrow(e);
        }
	}

	private static MethodType hashType() {
        final Class<?>[] types = new Class<?>[] { Object.class };
        return MethodType.methodType(int.class, types);
	}

	private static boolean sameText(Object first, Object second) {
		// Slot 4 takes two Objects and returns boolean; equals relies on its answer for the
		// labels.
		CallSiteCell cell = CallSiteCell.cells.get(4);
        if(cell == null) {
            try {
                cell = CallSiteCell.keep(4, CallSiteCell.link(bootstrapHandle(), MethodHandles.lookup(), "", equalsType(), ""), null);
            } catch(LinkageError e) {
                cell = CallSiteCell.keep(4, null, e);
            }
        } 
        try {
            return (boolean)((CallSite) cell.get()).getTarget().invokeExact(first, second);
        } catch(Throwable e) {
            throw CallSiteCell.rethrow(e);
        }
	}

	private static MethodType equalsType() {
        final Class<?>[] types = new Class<?>[] { Object.class, Object.class };
        return MethodType.methodType(boolean.class, types);
	}

	private static String toText(Object builder) {
		// Slot 5 maps an Object to a String and is the final step of toString.
		CallSiteCell cell = CallSiteCell.cells.get(5);
        if(cell == null) {
            try {
                cell = CallSiteCell.keep(5, CallSiteCell.link(bootstrapHandle(), MethodHandles.lookup(), "", textType(), ""), null);
            } catch(LinkageError e) {
                cell = CallSiteCell.keep(5, null, e);
            }
        } 
        try {
            return (String)((CallSite) cell.get()).getTarget().invokeExact(builder);
        } catch(Throwable e) {
            throw CallSiteCell.rethrow(e);
        }
	}

	private static MethodType textType() {
        final Class<?>[] types = new Class<?>[] { Object.class };
        return MethodType.methodType(String.class, types);
	}

	private static StringBuilder appendClose(Object builder, char character) {
		// Slot 6 takes a primitive char, so appendCharType declares char.class rather than Object
		// for invokeExact to match.
		CallSiteCell cell = CallSiteCell.cells.get(6);
        if(cell == null) {
            try {
                cell = CallSiteCell.keep(6, CallSiteCell.link(bootstrapHandle(), MethodHandles.lookup(), "", appendCharType(), ""), null);
            } catch(LinkageError e) {
                cell = CallSiteCell.keep(6, null, e);
            }
        } 
        try {
            return (StringBuilder)((CallSite) cell.get()).getTarget().invokeExact(builder, character);
        } catch(Throwable e) {
            throw CallSiteCell.rethrow(e);
        }
	}

    private static MethodType appendCharType() {
        final Class<?>[] types = new Class<?>[] { Object.class, char.class };
        return MethodType.methodType(StringBuilder.class, types);
    }

	/**
	 * Slot 7 declares a long parameter so elapsed is passed without boxing.
	 */
	private static StringBuilder appendElapsed(Object builder, long value) {
		CallSiteCell cell = CallSiteCell.cells.get(7);
        if(cell == null) {
            try {
                cell = CallSiteCell.keep(7, CallSiteCell.link(bootstrapHandle(), MethodHandles.lookup(), "", appendLongType(), ""), null);
            } catch(LinkageError e) {
                cell = CallSiteCell.keep(7, null, e);
            }
        } 
        try {
            return (StringBuilder)((CallSite) cell.get()).getTarget().invokeExact(builder, value);
        } catch(Throwable e) {
            throw CallSiteCell.rethrow(e);
        }
	}

    private static MethodType appendLongType() {
        final Class<?>[] types = new Class<?>[] { Object.class, long.class };
        return MethodType.methodType(StringBuilder.class, types);
    }

	/**
	 * Slots 8 to 13 share appendObjectType, yet each keeps its own slot and links independently of
	 * the others.
	 */
	private static StringBuilder appendEndSeparator(Object builder, Object value) {
		CallSiteCell cell = CallSiteCell.cells.get(8);
        if(cell == null) {
            try {
                cell = CallSiteCell.keep(8, CallSiteCell.link(bootstrapHandle(), MethodHandles.lookup(), "", appendObjectType(), ""), null);
            } catch(LinkageError e) {
                cell = CallSiteCell.keep(8, null, e);
            }
        } 
        try {
            return (StringBuilder)((CallSite) cell.get()).getTarget().invokeExact(builder, value);
        } catch(Throwable e) {
            throw CallSiteCell.rethrow(e);
        }
	}

    private static MethodType appendObjectType() {
        final Class<?>[] types = new Class<?>[] { Object.class, Object.class };
        return MethodType.methodType(StringBuilder.class, types);
    }

	private static StringBuilder appendEnd(Object builder, Object value) {
		CallSiteCell cell = CallSiteCell.cells.get(9);
        if(cell == null) {
            try {
                cell = CallSiteCell.keep(9, CallSiteCell.link(bootstrapHandle(), MethodHandles.lookup(), "", appendObjectType(), ""), null);
            } catch(LinkageError e) {
                cell = CallSiteCell.keep(9, null, e);
            }
        } 
        try {
            return (StringBuilder)((CallSite) cell.get()).getTarget().invokeExact(builder, value);
        } catch(Throwable e) {
            throw CallSiteCell.rethrow(e);
        }
	}

	private static StringBuilder appendStartSeparator(Object builder, Object value) {
		CallSiteCell cell = CallSiteCell.cells.get(10);
        if(cell == null) {
            try {
                cell = CallSiteCell.keep(10, CallSiteCell.link(bootstrapHandle(), MethodHandles.lookup(), "", appendObjectType(), ""), null);
            } catch(LinkageError e) {
                cell = CallSiteCell.keep(10, null, e);
            }
        } 
        try {
            return (StringBuilder)((CallSite) cell.get()).getTarget().invokeExact(builder, value);
        } catch(Throwable e) {
            throw CallSiteCell.rethrow(e);
        }
	}

	private static StringBuilder appendStart(Object builder, Object value) {
		CallSiteCell cell = CallSiteCell.cells.get(11);
        if(cell == null) {
            try {
                cell = CallSiteCell.keep(11, CallSiteCell.link(bootstrapHandle(), MethodHandles.lookup(), "", appendObjectType(), ""), null);
            } catch(LinkageError e) {
                cell = CallSiteCell.keep(11, null, e);
            }
        } 
        try {
            return (StringBuilder)((CallSite) cell.get()).getTarget().invokeExact(builder, value);
        } catch(Throwable e) {
            throw CallSiteCell.rethrow(e);
        }
	}

	private static StringBuilder appendLabelSeparator(Object builder, Object value) {
		CallSiteCell cell = CallSiteCell.cells.get(12);
        if(cell == null) {
            try {
                cell = CallSiteCell.keep(12, CallSiteCell.link(bootstrapHandle(), MethodHandles.lookup(), "", appendObjectType(), ""), null);
            } catch(LinkageError e) {
                cell = CallSiteCell.keep(12, null, e);
            }
        } 
        try {
            return (StringBuilder)((CallSite) cell.get()).getTarget().invokeExact(builder, value);
        } catch(Throwable e) {
            throw CallSiteCell.rethrow(e);
        }
	}

	private static StringBuilder appendLabel(Object builder, Object value) {
		CallSiteCell cell = CallSiteCell.cells.get(13);
        if(cell == null) {
            try {
                cell = CallSiteCell.keep(13, CallSiteCell.link(bootstrapHandle(), MethodHandles.lookup(), "", appendObjectType(), ""), null);
            } catch(LinkageError e) {
                cell = CallSiteCell.keep(13, null, e);
            }
        } 
        try {
            return (StringBuilder)((CallSite) cell.get()).getTarget().invokeExact(builder, value);
        } catch(Throwable e) {
            throw CallSiteCell.rethrow(e);
        }
	}

	/**
	 * Slot 14 returns the int that compareTo passes on as its result.
	 */
	private static int compareEnds(Object first, Object second) {
		CallSiteCell cell = CallSiteCell.cells.get(14);
        if(cell == null) {
            try {
                cell = CallSiteCell.keep(14, CallSiteCell.link(bootstrapHandle(), MethodHandles.lookup(), "", compareType(), ""), null);
            } catch(LinkageError e) {
                cell = CallSiteCell.keep(14, null, e);
            }
        } 
        try {
            return (int)((CallSite) cell.get()).getTarget().invokeExact(first, second);
        } catch(Throwable e) {
            throw CallSiteCell.rethrow(e);
        }
	}

    private static MethodType compareType() {
        final Class<?>[] types = new Class<?>[] { Object.class, Object.class };
        return MethodType.methodType(int.class, types);
    }

	// Caches each linked call site, or the error met while linking it, once per slot.
	private static final class CallSiteCell {

		/**
		 * The linked CallSite, or in slot 1 the bootstrap MethodHandle; null when error is set.
		 */
		final Object value;
		final LinkageError error;
		/**
		 * Fifteen slots, indexes 0 to 14, one per helper; a new helper needs a new index and a
		 * larger array.
		 */
		static final AtomicReferenceArray<CallSiteCell> cells = new AtomicReferenceArray<>(15);

		CallSiteCell(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static CallSiteCell keep(int index, Object value, LinkageError error) {
			// compareAndSet only fills an empty slot; the read that follows returns whichever cell
			// won, so a losing thread drops its own cell.
			cells.compareAndSet(index, null, new CallSiteCell(value, error));
			return cells.get(index);
		}

		/**
		 * Throws the stored error on every call, which makes a linking failure permanent for that
		 * slot.
		 */
		Object get() {
			if (error != null) {
				throw error;
			}
			return value;
		}

		/**
		 * Calls the bootstrap handle with the arguments lookup, name, type and extra, then checks
		 * that it returned a CallSite whose target type equals args[2]. Errors pass through as
		 * they are; anything else is wrapped in BootstrapMethodError.
		 */
		static Object link(MethodHandle boot, Object... args) {
			try {
				Object con = boot.invokeWithArguments(args);
				if (!(con instanceof CallSite)) {
					throw new ClassCastException();
				}
				if (!((CallSite) con).getTarget().type().equals(args[2])) {
					throw new WrongMethodTypeException();
				}
				return con;
			} catch (Error t) {
				throw t;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}        }

		static Object constant(MethodHandle boot, Object... args) {
			try {
				if (boot.type().parameterCount() < 2
						|| boot.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>)args[2]).invoke(boot.invokeWithArguments(args));
			} catch (Error t) {
				throw t;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		/**
		 * Maps a reflective failure to a LinkageError: the cause itself if it already is one,
		 * otherwise IllegalAccessError, NoSuchMethodError or NoSuchFieldError by exception kind,
		 * with IncompatibleClassChangeError for any other kind.
		 */
		static LinkageError failure(ReflectiveOperationException cause) {
			if (cause.getCause() instanceof LinkageError) {
				return (LinkageError) cause.getCause();
			}
			LinkageError t = new IncompatibleClassChangeError(cause.getMessage());
			if (cause instanceof IllegalAccessException) {
				t = new IllegalAccessError(cause.getMessage());
			}
			if (cause instanceof NoSuchMethodException) {
				t = new NoSuchMethodError(cause.getMessage());
			}
			if (cause instanceof NoSuchFieldException) {
				t = new NoSuchFieldError(cause.getMessage());
			}
			// Keeps the underlying cause when there is one, else the reflective exception itself,
			// so the stack trace leads to the real failure.
			t.initCause(cause.getCause() == null ? cause : cause.getCause());
			return t;
		}

		/**
		 * The unchecked cast lets T be inferred as RuntimeException at each call site, so a
		 * checked Throwable leaves without being declared or wrapped. Callers write throw in front
		 * of the call only so the compiler sees the catch block end.
		 */
		@SuppressWarnings("unchecked")
		static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
			throw (T) t;
		}

	}

}
