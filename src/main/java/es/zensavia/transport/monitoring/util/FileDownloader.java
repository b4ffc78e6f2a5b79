/*
 * Downloads the bytes behind an HTTPS URL into a local file and can resume into a file that
 * already holds part of the data. The constructor takes the starting offset from the existing
 * file. download then opens the connection, asks for a byte range from that offset when it is
 * positive, checks the status and length, and writes the body in 8192-byte chunks, appending or
 * overwriting. Most operations on the connection, the streams and the log builders go through
 * private static wrappers. Each wrapper links a call site once through the bootstrap method,
 * caches it in its own slot of a shared atomic table, and invokes it exactly, so all instances
 * reuse the same linkage. A slot whose linking failed caches that error, and every later call
 * through the slot rethrows it.
 */
package es.zensavia.transport.monitoring.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.net.ssl.HttpsURLConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the state of one transfer: the source, the destination, the total size from the first
 * usable response, and a running byte count that is used as the resume offset, as the append flag
 * and as the progress figure.
 */
public class FileDownloader {

    /**
     * Given to the wrapper that opens the connection on every download call and never reassigned
     * after construction.
     */
    private URL sourceUrl;
    /**
     * The -1 sentinel means no size is known yet. The first response with a positive length
     * replaces it, and later calls keep it. For example, a first response of 1000 sets it to 1000,
     * and a later resumed response of 600 leaves it at 1000.
     */
    private int contentLength;
    /**
     * Bytes already in the target file. It seeds the range header, decides append versus overwrite
     * when the file opens, and grows after each chunk that has been written and flushed.
     */
    private int bytesDownloaded;
    private java.io.File targetFile;

    private static final Logger logger = LoggerFactory.getLogger(FileDownloader.class);
    private static boolean initialized = false;
    
    /**
     * The sentinel is set first. If the file check passes, the offset comes from the file's
     * length. Otherwise bytesDownloaded keeps its default of 0, so the first request carries no
     * range header and the file opens in overwrite mode.
     */
    public FileDownloader( URL url, File file ) {

        this.sourceUrl = url;
        this.targetFile = file;

        this.contentLength = -1;

        if( fileExists( file ) ) {
            // The long length is narrowed to int. For example, a 5000-byte partial file gives an
            // offset of 5000, and the next request asks for data from there.
            this.bytesDownloaded = (int) fileLength( file );
        }

        // Logs the starting offset. The message is built by two chained wrappers, the appending
        // one on slot 4 and the text-producing one on slot 3, on a fresh StringBuilder.
        logger.debug( constructorLogText( appendCount( new StringBuilder( TextDecoder.H( "" ) ), bytesDownloaded ) ) );
    }


    /**
     * Makes one request attempt. After a normal return the body has been drained, both streams are
     * closed, and bytesDownloaded matches the bytes on disk. Because bytesDownloaded keeps its
     * value after a failure, calling download again on the same instance continues from the last
     * flushed chunk. Every failure, checked or not, leaves through rethrow, so callers get the
     * original exception type even though no throws clause is declared.
     */
    public final void download() {

        try {

            URLConnection connection = null;
            HttpsURLConnection httpsConn;
            String contentType;
            int responseCode;
            int length;
            Map headerFields;
            InputStream inputStream = null;
            int bytesRead;

            // The wrapper's result is cast to HttpsURLConnection. A URL whose connection is of
            // another type fails here with ClassCastException before any file is touched.
            connection = openConnection( sourceUrl );
            httpsConn = (HttpsURLConnection) connection;
            // Both timeouts are given 60000, which URLConnection's timeout setters take as
            // milliseconds: one minute to connect and one minute for each blocking read.
            setConnectTimeout( httpsConn, 60000 );
            setReadTimeout( httpsConn, 60000 );
            // Caching is turned off before connecting, because URLConnection only accepts request
            // settings before the connection is made.
            setUseCaches( httpsConn, false );

            // Si se ha iniciado la descarga previamente
            if( bytesDownloaded > 0 ) {
                // The header value is built in one builder: a prefix, then the decimal offset,
                // then a suffix, and the result is turned into text. It has to be set before the
                // connect call below, since request properties can no longer change once
                // connected.
                setRequestProperty( httpsConn, MonitoringTextDecoder.N( "" ), rangeHeaderValue( appendRangeSuffix( appendRangeStart( new StringBuilder( MonitoringTextDecoder.N( "" ) ), bytesDownloaded ), MonitoringTextDecoder.N( "" ) ) ) );
            }

            // headerFields is assigned again further down from the response, so this first map is
            // only used for the debug log that follows.
            headerFields = getHeaderFields( httpsConn );

            logger.debug( headersLogText( appendHeaders( new StringBuilder( MonitoringTextDecoder.N( "" ) ), headerFields ) ) );

            // Every check below depends on the status and headers that become available once the
            // connection is made.
            connect( httpsConn );
            contentType = getContentType( httpsConn );

            logger.debug( contentTypeLogText( appendContentType( new StringBuilder( MonitoringTextDecoder.N( "" ) ), contentType ) ) );

            // The status code drives two decisions: the 2xx check just below, and later whether
            // the body is appended (206) or written from the start.
            responseCode = getResponseCode( httpsConn );

            logger.debug( responseCodeLogText( appendResponseCode( new StringBuilder( MonitoringTextDecoder.N( "" ) ), responseCode ) ) );

            /*
             * Si el codigo de respuesta devuelto por el protocolo es distinto de 2xx
             * se lanza un error
             */
            if ( responseCode / 100 != 2 ) {
                // Integer division picks the status class. 200 / 100 = 2 and 206 / 100 = 2 pass,
                // while 301 / 100 = 3 and 416 / 100 = 4 reach this throw, with the code in the
                // message. The throw goes to the outer catch and leaves the method unchanged.
                throw new IllegalStateException( errorMessage( appendResponseCodeError( new StringBuilder( MonitoringTextDecoder.N( "" ) ), responseCode ) ) );
            }

            // The declared body length of this response. For a resumed 206 reply it is the size of
            // the remaining range, not of the whole file.
            length = getContentLength( httpsConn );

            logger.debug( contentLengthLogText( appendContentLength( new StringBuilder( MonitoringTextDecoder.N( "" ) ), length ) ) );

            headerFields = getResponseHeaderFields( httpsConn );

            logger.debug( bodyHeadersLogText( appendBodyHeaders( new StringBuilder( MonitoringTextDecoder.N( "" ) ), headerFields ) ) );

            // A zero or negative length stops the attempt before the output file is opened, so the
            // partial file and the offset stay as they were.
            if( length <= 0 ) {
                throw new IllegalStateException( lengthErrorMessage( appendLengthError( new StringBuilder( MonitoringTextDecoder.N( "" ) ), length ) ) );
            }

            // Solo se determina el tamaño del archivo la primera vez
            if( contentLength == -1 ) {
                // Only the first attempt fixes the total. If a fresh 200 reply of 1000 bytes sets
                // it, a resumed 206 reply of 400 bytes does not shrink it.
                contentLength = length;
            }

            // Si el servidor no atiende el rango (206) envia el archivo entero, que se escribe desde el principio
            if( responseCode != 206 ) {
                // Any 2xx other than 206, such as 200, resets the offset to zero so the file opens
                // in overwrite mode and the full body replaces the old content. With 206 the
                // offset is kept and the body is appended after the existing bytes.
                bytesDownloaded = 0;
            }

            // Obtained only after all status and length checks have passed, so a rejected response
            // never opens the file.
            inputStream = getInputStream( httpsConn );
            // Records the exception that left the file block, so the handler further out can
            // attach a close failure to it as suppressed.
            Throwable inputFailure = null;

            try {
                try {
                    // Append mode is on exactly when the offset is still positive after the 206
                    // check. With an offset of 0 the file is created or truncated.
                    FileOutputStream writer = new FileOutputStream( targetFile, bytesDownloaded > 0 );
                    // Set only when the copy loop throws. It tells the handler below which
                    // exception should receive a close failure as suppressed.
                    Throwable outputFailure = null;

                    try {
                        try {

                            // Each pass reads at most 8192 bytes. Only the first bytesRead entries
                            // are written, so stale data left in the buffer never reaches the
                            // file.
                            byte[] buffer = new byte[ 8192 ];
                            logger.debug( MonitoringTextDecoder.N( "" ) );

                            // Cleared in the else branch below. That is the only way out of the
                            // loop other than an exception.
                            boolean continuar = true;

                            while ( continuar ) {

                                // A read result of -1 (end of stream) and a result of 0 both end
                                // the loop, and the 0 case is logged separately. Any positive
                                // count is copied to the file.
                                if ( ( bytesRead = streamRead( inputStream, buffer ) ) != -1 && bytesRead != 0 ) {

                                    // Writes from offset 0 for exactly bytesRead bytes. For
                                    // example, a short read of 3000 bytes writes only those 3000.
                                    streamWrite( writer, buffer, 0, bytesRead );
                                    flushOutput( writer );

                                    // The count is raised only after write and flush have
                                    // returned. If either throws, the offset still covers only
                                    // chunks that were already handed to the file, and a later
                                    // call resumes from there.
                                    bytesDownloaded += bytesRead;

                                } else {
                                    continuar = false;
                                    if ( bytesRead == 0 ) {
                                        logger.debug( MonitoringTextDecoder.N( "" ) );
                                    }
                                }

                                // Runs on every pass, including the one that ends the loop, so the
                                // last progress line shows the final count.
                                logger.debug( progressLogText( appendProgress( new StringBuilder( MonitoringTextDecoder.N( "" ) ), bytesDownloaded ) ) );
                            }
                        } catch ( Throwable failure ) {
                            // Keeps the loop's failure before rethrowing, so the handler below
                            // closes the file and attaches any close error to this same exception.
                            outputFailure = failure;
                            throw failure;
                        }
                    } catch ( Throwable failure ) {
                        // Se cierra el fichero conservando como suprimido el error del cierre
                        if ( outputFailure != null ) {
                            try {
                                // If closing the file also fails, that error is attached as
                                // suppressed. The exception rethrown below is still the original
                                // loop failure.
                                closeOutputAfterError( writer );
                            } catch ( Throwable closeFailure ) {
                                addSuppressedToOutput( outputFailure, closeFailure );
                            }
                        } else {
                            closeOutputOnFailure( writer );
                        }
                        // The failure keeps going outward, and the input stream handler closes the
                        // input as well.
                        throw failure;
                    }
                    // On the normal path the file is closed before the input stream, and a failure
                    // here is caught just below like any other failure.
                    closeOutput( writer );
                } catch ( Throwable failure ) {
                    // Any failure in the file block, including a failure to close the file, is
                    // remembered for the input stream handler.
                    inputFailure = failure;
                    throw failure;
                }
            } catch ( Throwable failure ) {
                // Se cierra la entrada conservando como suprimido el error del cierre
                if ( inputStream != null ) {
                    if ( inputFailure != null ) {
                        try {
                            // Mirrors the file handling: the input is closed, and a close error is
                            // added as suppressed to the failure recorded above.
                            closeInputAfterError( inputStream );
                        } catch ( Throwable closeFailure ) {
                            addSuppressedToInput( inputFailure, closeFailure );
                        }
                    } else {
                        closeInputOnFailure( inputStream );
                    }
                }
                // After the input stream is closed, the original failure reaches the outer catch,
                // which rethrows it unchanged.
                throw failure;
            }

            // On the success path the input stream is closed last, after the file. The return
            // leaves the method without passing through the outer catch.
            if ( inputStream != null ) {
                closeInput( inputStream );
                return;
            }
        } catch ( Throwable thrown ) {
            // rethrow is declared to return RuntimeException only so this line compiles as a
            // throw. It throws the caught Throwable itself, without wrapping.
            throw rethrow( thrown );
        }
    }

