/*
 * Reads a properties resource and passes it, with values from b$b.f, to methods that are resolved
 * at run time, returning their strings; d() joins the results of a() and c() into one value. Each
 * private helper with a numbered cell links on first use: it calls the bootstrap VA, which
 * decrypts the owner class, name and descriptor of its target. The resulting call site, or the
 * linkage error met while linking, is stored in the shared Linkage.cells array so later calls
 * reuse it. Control runs from a public method through loadProperties and openResource into these
 * linked helpers.
 */
package es.zensavia.transport.c;

import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class c
{
    /**
     * Shared by every call; only the IOException path in loadProperties writes to it.
     */
    private static Logger logger = LoggerFactory.getLogger(c.class);
    
    /**
     * Loads a properties resource anew on each call and hands it, with two values from b$b.f, to
     * the target linked in cell 0; only that link persists between calls.
     */
    public static String a()
    {
        Properties properties = loadProperties(b$b.f(""));
        return invokeStringA(properties, b$b.f(""), b$b.f(""));
    }
    
    /**
     * Same flow as a() but through the target linked in cell 2.
     */
    public static String b()
    {
        Properties properties = loadProperties(b$b.f(""));
        return invokeStringB(properties, b$b.f(""), b$b.f(""));
    }
    
    /**
     * Same flow as a() but through the target linked in cell 3; d() left-pads its result.
     */
    public static String c()
    {
        Properties properties = loadProperties(b$b.f(""));
        return invokeStringC(properties, b$b.f(""), b$b.f(""));
    }
    
    /**
     * Combines the results of a() and c(), so the properties are read and resolved twice, once per
     * call.
     */
    public static String d()
    {
        String first = a();
        String third = c();
        
        // leftPad adds '0' characters on the left until the length reaches 6 and never shortens:
        // "42" becomes "000042", while "1234567" stays as it is. A null result from c() stays
        // null.
        String thirdPadded = StringUtils.leftPad(third, 6, '0');
        
        // Evaluated from the inside out: a new StringBuilder and the value from a() go to the
        // helper in cell 7, its result and a value from b$b.f go to cell 6, that result and the
        // padded value go to cell 5, and the final builder goes to the cell 4 target, which yields
        // the returned string.
        return invokeString(appendFirst(appendSecond(appendThird(new StringBuilder(), first), b$b.f("")), thirdPadded));
    }
    
    
    
    /**
     * Returns an empty Properties object, never null, when the resource yields no stream or
     * reading throws IOException; the failure is logged with the filename rather than passed on.
     */
    private static Properties loadProperties(String propertiesFilename)
    {
        Properties properties = new Properties();

        // The try-with-resources block closes the stream on exit, including when loading throws.
        try (InputStream in = openResource(c.class, propertiesFilename))
        {
            if (in != null)
            {
                // loadInto and closeStream are linked targets in cells 9 and 10; Linkage.pass
                // rethrows their exceptions unchanged, so an IOException from them still reaches
                // the catch below even though the helpers declare none.
                loadInto(properties, in);
                closeStream(in);
            }
        }
        catch (IOException ex)
        {
            logger.error(d$b.M(""), propertiesFilename, ex);
        }
        
        return properties;
    }

    /**
     * Fetches the stream through the helper linked in cell 15, passes it to the constructor of
     * bld.nim.a and returns that new object, even when the fetched stream is null.
     */
    static InputStream openResource(Class<?> clazz, String name)
    {
        InputStream resourceStream = openStream(clazz, name);
        return new bld.nim.a(resourceStream);
    }
    
    /**
     * Bootstrap for the call sites below: decrypts the owner class, method name and
     * descriptor of the target with the given key and binds a constant call site to it.
     *
     * @param lookup     MethodHandles.Lookup from caller.
     * @param key        The key; its first eight chars seed the decryption.
     * @param methodType The type of the call site.
     * @param encrypted  The encrypted owner, name and descriptor, decrypted in place.
     * @return A ConstantCallSite for the target.
     */
    @SuppressWarnings("UnusedDeclaration")
    private static Object VA(Object lookup,
            			Object key,
            			Object methodType,
            			Object encrypted)
    {
       try
       {
       MethodHandles.Lookup inputLookup = (MethodHandles.Lookup) lookup;
       // read the key as chars
       char[] digits = null;
       try
       {
        // A key that is neither a char[] nor a String fails this cast and fails again in the
        // catch, so it reaches the outer handler.
        digits = key instanceof char[] ? (char[])key : ((String)key).toCharArray();
       }
       catch(Exception error)
       {
        digits = ((String)key).toCharArray();
       }
       // pack the first eight key chars into four ints
       int[] decoder = {(digits[1] << 16) | digits[0],(digits[3] << 16) | digits[2],(digits[5] << 16) | digits[4],(digits[7] << 16) | digits[6]};
        char[] decodedTypeDesc = null;
        try
        {
            // Same conversion as the key; a String input yields a fresh array, while a char[]
            // argument is decrypted in place and so changed for the caller.
            decodedTypeDesc = encrypted instanceof char[] ? (char[])encrypted : ((String)encrypted).toCharArray();
        }
        catch(Exception e2)
        {
            decodedTypeDesc = ((String)encrypted).toCharArray();
        }
       
       // decrypt the buffer in place, re-mixing the state every eight chars
       int A = 0,B = 0,C = 0,D = 0;
       // The four state words start at zero and are never reset, so each block's mask depends on
       // all earlier mixing rounds as well as on the key.
       for(int i=0;i<decodedTypeDesc.length;i++)
       {
        if((i%8) == 0)
        {
           // 48 rounds per block; round j adds decoder[j % 4] and j itself, so the four key words
           // are used in turn, and int overflow simply wraps.
           for(int j=0;j<48;j++)
           {
        B += A + ((A << 6) ^ (A >> 8)) + decoder[j%4] + j;
        A += B + ((B << 6) ^ (B >> 8)) + decoder[j%4] + j;
        D += C + ((C << 6) ^ (C >> 8)) + decoder[j%4] + j;
        C += D + ((D << 6) ^ (D >> 8)) + decoder[j%4] + j;
           }
        }
        // Each char is XORed with the low 16 bits of the chosen value, since the compound
        // assignment narrows back to char: positions using A or C take their upper halves through
        // >> 16, positions using B or D their lower halves.
        switch(i % 8)
        {
          case 0: decodedTypeDesc[i] ^= A >> 16; break;
          case 1: decodedTypeDesc[i] ^= B; break;
          case 2: decodedTypeDesc[i] ^= C >> 16; break;
          case 3: decodedTypeDesc[i] ^= D; break;
          case 4: decodedTypeDesc[i] ^= A >> 16; break;
          case 5: decodedTypeDesc[i] ^= B; break;
          case 6: decodedTypeDesc[i] ^= C >> 16; break;
          case 7: decodedTypeDesc[i] ^= D; break;
        }
       }
       
       // resolve the owner class
       Class<?> clazz =
               Class.forName(
                       new String(decodedTypeDesc, 2, decodedTypeDesc[1]));
       
       // The decrypted buffer holds: char 0 the kind, char 1 the owner name length L, chars 2 to
       // L+1 the owner name, char L+2 the method name length N, chars L+3 to L+N+2 the name, and
       // the descriptor from L+N+3 to the end. For example, with L = 16 and N = 5 the name spans
       // chars 19 to 23 and the descriptor starts at char 24.
       MethodHandle handle;
       // Only 184 selects findStatic; every other kind value goes to findVirtual, whose handle
       // takes the receiver as its first parameter.
       switch(decodedTypeDesc[0])
       {
           case(184):
       // 184 marks a static target
        handle =
          inputLookup.findStatic(
              clazz,
              new String(decodedTypeDesc, decodedTypeDesc[1] + 3, decodedTypeDesc[decodedTypeDesc[1] + 2]),
              MethodType.fromMethodDescriptorString(
           		   new String(decodedTypeDesc, decodedTypeDesc[1] + decodedTypeDesc[decodedTypeDesc[1] + 2] + 3,
           		 decodedTypeDesc.length - (decodedTypeDesc[1] + decodedTypeDesc[decodedTypeDesc[1] + 2] + 3)),
           		      c.class.getClassLoader())
          );
        break;
           default:
        handle =
           inputLookup.findVirtual(
                 clazz,
                 new String(decodedTypeDesc, decodedTypeDesc[1] + 3, decodedTypeDesc[decodedTypeDesc[1] + 2]),
                 MethodType.fromMethodDescriptorString(
           		   new String(decodedTypeDesc, decodedTypeDesc[1] + decodedTypeDesc[decodedTypeDesc[1] + 2] + 3,
           		 decodedTypeDesc.length - (decodedTypeDesc[1] + decodedTypeDesc[decodedTypeDesc[1] + 2] + 3)),
           		      c.class.getClassLoader())
       		);
       }
       
        // adapt the handle to the call site's type
        handle = handle.asType((MethodType)methodType);

	     // return the method handle as constant call site
	     return new ConstantCallSite(handle);
       }
       catch(Exception error)
       {
        // Any exception in lookup, decryption or resolution, including an index error from a key
        // shorter than eight chars or a malformed buffer, ends here as a BootstrapMethodError that
        // carries no cause.
        throw new BootstrapMethodError();
       }
	    }
      
    /**
     * Declared to throw T, but because generics are erased the cast is unchecked and t leaves
     * unchanged, letting a checked throwable escape a method that declares none.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T { throw (T)t; }

    /**
     * Lazy linkage pattern shared by every numbered helper below: read cell 0; if empty, run the
     * bootstrap through Linkage.site and store either the call site or the LinkageError it threw.
     * compareAndSet in keep makes the first stored result win when threads race, and a stored
     * error is rethrown on every later call. invokeExact needs the call to match stringType3
     * exactly, three Objects returning String, which the parameter types and the cast provide.
     */
    private static java.lang.String invokeStringA(java.lang.Object a0, java.lang.Object a1, java.lang.Object a2)
    { Linkage cached = (Linkage)Linkage.cells.get(0);
    if (cached == null) { try { cached = Linkage.keep(0,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",stringType3(),""),null); } catch (LinkageError e) { cached = Linkage.keep(0, null, e); } }
    // Throwables from the target, checked or not, are rethrown unchanged through Linkage.pass.
    try { return (java.lang.String)((CallSite)cached.get()).getTarget().invokeExact(a0,a1,a2); } catch (Throwable t) { throw Linkage.<RuntimeException>pass(t); } }

    /**
     * Cell 1 holds the bootstrap handle itself, found as a static method of c with bootstrapType;
     * a ReflectiveOperationException is turned into a LinkageError by Linkage.failure so it can be
     * cached like any other link failure.
     */
    private static java.lang.invoke.MethodHandle bootstrapHandle()
    { Linkage cached = (Linkage)Linkage.cells.get(1);
    if (cached == null) { try { cached = Linkage.keep(1,MethodHandles.lookup().findStatic(c.class,"",bootstrapType()),null); } catch (ReflectiveOperationException e) { cached = Linkage.keep(1, null, Linkage.failure(e)); } catch (LinkageError e) { cached = Linkage.keep(1, null, e); } } return (MethodHandle)cached.get(); }

    /**
     * Four Object parameters and an Object return, matching VA's parameter and return types, so
     * the handle accepts the lookup, name, type and extra argument passed by Linkage.site.
     */
    private static java.lang.invoke.MethodType bootstrapType()
    { final java.lang.Class<?>[] p = new java.lang.Class<?>[]{java.lang.Object.class,java.lang.Object.class,java.lang.Object.class,java.lang.Object.class}; return java.lang.invoke.MethodType.methodType(java.lang.Object.class,p); }

    /**
     * Used both to request the call site and, in Linkage.site, as the type the site's target must
     * equal.
     */
    private static java.lang.invoke.MethodType stringType3()
    { final java.lang.Class<?>[] p = new java.lang.Class<?>[]{java.lang.Object.class,java.lang.Object.class,java.lang.Object.class}; return java.lang.invoke.MethodType.methodType(java.lang.String.class,p); }

    /**
     * Same pattern as invokeStringA, with cell 2.
     */
    private static java.lang.String invokeStringB(java.lang.Object a0, java.lang.Object a1, java.lang.Object a2)
    { Linkage cached = (Linkage)Linkage.cells.get(2);
    if (cached == null) { try { cached = Linkage.keep(2,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",stringType3(),""),null); } catch (LinkageError e) { cached = Linkage.keep(2, null, e); } }
    try { return (java.lang.String)((CallSite)cached.get()).getTarget().invokeExact(a0,a1,a2); } catch (Throwable t) { throw Linkage.<RuntimeException>pass(t); } }

    /**
     * Same pattern as invokeStringA, with cell 3.
     */
    private static java.lang.String invokeStringC(java.lang.Object a0, java.lang.Object a1, java.lang.Object a2)
    { Linkage cached = (Linkage)Linkage.cells.get(3);
    if (cached == null) { try { cached = Linkage.keep(3,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",stringType3(),""),null); } catch (LinkageError e) { cached = Linkage.keep(3, null, e); } }
    try { return (java.lang.String)((CallSite)cached.get()).getTarget().invokeExact(a0,a1,a2); } catch (Throwable t) { throw Linkage.<RuntimeException>pass(t); } }

    /**
     * Cell 4, one argument; d() passes it the finished builder.
     */
    private static java.lang.String invokeString(java.lang.Object a0)
    { Linkage cached = (Linkage)Linkage.cells.get(4);
    if (cached == null) { try { cached = Linkage.keep(4,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",stringType1(),""),null); } catch (LinkageError e) { cached = Linkage.keep(4, null, e); } }
    try { return (java.lang.String)((CallSite)cached.get()).getTarget().invokeExact(a0); } catch (Throwable t) { throw Linkage.<RuntimeException>pass(t); } }

    private static java.lang.invoke.MethodType stringType1()
    { final java.lang.Class<?>[] p = new java.lang.Class<?>[]{java.lang.Object.class}; return java.lang.invoke.MethodType.methodType(java.lang.String.class,p); }

    /**
     * Cells 5, 6 and 7 share builderType2, two Objects returning StringBuilder, and each returns
     * the builder that d() feeds into the next call.
     */
    private static java.lang.StringBuilder appendFirst(java.lang.Object a0, java.lang.Object a1)
    { Linkage cached = (Linkage)Linkage.cells.get(5);
    if (cached == null) { try { cached = Linkage.keep(5,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",builderType2(),""),null); } catch (LinkageError e) { cached = Linkage.keep(5, null, e); } }
    try { return (java.lang.StringBuilder)((CallSite)cached.get()).getTarget().invokeExact(a0,a1); } catch (Throwable t) { throw Linkage.<RuntimeException>pass(t); } }

    private static java.lang.invoke.MethodType builderType2()
    { final java.lang.Class<?>[] p = new java.lang.Class<?>[]{java.lang.Object.class,java.lang.Object.class}; return java.lang.invoke.MethodType.methodType(java.lang.StringBuilder.class,p); }

    private static java.lang.StringBuilder appendSecond(java.lang.Object a0, java.lang.Object a1)
    { Linkage cached = (Linkage)Linkage.cells.get(6);
    if (cached == null) { try { cached = Linkage.keep(6,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",builderType2(),""),null); } catch (LinkageError e) { cached = Linkage.keep(6, null, e); } }
    try { return (java.lang.StringBuilder)((CallSite)cached.get()).getTarget().invokeExact(a0,a1); } catch (Throwable t) { throw Linkage.<RuntimeException>pass(t); } }

    private static java.lang.StringBuilder appendThird(java.lang.Object a0, java.lang.Object a1)
    { Linkage cached = (Linkage)Linkage.cells.get(7);
    if (cached == null) { try { cached = Linkage.keep(7,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",builderType2(),""),null); } catch (LinkageError e) { cached = Linkage.keep(7, null, e); } }
    try { return (java.lang.StringBuilder)((CallSite)cached.get()).getTarget().invokeExact(a0,a1); } catch (Throwable t) { throw Linkage.<RuntimeException>pass(t); } }

    /**
     * Cells 8, 11, 13 and 14 link one-argument void targets through voidType1, as cell 10 does for
     * closeStream.
     */
    private static void closeSafely(java.lang.Object a0)
    { Linkage cached = (Linkage)Linkage.cells.get(8);
    if (cached == null) { try { cached = Linkage.keep(8,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",voidType1(),""),null); } catch (LinkageError e) { cached = Linkage.keep(8, null, e); } }
    try { ((CallSite)cached.get()).getTarget().invokeExact(a0); } catch (Throwable t) { throw Linkage.<RuntimeException>pass(t); } }

    private static java.lang.invoke.MethodType voidType1()
    { final java.lang.Class<?>[] p = new java.lang.Class<?>[]{java.lang.Object.class}; return java.lang.invoke.MethodType.methodType(java.lang.Void.TYPE,p); }

    /**
     * Cell 9; loadProperties passes the Properties object and the open stream, in that order.
     */
    private static void loadInto(java.lang.Object a0, java.lang.Object a1)
    { Linkage cached = (Linkage)Linkage.cells.get(9);
    if (cached == null) { try { cached = Linkage.keep(9,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",voidType2(),""),null); } catch (LinkageError e) { cached = Linkage.keep(9, null, e); } }
    try { ((CallSite)cached.get()).getTarget().invokeExact(a0,a1); } catch (Throwable t) { throw Linkage.<RuntimeException>pass(t); } }

    private static java.lang.invoke.MethodType voidType2()
    { final java.lang.Class<?>[] p = new java.lang.Class<?>[]{java.lang.Object.class,java.lang.Object.class}; return java.lang.invoke.MethodType.methodType(java.lang.Void.TYPE,p); }

    /**
     * Cell 10; loadProperties calls it after loading from a non-null stream.
     */
    private static void closeStream(java.lang.Object a0)
    { Linkage cached = (Linkage)Linkage.cells.get(10);
    if (cached == null) { try { cached = Linkage.keep(10,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",voidType1(),""),null); } catch (LinkageError e) { cached = Linkage.keep(10, null, e); } }
    try { ((CallSite)cached.get()).getTarget().invokeExact(a0); } catch (Throwable t) { throw Linkage.<RuntimeException>pass(t); } }

    private static void closeStreamAfterFailure(java.lang.Object a0)
    { Linkage cached = (Linkage)Linkage.cells.get(11);
    if (cached == null) { try { cached = Linkage.keep(11,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",voidType1(),""),null); } catch (LinkageError e) { cached = Linkage.keep(11, null, e); } }
    try { ((CallSite)cached.get()).getTarget().invokeExact(a0); } catch (Throwable t) { throw Linkage.<RuntimeException>pass(t); } }

    /**
     * Cell 12, linked with the two-argument void type.
     */
    private static void addSuppressed(java.lang.Object a0, java.lang.Object a1)
    { Linkage cached = (Linkage)Linkage.cells.get(12);
    if (cached == null) { try { cached = Linkage.keep(12,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",voidType2(),""),null); } catch (LinkageError e) { cached = Linkage.keep(12, null, e); } }
    try { ((CallSite)cached.get()).getTarget().invokeExact(a0,a1); } catch (Throwable t) { throw Linkage.<RuntimeException>pass(t); } }

    private static void closeStreamOnly(java.lang.Object a0)
    { Linkage cached = (Linkage)Linkage.cells.get(13);
    if (cached == null) { try { cached = Linkage.keep(13,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",voidType1(),""),null); } catch (LinkageError e) { cached = Linkage.keep(13, null, e); } }
    try { ((CallSite)cached.get()).getTarget().invokeExact(a0); } catch (Throwable t) { throw Linkage.<RuntimeException>pass(t); } }

    private static void closeFinal(java.lang.Object a0)
    { Linkage cached = (Linkage)Linkage.cells.get(14);
    if (cached == null) { try { cached = Linkage.keep(14,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",voidType1(),""),null); } catch (LinkageError e) { cached = Linkage.keep(14, null, e); } }
    try { ((CallSite)cached.get()).getTarget().invokeExact(a0); } catch (Throwable t) { throw Linkage.<RuntimeException>pass(t); } }

    /**
     * Cell 15, the highest index, which is why cells has sixteen slots; openResource passes the
     * class and the resource name.
     */
    private static java.io.InputStream openStream(java.lang.Object a0, java.lang.Object a1)
    { Linkage cached = (Linkage)Linkage.cells.get(15);
    if (cached == null) { try { cached = Linkage.keep(15,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",streamType2(),""),null); } catch (LinkageError e) { cached = Linkage.keep(15, null, e); } }
    try { return (java.io.InputStream)((CallSite)cached.get()).getTarget().invokeExact(a0,a1); } catch (Throwable t) { throw Linkage.<RuntimeException>pass(t); } }

    private static java.lang.invoke.MethodType streamType2()
    { final java.lang.Class<?>[] p = new java.lang.Class<?>[]{java.lang.Object.class,java.lang.Object.class}; return java.lang.invoke.MethodType.methodType(java.io.InputStream.class,p); }

    /**
     * Holds either a linked value or the LinkageError met while linking it, so a failed link fails
     * the same way on every later use without running the bootstrap again.
     */
    private static final class Linkage 
    {
    /**
     * Indexed by helper number 0 to 15; a slot stays null until its first link attempt and, since
     * keep only replaces null, is written once.
     */
    private static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(16);

    private final Object value;

    private final LinkageError error;

    private Linkage(Object value, 
                    LinkageError error) {
        this.value = value;
        this.error = error;
    }

    /**
     * Returns whatever sits in the slot after the attempt, which may be another thread's entry
     * rather than the one just built, so all callers share one result per slot.
     */
    private static Linkage keep(int key,
                                Object value,
                                LinkageError error) {
        cells.compareAndSet(key, null, new Linkage(value, error));

        return cells.get(key);
    }

    /**
     * A stored error is thrown as the same instance each time; otherwise the value, possibly null,
     * is returned.
     */
    private Object get() {
        if (error != null) {
            throw error;
        }

        return value;
    }

    /**
     * Calls the bootstrap with the lookup, name, expected type and extra argument, then checks
     * that the result is a CallSite whose target type equals the expected type, arguments[2].
     * Errors such as the BootstrapMethodError from VA pass through unchanged; any other throwable
     * is wrapped in a new BootstrapMethodError.
     */
    private static Object site(MethodHandle handle,
                               Object... arguments) {
        try {
            Object value = handle.invokeWithArguments(arguments);

            if (!(value instanceof CallSite)) {
                throw new ClassCastException();
            }

            if (!(((CallSite)value).getTarget().type().equals(arguments[2]))) {
                throw new WrongMethodTypeException();
            }

            return value;
        } catch (Error e) {
            throw e;
        } catch (Throwable t) {
            throw new BootstrapMethodError(t);
        }
    }

    /**
     * Requires a handle with at least two parameters, the first a Lookup, calls it with the
     * arguments and converts the result through an identity handle of class arguments[2], so a
     * result of the wrong class ends as a BootstrapMethodError.
     */
    private static Object constant(MethodHandle handle,
                                   Object... arguments) {

        try {
            if ((handle.type().parameterCount() < 2) || (handle.type().parameterType(0) != MethodHandles.Lookup.class)) {
                throw new BootstrapMethodError();
            }

            return MethodHandles.identity((Class<?>)arguments[2]).invoke(handle.invokeWithArguments(arguments));
        } catch (Error error) {
            throw error;
        } catch (Throwable throwable) {
            throw new BootstrapMethodError(throwable);
        }
    }

    /**
     * Prefers a LinkageError already present as the cause; otherwise picks IllegalAccessError,
     * NoSuchMethodError or NoSuchFieldError by exception type, defaulting to
     * IncompatibleClassChangeError, and sets the cause to the inner cause or the exception itself.
     * For example, a NoSuchMethodException with no cause becomes a NoSuchMethodError whose cause
     * is that exception.
     */
    private static LinkageError failure(ReflectiveOperationException cause) {
        LinkageError error;

        if (cause.getCause() instanceof LinkageError) {
            error = (LinkageError)cause.getCause();
        } else {
            error = new IncompatibleClassChangeError(cause.getMessage());

            if (cause instanceof IllegalAccessException) {
                error = new IllegalAccessError(cause.getMessage());
            }

            if (cause instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(cause.getMessage());
            }

            if (cause instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(cause.getMessage());
            }

            error.initCause((cause.getCause() == null) ? cause : cause.getCause());
        }

        return error;
    }

    /**
     * Same unchecked rethrow as rethrow; callers write throw before it only to satisfy the
     * compiler, since the method never returns.
     */
    private static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
        throw (T)t;
    }
    }
}
