package es.zensavia.http;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import javax.servlet.http.HttpServlet;

public abstract class AbstractServlet extends HttpServlet {

	// Each site method links its call site once, caches it (or the linkage error) and invokes its target.
	private static StringBuilder site$82(final Object first, final Object second) {
		Linkage$ linked = Linkage$.cells.get(83);
		if (linked == null) {
			try {
				linked = Linkage$.keep(83,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(),
						""),
						null);
			} catch(final LinkageError error) {
				linked = Linkage$.keep(83, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		} catch(final Throwable error) {
			throw Linkage$.pass(error);
		}
	}

	private static StringBuilder site$83(final Object first, final Object second) {
		Linkage$ linked = Linkage$.cells.get(84);
		if (linked == null) {
			try {
				linked = Linkage$.keep(84,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(),
						""),
						null);
			} catch(final LinkageError error) {
				linked = Linkage$.keep(84, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		} catch(final Throwable error) {
			throw Linkage$.pass(error);
		}
	}

	private static StringBuilder site$84(final Object first, final Object second) {
		Linkage$ linked = Linkage$.cells.get(85);
		if (linked == null) {
			try {
				linked = Linkage$.keep(85,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(),
						""),
						null);
			} catch(final LinkageError error) {
				linked = Linkage$.keep(85, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		} catch(final Throwable error) {
			throw Linkage$.pass(error);
		}
	}

	private static String site$85(final Object first, final Object second) {
		Linkage$ linked = Linkage$.cells.get(86);
		if (linked == null) {
			try {
				linked = Linkage$.keep(86,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$18(),
						""),
						null);
			} catch(final LinkageError error) {
				linked = Linkage$.keep(86, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		} catch(final Throwable error) {
			throw Linkage$.pass(error);
		}
	}

	private static MethodType type$18() {
		Class<?>[] parameters = {Object.class, Object.class};
		return MethodType.methodType(String.class, parameters);
	}

	private static boolean site$86() {
		Linkage$ linked = Linkage$.cells.get(87);
		if (linked == null) {
			try {
				linked = Linkage$.keep(87,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$12(),
						""),
						null);
			} catch(final LinkageError error) {
				linked = Linkage$.keep(87, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact();
		} catch(final Throwable error) {
			throw Linkage$.pass(error);
		}
	}

	private static String site$87(final Object value) {
		Linkage$ linked = Linkage$.cells.get(88);
		if (linked == null) {
			try {
				linked = Linkage$.keep(88,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(),
						""),
						null);
			} catch(final LinkageError error) {
				linked = Linkage$.keep(88, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch(final Throwable error) {
			throw Linkage$.pass(error);
		}
	}

	private static StringBuilder site$88(final Object first, final Object second) {
		Linkage$ linked = Linkage$.cells.get(89);
		if (linked == null) {
			try {
				linked = Linkage$.keep(89,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(),
						""),
						null);
			} catch(final LinkageError error) {
				linked = Linkage$.keep(89, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		} catch(final Throwable error) {
			throw Linkage$.pass(error);
		}
	}

	private static StringBuilder site$89(final Object first, final Object second) {
		Linkage$ linked = Linkage$.cells.get(90);
		if (linked == null) {
			try {
				linked = Linkage$.keep(90,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(),
						""),
						null);
			} catch(final LinkageError error) {
				linked = Linkage$.keep(90, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		} catch(final Throwable error) {
			throw Linkage$.pass(error);
		}
	}

	private static Integer site$90(final int value) {
		Linkage$ linked = Linkage$.cells.get(91);
		if (linked == null) {
			try {
				linked = Linkage$.keep(91,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$2(),
						""),
						null);
			} catch(final LinkageError error) {
				linked = Linkage$.keep(91, null, error);
			}
		}
		try {
			return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch(final Throwable error) {
			throw Linkage$.pass(error);
		}
	}

	private static boolean site$91(final Object value) {
		Linkage$ linked = Linkage$.cells.get(92);
		if (linked == null) {
			try {
				linked = Linkage$.keep(92,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$19(),
						""),
						null);
			} catch(final LinkageError error) {
				linked = Linkage$.keep(92, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch(final Throwable error) {
			throw Linkage$.pass(error);
		}
	}

	private static MethodType type$19() {
		Class<?>[] parameters = {Object.class};
		return MethodType.methodType(boolean.class, parameters);
	}

	private static String site$92(final Object value) {
		Linkage$ linked = Linkage$.cells.get(93);
		if (linked == null) {
			try {
				linked = Linkage$.keep(93,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(),
						""),
						null);
			} catch(final LinkageError error) {
				linked = Linkage$.keep(93, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch(final Throwable error) {
			throw Linkage$.pass(error);
		}
	}

	private static Exception site$93(final Object value) {
		Linkage$ linked = Linkage$.cells.get(94);
		if (linked == null) {
			try {
				linked = Linkage$.keep(94,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$20(),
						""),
						null);
			} catch(final LinkageError error) {
				linked = Linkage$.keep(94, null, error);
			}
		}
		try {
			return (Exception) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch(final Throwable error) {
			throw Linkage$.pass(error);
		}
	}

	private static MethodType type$20() {
		Class<?>[] parameters = {Object.class};
		return MethodType.methodType(Exception.class, parameters);
	}

	private static String site$94(final Object value) {
		Linkage$ linked = Linkage$.cells.get(95);
		if (linked == null) {
			try {
				linked = Linkage$.keep(95,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(),
						""),
						null);
			} catch(final LinkageError error) {
				linked = Linkage$.keep(95, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch(final Throwable error) {
			throw Linkage$.pass(error);
		}
	}

	private static void site$95(final Object value) {
		Linkage$ linked = Linkage$.cells.get(96);
		if (linked == null) {
			try {
				linked = Linkage$.keep(96,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$21(),
						""),
						null);
			} catch(final LinkageError error) {
				linked = Linkage$.keep(96, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch(final Throwable error) {
			throw Linkage$.pass(error);
		}
	}

	private static MethodType type$21() {
		Class<?>[] parameters = {Object.class};
		return MethodType.methodType(void.class, parameters);
	}

	private static Thread site$96() {
		Linkage$ linked = Linkage$.cells.get(97);
		if (linked == null) {
			try {
				linked = Linkage$.keep(97,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$22(),
						""),
						null);
			} catch(final LinkageError error) {
				linked = Linkage$.keep(97, null, error);
			}
		}
		try {
			return (Thread) ((CallSite) linked.get()).getTarget().invokeExact();
		} catch(final Throwable error) {
			throw Linkage$.pass(error);
		}
	}

	private static MethodType type$22() {
		Class<?>[] parameters = {};
		return MethodType.methodType(Thread.class, parameters);
	}

	private static boolean site$97() {
		Linkage$ linked = Linkage$.cells.get(98);
		if (linked == null) {
			try {
				linked = Linkage$.keep(98,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$12(),
						""),
						null);
			} catch(final LinkageError error) {
				linked = Linkage$.keep(98, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact();
		} catch(final Throwable error) {
			throw Linkage$.pass(error);
		}
	}

	private static String site$98(final Object value) {
		Linkage$ linked = Linkage$.cells.get(99);
		if (linked == null) {
			try {
				linked = Linkage$.keep(99,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(),
						""),
						null);
			} catch(final LinkageError error) {
				linked = Linkage$.keep(99, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch(final Throwable error) {
			throw Linkage$.pass(error);
		}
	}

}
