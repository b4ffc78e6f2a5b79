package es.zensavia.transport.monitoring.util;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;

public class OsExecuteUtil {

    // Each call site below is linked on first use and kept in its cell, together with any linkage error.
    private static String describeObject(Object p0) {
        Linkage linked = Linkage.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage.keep(35,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(35, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String formatWithArgs(Object p0, Object[] p1) {
        Linkage linked = Linkage.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage.keep(36,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectAndArrayToStringType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(36, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String describeValue(Object p0) {
        Linkage linked = Linkage.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage.keep(37,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(37, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static List toList(Object[] p0) {
        Linkage linked = Linkage.cells.get(38);
        if (linked == null) {
            try {
                linked = Linkage.keep(38,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", arrayToListType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(38, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String textOf(Object p0) {
        Linkage linked = Linkage.cells.get(39);
        if (linked == null) {
            try {
                linked = Linkage.keep(39,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(39, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder appendPair(Object p0, Object p1) {
        Linkage linked = Linkage.cells.get(40);
        if (linked == null) {
            try {
                linked = Linkage.keep(40,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pairToStringBuilderType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(40, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static List asList(Object[] p0) {
        Linkage linked = Linkage.cells.get(41);
        if (linked == null) {
            try {
                linked = Linkage.keep(41,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", arrayToListType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(41, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String stringify(Object p0) {
        Linkage linked = Linkage.cells.get(42);
        if (linked == null) {
            try {
                linked = Linkage.keep(42,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(42, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder appendPairAgain(Object p0, Object p1) {
        Linkage linked = Linkage.cells.get(43);
        if (linked == null) {
            try {
                linked = Linkage.keep(43,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pairToStringBuilderType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(43, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Path resolvePath(Object p0, String[] p1) {
        Linkage linked = Linkage.cells.get(44);
        if (linked == null) {
            try {
                linked = Linkage.keep(44,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectAndStringsToPathType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(44, null, error);
            }
        }
        try {
            return (Path) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType objectAndStringsToPathType() {
        Class<?>[] parameters = {Object.class, String[].class};
        return MethodType.methodType(Path.class, parameters);
    }

    private static boolean testObject(Object p0) {
        Linkage linked = Linkage.cells.get(45);
        if (linked == null) {
            try {
                linked = Linkage.keep(45,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToBooleanType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(45, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType objectToBooleanType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    private static Path resolvePathAgain(Object p0, String[] p1) {
        Linkage linked = Linkage.cells.get(46);
        if (linked == null) {
            try {
                linked = Linkage.keep(46,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectAndStringsToPathType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(46, null, error);
            }
        }
        try {
            return (Path) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Object combinePair(Object p0, Object p1) {
        Linkage linked = Linkage.cells.get(47);
        if (linked == null) {
            try {
                linked = Linkage.keep(47,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pairToObjectType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(47, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType pairToObjectType() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static boolean testPair(Object p0, Object p1) {
        Linkage linked = Linkage.cells.get(48);
        if (linked == null) {
            try {
                linked = Linkage.keep(48,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pairToBooleanType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(48, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Matcher matchPair(Object p0, Object p1) {
        Linkage linked = Linkage.cells.get(49);
        if (linked == null) {
            try {
                linked = Linkage.keep(49,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pairToMatcherType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(49, null, error);
            }
        }
        try {
            return (Matcher) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType pairToMatcherType() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(Matcher.class, parameters);
    }
}
