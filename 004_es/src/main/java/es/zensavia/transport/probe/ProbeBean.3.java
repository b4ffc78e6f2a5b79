package es.zensavia.transport.probe;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles;
import java.util.Date;

public class ProbeBean {

	// Each site$ method links its call site once, caches it (or the linkage failure) and invokes its target.
	private static long site$12() {
		Linkage$ cell = Linkage$.cells.get(13);
		if (cell == null) {
			try {
				cell = Linkage$.keep(13, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$9(), ""), null);
			} catch (LinkageError e) {
				cell = Linkage$.keep(13, null, e);
			}
		}
		try {
			return (long) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable t) {
			throw Linkage$.pass(t);
		}
	}

	private static java.lang.invoke.MethodType type$9() {
		return java.lang.invoke.MethodType.methodType(long.class);
	}

	private static long site$13(Object first, long second, Object third) {
		Linkage$ cell = Linkage$.cells.get(14);
		if (cell == null) {
			try {
				cell = Linkage$.keep(14, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$10(), ""), null);
			} catch (LinkageError e) {
				cell = Linkage$.keep(14, null, e);
			}
		}
		try {
			return (long) ((CallSite) cell.get()).getTarget().invokeExact(first, second, third);
		} catch (Throwable t) {
			throw Linkage$.pass(t);
		}
	}

	private static java.lang.invoke.MethodType type$10() {
		return java.lang.invoke.MethodType.methodType(long.class, Object.class, long.class, Object.class);
	}

	private static String site$14(long value) {
		Linkage$ cell = Linkage$.cells.get(15);
		if (cell == null) {
			try {
				cell = Linkage$.keep(15, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$11(), ""), null);
			} catch (LinkageError e) {
				cell = Linkage$.keep(15, null, e);
			}
		}
		try {
			return (String) ((CallSite) cell.get()).getTarget().invokeExact(value);
		} catch (Throwable t) {
			throw Linkage$.pass(t);
		}
	}

	private static java.lang.invoke.MethodType type$11() {
		return java.lang.invoke.MethodType.methodType(String.class, long.class);
	}

	private static long site$15(Object value) {
		Linkage$ cell = Linkage$.cells.get(16);
		if (cell == null) {
			try {
				cell = Linkage$.keep(16, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(), ""), null);
			} catch (LinkageError e) {
				cell = Linkage$.keep(16, null, e);
			}
		}
		try {
			return (long) ((CallSite) cell.get()).getTarget().invokeExact(value);
		} catch (Throwable t) {
			throw Linkage$.pass(t);
		}
	}

	private static Date site$16(Object value) {
		Linkage$ cell = Linkage$.cells.get(17);
		if (cell == null) {
			try {
				cell = Linkage$.keep(17, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(), ""), null);
			} catch (LinkageError e) {
				cell = Linkage$.keep(17, null, e);
			}
		}
		try {
			return (Date) ((CallSite) cell.get()).getTarget().invokeExact(value);
		} catch (Throwable t) {
			throw Linkage$.pass(t);
		}
	}

	private static long site$17() {
		Linkage$ cell = Linkage$.cells.get(18);
		if (cell == null) {
			try {
				cell = Linkage$.keep(18, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$9(), ""), null);
			} catch (LinkageError e) {
				cell = Linkage$.keep(18, null, e);
			}
		}
		try {
			return (long) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable t) {
			throw Linkage$.pass(t);
		}
	}

	private static long site$18(Object first, long second, Object third) {
		Linkage$ cell = Linkage$.cells.get(19);
		if (cell == null) {
			try {
				cell = Linkage$.keep(19, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$10(), ""), null);
			} catch (LinkageError e) {
				cell = Linkage$.keep(19, null, e);
			}
		}
		try {
			return (long) ((CallSite) cell.get()).getTarget().invokeExact(first, second, third);
		} catch (Throwable t) {
			throw Linkage$.pass(t);
		}
	}

	private static String site$19(long value) {
		Linkage$ cell = Linkage$.cells.get(20);
		if (cell == null) {
			try {
				cell = Linkage$.keep(20, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$11(), ""), null);
			} catch (LinkageError e) {
				cell = Linkage$.keep(20, null, e);
			}
		}
		try {
			return (String) ((CallSite) cell.get()).getTarget().invokeExact(value);
		} catch (Throwable t) {
			throw Linkage$.pass(t);
		}
	}

	private static boolean site$20(Object first, Object second) {
		Linkage$ cell = Linkage$.cells.get(21);
		if (cell == null) {
			try {
				cell = Linkage$.keep(21, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$12(), ""), null);
			} catch (LinkageError e) {
				cell = Linkage$.keep(21, null, e);
			}
		}
		try {
			return (boolean) ((CallSite) cell.get()).getTarget().invokeExact(first, second);
		} catch (Throwable t) {
			throw Linkage$.pass(t);
		}
	}

	private static java.lang.invoke.MethodType type$12() {
		return java.lang.invoke.MethodType.methodType(boolean.class, Object.class, Object.class);
	}

	private static String site$21(Object value) {
		Linkage$ cell = Linkage$.cells.get(22);
		if (cell == null) {
			try {
				cell = Linkage$.keep(22, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$13(), ""), null);
			} catch (LinkageError e) {
				cell = Linkage$.keep(22, null, e);
			}
		}
		try {
			return (String) ((CallSite) cell.get()).getTarget().invokeExact(value);
		} catch (Throwable t) {
			throw Linkage$.pass(t);
		}
	}

	private static java.lang.invoke.MethodType type$13() {
		return java.lang.invoke.MethodType.methodType(String.class, Object.class);
	}

	private static Object site$22() {
		Linkage$ cell = Linkage$.cells.get(23);
		if (cell == null) {
			try {
				cell = Linkage$.keep(23, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$14(), ""), null);
			} catch (LinkageError e) {
				cell = Linkage$.keep(23, null, e);
			}
		}
		try {
			return (Object) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable t) {
			throw Linkage$.pass(t);
		}
	}

	private static java.lang.invoke.MethodType type$14() {
		return java.lang.invoke.MethodType.methodType(Object.class);
	}

	private static String site$23(Object value) {
		Linkage$ cell = Linkage$.cells.get(24);
		if (cell == null) {
			try {
				cell = Linkage$.keep(24, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$13(), ""), null);
			} catch (LinkageError e) {
				cell = Linkage$.keep(24, null, e);
			}
		}
		try {
			return (String) ((CallSite) cell.get()).getTarget().invokeExact(value);
		} catch (Throwable t) {
			throw Linkage$.pass(t);
		}
	}

	private static long site$24(Object value) {
		Linkage$ cell = Linkage$.cells.get(25);
		if (cell == null) {
			try {
				cell = Linkage$.keep(25, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(), ""), null);
			} catch (LinkageError e) {
				cell = Linkage$.keep(25, null, e);
			}
		}
		try {
			return (long) ((CallSite) cell.get()).getTarget().invokeExact(value);
		} catch (Throwable t) {
			throw Linkage$.pass(t);
		}
	}

	private static long site$25(Object value) {
		Linkage$ cell = Linkage$.cells.get(26);
		if (cell == null) {
			try {
				cell = Linkage$.keep(26, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(), ""), null);
			} catch (LinkageError e) {
				cell = Linkage$.keep(26, null, e);
			}
		}
		try {
			return (long) ((CallSite) cell.get()).getTarget().invokeExact(value);
		} catch (Throwable t) {
			throw Linkage$.pass(t);
		}
	}

	private static StringBuilder site$26(Object first, Object second) {
		Linkage$ cell = Linkage$.cells.get(27);
		if (cell == null) {
			try {
				cell = Linkage$.keep(27, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$15(), ""), null);
			} catch (LinkageError e) {
				cell = Linkage$.keep(27, null, e);
			}
		}
		try {
			return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(first, second);
		} catch (Throwable t) {
			throw Linkage$.pass(t);
		}
	}

	private static java.lang.invoke.MethodType type$15() {
		return java.lang.invoke.MethodType.methodType(StringBuilder.class, Object.class, Object.class);
	}

	private static String site$27(Object prefix, Object[] args) {
		Linkage$ cell = Linkage$.cells.get(28);
		if (cell == null) {
			try {
				cell = Linkage$.keep(28, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$16(), ""), null);
			} catch (LinkageError e) {
				cell = Linkage$.keep(28, null, e);
			}
		}
		try {
			return (String) ((CallSite) cell.get()).getTarget().invokeExact(prefix, args);
		} catch (Throwable t) {
			throw Linkage$.pass(t);
		}
	}

	private static java.lang.invoke.MethodType type$16() {
		return java.lang.invoke.MethodType.methodType(String.class, Object.class, Object[].class);
	}

}