    // Resuelve cada llamada descifrando clase, nombre y firma del metodo destino
    private static Object bootstrap( Object lookup, Object key, Object type, Object data ) {
        MethodHandle handle;
        try {
            // Four words of running state that all start at zero. They change only in blocks of 48
            // rounds, one block per group of eight data characters.
            int state0 = 0;
            int state1 = 0;
            int state2 = 0;
            int state3 = 0;
            int[] seed = new int[ 4 ];

            char[] keyChars;
            try {
                // The key may arrive as a char array or as a String. A failed cast to char[]
                // raises ClassCastException, which is caught here and leads to the String form.
                keyChars = (char[]) key;
            } catch ( Exception e ) {
                keyChars = ( (String) key ).toCharArray();
            }

            // Each seed word packs two key characters, the odd index in the high 16 bits and the
            // even index in the low 16 bits. Only the first eight key characters are used, and a
            // shorter key fails with an index error that the handler below turns into
            // BootstrapMethodError.
            seed[ 0 ] = keyChars[ 1 ] << 16 | keyChars[ 0 ];
            seed[ 1 ] = keyChars[ 3 ] << 16 | keyChars[ 2 ];
            seed[ 2 ] = keyChars[ 5 ] << 16 | keyChars[ 4 ];
            seed[ 3 ] = keyChars[ 7 ] << 16 | keyChars[ 6 ];

            char[] chars;
            try {
                // Same fallback as for the key. When data is a char array, the loop below
                // overwrites its characters in place.
                chars = (char[]) data;
            } catch ( Exception e ) {
                chars = ( (String) data ).toCharArray();
            }

            int size = chars.length;
            for ( int i = 0; i < size; i++ ) {
                // At positions 0, 8, 16 and so on, the state advances 48 rounds before that
                // character is handled. So characters 0 to 7 share one state and characters 8 to
                // 15 use the next one.
                if ( i % 8 == 0 ) {
                    for ( int round = 0; round <= 47; round++ ) {
                        // Each round folds one word into its partner using shifts of 6 and 8, the
                        // seed word at round % 4, and the round number. int addition wraps on
                        // overflow without error, so large sums are expected.
                        state1 += state0 + ( state0 << 6 ^ state0 >> 8 ) + ( seed[ round % 4 ] + round );
                        state0 += state1 + ( state1 << 6 ^ state1 >> 8 ) + ( seed[ round % 4 ] + round );
                        state3 += state2 + ( state2 << 6 ^ state2 >> 8 ) + ( seed[ round % 4 ] + round );
                        state2 += state3 + ( state3 << 6 ^ state3 >> 8 ) + ( seed[ round % 4 ] + round );
                    }
                }
                // Positions 0 and 4 use bits 16 to 31 of state0, positions 1 and 5 the low 16 bits
                // of state1, positions 2 and 6 the high half of state2, and positions 3 and 7 the
                // low half of state3. The char cast keeps 16 bits, and since i is never negative
                // the default branch is never taken.
                switch ( i % 8 ) {
                    case 0:
                        chars[ i ] = (char) ( state0 >> 16 ^ chars[ i ] );
                        break;
                    case 1:
                        chars[ i ] = (char) ( state1 ^ chars[ i ] );
                        break;
                    case 2:
                        chars[ i ] = (char) ( state2 >> 16 ^ chars[ i ] );
                        break;
                    case 3:
                        chars[ i ] = (char) ( state3 ^ chars[ i ] );
                        break;
                    case 4:
                        chars[ i ] = (char) ( state0 >> 16 ^ chars[ i ] );
                        break;
                    case 5:
                        chars[ i ] = (char) ( state1 ^ chars[ i ] );
                        break;
                    case 6:
                        chars[ i ] = (char) ( state2 >> 16 ^ chars[ i ] );
                        break;
                    case 7:
                        chars[ i ] = (char) ( state3 ^ chars[ i ] );
                        break;
                    default:
                        break;
                }
            }

            // After the loop, chars[1] holds the class name length and the name starts at index 2.
            // For example, a length of 10 means the name occupies indices 2 to 11.
            Class<?> owner = Class.forName( new String( chars, 2, chars[ 1 ] ) );
            MethodHandle found;
            // chars[0] chooses the lookup kind. Only the invokestatic code from the existing
            // comment leads to a static lookup, and every other value leads to a virtual one.
            switch ( chars[ 0 ] ) {
                // 0xB8 es el codigo de operacion invokestatic
                case '\u00b8':
                    // The method name length sits at index chars[1] + 2 and the name starts at
                    // chars[1] + 3. The descriptor takes every character after it. Continuing the
                    // example with a 4-character name: the length is at 12, the name spans 13 to
                    // 16, and the descriptor starts at 10 + 4 + 3 = 17.
                    found = ( (MethodHandles.Lookup) lookup ).findStatic( owner,
                        new String( chars, chars[ 1 ] + 3, chars[ chars[ 1 ] + 2 ] ),
                        MethodType.fromMethodDescriptorString(
                            new String( chars, chars[ 1 ] + chars[ chars[ 1 ] + 2 ] + 3, chars.length - ( chars[ 1 ] + chars[ chars[ 1 ] + 2 ] + 3 ) ),
                            FileDownloader.class.getClassLoader() ) );
                    break;
                default:
                    // Same layout as the static case. For a virtual handle the receiver becomes
                    // the first parameter, which is why every wrapper passes its target object
                    // first.
                    found = ( (MethodHandles.Lookup) lookup ).findVirtual( owner,
                        new String( chars, chars[ 1 ] + 3, chars[ chars[ 1 ] + 2 ] ),
                        MethodType.fromMethodDescriptorString(
                            new String( chars, chars[ 1 ] + chars[ chars[ 1 ] + 2 ] + 3, chars.length - ( chars[ 1 ] + chars[ chars[ 1 ] + 2 ] + 3 ) ),
                            FileDownloader.class.getClassLoader() ) );
                    break;
            }
            // asType adapts the found handle to the exact type the wrapper will use with
            // invokeExact, casting the Object parameters to the declared ones. A mismatch that
            // cannot be adapted throws and becomes BootstrapMethodError.
            handle = found.asType( (MethodType) type );
        } catch ( Exception e ) {
            // Every exception raised while decoding or resolving, including bad casts, index
            // errors and failed lookups, is reported the same way, as a BootstrapMethodError with
            // no cause attached.
            throw new BootstrapMethodError();
        }
        // A ConstantCallSite's target cannot change, so once its slot is stored the link never
        // changes again.
        return new ConstantCallSite( handle );
    }

