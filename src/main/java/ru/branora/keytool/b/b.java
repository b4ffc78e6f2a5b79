/*
 * Wraps key and certificate export commands: each public method builds a command string from the
 * stored alias and store password plus per-call values, runs it through split, and for three of
 * the four methods then checks with requireFiles that the target location is not empty. Every
 * string and library call here goes through a dispatchN helper that links a call site on first use
 * through wG and caches it in a Linkage cell, one cell per helper. Any failure while building or
 * running a command is logged and rethrown as IllegalStateException carrying the original cause.
 */
package ru.branora.keytool.b;

import java.io.File;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class b implements a
{
    /**
     * Shared by all instances; split and requireFiles are static, so they log here too.
     */
    private static Logger LOG = LoggerFactory.getLogger( b.class );

    /**
     * Set once in the constructor and placed first in the argument array of every command this
     * class builds.
     */
    private String keyAlias;

    /**
     * Passed as the third command argument of all four builders, alongside the per-call password
     * where one is given.
     */
    private String storePassword;

    public b( String keyAlias, String storePassword )
    {
        this.keyAlias = keyAlias;
        this.storePassword = storePassword;
    }

    /**
     * The command is assembled from a template string and four arguments: alias, the caller's
     * password, the stored password and a string derived from csrFile. The run must finish before
     * requireFiles inspects csrFile, so the order of the two calls inside the try matters.
     */
    @Override
    public final void a( File csrFile, String keystorePass )
    {

        try
        {
            split( dispatch0( b$a.c( "" ), new Object[] { keyAlias, keystorePass, storePassword, dispatch1( csrFile ) } ) );
            requireFiles( csrFile );
        }
        catch(Exception e)
        {
            LOG.error(b$a.c( "" ), e);
            throw new IllegalStateException( b$a.c( "" ), e );
        }
    }

    /**
     * Same shape as the CSR method, but the template comes from d$c.G and the file-derived string
     * comes from privateKeyFile; the returned command output is ignored.
     */
    @Override
    public final void b(File privateKeyFile, String pass)
    {
            try{
            split( dispatch2( d$c.G( "" ), new Object[] { keyAlias, pass, storePassword, dispatch3( privateKeyFile ) } ) ); requireFiles(privateKeyFile);}
            catch(Exception e)
            {
                LOG.error(d$c.G( "" ), e);

                throw new IllegalStateException( d$c.G( "" ), e );
            }
        }

    /**
     * The second argument is the file-derived string and the fourth is an empty string, so the
     * array keeps four slots even with no per-call password.
     */
    @Override
    public final void a(File P12File)
    {
        try{
         split( dispatch4( d$c.G( "" ), new Object[] {keyAlias, dispatch5( P12File ), storePassword, ""}) ); requireFiles(P12File);}
        catch(Exception e)
        {
            LOG.error(d$c.G( "" ), e);
            throw new IllegalStateException( d$c.G( "" ), e );
        }
    }

    /**
     * Builds a three-element argument array with no per-call password, and unlike the other three
     * builders it does not call requireFiles afterwards, so an empty result is not reported here.
     */
    @Override
    public final void b( File pfxFile )
    {

        try
        {
            split( dispatch6( d$c.G( "" ), new Object[] { keyAlias, dispatch7( pfxFile ), storePassword } ) );
        }
        catch(Exception e)
        {
            LOG.error(d$c.G( "" ), e);
            throw new IllegalStateException( d$c.G( "" ), e );
        }
    }

    /**
     * Echoes the command to standard output and the debug log, runs it, then echoes and logs the
     * first two result lines. The result must hold at least two elements; with fewer, reading
     * lines[1] throws ArrayIndexOutOfBoundsException, which the public callers turn into
     * IllegalStateException.
     */
    private static String[] split(String command)
    {
        // The command text is wrapped between two template strings before printing; the
        // StringBuilder chain is built through dispatch11, then dispatch10, then dispatch9 turns
        // it into the printed string.
        dispatch8( System.out, dispatch9( dispatch10( dispatch11( new StringBuilder( b$a.c( "" ) ), command ), b$a.c( "" ) ) ) ); LOG.debug(b$a.c( "" ),command);

        // Runs the command text; every later step depends on the returned line array.
        String[] lines = es.zensavia.transport.monitoring.probe.OsCommand.run( command );

        String first = lines[ 0 ];
        String second = lines[ 1 ];

        // Prints the first and second lines each with its own prefix, then logs both lines at
        // debug level.
        dispatch12( System.out, dispatch13( dispatch14( new StringBuilder( b$a.c( "" ) ), first ) ) ); dispatch15( System.out, dispatch16( dispatch17( new StringBuilder( b$a.c( "" ) ), second ) ) ); LOG.debug(b$a.c( "" ), first); LOG.debug(b$a.c( "" ),second);

        return lines;

    }

    /**
     * Fails when the File[] obtained from the given file has no entries, which the callers use as
     * the sign that the command produced nothing. A null array from the lookup would throw
     * NullPointerException on .length instead.
     */
    private static void requireFiles( File csrFile )
    {
        // The cast assumes the call site returns a File[]; any other type throws
        // ClassCastException, which the public callers wrap.
        File[] files = (File[])dispatch18( csrFile );

        if(files.length==0)
        {
            LOG.error(b$a.c( "" ));
            throw new IllegalStateException(b$a.c( "" ));
        }
    }

    // Bootstrap for the call sites below: decrypts the owner class, member name and descriptor
    // from dynStrings using dynClazz as the key.
    private static Object wG(Object dynLookup, Object dynClazz, Object dynType, Object dynStrings) {
        MethodHandle handle;
        try {
            // The key may arrive either as a char[] or as a String; both are reduced to a char
            // array.
            char[] key;
            try {
                key = (char[]) dynClazz;
            } catch (ClassCastException e) {
                key = ((String) dynClazz).toCharArray();
            }
            // Packs eight key chars into four ints, two per int with the odd char in the high
            // half; for key chars 0x41 then 0x42, seed[0] is 0x42 << 16 | 0x41 = 0x00420041. A key
            // shorter than eight chars throws here and ends as BootstrapMethodError.
            int[] seed = new int[4];
            seed[0] = key[1] << 16 | key[0];
            seed[1] = key[3] << 16 | key[2];
            seed[2] = key[5] << 16 | key[4];
            seed[3] = key[7] << 16 | key[6];

            char[] data;
            try {
                // A char[] is used directly, so the caller's array is rewritten in place; a String
                // yields a fresh copy.
                data = (char[]) dynStrings;
            } catch (ClassCastException e) {
                data = ((String) dynStrings).toCharArray();
            }

            // The four state words start at zero and keep evolving across blocks rather than being
            // reset, so each 8-char block depends on all earlier ones.
            int s0 = 0, s1 = 0, s2 = 0, s3 = 0;
            for (int i = 0; i < data.length; i++) {
                // At the start of every 8-char block the state is advanced by 48 rounds mixing in
                // the seed words in turn, before any char of that block is processed.
                if (i % 8 == 0) {
                    for (int round = 0; round <= 47; round++) {
                        s1 += s0 + (s0 << 6 ^ s0 >> 8) + (seed[round % 4] + round);
                        s0 += s1 + (s1 << 6 ^ s1 >> 8) + (seed[round % 4] + round);
                        s3 += s2 + (s2 << 6 ^ s2 >> 8) + (seed[round % 4] + round);
                        s2 += s3 + (s3 << 6 ^ s3 >> 8) + (seed[round % 4] + round);
                    }
                }
                // Positions 0 and 4 use the high 16 bits of s0, 1 and 5 the low 16 bits of s1 (the
                // char cast drops the rest), 2 and 6 the high bits of s2, and 3 and 7 the low bits
                // of s3.
                switch (i % 8) {
                    case 0:
                    case 4:
                        data[i] = (char) (s0 >> 16 ^ data[i]);
                        break;
                    case 1:
                    case 5:
                        data[i] = (char) (s1 ^ data[i]);
                        break;
                    case 2:
                    case 6:
                        data[i] = (char) (s2 >> 16 ^ data[i]);
                        break;
                    case 3:
                    case 7:
                        data[i] = (char) (s3 ^ data[i]);
                        break;
                    default:
                        break;
                }
            }

            // After decoding, data[0] marks the call kind, data[1] is the owner name length, and
            // the owner name starts at index 2. Class.forName resolves it with the loader of this
            // class.
            Class<?> owner = Class.forName(new String(data, 2, data[1]));
            MethodHandles.Lookup lookup = (MethodHandles.Lookup) dynLookup;
            // The member name length sits right after the owner name; with an owner length of 5 it
            // is data[7] and the name starts at index 8.
            String name = new String(data, data[1] + 3, data[data[1] + 2]);
            // The descriptor takes everything after the name; with owner length 5 and name length
            // 3 it starts at 5 + 3 + 3 = 11 and runs to the end of data.
            int descriptorStart = data[1] + data[data[1] + 2] + 3;
            MethodType methodType = MethodType.fromMethodDescriptorString(
                    new String(data, descriptorStart, data.length - descriptorStart), b.class.getClassLoader());
            MethodHandle found;
            // 0xb8 is the invokestatic opcode
            if (data[0] == '\u00b8') {
                found = lookup.findStatic(owner, name, methodType);
            } else {
                found = lookup.findVirtual(owner, name, methodType);
            }
            // Adapts the found handle to the call site's requested type so that invokeExact in the
            // dispatch helpers matches; a mismatch throws and becomes BootstrapMethodError.
            handle = found.asType((MethodType) dynType);
        } catch (Exception e) {
            // Every failure, including a short key or bad layout, collapses into a
            // BootstrapMethodError without a cause.
            throw new BootstrapMethodError();
        }
        return new ConstantCallSite(handle);
    }

    /**
     * Cell 0 is filled on the first call; later calls reuse the stored call site, or rethrow the
     * stored LinkageError if linking failed once.
     */
    private static String dispatch0(Object first, Object[] second) {
        Linkage linked = Linkage.cells.get(0);
        if(linked == null)
            try {
                // Linkage.keep stores only if the cell is still empty, so when two threads race,
                // both continue with whichever entry was stored first.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor1(), ""), null);
            } catch(LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        try {
            // invokeExact needs the static types (Object, Object[]) returning String to match
            // descriptor1 exactly, which the cast and argument types ensure.
            return (String)((CallSite)linked.get()).getTarget().invokeExact(first, second);
        } catch(Throwable thrown) {
            // Rethrows the target's throwable unchanged, checked or not, through the generic cast
            // in Linkage.pass.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 holds the bootstrap handle shared by every dispatch helper, so the lookup runs at
     * most once when it succeeds; a failure is cached and rethrown on every later use.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if(linked == null)
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(b.class, "", descriptor0()), null);
            } catch(ReflectiveOperationException error) {
                // A reflective lookup failure is converted to the matching LinkageError before
                // caching, so get() can rethrow it as an unchecked error.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch(LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        return (MethodHandle)linked.get();
    }

    /**
     * Four Object parameters returning Object, matching the signature of wG.
     */
    private static MethodType descriptor0() {
        Class<?>[] parameters = { Object.class, Object.class, Object.class, Object.class };
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Type for the helpers that take a template and an argument array and return a String.
     */
    private static MethodType descriptor1() {
        Class<?>[] parameters = { Object.class, Object[].class };
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * One-argument String form; cells 2, 4, 6, 8 hold the file-derived strings for the four public
     * methods.
     */
    private static String dispatch1(Object first) {
        Linkage linked = Linkage.cells.get(2);
        if(linked == null)
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor2(), ""), null);
            } catch(LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(first);
        } catch(Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Type shared by dispatch1, 3, 5, 7, 9, 13 and 16.
     */
    private static MethodType descriptor2() {
        Class<?>[] parameters = { Object.class };
        return MethodType.methodType(String.class, parameters);
    }

    private static String dispatch2(Object first, Object[] second) {
        Linkage linked = Linkage.cells.get(3);
        if(linked == null)
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor1(), ""), null);
            } catch(LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(first, second);
        } catch(Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String dispatch3(Object first) {
        Linkage linked = Linkage.cells.get(4);
        if(linked == null)
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor2(), ""), null);
            } catch(LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(first);
        } catch(Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String dispatch4(Object first, Object[] second) {
        Linkage linked = Linkage.cells.get(5);
        if(linked == null)
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor1(), ""), null);
            } catch(LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(first, second);
        } catch(Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String dispatch5(Object first) {
        Linkage linked = Linkage.cells.get(6);
        if(linked == null)
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor2(), ""), null);
            } catch(LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(first);
        } catch(Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String dispatch6(Object first, Object[] second) {
        Linkage linked = Linkage.cells.get(7);
        if(linked == null)
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor1(), ""), null);
            } catch(LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(first, second);
        } catch(Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String dispatch7(Object first) {
        Linkage linked = Linkage.cells.get(8);
        if(linked == null)
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor2(), ""), null);
            } catch(LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(first);
        } catch(Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The void form used for printing: the first argument is the stream and the second the text.
     */
    private static void dispatch8(Object first, Object second) {
        Linkage linked = Linkage.cells.get(9);
        if(linked == null)
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor3(), ""), null);
            } catch(LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(first, second);
            return;
        } catch(Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Two Object parameters, no result; used by dispatch8, 12 and 15.
     */
    private static MethodType descriptor3() {
        Class<?>[] parameters = { Object.class, Object.class };
        return MethodType.methodType(void.class, parameters);
    }

    private static String dispatch9(Object first) {
        Linkage linked = Linkage.cells.get(10);
        if(linked == null)
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor2(), ""), null);
            } catch(LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(first);
        } catch(Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Two Object arguments returning a StringBuilder, used to extend the builder chains in split.
     */
    private static StringBuilder dispatch10(Object first, Object second) {
        Linkage linked = Linkage.cells.get(11);
        if(linked == null)
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor4(), ""), null);
            } catch(LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        try {
            return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(first, second);
        } catch(Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Type for the builder-extending helpers dispatch10, 11, 14 and 17.
     */
    private static MethodType descriptor4() {
        Class<?>[] parameters = { Object.class, Object.class };
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    private static StringBuilder dispatch11(Object first, Object second) {
        Linkage linked = Linkage.cells.get(12);
        if(linked == null)
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor4(), ""), null);
            } catch(LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        try {
            return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(first, second);
        } catch(Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void dispatch12(Object first, Object second) {
        Linkage linked = Linkage.cells.get(13);
        if(linked == null)
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor3(), ""), null);
            } catch(LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(first, second);
            return;
        } catch(Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String dispatch13(Object first) {
        Linkage linked = Linkage.cells.get(14);
        if(linked == null)
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor2(), ""), null);
            } catch(LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(first);
        } catch(Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder dispatch14(Object first, Object second) {
        Linkage linked = Linkage.cells.get(15);
        if(linked == null)
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor4(), ""), null);
            } catch(LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        try {
            return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(first, second);
        } catch(Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void dispatch15(Object first, Object second) {
        Linkage linked = Linkage.cells.get(16);
        if(linked == null)
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor3(), ""), null);
            } catch(LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(first, second);
        } catch(Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String dispatch16(Object first) {
        Linkage linked = Linkage.cells.get(17);
        if(linked == null)
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor2(), ""), null);
            } catch(LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(first);
        } catch(Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder dispatch17(Object first, Object second) {
        Linkage linked = Linkage.cells.get(18);
        if(linked == null)
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor4(), ""), null);
            } catch(LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        try {
            return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(first, second);
        } catch(Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Returns Object, so requireFiles must cast the result itself.
     */
    private static Object dispatch18(Object first) {
        Linkage linked = Linkage.cells.get(19);
        if(linked == null)
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor5(), ""), null);
            } catch(LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        try {
            return (Object)((CallSite)linked.get()).getTarget().invokeExact(first);
        } catch(Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType descriptor5() {
        Class<?>[] parameters = { Object.class };
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Holds either a linked value or the LinkageError from trying to link it, so a failed link is
     * never retried. The cells array has 20 slots, matching the indices 0 to 19 used in this
     * class.
     */
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(20);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only writes into an empty cell, and the re-read returns whatever entry
         * won, never the caller's own if it lost.
         */
        static Linkage keep(int idx, Object value, LinkageError error) {
            cells.compareAndSet(idx, null, new Linkage(value, error));
            return cells.get(idx);
        }

        /**
         * Rethrows a cached error on every call, so each later use of a failed site fails in the
         * same way.
         */
        Object get() {
            if(error != null)
                throw error;
            return value;
        }

        /**
         * Invokes the bootstrap with (lookup, name, type, extra) and checks the result is a
         * CallSite whose target type equals arguments[2], the requested MethodType.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if(!(made instanceof CallSite))
                    throw new ClassCastException();
                if(!((CallSite)made).getTarget().type().equals(arguments[2]))
                    throw new WrongMethodTypeException();
                return made;
            } catch(Error error) {
                throw error;
            } catch(Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a bootstrap whose first parameter is a Lookup and that takes at least two
         * parameters, then passes its result through an identity handle of the class in args[2] to
         * convert it to that type.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if(bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>)args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch(Error error) {
                throw error;
            } catch(Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Prefers an existing LinkageError cause; otherwise picks the error matching the exception
         * kind, defaulting to IncompatibleClassChangeError, and attaches the cause or the
         * exception itself.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if(e.getCause() instanceof LinkageError)
                return (LinkageError)e.getCause();
            LinkageError f = new IncompatibleClassChangeError(e.getMessage());
            if(e instanceof IllegalAccessException)
                f = new IllegalAccessError(e.getMessage());
            if(e instanceof NoSuchMethodException)
                f = new NoSuchMethodError(e.getMessage());
            if(e instanceof NoSuchFieldException)
                f = new NoSuchFieldError(e.getMessage());
            f.initCause(e.getCause() == null ? e : e.getCause());
            return f;
        }

        /**
         * The unchecked cast to T lets any throwable, checked or not, leave without being
         * declared; the RuntimeException return type lets callers write throw Linkage.pass(...) so
         * the compiler sees every path end.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
