package es.zensavia.http;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import javax.servlet.annotation.MultipartConfig;
import javax.servlet.http.HttpServlet;
import org.w3c.dom.Document;

/**
 * Private static helpers that link a call site on first use, cache it by index
 * and invoke its target, casting the result.
 */
@MultipartConfig
public class ClientDocumentServlet extends HttpServlet {

	private static void site$38(final Object value) {
		Linkage$ linkage = Linkage$.cells.get(39);
		if (linkage == null) {
			try {
				linkage = Linkage$.keep(39,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$5(), ""),
						null);
			} catch (final LinkageError error) {
				linkage = Linkage$.keep(39, null, error);
			}
		}
		try {
			((CallSite) linkage.get()).getTarget().invokeExact(value);
		} catch (final Throwable throwable) {
			throw Linkage$.pass(throwable);
		}
	}

	private static boolean site$39(final Object value, final Object pattern) {
		Linkage$ linkage = Linkage$.cells.get(40);
		if (linkage == null) {
			try {
				linkage = Linkage$.keep(40,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1(), ""),
						null);
			} catch (final LinkageError error) {
				linkage = Linkage$.keep(40, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(value, pattern);
		} catch (final Throwable throwable) {
			throw Linkage$.pass(throwable);
		}
	}

	private static boolean site$40(final Object container, final Object item) {
		Linkage$ linkage = Linkage$.cells.get(41);
		if (linkage == null) {
			try {
				linkage = Linkage$.keep(41,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1(), ""),
						null);
			} catch (final LinkageError error) {
				linkage = Linkage$.keep(41, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(container, item);
		} catch (final Throwable throwable) {
			throw Linkage$.pass(throwable);
		}
	}

	private static boolean site$41(final Object value, final Object prefix) {
		Linkage$ linkage = Linkage$.cells.get(42);
		if (linkage == null) {
			try {
				linkage = Linkage$.keep(42,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1(), ""),
						null);
			} catch (final LinkageError error) {
				linkage = Linkage$.keep(42, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(value, prefix);
		} catch (final Throwable throwable) {
			throw Linkage$.pass(throwable);
		}
	}

	private static boolean site$42(final Object value, final Object suffix) {
		Linkage$ linkage = Linkage$.cells.get(43);
		if (linkage == null) {
			try {
				linkage = Linkage$.keep(43,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1(), ""),
						null);
			} catch (final LinkageError error) {
				linkage = Linkage$.keep(43, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(value, suffix);
		} catch (final Throwable throwable) {
			throw Linkage$.pass(throwable);
		}
	}

	private static Document site$43(final Object stream, final Object handler) {
		Linkage$ linkage = Linkage$.cells.get(44);
		if (linkage == null) {
			try {
				linkage = Linkage$.keep(44,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(), ""),
						null);
			} catch (final LinkageError error) {
				linkage = Linkage$.keep(44, null, error);
			}
		}
		try {
			return (Document) ((CallSite) linkage.get()).getTarget().invokeExact(stream, handler);
		} catch (final Throwable throwable) {
			throw Linkage$.pass(throwable);
		}
	}

	private static MethodType type$8() {
		return MethodType.methodType(Document.class, new Class<?>[] { Object.class, Object.class });
	}

	private static boolean site$44(final Object value, final Object other) {
		Linkage$ linkage = Linkage$.cells.get(45);
		if (linkage == null) {
			try {
				linkage = Linkage$.keep(45,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1(), ""),
						null);
			} catch (final LinkageError error) {
				linkage = Linkage$.keep(45, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(value, other);
		} catch (final Throwable throwable) {
			throw Linkage$.pass(throwable);
		}
	}

	private static boolean site$45(final Object value, final Object other) {
		Linkage$ linkage = Linkage$.cells.get(46);
		if (linkage == null) {
			try {
				linkage = Linkage$.keep(46,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1(), ""),
						null);
			} catch (final LinkageError error) {
				linkage = Linkage$.keep(46, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(value, other);
		} catch (final Throwable throwable) {
			throw Linkage$.pass(throwable);
		}
	}

	private static String site$46(final Object value) {
		Linkage$ linkage = Linkage$.cells.get(47);
		if (linkage == null) {
			try {
				linkage = Linkage$.keep(47,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$3(), ""),
						null);
			} catch (final LinkageError error) {
				linkage = Linkage$.keep(47, null, error);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(value);
		} catch (final Throwable throwable) {
			throw Linkage$.pass(throwable);
		}
	}

	private static StringBuilder site$47(final Object builder, final int value) {
		Linkage$ linkage = Linkage$.cells.get(48);
		if (linkage == null) {
			try {
				linkage = Linkage$.keep(48,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$9(), ""),
						null);
			} catch (final LinkageError error) {
				linkage = Linkage$.keep(48, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, value);
		} catch (final Throwable throwable) {
			throw Linkage$.pass(throwable);
		}
	}

	private static MethodType type$9() {
		return MethodType.methodType(StringBuilder.class, new Class<?>[] { Object.class, int.class });
	}

	private static String site$48(final Object leftText, final Object rightText) {
		Linkage$ linkage = Linkage$.cells.get(49);
		if (linkage == null) {
			try {
				linkage = Linkage$.keep(49,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$10(), ""),
						null);
			} catch (final LinkageError error) {
				linkage = Linkage$.keep(49, null, error);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(leftText, rightText);
		} catch (final Throwable throwable) {
			throw Linkage$.pass(throwable);
		}
	}

	private static MethodType type$10() {
		return MethodType.methodType(String.class, new Class<?>[] { Object.class, Object.class });
	}

	private static boolean site$49(final Object operation, final Object direction) {
		Linkage$ linkage = Linkage$.cells.get(50);
		if (linkage == null) {
			try {
				linkage = Linkage$.keep(50,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1(), ""),
						null);
			} catch (final LinkageError error) {
				linkage = Linkage$.keep(50, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(operation, direction);
		} catch (final Throwable throwable) {
			throw Linkage$.pass(throwable);
		}
	}

	private static boolean site$50(final Object leftOp, final Object rightOp) {
		Linkage$ linkage = Linkage$.cells.get(51);
		if (linkage == null) {
			try {
				linkage = Linkage$.keep(51,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1(), ""),
						null);
			} catch (final LinkageError error) {
				linkage = Linkage$.keep(51, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(leftOp, rightOp);
		} catch (final Throwable throwable) {
			throw Linkage$.pass(throwable);
		}
	}

	private static boolean site$51(final Object requestMap, final Object key) {
		Linkage$ linkage = Linkage$.cells.get(52);
		if (linkage == null) {
			try {
				linkage = Linkage$.keep(52,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1(), ""),
						null);
			} catch (final LinkageError error) {
				linkage = Linkage$.keep(52, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(requestMap, key);
		} catch (final Throwable throwable) {
			throw Linkage$.pass(throwable);
		}
	}

	private static String site$52(final Object obj) {
		Linkage$ linkage = Linkage$.cells.get(53);
		if (linkage == null) {
			try {
				linkage = Linkage$.keep(53,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$3(), ""),
						null);
			} catch (final LinkageError error) {
				linkage = Linkage$.keep(53, null, error);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(obj);
		} catch (final Throwable throwable) {
			throw Linkage$.pass(throwable);
		}
	}

	private static StringBuilder site$53(final Object prefix, final Object text) {
		Linkage$ linkage = Linkage$.cells.get(54);
		if (linkage == null) {
			try {
				linkage = Linkage$.keep(54,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(), ""),
						null);
			} catch (final LinkageError error) {
				linkage = Linkage$.keep(54, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(prefix, text);
		} catch (final Throwable throwable) {
			throw Linkage$.pass(throwable);
		}
	}

}
