/*
 * Runs four single-statement JDBC operations: finding an id by an external key, checking whether a
 * value exists, and two single-row updates. Each one takes a connection from getConnection, binds
 * parameters to a prepared statement, and closes the result set, statement and connection
 * innermost first. The SQL text and log formats are the results of c$h.M and b$c.b calls. Cleanup
 * is written as nested try blocks: when a step throws, the open resource is closed, and any close
 * failure is passed with the first error to a closeSuppressedN helper before the first error is
 * rethrown. Those helpers and the two boxAt helpers each link a call site on first use through a
 * bootstrap handle found in this class, cache the result in one slot of Linkage.cells, and then
 * invoke its target.
 */
package es.zensavia.transport;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DAO relativo a las operaciones o consultas realizadas sobre base de datos.
 */
public final class TransportDao extends BaseDao {
    /**
     * Registrador para mensajes de depuración y error.
     */
    private static final Logger log = LoggerFactory.getLogger(EntityDao.class);

    /**
     * Obtiene identificador interno a partir de identificador externo.
     *
     * @param aExternalId identificador externo
     * @return número de identificador interno, {@code 0} en caso de no existir el
     * identificador externo
     * @throws RuntimeException errores de JDBC
     */
    public final long findId(final String aExternalId) {
        // The external id is the single argument for the message's placeholder, and SLF4J formats
        // it only when debug is enabled.
        log.debug(c$h.M(""), aExternalId);

        // Consulta parametrizada
        final String queryString = c$h.M("");
        log.trace(queryString);

        // Datos:
        long externalId = 0;

        // Only SQLException is caught and wrapped at this outer level; runtime exceptions and
        // errors thrown inside pass out unchanged after the resources are closed.
        try {
            final Connection connection = getConnection();
            // Each of the three nested try levels owns one resource. On failure it closes that
            // resource and rethrows; on success the close after the block runs. Either way the
            // result set closes before the statement and the statement before the connection.
            try {
                final PreparedStatement query = connection.prepareStatement(queryString);
                try {
                    query.setString(1, aExternalId);

                    final ResultSet resultSet = query.executeQuery();
                    try {
                        // Only the first row is read and any further rows are ignored. A SQL NULL
                        // in the first column is read by getLong as 0, which looks the same as no
                        // row.
                        if (resultSet.next()) {
                            externalId = resultSet.getLong(1);
                        }
                    } catch (final Throwable primary) {
                        if (resultSet != null) {
                            try {
                                // Closing here keeps the result set from staying open when reading
                                // fails. A failure of close itself must not replace the original
                                // error, so it is handed to closeSuppressed0 together with that
                                // error.
                                resultSet.close();
                            } catch (final Throwable suppressed) {
                                closeSuppressed0(primary, suppressed);
                            }
                        }
                        // Rethrowing primary lets the next level out close the statement, and then
                        // the connection, before the error reaches the SQLException handler.
                        throw primary;
                    }
                    // Reached only when reading succeeded. A failure of this close is thrown as is
                    // and goes through the outer levels like any other error.
                    if (resultSet != null) {
                        resultSet.close();
                    }
                } catch (final Throwable primary) {
                    if (query != null) {
                        try {
                            query.close();
                        } catch (final Throwable suppressed) {
                            // Statement-level close failures in findId go to their own linked
                            // helper, cached in cell 2.
                            closeSuppressed1(primary, suppressed);
                        }
                    }
                    throw primary;
                }
                if (query != null) {
                    query.close();
                }
            } catch (final Throwable primary) {
                if (connection != null) {
                    try {
                        connection.close();
                    } catch (final Throwable suppressed) {
                        // Connection-level close failures in findId use cell 3.
                        closeSuppressed2(primary, suppressed);
                    }
                }
                throw primary;
            }
            if (connection != null) {
                connection.close();
            }
        } catch (final SQLException ex) {
            // SQLException
            log.error(c$h.M(""), ex);

            // The SQLException is kept as the cause, so its message and SQL state stay available
            // to whoever catches the RuntimeException.
            throw new RuntimeException(ex);
        }

        return externalId;
    }

