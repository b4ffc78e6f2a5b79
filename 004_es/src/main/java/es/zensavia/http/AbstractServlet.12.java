package es.zensavia.http;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import javax.servlet.http.HttpServlet;

public abstract class AbstractServlet extends HttpServlet {

	private static String site$153(Object target) {
		Linkage$ linkage = Linkage$.cells.get(154);
		if (linkage == null) {
			try {
				linkage = Linkage$.keep(154, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(), ""), null);
			} catch (LinkageError failure) {
				linkage = Linkage$.keep(154, null, failure);
			}
		}

		try {
			final CallSite site = (CallSite) linkage.get();
			return (String) site.getTarget().invokeExact(target);
		} catch (Throwable failure) {
			throw Linkage$.pass(failure);
		}
	}

	private static String site$154(Object source) {
		Linkage$ linkage = Linkage$.cells.get(155);
		if (linkage == null) {
			try {
				linkage = Linkage$.keep(155, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(), ""), null);
			} catch (LinkageError failure) {
				linkage = Linkage$.keep(155, null, failure);
			}
		}

		try {
			final CallSite site = (CallSite) linkage.get();
			return (String) site.getTarget().invokeExact(source);
		} catch (Throwable failure) {
			throw Linkage$.pass(failure);
		}
	}

	private static StringBuilder site$155(Object target, Object arg) {
		Linkage$ linkage = Linkage$.cells.get(156);
		if (linkage == null) {
			try {
				linkage = Linkage$.keep(156, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(), ""), null);
			} catch (LinkageError failure) {
				linkage = Linkage$.keep(156, null, failure);
			}
		}

		try {
			final CallSite site = (CallSite) linkage.get();
			return (StringBuilder) site.getTarget().invokeExact(target, arg);
		} catch (Throwable failure) {
			throw Linkage$.pass(failure);
		}
	}

	private static StringBuilder site$156(Object target, Object arg1) {
		Linkage$ linkage = Linkage$.cells.get(157);
		if (linkage == null) {
			try {
				linkage = Linkage$.keep(157, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(), ""), null);
			} catch (LinkageError failure) {
				linkage = Linkage$.keep(157, null, failure);
			}
		}

		try {
			final CallSite site = (CallSite) linkage.get();
			return (StringBuilder) site.getTarget().invokeExact(target, arg1);
		} catch (Throwable failure) {
			throw Linkage$.pass(failure);
		}
	}

	private static String site$157(Object target) {
		Linkage$ linkage = Linkage$.cells.get(158);
		if (linkage == null) {
			try {
				linkage = Linkage$.keep(158, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(), ""), null);
			} catch (LinkageError failure) {
				linkage = Linkage$.keep(158, null, failure);
			}
		}

		try {
			final CallSite site = (CallSite) linkage.get();
			return (String) site.getTarget().invokeExact(target);
		} catch (Throwable failure) {
			throw Linkage$.pass(failure);
		}
	}

	private static StringBuilder site$158(Object target, boolean flag) {
		Linkage$ linkage = Linkage$.cells.get(159);
		if (linkage == null) {
			try {
				linkage = Linkage$.keep(159, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$23(), ""), null);
			} catch (LinkageError failure) {
				linkage = Linkage$.keep(159, null, failure);
			}
		}

		try {
			final CallSite site = (CallSite) linkage.get();
			return (StringBuilder) site.getTarget().invokeExact(target, flag);
		} catch (Throwable failure) {
			throw Linkage$.pass(failure);
		}
	}

	private static MethodType type$23() {
		return MethodType.methodType(StringBuilder.class, Object.class, boolean.class);
	}

	private static StringBuilder site$159(Object target, Object arg1) {
		Linkage$ linkage = Linkage$.cells.get(160);
		if (linkage == null) {
			try {
				linkage = Linkage$.keep(160, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(), ""), null);
			} catch (LinkageError failure) {
				linkage = Linkage$.keep(160, null, failure);
			}
		}

		try {
			final CallSite site = (CallSite) linkage.get();
			return (StringBuilder) site.getTarget().invokeExact(target, arg1);
		} catch (Throwable failure) {
			throw Linkage$.pass(failure);
		}
	}

	private static StringBuilder site$160(Object target, Object arg1) {
		Linkage$ linkage = Linkage$.cells.get(161);
		if (linkage == null) {
			try {
				linkage = Linkage$.keep(161, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(), ""), null);
			} catch (LinkageError failure) {
				linkage = Linkage$.keep(161, null, failure);
			}
		}

		try {
			final CallSite site = (CallSite) linkage.get();
			return (StringBuilder) site.getTarget().invokeExact(target, arg1);
		} catch (Throwable failure) {
			throw Linkage$.pass(failure);
		}
	}

	private static StringBuilder site$161(Object target, Object arg1) {
		Linkage$ linkage = Linkage$.cells.get(162);
		if (linkage == null) {
			try {
				linkage = Linkage$.keep(162, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(), ""), null);
			} catch (LinkageError failure) {
				linkage = Linkage$.keep(162, null, failure);
			}
		}

		try {
			final CallSite site = (CallSite) linkage.get();
			return (StringBuilder) site.getTarget().invokeExact(target, arg1);
		} catch (Throwable failure) {
			throw Linkage$.pass(failure);
		}
	}

	private static StringBuilder site$162(Object target, Object arg1) {
		Linkage$ linkage = Linkage$.cells.get(163);
		if (linkage == null) {
			try {
				linkage = Linkage$.keep(163, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(), ""), null);
			} catch (LinkageError failure) {
				linkage = Linkage$.keep(163, null, failure);
			}
		}

		try {
			final CallSite site = (CallSite) linkage.get();
			return (StringBuilder) site.getTarget().invokeExact(target, arg1);
		} catch (Throwable failure) {
			throw Linkage$.pass(failure);
		}
	}

	private static String site$163(Object target) {
		Linkage$ linkage = Linkage$.cells.get(164);
		if (linkage == null) {
			try {
				linkage = Linkage$.keep(164, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(), ""), null);
			} catch (LinkageError failure) {
				linkage = Linkage$.keep(164, null, failure);
			}
		}

		try {
			final CallSite site = (CallSite) linkage.get();
			return (String) site.getTarget().invokeExact(target);
		} catch (Throwable failure) {
			throw Linkage$.pass(failure);
		}
	}

	private static StringBuilder site$164(Object target, boolean flag) {
		Linkage$ linkage = Linkage$.cells.get(165);
		if (linkage == null) {
			try {
				linkage = Linkage$.keep(165, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$23(), ""), null);
			} catch (LinkageError failure) {
				linkage = Linkage$.keep(165, null, failure);
			}
		}

		try {
			final CallSite site = (CallSite) linkage.get();
			return (StringBuilder) site.getTarget().invokeExact(target, flag);
		} catch (Throwable failure) {
			throw Linkage$.pass(failure);
		}
	}

	private static StringBuilder site$165(Object target, Object arg1) {
		Linkage$ linkage = Linkage$.cells.get(166);
		if (linkage == null) {
			try {
				linkage = Linkage$.keep(166, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(), ""), null);
			} catch (LinkageError failure) {
				linkage = Linkage$.keep(166, null, failure);
			}
		}

		try {
			final CallSite site = (CallSite) linkage.get();
			return (StringBuilder) site.getTarget().invokeExact(target, arg1);
		} catch (Throwable failure) {
			throw Linkage$.pass(failure);
		}
	}

	private static StringBuilder site$166(Object target, Object value) {
		Linkage$ linkage = Linkage$.cells.get(167);
		if (linkage == null) {
			try {
				linkage = Linkage$.keep(167, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(), ""), null);
			} catch (LinkageError failure) {
				linkage = Linkage$.keep(167, null, failure);
			}
		}

		try {
			final CallSite site = (CallSite) linkage.get();
			return (StringBuilder) site.getTarget().invokeExact(target, value);
		} catch (Throwable failure) {
			throw Linkage$.pass(failure);
		}
	}

	private static StringBuilder site$167(Object target, Object value) {
		Linkage$ linkage = Linkage$.cells.get(168);
		if (linkage == null) {
			try {
				linkage = Linkage$.keep(168, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(), ""), null);
			} catch (LinkageError failure) {
				linkage = Linkage$.keep(168, null, failure);
			}
		}

		try {
			final CallSite site = (CallSite) linkage.get();
			return (StringBuilder) site.getTarget().invokeExact(target, value);
		} catch (Throwable failure) {
			throw Linkage$.pass(failure);
		}
	}
}
