package es.zensavia.transport.monitoring.util;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.util.List;
import java.util.SortedMap;

public class OsExecuteUtil {

  private static final int CHARSET_DECODE = 84;
  private static final int NOTIFY_THREE = 85;
  private static final int FORMAT_STRING = 86;
  private static final int JOIN_ARGS = 87;
  private static final int AVAILABLE_CHARSETS = 88;
  private static final int RESOLVE_CHARSET = 89;
  private static final int DEFAULT_CHARSET = 90;
  private static final int RESOLVE_PATH = 91;
  private static final int CURRENT_OS_NAME = 92;
  private static final int SYSTEM_NAME = 93;
  private static final int TO_TEXT = 94;
  private static final int CHECK_FLAG = 95;
  private static final int RESOLVE_SCRIPT_PATH = 96;
  private static final int TO_LIST = 97;

  // Each call site is linked lazily on first use; a linkage failure is kept and rethrown on later calls.
  private static Charset decode(Object raw) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(CHARSET_DECODE);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(CHARSET_DECODE,
            CallSiteLinkage.site(bootstrap(), MethodHandles.lookup(), "", charsetType(), ""),
            null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(CHARSET_DECODE, null, error);
      }
    }

    try {
      return (Charset) ((CallSite) linked.get()).getTarget().invokeExact(raw);
    } catch (Throwable error) {
      throw CallSiteLinkage.pass(error);
    }
  }

  private static void notifyThree(Object one, Object two, Object three) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(NOTIFY_THREE);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(NOTIFY_THREE,
            CallSiteLinkage.site(bootstrap(), MethodHandles.lookup(), "", voidThreeType(), ""),
            null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(NOTIFY_THREE, null, error);
      }
    }

    try {
      ((CallSite) linked.get()).getTarget().invokeExact(one, two, three);
    } catch (Throwable error) {
      throw CallSiteLinkage.pass(error);
    }
  }

  private static MethodType voidThreeType() {
    Class<?>[] args = {Object.class, Object.class, Object.class};
    return MethodType.methodType(void.class, args);
  }

  private static String formatString(Object pattern, Object[] values) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(FORMAT_STRING);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(FORMAT_STRING,
            CallSiteLinkage.site(bootstrap(), MethodHandles.lookup(), "", stringArgsType(), ""),
            null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(FORMAT_STRING, null, error);
      }
    }

    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(pattern, values);
    } catch (Throwable error) {
      throw CallSiteLinkage.pass(error);
    }
  }

  private static String joinArgs(Object delimiter, Object[] values) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(JOIN_ARGS);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(JOIN_ARGS,
            CallSiteLinkage.site(bootstrap(), MethodHandles.lookup(), "", stringArgsType(), ""),
            null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(JOIN_ARGS, null, error);
      }
    }

    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(delimiter, values);
    } catch (Throwable error) {
      throw CallSiteLinkage.pass(error);
    }
  }

  private static SortedMap availableCharsets() {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(AVAILABLE_CHARSETS);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(AVAILABLE_CHARSETS,
            CallSiteLinkage.site(bootstrap(), MethodHandles.lookup(), "", sortedMapType(), ""),
            null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(AVAILABLE_CHARSETS, null, error);
      }
    }

    try {
      return (SortedMap) ((CallSite) linked.get()).getTarget().invokeExact();
    } catch (Throwable error) {
      throw CallSiteLinkage.pass(error);
    }
  }

  private static MethodType sortedMapType() {
    Class<?>[] args = {};
    return MethodType.methodType(SortedMap.class, args);
  }

  private static Charset resolveCharset(Object charset) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(RESOLVE_CHARSET);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(RESOLVE_CHARSET,
            CallSiteLinkage.site(bootstrap(), MethodHandles.lookup(), "", charsetType(), ""),
            null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(RESOLVE_CHARSET, null, error);
      }
    }

    try {
      return (Charset) ((CallSite) linked.get()).getTarget().invokeExact(charset);
    } catch (Throwable error) {
      throw CallSiteLinkage.pass(error);
    }
  }

  private static Charset defaultCharset() {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(DEFAULT_CHARSET);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(DEFAULT_CHARSET,
            CallSiteLinkage.site(bootstrap(), MethodHandles.lookup(), "", defaultCharsetType(), ""),
            null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(DEFAULT_CHARSET, null, error);
      }
    }

    try {
      return (Charset) ((CallSite) linked.get()).getTarget().invokeExact();
    } catch (Throwable error) {
      throw CallSiteLinkage.pass(error);
    }
  }

  private static MethodType defaultCharsetType() {
    Class<?>[] args = {};
    return MethodType.methodType(Charset.class, args);
  }

  private static Path resolvePath(Object first, String[] more) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(RESOLVE_PATH);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(RESOLVE_PATH,
            CallSiteLinkage.site(bootstrap(), MethodHandles.lookup(), "", pathType(), ""),
            null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(RESOLVE_PATH, null, error);
      }
    }

    try {
      return (Path) ((CallSite) linked.get()).getTarget().invokeExact(first, more);
    } catch (Throwable error) {
      throw CallSiteLinkage.pass(error);
    }
  }

  private static String currentOsName() {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(CURRENT_OS_NAME);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(CURRENT_OS_NAME,
            CallSiteLinkage.site(bootstrap(), MethodHandles.lookup(), "", stringNoArgsType(), ""),
            null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(CURRENT_OS_NAME, null, error);
      }
    }

    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact();
    } catch (Throwable error) {
      throw CallSiteLinkage.pass(error);
    }
  }

  private static MethodType stringNoArgsType() {
    Class<?>[] args = {};
    return MethodType.methodType(String.class, args);
  }

  private static String systemName() {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(SYSTEM_NAME);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(SYSTEM_NAME,
            CallSiteLinkage.site(bootstrap(), MethodHandles.lookup(), "", stringNoArgsType(), ""),
            null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(SYSTEM_NAME, null, error);
      }
    }

    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact();
    } catch (Throwable error) {
      throw CallSiteLinkage.pass(error);
    }
  }

  private static String toText(Object obj) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(TO_TEXT);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(TO_TEXT,
            CallSiteLinkage.site(bootstrap(), MethodHandles.lookup(), "", stringType(), ""),
            null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(TO_TEXT, null, error);
      }
    }

    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(obj);
    } catch (Throwable error) {
      throw CallSiteLinkage.pass(error);
    }
  }

  private static boolean checkFlag(Object value, boolean defaults) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(CHECK_FLAG);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(CHECK_FLAG,
            CallSiteLinkage.site(bootstrap(), MethodHandles.lookup(), "", booleanFlagType(), ""),
            null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(CHECK_FLAG, null, error);
      }
    }

    try {
      return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(value, defaults);
    } catch (Throwable error) {
      throw CallSiteLinkage.pass(error);
    }
  }

  private static Path resolveScriptPath(Object first, String[] more) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(RESOLVE_SCRIPT_PATH);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(RESOLVE_SCRIPT_PATH,
            CallSiteLinkage.site(bootstrap(), MethodHandles.lookup(), "", pathType(), ""),
            null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(RESOLVE_SCRIPT_PATH, null, error);
      }
    }

    try {
      return (Path) ((CallSite) linked.get()).getTarget().invokeExact(first, more);
    } catch (Throwable error) {
      throw CallSiteLinkage.pass(error);
    }
  }

  private static List toList(Object[] values) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(TO_LIST);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(TO_LIST,
            CallSiteLinkage.site(bootstrap(), MethodHandles.lookup(), "", listType(), ""),
            null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(TO_LIST, null, error);
      }
    }

    try {
      return (List) ((CallSite) linked.get()).getTarget().invokeExact(values);
    } catch (Throwable error) {
      throw CallSiteLinkage.pass(error);
    }
  }
}
