/*
 * Enforces two time rules and forwards a set of lookups to other types. checkAndStamp keeps one
 * stamp per key in a shared concurrent map. It rejects a call that arrives before the configured
 * number of seconds has passed since that key's last accepted stamp. checkAgainstReference rejects
 * a date lying more than a configured number of minutes after a shared, volatile reference date.
 * The remaining public methods only chain calls. Those calls, and the conversions and message
 * building inside the checks, go through private callN helpers that bind a call site once through
 * the bootstrap gg, cache it in a Linkage cell and invoke it with an exact type.
 */
package es.zensavia.transport;

import es.zensavia.transport.g.a;
import es.zensavia.transport.g.d;
import es.zensavia.transport.g.f;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Comprobaciones de intervalo mínimo entre peticiones y de distancia respecto a una fecha de referencia.
 */
public class Guard {

	/**
	 * Keys are the strings that call0, call1 and call11 produce from the caller's key, not the key
	 * as passed. A stamp is found again only if those helpers yield the same string for it.
	 */
	private final static Map<String, Date> stamps;
	private static final Logger log;
	/**
	 * Volatile, so a value set by setReference in one thread is seen by checks running in others.
	 * Null turns checkAgainstReference off.
	 */
	private static volatile Date reference;

	static {
		// The map must exist before the seeding loop below runs. That loop runs inside this same
		// initializer, before any method of the class can be called.
		stamps = new ConcurrentHashMap<String, Date>();
		String[] arrstring = f.a;
		// Exactly the first 9 entries of f.a are seeded. f.a therefore needs at least 9 elements,
		// or class initialization fails with an ArrayIndexOutOfBoundsException wrapped in
		// ExceptionInInitializerError.
		int n = 9;
		int n2 = 0;
		while (n2 < n) {
			String key = arrstring[n2];
			// Seeded keys start at Date(0L) rather than being absent. Their first checkAndStamp
			// therefore takes the elapsed-time path and compares against a stamp at time zero.
			// Keys not seeded here stay absent and are never stamped, because checkAndStamp only
			// updates keys that already have an entry.
			Guard.stamps.put(Guard.call0(key), new Date(0L));
			++n2;
		}
		log = LoggerFactory.getLogger(Guard.class);
		// The class starts with no reference, so reference checks stay off until setReference is
		// called.
		reference = null;
	}

	/**
	 * Comprueba que han pasado al menos los segundos mínimos desde la última marca de {@code flavour} y
	 * guarda la nueva marca. Si no hay marca previa no hace nada.
	 *
	 * @param flavour clave de la marca
	 * @throws IllegalStateException si el tiempo transcurrido es inferior al mínimo configurado
	 */
	public static void checkAndStamp(String flavour) {
		// The read goes through call1 while the write below goes through call11. Both must map the
		// key to the same string, or the new stamp lands under a different entry.
		Date previous = stamps.get(Guard.call1(flavour));
		log.debug(j$j$1.Y(""), flavour, previous);
		// An unknown key returns without writing anything, so this method never starts tracking a
		// new key.
		if (previous == null) {
			log.debug(j$j$1.Y(""), flavour);
			return;
		}
		Date now = new Date();
		// call2 and call3 reduce both dates to longs. Integer division by 1000 truncates, so a
		// difference of 4,999 gives 4, not 5.
		long elapsed = (Guard.call2(now) - Guard.call3(previous)) / 1000L;
		// A three-element array selects SLF4J's varargs debug overload, filling the key, elapsed
		// value and limit placeholders in that order.
		Object[] errorParams1 = new Object[3];
		errorParams1[0] = flavour;
		errorParams1[1] = Guard.call4(elapsed);
		errorParams1[2] = Guard.call5(i_2.a);
		log.debug(j$j$1.Y(""), errorParams1);
		// The comparison is strict: with a limit of 5, an elapsed value of 4 throws and 5 passes.
		// The message builder receives the key and the remaining gap i_2.a - elapsed, for example
		// 5 - 4 = 1.
		if (elapsed < i_2.a) {
			throw new IllegalStateException(Guard.call6(Guard.call7(Guard.call8(Guard.call9(Guard.call10(new StringBuilder(j$j$1.Y("")), flavour), j$j$1.Y("")), i_2.a - elapsed), j$j$1.Y(""))));
		}
		// The stamp is replaced only after the check passes. A rejected call leaves the old stamp,
		// so the wait is always measured from the last accepted call.
		Guard.stamps.put(Guard.call11(flavour), now);
	}

	public static Date getReference() {
		return reference;
	}

	/**
	 * Passing null clears the reference and disables checkAgainstReference.
	 */
	public static void setReference(Date c) {
		reference = c;
	}