    /**
     * Guarda el dato para el identificador interno.
     *
     * @param aInternalId identificador interno
     * @param aData       dato a guardar
     * @return {@code true} si se actualizó exactamente un registro
     * @throws RuntimeException errores de JDBC
     */
    public final boolean updateFirst(final long aInternalId, final String aData) {
        // boxAt3 returns the id as a Long from a linked call site so that it can be passed as an
        // Object log argument.
        log.debug(b$c.b(""), aData,
              boxAt3(aInternalId));

        final String queryString = b$c.b("");

        // Assigned only on the success path. Every failure path leaves by throwing, so the return
        // below is reached only with a value.
        boolean updated;
        try {
            final Connection firstConnection = getConnection();
            try {
                final PreparedStatement query = firstConnection.prepareStatement(queryString);
                try {
                    // Parameters are bound by position, with the internal id at index 1 and the
                    // data at index 2, so the placeholders in the SQL text must appear in that
                    // order.
                    query.setLong(1, aInternalId);
                    query.setString(2, aData);

                    // Compares the update count with 1. No matching row gives false, and so does a
                    // statement that touches two or more rows.
                    updated = query.executeUpdate() == 1;
                } catch (final Throwable primary) {
                    if (query != null) {
                        try {
                            query.close();
                        } catch (final Throwable suppressed) {
                            // There is no result set here, so cleanup has only the statement and
                            // connection levels, cached in cells 5 and 6.
                            closeSuppressed4(primary, suppressed);
                        }
                    }
                    throw primary;
                }
                if (query != null) {
                    query.close();
                }
            } catch (final Throwable primary) {
                if (firstConnection != null) {
                    try {
                        firstConnection.close();
                    } catch (final Throwable suppressed) {
                        closeSuppressed5(primary, suppressed);
                    }
                }
                throw primary;
            }
            if (firstConnection != null) {
                firstConnection.close();
            }
        } catch (final SQLException e) {
            log.error(b$c.b(""), e);

            throw new RuntimeException(e);
        }
        return updated;
    }

    /**
     * Comprueba si existe el dato.
     *
     * @param aData dato a buscar
     * @return {@code true} si la consulta devuelve algún registro
     * @throws RuntimeException errores de JDBC
     */
    public final boolean exists(final String aData) {
        // Same layout as findId, but this query's text and messages come from b$c.b.
        log.debug(b$c.b(""), aData);

        // Consulta parametrizada
        final String queryString = b$c.b("");
        log.trace(queryString);

        boolean found;
        // Consulta de BD:
        try {
            final Connection connection = getConnection();
            try {
                final PreparedStatement query = connection.prepareStatement(queryString);
                try {
                    query.setString(1, aData);
                    final ResultSet resultSet = query.executeQuery();
                    try {
                        // next() is true as soon as one row exists, and no column is read, so any
                        // query that yields at least one row counts as a match.
                        found = resultSet.next();
                    } catch (final Throwable primary) {
                        if (resultSet != null) {
                            try {
                                resultSet.close();
                            } catch (final Throwable suppressed) {
                                // Result-set close failures in exists use cell 7, the statement
                                // level uses cell 8, and the connection level uses cell 9.
                                closeSuppressed6(primary, suppressed);
                            }
                        }
                        throw primary;
                    }
                    if (resultSet != null) {
                        resultSet.close();
                    }
                } catch (final Throwable primary) {
                    if (query != null) {
                        try {
                            query.close();
                        } catch (final Throwable suppressed) {
                            closeSuppressed7(primary, suppressed);
                        }
                    }
                    throw primary;
                }
                if (query != null) {
                    query.close();
                }
            } catch (final Throwable primary) {
                if (connection != null) {
                    try {
                        connection.close();
                    } catch (final Throwable suppressed) {
                        closeSuppressed8(primary, suppressed);
                    }
                }
                throw primary;
            }
            if (connection != null) {
                connection.close();
            }
        } catch (final SQLException e) {
            log.error(b$c.b(""), e);

            throw new RuntimeException(e);
        }
        return found;
    }