    /**
     * The cast to the type variable is erased at runtime, so the throw sends any Throwable through
     * unchanged, checked ones included.
     */
    @SuppressWarnings( "unchecked" )
    private static <T extends Throwable> RuntimeException rethrow( Throwable thrown ) throws T {
        throw (T) thrown;
    }

    /**
     * Slot 0, with call type (Object)boolean. Its result decides whether the constructor reads an
     * offset from the file at all.
     */
    private static boolean fileExists( Object target ) {
        // An empty slot means not linked yet. Two threads may both link at the same time, but
        // store keeps only the first entry, and both continue with that one.
        CallSiteLinkage linked = CallSiteLinkage.cells.get( 0 );
        if ( linked == null ) {
            try {
                linked = CallSiteLinkage.store( 0,
                    CallSiteLinkage.linkSite( bootstrapHandle(), MethodHandles.lookup(), "", siteType1(), "" ),
                    null );
            } catch ( LinkageError error ) {
                // The error is cached, so each later call rethrows this same LinkageError through
                // get instead of trying to link again.
                linked = CallSiteLinkage.store( 0, null, error );
            }
        }
        try {
            // invokeExact needs the call to match the site type exactly. That is why the argument
            // stays typed Object and the result is cast straight to boolean.
            return (boolean) ( (CallSite) linked.get() ).getTarget().invokeExact( target );
        } catch ( Throwable thrown ) {
            // Any exception from the target, checked or not, passes to the caller unwrapped.
            throw CallSiteLinkage.rethrowUnchecked( thrown );
        }
    }

    /**
     * Slot 1 holds the handle that every other slot links through. If it fails, every wrapper's
     * first call fails as well, because each of them calls this method while linking.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get( 1 );
        if ( linked == null ) {
            try {
                // The lookup asks for a static method of this class with the four-Object signature
                // of siteType0, which is the shape of bootstrap. A failed reflective lookup is
                // converted into the matching LinkageError and cached.
                linked = CallSiteLinkage.store( 1, MethodHandles.lookup().findStatic( FileDownloader.class, "", siteType0() ), null );
            } catch ( ReflectiveOperationException error ) {
                linked = CallSiteLinkage.store( 1, null, CallSiteLinkage.toLinkageError( error ) );
            } catch ( LinkageError error ) {
                linked = CallSiteLinkage.store( 1, null, error );
            }
        }
        // get returns the cached handle, or throws the cached error when the lookup failed.
        return (MethodHandle) linked.get();
    }

    /**
     * The parameters in order are lookup, key, call-site type and data, the order bootstrap reads
     * them in and linkSite passes them in.
     */
    private static MethodType siteType0() {
        return MethodType.methodType( Object.class, new Class[] { Object.class, Object.class, Object.class, Object.class } );
    }

    /**
     * Used only by slot 0.
     */
    private static MethodType siteType1() {
        return MethodType.methodType( boolean.class, new Class[] { Object.class } );
    }