	/**
	 * Comprueba que {@code d} no se aleja de la fecha de referencia más de los minutos permitidos. Si no
	 * hay referencia no comprueba nada.
	 *
	 * @param d fecha a comprobar
	 * @throws IllegalStateException si han pasado más minutos de los permitidos desde la referencia
	 */
	public static void checkAgainstReference(Date d) {
		// With no reference, any date is accepted, even a null d, because d is not touched before
		// this return.
		if (reference == null) {
			return;
		}
		// The two divisions truncate toward zero to whole minutes: a difference of 179,999 becomes
		// 179, then 2. A d earlier than the reference gives a negative delta, which fails only if
		// the limit a.a is itself smaller.
		long delta = (Guard.call12(d) - Guard.call13(reference)) / 1000L / 60L;
		// The comparison is strict: with a limit of 2, a delta of 2 passes and 3 throws.
		if (delta > a.a) {
			// The message builder receives d, the reference and the limit a.a in that order, with
			// text pieces from j$e between them.
			throw new IllegalStateException(Guard.call14(Guard.call15(Guard.call16(Guard.call17(Guard.call18(Guard.call19(Guard.call20(new StringBuilder(j$e.R("")), d), j$e.R("")), reference), j$e.R("")), a.a), j$e.R(""))));
		}
	}

	/**
	 * Obtiene una fecha a través del cliente indicado.
	 *
	 * @param c cliente ya construido
	 * @return la {@link Date} obtenida
	 */
	public static Date fetchDate(m c) {
		// The client and a two-element Integer array, boxed from 8 and 0 by call22 and call23, go
		// to the call site in cell 22. Its Date is returned unchanged.
		return Guard.call21(c, new Integer[]{Guard.call22(8), Guard.call23(0)});
	}

	/**
	 * @throws IllegalStateException si la consulta devuelve algún elemento
	 */
	public static void assertEmpty() throws IllegalStateException {
		// call26 yields an h_2 with no arguments, and call25 turns it into a k. call24 then runs
		// it with a string and a one-element array holding the Integer made from 0. A non-empty
		// result throws, an empty one returns normally, and a null one fails at isEmpty.
		List p = Guard.call24(Guard.call25(Guard.call26()), j$j$1.Y(""), new Integer[]{Guard.call27(0)});
		if (!p.isEmpty()) {
			throw new IllegalStateException(j$j$1.Y(""));
		}
	}

	/**
	 * @return número de elementos que devuelve la misma consulta que {@link #assertEmpty()}
	 */
	public static int count() {
		// Same chain and arguments as assertEmpty, but through separate cells 28 to 32. It returns
		// the list's size instead of testing it.
		return Guard.call28(Guard.call29(Guard.call30()), j$j$1.Y(""), new Integer[]{Guard.call31(0)}).size();
	}

	/**
	 * @return mapa clave/valor sin filtros
	 */
	public static Map<String, String> entries() {
		// An empty Integer array goes where mapFor passes its filters, which gives the unfiltered
		// case.
		return Guard.call32(Guard.call33(Guard.call34()), new Integer[0]);
	}

	/**
	 * @param patterns valores por los que filtrar
	 * @return mapa clave/valor filtrado
	 */
	public static Map<String, String> mapFor(Integer ... patterns) {
		// Varargs arrive as an array. A call with no arguments gives an empty array, as entries()
		// passes, while an explicit null array is handed on as null.
		return Guard.call35(Guard.call36(Guard.call37()), patterns);
	}

	/**
	 * @param patterns valores por los que filtrar
	 * @return lista de {@link d} filtrada
	 */
	public static List<d> listFor(Integer ... patterns) {
		// Same shape as mapFor, but the middle step yields an f_2 instead of a k, and the final
		// call site returns a List.
		return Guard.call38(Guard.call39(Guard.call40()), patterns);
	}

	/**
	 * @param name nombre por el que consultar
	 * @return lista asociada al nombre
	 */
	public static List<es.zensavia.transport.g.j> listByName(String name) {
		// name is passed on unchanged as the second argument of the final call.
		return Guard.call41(Guard.call42(Guard.call43()), name);
	}

