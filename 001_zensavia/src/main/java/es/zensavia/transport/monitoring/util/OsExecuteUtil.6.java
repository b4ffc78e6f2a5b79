package es.zensavia.transport.monitoring.util;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.nio.charset.Charset;

public class OsExecuteUtil {

	private static Charset forName(Object name) {

		CallSiteLinkage linked = CallSiteLinkage.cells.get(79);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(79, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", charsetType(),
 ""), null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(79, null, e);
			}
		}

		try {
			return (Charset) ((CallSite) linked.get()).getTarget().invokeExact(name);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	private static MethodType charsetType() {
		Class<?>[] parameters = {Object.class};
		return MethodType.methodType(Charset.class, parameters);
	}

	private static void disposeObject(Object typeObject) {

		CallSiteLinkage linked = CallSiteLinkage.cells.get(67);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(67, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidFromObjectType(),
 ""), null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(67, null, e);
			}
		}

		try {
			((CallSite) linked.get()).getTarget().invokeExact(typeObject);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	private static void closeObject(Object typeObject) {

		CallSiteLinkage linked = CallSiteLinkage.cells.get(68);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(68, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidFromObjectType(),
 ""), null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(68, null, e);
			}
		}

		try {
			((CallSite) linked.get()).getTarget().invokeExact(typeObject);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	private static String toStringValue(Object process) {

		CallSiteLinkage linked = CallSiteLinkage.cells.get(69);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(69, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromObjectType(),
 ""), null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(69, null, e);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(process);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	private static InputStream getInputStream(Object process) {

		CallSiteLinkage linked = CallSiteLinkage.cells.get(70);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(70, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", inputStreamType(),
 ""), null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(70, null, e);
			}
		}

		try {
			return (InputStream) ((CallSite) linked.get()).getTarget().invokeExact(process);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	private static Process startProcess(Object runtime, Object command) {

		CallSiteLinkage linked = CallSiteLinkage.cells.get(71);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(71, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", processType(),
 ""), null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(71, null, e);
			}
		}

		try {
			return (Process) ((CallSite) linked.get()).getTarget().invokeExact(runtime,command);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	private static Runtime getRuntime() {

		CallSiteLinkage linked = CallSiteLinkage.cells.get(72);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(72, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", runtimeType(),
 ""), null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(72, null, e);
			}
		}

		try {
			return (Runtime) ((CallSite) linked.get()).getTarget().invokeExact();
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}


	private static OutputStream getOutputStream(Object process) {

		CallSiteLinkage linked = CallSiteLinkage.cells.get(73);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(73, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", outputStreamType(),
 ""), null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(73, null, e);
			}
		}

		try {
			return (OutputStream) ((CallSite) linked.get()).getTarget().invokeExact(process);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	private static MethodType outputStreamType() {
		Class<?>[] parameters = {Object.class};
		return MethodType.methodType(OutputStream.class, parameters);
	}

	private static Process startProcessWithEnv(Object runtime, Object envArray) {

		CallSiteLinkage linked = CallSiteLinkage.cells.get(74);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(74, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", processType(),
 ""), null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(74, null, e);
			}
		}

		try {
			return (Process) ((CallSite) linked.get()).getTarget().invokeExact(runtime,envArray);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	private static Runtime currentRuntime() {

		CallSiteLinkage linked = CallSiteLinkage.cells.get(75);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(75, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", runtimeType(),
 ""), null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(75, null, e);
			}
		}

		try {
			return (Runtime) ((CallSite) linked.get()).getTarget().invokeExact();
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	private static void destroyProcess(Object process) {

		CallSiteLinkage linked = CallSiteLinkage.cells.get(76);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(76, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidFromObjectType(),
 ""), null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(76, null, e);
			}
		}

		try {
			((CallSite) linked.get()).getTarget().invokeExact(process);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	private static InputStream getErrorStream(Object process) {

		CallSiteLinkage linked = CallSiteLinkage.cells.get(77);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(77, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", inputStreamType(),
 ""), null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(77, null, e);
			}
		}

		try {
			return (InputStream) ((CallSite) linked.get()).getTarget().invokeExact(process);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	private static String formatCommand(Object OS, Object SO, Object command) {

		CallSiteLinkage linked = CallSiteLinkage.cells.get(78);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(78, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromThreeType(),
 ""), null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(78, null, e);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(OS,SO,command);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	private static MethodType stringFromThreeType() {
		Class<?>[] parameters = {Object.class,Object.class,Object.class};
		return MethodType.methodType(String.class, parameters);
	}

	private static String formatArgs(Object commandWithArgs, Object[] processBuilder) {

		CallSiteLinkage linked = CallSiteLinkage.cells.get(80);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(80, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromObjectAndArrayType(),
 ""), null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(80, null, e);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(commandWithArgs,processBuilder);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	private static String trimString(Object value) {

		CallSiteLinkage linked = CallSiteLinkage.cells.get(81);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(81, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromObjectType(),
 ""), null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(81, null, e);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	private static boolean isSameOs(Object valueObj, Object Os) {

		CallSiteLinkage linked = CallSiteLinkage.cells.get(82);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(82, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanType(),
 ""), null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(82, null, e);
			}
		}

		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(valueObj,Os);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	private static String lowerCase(Object s) {

		CallSiteLinkage linked = CallSiteLinkage.cells.get(83);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(83, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromObjectType(),
 ""), null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(83, null, e);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(s);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}
}
