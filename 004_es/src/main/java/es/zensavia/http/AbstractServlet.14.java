package es.zensavia.http;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import javax.servlet.http.HttpServlet;

public abstract class AbstractServlet extends HttpServlet
{
	private static StringBuilder site$183(final Object head, final Object tail) {
		Linkage$ linkage = Linkage$.cells.get(184);
		if (linkage == null) {
			try {
				final MethodHandle bootstrap = handle$0();
				linkage = Linkage$.keep(184, Linkage$.site(bootstrap, MethodHandles.lookup(), "uWkYpoat", type$8(), ""), null);
			} catch (final LinkageError failure) {
				linkage = Linkage$.keep(184, null, failure);
			}
		}
		try {
			final MethodHandle sink = ((CallSite) linkage.get()).getTarget();
			return (StringBuilder) sink.invokeExact(head, tail);
		} catch (final Throwable failure) {
			throw Linkage$.pass(failure);
		}
	}

	private static StringBuilder site$184(final Object head, final Object tail) {
		Linkage$ linkage = Linkage$.cells.get(185);
		if (linkage == null) {
			try {
				final MethodHandle bootstrap = handle$0();
				linkage = Linkage$.keep(185, Linkage$.site(bootstrap, MethodHandles.lookup(), "uWkYpoat", type$8(), ""), null);
			} catch (final LinkageError failure) {
				linkage = Linkage$.keep(185, null, failure);
			}
		}
		try {
			final MethodHandle sink = ((CallSite) linkage.get()).getTarget();
			return (StringBuilder) sink.invokeExact(head, tail);
		} catch (final Throwable failure) {
			throw Linkage$.pass(failure);
		}
	}

	private static StringBuilder site$185(final Object head, final Object tail) {
		Linkage$ linkage = Linkage$.cells.get(186);
		if (linkage == null) {
			try {
				final MethodHandle bootstrap = handle$0();
				linkage = Linkage$.keep(186, Linkage$.site(bootstrap, MethodHandles.lookup(), "uWkYpoat", type$8(), ""), null);
			} catch (final LinkageError failure) {
				linkage = Linkage$.keep(186, null, failure);
			}
		}
		try {
			final MethodHandle sink = ((CallSite) linkage.get()).getTarget();
			return (StringBuilder) sink.invokeExact(head, tail);
		} catch (final Throwable failure) {
			throw Linkage$.pass(failure);
		}
	}

	private static StringBuilder site$186(final Object head, final Object tail) {
		Linkage$ linkage = Linkage$.cells.get(187);
		if (linkage == null) {
			try {
				final MethodHandle bootstrap = handle$0();
				linkage = Linkage$.keep(187, Linkage$.site(bootstrap, MethodHandles.lookup(), "uWkYpoat", type$8(), ""), null);
			} catch (final LinkageError failure) {
				linkage = Linkage$.keep(187, null, failure);
			}
		}
		try {
			final MethodHandle sink = ((CallSite) linkage.get()).getTarget();
			return (StringBuilder) sink.invokeExact(head, tail);
		} catch (final Throwable failure) {
			throw Linkage$.pass(failure);
		}
	}

	private static String site$187(final Object value) {
		Linkage$ linkage = Linkage$.cells.get(188);
		if (linkage == null) {
			try {
				final MethodHandle bootstrap = handle$0();
				linkage = Linkage$.keep(188, Linkage$.site(bootstrap, MethodHandles.lookup(), "", type$7(), ""), null);
			} catch (final LinkageError failure) {
				linkage = Linkage$.keep(188, null, failure);
			}
		}
		try {
			final MethodHandle sink = ((CallSite) linkage.get()).getTarget();
			return (String) sink.invokeExact(value);
		} catch (final Throwable failure) {
			throw Linkage$.pass(failure);
		}
	}

	private static StringBuilder site$188(final Object head, final boolean flag) {
		Linkage$ linkage = Linkage$.cells.get(189);
		if (linkage == null) {
			try {
				final MethodHandle bootstrap = handle$0();
				linkage = Linkage$.keep(189, Linkage$.site(bootstrap, MethodHandles.lookup(), "", type$23(), ""), null);
			} catch (final LinkageError failure) {
				linkage = Linkage$.keep(189, null, failure);
			}
		}
		try {
			final MethodHandle sink = ((CallSite) linkage.get()).getTarget();
			return (StringBuilder) sink.invokeExact(head, flag);
		} catch (final Throwable failure) {
			throw Linkage$.pass(failure);
		}
	}

	private static StringBuilder site$189(final Object head, final Object tail) {
		Linkage$ linkage = Linkage$.cells.get(190);
		if (linkage == null) {
			try {
				final MethodHandle bootstrap = handle$0();
				linkage = Linkage$.keep(190, Linkage$.site(bootstrap, MethodHandles.lookup(), "uWkYpoat", type$8(), ""), null);
			} catch (final LinkageError failure) {
				linkage = Linkage$.keep(190, null, failure);
			}
		}
		try {
			final MethodHandle sink = ((CallSite) linkage.get()).getTarget();
			return (StringBuilder) sink.invokeExact(head, tail);
		} catch (final Throwable failure) {
			throw Linkage$.pass(failure);
		}
	}

