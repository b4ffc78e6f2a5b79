package es.zensavia.transport;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.List;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;

@DisallowConcurrentExecution
public class j implements Job {

    // Each site$N links its call site once and caches the result, including a failed linkage.
    private static List site$2(Object job, Integer[] intArray) {
        Linkage$ linkage = Linkage$.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(3, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$3(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(3, null, error);
            }
        }
        try {
            return (List) ((CallSite) linkage.get()).getTarget().invokeExact(job, intArray);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    private static MethodType type$3() {
        Class<?>[] parameters = {Object.class, Integer[].class};
        return MethodType.methodType(List.class, parameters);
    }

    private static Integer site$3(int index) {
        Linkage$ linkage = Linkage$.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(4, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(4, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(index);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    private static MethodType type$4() {
        Class<?>[] parameters = {int.class};
        return MethodType.methodType(Integer.class, parameters);
    }

    private static Integer site$4(int count) {
        Linkage$ linkage = Linkage$.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(5, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(5, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(count);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    private static Integer site$5(int size) {
        Linkage$ linkage = Linkage$.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(6, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(6, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(size);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    private static f_2 site$6(Object job) {
        Linkage$ linkage = Linkage$.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(7, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$5(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(7, null, error);
            }
        }
        try {
            return (f_2) ((CallSite) linkage.get()).getTarget().invokeExact(job);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    private static MethodType type$5() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(f_2.class, parameters);
    }

    private static h_2 site$7() {
        Linkage$ linkage = Linkage$.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(8, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$2(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(8, null, error);
            }
        }
        try {
            return (h_2) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    private static List site$8(Object job, Integer[] intArray) {
        Linkage$ linkage = Linkage$.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(9, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$3(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(9, null, error);
            }
        }
        try {
            return (List) ((CallSite) linkage.get()).getTarget().invokeExact(job, intArray);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    private static Integer site$9(int offset) {
        Linkage$ linkage = Linkage$.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(10, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(10, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(offset);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    private static Integer site$10(int limit) {
        Linkage$ linkage = Linkage$.cells.get(11);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(11, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(11, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(limit);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    private static Integer site$11(int step) {
        Linkage$ linkage = Linkage$.cells.get(12);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(12, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(12, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(step);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    private static Integer site$12(int base) {
        Linkage$ linkage = Linkage$.cells.get(13);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(13, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(13, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(base);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    private static List site$13(Object job, int begin, Integer[] intArray) {
        Linkage$ linkage = Linkage$.cells.get(14);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(14, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$6(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(14, null, error);
            }
        }
        try {
            return (List) ((CallSite) linkage.get()).getTarget().invokeExact(job, begin, intArray);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    private static MethodType type$6() {
        Class<?>[] parameters = {Object.class, int.class, Integer[].class};
        return MethodType.methodType(List.class, parameters);
    }

    private static Integer site$14(int first) {
        Linkage$ linkage = Linkage$.cells.get(15);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(15, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(15, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(first);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    private static Integer site$15(int last) {
        Linkage$ linkage = Linkage$.cells.get(16);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(16, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(16, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(last);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    private static Integer site$16(int max) {
        Linkage$ linkage = Linkage$.cells.get(17);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(17, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(17, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(max);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    private static Integer site$17(int min) {
        Linkage$ linkage = Linkage$.cells.get(18);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(18, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(18, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(min);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }
}
