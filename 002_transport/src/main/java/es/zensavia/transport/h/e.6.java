package es.zensavia.transport.h;
import es.zensavia.transport.h_2;
import es.zensavia.transport.k;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

// Private static call-site helpers: each one looks up a cached linkage cell, links it on
// first use, and invokes the resulting target.
public class e {

	private static java.lang.Integer site$46(int value) {
		Linkage$ slot = Linkage$.cells.get(47);
		if (slot == null) {
			try {
				slot = Linkage$.keep(47, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$3(), ""), null);
			} catch (LinkageError error) {
				slot = Linkage$.keep(47, null, error);
			}
		}
		try {
			return (java.lang.Integer) ((CallSite) slot.get()).getTarget().invokeExact(value);
		} catch (Throwable error) {
			throw Linkage$.pass(error);
		}
	}

	private static boolean site$47(Object other, Object value, Integer[] fields, String[] labels) {
		Linkage$ slot = Linkage$.cells.get(48);
		if (slot == null) {
			try {
				slot = Linkage$.keep(48, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$24(), ""), null);
			} catch (LinkageError error) {
				slot = Linkage$.keep(48, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) slot.get()).getTarget().invokeExact(other, value, fields, labels);
		} catch (Throwable error) {
			throw Linkage$.pass(error);
		}
	}

	private static MethodType type$24() {
		Class<?>[] shape = {java.lang.Object.class, java.lang.Object.class, Integer[].class, String[].class};
		return MethodType.methodType(boolean.class, shape);
	}

	private static boolean site$48(Object other, Object value, Integer[] fields, String[] labels) {
		Linkage$ slot = Linkage$.cells.get(49);
		if (slot == null) {
			try {
				slot = Linkage$.keep(49, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$24(), ""), null);
			} catch (LinkageError error) {
				slot = Linkage$.keep(49, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) slot.get()).getTarget().invokeExact(other, value, fields, labels);
		} catch (Throwable error) {
			throw Linkage$.pass(error);
		}
	}

	private static es.zensavia.transport.g.k site$49(Object receiver, Object fallback) {
		Linkage$ slot = Linkage$.cells.get(50);
		if (slot == null) {
			try {
				slot = Linkage$.keep(50, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$25(), ""), null);
			} catch (LinkageError error) {
				slot = Linkage$.keep(50, null, error);
			}
		}
		try {
			return (es.zensavia.transport.g.k) ((CallSite) slot.get()).getTarget().invokeExact(receiver, fallback);
		} catch (Throwable error) {
			throw Linkage$.pass(error);
		}
	}

	private static MethodType type$25() {
		Class<?>[] shape = {java.lang.Object.class, java.lang.Object.class};
		return MethodType.methodType(es.zensavia.transport.g.k.class, shape);
	}

	private static k site$50(Object value) {
		Linkage$ slot = Linkage$.cells.get(51);
		if (slot == null) {
			try {
				slot = Linkage$.keep(51, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$23(), ""), null);
			} catch (LinkageError error) {
				slot = Linkage$.keep(51, null, error);
			}
		}
		try {
			return (k) ((CallSite) slot.get()).getTarget().invokeExact(value);
		} catch (Throwable error) {
			throw Linkage$.pass(error);
		}
	}

	private static h_2 site$51() {
		Linkage$ slot = Linkage$.cells.get(52);
		if (slot == null) {
			try {
				slot = Linkage$.keep(52, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$11(), ""), null);
			} catch (LinkageError error) {
				slot = Linkage$.keep(52, null, error);
			}
		}
		try {
			return (es.zensavia.transport.h_2) ((CallSite) slot.get()).getTarget().invokeExact();
		} catch (Throwable error) {
			throw Linkage$.pass(error);
		}
	}

	private static long site$52(Object value, Object part, Object count, Object source, Object assigned) {
		Linkage$ slot = Linkage$.cells.get(53);
		if (slot == null) {
			try {
				slot = Linkage$.keep(53, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$26(), ""), null);
			} catch (LinkageError error) {
				slot = Linkage$.keep(53, null, error);
			}
		}
		try {
			return (long) ((CallSite) slot.get()).getTarget().invokeExact(value, part, count, source, assigned);
		} catch (Throwable error) {
			throw Linkage$.pass(error);
		}
	}

	private static MethodType type$26() {
		Class<?>[] shape = {java.lang.Object.class, java.lang.Object.class, java.lang.Object.class, java.lang.Object.class, java.lang.Object.class};
		return MethodType.methodType(long.class, shape);
	}

	private static void site$53(Object value) {
		Linkage$ slot = Linkage$.cells.get(54);
		if (slot == null) {
			try {
				slot = Linkage$.keep(54, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$27(), ""), null);
			} catch (LinkageError error) {
				slot = Linkage$.keep(54, null, error);
			}
		}
		try {
			((CallSite) slot.get()).getTarget().invokeExact(value);
		} catch (Throwable error) {
			throw Linkage$.pass(error);
		}
	}

	private static MethodType type$27() {
		Class<?>[] shape = {java.lang.Object.class};
		return MethodType.methodType(void.class, shape);
	}

	private static void site$54(Object value, Object entry) {
		Linkage$ slot = Linkage$.cells.get(55);
		if (slot == null) {
			try {
				slot = Linkage$.keep(55, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$28(), ""), null);
			} catch (LinkageError error) {
				slot = Linkage$.keep(55, null, error);
			}
		}
		try {
			((CallSite) slot.get()).getTarget().invokeExact(value, entry);
		} catch (Throwable error) {
			throw Linkage$.pass(error);
		}
	}

	private static MethodType type$28() {
		Class<?>[] shape = {java.lang.Object.class, java.lang.Object.class};
		return MethodType.methodType(void.class, shape);
	}

	private static void site$55(Object value) {
		Linkage$ slot = Linkage$.cells.get(56);
		if (slot == null) {
			try {
				slot = Linkage$.keep(56, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$27(), ""), null);
			} catch (LinkageError error) {
				slot = Linkage$.keep(56, null, error);
			}
		}
		try {
			((CallSite) slot.get()).getTarget().invokeExact(value);
		} catch (Throwable error) {
			throw Linkage$.pass(error);
		}
	}

	private static void site$56(Object value) {
		Linkage$ slot = Linkage$.cells.get(57);
		if (slot == null) {
			try {
				slot = Linkage$.keep(57, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$27(), ""), null);
			} catch (LinkageError error) {
				slot = Linkage$.keep(57, null, error);
			}
		}
		try {
			((CallSite) slot.get()).getTarget().invokeExact(value);
		} catch (Throwable error) {
			throw Linkage$.pass(error);
		}
	}

	private static String site$57(Object value) {
		Linkage$ slot = Linkage$.cells.get(58);
		if (slot == null) {
			try {
				slot = Linkage$.keep(58, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$18(), ""), null);
			} catch (LinkageError error) {
				slot = Linkage$.keep(58, null, error);
			}
		}
		try {
			return (java.lang.String) ((CallSite) slot.get()).getTarget().invokeExact(value);
		} catch (Throwable error) {
			throw Linkage$.pass(error);
		}
	}

	private static es.zensavia.transport.e.a site$58() {
		Linkage$ slot = Linkage$.cells.get(59);
		if (slot == null) {
			try {
				slot = Linkage$.keep(59, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$29(), ""), null);
			} catch (LinkageError error) {
				slot = Linkage$.keep(59, null, error);
			}
		}
		try {
			return (es.zensavia.transport.e.a) ((CallSite) slot.get()).getTarget().invokeExact();
		} catch (Throwable error) {
			throw Linkage$.pass(error);
		}
	}

	private static MethodType type$29() {
		Class<?>[] shape = {};
		return MethodType.methodType(es.zensavia.transport.e.a.class, shape);
	}

	private static boolean site$59(Object other, Object value) {
		Linkage$ slot = Linkage$.cells.get(60);
		if (slot == null) {
			try {
				slot = Linkage$.keep(60, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$15(), ""), null);
			} catch (LinkageError error) {
				slot = Linkage$.keep(60, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) slot.get()).getTarget().invokeExact(other, value);
		} catch (Throwable error) {
			throw Linkage$.pass(error);
		}
	}

}
