package es.zensavia.transport.monitoring.util;

import java.io.UnsupportedEncodingException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CallSiteBootstrap {
    private static final Logger log = LoggerFactory.getLogger(CallSiteBootstrap.class);

    // Decodes the packed owner/name/descriptor in args and links it as a constant call site.
    private static Object jQ( final Object lookup, final Object name, final Object type, final Object args ) {
        Object value = null;
        int i = 0;
        try {
            final int[] s = new int[ 4 ];
            char[] chars = (name instanceof String ? ((String) name).toCharArray() : (char[]) name);
            s[ 0 ] = (((int) chars[ 1 ]) << 16) | ((int) chars[ 0 ]);
            s[ 1 ] = (((int) chars[ 3 ]) << 16) | ((int) chars[ 2 ]);
            s[ 2 ] = (((int) chars[ 5 ]) << 16) | ((int) chars[ 4 ]);
            s[ 3 ] = (((int) chars[ 7 ]) << 16) | ((int) chars[ 6 ]);
            chars = (char[]) (args instanceof String ? ((String) args).toCharArray() : args);
            final int len = chars.length;
            int a0 = 0, a1 = 0, a2 = 0, a3 = 0;
            for ( i = 0; i < len; i++ ) {
                if ( (i % 8) == 0 ) {
                    int c;
                    for ( c = 0; c <= 47; c++ ) {
                        a1 = a1 + (a0 + (((a0 << 6) ^ (a0 >> 8)) + (s[ (c % 4) ] + c)));
                        a0 = a0 + (a1 + (((a1 << 6) ^ (a1 >> 8)) + (s[ (c % 4) ] + c)));
                        a3 = a3 + (a2 + (((a2 << 6) ^ (a2 >> 8)) + (s[ (c % 4) ] + c)));
                        a2 = a2 + (a3 + (((a3 << 6) ^ (a3 >> 8)) + (s[ (c % 4) ] + c)));
                    }
                }
                switch ( (i % 8) ) {
                    case 0:
                        chars[ i ] = (char) (((a0 >> 16)) ^ chars[ i ]);
                        break;
                    case 1:
                        chars[ i ] = (char) (((a1)) ^ chars[ i ]);
                        break;
                    case 2:
                        chars[ i ] = (char) (((a2 >> 16)) ^ chars[ i ]);
                        break;
                    case 3:
                        chars[ i ] = (char) (((a3)) ^ chars[ i ]);
                        break;
                    case 4:
                        chars[ i ] = (char) (((a0 >> 16)) ^ chars[ i ]);
                        break;
                    case 5:
                        chars[ i ] = (char) (((a1)) ^ chars[ i ]);
                        break;
                    case 6:
                        chars[ i ] = (char) (((a2 >> 16)) ^ chars[ i ]);
                        break;
                    case 7:
                        chars[ i ] = (char) (((a3)) ^ chars[ i ]);
                        break;
                }
            }
            final Class<?> on = Class.forName( new String( chars, 2, chars[ 1 ] ) );
            switch (chars[0]) {
                default:
                    value = ( (MethodHandles.Lookup) lookup ).findVirtual(on,
                            new String(chars, 3 + chars[ 1 ], chars[ 2 + chars[ 1 ] ] ),
                            MethodType.fromMethodDescriptorString( new String( chars, 3 + chars[ 1 ] + chars[ 2 + chars[ 1 ] ],
                                            chars.length - (3 + chars[ 1 ] + chars[ 2 + chars[ 1 ] ]) ),
                                            CallSiteBootstrap.class.getClassLoader() ) );
                    break;
                case '\u00b8':
                    value = ( (MethodHandles.Lookup) lookup ).findStatic(on,
                            new String(chars, 3 + chars[ 1 ], chars[ 2 + chars[ 1 ] ] ),
                            MethodType.fromMethodDescriptorString( new String( chars, 3 + chars[ 1 ] + chars[ 2 + chars[ 1 ] ],
                                            chars.length - (3 + chars[ 1 ] + chars[ 2 + chars[ 1 ] ]) ),
                                            CallSiteBootstrap.class.getClassLoader() ) );
                    break;
            }
            value = ( (MethodHandle) value ).asType( (MethodType) type );
            return new ConstantCallSite( (MethodHandle) value );
        }
        catch ( Exception e ) {
            throw new BootstrapMethodError();
        }
    }

    private static final class CallSiteCell {
        static final AtomicReferenceArray<CallSiteCell> cells = new AtomicReferenceArray<CallSiteCell>( 7 );
        final Object value;
        final LinkageError error;

        CallSiteCell( final Object value, final LinkageError error ) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCell keep( final int k, final Object value, final LinkageError error ) {
            final CallSiteCell c = cells.compareAndSet( k, null, new CallSiteCell( value, error ) ) == true ?
                    cells.get( k ) : cells.get( k );
            return c;
        }

        Object get() {
            if ( error != null )
                throw error;
            return value;
        }

        static Object site( final MethodHandle target, final Object... args ) {
            try {
                Object o = target.invokeWithArguments( args );
                if ( !(o instanceof CallSite) )
                    throw new ClassCastException();
                if ( !((CallSite) o).getTarget().type().equals( args[2] ) )
                    throw new WrongMethodTypeException();
                return o;
            }
            catch ( Error e ) {
                throw e;
            }
            catch ( Throwable e ) {
                throw new BootstrapMethodError( e );
            }
        }

        static Object constant( final MethodHandle target, final Object... args ) {
            try {
                if ( target.type().parameterCount() < 2 ||
                     target.type().parameterType( 0 ) != MethodHandles.Lookup.class )
                    throw new BootstrapMethodError();
                Object o = MethodHandles.identity( (Class<?>) args[ 2 ] );
                o = ( (MethodHandle) o ).invoke( target.invokeWithArguments( args ) );
                return o;
            }
            catch ( Error e ) {
                throw e;
            }
            catch ( Throwable e ) {
                throw new BootstrapMethodError( e );
            }
        }

        static LinkageError failure( final ReflectiveOperationException e ) {
            if ( e.getCause() instanceof LinkageError )
                return (LinkageError) e.getCause();
            LinkageError c = new IncompatibleClassChangeError( e.getMessage() );
            if ( e instanceof IllegalAccessException )
                c = new IllegalAccessError( e.getMessage() );
            if ( e instanceof NoSuchMethodException )
                c = new NoSuchMethodError( e.getMessage() );
            if ( e instanceof NoSuchFieldException )
                c = new NoSuchFieldError( e.getMessage() );
            c.initCause( e.getCause() == null ? e : e.getCause() );
            return c;
        }

        static <T extends Throwable> RuntimeException pass( final Throwable e ) throws T {
            throw (T) e;
        }
    }

    private static MethodHandle bootstrap() {
        CallSiteCell c = CallSiteCell.cells.get( 1 );
        if ( c == null )
            try {
                c = CallSiteCell.keep( 1, MethodHandles.lookup().findStatic( CallSiteBootstrap.class, "", bootstrapType() ), null );
            }
            catch ( ReflectiveOperationException e ) {
                c = CallSiteCell.keep( 1, null, CallSiteCell.failure( e ) );
            }
            catch ( LinkageError e ) {
                c = CallSiteCell.keep( 1, null, e );
            }
        return (MethodHandle) c.get();
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType( Object.class, new Class<?>[] { Object.class, Object.class, Object.class, Object.class } );
    }

    private static String decode( Object a0, final Object a1 ) throws UnsupportedEncodingException {
        CallSiteCell c = CallSiteCell.cells.get( 0 );
        if ( c == null )
            try {
                c = CallSiteCell.keep( 0, CallSiteCell.site(
                                bootstrap(),
                                MethodHandles.lookup(),
                                "",
                                decodeType(),
                                "" ), null );
            }
            catch ( LinkageError e ) {
                c = CallSiteCell.keep( 0, null, e );
            }
        try {
            return (String) ((CallSite) c.get()).getTarget().invokeExact( a0, a1 );
        }
        catch ( Throwable e ) {
            throw CallSiteCell.<RuntimeException> pass( e );
        }
    }

    private static MethodType decodeType() {
        return MethodType.methodType( String.class, new Class<?>[] {  Object.class, Object.class } );
    }

    private static String format( Object a0, final Object[] a1 ) {
        CallSiteCell c = CallSiteCell.cells.get( 2 );
        if ( c == null )
            try {
                c = CallSiteCell.keep( 2, CallSiteCell.site(
                                bootstrap(),
                                MethodHandles.lookup(),
                                "",
                                formatType(),
                                "" ), null );
            }
            catch ( LinkageError e ) {
                c = CallSiteCell.keep( 2, null, e );
            }
        try {
            return (String) ((CallSite) c.get()).getTarget().invokeExact( a0, a1 );
        }
        catch ( Throwable e ) {
            throw CallSiteCell.<RuntimeException> pass( e );
        }
    }

    private static MethodType formatType() {
        return MethodType.methodType( String.class, new Class<?>[] {  Object.class, Object[].class } );
    }

    private static void sleep( long a0 ) throws InterruptedException {
        CallSiteCell c = CallSiteCell.cells.get( 3 );
        if ( c == null )
            try {
                c = CallSiteCell.keep( 3, CallSiteCell.site(
                                bootstrap(),
                                MethodHandles.lookup(),
                                "",
                                sleepType(),
                                "" ), null );
            }
            catch ( LinkageError e ) {
                c = CallSiteCell.keep( 3, null, e );
            }
        try {
            ((CallSite) c.get()).getTarget().invokeExact( a0 );
        }
        catch ( Throwable e ) {
            throw CallSiteCell.<RuntimeException> pass( e );
        }
    }

    private static MethodType sleepType() {
        return MethodType.methodType( void.class, new Class<?>[] {  long.class } );
    }

    private static Integer box( int a0 ) {
        CallSiteCell c = CallSiteCell.cells.get( 4 );
        if ( c == null )
            try {
                c = CallSiteCell.keep( 4, CallSiteCell.site(
                                bootstrap(),
                                MethodHandles.lookup(),
                                "",
                                boxType(),
                                "" ), null );
            }
            catch ( LinkageError e ) {
                c = CallSiteCell.keep( 4, null, e );
            }
        try {
            return (Integer) ((CallSite) c.get()).getTarget().invokeExact( a0 );
        }
        catch ( Throwable e ) {
            throw CallSiteCell.<RuntimeException> pass( e );
        }
    }

    private static MethodType boxType() {
        return MethodType.methodType( Integer.class, new Class<?>[] {  int.class } );
    }

    private static void interrupt( Object a0 ) {
        CallSiteCell c = CallSiteCell.cells.get( 5 );
        if ( c == null )
            try {
                c = CallSiteCell.keep( 5, CallSiteCell.site(
                                bootstrap(),
                                MethodHandles.lookup(),
                                "",
                                interruptType(),
                                "" ), null );
            }
            catch ( LinkageError e ) {
                c = CallSiteCell.keep( 5, null, e );
            }
        try {
            ((CallSite) c.get()).getTarget().invokeExact( a0 );
        }
        catch ( Throwable e ) {
            throw CallSiteCell.<RuntimeException> pass( e );
        }
    }

    private static MethodType interruptType() {
        return MethodType.methodType( void.class, new Class<?>[] {  Object.class } );
    }

    private static Thread thread() {
        CallSiteCell c = CallSiteCell.cells.get( 6 );
        if ( c == null )
            try {
                c = CallSiteCell.keep( 6, CallSiteCell.site(
                                bootstrap(),
                                MethodHandles.lookup(),
                                "",
                                threadType(),
                                "" ), null );
            }
            catch ( LinkageError e ) {
                c = CallSiteCell.keep( 6, null, e );
            }
        try {
            return (Thread) ((CallSite) c.get()).getTarget().invokeExact();
        }
        catch ( Throwable e ) {
            throw CallSiteCell.<RuntimeException> pass( e );
        }
    }

    private static MethodType threadType() {
        return MethodType.methodType( Thread.class, new Class<?>[] {  } );
    }

    public static String decodeFormat( final String value, final String... args ) {
        String encode[] = new String[2];
        int i = 0;
        try {
            while ( i < 2 )
                encode[i] = decode( args[i++], CallSiteBootstrapText.decode( "" ) );
        }
        catch ( final UnsupportedEncodingException e ) {
            throw new InternalError( CallSiteBootstrapText.decode( "" ) );
        }
        return format( value, encode );
    }

    public static void pauseAndLog( int secs ) {
        int j = 0;

        try {
            while ( j < secs ) {
                sleep( 1000 );
                log.debug( CallSiteBootstrapStrings.decode( "" ),
                                    box( secs - j ) );
                j++;
            }
        }
        catch ( final InterruptedException e ) {
            interrupt( thread() );
            log.error( CallSiteBootstrapStrings.decode( "" ), e );
        }
    }

    public static String flagLabel( boolean up ) {
        if (up) {
            return CallSiteBootstrapStrings.decode( "" );
        } else {
            return CallSiteBootstrapStrings.decode( "" );
        }
    }
    
}
