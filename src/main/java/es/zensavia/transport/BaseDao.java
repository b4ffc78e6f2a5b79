/*
 * Provides a DataSource-backed DAO base and static helpers that read BLOB values into byte arrays,
 * build a string with one entry per array element, walk an exception's cause chain, and drive a
 * JFileChooser. Many helper calls go through private wrappers that link a CallSite lazily instead
 * of calling their target directly. A bootstrap method decodes an owner class, a method name and a
 * descriptor from a char sequence and resolves them. Each wrapper stores its result, or its
 * LinkageError, in a fixed slot of one shared atomic array, and later calls reuse that slot.
 * Checked exceptions reach callers unwrapped through generic rethrow helpers.
 */
package es.zensavia.transport;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.sql.DataSource;
import javax.swing.JFileChooser;

import org.apache.commons.io.IOUtils;


public class BaseDao {

    /**
     * Must be set through setDataSource before getConnection is called, because getConnection
     * dereferences it directly.
     */
    protected DataSource dataSource;

    public final void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    protected final Connection getConnection() throws SQLException {
        // Returns whatever the DataSource supplies; nothing here keeps a reference, so closing the
        // connection is up to the caller.
        return dataSource.getConnection();
    }

    /**
     * Builds the string from decoded constants through call-site slots 0, 2, 3, 4 and 5, never
     * from the element values, so only the array length shapes the output.
     */
    public static String a(Integer [] array) {
        String result = "";
        // An empty array returns the initial value without linking or invoking any call site.
        if ( array.length > 0 ) {
            StringBuilder addLocale;
            // The builder is seeded with result and receives the opening constant through slot 0.
            append(addLocale = new StringBuilder(result), StringDecoder.decode(""));
            for ( int r = 0 , s = array.length ; r < s ; r += 1 ) {
                // The separator goes before every element but the first, so three elements give
                // opening, entry, separator, entry, separator, entry, closing, which is two
                // separators.
                if ( r != 0 ) {
                    append2(addLocale, StringDecoder.decode(""));
                }
                // one constant entry per element, not the element value
                append3(addLocale, StringDecoder.decode(""));
            }
            // The closing constant goes through slot 4, and slot 5 turns the builder into the
            // returned String.
            append4(addLocale, StringDecoder.decode(""));
            result = toString(addLocale);
        }
        return result;
    }

    /**
     * Returns null when the column's Blob is null, and otherwise the full contents of the blob's
     * binary stream.
     */
    public static byte [] a(ResultSet rs, int idx) throws SQLException, IOException {
        try {
            byte [] object = null   ;
            Blob blob ;
            if ( ( blob = rs.getBlob(idx) ) != null ) {
                // Try-with-resources closes the stream before the finally block runs, so the blob
                // is freed only after its stream is closed, even when reading fails.
                try ( InputStream is = blob.getBinaryStream() ) {
                    object = IOUtils.toByteArray(is);
                } finally {
                    blob.free();
                }
            }
            return object;
        } catch ( Throwable t ) {
            // rethrow never returns, and the throw keyword here only satisfies the compiler; the
            // original Throwable reaches the caller unwrapped, whether checked or not.
            throw rethrow(t);
        }
    }
    
    /**
     * A null blob gives an empty array rather than null, unlike the ResultSet overload. Although
     * no checked exceptions are declared, SQL and IO failures still escape unchanged through
     * rethrow.
     */
    public static byte [] a(Blob blob) {
        try {
            byte [] object =  new byte [0]  ;  
            if ( blob != null ) {
                try ( InputStream is = blob.getBinaryStream() ) {
                    object = IOUtils.toByteArray(is);
                } finally {
                    blob.free();
                }
            }
            return object;
        } catch ( Throwable t ) {
            throw rethrow(t);
        }
    }

    /** Walks the cause chain, printing every cause, and returns the last one. */
    public static Throwable rootCause(Throwable throwable) {
        Throwable target = throwable;
        Throwable cause;
        while ( ( cause = getCause(target) ) != null ) {
            // Each cause is printed through slot 15 with System.out as the first argument before
            // the walk moves on, so the starting throwable itself is never printed.
            print(System.out, cause);
            target = cause;
        }
        
        // target starts as throwable and is only replaced by non-null causes, so it can be null
        // only when throwable is null, and then both branches give null.
        return ( target != null ) ? target : throwable;
    }
    