    /**
     * Slot 2, with call type (Object)long. The constructor narrows the result to int to get the
     * starting offset.
     */
    private static long fileLength( Object target ) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get( 2 );
        if ( linked == null ) {
            try {
                linked = CallSiteLinkage.store( 2,
                    CallSiteLinkage.linkSite( bootstrapHandle(), MethodHandles.lookup(), "", siteType2(), "" ),
                    null );
            } catch ( LinkageError error ) {
                linked = CallSiteLinkage.store( 2, null, error );
            }
        }
        try {
            return (long) ( (CallSite) linked.get() ).getTarget().invokeExact( target );
        } catch ( Throwable thrown ) {
            throw CallSiteLinkage.rethrowUnchecked( thrown );
        }
    }

    /**
     * Used only by slot 2.
     */
    private static MethodType siteType2() {
        return MethodType.methodType( long.class, new Class[] { Object.class } );
    }

    /**
     * Slot 3, with call type (Object)String. It turns the builder returned by the slot 4 append
     * into the constructor's log message.
     */
    private static String constructorLogText( Object target ) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get( 3 );
        if ( linked == null ) {
            try {
                linked = CallSiteLinkage.store( 3,
                    CallSiteLinkage.linkSite( bootstrapHandle(), MethodHandles.lookup(), "", siteType3(), "" ),
                    null );
            } catch ( LinkageError error ) {
                linked = CallSiteLinkage.store( 3, null, error );
            }
        }
        try {
            return (String) ( (CallSite) linked.get() ).getTarget().invokeExact( target );
        } catch ( Throwable thrown ) {
            throw CallSiteLinkage.rethrowUnchecked( thrown );
        }
    }

    /**
     * Shared by eleven slots: 3, 10, 14, 17, 18, 21, 23, 26, 29, 31 and 37. Each has its own cell,
     * so they are linked and cached separately.
     */
    private static MethodType siteType3() {
        return MethodType.methodType( String.class, new Class[] { Object.class } );
    }



    /**
     * Slot 4, with call type (Object,int)StringBuilder. It returns a builder so the constructor
     * can pass it straight to slot 3.
     */
    private static StringBuilder appendCount( Object target, int value ) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get( 4 );
        if ( linked == null ) {
            try {
                linked = CallSiteLinkage.store( 4,
                    CallSiteLinkage.linkSite( bootstrapHandle(), MethodHandles.lookup(), "", siteType4(), "" ),
                    null );
            } catch ( LinkageError error ) {
                linked = CallSiteLinkage.store( 4, null, error );
            }
        }
        try {
            return (StringBuilder) ( (CallSite) linked.get() ).getTarget().invokeExact( target, value );
        } catch ( Throwable thrown ) {
            throw CallSiteLinkage.rethrowUnchecked( thrown );
        }
    }

    /**
     * Shared by the seven slots that append an int to a builder: 4, 12, 22, 24, 27, 32 and 38.
     */
    private static MethodType siteType4() {
        return MethodType.methodType( StringBuilder.class, new Class[] { Object.class, int.class } );
    }



    /**
     * Slot 5, with call type (Object,int)void. download passes it the connection and 60000.
     */
    private static void setConnectTimeout( Object target, int value ) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get( 5 );
        if ( linked == null ) {
            try {
                linked = CallSiteLinkage.store( 5,
                    CallSiteLinkage.linkSite( bootstrapHandle(), MethodHandles.lookup(), "", siteType5(), "" ),
                    null );
            } catch ( LinkageError error ) {
                linked = CallSiteLinkage.store( 5, null, error );
            }
        }
        try {
            ( (CallSite) linked.get() ).getTarget().invokeExact( target, value );
        } catch ( Throwable thrown ) {
            throw CallSiteLinkage.rethrowUnchecked( thrown );
        }
    }

    /**
     * Shared by slots 5 and 7. Both take the connection and an int and return nothing.
     */
    private static MethodType siteType5() {
        return MethodType.methodType( void.class, new Class[] { Object.class, int.class } );
    }



    /**
     * Slot 6, with call type (Object)URLConnection. download casts its result to
     * HttpsURLConnection immediately.
     */
    private static URLConnection openConnection( Object target ) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get( 6 );
        if ( linked == null ) {
            try {
                linked = CallSiteLinkage.store( 6,
                    CallSiteLinkage.linkSite( bootstrapHandle(), MethodHandles.lookup(), "", siteType6(), "" ),
                    null );
            } catch ( LinkageError error ) {
                linked = CallSiteLinkage.store( 6, null, error );
            }
        }
        try {
            return (URLConnection) ( (CallSite) linked.get() ).getTarget().invokeExact( target );
        } catch ( Throwable thrown ) {
            throw CallSiteLinkage.rethrowUnchecked( thrown );
        }
    }

    /**
     * Used only by slot 6.
     */
    private static MethodType siteType6() {
        return MethodType.methodType( URLConnection.class, new Class[] { Object.class } );
    }



    /**
     * Slot 7 reuses siteType5 but has its own cell, so it is linked and cached independently of
     * slot 5.
     */
    private static void setReadTimeout( Object target, int value ) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get( 7 );
        if ( linked == null ) {
            try {
                linked = CallSiteLinkage.store( 7,
                    CallSiteLinkage.linkSite( bootstrapHandle(), MethodHandles.lookup(), "", siteType5(), "" ),
                    null );
            } catch ( LinkageError error ) {
                linked = CallSiteLinkage.store( 7, null, error );
            }
        }
        try {
            ( (CallSite) linked.get() ).getTarget().invokeExact( target, value );
        } catch ( Throwable thrown ) {
            throw CallSiteLinkage.rethrowUnchecked( thrown );
        }
    }

    /**
     * Slot 8, with call type (Object,boolean)void. download passes false before connecting.
     */
    private static void setUseCaches( Object target, boolean value ) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get( 8 );
        if ( linked == null ) {
            try {
                linked = CallSiteLinkage.store( 8,
                    CallSiteLinkage.linkSite( bootstrapHandle(), MethodHandles.lookup(), "", siteType7(), "" ),
                    null );
            } catch ( LinkageError error ) {
                linked = CallSiteLinkage.store( 8, null, error );
            }
        }
        try {
            ( (CallSite) linked.get() ).getTarget().invokeExact( target, value );
        } catch ( Throwable thrown ) {
            throw CallSiteLinkage.rethrowUnchecked( thrown );
        }
    }

    /**
     * Used only by slot 8.
     */
    private static MethodType siteType7() {
        return MethodType.methodType( void.class, new Class[] { Object.class, boolean.class } );
    }



    /**
     * Slot 9, with call type (Object,Object,Object)void. It is called with the connection, a
     * header name and a header value, only when the offset is positive.
     */
    private static void setRequestProperty( Object target, Object key, Object value ) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get( 9 );
        if ( linked == null ) {
            try {
                linked = CallSiteLinkage.store( 9,
                    CallSiteLinkage.linkSite( bootstrapHandle(), MethodHandles.lookup(), "", siteType8(), "" ),
                    null );
            } catch ( LinkageError error ) {
                linked = CallSiteLinkage.store( 9, null, error );
            }
        }
        try {
            ( (CallSite) linked.get() ).getTarget().invokeExact( target, key, value );
        } catch ( Throwable thrown ) {
            throw CallSiteLinkage.rethrowUnchecked( thrown );
        }
    }

    /**
     * Used only by slot 9.
     */
    private static MethodType siteType8() {
        return MethodType.methodType( void.class, new Class[] { Object.class, Object.class, Object.class } );
    }



    /**
     * Slot 10, with call type (Object)String. It produces the final header text from the builder
     * chain built on slots 12 and 11.
     */
    private static String rangeHeaderValue( Object target ) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get( 10 );
        if ( linked == null ) {
            try {
                linked = CallSiteLinkage.store( 10,
                    CallSiteLinkage.linkSite( bootstrapHandle(), MethodHandles.lookup(), "", siteType3(), "" ),
                    null );
            } catch ( LinkageError error ) {
                linked = CallSiteLinkage.store( 10, null, error );
            }
        }
        try {
            return (String) ( (CallSite) linked.get() ).getTarget().invokeExact( target );
        } catch ( Throwable thrown ) {
            throw CallSiteLinkage.rethrowUnchecked( thrown );
        }
    }

    /**
     * Slot 11, with call type (Object,Object)StringBuilder. In the header chain it runs after slot
     * 12, because its first argument is the result of that call.
     */
    private static StringBuilder appendRangeSuffix( Object target, Object textPart ) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get( 11 );
        if ( linked == null ) {
            try {
                linked = CallSiteLinkage.store( 11,
                    CallSiteLinkage.linkSite( bootstrapHandle(), MethodHandles.lookup(), "", siteType9(), "" ),
                    null );
            } catch ( LinkageError error ) {
                linked = CallSiteLinkage.store( 11, null, error );
            }
        }
        try {
            return (StringBuilder) ( (CallSite) linked.get() ).getTarget().invokeExact( target, textPart );
        } catch ( Throwable thrown ) {
            throw CallSiteLinkage.rethrowUnchecked( thrown );
        }
    }

    /**
     * Shared by the four slots that append an object to a builder: 11, 15, 19 and 30.
     */
    private static MethodType siteType9() {
        return MethodType.methodType( StringBuilder.class, new Class[] { Object.class, Object.class } );
    }



    /**
     * Slot 12, the first append in the header chain, which adds the int offset after the prefix.
     */
    private static StringBuilder appendRangeStart( Object target, int start ) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get( 12 );
        if ( linked == null ) {
            try {
                linked = CallSiteLinkage.store( 12,
                    CallSiteLinkage.linkSite( bootstrapHandle(), MethodHandles.lookup(), "", siteType4(), "" ),
                    null );
            } catch ( LinkageError error ) {
                linked = CallSiteLinkage.store( 12, null, error );
            }
        }
        try {
            return (StringBuilder) ( (CallSite) linked.get() ).getTarget().invokeExact( target, start );
        } catch ( Throwable thrown ) {
            throw CallSiteLinkage.rethrowUnchecked( thrown );
        }
    }



    /**
     * Slot 13, with call type (Object)Map. It returns a raw Map, so download handles it as a plain
     * object in the log chain.
     */
    private static Map getHeaderFields( Object target ) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get( 13 );
        if ( linked == null ) {
            try {
                linked = CallSiteLinkage.store( 13,
                    CallSiteLinkage.linkSite( bootstrapHandle(), MethodHandles.lookup(), "", siteType10(), "" ),
                    null );
            } catch ( LinkageError error ) {
                linked = CallSiteLinkage.store( 13, null, error );
            }
        }
        try {
            return (Map) ( (CallSite) linked.get() ).getTarget().invokeExact( target );
        } catch ( Throwable thrown ) {
            throw CallSiteLinkage.rethrowUnchecked( thrown );
        }
    }

    /**
     * Shared by slots 13 and 28.
     */
    private static MethodType siteType10() {
        return MethodType.methodType( Map.class, new Class[] { Object.class } );
    }



    /**
     * Slot 14, which turns the request-side header builder into log text.
     */
    private static String headersLogText( Object target ) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get( 14 );
        if ( linked == null ) {
            try {
                linked = CallSiteLinkage.store( 14,
                    CallSiteLinkage.linkSite( bootstrapHandle(), MethodHandles.lookup(), "", siteType3(), "" ),
                    null );
            } catch ( LinkageError error ) {
                linked = CallSiteLinkage.store( 14, null, error );
            }
        }
        try {
            return (String) ( (CallSite) linked.get() ).getTarget().invokeExact( target );
        } catch ( Throwable thrown ) {
            throw CallSiteLinkage.rethrowUnchecked( thrown );
        }
    }

    /**
     * Slot 15, which appends the first header map to a builder.
     */
    private static StringBuilder appendHeaders( Object target, Object headers ) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get( 15 );
        if ( linked == null ) {
            try {
                linked = CallSiteLinkage.store( 15,
                    CallSiteLinkage.linkSite( bootstrapHandle(), MethodHandles.lookup(), "", siteType9(), "" ),
                    null );
            } catch ( LinkageError error ) {
                linked = CallSiteLinkage.store( 15, null, error );
            }
        }
        try {
            return (StringBuilder) ( (CallSite) linked.get() ).getTarget().invokeExact( target, headers );
        } catch ( Throwable thrown ) {
            throw CallSiteLinkage.rethrowUnchecked( thrown );
        }
    }



    /**
     * Slot 16, with call type (Object)void. download calls it after the request properties are set
     * and before any status or length is read.
     */
    private static void connect( Object target ) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get( 16 );
        if ( linked == null ) {
            try {
                linked = CallSiteLinkage.store( 16,
                    CallSiteLinkage.linkSite( bootstrapHandle(), MethodHandles.lookup(), "", siteType11(), "" ),
                    null );
            } catch ( LinkageError error ) {
                linked = CallSiteLinkage.store( 16, null, error );
            }
        }
        try {
            ( (CallSite) linked.get() ).getTarget().invokeExact( target );
        } catch ( Throwable thrown ) {
            throw CallSiteLinkage.rethrowUnchecked( thrown );
        }
    }

    /**
     * Shared by the eight no-result slots: 16, 36, 39, 41, 42, 43, 45 and 46.
     */
    private static MethodType siteType11() {
        return MethodType.methodType( void.class, new Class[] { Object.class } );
    }



    /**
     * Slot 17, with call type (Object)String. Its result is only logged and is not checked.
     */
    private static String getContentType( Object target ) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get( 17 );
        if ( linked == null ) {
            try {
                linked = CallSiteLinkage.store( 17,
                    CallSiteLinkage.linkSite( bootstrapHandle(), MethodHandles.lookup(), "", siteType3(), "" ),
                    null );
            } catch ( LinkageError error ) {
                linked = CallSiteLinkage.store( 17, null, error );
            }
        }
        try {
            return (String) ( (CallSite) linked.get() ).getTarget().invokeExact( target );
        } catch ( Throwable thrown ) {
            throw CallSiteLinkage.rethrowUnchecked( thrown );
        }
    }



    /**
     * Slot 18, which turns the content type builder into log text.
     */
    private static String contentTypeLogText( Object target ) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get( 18 );
        if ( linked == null ) {
            try {
                linked = CallSiteLinkage.store( 18,
                    CallSiteLinkage.linkSite( bootstrapHandle(), MethodHandles.lookup(), "", siteType3(), "" ),
                    null );
            } catch ( LinkageError error ) {
                linked = CallSiteLinkage.store( 18, null, error );
            }
        }
        try {
            return (String) ( (CallSite) linked.get() ).getTarget().invokeExact( target );
        } catch ( Throwable thrown ) {
            throw CallSiteLinkage.rethrowUnchecked( thrown );
        }
    }

    /**
     * Slot 19, which appends the content type string, which may be any object, to a builder.
     */
    private static StringBuilder appendContentType( Object target, Object contentType ) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get( 19 );
        if ( linked == null ) {
            try {
                linked = CallSiteLinkage.store( 19,
                    CallSiteLinkage.linkSite( bootstrapHandle(), MethodHandles.lookup(), "", siteType9(), "" ),
                    null );
            } catch ( LinkageError error ) {
                linked = CallSiteLinkage.store( 19, null, error );
            }
        }
        try {
            return (StringBuilder) ( (CallSite) linked.get() ).getTarget().invokeExact( target, contentType );
        } catch ( Throwable thrown ) {
            throw CallSiteLinkage.rethrowUnchecked( thrown );
        }
    }



    /**
     * Slot 20, with call type (Object)int. Its result drives both the 2xx check and the 206 check
     * in download.
     */
    private static int getResponseCode( Object target ) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get( 20 );
        if ( linked == null ) {
            try {
                linked = CallSiteLinkage.store( 20,
                    CallSiteLinkage.linkSite( bootstrapHandle(), MethodHandles.lookup(), "", siteType12(), "" ),
                    null );
            } catch ( LinkageError error ) {
                linked = CallSiteLinkage.store( 20, null, error );
            }
        }
        try {
            return (int) ( (CallSite) linked.get() ).getTarget().invokeExact( target );
        } catch ( Throwable thrown ) {
            throw CallSiteLinkage.rethrowUnchecked( thrown );
        }
    }

    /**
     * Shared by slots 20 and 25.
     */
    private static MethodType siteType12() {
        return MethodType.methodType( int.class, new Class[] { Object.class } );
    }



    /**
     * Slot 21, which turns the status code builder into log text.
     */
    private static String responseCodeLogText( Object target ) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get( 21 );
        if ( linked == null ) {
            try {
                linked = CallSiteLinkage.store( 21,
                    CallSiteLinkage.linkSite( bootstrapHandle(), MethodHandles.lookup(), "", siteType3(), "" ),
                    null );
            } catch ( LinkageError error ) {
                linked = CallSiteLinkage.store( 21, null, error );
            }
        }
        try {
            return (String) ( (CallSite) linked.get() ).getTarget().invokeExact( target );
        } catch ( Throwable thrown ) {
            throw CallSiteLinkage.rethrowUnchecked( thrown );
        }
    }

    /**
     * Slot 22, which appends the status code to the log builder.
     */
    private static StringBuilder appendResponseCode( Object target, int responseCode ) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get( 22 );
        if ( linked == null ) {
            try {
                linked = CallSiteLinkage.store( 22,
                    CallSiteLinkage.linkSite( bootstrapHandle(), MethodHandles.lookup(), "", siteType4(), "" ),
                    null );
            } catch ( LinkageError error ) {
                linked = CallSiteLinkage.store( 22, null, error );
            }
        }
        try {
            return (StringBuilder) ( (CallSite) linked.get() ).getTarget().invokeExact( target, responseCode );
        } catch ( Throwable thrown ) {
            throw CallSiteLinkage.rethrowUnchecked( thrown );
        }
    }



    /**
     * Slot 23, which produces the message for the exception thrown on a status outside 2xx.
     */
    private static String errorMessage( Object target ) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get( 23 );
        if ( linked == null ) {
            try {
                linked = CallSiteLinkage.store( 23,
                    CallSiteLinkage.linkSite( bootstrapHandle(), MethodHandles.lookup(), "", siteType3(), "" ),
                    null );
            } catch ( LinkageError error ) {
                linked = CallSiteLinkage.store( 23, null, error );
            }
        }
        try {
            return (String) ( (CallSite) linked.get() ).getTarget().invokeExact( target );
        } catch ( Throwable thrown ) {
            throw CallSiteLinkage.rethrowUnchecked( thrown );
        }
    }

    /**
     * Slot 24, which appends the rejected status to the error builder.
     */
    private static StringBuilder appendResponseCodeError( Object target, int responseCode ) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get( 24 );
        if ( linked == null ) {
            try {
                linked = CallSiteLinkage.store( 24,
                    CallSiteLinkage.linkSite( bootstrapHandle(), MethodHandles.lookup(), "", siteType4(), "" ),
                    null );
            } catch ( LinkageError error ) {
                linked = CallSiteLinkage.store( 24, null, error );
            }
        }
        try {
            return (StringBuilder) ( (CallSite) linked.get() ).getTarget().invokeExact( target, responseCode );
        } catch ( Throwable thrown ) {
            throw CallSiteLinkage.rethrowUnchecked( thrown );
        }
    }



    /**
     * Slot 25, with call type (Object)int. A result of zero or less makes download throw before
     * opening the file.
     */
    private static int getContentLength( Object target ) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get( 25 );
        if ( linked == null ) {
            try {
                linked = CallSiteLinkage.store( 25,
                    CallSiteLinkage.linkSite( bootstrapHandle(), MethodHandles.lookup(), "", siteType12(), "" ),
                    null );
            } catch ( LinkageError error ) {
                linked = CallSiteLinkage.store( 25, null, error );
            }
        }
        try {
            return (int) ( (CallSite) linked.get() ).getTarget().invokeExact( target );
        } catch ( Throwable thrown ) {
            throw CallSiteLinkage.rethrowUnchecked( thrown );
        }
    }



    /**
     * Slot 26, which turns the length builder into log text.
     */
    private static String contentLengthLogText( Object target ) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get( 26 );
        if ( linked == null ) {
            try {
                linked = CallSiteLinkage.store( 26,
                    CallSiteLinkage.linkSite( bootstrapHandle(), MethodHandles.lookup(), "", siteType3(), "" ),
                    null );
            } catch ( LinkageError error ) {
                linked = CallSiteLinkage.store( 26, null, error );
            }
        }
        try {
            return (String) ( (CallSite) linked.get() ).getTarget().invokeExact( target );
        } catch ( Throwable thrown ) {
            throw CallSiteLinkage.rethrowUnchecked( thrown );
        }
    }

    /**
     * Slot 27, which appends the reported length to the log builder.
     */
    private static StringBuilder appendContentLength( Object target, int contentLength ) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get( 27 );
        if ( linked == null ) {
            try {
                linked = CallSiteLinkage.store( 27,
                    CallSiteLinkage.linkSite( bootstrapHandle(), MethodHandles.lookup(), "", siteType4(), "" ),
                    null );
            } catch ( LinkageError error ) {
                linked = CallSiteLinkage.store( 27, null, error );
            }
        }
        try {
            return (StringBuilder) ( (CallSite) linked.get() ).getTarget().invokeExact( target, contentLength );
        } catch ( Throwable thrown ) {
            throw CallSiteLinkage.rethrowUnchecked( thrown );
        }
    }



    /**
     * Slot 28, also typed (Object)Map. Its result replaces the earlier headerFields value.
     */
    private static Map getResponseHeaderFields( Object target ) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get( 28 );
        if ( linked == null ) {
            try {
                linked = CallSiteLinkage.store( 28,
                    CallSiteLinkage.linkSite( bootstrapHandle(), MethodHandles.lookup(), "", siteType10(), "" ),
                    null );
            } catch ( LinkageError error ) {
                linked = CallSiteLinkage.store( 28, null, error );
            }
        }
        try {
            return (Map) ( (CallSite) linked.get() ).getTarget().invokeExact( target );
        } catch ( Throwable thrown ) {
            throw CallSiteLinkage.rethrowUnchecked( thrown );
        }
    }



    /**
     * Slot 29, which turns the response header builder into log text.
     */
    private static String bodyHeadersLogText( Object target ) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get( 29 );
        if ( linked == null ) {
            try {
                linked = CallSiteLinkage.store( 29,
                    CallSiteLinkage.linkSite( bootstrapHandle(), MethodHandles.lookup(), "", siteType3(), "" ),
                    null );
            } catch ( LinkageError error ) {
                linked = CallSiteLinkage.store( 29, null, error );
            }
        }
        try {
            return (String) ( (CallSite) linked.get() ).getTarget().invokeExact( target );
        } catch ( Throwable thrown ) {
            throw CallSiteLinkage.rethrowUnchecked( thrown );
        }
    }

    /**
     * Slot 30, which appends the second header map to a builder.
     */
    private static StringBuilder appendBodyHeaders( Object target, Object headers ) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get( 30 );
        if ( linked == null ) {
            try {
                linked = CallSiteLinkage.store( 30,
                    CallSiteLinkage.linkSite( bootstrapHandle(), MethodHandles.lookup(), "", siteType9(), "" ),
                    null );
            } catch ( LinkageError error ) {
                linked = CallSiteLinkage.store( 30, null, error );
            }
        }
        try {
            return (StringBuilder) ( (CallSite) linked.get() ).getTarget().invokeExact( target, headers );
        } catch ( Throwable thrown ) {
            throw CallSiteLinkage.rethrowUnchecked( thrown );
        }
    }



    /**
     * Slot 31, which produces the message for the exception thrown on a length of zero or less.
     */
    private static String lengthErrorMessage( Object target ) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get( 31 );
        if ( linked == null ) {
            try {
                linked = CallSiteLinkage.store( 31,
                    CallSiteLinkage.linkSite( bootstrapHandle(), MethodHandles.lookup(), "", siteType3(), "" ),
                    null );
            } catch ( LinkageError error ) {
                linked = CallSiteLinkage.store( 31, null, error );
            }
        }
        try {
            return (String) ( (CallSite) linked.get() ).getTarget().invokeExact( target );
        } catch ( Throwable thrown ) {
            throw CallSiteLinkage.rethrowUnchecked( thrown );
        }
    }

    /**
     * Slot 32, which appends the rejected length to the error builder.
     */
    private static StringBuilder appendLengthError( Object target, int contentLength ) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get( 32 );
        if ( linked == null ) {
            try {
                linked = CallSiteLinkage.store( 32,
                    CallSiteLinkage.linkSite( bootstrapHandle(), MethodHandles.lookup(), "", siteType4(), "" ),
                    null );
            } catch ( LinkageError error ) {
                linked = CallSiteLinkage.store( 32, null, error );
            }
        }
        try {
            return (StringBuilder) ( (CallSite) linked.get() ).getTarget().invokeExact( target, contentLength );
        } catch ( Throwable thrown ) {
            throw CallSiteLinkage.rethrowUnchecked( thrown );
        }
    }



    /**
     * Slot 33, with call type (Object)InputStream. download calls it only after the status and
     * length checks pass.
     */
    private static InputStream getInputStream( Object target ) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get( 33 );
        if ( linked == null ) {
            try {
                linked = CallSiteLinkage.store( 33,
                    CallSiteLinkage.linkSite( bootstrapHandle(), MethodHandles.lookup(), "", siteType13(), "" ),
                    null );
            } catch ( LinkageError error ) {
                linked = CallSiteLinkage.store( 33, null, error );
            }
        }
        try {
            return (InputStream) ( (CallSite) linked.get() ).getTarget().invokeExact( target );
        } catch ( Throwable thrown ) {
            throw CallSiteLinkage.rethrowUnchecked( thrown );
        }
    }

    /**
     * Used only by slot 33.
     */
    private static MethodType siteType13() {
        return MethodType.methodType( InputStream.class, new Class[] { Object.class } );
    }



    /**
     * Slot 34, with call type (Object,byte[])int. The loop treats -1 and 0 as the end and any
     * positive value as a byte count.
     */
    private static int streamRead( Object target, byte[] buffer ) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get( 34 );
        if ( linked == null ) {
            try {
                linked = CallSiteLinkage.store( 34,
                    CallSiteLinkage.linkSite( bootstrapHandle(), MethodHandles.lookup(), "", siteType14(), "" ),
                    null );
            } catch ( LinkageError error ) {
                linked = CallSiteLinkage.store( 34, null, error );
            }
        }
        try {
            return (int) ( (CallSite) linked.get() ).getTarget().invokeExact( target, buffer );
        } catch ( Throwable thrown ) {
            throw CallSiteLinkage.rethrowUnchecked( thrown );
        }
    }

    /**
     * Used only by slot 34.
     */
    private static MethodType siteType14() {
        return MethodType.methodType( int.class, new Class[] { Object.class, byte[].class } );
    }



    /**
     * Slot 35, with call type (Object,byte[],int,int)void. download always passes offset 0 and the
     * count from the last read.
     */
    private static void streamWrite( Object target, byte[] buffer, int offset, int length ) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get( 35 );
        if ( linked == null ) {
            try {
                linked = CallSiteLinkage.store( 35,
                    CallSiteLinkage.linkSite( bootstrapHandle(), MethodHandles.lookup(), "", siteType15(), "" ),
                    null );
            } catch ( LinkageError error ) {
                linked = CallSiteLinkage.store( 35, null, error );
            }
        }
        try {
            ( (CallSite) linked.get() ).getTarget().invokeExact( target, buffer, offset, length );
        } catch ( Throwable thrown ) {
            throw CallSiteLinkage.rethrowUnchecked( thrown );
        }
    }

    /**
     * Used only by slot 35.
     */
    private static MethodType siteType15() {
        return MethodType.methodType( void.class, new Class[] { Object.class, byte[].class, int.class, int.class } );
    }



    /**
     * Slot 36, called after each write and before the offset is raised.
     */
    private static void flushOutput( Object target ) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get( 36 );
        if ( linked == null ) {
            try {
                linked = CallSiteLinkage.store( 36,
                    CallSiteLinkage.linkSite( bootstrapHandle(), MethodHandles.lookup(), "", siteType11(), "" ),
                    null );
            } catch ( LinkageError error ) {
                linked = CallSiteLinkage.store( 36, null, error );
            }
        }
        try {
            ( (CallSite) linked.get() ).getTarget().invokeExact( target );
        } catch ( Throwable thrown ) {
            throw CallSiteLinkage.rethrowUnchecked( thrown );
        }
    }



    /**
     * Slot 37, which turns the per-pass progress builder into log text.
     */
    private static String progressLogText( Object target ) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get( 37 );
        if ( linked == null ) {
            try {
                linked = CallSiteLinkage.store( 37,
                    CallSiteLinkage.linkSite( bootstrapHandle(), MethodHandles.lookup(), "", siteType3(), "" ),
                    null );
            } catch ( LinkageError error ) {
                linked = CallSiteLinkage.store( 37, null, error );
            }
        }
        try {
            return (String) ( (CallSite) linked.get() ).getTarget().invokeExact( target );
        } catch ( Throwable thrown ) {
            throw CallSiteLinkage.rethrowUnchecked( thrown );
        }
    }

    /**
     * Slot 38, which appends the current offset to the progress builder.
     */
    private static StringBuilder appendProgress( Object target, int value ) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get( 38 );
        if ( linked == null ) {
            try {
                linked = CallSiteLinkage.store( 38,
                    CallSiteLinkage.linkSite( bootstrapHandle(), MethodHandles.lookup(), "", siteType4(), "" ),
                    null );
            } catch ( LinkageError error ) {
                linked = CallSiteLinkage.store( 38, null, error );
            }
        }
        try {
            return (StringBuilder) ( (CallSite) linked.get() ).getTarget().invokeExact( target, value );
        } catch ( Throwable thrown ) {
            throw CallSiteLinkage.rethrowUnchecked( thrown );
        }
    }



    /**
     * Slot 39, which closes the file after a loop failure. Its own failure is attached as
     * suppressed by slot 40.
     */
    private static void closeOutputAfterError( Object target ) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get( 39 );
        if ( linked == null ) {
            try {
                linked = CallSiteLinkage.store( 39,
                    CallSiteLinkage.linkSite( bootstrapHandle(), MethodHandles.lookup(), "", siteType11(), "" ),
                    null );
            } catch ( LinkageError error ) {
                linked = CallSiteLinkage.store( 39, null, error );
            }
        }
        try {
            ( (CallSite) linked.get() ).getTarget().invokeExact( target );
        } catch ( Throwable thrown ) {
            throw CallSiteLinkage.rethrowUnchecked( thrown );
        }
    }

    /**
     * Slot 40, with call type (Object,Object)void. It receives the recorded loop failure and then
     * the close error.
     */
    private static void addSuppressedToOutput( Object target, Object exception ) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get( 40 );
        if ( linked == null ) {
            try {
                linked = CallSiteLinkage.store( 40,
                    CallSiteLinkage.linkSite( bootstrapHandle(), MethodHandles.lookup(), "", siteType16(), "" ),
                    null );
            } catch ( LinkageError error ) {
                linked = CallSiteLinkage.store( 40, null, error );
            }
        }
        try {
            ( (CallSite) linked.get() ).getTarget().invokeExact( target, exception );
        } catch ( Throwable thrown ) {
            throw CallSiteLinkage.rethrowUnchecked( thrown );
        }
    }

    /**
     * Shared by slots 40 and 44.
     */
    private static MethodType siteType16() {
        return MethodType.methodType( void.class, new Class[] { Object.class, Object.class } );
    }



    /**
     * Slot 41, which closes the file on the branch where no loop failure was recorded.
     */
    private static void closeOutputOnFailure( Object target ) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get( 41 );
        if ( linked == null ) {
            try {
                linked = CallSiteLinkage.store( 41,
                    CallSiteLinkage.linkSite( bootstrapHandle(), MethodHandles.lookup(), "", siteType11(), "" ),
                    null );
            } catch ( LinkageError error ) {
                linked = CallSiteLinkage.store( 41, null, error );
            }
        }
        try {
            ( (CallSite) linked.get() ).getTarget().invokeExact( target );
        } catch ( Throwable thrown ) {
            throw CallSiteLinkage.rethrowUnchecked( thrown );
        }
    }



    /**
     * Slot 42, which closes the file on the normal path, before the input stream is closed.
     */
    private static void closeOutput( Object target ) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get( 42 );
        if ( linked == null ) {
            try {
                linked = CallSiteLinkage.store( 42,
                    CallSiteLinkage.linkSite( bootstrapHandle(), MethodHandles.lookup(), "", siteType11(), "" ),
                    null );
            } catch ( LinkageError error ) {
                linked = CallSiteLinkage.store( 42, null, error );
            }
        }
        try {
            ( (CallSite) linked.get() ).getTarget().invokeExact( target );
        } catch ( Throwable thrown ) {
            throw CallSiteLinkage.rethrowUnchecked( thrown );
        }
    }



    /**
     * Slot 43, which closes the input after a failure in the file block. Its own failure goes to
     * slot 44.
     */
    private static void closeInputAfterError( Object target ) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get( 43 );
        if ( linked == null ) {
            try {
                linked = CallSiteLinkage.store( 43,
                    CallSiteLinkage.linkSite( bootstrapHandle(), MethodHandles.lookup(), "", siteType11(), "" ),
                    null );
            } catch ( LinkageError error ) {
                linked = CallSiteLinkage.store( 43, null, error );
            }
        }
        try {
            ( (CallSite) linked.get() ).getTarget().invokeExact( target );
        } catch ( Throwable thrown ) {
            throw CallSiteLinkage.rethrowUnchecked( thrown );
        }
    }

    /**
     * Slot 44, which attaches an input close error to the recorded file block failure.
     */
    private static void addSuppressedToInput( Object target, Object exception ) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get( 44 );
        if ( linked == null ) {
            try {
                linked = CallSiteLinkage.store( 44,
                    CallSiteLinkage.linkSite( bootstrapHandle(), MethodHandles.lookup(), "", siteType16(), "" ),
                    null );
            } catch ( LinkageError error ) {
                linked = CallSiteLinkage.store( 44, null, error );
            }
        }
        try {
            ( (CallSite) linked.get() ).getTarget().invokeExact( target, exception );
        } catch ( Throwable thrown ) {
            throw CallSiteLinkage.rethrowUnchecked( thrown );
        }
    }



    /**
     * Slot 45, which closes the input on the branch where no file block failure was recorded.
     */
    private static void closeInputOnFailure( Object target ) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get( 45 );
        if ( linked == null ) {
            try {
                linked = CallSiteLinkage.store( 45,
                    CallSiteLinkage.linkSite( bootstrapHandle(), MethodHandles.lookup(), "", siteType11(), "" ),
                    null );
            } catch ( LinkageError error ) {
                linked = CallSiteLinkage.store( 45, null, error );
            }
        }
        try {
            ( (CallSite) linked.get() ).getTarget().invokeExact( target );
        } catch ( Throwable thrown ) {
            throw CallSiteLinkage.rethrowUnchecked( thrown );
        }
    }



    /**
     * Slot 46, which closes the input on the success path, just before download returns.
     */
    private static void closeInput( Object target ) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get( 46 );
        if ( linked == null ) {
            try {
                linked = CallSiteLinkage.store( 46,
                    CallSiteLinkage.linkSite( bootstrapHandle(), MethodHandles.lookup(), "", siteType11(), "" ),
                    null );
            } catch ( LinkageError error ) {
                linked = CallSiteLinkage.store( 46, null, error );
            }
        }
        try {
            ( (CallSite) linked.get() ).getTarget().invokeExact( target );
        } catch ( Throwable thrown ) {
            throw CallSiteLinkage.rethrowUnchecked( thrown );
        }
    }

    /**
     * An immutable entry for one slot, holding either a linked value or the LinkageError that
     * linking raised. Every store call in this class passes exactly one of the two as null.
     */
    private static final class CallSiteLinkage {

        /**
         * 47 cells, indexes 0 to 46: one per wrapper plus index 1 for the bootstrap handle. A new
         * wrapper needs an unused index and a larger array.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>( 47 );
        final Object value;
        final LinkageError failure;

        CallSiteLinkage( Object value, LinkageError failure ) {
            this.value = value;
            this.failure = failure;
        }

        static CallSiteLinkage store( int index, Object value, LinkageError failure ) {
            // compareAndSet only fills an empty cell, so in a race the first entry wins and every
            // caller gets it back from the read that follows. A cached failure is therefore never
            // replaced by a later success.
            cells.compareAndSet( index, null, new CallSiteLinkage( value, failure ) );
            return cells.get( index );
        }

        Object get() {
            // A failed slot throws the same error object on every call, so callers see the
            // original linkage failure each time.
            if ( failure != null ) {
                throw failure;
            }
            return value;
        }

        static Object linkSite( MethodHandle handle, Object... args ) {
            try {
                // Calls the bootstrap handle with lookup, name, site type and data, in the order
                // siteType0 declares.
                Object result = handle.invokeWithArguments( args );
                if ( !( result instanceof CallSite ) ) {
                    throw new ClassCastException();
                }
                // args[2] is the requested site type. A target of any other type would fail later
                // at invokeExact, so the mismatch is reported here at link time.
                if ( !( (CallSite) result ).getTarget().type().equals( args[ 2 ] ) ) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch ( Error e ) {
                throw e;
            } catch ( Throwable t ) {
                throw new BootstrapMethodError( t );
            }
        }

        static Object constant( MethodHandle handle, Object... args ) {
            try {
                // Requires a handle that takes at least two parameters and whose first is a
                // Lookup. Anything else is rejected before the handle is invoked.
                if ( handle.type().parameterCount() < 2
                        || handle.type().parameterType( 0 ) != MethodHandles.Lookup.class ) {
                    throw new BootstrapMethodError();
                }
                // The handle's result goes through an identity handle for the class in args[2].
                // invoke adapts it, so it is cast or unboxed to that type or fails.
                return MethodHandles.identity( (Class<?>) args[ 2 ] ).invoke( handle.invokeWithArguments( args ) );
            } catch ( Error e ) {
                throw e;
            } catch ( Throwable t ) {
                throw new BootstrapMethodError( t );
            }
        }

        /**
         * Maps a reflective lookup failure to the LinkageError that a failed link would raise, so
         * slot 1 can cache it like any other linkage error.
         */
        static LinkageError toLinkageError( ReflectiveOperationException failure ) {
            // A cause that is already a LinkageError is returned as it is and gets no new cause.
            if ( failure.getCause() instanceof LinkageError ) {
                return (LinkageError) failure.getCause();
            }
            // IncompatibleClassChangeError is the fallback. The checks below replace it for
            // IllegalAccessException, NoSuchMethodException and NoSuchFieldException, and each
            // keeps the original message.
            LinkageError error = new IncompatibleClassChangeError( failure.getMessage() );
            if ( failure instanceof IllegalAccessException ) {
                error = new IllegalAccessError( failure.getMessage() );
            }
            if ( failure instanceof NoSuchMethodException ) {
                error = new NoSuchMethodError( failure.getMessage() );
            }
            if ( failure instanceof NoSuchFieldException ) {
                error = new NoSuchFieldError( failure.getMessage() );
            }
            // The new error's cause is the original cause when one exists, otherwise the exception
            // itself, so the reflective detail stays in the chain.
            error.initCause( failure.getCause() == null ? failure : failure.getCause() );
            return error;
        }

        /**
         * Erasure turns the cast into a no-op, so the wrappers pass exceptions from their targets
         * through unchanged, and declaring a RuntimeException result lets them write it as throw.
         */
        @SuppressWarnings( "unchecked" )
        static <T extends Throwable> RuntimeException rethrowUnchecked( Throwable failure ) throws T {
            throw (T) failure;
        }
    }
}
