package es.zensavia.transport.probe;
import es.zensavia.transport.h_2;
import es.zensavia.transport.o;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.net.InetAddress;
import java.net.NetworkInterface;

public class ProbeBean
{
    // Each site links its call site once, caches it (or the linkage error) by index, then invokes it.
    private static Long site$28( long value )
    {
        Linkage$ linked = Linkage$.cells.get( 29 );
        if( linked == null )
        {
            try
            {
                linked = Linkage$.keep( 29, Linkage$.site( handle$0(), MethodHandles.lookup(), "", type$17(), "" ), null );
            }
            catch( LinkageError x )
            {
                linked = Linkage$.keep( 29, null, x );
            }
        }
        try
        {
            return (Long) ((CallSite) linked.get()).getTarget().invokeExact( value );
        }
        catch( Throwable x )
        {
            throw Linkage$.pass( x );
        }
    }
    private static MethodType type$17()
    {
        Class<?>[] parameters = { long.class, };
        return MethodType.methodType( Long.class, parameters );
    }
    private static Long site$29( long value )
    {
        Linkage$ linked = Linkage$.cells.get( 30 );
        if( linked == null )
        {
            try
            {
                linked = Linkage$.keep( 30, Linkage$.site( handle$0(), MethodHandles.lookup(), "", type$17(), "" ), null );
            }
            catch( LinkageError x )
            {
                linked = Linkage$.keep( 30, null, x );
            }
        }
        try
        {
            return (Long) ((CallSite) linked.get()).getTarget().invokeExact( value );
        }
        catch( Throwable x )
        {
            throw Linkage$.pass( x );
        }
    }
    private static String site$30( Object value )
    {
        Linkage$ linked = Linkage$.cells.get( 31 );
        if( linked == null )
        {
            try
            {
                linked = Linkage$.keep( 31, Linkage$.site( handle$0(), MethodHandles.lookup(), "", type$13(), "" ), null );
            }
            catch( LinkageError x )
            {
                linked = Linkage$.keep( 31, null, x );
            }
        }
        try
        {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact( value );
        }
        catch( Throwable x )
        {
            throw Linkage$.pass( x );
        }
    }
    private static Object site$31( Object value )
    {
        Linkage$ linked = Linkage$.cells.get( 32 );
        if( linked == null )
        {
            try
            {
                linked = Linkage$.keep( 32, Linkage$.site( handle$0(), MethodHandles.lookup(), "", type$18(), "" ), null );
            }
            catch( LinkageError x )
            {
                linked = Linkage$.keep( 32, null, x );
            }
        }
        try
        {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact( value );
        }
        catch( Throwable x )
        {
            throw Linkage$.pass( x );
        }
    }
    private static MethodType type$18()
    {
        Class<?>[] parameters = { Object.class, };
        return MethodType.methodType( Object.class, parameters );
    }
    private static NetworkInterface site$32( Object value )
    {
        Linkage$ linked = Linkage$.cells.get( 33 );
        if( linked == null )
        {
            try
            {
                linked = Linkage$.keep( 33, Linkage$.site( handle$0(), MethodHandles.lookup(), "", type$19(), "" ), null );
            }
            catch( LinkageError x )
            {
                linked = Linkage$.keep( 33, null, x );
            }
        }
        try
        {
            return (NetworkInterface) ((CallSite) linked.get()).getTarget().invokeExact( value );
        }
        catch( Throwable x )
        {
            throw Linkage$.pass( x );
        }
    }
    private static MethodType type$19()
    {
        Class<?>[] parameters = { Object.class, };
        return MethodType.methodType( NetworkInterface.class, parameters );
    }
    private static InetAddress site$33()
    {
        Linkage$ linked = Linkage$.cells.get( 34 );
        if( linked == null )
        {
            try
            {
                linked = Linkage$.keep( 34, Linkage$.site( handle$0(), MethodHandles.lookup(), "", type$20(), "" ), null );
            }
            catch( LinkageError x )
            {
                linked = Linkage$.keep( 34, null, x );
            }
        }
        try
        {
            return (InetAddress) ((CallSite) linked.get()).getTarget().invokeExact();
        }
        catch( Throwable x )
        {
            throw Linkage$.pass( x );
        }
    }
    private static MethodType type$20()
    {
        Class<?>[] parameters = { };
        return MethodType.methodType( InetAddress.class, parameters );
    }
    private static StringBuilder site$34( Object a, Object b )
    {
        Linkage$ linked = Linkage$.cells.get( 35 );
        if( linked == null )
        {
            try
            {
                linked = Linkage$.keep( 35, Linkage$.site( handle$0(), MethodHandles.lookup(), "", type$15(), "" ), null );
            }
            catch( LinkageError x )
            {
                linked = Linkage$.keep( 35, null, x );
            }
        }
        try
        {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact( a, b );
        }
        catch( Throwable x )
        {
            throw Linkage$.pass( x );
        }
    }
    private static String site$35( Object target, Object[] args )
    {
        Linkage$ linked = Linkage$.cells.get( 36 );
        if( linked == null )
        {
            try
            {
                linked = Linkage$.keep( 36, Linkage$.site( handle$0(), MethodHandles.lookup(), "", type$16(), "" ), null );
            }
            catch( LinkageError x )
            {
                linked = Linkage$.keep( 36, null, x );
            }
        }
        try
        {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact( target, args );
        }
        catch( Throwable x )
        {
            throw Linkage$.pass( x );
        }
    }
    private static Byte site$36( byte b )
    {
        Linkage$ linked = Linkage$.cells.get( 37 );
        if( linked == null )
        {
            try
            {
                linked = Linkage$.keep( 37, Linkage$.site( handle$0(), MethodHandles.lookup(), "", type$21(), "" ), null );
            }
            catch( LinkageError x )
            {
                linked = Linkage$.keep( 37, null, x );
            }
        }
        try
        {
            return (Byte) ((CallSite) linked.get()).getTarget().invokeExact( b );
        }
        catch( Throwable x )
        {
            throw Linkage$.pass( x );
        }
    }
    private static MethodType type$21()
    {
        Class<?>[] parameters = { byte.class, };
        return MethodType.methodType( Byte.class, parameters );
    }
    private static String site$37( Object value )
    {
        Linkage$ linked = Linkage$.cells.get( 38 );
        if( linked == null )
        {
            try
            {
                linked = Linkage$.keep( 38, Linkage$.site( handle$0(), MethodHandles.lookup(), "", type$13(), "" ), null );
            }
            catch( LinkageError x )
            {
                linked = Linkage$.keep( 38, null, x );
            }
        }
        try
        {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact( value );
        }
        catch( Throwable x )
        {
            throw Linkage$.pass( x );
        }
    }
    private static String site$38( int i )
    {
        Linkage$ linked = Linkage$.cells.get( 39 );
        if( linked == null )
        {
            try
            {
                linked = Linkage$.keep( 39, Linkage$.site( handle$0(), MethodHandles.lookup(), "", type$1(), "" ), null );
            }
            catch( LinkageError x )
            {
                linked = Linkage$.keep( 39, null, x );
            }
        }
        try
        {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact( i );
        }
        catch( Throwable x )
        {
            throw Linkage$.pass( x );
        }
    }
    private static int site$39()
    {
        Linkage$ linked = Linkage$.cells.get( 40 );
        if( linked == null )
        {
            try
            {
                linked = Linkage$.keep( 40, Linkage$.site( handle$0(), MethodHandles.lookup(), "", type$22(), "" ), null );
            }
            catch( LinkageError x )
            {
                linked = Linkage$.keep( 40, null, x );
            }
        }
        try
        {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact();
        }
        catch( Throwable x )
        {
            throw Linkage$.pass( x );
        }
    }
    private static MethodType type$22()
    {
        Class<?>[] parameters = { };
        return MethodType.methodType( int.class, parameters );
    }
    private static String site$40( int i )
    {
        Linkage$ linked = Linkage$.cells.get( 41 );
        if( linked == null )
        {
            try
            {
                linked = Linkage$.keep( 41, Linkage$.site( handle$0(), MethodHandles.lookup(), "", type$1(), "" ), null );
            }
            catch( LinkageError x )
            {
                linked = Linkage$.keep( 41, null, x );
            }
        }
        try
        {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact( i );
        }
        catch( Throwable x )
        {
            throw Linkage$.pass( x );
        }
    }
    private static int site$41( Object value, Integer[] values )
    {
        Linkage$ linked = Linkage$.cells.get( 42 );
        if( linked == null )
        {
            try
            {
                linked = Linkage$.keep( 42, Linkage$.site( handle$0(), MethodHandles.lookup(), "", type$2(), "" ), null );
            }
            catch( LinkageError x )
            {
                linked = Linkage$.keep( 42, null, x );
            }
        }
        try
        {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact( value, values );
        }
        catch( Throwable x )
        {
            throw Linkage$.pass( x );
        }
    }
    private static o site$42( Object ref )
    {
        Linkage$ linked = Linkage$.cells.get( 43 );
        if( linked == null )
        {
            try
            {
                linked = Linkage$.keep( 43, Linkage$.site( handle$0(), MethodHandles.lookup(), "", type$3(), "" ), null );
            }
            catch( LinkageError x )
            {
                linked = Linkage$.keep( 43, null, x );
            }
        }
        try
        {
            return (o) ((CallSite) linked.get()).getTarget().invokeExact( ref );
        }
        catch( Throwable x )
        {
            throw Linkage$.pass( x );
        }
    }
    private static h_2 site$43()
    {
        Linkage$ linked = Linkage$.cells.get( 44 );
        if( linked == null )
        {
            try
            {
                linked = Linkage$.keep( 44, Linkage$.site( handle$0(), MethodHandles.lookup(), "", type$4(), "" ), null );
            }
            catch( LinkageError x )
            {
                linked = Linkage$.keep( 44, null, x );
            }
        }
        try
        {
            return (h_2) ((CallSite) linked.get()).getTarget().invokeExact();
        }
        catch( Throwable x )
        {
            throw Linkage$.pass( x );
        }
    }
}