    public static File chooseFile(String header) {
        JFileChooser chooser =  new JFileChooser()   ;  
        // The chooser and the DIRECTORIES_ONLY constant are passed through call-site slot 16, and
        // the dialog result comes from slot 17.
        setFileSelectionMode(chooser, JFileChooser.DIRECTORIES_ONLY);
        
        int returnVal ;
        // Only APPROVE_OPTION returns a file, read through slot 18; every other result throws
        // IllegalStateException.
        if ( ( returnVal = showOpenDialog(chooser, null, header) ) == JFileChooser.APPROVE_OPTION) {
            return getSelectedFile(chooser);
        } else {
            throw new IllegalStateException(StringDecoder.decode(""));
        }
    }
    
    /**
     * Bootstrap for the call sites below: decrypts the packed owner, name and
     * descriptor with the given key and links a static or virtual method.
     */
    private  static  Object bootstrap(Object lookup, Object key, Object type, Object data) {
        try {
            // Packs the first eight key chars into four ints, two per int, with the even-index
            // char in the low 16 bits. For example, chars 0x41 and 0x42 give 0x00420041. A key
            // shorter than eight chars fails with an index exception, which ends as
            // BootstrapMethodError.
            int [] keylocker =  new int [4]  ;
            char [] ksdata;
            if ( key instanceof String ) ksdata = ((String)key).toCharArray(); else { ksdata = (char [])key;} 
            keylocker[0] = ksdata [1] <<  16 |  ksdata[0];
            keylocker[1] = ksdata [3] << 16 |  ksdata[2];
            keylocker[2] = ksdata [5] << 16 | ksdata [4];
            keylocker[3] = ksdata [7] << 16 |  ksdata [6];

            char [] ago ;
            // A String is copied by toCharArray, but a char array is decoded in place, so the
            // caller's array is overwritten.
            if ( data instanceof String ) ago = ((String)data).toCharArray(); else   ago = (char []) data;

            // The four state words start at zero on every call, so the same key and data always
            // give the same decoded chars.
            int q_key0 =  0  ;
            int q_key1 =  0  ;
            int q_key2 =  0  ;
            int q_key3 =  0  ;   

            int l = ago.length;
            for ( int c = 0; c < l; c++ )
            {
                // the key stream is refreshed every eight characters
                if ( c % 8 == 0 ) {
                    // Forty-eight mixing rounds run per block of eight chars, and each round adds
                    // keylocker[round % 4] + round, so each key word is used twelve times. Int
                    // overflow simply wraps.
                    for (int round = 0; round <= 47; round++) {
                            q_key1 += q_key0 + ((q_key0 << 6) ^ (q_key0 >> 8)) + (keylocker[round % 4] + round);
                            q_key0 += q_key1 + ((q_key1 << 6) ^ (q_key1 >> 8)) + (keylocker[round % 4] + round);
                            q_key3 += q_key2 + ((q_key2 << 6) ^ (q_key2 >> 8)) + (keylocker[round % 4] + round);
                            q_key2 += q_key3 + ((q_key3 << 6) ^ (q_key3 >> 8)) + (keylocker[round % 4] + round);
                    }
                }
                
                // Even positions XOR with the high half of q_key0 or q_key2, taken by >> 16 and
                // the char cast, and odd positions XOR with the low half of q_key1 or q_key3.
                // Positions 0 and 4 share a mask, as do 1 and 5, and so on. XOR makes the same
                // routine encode and decode. The default branch cannot run, because c is never
                // negative.
                switch ( c % 8 ) {
                case 0: {
                   ago[c] = (char) (q_key0 >> 16 ^ ago[c]);
                    }break;
                case 1: {
                   ago[c] = (char) (q_key1 ^ ago[c]);
                    }break;
                case 2: {
                   ago[c] = (char) (q_key2 >> 16 ^ ago[c]);
                    }break;
                case 3: {
                   ago[c] = (char) (q_key3 ^ ago[c]);
                    }break;
                case 4: {
                   ago[c] = (char) (q_key0 >> 16 ^ ago[c]);
                    }break;
                case 5: {
                   ago[c] = (char) (q_key1 ^ ago[c]);
                    }break;
                case 6: {
                   ago[c] =(char) ( q_key2 >> 16 ^ ago[c]);
                    }break;
                case 7: {
                   ago[c] =(char) ( q_key3 ^ ago[c]);
                    }break;
                default:
                    break;
                }
            }
            
            // layout: kind, owner length, owner, name length, name, descriptor
            Class<?> clazz = Class.forName(new String(ago, 2, ago[1]));
            
            // Worked example: if the owner length ago[1] is 5, the owner is at 2..6 and the name
            // length is at 7, so ls is 8. If that length is 3, the name is at 8..10, so lo is 11
            // and the descriptor runs from 11 to the end.
            int ls = 3 + ago[1];
            int lo = ago[1] + ago[ls - 1] + 3;
            // The descriptor's class names are resolved with BaseDao's own class loader.
            MethodType mt = MethodType.fromMethodDescriptorString(new String(ago, lo, ago.length - lo), BaseDao.class.getClassLoader());
            MethodHandle seter;
            switch ( ago[0] ) {
               // 0xB8 is the invokestatic opcode
               case '\u00b8':
                // For a static target, the handle's parameters are exactly those in the
                // descriptor.
                seter = ((MethodHandles.Lookup)lookup).findStatic(clazz, new String(ago, ls, ago[ls - 1]), mt);
                break;
               default:
                // For a virtual target, the receiver becomes an extra first parameter, so the
                // call-site type must have one more argument than the descriptor.
                seter = ((MethodHandles.Lookup)lookup).findVirtual(clazz, new String(ago, ls, ago[ls - 1]), mt);
                break;
            }
            // asType adapts the resolved handle to the requested site type, for example Object
            // parameters. The constant site keeps that target fixed.
            return new ConstantCallSite(seter.asType((MethodType)type));
        } catch ( Exception e ) {throw new BootstrapMethodError();}
    }

