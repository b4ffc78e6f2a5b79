/*
 * Extends ConcurrentHashMap with a volatile on/off flag and a toString that builds its text
 * through five method handle call sites linked on first use. Each private helper owns one slot of
 * a shared six-slot cache, and slot 1 holds the handle of the static bootstrap method that the
 * other slots use to build their call sites. The bootstrap decodes a member reference from a keyed
 * character string, looks up a static or virtual method, adapts it to the call site type and
 * returns a constant call site. Each slot stores its linking outcome, failures included, once, and
 * later calls reuse it.
 */
package es.zensavia.transport.monitoring.security;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReferenceArray;

public final class FlaggedConcurrentMap
    extends ConcurrentHashMap
{
    /**
     * Volatile so that a change made by one thread is seen by readers on other threads; it is
     * separate from the map's entries and is fed into toString.
     */
    private volatile boolean enabled = false;

    public final boolean getEnabled()
    {
        return enabled;
    }

    public final void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    @Override
    public final String toString()
    {
        // Builds the text inside out: a builder seeded with a decoded prefix gets the flag, then a
        // decoded tail, then the text of values(), and finish turns the builder into the returned
        // String; each step runs whatever method its call site resolved to.
        return finish(
            appendText(
                appendTail(
                    appendFlag(
                        new StringBuilder(SecurityStrings.decode("")),
                        this.enabled),
                    SecurityStrings.decode("")),
                valuesText(values())));
    }

    /**
     * Takes the lookup, a key, the expected call type and an encoded reference, all as Object, so
     * the shape matches bootstrapType; any failure, such as a key shorter than eight chars or a
     * bad cast, ends as a BootstrapMethodError with no cause.
     */
    private static Object bootstrap(Object caller, Object desc, Object mt, Object con)
    {
        MethodHandle methodhandle;
        try
        {
            // i, j, k and l hold the running keystream state; they start at zero on every call, so
            // the same key and input always decode the same way.
            int i = 0;
            int j = 0;
            int k = 0;
            int l = 0;
            int ai[] = new int[4];
            char c[];
            int i1;
            // The key and the encoded call site description arrive as char arrays or strings.
            if (desc instanceof char[])
            {
                c = (char[]) desc;
            } else
            {
                c = ((String) desc).toCharArray();
            }
            // Packs the first eight key chars into four ints, two chars each, with the odd-indexed
            // char in the high half; for example, chars 0x0001 and 0x0002 give 0x00020001.
            ai[0] = c[1] << 16 | c[0];
            ai[1] = c[3] << 16 | c[2];
            ai[2] = c[5] << 16 | c[4];
            ai[3] = c[7] << 16 | c[6];
            // The reference is decoded in place, so when it arrives as a char[] the caller's array
            // is overwritten; a String is first copied by toCharArray.
            if (con instanceof char[])
            {
                c = (char[]) con;
            } else
            {
                c = ((String) con).toCharArray();
            }
            for (i1 = 0; i1 < c.length; i1++)
            {
                // The state is re-mixed with 48 rounds at every eighth char, so a 10-char input
                // mixes at positions 0 and 8, and chars 8 and 9 use the refreshed state.
                if (i1 % 8 == 0)
                    for (int j1 = 0; j1 <= 47; j1++)
                    {
                        j += i + (i << 6 ^ i >> 8) + (ai[j1 % 4] + j1);
                        i += j + (j << 6 ^ j >> 8) + (ai[j1 % 4] + j1);
                        l += k + (k << 6 ^ k >> 8) + (ai[j1 % 4] + j1);
                        k += l + (l << 6 ^ l >> 8) + (ai[j1 % 4] + j1);
                    }

                // Positions 0 and 4 take the high 16 bits of i, positions 1 and 5 the low bits of
                // j (the char cast drops the rest), positions 2 and 6 the high bits of k, and
                // positions 3 and 7 the low bits of l.
                switch (i1 % 8)
                {
                case 0: // '\0'
                    c[i1] =(char)(c[i1] ^ (i >> 16));
                    break;

                case 1: // '\001'
                    c[i1] =(char)(c[i1] ^ j);
                    break;

                case 2: // '\002'
                    c[i1] = (char)(c[i1] ^ (k >> 16));
                    break;

                case 3: // '\003'
                    c[i1] = (char)(c[i1] ^ l);
                    break;

                case 4: // '\004'
                    c[i1] = (char)(c[i1] ^ (i >> 16));
                    break;

                case 5: // '\005'
                    c[i1] = (char)(c[i1] ^ j);
                    break;

                case 6: // '\006'
                    c[i1] = (char)(c[i1] ^ (k >> 16));
                    break;

                case 7: // '\007'
                    c[i1] = (char)(c[i1] ^ l);
                    break;
                }
            }

            // Decoded layout: kind, class name length, class name, member name length, member name, descriptor.
            Class clazz;
            // c[1] is the length of the class name; for example, c[1] = 5 takes chars 2 to 6 as
            // the name passed to Class.forName.
            clazz = Class.forName(new String(c, 2, c[1]));
            int kind = c[0];

            // Kind 184 selects a static lookup, and any other value is looked up as a virtual
            // method on the loaded class.
            switch (kind) {
                case 184:
                    // The member name length follows the class name at c[c[1] + 2], and the name
                    // starts one char later; with c[1] = 5 and c[7] = 4 the name is chars 8 to 11,
                    // and the descriptor runs from char 12 to the end and is parsed with this
                    // class's loader.
                    methodhandle = ((MethodHandles.Lookup) caller).findStatic(clazz,
                            new String(c,   c[1] +  3  , c[c[1] +  2  ]),
                            MethodType.fromMethodDescriptorString(new String(
                                    c, c[1] + c[c[1] +  2] + 3, c.length
                                    - (c[1] + c[c[1] +  2] + 3)), FlaggedConcurrentMap.class.getClassLoader()));

                    break;

                default:
                    methodhandle = ((MethodHandles.Lookup) caller).findVirtual(clazz, new String(c,
                            c[1] + 3, c[c[1] + 2]),
                            MethodType.fromMethodDescriptorString(new String(c,
                                    c[1] + c[c[1] +  2] + 3, c.length - (c[1] + c[c[1] +  2] + 3)),
                                    FlaggedConcurrentMap.class.getClassLoader()));

                    break;
            }

            // asType adapts the handle to the call site's type so that the type check in
            // CallSiteCell.site passes; an incompatible type throws here and ends in the catch
            // below.
            methodhandle = methodhandle.asType((MethodType) mt);
        }
        catch (Exception e)
        {
            throw new BootstrapMethodError();
        }

        // A ConstantCallSite keeps its target, so each cached slot calls the same method every
        // time.
        return new ConstantCallSite(methodhandle);
    }

    private static String finish(Object o)
    {
        // Slot 0 is read without a lock; two threads may both link, but keep stores only the first
        // result and both of them use it.
        CallSiteCell callsitecell = (CallSiteCell)CallSiteCell.cells.get(0);
        if (callsitecell == null)
        {
            try
            {
                // The arguments are the lookup, the key string, the expected call type and the
                // encoded reference, in the order of bootstrap's parameters.
                callsitecell = CallSiteCell.keep(0, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
            }
            catch (LinkageError linkageerror)
            {
                // site wraps any non-Error failure in BootstrapMethodError, which is a
                // LinkageError, so the failure is caught and cached here and later calls rethrow
                // it from get instead of linking again.
                callsitecell = CallSiteCell.keep(0, null, linkageerror);
            }
        }
        try
        {
            // invokeExact needs the call shape (Object)String to equal the target type exactly,
            // which site has already checked.
            return (String)((CallSite)callsitecell.get()).getTarget().invokeExact(o);
        }
        catch (Throwable throwable)
        {
            // pass always throws, rethrowing the target's throwable unchanged whether or not it is
            // checked.
            throw CallSiteCell.pass(throwable);
        }
    }

    private static MethodHandle bootstrapHandle()
    {
        CallSiteCell ret1;
        // Slot 1 caches the bootstrap method handle that every other slot shares.
        CallSiteCell ret2 = (ret1 = CallSiteCell.cells.get(1));
        if (ret1 == null)
        {
            try
            {
                 // The static lookup needs a method on this class with bootstrapType's shape, four
                 // Objects returning Object.
                 ret2 = CallSiteCell.keep(1, MethodHandles.lookup().findStatic(FlaggedConcurrentMap.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException reflectiveoperationexception)
            {
                 // Reflective lookup errors become the matching LinkageError so they can be cached
                 // like other linking failures.
                 ret2 = CallSiteCell.keep(1, null, CallSiteCell.failure(reflectiveoperationexception));
            } catch (LinkageError linkageerror)
            {
                 ret2 = CallSiteCell.keep(1, null, linkageerror);
            }
        }

        // get rethrows the cached error if the lookup failed.
        return (MethodHandle) ret2.get();

    }
    private static MethodType bootstrapType()
    {
        Class aclass[] = new Class[
            4];
        aclass[0] = Object.class;
        aclass[1] = Object.class;
        aclass[2] = Object.class;
        aclass[3] = Object.class;
        return MethodType.methodType(Object.class, aclass);
    }

    /**
     * Call type (Object)String, shared by slots 0 and 5.
     */
    private static MethodType stringType()
    {
        Class aclass[] = new Class[1];
        aclass[0] = Object.class;
        return MethodType.methodType(String.class, aclass);
    }

    private static StringBuilder appendText(Object o, Object o1)
    {
        // Same lazy linking as finish, tolerant of races, using slot 2.
        CallSiteCell callsitecell = (CallSiteCell)CallSiteCell.cells.get(2);
        if (callsitecell == null)
            try
            {
                callsitecell = CallSiteCell.keep(2, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            }
            catch (LinkageError linkageerror)
            {
                callsitecell = CallSiteCell.keep(2, null, linkageerror);
            }
        try
        {
            return (StringBuilder)((CallSite)callsitecell.get()).getTarget().invokeExact(o, o1);
        }
        catch (Throwable throwable)
        {
            throw CallSiteCell.pass(throwable);
        }
    }

    /**
     * Call type (Object, Object)StringBuilder, shared by slots 2 and 3.
     */
    private static MethodType appendType()
    {
        Class aclass[] = new Class[2];
        aclass[0] = Object.class;
        aclass[1] = Object.class;
        return MethodType.methodType(StringBuilder.class, aclass);
    }

    private static StringBuilder appendTail(Object o, Object o1)
    {
        // Same lazy linking, using slot 3.
        CallSiteCell callsitecell = (CallSiteCell)CallSiteCell.cells.get(3);
        if (callsitecell == null)
        {
            try
            {
                callsitecell = CallSiteCell.keep(3, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            }
            catch (LinkageError linkageerror)
            {
                callsitecell = CallSiteCell.keep(3, null, linkageerror);
            }
        }
        try
        {
            return (StringBuilder)((CallSite)callsitecell.get()).getTarget().invokeExact(o, o1);
        }
        catch (Throwable throwable)
        {
            throw CallSiteCell.pass(throwable);
        }
    }

    /**
     * Takes a primitive boolean, so its call type (Object, boolean)StringBuilder differs from
     * appendType, and invokeExact must receive a boolean rather than a Boolean.
     */
    private static StringBuilder appendFlag(Object o, boolean flag)
    {
        CallSiteCell callsitecell = (CallSiteCell)CallSiteCell.cells.get(4);
        if (callsitecell == null)
        {
            try
            {
                callsitecell = CallSiteCell.keep(4, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", appendFlagType(), ""), null);
            }
            catch (LinkageError linkageerror)
            {
                callsitecell = CallSiteCell.keep(4, null, linkageerror);
            }
        }
        try
        {
            return (StringBuilder)((CallSite)callsitecell.get()).getTarget().invokeExact(o, flag);
        }
        catch (Throwable throwable)
        {
            throw CallSiteCell.pass(throwable);
        }
    }

    private static MethodType appendFlagType()
    {
        Class aclass[] = new Class[2];
        aclass[0] = Object.class;
        aclass[1] = Boolean.TYPE;
        return MethodType.methodType(StringBuilder.class, aclass);
    }

    private static String valuesText(Object o)
    {
        // Same lazy linking, using slot 5 with the (Object)String call type.
        CallSiteCell callsitecell = (CallSiteCell)CallSiteCell.cells.get(5);
        if (callsitecell == null)
        {
            try
            {
                callsitecell = CallSiteCell.keep(5, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
            }
            catch (LinkageError linkageerror)
            {
                callsitecell = CallSiteCell.keep(5, null, linkageerror);
            }
        }
        try
        {
            return (String)((CallSite)callsitecell.get()).getTarget().invokeExact(o);
        }
        catch (Throwable throwable)
        {
            throw CallSiteCell.pass(throwable);
        }
    }

    /**
     * Immutable record of one linking outcome, holding either a value or a LinkageError; once
     * stored in its slot, it is never replaced.
     */
    private static final class CallSiteCell
    {
        @SuppressWarnings("unchecked")
        static final AtomicReferenceArray<CallSiteCell> cells = new AtomicReferenceArray<>(6);

        final Object value;
        final LinkageError error;

        CallSiteCell(Object value, LinkageError error)
        {
            this.value = value;
            this.error = error;
        }

        static CallSiteCell keep(int index, Object value, LinkageError error)
        {
            // compareAndSet succeeds only on an empty slot, so a losing thread's new cell is
            // dropped and the winner's cell is returned to every caller.
            cells.compareAndSet(index, null, new CallSiteCell(value, error));
            return cells.get(index);
        }

        Object get()
        {
            // A linkage failure is captured once and rethrown for every later call.
            if (error != null)
            {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bsm, Object... args)
        {
            // Invoke the bootstrap method and check that it made a call site of the expected type.
            try
            {
                // args[0] is the lookup and args[2] is the expected MethodType, as passed by the
                // helpers.
                Object cs = bsm.invokeWithArguments(args);
                if (!(cs instanceof CallSite))
                {
                    throw new ClassCastException();
                }
                if (!((CallSite)cs).getTarget().type().equals(args[2]))
                {
                    throw new WrongMethodTypeException();
                }
                return cs;
            }
            catch (Error e)
            {
                throw e;
            }
            catch (Throwable e)
            {
                throw new BootstrapMethodError(e);
            }
        }

        static Object constant(MethodHandle bsm, Object... args)
        {
            // Resolves a constant; the bootstrap method must take a Lookup as its first parameter.
            try
            {
                if (bsm.type().parameterCount() < 2 || bsm.type().parameterType(0) != MethodHandles.Lookup.class)
                {
                    throw new BootstrapMethodError();
                }
                // The identity handle for class args[2] casts the bootstrap's result to that class
                // and throws if it does not fit.
                return MethodHandles.identity((Class<?>)args[2]).invoke(bsm.invokeWithArguments(args));
            }
            catch (Error e)
            {
                throw e;
            }
            catch (Throwable e)
            {
                throw new BootstrapMethodError(e);
            }
        }

        static LinkageError failure(ReflectiveOperationException e)
        {
            // Translates a reflective lookup failure into the matching linkage error.
            if (e.getCause() instanceof LinkageError)
            {
                return (LinkageError)e.getCause();
            }
            // The default is IncompatibleClassChangeError and later checks override it, so, for
            // example, a NoSuchMethodException yields a NoSuchMethodError.
            LinkageError result = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException)
            {
                result = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException)
            {
                result = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException)
            {
                result = new NoSuchFieldError(e.getMessage());
            }
            // The cause is the exception's own cause when it has one, otherwise the exception
            // itself.
            result.initCause(e.getCause() == null ? e : e.getCause());
            return result;
        }

        /**
         * The cast to T is unchecked at runtime, so the original throwable leaves as it is;
         * callers write throw pass(t) only so that their method visibly ends there.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T
        {
            // Rethrows a checked throwable as unchecked by funneling it through <T>.
            throw (T)t;
        }
    }
}