	/**
	 * Bootstrap de los puntos de llamada: descifra {@code data} con la clave {@code key} y enlaza el método
	 * que describe (clase, nombre y descriptor). Si el primer carácter es 0xB8 (invokestatic) el método es
	 * estático; si no, virtual.
	 */
	private static Object gg(Object lookup, Object key, Object type, Object data) {
		try {
			// key and data may each be a char[] or a String. A char[] data array is transformed in
			// place below, so the caller's array changes; the key array is only read.
			char[] seed = key instanceof char[] ? (char[])key : ((String)key).toCharArray();
			int[] words = new int[4];
			for (int w = 0; w < 4; w++) {
				// Eight key chars are packed into four 32-bit words, with the odd index in the
				// high half. Chars 0x0001 and 0x0002 at positions 0 and 1 give words[0] =
				// 0x00020001. A key shorter than 8 chars throws, which ends as a
				// BootstrapMethodError.
				words[w] = seed[2 * w + 1] << 16 | seed[2 * w];
			}
			char[] chars = data instanceof char[] ? (char[])data : ((String)data).toCharArray();
			// All four state words start at zero on every call, so the same key and data always
			// give the same output.
			int s0 = 0;
			int s1 = 0;
			int s2 = 0;
			int s3 = 0;
			for (int pos = 0; pos < chars.length; pos++) {
				// el estado se renueva cada 8 caracteres
				if (pos % 8 == 0) {
					// Each of the 48 rounds adds the key word picked by round % 4, plus the round
					// number, into two independent pairs, s0/s1 and s2/s3. Int overflow wraps
					// silently. The states are not reset between blocks, so each block of 8
					// continues from the previous one.
					for (int round = 0; round <= 47; round++) {
						int mix = words[round % 4] + round;
						s1 += s0 + (s0 << 6 ^ s0 >> 8) + mix;
						s0 += s1 + (s1 << 6 ^ s1 >> 8) + mix;
						s3 += s2 + (s2 << 6 ^ s2 >> 8) + mix;
						s2 += s3 + (s3 << 6 ^ s3 >> 8) + mix;
					}
				}
				int state;
				// Positions 0 and 2 take the high 16 bits of s0 and s2 through a signed shift.
				// Positions 1 and 3 take s1 and s3 whole.
				switch (pos % 4) {
					case 0:
						state = s0 >> 16;
						break;
					case 1:
						state = s1;
						break;
					case 2:
						state = s2 >> 16;
						break;
					default:
						state = s3;
						break;
				}
				// The cast to char keeps only the low 16 bits of the XOR, so at positions 1 and 3
				// only the low half of s1 and s3 matters. Applying the same stream again restores
				// the input.
				chars[pos] = (char)(state ^ chars[pos]);
			}
			// After the transform, chars[0] is the kind tag and chars[1] is the owner name length
			// L, with the name at indices 2 to L+1. Class.forName resolves it through Guard's
			// loader and initializes the class.
			Class<?> owner = Class.forName(new String(chars, 2, chars[1]));
			int nameStart = chars[1] + 3;
			int nameLength = chars[chars[1] + 2];
			// With L = 5, the method name length sits at index 7 and the name starts at index 8.
			// Everything after the method name is the descriptor.
			int descriptorStart = nameStart + nameLength;
			String name = new String(chars, nameStart, nameLength);
			// Descriptor types resolve through Guard's loader, so application classes can appear
			// in the signature.
			MethodType descriptor = MethodType.fromMethodDescriptorString(new String(chars, descriptorStart, chars.length - descriptorStart), Guard.class.getClassLoader());
			MethodHandles.Lookup finder = (MethodHandles.Lookup)lookup;
			// Any tag other than the one tested selects findVirtual, which makes the receiver the
			// handle's first parameter.
			MethodHandle target = chars[0] == '\u00b8'
					? finder.findStatic(owner, name, descriptor)
					: finder.findVirtual(owner, name, descriptor);
			// asType adapts the target to the exact call-site type, so the callN helpers'
			// invokeExact calls match it. A ConstantCallSite's target never changes afterwards.
			return new ConstantCallSite(target.asType((MethodType)type));
		} catch (Exception e) {
			// Any Exception, for example ClassNotFoundException, becomes a BootstrapMethodError
			// without a cause. Errors are not caught here.
			throw new BootstrapMethodError();
		}
	}

	private static String call0(Object p0) {
		// Each callN owns one fixed index in Linkage.cells. Index 0 belongs to call0, index 1 to
		// bootstrapHandle, and later helpers use 2 onward.
		Linkage linkage = Linkage.cells.get(0);
		if (linkage == null) {
			try {
				// On first use, the bootstrap is invoked with a fresh Lookup on Guard, a name, the
				// expected MethodType and a data argument. keep stores the result unless another
				// thread stored one first.
				linkage = Linkage.keep(0, Linkage.bind(Guard.bootstrapHandle(), MethodHandles.lookup(), "", Guard.methodType1(), ""), null);
			} catch (LinkageError err) {
				// A failed bind is cached as well, so every later call rethrows the same
				// LinkageError without retrying. Errors that are not LinkageErrors propagate
				// uncached.
				linkage = Linkage.keep(0, null, err);
			}
		}
		try {
			// invokeExact needs the result cast and argument types to equal the handle's type
			// exactly. bind has already checked the target against methodType1.
			return (String)((CallSite)linkage.get()).getTarget().invokeExact(p0);
		} catch (Throwable t) {
			// pass rethrows whatever the target threw, checked exceptions included, without
			// wrapping.
			throw Linkage.pass(t);
		}
	}

