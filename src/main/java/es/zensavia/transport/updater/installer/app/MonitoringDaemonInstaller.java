/*
 * Prepares and installs a monitoring daemon. The instance method a copies a fixed set of keys from
 * an updater properties file under the install directory into a client properties file under the
 * config directory. It then calls InstallMonitoringDaemon.install, and retries once with no
 * arguments when a DaemonException with value 8 occurs. The static a runs the daemon directly.
 * Nearly every helper call goes through a lazily linked CallSite: each private static stub owns
 * one slot of Linkage.cells, builds its site through the bootstrap ob on first use, and invokes
 * the site's target with invokeExact, so later calls reuse the first linking outcome.
 */
package es.zensavia.transport.updater.installer.app;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.branora.daemon.DaemonException;

/**
 * Its only instance state is the retry flag, so one instance allows at most one retry across all
 * calls to the instance a; once that flag is set, later calls on the same instance skip the
 * properties copy as well.
 */
public class MonitoringDaemonInstaller
{
    private static final Logger LOG = LoggerFactory.getLogger( MonitoringDaemonInstaller.class );

    /**
     * Keys copied from the updater properties into the client properties. Each entry is the result
     * of a g$c.K call evaluated once at class initialisation, so the set is fixed for the life of
     * the class.
     */
    private static final String[] PROPERTY_KEYS = {
            g$c.K( "" ),
            g$c.K( "" ),
            g$c.K( "" ),
            g$c.K( "" ),
            g$c.K( "" ),
            g$c.K( "" ),
            g$c.K( "" ),
            g$c.K( "" ) };

    /**
     * Set after the first DaemonException with value 8. It makes the next pass skip the properties
     * copy, and it turns a second such failure into an InstallStepException; nothing in the class
     * clears it again.
     */
    private boolean retried = false;

    /**
     * Loops until a successful install returns or a handler throws. Only the first value-8
     * DaemonException repeats the loop, so one call makes at most two passes, and only one pass
     * once retried is already true.
     */
    public final void a( String... args )
    {
        // Everything thrown inside, checked or not, leaves through sneakyThrow unchanged, which is
        // why the method needs no throws clause.
        try
        {
            while ( true )
            {
                try
                {
                    // The copy runs only on the first pass; after a retry the config files are not
                    // touched again and only the install call is repeated.
                    if ( !retried )
                    {
                        // The value from slot 0 is handed to both installDir and configDir, so
                        // both directories are derived from the same source object.
                        c source = locateSource();
                        report( g$c.K( "" ) );
                        LOG.debug( g$c.K( "" ) );

                        File installDir = installDir( source );
                        File updDir = new File( installDir, g$c.K( "" ) );
                        File inPath = new File( updDir, g$c.K( "" ) );
                        // The updater file is read from a subdirectory of the install directory;
                        // its subdirectory and file names come from g$c.K literals.
                        PropertiesConfiguration updaterProperties = new PropertiesConfiguration( inPath );

                        File outDir = configDir( source );
                        File outputDirectory = new File( outDir, g$c.K( "" ) );
                        File outPath = new File( outputDirectory, g$c.K( "" ) );

                        // Only keys listed in PROPERTY_KEYS that are also present in the updater
                        // file are set below; a listed key missing from the updater file leaves
                        // the client's value as it was.
                        PropertiesConfiguration clientProperties = new PropertiesConfiguration( outPath );

                        for ( String key : PROPERTY_KEYS )
                        {
                            if ( updaterProperties.containsKey( key ) )
                            {
                                // setProperty replaces any value the client file already holds for
                                // the key instead of adding a second one.
                                clientProperties.setProperty( key, updaterProperties.getString( key ) );
                            }
                        }
                        // save writes back to the file this configuration was created from; a
                        // failure surfaces as ConfigurationException and is handled by the
                        // IOException/ConfigurationException branch below.
                        clientProperties.save();

                        // pathOf is evaluated before LOG.debug is called, so its call site is
                        // linked and run even when debug logging is off.
                        LOG.debug( g$c.K( "" ), pathOf( outPath ) );
                    }

                    // Reached on both passes; on the retry pass args is the empty array set by the
                    // value-8 handler.
                    logStep( g$c.K( "" ) );
                    ru.branora.daemon.monitoring.InstallMonitoringDaemon.install( args );
                    return;
                }
                catch ( DaemonException xe )
                {
                    // Example: the first install throws value 8 with retried false, so this branch
                    // sets the flag and loops. The second pass skips the copy and calls install
                    // with no arguments; another value 8 then takes the next branch and throws.
                    if ( xe.getValue() == 8 && !retried )
                    {
                        // first failure of this kind: reset and try once more without arguments
                        LOG.error( g$c.K( "" ), xe );
                        LOG.info( g$c.K( "" ) );
                        logWarn( g$c.K( "" ) );
                        logNotice( g$c.K( "" ) );
                        resetState();
                        // The flag must be set before the loop repeats; otherwise the next pass
                        // would copy the properties again and every value-8 failure would loop
                        // forever.
                        retried = true;
                        args =
                            new String[0];
                    }
                    else if ( xe.getValue() == 8 && retried )
                    {
                        // A second value-8 failure is logged through two stubs and wrapped with
                        // the DaemonException as cause, which ends the loop.
                        logFailure( g$c.K( "" ) );
                        logAbort( g$c.K( "" ) );
                        throw new InstallStepException( g$c.K( "" ), xe );
                    }
                    else
                    {
                        // Built by nested calls run innermost first: append3 adds the exception
                        // class name from nameOf, append2 adds a literal, append adds getMessage,
                        // then textOf turns the builder into the text printed by printError.
                        printError( textOf( append( append2( append3( new StringBuilder( g$c.K( "" ) ),
                                nameOf( xe.getClass() ) ), g$c.K( "" ) ), xe.getMessage() ) ) );
                        LOG.error( g$c.K( "" ), xe );
                        // Any other DaemonException value is not retried, even on the first pass.
                        throw new InstallStepException( g$c.K( "" ), xe );
                    }
                }
                catch ( IOException | ConfigurationException e )
                {
                    // Same message shape as the DaemonException case, but built through its own
                    // slots 19 to 24, and with the message obtained through the messageOf stub
                    // rather than getMessage.
                    printLine( textOf2( append4( append5( append6( new StringBuilder( g$c.K( "" ) ),
                            nameOf2( e.getClass() ) ), g$c.K( "" ) ), messageOf( e ) ) ) );
                    LOG.error( g$c.K( "" ), e );
                    throw new InstallStepException( g$c.K( "" ), e );
                }
            }
        }
        catch ( Throwable t )
        {
            // sneakyThrow never returns; its RuntimeException return type only lets this line be
            // written as a throw statement.
            throw sneakyThrow( t );
        }
    }