	private static StringBuilder site$190(final Object head, final Object tail) {
		Linkage$ linkage = Linkage$.cells.get(191);
		if (linkage == null) {
			try {
				final MethodHandle bootstrap = handle$0();
				linkage = Linkage$.keep(191, Linkage$.site(bootstrap, MethodHandles.lookup(), "uWkYpoat", type$8(), ""), null);
			} catch (final LinkageError failure) {
				linkage = Linkage$.keep(191, null, failure);
			}
		}
		try {
			final MethodHandle sink = ((CallSite) linkage.get()).getTarget();
			return (StringBuilder) sink.invokeExact(head, tail);
		} catch (final Throwable failure) {
			throw Linkage$.pass(failure);
		}
	}

	private static StringBuilder site$191(final Object head, final Object tail) {
		Linkage$ linkage = Linkage$.cells.get(192);
		if (linkage == null) {
			try {
				final MethodHandle bootstrap = handle$0();
				linkage = Linkage$.keep(192, Linkage$.site(bootstrap, MethodHandles.lookup(), "uWkYpoat", type$8(), ""), null);
			} catch (final LinkageError failure) {
				linkage = Linkage$.keep(192, null, failure);
			}
		}
		try {
			final MethodHandle sink = ((CallSite) linkage.get()).getTarget();
			return (StringBuilder) sink.invokeExact(head, tail);
		} catch (final Throwable failure) {
			throw Linkage$.pass(failure);
		}
	}

	private static StringBuilder site$192(final Object head, final Object tail) {
		Linkage$ linkage = Linkage$.cells.get(193);
		if (linkage == null) {
			try {
				final MethodHandle bootstrap = handle$0();
				linkage = Linkage$.keep(193, Linkage$.site(bootstrap, MethodHandles.lookup(), "uWkYpoat", type$8(), ""), null);
			} catch (final LinkageError failure) {
				linkage = Linkage$.keep(193, null, failure);
			}
		}
		try {
			final MethodHandle sink = ((CallSite) linkage.get()).getTarget();
			return (StringBuilder) sink.invokeExact(head, tail);
		} catch (final Throwable failure) {
			throw Linkage$.pass(failure);
		}
	}

	private static String site$193(final Object value) {
		Linkage$ linkage = Linkage$.cells.get(194);
		if (linkage == null) {
			try {
				final MethodHandle bootstrap = handle$0();
				linkage = Linkage$.keep(194, Linkage$.site(bootstrap, MethodHandles.lookup(), "", type$7(), ""), null);
			} catch (final LinkageError failure) {
				linkage = Linkage$.keep(194, null, failure);
			}
		}
		try {
			final MethodHandle sink = ((CallSite) linkage.get()).getTarget();
			return (String) sink.invokeExact(value);
		} catch (final Throwable failure) {
			throw Linkage$.pass(failure);
		}
	}

	private static StringBuilder site$194(final Object head, final boolean flag) {
		Linkage$ linkage = Linkage$.cells.get(195);
		if (linkage == null) {
			try {
				final MethodHandle bootstrap = handle$0();
				linkage = Linkage$.keep(195, Linkage$.site(bootstrap, MethodHandles.lookup(), "", type$23(), ""), null);
			} catch (final LinkageError failure) {
				linkage = Linkage$.keep(195, null, failure);
			}
		}
		try {
			final MethodHandle sink = ((CallSite) linkage.get()).getTarget();
			return (StringBuilder) sink.invokeExact(head, flag);
		} catch (final Throwable failure) {
			throw Linkage$.pass(failure);
		}
	}

	private static StringBuilder site$195(final Object head, final Object tail) {
		Linkage$ linkage = Linkage$.cells.get(196);
		if (linkage == null) {
			try {
				final MethodHandle bootstrap = handle$0();
				linkage = Linkage$.keep(196, Linkage$.site(bootstrap, MethodHandles.lookup(), "uWkYpoat", type$8(), ""), null);
			} catch (final LinkageError failure) {
				linkage = Linkage$.keep(196, null, failure);
			}
		}
		try {
			final MethodHandle sink = ((CallSite) linkage.get()).getTarget();
			return (StringBuilder) sink.invokeExact(head, tail);
		} catch (final Throwable failure) {
			throw Linkage$.pass(failure);
		}
	}

	private static StringBuilder site$196(final Object head, final Object tail) {
		Linkage$ linkage = Linkage$.cells.get(197);
		if (linkage == null) {
			try {
				final MethodHandle bootstrap = handle$0();
				linkage = Linkage$.keep(197, Linkage$.site(bootstrap, MethodHandles.lookup(), "uWkYpoat", type$8(), ""), null);
			} catch (final LinkageError failure) {
				linkage = Linkage$.keep(197, null, failure);
			}
		}
		try {
			final MethodHandle sink = ((CallSite) linkage.get()).getTarget();
			return (StringBuilder) sink.invokeExact(head, tail);
		} catch (final Throwable failure) {
			throw Linkage$.pass(failure);
		}
	}

	private static StringBuilder site$197(final Object head, final Object tail) {
		Linkage$ linkage = Linkage$.cells.get(198);
		if (linkage == null) {
			try {
				final MethodHandle bootstrap = handle$0();
				linkage = Linkage$.keep(198, Linkage$.site(bootstrap, MethodHandles.lookup(), "uWkYpoat", type$8(), ""), null);
			} catch (final LinkageError failure) {
				linkage = Linkage$.keep(198, null, failure);
			}
		}
		try {
			final MethodHandle sink = ((CallSite) linkage.get()).getTarget();
			return (StringBuilder) sink.invokeExact(head, tail);
		} catch (final Throwable failure) {
			throw Linkage$.pass(failure);
		}
	}
}
