package es.zensavia.transport.h;

import es.zensavia.transport.h_2;
import es.zensavia.transport.j;
import es.zensavia.transport.m;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@DisallowConcurrentExecution
public class TransportJob implements Job {

    private static final Logger LOG = LoggerFactory.getLogger( TransportJob.class );

    public void execute( JobExecutionContext context ) throws JobExecutionException {

        LOG.info( c$e.s( "" ) );
        LOG.info( c$e.s( "" ) );

        runJobStep(new j( ));
        LOG.info( c$e.s( "" ) );
        stepOne();

        followUp();
        finish();

        LOG.info( c$e.s( "" ) );

    }



    private void stepOne(  ) {

        LOG.info( c$e.s( "" ) );
        if ( es.zensavia.transport.a.a.a().a( c$e.s( "" ) , false ) ) {
            h_2 s = findH2();
            m m = findM( s );


            int n = countSteps( m, new Integer[]{ boxInt( 1 ) } );
            LOG.info( c$e.s( "" ) , boxCount( n ) );



            if ( n == 0 ) {
                LOG.info( c$e.s( "" ) );
                return;
            }
        }



        {

            runEntry(new e( ));
            LOG.info( c$e.s( "" ) );
        }
    }

    // Decodes the packed owner class, method name and descriptor and links a constant call site to that method
    private static Object bootstrap(Object lookup, Object keySource, Object callType, Object dataSource) {
        int attempts = 0;
        while (attempts == 0) {
            MethodHandle handle;
            try {
                attempts = 2;
                int mixA = 0, mixB = 0, mixC = 0, mixD = 0;
                int[] key = new int[4];
                char[] keyChars;
                int keyTried = 0;
                while (true) {
                    if (keyTried != 0) {
                        keyChars = ((String) keySource).toCharArray();
                        break;
                    }
                    try {
                        keyTried = 2;
                        keyChars = (char[]) keySource;
                    } catch (Exception notChars) {
                        continue;
                    }
                    break;
                }
                key[0] = keyChars[1] << 16 | keyChars[0];
                key[1] = keyChars[3] << 16 | keyChars[2];
                key[2] = keyChars[5] << 16 | keyChars[4];
                key[3] = keyChars[7] << 16 | keyChars[6];
                char[] h;
                int dataTried = 0;
                while (true) {
                    if (dataTried != 0) {
                        h = ((String) dataSource).toCharArray();
                        break;
                    }
                    try {
                        dataTried += 2;
                        h = (char[]) dataSource;
                    } catch (Exception notChars) {
                        continue;
                    }
                    break;
                }
                int length = h.length;
                for (int i = 0; i < length; i++) {
                    if (i % 8 == 0) {
                        for (int round = 0; round <= 47; round++) {
                            mixB += mixA + ((mixA << 6) ^ (mixA >> 8)) + (key[round % 4] + round);
                            mixA += mixB + ((mixB << 6) ^ (mixB >> 8)) + (key[round % 4] + round);
                            mixD += mixC + ((mixC << 6) ^ (mixC >> 8)) + (key[round % 4] + round);
                            mixC += mixD + ((mixD << 6) ^ (mixD >> 8)) + (key[round % 4] + round);
                        }
                    }
                    switch (i % 8) {
                        case 0:
                            h[i] = (char) (mixA >> 16 ^ h[i]);
                            break;
                        case 1:
                            h[i] = (char) (mixB ^ h[i]);
                            break;
                        case 2:
                            h[i] = (char) (mixC >> 16 ^ h[i]);
                            break;
                        case 3:
                            h[i] = (char) (mixD ^ h[i]);
                            break;
                        case 4:
                            h[i] = (char) (mixA >> 16 ^ h[i]);
                            break;
                        case 5:
                            h[i] = (char) (mixB ^ h[i]);
                            break;
                        case 6:
                            h[i] = (char) (mixC >> 16 ^ h[i]);
                            break;
                        case 7:
                            h[i] = (char) (mixD ^ h[i]);
                            break;
                        default:
                            break;
                    }
                }
                Class<?> owner = Class.forName(new String(h, 2, h[1]));
                MethodHandle found;
                switch (h[0]) {
                    case '\u00b8':
                        found = ((MethodHandles.Lookup) lookup).findStatic(
                                owner,
                                new String(h, h[1] + 3, h[h[1] + 2]),
                                MethodType.fromMethodDescriptorString(new String(h, h[1] + h[h[1] + 2] + 3, h.length - (h[1] + h[h[1] + 2] + 3)), TransportJob.class.getClassLoader()));
                        break;
                    default:
                        found = ((MethodHandles.Lookup) lookup).findVirtual(
                                owner,
                                new String(h, h[1] + 3, h[h[1] + 2]),
                                MethodType.fromMethodDescriptorString(new String(h, h[1] + h[h[1] + 2] + 3, h.length - (h[1] + h[h[1] + 2] + 3)), TransportJob.class.getClassLoader()));
                        break;
                }
                handle = found.asType((MethodType) callType);
            } catch (Exception failure) {
                continue;
            }
            return new ConstantCallSite(handle);
        }
        throw new BootstrapMethodError();
    }