    /**
     * T is inferred as RuntimeException at the call site, so the compiler asks for no throws
     * clause. Erasure makes the cast a no-op, so the original Throwable is thrown as it is.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T { throw (T) t; }

    /** Caches the linkage result of each call site, including failures. */
    private static final class Linkage {
    /**
     * Nineteen slots, one fixed index per wrapper: 0 to 5 and 14 to 18 here. Slot 1 holds the
     * bootstrap MethodHandle rather than a CallSite.
     */
    private static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(19);
    private final LinkageError error;
    private final Object value;
    private Linkage(   Object value, LinkageError  linkage) {
        this.value = value;
        this.error = linkage;
    }
    private static Linkage keep(int i, Object value,LinkageError ex) {
        // compareAndSet from null lets only the first writer win. Threads that lose the race drop
        // their own result and return the stored one, so concurrent first calls agree on the same
        // Linkage.
        cells.compareAndSet(i, null, new Linkage(value, ex));
        return cells.get(i);
    }
    private Object get() {
        // A stored failure is rethrown on every later get, and the site is never linked again.
        if ( error != null ) {
            throw error;
        }
        return value;
    }
    /**
     * args are passed in the order lookup, name, type, data, and args[2] must be the MethodType
     * the caller will use with invokeExact.
     */
    private static Object site(MethodHandle mh, Object... args) {
            try {
                Object object = mh.invokeWithArguments(args);
                // The result is rejected unless it is a CallSite whose target type equals args[2]
                // exactly, which guarantees that the callers' invokeExact signatures match.
                if ( ! ( object instanceof CallSite ) ) {
                throw new ClassCastException ();
            } else if ( ! ((CallSite) object).getTarget().type().equals(args[2]) ) {
            throw new WrongMethodTypeException();
        }
                return object;
            }
            catch (Error e) {
                // Errors, including BootstrapMethodError from bootstrap, pass as they are. The
                // ClassCastException and WrongMethodTypeException thrown above fall to the next
                // catch and are wrapped.
                throw e;
            }
            catch( Throwable m ) {
                throw new BootstrapMethodError(m);
            }
        }

    /**
     * Refuses handles whose first parameter is not a Lookup or that take fewer than two
     * parameters.
     */
    private static Object constant(MethodHandle bmh, Object... args) {
                try {
                    if ( bmh.type().parameterCount() < 2 || bmh.type().parameterType(0) !=  MethodHandles.Lookup.class  )
                        throw new BootstrapMethodError();
                    Object value = bmh.invokeWithArguments(args);
                    // Passing the value through identity of the class in args[2] converts it to
                    // that type, so a value of the wrong type fails here.
                    return MethodHandles.identity((Class<?>)args[2]).invoke(value);
                }
                catch (Error e) {
                        throw e;
                    }
                catch( Throwable m ) {
                        throw new BootstrapMethodError(m);
                    }
    }
    