    /**
     * Guarda el dato para el identificador interno.
     *
     * @param aInternalId identificador interno
     * @param aData       dato a guardar
     * @return {@code true} si se actualizó exactamente un registro
     * @throws RuntimeException errores de JDBC
     */
    public final boolean updateSecond(final long aInternalId, final String aData) {
        // boxAt9 links in its own cell 10, apart from boxAt3's cell 4, even though both have the
        // type (long)Long.
        log.debug(c$h.M(""), aData, boxAt9(aInternalId));

        final String queryString = c$h.M("");

        boolean updated;
        try {
            final Connection secondConnection = getConnection();
            try {
                final PreparedStatement query = secondConnection.prepareStatement(queryString);
                try {
                    // Informa dato:
                    query.setLong(1, aInternalId);
                    query.setString(2, aData);

                    // Same rule as updateFirst: true only for an update count of exactly 1.
                    updated = query.executeUpdate() == 1;
                } catch (final Throwable primary) {
                    if (query != null) {
                        try {
                            query.close();
                        } catch (final Throwable suppressed) {
                            // Close failures here use cells 11 and 12, the last two of the
                            // thirteen slots.
                            closeSuppressed9(primary, suppressed);
                        }
                    }
                    throw primary;
                }
                if (query != null) {
                    query.close();
                }
            } catch (final Throwable primary) {
                if (secondConnection != null) {
                    try {
                        secondConnection.close();
                    } catch (final Throwable suppressed) {
                        closeSuppressed10(primary, suppressed);
                    }
                }
                throw primary;
            }
            if (secondConnection != null) {
                secondConnection.close();
            }
        } catch (final SQLException e) {
            log.error(c$h.M(""), e);

            throw new RuntimeException(e);
        }
        return updated;
    }

    /**
     * Enlaza un sitio de llamada a partir de un descriptor cifrado.
     */
    private static Object WO(Object lookup, Object key, Object type, Object data) {
        CallSite s = null;
        // i becomes 2 at the start of the try, so the loop body runs exactly once. On an
        // Exception, the continue only re-tests the condition and leaves, with e recording the
        // failure.
        int i = 0;
        Exception e = null;
        while (i == 0) {
            MethodHandle handle;
            try {
                i = 2;
                int b1 = 0, b2 = 0, b3 = 0, b4 = 0,
                        keys[] = new int[4];
                char[] cr = null;
                int p = 0;
                Exception ex1 = null;
                // Accepts the key as either char[] or String. The cast is tried first; when it
                // throws, p is already 2, so the second pass takes the String branch. A key of any
                // other type fails there with ClassCastException.
                while (true) {
                    if (p == 0) {
                        try {
                            p = 2;
                            cr = (char[]) key;
                        } catch (Exception x1) {
                            ex1 = x1;
                            continue;
                        }
                        break;
                    } else {
                        Exception ex2 = ex1;
                        cr = ((String) key).toCharArray();
                        break;
                    }
                }
                // Packs the first eight key chars into four 32-bit words with the even char in the
                // low half. For example, chars 0x0001 and 0x0002 at positions 0 and 1 give keys[0]
                // = 0x00020001. A key shorter than eight chars throws here and ends linking.
                keys[0] = ((cr[1] << 16) | cr[0]);
                keys[1] = ((cr[3] << 16) | cr[2]);
                keys[2] = ((cr[5] << 16) | cr[4]);
                keys[3] = ((cr[7] << 16) | cr[6]);
                p = 0;
                ex1 = null;
                // Same char[]-or-String handling for the enciphered data; p += 2 from 0 gives the
                // same 2 as above.
                while (true) {
                    if (p == 0) {
                        try {
                            p += 2;
                            cr = (char[]) data;
                        } catch (Exception x1) {
                            ex1 = x1;
                            continue;
                        }
                        break;
                    } else {
                        Exception ex2 = ex1;
                        cr = ((String) data).toCharArray();
                        break;
                    }
                }
                // Deciphers in place, so when data arrives as char[], the caller's array itself is
                // overwritten. The four state words start at 0 and carry over between blocks. At
                // the start of each block of eight chars, they are stirred by 48 rounds that mix
                // them with keys[k % 4] + k.
                int length = cr.length;
                for (int j = 0; j < length; ++j) {
                    if ((j % 8) == (0)) {
                        for (int k = 0; k <= 47; ++k) {
                            b2 += b1 + ((b1 << 6) ^ (b1 >> 8)) + (keys[k % 4] + k);
                            b1 += b2 + ((b2 << 6) ^ (b2 >> 8)) + (keys[k % 4] + k);
                            b4 += b3 + ((b3 << 6) ^ (b3 >> 8)) + (keys[k % 4] + k);
                            b3 += b4 + ((b4 << 6) ^ (b4 >> 8)) + (keys[k % 4] + k);
                        }
                    }
                    // Each char is XORed with the low 16 bits of one state word. Positions 0 and 4
                    // of a block use b1 >> 16, positions 1 and 5 use b2, positions 2 and 6 use b3
                    // >> 16, and positions 3 and 7 use b4. For instance, j = 13 is position 5 and
                    // uses b2.
                    switch (j % 8) {
                    case 0: {
                        cr[j] = (char) (b1 >> 16 ^ cr[j]);
                        break;
                    }
                    case 1: {
                        cr[j] = (char) (b2 ^ cr[j]);
                        break;
                    }
                    case 2: {
                        cr[j] = (char) (b3 >> 16 ^ cr[j]);
                        break;
                    }
                    case 3: {
                        cr[j] = (char) (b4 ^ cr[j]);
                        break;
                    }
                    case 4: {
                        cr[j] = (char) (b1 >> 16 ^ cr[j]);
                        break;
                    }
                    case 5: {
                        cr[j] = (char) (b2 ^ cr[j]);
                        break;
                    }
                    case 6: {
                        cr[j] = (char) (b3 >> 16 ^ cr[j]);
                        break;
                    }
                    case 7: {
                        cr[j] = (char) (b4 ^ cr[j]);
                        break;
                    }
                    }
                }
                // The deciphered chars hold: an opcode at 0, a class-name length n at 1, the class
                // name from 2, a method-name length m at n + 2, the method name from n + 3, and
                // the method descriptor in the rest. With n = 3 and m = 2, the name is chars 6 and
                // 7 and the descriptor starts at 8.
                Class<?> cli = Class.forName(new String(cr, 2, cr[1]));
                // The descriptor is resolved with this class's loader, so every type it names must
                // be visible to that loader.
                MethodType mt = MethodType.fromMethodDescriptorString(
                    new String(cr, 3 + cr[1] + cr[cr[1] + 2], cr.length - (3 + cr[1] + cr[cr[1] + 2])),
                    (TransportDao.class).getClassLoader());
                MethodHandle found;
                // 184 selects a static method. Any other opcode value is looked up as a virtual
                // method, whose receiver becomes the handle's first parameter.
                switch (cr[0]) {
                case 184: { // invokestatic
                    found = ((MethodHandles.Lookup) lookup).findStatic(cli, new String(cr, 3 + cr[1], cr[cr[1] + 2]), mt);
                    break;
                }
                default: {
                    found = ((MethodHandles.Lookup) lookup).findVirtual(cli, new String(cr, 3 + cr[1], cr[cr[1] + 2]), mt);
                    break;
                }
                }
                // asType adapts the found handle to the requested call-site type, for example by
                // casting Object parameters. A type it cannot adapt throws, and linking fails.
                handle = found.asType((MethodType) type);
            } catch (Exception ex) {
                e = ex;
                continue;
            }
            // A ConstantCallSite fixes its target, so a cell linked with it keeps calling the same
            // method.
            s = new ConstantCallSite(handle);
        }
        // Any Exception from linking ends as a BootstrapMethodError here. Errors thrown inside the
        // try are not caught and pass out directly.
        if (e != null) {
            throw new BootstrapMethodError();
        }
        return s;
    }

