package es.zensavia.http;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.util.regex.Matcher;
import javax.servlet.annotation.MultipartConfig;
import javax.servlet.http.HttpServlet;

@MultipartConfig
public class ClientDocumentServlet extends HttpServlet {

	private static Matcher site$102(Object pattern, Object input) {
		Linkage$ linked = Linkage$.cells.get(103);
		if (linked == null) {
			try {
				linked = Linkage$.keep(103,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$17(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage$.keep(103, null, error);
			}
		}
		try {
			MethodHandle target = ((CallSite) linked.get()).getTarget();
			return (Matcher) target.invokeExact(pattern, input);
		} catch (Throwable throwable) {
			throw Linkage$.pass(throwable);
		}
	}

	private static boolean site$103(Object matcher) {
		Linkage$ linked = Linkage$.cells.get(104);
		if (linked == null) {
			try {
				linked = Linkage$.keep(104,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage$.keep(104, null, error);
			}
		}
		try {
			MethodHandle target = ((CallSite) linked.get()).getTarget();
			return (boolean) target.invokeExact(matcher);
		} catch (Throwable throwable) {
			throw Linkage$.pass(throwable);
		}
	}

	private static String site$104(Object value) {
		Linkage$ linked = Linkage$.cells.get(105);
		if (linked == null) {
			try {
				linked = Linkage$.keep(105,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$3(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage$.keep(105, null, error);
			}
		}
		try {
			MethodHandle target = ((CallSite) linked.get()).getTarget();
			return (String) target.invokeExact(value);
		} catch (Throwable throwable) {
			throw Linkage$.pass(throwable);
		}
	}

	private static String site$105(Object matcher, int group) {
		Linkage$ linked = Linkage$.cells.get(106);
		if (linked == null) {
			try {
				linked = Linkage$.keep(106,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$15(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage$.keep(106, null, error);
			}
		}
		try {
			MethodHandle target = ((CallSite) linked.get()).getTarget();
			return (String) target.invokeExact(matcher, group);
		} catch (Throwable throwable) {
			throw Linkage$.pass(throwable);
		}
	}

	private static boolean site$106(Object left, Object right) {
		Linkage$ linked = Linkage$.cells.get(107);
		if (linked == null) {
			try {
				linked = Linkage$.keep(107,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage$.keep(107, null, error);
			}
		}
		try {
			MethodHandle target = ((CallSite) linked.get()).getTarget();
			return (boolean) target.invokeExact(left, right);
		} catch (Throwable throwable) {
			throw Linkage$.pass(throwable);
		}
	}

	private static String site$107(Object value) {
		Linkage$ linked = Linkage$.cells.get(108);
		if (linked == null) {
			try {
				linked = Linkage$.keep(108,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$3(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage$.keep(108, null, error);
			}
		}
		try {
			MethodHandle target = ((CallSite) linked.get()).getTarget();
			return (String) target.invokeExact(value);
		} catch (Throwable throwable) {
			throw Linkage$.pass(throwable);
		}
	}

	private static StringBuilder site$108(Object builder, Object value) {
		Linkage$ linked = Linkage$.cells.get(109);
		if (linked == null) {
			try {
				linked = Linkage$.keep(109,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage$.keep(109, null, error);
			}
		}
		try {
			MethodHandle target = ((CallSite) linked.get()).getTarget();
			return (StringBuilder) target.invokeExact(builder, value);
		} catch (Throwable throwable) {
			throw Linkage$.pass(throwable);
		}
	}

	private static StringBuilder site$109(Object builder, Object value) {
		Linkage$ linked = Linkage$.cells.get(110);
		if (linked == null) {
			try {
				linked = Linkage$.keep(110,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage$.keep(110, null, error);
			}
		}
		try {
			MethodHandle target = ((CallSite) linked.get()).getTarget();
			return (StringBuilder) target.invokeExact(builder, value);
		} catch (Throwable throwable) {
			throw Linkage$.pass(throwable);
		}
	}

	private static StringBuilder site$110(Object builder, Object value) {
		Linkage$ linked = Linkage$.cells.get(111);
		if (linked == null) {
			try {
				linked = Linkage$.keep(111,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage$.keep(111, null, error);
			}
		}
		try {
			MethodHandle target = ((CallSite) linked.get()).getTarget();
			return (StringBuilder) target.invokeExact(builder, value);
		} catch (Throwable throwable) {
			throw Linkage$.pass(throwable);
		}
	}

	private static StringBuilder site$111(Object builder, Object value) {
		Linkage$ linked = Linkage$.cells.get(112);
		if (linked == null) {
			try {
				linked = Linkage$.keep(112,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage$.keep(112, null, error);
			}
		}
		try {
			MethodHandle target = ((CallSite) linked.get()).getTarget();
			return (StringBuilder) target.invokeExact(builder, value);
		} catch (Throwable throwable) {
			throw Linkage$.pass(throwable);
		}
	}

	private static boolean site$112(Object value, Object other) {
		Linkage$ linked = Linkage$.cells.get(113);
		if (linked == null) {
			try {
				linked = Linkage$.keep(113,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage$.keep(113, null, error);
			}
		}
		try {
			MethodHandle target = ((CallSite) linked.get()).getTarget();
			return (boolean) target.invokeExact(value, other);
		} catch (Throwable throwable) {
			throw Linkage$.pass(throwable);
		}
	}

	private static boolean site$113(Object value, Object other) {
		Linkage$ linked = Linkage$.cells.get(114);
		if (linked == null) {
			try {
				linked = Linkage$.keep(114,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage$.keep(114, null, error);
			}
		}
		try {
			MethodHandle target = ((CallSite) linked.get()).getTarget();
			return (boolean) target.invokeExact(value, other);
		} catch (Throwable throwable) {
			throw Linkage$.pass(throwable);
		}
	}

	private static boolean site$114(Object value, Object expected) {
		Linkage$ linked = Linkage$.cells.get(115);
		if (linked == null) {
			try {
				linked = Linkage$.keep(115,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage$.keep(115, null, error);
			}
		}
		try {
			MethodHandle target = ((CallSite) linked.get()).getTarget();
			return (boolean) target.invokeExact(value, expected);
		} catch (Throwable throwable) {
			throw Linkage$.pass(throwable);
		}
	}

	private static boolean site$115(Object value, Object other) {
		Linkage$ linked = Linkage$.cells.get(116);
		if (linked == null) {
			try {
				linked = Linkage$.keep(116,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage$.keep(116, null, error);
			}
		}
		try {
			MethodHandle target = ((CallSite) linked.get()).getTarget();
			return (boolean) target.invokeExact(value, other);
		} catch (Throwable throwable) {
			throw Linkage$.pass(throwable);
		}
	}

	private static void site$116(Object resource) {
		Linkage$ linked = Linkage$.cells.get(117);
		if (linked == null) {
			try {
				linked = Linkage$.keep(117,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$5(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage$.keep(117, null, error);
			}
		}
		try {
			MethodHandle target = ((CallSite) linked.get()).getTarget();
			target.invokeExact(resource);
		} catch (Throwable throwable) {
			throw Linkage$.pass(throwable);
		}
	}

	private static void site$117(Object value, Object destination) {
		Linkage$ linked = Linkage$.cells.get(118);
		if (linked == null) {
			try {
				linked = Linkage$.keep(118,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$6(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage$.keep(118, null, error);
			}
		}
		try {
			MethodHandle handle = ((CallSite) linked.get()).getTarget();
			handle.invokeExact(value, destination);
		} catch (Throwable throwable) {
			throw Linkage$.pass(throwable);
		}
	}

	private static void site$118(Object value) {
		Linkage$ linked = Linkage$.cells.get(119);
		if (linked == null) {
			try {
				linked = Linkage$.keep(119,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$5(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage$.keep(119, null, error);
			}
		}
		try {
			MethodHandle target = ((CallSite) linked.get()).getTarget();
			target.invokeExact(value);
		} catch (Throwable throwable) {
			throw Linkage$.pass(throwable);
		}
	}
}
