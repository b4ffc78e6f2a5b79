package es.zensavia.transport.monitoring.util;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.List;

public class OsExecuteUtil {

	// Each site$N links its call site on first use, caches it (or the linkage error) and invokes it.
	private static Throwable site$18(Object p0) {
		Linkage$ linked = Linkage$.cells.get(19);
		if (linked == null) {
			try {
				linked = Linkage$.keep(19,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$15(),
						""),
						null);
			} catch (LinkageError e) {
				linked = Linkage$.keep(19, null, e);
			}
		}
		try {
			return (Throwable) ((CallSite) linked.get()).getTarget().invokeExact(p0);
		} catch (Throwable t) {
			throw Linkage$.pass(t);
		}
	}

	private static String site$19(Object p0) {
		Linkage$ linked = Linkage$.cells.get(20);
		if (linked == null) {
			try {
				linked = Linkage$.keep(20,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(),
						""),
						null);
			} catch (LinkageError e) {
				linked = Linkage$.keep(20, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
		} catch (Throwable t) {
			throw Linkage$.pass(t);
		}
	}

	private static String site$20(Object p0) {
		Linkage$ linked = Linkage$.cells.get(21);
		if (linked == null) {
			try {
				linked = Linkage$.keep(21,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(),
						""),
						null);
			} catch (LinkageError e) {
				linked = Linkage$.keep(21, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
		} catch (Throwable t) {
			throw Linkage$.pass(t);
		}
	}

	private static StringBuilder site$21(Object p0, Object p1) {
		Linkage$ linked = Linkage$.cells.get(22);
		if (linked == null) {
			try {
				linked = Linkage$.keep(22,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$16(),
						""),
						null);
			} catch (LinkageError e) {
				linked = Linkage$.keep(22, null, e);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable t) {
			throw Linkage$.pass(t);
		}
	}

	private static MethodType type$16() {
		Class<?>[] pt = new Class<?>[] {
			Object.class, Object.class
		};
		return MethodType.methodType(StringBuilder.class, pt);
	}

	private static String site$22(Object p0) {
		Linkage$ linked = Linkage$.cells.get(23);
		if (linked == null) {
			try {
				linked = Linkage$.keep(23,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(),
						""),
						null);
			} catch (LinkageError e) {
				linked = Linkage$.keep(23, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
		} catch (Throwable t) {
			throw Linkage$.pass(t);
		}
	}

	private static boolean site$23(Object p0, boolean p1) {
		Linkage$ linked = Linkage$.cells.get(24);
		if (linked == null) {
			try {
				linked = Linkage$.keep(24,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$17(),
						""),
						null);
			} catch (LinkageError e) {
				linked = Linkage$.keep(24, null, e);
			}
		}
		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable t) {
			throw Linkage$.pass(t);
		}
	}

	private static MethodType type$17() {
		Class<?>[] pt = new Class<?>[] {
			Object.class, boolean.class
		};
		return MethodType.methodType(boolean.class, pt);
	}

	private static String site$24(Object p0) {
		Linkage$ linked = Linkage$.cells.get(25);
		if (linked == null) {
			try {
				linked = Linkage$.keep(25,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(),
						""),
						null);
			} catch (LinkageError e) {
				linked = Linkage$.keep(25, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
		} catch (Throwable t) {
			throw Linkage$.pass(t);
		}
	}

	private static StringBuilder site$25(Object p0, Object p1) {
		Linkage$ linked = Linkage$.cells.get(26);
		if (linked == null) {
			try {
				linked = Linkage$.keep(26,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$16(),
						""),
						null);
			} catch (LinkageError e) {
				linked = Linkage$.keep(26, null, e);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable t) {
			throw Linkage$.pass(t);
		}
	}

	private static StringBuilder site$26(Object p0, Object p1) {
		Linkage$ linked = Linkage$.cells.get(27);
		if (linked == null) {
			try {
				linked = Linkage$.keep(27,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$16(),
						""),
						null);
			} catch (LinkageError e) {
				linked = Linkage$.keep(27, null, e);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable t) {
			throw Linkage$.pass(t);
		}
	}

	private static StringBuilder site$27(Object p0, Object p1) {
		Linkage$ linked = Linkage$.cells.get(28);
		if (linked == null) {
			try {
				linked = Linkage$.keep(28,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$16(),
						""),
						null);
			} catch (LinkageError e) {
				linked = Linkage$.keep(28, null, e);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable t) {
			throw Linkage$.pass(t);
		}
	}

	private static String site$28(Object p0) {
		Linkage$ linked = Linkage$.cells.get(29);
		if (linked == null) {
			try {
				linked = Linkage$.keep(29,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(),
						""),
						null);
			} catch (LinkageError e) {
				linked = Linkage$.keep(29, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
		} catch (Throwable t) {
			throw Linkage$.pass(t);
		}
	}

	private static boolean site$29(Object p0, Object p1) {
		Linkage$ linked = Linkage$.cells.get(30);
		if (linked == null) {
			try {
				linked = Linkage$.keep(30,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$18(),
						""),
						null);
			} catch (LinkageError e) {
				linked = Linkage$.keep(30, null, e);
			}
		}
		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable t) {
			throw Linkage$.pass(t);
		}
	}

	private static MethodType type$18() {
		Class<?>[] pt = new Class<?>[] {
			Object.class, Object.class
		};
		return MethodType.methodType(boolean.class, pt);
	}

	private static StringBuilder site$30(Object p0, Object p1) {
		Linkage$ linked = Linkage$.cells.get(31);
		if (linked == null) {
			try {
				linked = Linkage$.keep(31,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$16(),
						""),
						null);
			} catch (LinkageError e) {
				linked = Linkage$.keep(31, null, e);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable t) {
			throw Linkage$.pass(t);
		}
	}

	private static StringBuilder site$31(Object p0, Object p1) {
		Linkage$ linked = Linkage$.cells.get(32);
		if (linked == null) {
			try {
				linked = Linkage$.keep(32,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$16(),
						""),
						null);
			} catch (LinkageError e) {
				linked = Linkage$.keep(32, null, e);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable t) {
			throw Linkage$.pass(t);
		}
	}

	private static List site$32(Object[] p0) {
		Linkage$ linked = Linkage$.cells.get(33);
		if (linked == null) {
			try {
				linked = Linkage$.keep(33,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$19(),
						""),
						null);
			} catch (LinkageError e) {
				linked = Linkage$.keep(33, null, e);
			}
		}
		try {
			return (List) ((CallSite) linked.get()).getTarget().invokeExact(p0);
		} catch (Throwable t) {
			throw Linkage$.pass(t);
		}
	}

	private static MethodType type$19() {
		Class<?>[] pt = new Class<?>[] {
			Object[].class
		};
		return MethodType.methodType(List.class, pt);
	}

	private static boolean site$33(Object p0, Object p1) {
		Linkage$ linked = Linkage$.cells.get(34);
		if (linked == null) {
			try {
				linked = Linkage$.keep(34,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$18(),
						""),
						null);
			} catch (LinkageError e) {
				linked = Linkage$.keep(34, null, e);
			}
		}
		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable t) {
			throw Linkage$.pass(t);
		}
	}

}