    /**
     * Runs the daemon once with an empty argument array, logging through one stub before and
     * another after. Nothing here depends on the instance flag or on the properties copy.
     */
    public static void a()
    {
        try
        {
            try
            {
                logStep2( l$c.P( "" ) );
                ru.branora.daemon.monitoring.RunMonitoringDaemon.run( new String[0] );
                // Reached only if run returns normally.
                logStep3( l$c.P( "" ) );
            }
            catch ( IOException | DaemonException e )
            {
                // Failure text is assembled the same way as in the install path, using slots 27 to
                // 33, then logged and wrapped with the original exception as cause.
                printLine2( textOf3( append7( append8( append9( new StringBuilder( l$c.P( "" ) ),
                        nameOf3( e.getClass() ) ), l$c.P( "" ) ), messageOf2( e ) ) ) );
                LOG.error( l$c.P( "" ), e );
                throw new InstallStepException( l$c.P( "" ), e );
            }
        }
        catch ( Throwable t )
        {
            throw sneakyThrow( t );
        }
    }

    // Bootstrap for the call sites below: decodes the target class, method name and descriptor
    private static Object ob( final MethodHandles.Lookup lookup, final String invokedName, final MethodType invokedType,
        final String encodedTarget )
    {
        Exception exception = null;
        // state becomes 2 at the start of the try, so the loop body runs once. A successful lookup
        // returns from inside it; any Exception leaves the loop and ends in a BootstrapMethodError
        // that carries no cause.
        int state = 0;
        while ( state == 0 )
        {
            try
            {
                state = 2;

                // The first eight chars of invokedName are packed in pairs into four ints, with
                // the higher-index char in the upper 16 bits. A name shorter than eight chars
                // throws ArrayIndexOutOfBoundsException, which ends in BootstrapMethodError.
                int check = ( invokedName.toCharArray()[1] << 16 ) | invokedName.toCharArray()[0];
                int[] array = new int[] {
                        ( check ),
                        ( invokedName.toCharArray()[3] << 16 ) | invokedName.toCharArray()[2],
                        ( invokedName.toCharArray()[5] << 16 ) | invokedName.toCharArray()[4],
                        ( invokedName.toCharArray()[7] << 16 ) | invokedName.toCharArray()[6] };
                // The four state words start at zero on every call and are not reset between
                // blocks, so each 8-char block is XORed with a fresh stretch derived from the
                // running state.
                int round, s0 = 0, s1 = 0, s2 = 0, s3 = 0;
                char[] charArray = encodedTarget.toCharArray();
                for ( int i = 0, length = charArray.length; i < length; i++ )
                {
                    // Every eighth char (i = 0, 8, 16 and so on) the state is stirred by 48
                    // rounds, each adding the key word chosen by round % 4 plus the round number.
                    if ( i % 8 == 0 )
                    {
                        for ( round = 0; round <= 47; round++ )
                        {
                            s1 += s0 + ( s0 << 6 ^ s0 >> 8 ) + ( array[round % 4] + round );
                            s0 += s1 + ( s1 << 6 ^ s1 >> 8 ) + ( array[round % 4] + round );
                            s3 += s2 + ( s2 << 6 ^ s2 >> 8 ) + ( array[round % 4] + round );
                            s2 += s3 + ( s3 << 6 ^ s3 >> 8 ) + ( array[round % 4] + round );
                        }
                    }

                    // Within a block, positions 0 and 4 take the high half of s0, positions 2 and
                    // 6 the high half of s2, and positions 1, 3, 5 and 7 use s1 or s3; the
                    // compound ^= on a char keeps only the low 16 bits.
                    switch ( i % 8 )
                    {
                        case 0:
                            charArray[i] ^= s0 >> 16;
                            break;
                        case 1:
                            charArray[i] ^= s1;
                            break;
                        case 2:
                            charArray[i] ^= s2 >> 16;
                            break;
                        case 3:
                            charArray[i] ^= s3;
                            break;
                        case 4:
                            charArray[i] ^= s0 >> 16;
                            break;
                        case 5:
                            charArray[i] ^= s1;
                            break;
                        case 6:
                            charArray[i] ^= s2 >> 16;
                            break;
                        case 7:
                            charArray[i] ^= s3;
                            break;
                    }
                }

                // The decoded chars form a record: char 0 picks a static or virtual lookup, char 1
                // holds the class name length n, and chars 2 to n+1 hold the class name.
                Class<?> callerClass = Class.forName( new String( charArray, 2, charArray[1] ) );

                // Example: with n = 5 and char 7 = 3, the method name is chars 8 to 10 and the
                // descriptor runs from char 11 to the end. The descriptor is resolved with this
                // class's loader, and asType adapts the handle to the call site's type or throws
                // if that is impossible.
                return new ConstantCallSite( ( ( charArray[0] ) == 184
                        ? lookup.findStatic( callerClass,
                                new String( charArray, charArray[1] + 3, charArray[charArray[1] + 2] ),
                                MethodType.fromMethodDescriptorString(
                                        new String( charArray,
                                        charArray[1] + charArray[charArray[1] + 2] + 3,
                                        charArray.length - ( charArray[1] + charArray[charArray[1] + 2] + 3 ) ),
                                MonitoringDaemonInstaller.class.getClassLoader() ) )
                        : lookup.findVirtual( callerClass,
                                new String( charArray,
                                charArray[1] + 3, charArray[charArray[1] + 2] ),
                                MethodType.fromMethodDescriptorString(
                                        new String( charArray,
                                        charArray[1] + charArray[charArray[1] + 2] + 3,
                                        charArray.length - ( charArray[1] + charArray[charArray[1] + 2] + 3 ) ),
                                        MonitoringDaemonInstaller.class.getClassLoader() ) ) ).asType( invokedType ) );
            }
            catch ( Exception e )
            {
                exception = e;
            }
        }
        // Reached only when the single pass threw; a success has already returned.
        throw new BootstrapMethodError();
    }