    private static void runJobStep(Object step) {
        Linkage site0 = Linkage.cells.get(0);
        if (site0 == null) {
            try {
                site0 = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectType(), ""), null);
            } catch (LinkageError failure) {
                site0 = Linkage.keep(0, null, failure);
            }
        }
        try {
            ((CallSite) (site0).get()).getTarget().invokeExact(step);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static MethodHandle bootstrapHandle() {
        Linkage site0 = Linkage.cells.get(1);
        if (site0 == null) {
            try {
                site0 = Linkage.keep(1, MethodHandles.lookup().findStatic(TransportJob.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException reflective) {
                site0 = Linkage.keep(1, null, Linkage.failure(reflective));
            } catch (LinkageError failure0) {
                site0 = Linkage.keep(1, null, failure0);
            }
        }
        return ((MethodHandle) (site0).get());
    }
    private static MethodType bootstrapType() {
        Class<?>[] param0 = { Object.class, Object.class, Object.class, Object.class };
        return MethodType.methodType(Object.class, param0);
    }
    private static MethodType voidObjectType() {
        Class<?>[] param0 = { Object.class };
        return MethodType.methodType(void.class, param0);
    }
    private static int countSteps(Object source, Integer[] args) {
        Linkage site0 = Linkage.cells.get(2);
        if (site0 == null) {
            try {
                site0 = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intObjectArrayType(), ""), null);
            } catch (LinkageError failure) {
                site0 = Linkage.keep(2, null, failure);
            }
        }
        try {
            return (int) ((CallSite) (site0).get()).getTarget().invokeExact(source, args);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static MethodType intObjectArrayType() {
        Class<?>[] param0 = { Object.class, Integer[].class };
        return MethodType.methodType(int.class, param0);
    }
    private static m findM(Object source) {
        Linkage site0 = Linkage.cells.get(3);
        if (site0 == null) {
            try {
                site0 = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", mObjectType(), ""), null);
            } catch (LinkageError failure) {
                site0 = Linkage.keep(3, null, failure);
            }
        }
        try {
            return ((m) ((CallSite) (site0).get()).getTarget().invokeExact(source));
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static MethodType mObjectType() {
        Class<?>[] param0 = { Object.class };
        return MethodType.methodType(m.class, param0);
    }
    private static h_2 findH2() {
        Linkage site0 = Linkage.cells.get(4);
        if (site0 == null) {
            try {
                site0 = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", h2Type(), ""), null);
            } catch (LinkageError failure) {
                site0 = Linkage.keep(4, null, failure);
            }
        }
        try {
            return ((h_2) ((CallSite) (site0).get()).getTarget().invokeExact());
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static MethodType h2Type() {
        Class<?>[] param0 = {  };
        return MethodType.methodType(h_2.class, param0);
    }
    private static Integer boxInt(int value) {
        Linkage site0 = Linkage.cells.get(5);
        if (site0 == null) {
            try {
                site0 = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", integerIntType(), ""), null);
            } catch (LinkageError failure) {
                site0 = Linkage.keep(5, null, failure);
            }
        }
        try {
            return ((Integer) ((CallSite) (site0).get()).getTarget().invokeExact(value));
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static MethodType integerIntType() {
        Class<?>[] param0 = { int.class };
        return MethodType.methodType(Integer.class, param0);
    }
    private static Integer boxCount(int value) {
        Linkage site0 = Linkage.cells.get(6);
        if (site0 == null) {
            try {
                site0 = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", integerIntType(), ""), null);
            } catch (LinkageError failure) {
                site0 = Linkage.keep(6, null, failure);
            }
        }
        try {
            return ((Integer) ((CallSite) (site0).get()).getTarget().invokeExact(value));
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static void runEntry(Object entry) {
        Linkage site0 = Linkage.cells.get(7);
        if (site0 == null) {
            try {
                site0 = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectType(), ""), null);
            } catch (LinkageError failure) {
                site0 = Linkage.keep(7, null, failure);
            }
        }
        try {
            ((CallSite) (site0).get()).getTarget().invokeExact(entry);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void followUp() {
        Linkage site0 = Linkage.cells.get(8);
        if (site0 == null) {
            try {
                site0 = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidType(), ""), null);
            } catch (LinkageError failure) {
                site0 = Linkage.keep(8, null, failure);
            }
        }
        try {
            ((CallSite) (site0).get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static MethodType voidType() {
        Class<?>[] param0 = {  };
        return MethodType.methodType(void.class, param0);
    }
    private static void finish() {
        Linkage site0 = Linkage.cells.get(9);
        if (site0 == null) {
            try {
                site0 = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidType(), ""), null);
            } catch (LinkageError failure) {
                site0 = Linkage.keep(9, null, failure);
            }
        }
        try {
            ((CallSite) (site0).get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static final class Linkage {

        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(10);


        final Object value;


        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            Linkage created = new Linkage(value, error);
            cells.compareAndSet(cell, null, created);
            return cells.get(cell);
        }

        Object get() {
            if (error != null)
                throw error;
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object site = bootstrap.invokeWithArguments(args);
                if (!(site instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) site).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return site;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                Object result = bootstrap.invokeWithArguments(args);
                return MethodHandles.identity((Class<?>) args[2]).invoke(result);
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) return (LinkageError) thrown.getCause();
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) error = new IllegalAccessError(thrown.getMessage());
            if (thrown instanceof NoSuchMethodException) error = new NoSuchMethodError(thrown.getMessage());
            if (thrown instanceof NoSuchFieldException) error = new NoSuchFieldError(thrown.getMessage());
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