    /**
     * Holds the outcome of one linking attempt, either a value or the LinkageError it raised, so
     * later calls reuse it instead of linking again.
     */
    private static final class Linkage {
        /**
         * Thirteen slots, each used by one lazily linked helper. Slot 1 holds the bootstrap
         * handle; slots 0, 2, 3, 5 to 9, 11 and 12 hold the closeSuppressed call sites; slots 4
         * and 10 hold the two boxing sites.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(13);

        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet stores only into an empty slot, and the entry is then read back. If
            // two threads link at once, both end up using whichever entry was stored first.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A cached failure is thrown again on every use, so a link that failed once keeps
            // failing with the same error object.
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                // The arguments reach the bootstrap in the order lookup, name, call-site type,
                // data.
                Object made = bootstrap.invokeWithArguments(args);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // The target's type must equal the requested call-site type exactly, or
                // invokeExact in the callers could not match it.
                if (!((CallSite) made).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        static LinkageError failure(ReflectiveOperationException e) {
            // A LinkageError already present as the cause is returned as it is, with no new
            // wrapper.
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            // Otherwise IllegalAccessException becomes IllegalAccessError, NoSuchMethodException
            // becomes NoSuchMethodError, NoSuchFieldException becomes NoSuchFieldError, and any
            // other reflective failure stays IncompatibleClassChangeError.
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                error = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(e.getMessage());
            }
            // The new error's cause is the original cause when there is one, and otherwise the
            // reflective exception itself.
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        /**
         * Rethrows any Throwable, checked ones included, without declaring it. The cast to T is
         * unchecked and erased, so nothing is checked at run time. The RuntimeException return
         * type lets callers write throw Linkage.pass(e).
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }

    /**
     * Links cell 0 on its first call and then invokes that cell's target with the first error and
     * the failure from closing the result set in findId.
     */
    private static void closeSuppressed0(Object primary, Object suppressed) {
        Linkage linked = Linkage.cells.get(0);
        // A null cell means the site is not linked yet. Two threads may both link, but keep stores
        // only one result.
        if (linked == null) {
            try {
                // site receives this class's lookup, the call-site type (Object, Object)void, and
                // the name and data arguments.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        suppressType(),
                        ""),
                    null);
            } catch (LinkageError e) {
                // A failed link is cached as well, so later calls rethrow the same error instead
                // of retrying.
                linked = Linkage.keep(0, null, e);
            }
        }
        // invokeExact needs the call site's exact type, so the arguments stay typed as Object and
        // there is no result. Anything the target throws is rethrown unchanged through pass.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(primary, suppressed);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Looks up, once, the static method of this class with bootstrapType's signature, (Object,
     * Object, Object, Object)Object, which is also WO's signature.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(TransportDao.class, "", bootstrapType()),
                    null);
            } catch (ReflectiveOperationException e) {
                // Reflective lookup failures become LinkageErrors through failure and are cached
                // in cell 1 just like a found handle.
                linked = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linked = Linkage.keep(1, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Four Object parameters, in the order site passes them: lookup, name, type, data.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, Object.class, Object.class, Object.class, Object.class);
    }

    /**
     * Type of every closeSuppressed call site: two Objects in, no result.
     */
    private static MethodType suppressType() {
        return MethodType.methodType(void.class, Object.class, Object.class);
    }

    /**
     * Same steps as closeSuppressed0, cached in cell 2, for a failed statement close in findId.
     */
    private static void closeSuppressed1(Object primary, Object suppressed) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        suppressType(),
                        ""),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(2, null, e);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(primary, suppressed);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 3, for a failed connection close in findId.
     */
    private static void closeSuppressed2(Object primary, Object suppressed) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        suppressType(),
                        ""),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(3, null, e);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(primary, suppressed);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Links cell 4 with type (long)Long and returns the target's Long, which updateFirst logs.
     */
    private static Long boxAt3(long value) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        boxType(),
                        ""),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(4, null, e);
            }
        }
        try {
            // The cast to Long gives invokeExact the exact return type of the call site's type.
            return (Long) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Type of both boxing call sites; site rejects a target whose type differs from it.
     */
    private static MethodType boxType() {
        return MethodType.methodType(Long.class, long.class);
    }

    /**
     * Cell 5, for a failed statement close in updateFirst.
     */
    private static void closeSuppressed4(Object primary, Object suppressed) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        suppressType(),
                        ""),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(5, null, e);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(primary, suppressed);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 6, for a failed connection close in updateFirst.
     */
    private static void closeSuppressed5(Object primary, Object suppressed) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        suppressType(),
                        ""),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(6, null, e);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(primary, suppressed);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 7, for a failed result-set close in exists.
     */
    private static void closeSuppressed6(Object primary, Object suppressed) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        suppressType(),
                        ""),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(7, null, e);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(primary, suppressed);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 8, for a failed statement close in exists.
     */
    private static void closeSuppressed7(Object primary, Object suppressed) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        suppressType(),
                        ""),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(8, null, e);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(primary, suppressed);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 9, for a failed connection close in exists.
     */
    private static void closeSuppressed8(Object primary, Object suppressed) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        suppressType(),
                        ""),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(9, null, e);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(primary, suppressed);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Same as boxAt3 but cached in cell 10, so it links and fails independently.
     */
    private static Long boxAt9(long value) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        boxType(),
                        ""),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(10, null, e);
            }
        }
        try {
            return (Long) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 11, for a failed statement close in updateSecond.
     */
    private static void closeSuppressed9(Object primary, Object suppressed) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        suppressType(),
                        ""),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(11, null, e);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(primary, suppressed);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 12, the last slot, for a failed connection close in updateSecond.
     */
    private static void closeSuppressed10(Object primary, Object suppressed) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        suppressType(),
                        ""),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(12, null, e);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(primary, suppressed);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }
}