    @SuppressWarnings( "unchecked" )
    private static <T extends Throwable> RuntimeException sneakyThrow( Throwable t ) throws T
    {
        // The cast to T is erased at run time, so the original throwable, checked or not, is
        // thrown as is.
        throw (T) t;
    }

    /**
     * Slot 0: on the first call it links a no-argument site returning c and then invokes it. If
     * linking failed, the cached LinkageError is rethrown on this call and on every later one.
     */
    private static c locateSource()
    {
        Linkage linkage = Linkage.cells.get( 0 );
        if ( linkage == null )
        {
            try
            {
                linkage =
                    Linkage.keep( 0, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", noArgsReturningC(), "" ), null );
            }
            catch ( LinkageError e )
            {
                linkage = Linkage.keep( 0, null, e );
            }
        }
        try
        {
            // invokeExact needs the cast to c so that the call type matches the site's type
            // exactly; anything the target throws is rethrown unchanged by Linkage.pass.
            return (c) ( (CallSite) linkage.get() ).getTarget().invokeExact();
        }
        catch ( Throwable e )
        {
            throw Linkage.pass( e );
        }
    }

    /**
     * Slot 1 caches the handle that every other stub passes to Linkage.site. A reflective failure
     * is turned into a LinkageError by failure and cached, so every later stub that needs this
     * handle fails the same way.
     */
    private static MethodHandle bootstrapHandle()
    {
        Linkage linkage = Linkage.cells.get( 1 );
        if ( linkage == null )
        {
            try
            {
                linkage = Linkage.keep( 1, MethodHandles.lookup().findStatic( MonitoringDaemonInstaller.class, "", bootstrapSignature() ), null );
            }
            catch ( ReflectiveOperationException e )
            {
                linkage = Linkage.keep( 1, null, Linkage.failure( e ) );
            }
            catch ( LinkageError e )
            {
                linkage = Linkage.keep( 1, null, e );
            }
        }
        // get either returns the cached handle or rethrows the cached error.
        return (MethodHandle) linkage.get();
    }

    /**
     * Matches ob's parameter list (Lookup, String, MethodType, String) with an Object result, the
     * shape Linkage.site invokes with its four arguments.
     */
    private static MethodType bootstrapSignature()
    {
        Class<?>[] parameters =
            new Class<?>[] {
                    MethodHandles.Lookup.class,
                    String.class,
                    MethodType.class,
                    String.class };

        return MethodType.methodType( Object.class, parameters );
    }

    /**
     * Type for slot 0; Linkage.site rejects a site whose target type differs from this.
     */
    private static MethodType noArgsReturningC()
    {
        Class<?>[] parameters =
            new Class<?>[] {             };

        return MethodType.methodType( c.class, parameters );
    }

    /**
     * Slot 2, a void one-argument site; the argument is passed as Object so it matches
     * voidOfObject for invokeExact.
     */
    private static void report( Object taskDescription )
    {
        Linkage linkage = Linkage.cells.get( 2 );
        if ( linkage == null )
        {
            try
            {
                linkage =
                    Linkage.keep( 2, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", voidOfObject(), "" ), null );
            }
            catch ( LinkageError e )
            {
                linkage = Linkage.keep( 2, null, e );
            }
        }
        try
        {
            ( (CallSite) linkage.get() ).getTarget().invokeExact( taskDescription );
        }
        catch ( Throwable e )
        {
            throw Linkage.pass( e );
        }
    }

    /**
     * Shared by the eleven void one-argument stubs, slots 2, 6, 7, 8, 10, 11, 12, 18, 25, 26 and
     * 27.
     */
    private static MethodType voidOfObject()
    {
        Class<?>[] parameters =
            new Class<?>[] {
                    Object.class };

        return MethodType.methodType( void.class, parameters );
    }

    /**
     * Slot 3: receives the value from locateSource as Object and returns the directory that holds
     * the updater subdirectory.
     */
    private static File installDir( Object resource )
    {
        Linkage linkage = Linkage.cells.get( 3 );
        if ( linkage == null )
        {
            try
            {
                linkage =
                    Linkage.keep( 3, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", fileOfObject(), "" ), null );
            }
            catch ( LinkageError e )
            {
                linkage = Linkage.keep( 3, null, e );
            }
        }
        try
        {
            return (File) ( (CallSite) linkage.get() ).getTarget().invokeExact( resource );
        }
        catch ( Throwable e )
        {
            throw Linkage.pass( e );
        }
    }

    /**
     * Shared by slots 3 and 4.
     */
    private static MethodType fileOfObject()
    {
        Class<?>[] parameters =
            new Class<?>[] {
                    Object.class };

        return MethodType.methodType( File.class, parameters );
    }

    /**
     * Slot 4 has the same type as slot 3 but its own cell, so each links and caches its own target
     * independently.
     */
    private static File configDir( Object resource )
    {
        Linkage linkage = Linkage.cells.get( 4 );
        if ( linkage == null )
        {
            try
            {
                linkage =
                    Linkage.keep( 4, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", fileOfObject(), "" ), null );
            }
            catch ( LinkageError e )
            {
                linkage = Linkage.keep( 4, null, e );
            }
        }
        try
        {
            return (File) ( (CallSite) linkage.get() ).getTarget().invokeExact( resource );
        }
        catch ( Throwable e )
        {
            throw Linkage.pass( e );
        }
    }

    /**
     * Slot 5; its result is only used as the argument of the debug log after the client file is
     * saved.
     */
    private static String pathOf( Object fileObject )
    {
        Linkage linkage = Linkage.cells.get( 5 );
        if ( linkage == null )
        {
            try
            {
                linkage =
                    Linkage.keep( 5, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", stringOfObject(), "" ), null );
            }
            catch ( LinkageError e )
            {
                linkage = Linkage.keep( 5, null, e );
            }
        }
        try
        {
            return (String) ( (CallSite) linkage.get() ).getTarget().invokeExact( fileObject );
        }
        catch ( Throwable e )
        {
            throw Linkage.pass( e );
        }
    }

    /**
     * Shared by the nine String-returning stubs, slots 5, 13, 17, 19, 23, 24, 28, 32 and 33.
     */
    private static MethodType stringOfObject()
    {
        Class<?>[] parameters =
            new Class<?>[] {
                    Object.class };

        return MethodType.methodType( String.class, parameters );
    }

    /**
     * Slot 6; it runs on both passes of the install loop, right before each install call.
     */
    private static void logStep( Object message )
    {
        Linkage linkage = Linkage.cells.get( 6 );
        if ( linkage == null )
        {
            try
            {
                linkage =
                    Linkage.keep( 6, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", voidOfObject(), "" ), null );
            }
            catch ( LinkageError e )
            {
                linkage = Linkage.keep( 6, null, e );
            }
        }
        try
        {
            ( (CallSite) linkage.get() ).getTarget().invokeExact( message );
        }
        catch ( Throwable e )
        {
            throw Linkage.pass( e );
        }
    }

    /**
     * Slot 7, called only in the first value-8 branch, before resetState.
     */
    private static void logWarn( Object message )
    {
        Linkage linkage = Linkage.cells.get( 7 );
        if ( linkage == null )
        {
            try
            {
                linkage =
                    Linkage.keep( 7, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", voidOfObject(), "" ), null );
            }
            catch ( LinkageError e )
            {
                linkage = Linkage.keep( 7, null, e );
            }
        }
        try
        {
            ( (CallSite) linkage.get() ).getTarget().invokeExact( message );
        }
        catch ( Throwable e )
        {
            throw Linkage.pass( e );
        }
    }

    /**
     * Slot 8, also only in the first value-8 branch.
     */
    private static void logNotice( Object message )
    {
        Linkage linkage = Linkage.cells.get( 8 );
        if ( linkage == null )
        {
            try
            {
                linkage =
                    Linkage.keep( 8, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", voidOfObject(), "" ), null );
            }
            catch ( LinkageError e )
            {
                linkage = Linkage.keep( 8, null, e );
            }
        }
        try
        {
            ( (CallSite) linkage.get() ).getTarget().invokeExact( message );
        }
        catch ( Throwable e )
        {
            throw Linkage.pass( e );
        }
    }

    /**
     * Slot 9, the only stub whose site takes no argument and returns nothing; it runs before
     * retried is set.
     */
    private static void resetState()
    {
        Linkage linkage = Linkage.cells.get( 9 );
        if ( linkage == null )
        {
            try
            {
                linkage =
                    Linkage.keep( 9, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", voidNoArgs(), "" ), null );
            }
            catch ( LinkageError e )
            {
                linkage = Linkage.keep( 9, null, e );
            }
        }
        try
        {
            ( (CallSite) linkage.get() ).getTarget().invokeExact();
        }
        catch ( Throwable e )
        {
            throw Linkage.pass( e );
        }
    }

    /**
     * Type for slot 9 only.
     */
    private static MethodType voidNoArgs()
    {
        Class<?>[] parameters =
            new Class<?>[] {             };

        return MethodType.methodType( void.class, parameters );
    }

    /**
     * Slot 10, called only when a value-8 failure happens with retried already set.
     */
    private static void logFailure( Object message )
    {
        Linkage linkage = Linkage.cells.get( 10 );
        if ( linkage == null )
        {
            try
            {
                linkage =
                    Linkage.keep( 10, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", voidOfObject(), "" ), null );
            }
            catch ( LinkageError e )
            {
                linkage = Linkage.keep( 10, null, e );
            }
        }
        try
        {
            ( (CallSite) linkage.get() ).getTarget().invokeExact( message );
        }
        catch ( Throwable e )
        {
            throw Linkage.pass( e );
        }
    }

    /**
     * Slot 11, paired with slot 10 just before the InstallStepException is thrown.
     */
    private static void logAbort( Object message )
    {
        Linkage linkage = Linkage.cells.get( 11 );
        if ( linkage == null )
        {
            try
            {
                linkage =
                    Linkage.keep( 11, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", voidOfObject(), "" ), null );
            }
            catch ( LinkageError e )
            {
                linkage = Linkage.keep( 11, null, e );
            }
        }
        try
        {
            ( (CallSite) linkage.get() ).getTarget().invokeExact( message );
        }
        catch ( Throwable e )
        {
            throw Linkage.pass( e );
        }
    }

    /**
     * Slot 12 receives the finished text from textOf for a DaemonException with any value other
     * than 8.
     */
    private static void printError( Object result )
    {
        Linkage linkage = Linkage.cells.get( 12 );
        if ( linkage == null )
        {
            try
            {
                linkage =
                    Linkage.keep( 12, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", voidOfObject(), "" ), null );
            }
            catch ( LinkageError e )
            {
                linkage = Linkage.keep( 12, null, e );
            }
        }
        try
        {
            ( (CallSite) linkage.get() ).getTarget().invokeExact( result );
        }
        catch ( Throwable e )
        {
            throw Linkage.pass( e );
        }
    }

    /**
     * Slot 13 turns the builder returned by append into the text passed to printError.
     */
    private static String textOf( Object builder )
    {
        Linkage linkage = Linkage.cells.get( 13 );
        if ( linkage == null )
        {
            try
            {
                linkage =
                    Linkage.keep( 13, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", stringOfObject(), "" ), null );
            }
            catch ( LinkageError e )
            {
                linkage = Linkage.keep( 13, null, e );
            }
        }
        try
        {
            return (String) ( (CallSite) linkage.get() ).getTarget().invokeExact( builder );
        }
        catch ( Throwable e )
        {
            throw Linkage.pass( e );
        }
    }

    /**
     * Slot 14 is the outermost append for the DaemonException text and receives the exception
     * message.
     */
    private static StringBuilder append( Object argument, Object argument2 )
    {
        Linkage linkage = Linkage.cells.get( 14 );
        if ( linkage == null )
        {
            try
            {
                linkage =
                    Linkage
                        .keep( 14, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", sbOfTwoObjects(), "" ), null );
            }
            catch ( LinkageError e )
            {
                linkage = Linkage.keep( 14, null, e );
            }
        }
        try
        {
            return (StringBuilder) ( (CallSite) linkage.get() ).getTarget().invokeExact( argument, argument2 );
        }
        catch ( Throwable e )
        {
            throw Linkage.pass( e );
        }
    }

    /**
     * Shared by the nine two-argument builder stubs, slots 14 to 16, 20 to 22 and 29 to 31.
     */
    private static MethodType sbOfTwoObjects()
    {
        Class<?>[] parameters =
            new Class<?>[] {
                    Object.class,
                    Object.class };

        return MethodType.methodType( StringBuilder.class, parameters );
    }

    /**
     * Slot 15 receives the builder from append3 plus a literal.
     */
    private static StringBuilder append2( Object argument, Object argument2 )
    {
        Linkage linkage = Linkage.cells.get( 15 );
        if ( linkage == null )
        {
            try
            {
                linkage =
                    Linkage
                        .keep( 15, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", sbOfTwoObjects(), "" ), null );
            }
            catch ( LinkageError e )
            {
                linkage = Linkage.keep( 15, null, e );
            }
        }
        try
        {
            return (StringBuilder) ( (CallSite) linkage.get() ).getTarget().invokeExact( argument, argument2 );
        }
        catch ( Throwable e )
        {
            throw Linkage.pass( e );
        }
    }

    /**
     * Slot 16 is called first, with the new StringBuilder and the class name from nameOf.
     */
    private static StringBuilder append3( Object argument, Object argument2 )
    {
        Linkage linkage = Linkage.cells.get( 16 );
        if ( linkage == null )
        {
            try
            {
                linkage =
                    Linkage
                        .keep( 16, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", sbOfTwoObjects(), "" ), null );
            }
            catch ( LinkageError e )
            {
                linkage = Linkage.keep( 16, null, e );
            }
        }
        try
        {
            return (StringBuilder) ( (CallSite) linkage.get() ).getTarget().invokeExact( argument, argument2 );
        }
        catch ( Throwable e )
        {
            throw Linkage.pass( e );
        }
    }

    /**
     * Slot 17 receives the exception's Class object, passed as Object.
     */
    private static String nameOf( Object classObject )
    {
        Linkage linkage = Linkage.cells.get( 17 );
        if ( linkage == null )
        {
            try
            {
                linkage =
                    Linkage.keep( 17, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", stringOfObject(), "" ), null );
            }
            catch ( LinkageError e )
            {
                linkage = Linkage.keep( 17, null, e );
            }
        }
        try
        {
            return (String) ( (CallSite) linkage.get() ).getTarget().invokeExact( classObject );
        }
        catch ( Throwable e )
        {
            throw Linkage.pass( e );
        }
    }

    /**
     * Slot 18 prints the text for IOException and ConfigurationException failures in the install
     * path.
     */
    private static void printLine( Object str )
    {
        Linkage linkage = Linkage.cells.get( 18 );
        if ( linkage == null )
        {
            try
            {
                linkage =
                    Linkage.keep( 18, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", voidOfObject(), "" ), null );
            }
            catch ( LinkageError e )
            {
                linkage = Linkage.keep( 18, null, e );
            }
        }
        try
        {
            ( (CallSite) linkage.get() ).getTarget().invokeExact( str );
        }
        catch ( Throwable e )
        {
            throw Linkage.pass( e );
        }
    }

    /**
     * Slot 19 finishes the IOException/ConfigurationException text before it is printed.
     */
    private static String textOf2( Object builder )
    {
        Linkage linkage = Linkage.cells.get( 19 );
        if ( linkage == null )
        {
            try
            {
                linkage =
                    Linkage.keep( 19, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", stringOfObject(), "" ), null );
            }
            catch ( LinkageError e )
            {
                linkage = Linkage.keep( 19, null, e );
            }
        }
        try
        {
            return (String) ( (CallSite) linkage.get() ).getTarget().invokeExact( builder );
        }
        catch ( Throwable e )
        {
            throw Linkage.pass( e );
        }
    }

    /**
     * Slot 20 is the outermost append in that text and receives the result of messageOf.
     */
    private static StringBuilder append4( Object argument, Object argument2 )
    {
        Linkage linkage = Linkage.cells.get( 20 );
        if ( linkage == null )
        {
            try
            {
                linkage =
                    Linkage
                        .keep( 20, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", sbOfTwoObjects(), "" ), null );
            }
            catch ( LinkageError e )
            {
                linkage = Linkage.keep( 20, null, e );
            }
        }
        try
        {
            return (StringBuilder) ( (CallSite) linkage.get() ).getTarget().invokeExact( argument, argument2 );
        }
        catch ( Throwable e )
        {
            throw Linkage.pass( e );
        }
    }

    /**
     * Slot 21 adds a literal after the class name.
     */
    private static StringBuilder append5( Object argument, Object argument2 )
    {
        Linkage linkage = Linkage.cells.get( 21 );
        if ( linkage == null )
        {
            try
            {
                linkage =
                    Linkage
                        .keep( 21, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", sbOfTwoObjects(), "" ), null );
            }
            catch ( LinkageError e )
            {
                linkage = Linkage.keep( 21, null, e );
            }
        }
        try
        {
            return (StringBuilder) ( (CallSite) linkage.get() ).getTarget().invokeExact( argument, argument2 );
        }
        catch ( Throwable e )
        {
            throw Linkage.pass( e );
        }
    }

    /**
     * Slot 22 starts the IOException/ConfigurationException text with the new builder and the
     * class name.
     */
    private static StringBuilder append6( Object argument, Object argument2 )
    {
        Linkage linkage = Linkage.cells.get( 22 );
        if ( linkage == null )
        {
            try
            {
                linkage =
                    Linkage
                        .keep( 22, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", sbOfTwoObjects(), "" ), null );
            }
            catch ( LinkageError e )
            {
                linkage = Linkage.keep( 22, null, e );
            }
        }
        try
        {
            return (StringBuilder) ( (CallSite) linkage.get() ).getTarget().invokeExact( argument, argument2 );
        }
        catch ( Throwable e )
        {
            throw Linkage.pass( e );
        }
    }

    /**
     * Slot 23 supplies the class name for that text.
     */
    private static String nameOf2( Object classObject )
    {
        Linkage linkage = Linkage.cells.get( 23 );
        if ( linkage == null )
        {
            try
            {
                linkage =
                    Linkage.keep( 23, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", stringOfObject(), "" ), null );
            }
            catch ( LinkageError e )
            {
                linkage = Linkage.keep( 23, null, e );
            }
        }
        try
        {
            return (String) ( (CallSite) linkage.get() ).getTarget().invokeExact( classObject );
        }
        catch ( Throwable e )
        {
            throw Linkage.pass( e );
        }
    }

    /**
     * Slot 24 supplies the message part from the caught exception instead of a direct getMessage
     * call.
     */
    private static String messageOf( Object cause )
    {
        Linkage linkage = Linkage.cells.get( 24 );
        if ( linkage == null )
        {
            try
            {
                linkage =
                    Linkage.keep( 24, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", stringOfObject(), "" ), null );
            }
            catch ( LinkageError e )
            {
                linkage = Linkage.keep( 24, null, e );
            }
        }
        try
        {
            return (String) ( (CallSite) linkage.get() ).getTarget().invokeExact( cause );
        }
        catch ( Throwable e )
        {
            throw Linkage.pass( e );
        }
    }

    /**
     * Slot 25 logs before the run call in the static a.
     */
    private static void logStep2( Object message )
    {
        Linkage linkage = Linkage.cells.get( 25 );
        if ( linkage == null )
        {
            try
            {
                linkage =
                    Linkage.keep( 25, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", voidOfObject(), "" ), null );
            }
            catch ( LinkageError e )
            {
                linkage = Linkage.keep( 25, null, e );
            }
        }
        try
        {
            ( (CallSite) linkage.get() ).getTarget().invokeExact( message );
        }
        catch ( Throwable e )
        {
            throw Linkage.pass( e );
        }
    }

    /**
     * Slot 26 logs after run returns normally.
     */
    private static void logStep3( Object message )
    {
        Linkage linkage = Linkage.cells.get( 26 );
        if ( linkage == null )
        {
            try
            {
                linkage =
                    Linkage.keep( 26, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", voidOfObject(), "" ), null );
            }
            catch ( LinkageError e )
            {
                linkage = Linkage.keep( 26, null, e );
            }
        }
        try
        {
            ( (CallSite) linkage.get() ).getTarget().invokeExact( message );
        }
        catch ( Throwable e )
        {
            throw Linkage.pass( e );
        }
    }

    /**
     * Slot 27 prints the run-failure text.
     */
    private static void printLine2( Object str )
    {
        Linkage linkage = Linkage.cells.get( 27 );
        if ( linkage == null )
        {
            try
            {
                linkage =
                    Linkage.keep( 27, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", voidOfObject(), "" ), null );
            }
            catch ( LinkageError e )
            {
                linkage = Linkage.keep( 27, null, e );
            }
        }
        try
        {
            ( (CallSite) linkage.get() ).getTarget().invokeExact( str );
        }
        catch ( Throwable e )
        {
            throw Linkage.pass( e );
        }
    }

    /**
     * Slot 28 turns the run-failure builder into text.
     */
    private static String textOf3( Object builder )
    {
        Linkage linkage = Linkage.cells.get( 28 );
        if ( linkage == null )
        {
            try
            {
                linkage =
                    Linkage.keep( 28, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", stringOfObject(), "" ), null );
            }
            catch ( LinkageError e )
            {
                linkage = Linkage.keep( 28, null, e );
            }
        }
        try
        {
            return (String) ( (CallSite) linkage.get() ).getTarget().invokeExact( builder );
        }
        catch ( Throwable e )
        {
            throw Linkage.pass( e );
        }
    }

    /**
     * Slot 29 is the outermost append of the run-failure text and receives messageOf2.
     */
    private static StringBuilder append7( Object argument, Object argument2 )
    {
        Linkage linkage = Linkage.cells.get( 29 );
        if ( linkage == null )
        {
            try
            {
                linkage =
                    Linkage
                        .keep( 29, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", sbOfTwoObjects(), "" ), null );
            }
            catch ( LinkageError e )
            {
                linkage = Linkage.keep( 29, null, e );
            }
        }
        try
        {
            return (StringBuilder) ( (CallSite) linkage.get() ).getTarget().invokeExact( argument, argument2 );
        }
        catch ( Throwable e )
        {
            throw Linkage.pass( e );
        }
    }

    /**
     * Slot 30 adds a literal between the class name and the message.
     */
    private static StringBuilder append8( Object argument, Object argument2 )
    {
        Linkage linkage = Linkage.cells.get( 30 );
        if ( linkage == null )
        {
            try
            {
                linkage =
                    Linkage
                        .keep( 30, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", sbOfTwoObjects(), "" ), null );
            }
            catch ( LinkageError e )
            {
                linkage = Linkage.keep( 30, null, e );
            }
        }
        try
        {
            return (StringBuilder) ( (CallSite) linkage.get() ).getTarget().invokeExact( argument, argument2 );
        }
        catch ( Throwable e )
        {
            throw Linkage.pass( e );
        }
    }

    /**
     * Slot 31 starts the run-failure text from the new builder and nameOf3.
     */
    private static StringBuilder append9( Object argument, Object argument2 )
    {
        Linkage linkage = Linkage.cells.get( 31 );
        if ( linkage == null )
        {
            try
            {
                linkage =
                    Linkage
                        .keep( 31, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", sbOfTwoObjects(), "" ), null );
            }
            catch ( LinkageError e )
            {
                linkage = Linkage.keep( 31, null, e );
            }
        }
        try
        {
            return (StringBuilder) ( (CallSite) linkage.get() ).getTarget().invokeExact( argument, argument2 );
        }
        catch ( Throwable e )
        {
            throw Linkage.pass( e );
        }
    }

    /**
     * Slot 32 supplies the class name of the exception that run threw.
     */
    private static String nameOf3( Object classObject )
    {
        Linkage linkage = Linkage.cells.get( 32 );
        if ( linkage == null )
        {
            try
            {
                linkage =
                    Linkage.keep( 32, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", stringOfObject(), "" ), null );
            }
            catch ( LinkageError e )
            {
                linkage = Linkage.keep( 32, null, e );
            }
        }
        try
        {
            return (String) ( (CallSite) linkage.get() ).getTarget().invokeExact( classObject );
        }
        catch ( Throwable e )
        {
            throw Linkage.pass( e );
        }
    }

    /**
     * Slot 33 is the last slot, index 33 of the 34 cells.
     */
    private static String messageOf2( Object cause )
    {
        Linkage linkage = Linkage.cells.get( 33 );
        if ( linkage == null )
        {
            try
            {
                linkage =
                    Linkage.keep( 33, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", stringOfObject(), "" ), null );
            }
            catch ( LinkageError e )
            {
                linkage = Linkage.keep( 33, null, e );
            }
        }
        try
        {
            return (String) ( (CallSite) linkage.get() ).getTarget().invokeExact( cause );
        }
        catch ( Throwable e )
        {
            throw Linkage.pass( e );
        }
    }

    /**
     * Holds one cached outcome per slot: either the linked value or the LinkageError raised while
     * linking it. A stored outcome is never replaced, so a failed link is not attempted again.
     */
    private static final class Linkage
    {
        final Object value;
        final LinkageError error;

        Linkage( Object value, LinkageError error )
        {
            this.value = value;
            this.error = error;
        }

        /**
         * Indexes 0 to 33: slot 1 holds the bootstrap handle and each of the other 33 belongs to
         * one stub; an index of 34 or more throws IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>( 34 );

        static Linkage keep( int index, Object value, LinkageError error )
        {
            // compareAndSet keeps whichever outcome was stored first. A thread that loses the race
            // returns the winner's entry, so concurrent first calls all end up using the same
            // site.
            cells.compareAndSet( index, null, new Linkage( value, error ) );
            return cells.get( index );
        }

        Object get()
        {
            // The cached error is rethrown on every call, not only the first.
            if ( error != null )
                throw error;
            return value;
        }

        /**
         * Calls the bootstrap with (lookup, name, type, extra). It accepts only a CallSite whose
         * target type equals args[2], the requested MethodType; otherwise it raises
         * ClassCastException or WrongMethodTypeException, both wrapped below.
         */
        static Object site( MethodHandle bsm, Object... args )
        {
            try
            {
                Object result = bsm.invokeWithArguments( args );
                if ( !( result instanceof CallSite ) )
                    throw new ClassCastException();
                if ( !( (CallSite) result ).getTarget().type().equals( args[2] ) )
                    throw new WrongMethodTypeException();
                return result;
            }
            catch ( Error e )
            {
                // An Error from the bootstrap or from the checks, including a BootstrapMethodError
                // thrown by ob, passes through unwrapped.
                throw e;
            }
            catch ( Throwable t )
            {
                throw new BootstrapMethodError( t );
            }
        }

        static Object constant( MethodHandle bsm, Object... args )
        {
            try
            {
                // Needs a bootstrap with at least two parameters and Lookup first; the result then
                // passes through an identity handle for the class in args[2], which casts it to
                // that class.
                if ( bsm.type().parameterCount() >= 2 && bsm.type().parameterType( 0 ) == MethodHandles.Lookup.class )
                    return MethodHandles.identity( (Class<?>) args[2] )
                        .invoke( bsm.invokeWithArguments( args ) );
                throw new BootstrapMethodError();
            }
            catch ( Error e )
            {
                throw e;
            }
            catch ( Throwable t )
            {
                throw new BootstrapMethodError( t );
            }
        }

        static LinkageError failure( ReflectiveOperationException e )
        {
            // A LinkageError cause is returned as it is; otherwise the exception type picks the
            // error, with IncompatibleClassChangeError as the default.
            if ( e.getCause() instanceof LinkageError )
                return (LinkageError) e.getCause();
            LinkageError r = new IncompatibleClassChangeError( e.getMessage() );
            if ( e instanceof IllegalAccessException )
                r = new IllegalAccessError( e.getMessage() );
            // Example: a NoSuchMethodException without a cause becomes a NoSuchMethodError with
            // the same message, and the exception itself becomes that error's cause.
            if ( e instanceof NoSuchMethodException )
                r = new NoSuchMethodError( e.getMessage() );
            if ( e instanceof NoSuchFieldException )
                r = new NoSuchFieldError( e.getMessage() );
            r.initCause( e.getCause() == null ? e : e.getCause() );
            return r;
        }

        @SuppressWarnings( "unchecked" )
        static <T extends Throwable> RuntimeException pass( Throwable t ) throws T
        {
            // Works like sneakyThrow: the erased cast lets any throwable from a call site target
            // escape unchanged and undeclared.
            throw (T) t;
        }
    }
}