    /**
     * Maps reflective lookup failures to the matching LinkageError. A cause that is already a
     * LinkageError is returned as it is, and any other exception type becomes
     * IncompatibleClassChangeError.
     */
    private static LinkageError failure(ReflectiveOperationException ex) {
        if ( ex.getCause() instanceof LinkageError )
            return (LinkageError) ex.getCause();
        LinkageError error = new IncompatibleClassChangeError(ex.getMessage());
        if ( ex instanceof IllegalAccessException )
            error = new IllegalAccessError(ex.getMessage());
        if ( ex instanceof NoSuchMethodException )
            error = new NoSuchMethodError(ex.getMessage());
        if ( ex instanceof NoSuchFieldException )
            error = new NoSuchFieldError(ex.getMessage());
        // The new error's cause is the exception's own cause when present, otherwise the exception
        // itself.
        error.initCause(ex.getCause() == null ? ex : ex.getCause());
        return error;
    }

    /**
     * Same unchecked rethrow as rethrow, used so that any Throwable from invokeExact reaches the
     * wrapper's caller unchanged.
     */
    private static  <T extends java.lang.Throwable> RuntimeException pass(Throwable x) throws T {
        throw (T) x;
    }
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 1 caches the bootstrap handle, so the reflective lookup happens at most once unless
        // the first attempt fails with an Error that is not a LinkageError.
        Linkage site = Linkage.cells.get(1);
        try {
            // The lookup uses bootstrapType, four Object parameters returning Object, which
            // matches the signature of bootstrap.
            if ( site == null ) site = Linkage.keep(1, MethodHandles.lookup().findStatic(BaseDao.class, "", ((MethodType)bootstrapType())), null);
        } catch ( ReflectiveOperationException e ) {
            site = Linkage.keep(1, null, Linkage.failure(e));
        } catch ( LinkageError error ) {
            site = Linkage.keep(1, null, error);
        }
        return (MethodHandle) site.get();
    }

    private static Object bootstrapType() {
            return MethodType.methodType((Class)Object.class, new Class<?>[] {Object.class, Object.class,
                Object.class, Object.class});
    }