	private static MethodHandle bootstrapHandle() {
		Linkage linkage = Linkage.cells.get(1);
		if (linkage == null) {
			try {
				// This looks up a static method on Guard with the four-Object signature from
				// methodType0, which is the shape gg has.
				linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(Guard.class, "", Guard.methodType0()), null);
			} catch (ReflectiveOperationException err) {
				// Reflective failures are converted to the matching LinkageError before caching,
				// so they surface the way a failed link would.
				linkage = Linkage.keep(1, null, Linkage.failure(err));
			} catch (LinkageError err) {
				linkage = Linkage.keep(1, null, err);
			}
		}
		// get throws the cached error, if any, on each call.
		return (MethodHandle)linkage.get();
	}

	private static MethodType methodType0() {
		// Parameter order matches bind's arguments: lookup, name, type, data.
		Class[] arr = new Class[]{Object.class, Object.class, Object.class, Object.class};
		return MethodType.methodType(Object.class, arr);
	}

	private static MethodType methodType1() {
		// Shared by every one-Object-to-String helper: call0, call1, call6, call11 and call14.
		Class[] arr = new Class[]{Object.class};
		return MethodType.methodType(String.class, arr);
	}

	private static String call1(Object p0) {
		Linkage linkage = Linkage.cells.get(2);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(2, Linkage.bind(Guard.bootstrapHandle(), MethodHandles.lookup(), "", Guard.methodType1(), ""), null);
			} catch (LinkageError err) {
				linkage = Linkage.keep(2, null, err);
			}
		}
		try {
			return (String)((CallSite)linkage.get()).getTarget().invokeExact(p0);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static long call2(Object p0) {
		// call2, call3, call12 and call13 share methodType2 and differ only in their cell.
		Linkage linkage = Linkage.cells.get(3);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(3, Linkage.bind(Guard.bootstrapHandle(), MethodHandles.lookup(), "", Guard.methodType2(), ""), null);
			} catch (LinkageError err) {
				linkage = Linkage.keep(3, null, err);
			}
		}
		try {
			return (long)((CallSite)linkage.get()).getTarget().invokeExact(p0);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static MethodType methodType2() {
		Class[] arr = new Class[]{Object.class};
		// Long.TYPE is primitive long, so the result comes back without boxing.
		return MethodType.methodType(Long.TYPE, arr);
	}

	private static long call3(Object p0) {
		Linkage linkage = Linkage.cells.get(4);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(4, Linkage.bind(Guard.bootstrapHandle(), MethodHandles.lookup(), "", Guard.methodType2(), ""), null);
			} catch (LinkageError err) {
				linkage = Linkage.keep(4, null, err);
			}
		}
		try {
			return (long)((CallSite)linkage.get()).getTarget().invokeExact(p0);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static Long call4(long p0) {
		// This turns a primitive long into a Long, so it can go into the Object[] of debug
		// arguments.
		Linkage linkage = Linkage.cells.get(5);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(5, Linkage.bind(Guard.bootstrapHandle(), MethodHandles.lookup(), "", Guard.methodType3(), ""), null);
			} catch (LinkageError err) {
				linkage = Linkage.keep(5, null, err);
			}
		}
		try {
			return (Long)((CallSite)linkage.get()).getTarget().invokeExact(p0);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static MethodType methodType3() {
		Class[] arr = new Class[]{Long.TYPE};
		return MethodType.methodType(Long.class, arr);
	}

	private static Long call5(long p0) {
		Linkage linkage = Linkage.cells.get(6);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(6, Linkage.bind(Guard.bootstrapHandle(), MethodHandles.lookup(), "", Guard.methodType3(), ""), null);
			} catch (LinkageError err) {
				linkage = Linkage.keep(6, null, err);
			}
		}
		try {
			return (Long)((CallSite)linkage.get()).getTarget().invokeExact(p0);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static String call6(Object p0) {
		Linkage linkage = Linkage.cells.get(7);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(7, Linkage.bind(Guard.bootstrapHandle(), MethodHandles.lookup(), "", Guard.methodType1(), ""), null);
			} catch (LinkageError err) {
				linkage = Linkage.keep(7, null, err);
			}
		}
		try {
			return (String)((CallSite)linkage.get()).getTarget().invokeExact(p0);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static StringBuilder call7(Object p0, Object p1) {
		Linkage linkage = Linkage.cells.get(8);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(8, Linkage.bind(Guard.bootstrapHandle(), MethodHandles.lookup(), "", Guard.methodType4(), ""), null);
			} catch (LinkageError err) {
				linkage = Linkage.keep(8, null, err);
			}
		}
		try {
			return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static MethodType methodType4() {
		Class[] arr = new Class[]{Object.class, Object.class};
		return MethodType.methodType(StringBuilder.class, arr);
	}

	private static StringBuilder call8(Object p0, long p1) {
		// The long parameter lets the gap i_2.a - elapsed reach the builder without boxing.
		Linkage linkage = Linkage.cells.get(9);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(9, Linkage.bind(Guard.bootstrapHandle(), MethodHandles.lookup(), "", Guard.methodType5(), ""), null);
			} catch (LinkageError err) {
				linkage = Linkage.keep(9, null, err);
			}
		}
		try {
			return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static MethodType methodType5() {
		Class[] arr = new Class[]{Object.class, Long.TYPE};
		return MethodType.methodType(StringBuilder.class, arr);
	}

	private static StringBuilder call9(Object p0, Object p1) {
		Linkage linkage = Linkage.cells.get(10);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(10, Linkage.bind(Guard.bootstrapHandle(), MethodHandles.lookup(), "", Guard.methodType4(), ""), null);
			} catch (LinkageError err) {
				linkage = Linkage.keep(10, null, err);
			}
		}
		try {
			return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static StringBuilder call10(Object p0, Object p1) {
		Linkage linkage = Linkage.cells.get(11);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(11, Linkage.bind(Guard.bootstrapHandle(), MethodHandles.lookup(), "", Guard.methodType4(), ""), null);
			} catch (LinkageError err) {
				linkage = Linkage.keep(11, null, err);
			}
		}
		try {
			return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static String call11(Object p0) {
		Linkage linkage = Linkage.cells.get(12);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(12, Linkage.bind(Guard.bootstrapHandle(), MethodHandles.lookup(), "", Guard.methodType1(), ""), null);
			} catch (LinkageError err) {
				linkage = Linkage.keep(12, null, err);
			}
		}
		try {
			return (String)((CallSite)linkage.get()).getTarget().invokeExact(p0);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static long call12(Object p0) {
		Linkage linkage = Linkage.cells.get(13);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(13, Linkage.bind(Guard.bootstrapHandle(), MethodHandles.lookup(), "", Guard.methodType2(), ""), null);
			} catch (LinkageError err) {
				linkage = Linkage.keep(13, null, err);
			}
		}
		try {
			return (long)((CallSite)linkage.get()).getTarget().invokeExact(p0);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static long call13(Object p0) {
		Linkage linkage = Linkage.cells.get(14);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(14, Linkage.bind(Guard.bootstrapHandle(), MethodHandles.lookup(), "", Guard.methodType2(), ""), null);
			} catch (LinkageError err) {
				linkage = Linkage.keep(14, null, err);
			}
		}
		try {
			return (long)((CallSite)linkage.get()).getTarget().invokeExact(p0);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static String call14(Object p0) {
		Linkage linkage = Linkage.cells.get(15);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(15, Linkage.bind(Guard.bootstrapHandle(), MethodHandles.lookup(), "", Guard.methodType1(), ""), null);
			} catch (LinkageError err) {
				linkage = Linkage.keep(15, null, err);
			}
		}
		try {
			return (String)((CallSite)linkage.get()).getTarget().invokeExact(p0);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static StringBuilder call15(Object p0, Object p1) {
		Linkage linkage = Linkage.cells.get(16);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(16, Linkage.bind(Guard.bootstrapHandle(), MethodHandles.lookup(), "", Guard.methodType4(), ""), null);
			} catch (LinkageError err) {
				linkage = Linkage.keep(16, null, err);
			}
		}
		try {
			return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static StringBuilder call16(Object p0, int p1) {
		// The int parameter carries a.a into the reference message.
		Linkage linkage = Linkage.cells.get(17);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(17, Linkage.bind(Guard.bootstrapHandle(), MethodHandles.lookup(), "", Guard.methodType6(), ""), null);
			} catch (LinkageError err) {
				linkage = Linkage.keep(17, null, err);
			}
		}
		try {
			return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static MethodType methodType6() {
		Class[] arr = new Class[]{Object.class, Integer.TYPE};
		return MethodType.methodType(StringBuilder.class, arr);
	}

	private static StringBuilder call17(Object p0, Object p1) {
		Linkage linkage = Linkage.cells.get(18);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(18, Linkage.bind(Guard.bootstrapHandle(), MethodHandles.lookup(), "", Guard.methodType4(), ""), null);
			} catch (LinkageError err) {
				linkage = Linkage.keep(18, null, err);
			}
		}
		try {
			return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static StringBuilder call18(Object p0, Object p1) {
		Linkage linkage = Linkage.cells.get(19);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(19, Linkage.bind(Guard.bootstrapHandle(), MethodHandles.lookup(), "", Guard.methodType4(), ""), null);
			} catch (LinkageError err) {
				linkage = Linkage.keep(19, null, err);
			}
		}
		try {
			return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static StringBuilder call19(Object p0, Object p1) {
		Linkage linkage = Linkage.cells.get(20);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(20, Linkage.bind(Guard.bootstrapHandle(), MethodHandles.lookup(), "", Guard.methodType4(), ""), null);
			} catch (LinkageError err) {
				linkage = Linkage.keep(20, null, err);
			}
		}
		try {
			return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static StringBuilder call20(Object p0, Object p1) {
		Linkage linkage = Linkage.cells.get(21);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(21, Linkage.bind(Guard.bootstrapHandle(), MethodHandles.lookup(), "", Guard.methodType4(), ""), null);
			} catch (LinkageError err) {
				linkage = Linkage.keep(21, null, err);
			}
		}
		try {
			return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static Date call21(Object p0, Integer[] p1) {
		Linkage linkage = Linkage.cells.get(22);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(22, Linkage.bind(Guard.bootstrapHandle(), MethodHandles.lookup(), "", Guard.methodType7(), ""), null);
			} catch (LinkageError err) {
				linkage = Linkage.keep(22, null, err);
			}
		}
		try {
			return (Date)((CallSite)linkage.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static MethodType methodType7() {
		// The parameter type is exactly Integer[], so callers must pass an Integer[] and not an
		// Object[].
		Class[] arr = new Class[]{Object.class, Integer[].class};
		return MethodType.methodType(Date.class, arr);
	}

	private static Integer call22(int p0) {
		// This boxes an int into an Integer for the arrays built in fetchDate.
		Linkage linkage = Linkage.cells.get(23);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(23, Linkage.bind(Guard.bootstrapHandle(), MethodHandles.lookup(), "", Guard.methodType8(), ""), null);
			} catch (LinkageError err) {
				linkage = Linkage.keep(23, null, err);
			}
		}
		try {
			return (Integer)((CallSite)linkage.get()).getTarget().invokeExact(p0);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static MethodType methodType8() {
		Class[] arr = new Class[]{Integer.TYPE};
		return MethodType.methodType(Integer.class, arr);
	}

	private static Integer call23(int p0) {
		Linkage linkage = Linkage.cells.get(24);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(24, Linkage.bind(Guard.bootstrapHandle(), MethodHandles.lookup(), "", Guard.methodType8(), ""), null);
			} catch (LinkageError err) {
				linkage = Linkage.keep(24, null, err);
			}
		}
		try {
			return (Integer)((CallSite)linkage.get()).getTarget().invokeExact(p0);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static List call24(Object p0, Object p1, Integer[] p2) {
		// Three arguments: the k, a string and the Integer array.
		Linkage linkage = Linkage.cells.get(25);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(25, Linkage.bind(Guard.bootstrapHandle(), MethodHandles.lookup(), "", Guard.methodType9(), ""), null);
			} catch (LinkageError err) {
				linkage = Linkage.keep(25, null, err);
			}
		}
		try {
			return (List)((CallSite)linkage.get()).getTarget().invokeExact(p0, p1, p2);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static MethodType methodType9() {
		Class[] arr = new Class[]{Object.class, Object.class, Integer[].class};
		return MethodType.methodType(List.class, arr);
	}

	private static k call25(Object p0) {
		Linkage linkage = Linkage.cells.get(26);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(26, Linkage.bind(Guard.bootstrapHandle(), MethodHandles.lookup(), "", Guard.methodType10(), ""), null);
			} catch (LinkageError err) {
				linkage = Linkage.keep(26, null, err);
			}
		}
		try {
			return (k)((CallSite)linkage.get()).getTarget().invokeExact(p0);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static MethodType methodType10() {
		Class[] arr = new Class[]{Object.class};
		return MethodType.methodType(k.class, arr);
	}

	private static h_2 call26() {
		Linkage linkage = Linkage.cells.get(27);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(27, Linkage.bind(Guard.bootstrapHandle(), MethodHandles.lookup(), "", Guard.methodType11(), ""), null);
			} catch (LinkageError err) {
				linkage = Linkage.keep(27, null, err);
			}
		}
		try {
			// With an empty type, invokeExact takes no arguments here.
			return (h_2)((CallSite)linkage.get()).getTarget().invokeExact();
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static MethodType methodType11() {
		// An empty Class array gives a no-argument type returning h_2.
		Class[] arr = new Class[0];
		return MethodType.methodType(h_2.class, arr);
	}

	private static Integer call27(int p0) {
		Linkage linkage = Linkage.cells.get(28);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(28, Linkage.bind(Guard.bootstrapHandle(), MethodHandles.lookup(), "", Guard.methodType8(), ""), null);
			} catch (LinkageError err) {
				linkage = Linkage.keep(28, null, err);
			}
		}
		try {
			return (Integer)((CallSite)linkage.get()).getTarget().invokeExact(p0);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static List call28(Object p0, Object p1, Integer[] p2) {
		Linkage linkage = Linkage.cells.get(29);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(29, Linkage.bind(Guard.bootstrapHandle(), MethodHandles.lookup(), "", Guard.methodType9(), ""), null);
			} catch (LinkageError err) {
				linkage = Linkage.keep(29, null, err);
			}
		}
		try {
			return (List)((CallSite)linkage.get()).getTarget().invokeExact(p0, p1, p2);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static k call29(Object p0) {
		Linkage linkage = Linkage.cells.get(30);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(30, Linkage.bind(Guard.bootstrapHandle(), MethodHandles.lookup(), "", Guard.methodType10(), ""), null);
			} catch (LinkageError err) {
				linkage = Linkage.keep(30, null, err);
			}
		}
		try {
			return (k)((CallSite)linkage.get()).getTarget().invokeExact(p0);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static h_2 call30() {
		Linkage linkage = Linkage.cells.get(31);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(31, Linkage.bind(Guard.bootstrapHandle(), MethodHandles.lookup(), "", Guard.methodType11(), ""), null);
			} catch (LinkageError err) {
				linkage = Linkage.keep(31, null, err);
			}
		}
		try {
			return (h_2)((CallSite)linkage.get()).getTarget().invokeExact();
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static Integer call31(int p0) {
		Linkage linkage = Linkage.cells.get(32);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(32, Linkage.bind(Guard.bootstrapHandle(), MethodHandles.lookup(), "", Guard.methodType8(), ""), null);
			} catch (LinkageError err) {
				linkage = Linkage.keep(32, null, err);
			}
		}
		try {
			return (Integer)((CallSite)linkage.get()).getTarget().invokeExact(p0);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static Map call32(Object p0, Integer[] p1) {
		Linkage linkage = Linkage.cells.get(33);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(33, Linkage.bind(Guard.bootstrapHandle(), MethodHandles.lookup(), "", Guard.methodType12(), ""), null);
			} catch (LinkageError err) {
				linkage = Linkage.keep(33, null, err);
			}
		}
		try {
			return (Map)((CallSite)linkage.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static MethodType methodType12() {
		Class[] arr = new Class[]{Object.class, Integer[].class};
		return MethodType.methodType(Map.class, arr);
	}

	private static k call33(Object p0) {
		Linkage linkage = Linkage.cells.get(34);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(34, Linkage.bind(Guard.bootstrapHandle(), MethodHandles.lookup(), "", Guard.methodType10(), ""), null);
			} catch (LinkageError err) {
				linkage = Linkage.keep(34, null, err);
			}
		}
		try {
			return (k)((CallSite)linkage.get()).getTarget().invokeExact(p0);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static h_2 call34() {
		Linkage linkage = Linkage.cells.get(35);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(35, Linkage.bind(Guard.bootstrapHandle(), MethodHandles.lookup(), "", Guard.methodType11(), ""), null);
			} catch (LinkageError err) {
				linkage = Linkage.keep(35, null, err);
			}
		}
		try {
			return (h_2)((CallSite)linkage.get()).getTarget().invokeExact();
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static Map call35(Object p0, Integer[] p1) {
		Linkage linkage = Linkage.cells.get(36);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(36, Linkage.bind(Guard.bootstrapHandle(), MethodHandles.lookup(), "", Guard.methodType12(), ""), null);
			} catch (LinkageError err) {
				linkage = Linkage.keep(36, null, err);
			}
		}
		try {
			return (Map)((CallSite)linkage.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static f_2 call36(Object p0) {
		Linkage linkage = Linkage.cells.get(37);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(37, Linkage.bind(Guard.bootstrapHandle(), MethodHandles.lookup(), "", Guard.methodType13(), ""), null);
			} catch (LinkageError err) {
				linkage = Linkage.keep(37, null, err);
			}
		}
		try {
			// Unlike the k helpers, this cell's target returns an f_2.
			return (f_2)((CallSite)linkage.get()).getTarget().invokeExact(p0);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static MethodType methodType13() {
		Class[] arr = new Class[]{Object.class};
		return MethodType.methodType(f_2.class, arr);
	}

	private static h_2 call37() {
		Linkage linkage = Linkage.cells.get(38);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(38, Linkage.bind(Guard.bootstrapHandle(), MethodHandles.lookup(), "", Guard.methodType11(), ""), null);
			} catch (LinkageError err) {
				linkage = Linkage.keep(38, null, err);
			}
		}
		try {
			return (h_2)((CallSite)linkage.get()).getTarget().invokeExact();
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static List call38(Object p0, Integer[] p1) {
		Linkage linkage = Linkage.cells.get(39);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(39, Linkage.bind(Guard.bootstrapHandle(), MethodHandles.lookup(), "", Guard.methodType14(), ""), null);
			} catch (LinkageError err) {
				linkage = Linkage.keep(39, null, err);
			}
		}
		try {
			return (List)((CallSite)linkage.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static MethodType methodType14() {
		Class[] arr = new Class[]{Object.class, Integer[].class};
		return MethodType.methodType(List.class, arr);
	}

	private static f_2 call39(Object p0) {
		Linkage linkage = Linkage.cells.get(40);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(40, Linkage.bind(Guard.bootstrapHandle(), MethodHandles.lookup(), "", Guard.methodType13(), ""), null);
			} catch (LinkageError err) {
				linkage = Linkage.keep(40, null, err);
			}
		}
		try {
			return (f_2)((CallSite)linkage.get()).getTarget().invokeExact(p0);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static h_2 call40() {
		Linkage linkage = Linkage.cells.get(41);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(41, Linkage.bind(Guard.bootstrapHandle(), MethodHandles.lookup(), "", Guard.methodType11(), ""), null);
			} catch (LinkageError err) {
				linkage = Linkage.keep(41, null, err);
			}
		}
		try {
			return (h_2)((CallSite)linkage.get()).getTarget().invokeExact();
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static List call41(Object p0, Object p1) {
		Linkage linkage = Linkage.cells.get(42);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(42, Linkage.bind(Guard.bootstrapHandle(), MethodHandles.lookup(), "", Guard.methodType15(), ""), null);
			} catch (LinkageError err) {
				linkage = Linkage.keep(42, null, err);
			}
		}
		try {
			// The second argument is the name from listByName.
			return (List)((CallSite)linkage.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static MethodType methodType15() {
		Class[] arr = new Class[]{Object.class, Object.class};
		return MethodType.methodType(List.class, arr);
	}

	private static k call42(Object p0) {
		Linkage linkage = Linkage.cells.get(43);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(43, Linkage.bind(Guard.bootstrapHandle(), MethodHandles.lookup(), "", Guard.methodType10(), ""), null);
			} catch (LinkageError err) {
				linkage = Linkage.keep(43, null, err);
			}
		}
		try {
			return (k)((CallSite)linkage.get()).getTarget().invokeExact(p0);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static h_2 call43() {
		// Cell 44 is the last index, which is why cells holds 45 slots.
		Linkage linkage = Linkage.cells.get(44);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(44, Linkage.bind(Guard.bootstrapHandle(), MethodHandles.lookup(), "", Guard.methodType11(), ""), null);
			} catch (LinkageError err) {
				linkage = Linkage.keep(44, null, err);
			}
		}
		try {
			return (h_2)((CallSite)linkage.get()).getTarget().invokeExact();
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	/**
	 * Caché perezosa, por celda, del enlace de cada punto de llamada o del error con que falló.
	 */
	private static final class Linkage {
		/**
		 * Indices 0 through 44 are valid; any higher index throws IndexOutOfBoundsException. The
		 * atomic array gives each slot cross-thread visibility and compare-and-set.
		 */
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(45);
		/**
		 * Holds a CallSite in call cells and a MethodHandle in cell 1. In the shown callers,
		 * either value or error is set, never both.
		 */
		final Object value;
		final LinkageError error;

		Linkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static Linkage keep(int cell, Object value, LinkageError error) {
			// Only the first Linkage stored in a cell is kept. A thread that loses the race drops
			// its own and returns the winner's, so all threads share one call site.
			cells.compareAndSet(cell, null, new Linkage(value, error));
			return cells.get(cell);
		}

		Object get() {
			if (this.error != null) {
				// The same error instance is thrown on every use of a failed cell.
				throw this.error;
			}
			return this.value;
		}

		static Object bind(MethodHandle bootstrap, Object ... arguments) {
			try {
				// Arguments are passed positionally, so arguments[2] is the MethodType the caller
				// expects.
				Object value = bootstrap.invokeWithArguments(arguments);
				if (!(value instanceof CallSite)) {
					throw new ClassCastException();
				}
				// The target's type must equal the requested type exactly, or the caller's later
				// invokeExact would fail.
				if (!((CallSite)value).getTarget().type().equals(arguments[2])) {
					throw new WrongMethodTypeException();
				}
				return value;
			} catch (Error thrown) {
				throw thrown;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		static Object constant(MethodHandle bootstrap, Object ... arguments) {
			try {
				// The bootstrap must take at least two parameters, with a Lookup first.
				if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				// Running identity for class arguments[2] through invoke converts the bootstrap's
				// result to that class. A result of the wrong type raises ClassCastException,
				// which becomes a BootstrapMethodError.
				return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
			} catch (Error thrown) {
				throw thrown;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		static LinkageError failure(ReflectiveOperationException thrown) {
			LinkageError error;
			if (thrown.getCause() instanceof LinkageError) {
				// A LinkageError cause is returned as is, not wrapped.
				return (LinkageError)thrown.getCause();
			}
			// IncompatibleClassChangeError is the default. The three checks below replace it for
			// specific types, and since those types don't overlap, at most one applies.
			error = new IncompatibleClassChangeError(thrown.getMessage());
			if (thrown instanceof IllegalAccessException) {
				error = new IllegalAccessError(thrown.getMessage());
			}
			if (thrown instanceof NoSuchMethodException) {
				error = new NoSuchMethodError(thrown.getMessage());
			}
			if (thrown instanceof NoSuchFieldException) {
				error = new NoSuchFieldError(thrown.getMessage());
			}
			// The cause is the exception's own cause if it has one, otherwise the exception
			// itself.
			error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
			return error;
		}

		static <T extends Throwable> RuntimeException pass(Throwable failure) throws T {
			// The cast to T is erased, so any Throwable, checked or not, leaves unchanged. The
			// RuntimeException return type lets callers write throw pass(t), so the compiler
			// treats that path as ending, though the method never returns.
			throw (T)failure;
		}
	}
}