    private static Object appendType() {
            // Two Object parameters and a StringBuilder result, so callers must cast the
            // invokeExact result to StringBuilder and pass Object-typed arguments.
            return MethodType.methodType((Class)StringBuilder.class, new Class<?>[] {Object.class, Object.class});
    }
    private static StringBuilder append(Object a0, Object a1) {
                // Every wrapper follows this pattern: read its slot, link through bootstrapHandle
                // on first use, cache the result, then invokeExact the site's target.
                Linkage site = Linkage.cells.get(0);
                try {
                    // MethodHandles.lookup() is taken here, so the target is resolved with
                    // BaseDao's access rights.
                    if ( site == null ) site = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
                } catch ( LinkageError error ) {
                        // Only LinkageError is cached, and BootstrapMethodError is one; other
                        // Errors propagate without filling the slot, so the next call tries again.
                        site = Linkage.keep(0, null, error);
                    }
                try {
                    // invokeExact needs the static argument and result types to match appendType
                    // exactly, which is why a0 and a1 are Object and the result is cast to
                    // StringBuilder.
                    return (StringBuilder) ((CallSite)site.get()).getTarget().invokeExact(a0, a1);
                } catch ( Throwable t ) {
                    throw Linkage.pass(t);
                }
    }
    private static StringBuilder append2(Object a0, Object a1) {
                // Same as append, but on slot 2, used for the separator.
                Linkage site = Linkage.cells.get(2);
                try {
                    if ( site == null ) site = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
                } catch ( LinkageError error ) {
                        site = Linkage.keep(2, null, error);
                    }
                try {
                    return (StringBuilder) ((CallSite)site.get()).getTarget().invokeExact(a0, a1);
                } catch ( Throwable t ) {
                    throw Linkage.pass(t);
                }
    }
    private static StringBuilder append3(Object a0, Object a1) {
                // Slot 3, used once per array element.
                Linkage site = Linkage.cells.get(3);
                try {
                    if ( site == null ) site = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
                } catch ( LinkageError error ) {
                        site = Linkage.keep(3, null, error);
                    }
                try {
                    return (StringBuilder) ((CallSite)site.get()).getTarget().invokeExact(a0, a1);
                } catch ( Throwable t ) {
                    throw Linkage.pass(t);
                }
    }
    private static StringBuilder append4(Object a0, Object a1) {
                // Slot 4, used for the closing constant.
                Linkage site = Linkage.cells.get(4);
                try {
                    if ( site == null ) site = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
                } catch ( LinkageError error ) {
                        site = Linkage.keep(4, null, error);
                    }
                try {
                    return (StringBuilder) ((CallSite)site.get()).getTarget().invokeExact(a0, a1);
                } catch ( Throwable t ) {
                    throw Linkage.pass(t);
                }
    }
    private static Object toStringType() {
                return MethodType.methodType((Class)String.class, new Class<?>[] {Object.class});
    }
    private static String toString(Object array) {
                // Slot 5, with the type (Object)String, used to produce the final String.
                Linkage site = Linkage.cells.get(5);
                try {
                    if ( site == null ) site = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toStringType(), ""), null);
                } catch ( LinkageError error ) {
                        site = Linkage.keep(5, null, error);
                    }
                try {
                    return (String)((CallSite)site.get()).getTarget().invokeExact(array);
                } catch ( Throwable t ) {
                    throw Linkage.pass(t);
                }
    }
    private static Object pairType() {
                // Two Object arguments and a void result, used by print.
                return MethodType.methodType(Void.TYPE, Object.class, Object.class);
    }
    private static Object causeType() {
                return MethodType.methodType((Class)Throwable.class, Object.class);
    }
    private static Throwable getCause(Object target) {
                // Slot 14. A null result ends the loop in rootCause.
                Linkage site = Linkage.cells.get(14);
                try {
                    if ( site == null ) site = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", causeType(), ""), null);
                } catch ( LinkageError error ) {
                        site = Linkage.keep(14, null, error);
                    }
                try {
                    return (Throwable)((CallSite)site.get()).getTarget().invokeExact(target);
                } catch ( Throwable t ) {
                    throw Linkage.pass(t);
                }
    }
    private static void print(Object stream, Object message) {
                Linkage site = Linkage.cells.get(15);
                try {
                    if ( site == null ) site = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pairType(), ""), null);
                } catch ( LinkageError error ) {
                        site = Linkage.keep(15, null, error);
                    }
                // A void target is invoked as a statement with no cast, which matches pairType's
                // void return for invokeExact.
                try {
                    ((CallSite)site.get()).getTarget().invokeExact(stream, message);
                } catch ( Throwable t ) {
                    throw Linkage.pass(t);
                }
    }
    private static Object modeType() {
                    // Integer.TYPE declares a primitive int, so the int mode argument matches
                    // exactly with no boxing.
                    return MethodType.methodType(Void.TYPE, Object.class, Integer.TYPE);
    }
    private static void setFileSelectionMode(Object component, int mode) {
                // Slot 16.
                Linkage site = Linkage.cells.get(16);
                try {
                    if ( site == null ) site =  Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        modeType(), ""), null);
                } catch ( LinkageError error ) {
                        site = Linkage.keep(16, null, error);
                    }
                try {
                    ((CallSite)site.get()).getTarget().invokeExact(component, mode);
                } catch ( Throwable t ) {
                    throw Linkage.pass(t);
                }
    }
    private static Object dialogType() {
                    // Three Object arguments returning a primitive int, matched by the (int) cast
                    // in showOpenDialog.
                    return MethodType.methodType(Integer.TYPE, Object.class, Object.class, Object.class);
    }
    private static int showOpenDialog(Object component, Object parent, Object title) {
                Linkage site = Linkage.cells.get(17);
                try {
                    if ( site == null ) site = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", dialogType(), ""), null);
                } catch ( LinkageError error ) {
                        site = Linkage.keep(17, null, error);
                    }
                try {
                    // Slot 17. The parent may be null, as chooseFile passes it.
                    return (int)((CallSite)site.get()).getTarget().invokeExact(component, parent, title);
                } catch ( Throwable t ) {
                    throw Linkage.pass(t);
                }
    }
    private static Object selectedFileType() {
                    return MethodType.methodType(File.class, Object.class);
    }
    private static File getSelectedFile(Object fc) {
                // Slot 18, whose File result is returned by chooseFile on approval.
                Linkage site = Linkage.cells.get(18);
                try {
                    if ( site == null ) site =  Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        selectedFileType(), ""), null);
                } catch ( LinkageError error ) {
                        site = Linkage.keep(18, null, error);
                    }
                try {
                    return (File)((CallSite)site.get()).getTarget().invokeExact(fc);
                } catch ( Throwable t ) {
                    throw Linkage.pass(t);
                }
    }
}
