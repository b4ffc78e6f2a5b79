/*
 * Stores, lists, deletes and loads document rows through JDBC. Each public method gets a
 * connection from getConnection, prepares one statement and closes both through
 * try-with-resources. Nearly every accessor, setter, string-building and conversion step goes
 * through a private static wrapper. On first use the wrapper links a CallSite and caches it in one
 * cell of Linkage.cells, so later calls reuse the same target. Linking runs bootstrap, which turns
 * its name argument into a key, decodes its encoded argument in place and resolves a static or
 * virtual method from it. SQL failures are logged and rethrown as RuntimeException, and linking
 * failures stay in their cell and are rethrown on every later call.
 */
package es.zensavia.transport;

import java.io.ByteArrayInputStream;
import java.io.IOException;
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
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import es.zensavia.transport.b.c;
import es.zensavia.transport.b.DocumentInfo;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * getConnection comes from BaseDao and is called once per public method call. The only
 * instance-level state here is the shared logger, so no connection, statement or result set
 * outlives the method that opened it.
 */
public class DocumentoDao extends BaseDao {
    /**
     * One logger for all methods: trace carries each SQL text, debug the list filters and the end
     * of a listing, info the id being deleted, and error every failure together with its
     * exception.
     */
    private static final Logger LOG = LoggerFactory.getLogger(DocumentoDao.class);

    /**
     * Guarda un documento en la base de datos.
     *
     * @param documento El documento a guardar.
     */
    public final void a(c documento) {
        // The SQL text is taken from b$c.b and logged at trace level before it is prepared, so
        // enabling trace for this logger shows each insert statement as sent.
        String sql = b$c.b("");
        LOG.trace(sql);

        // Resources close in reverse order, statement first and then connection, whether
        // executeUpdate succeeds or throws. The statement is prepared with RETURN_GENERATED_KEYS,
        // which asks the driver to make generated keys retrievable.
        try (Connection connection = getConnection();
             PreparedStatement statement = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            // Adjunta el contenido del documento como un blob y establece otros atributos.
            statement.setBlob(1, new ByteArrayInputStream((byte[]) toBlob(documento)));
            // Parameters 2 to 5 take three strings and an int read from documento through
            // call-site cells 2, 3, 4 and 5. Their order must match the placeholder order in the
            // SQL text, because JDBC binds purely by position.
            statement.setString(2, getNombreArchivo(documento));
            statement.setString(3, getTipoArchivo(documento));
            statement.setString(4, getRutaArchivo(documento));
            statement.setInt(5, getTamanio(documento));

            // Convierte la fecha del documento en un formato compatible con la base de datos.
            Date fecha = getFecha(documento);
            // The Date from cell 7 is reduced to epoch milliseconds through cell 6 and rewrapped
            // as a Timestamp, the type setTimestamp accepts. For example, 1000 milliseconds
            // becomes a Timestamp one second after the epoch.
            Timestamp timestamp = new Timestamp(getTime(fecha));
            statement.setTimestamp(6, timestamp);

            // Ejecuta la consulta SQL.
            statement.executeUpdate();
        } catch (SQLException e) {
            // Registra cualquier error que ocurra durante el guardado.
            LOG.error(b$c.b(""), e);
            // Wrapping in RuntimeException spares callers the checked SQLException. The original
            // stays as the cause, and both resources are already closed by the time this line
            // runs.
            throw new RuntimeException(e);
        }
    }


    /**
     * Obtiene una lista de documentos desde la base de datos, opcionalmente filtrados por nombre y estado.
     *
     * @param nombre  Un patrón de búsqueda para filtrar documentos por nombre.
     * @param estados Estados para filtrar documentos por estado.
     * @return Una lista de documentos.
     */
    public final List<DocumentInfo> a(String nombre, Integer... estados) {
        // The join runs only when debug is enabled, so the string work is skipped otherwise. An
        // empty estados array, as the no-argument overload passes, joins to an empty string.
        if (LOG.isDebugEnabled()) {
            String parametros = StringUtils.join(estados, b$c.b(""));
            LOG.debug(b$c.b(""), parametros);
        }

        // Construye la parte principal de la consulta SQL.
        String base = b$c.b("");
        // The unfiltered query is assembled in one StringBuilder: base goes in first through cell
        // 12, then the result of a(estados) through cell 11, and cell 10 turns the builder into
        // the String. Changing the nesting would change the order of the SQL fragments.
        String query = buildText(appendText(appendText2(new StringBuilder(), base), a(estados)));

        // Agrega la condición de filtro si se proporciona un nombre.
        if (StringUtils.isNotBlank(nombre)) {
            String conFiltro;
            // The choice depends on whether the unfiltered query already contains a given
            // fragment. Each branch appends a different text to a copy of the query, and both
            // results then receive one more common text.
            if (contains(query, b$c.b(""))) {
                // The query goes into a new builder through cell 16, the branch text through cell
                // 15, and cell 14 produces the String.
                conFiltro = toText(appendText3(appendText4(new StringBuilder(), query), b$c.b("")));
            } else {
                // This branch uses cell 19 for the query, cell 18 for its own text and cell 17 for
                // the String, all separate from the other branch's cells.
                conFiltro = toText2(appendText5(appendText6(new StringBuilder(), query), b$c.b("")));
            }
            // Whichever branch ran, the common tail is appended through cells 22 and 21 and the
            // finished query comes from cell 20, replacing the unfiltered one.
            query = toText3(appendText7(appendText8(new StringBuilder(), conFiltro), b$c.b("")));
        }

        LOG.trace(query);
        // The list exists before the query runs, so a query with no matching rows returns an empty
        // list, never null.
        List<DocumentInfo> documentos = new ArrayList<>();

        try (Connection connection = getConnection();
             PreparedStatement statement = connection.prepareStatement(query)) {
            // Establece el patrón de búsqueda si se proporciona un nombre.
            if (StringUtils.isNotBlank(nombre)) {
                // The bound value is what pattern returns for nombre through cell 23, not nombre
                // itself, so any wildcard or case handling lives in that target and not in the SQL
                // text.
                statement.setString(1, pattern(nombre));
            }

            // This listing reads its columns by label, while the lookups by id and by name read by
            // position. A label change in the SQL text breaks only this method.
            try (ResultSet resultSet = statement.executeQuery()) {
                // Recorre los resultados y construye la lista de documentos.
                while (resultSet.next()) {
                    // Each row gets a fresh DocumentInfo. The id goes long to Long through cell
                    // 26, back to long through cell 25, and cell 24 stores it.
                    DocumentInfo registro = new DocumentInfo();
                    setId(registro, longValue(valueOf(resultSet.getLong(b$c.b("")))));
                    // Size, then the two strings, are set through cells 27, 28 and 29. getInt
                    // returns 0 for an SQL NULL, so a missing size cannot be told apart from zero
                    // here.
                    setTamano(registro, resultSet.getInt(b$c.b("")));
                    setNombre(registro, resultSet.getString(b$c.b("")));
                    setRuta(registro, resultSet.getString(b$c.b("")));
                    Timestamp fechaTimestamp = resultSet.getTimestamp(b$c.b(""));
                    format(b$c.b(""), new Object[]{fechaTimestamp});

                    resultSet.getString(b$c.b(""));
                    // Only fully mapped rows reach this add. A failure reading any column leaves
                    // the loop for the catch below, so callers never receive a partial list; they
                    // get an exception instead.
                    documentos.add(registro);
                }
                // This message is logged once, after the last row, not once per row.
                LOG.debug(b$c.b(""));
            }
        } catch (SQLException e) {
            // Registra cualquier error que ocurra durante la consulta en la base de datos.
            LOG.error(b$c.b(""), e);
            // Failures from connecting, preparing, binding or reading all end here. The result
            // set, statement and connection are closed first, innermost resource first.
            throw new RuntimeException(e);
        }

        return documentos;
    }

    /**
     * Passes a null name and an empty states array. isNotBlank(null) is false, so no name filter
     * text is added and no parameter is bound.
     */
    public final List<DocumentInfo> a() {
        return a(null, new Integer[0]);
    }


    /**
     * Elimina un documento de la base de datos por su identificador.
     *
     * @param id El identificador del documento a eliminar.
     * @return true si se elimina correctamente, false en caso contrario.
     */
    public final boolean a(long id) {
        // The delete text comes from c$h.M. It must contain exactly one placeholder, which
        // receives the id below.
        String sql = c$h.M("");
        try (Connection connection = getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            // The id is boxed through cell 34 only to serve as the log argument, so each attempted
            // deletion is logged before it runs.
            LOG.info(c$h.M(""), valueOf2(id));

            // Establece el identificador del documento a eliminar.
            statement.setLong(1, id);

            // Ejecuta la consulta de eliminación.
            return statement.executeUpdate() == 1; // Verifica si se eliminó exactamente un documento.
        } catch (SQLException e) {
            // Registra cualquier error que ocurra durante la eliminación.
            LOG.error(toText4(appendLong(new StringBuilder(c$h.M("")), id)), e);
            // Because failures are rethrown, this method never returns false for an error. False
            // means only that the row count was not exactly one, for example 0 when no row has
            // that id.
            throw new RuntimeException(e);
        }
    }


    /**
     * Obtiene un documento desde la base de datos por su identificador.
     *
     * @param id El identificador del documento a obtener.
     * @return El documento o null si no se encuentra.
     */
    public final c b(long id) {
        // The select text comes from c$h.M and is logged at trace level before it is prepared.
        String sql = c$h.M("");
        LOG.trace(sql);
        // documento stays null unless a row is found, and that null is the not-found result the
        // caller must check.
        c documento = null;

        try (Connection connection = getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            // Establece el identificador del documento a obtener.
            statement.setLong(1, id);

            try (ResultSet resultSet = statement.executeQuery()) {
                // Only the first row is mapped; any further rows the query returns are ignored.
                if (resultSet.next()) {
                    // Construye el objeto Documento a partir de los resultados de la consulta.
                    documento = new c();
                    // Columns are read by position, so the select list must keep this order: a
                    // long, an int, the content column read by a(resultSet, 3), a timestamp, then
                    // three strings. The long passes through cells 41, 40 and 39.
                    setIdentificador(documento, longValue2(valueOf3(resultSet.getLong(1))));
                    setTamanio(documento, resultSet.getInt(2));
                    // setContenido through cell 43 receives the byte array that a(resultSet, 3)
                    // builds from column 3.
                    setContenido(documento, a(resultSet, 3));
                    Timestamp fechaTimestamp = resultSet.getTimestamp(4);
                    // The timestamp becomes a Date by way of a Calendar. Cell 45 supplies the
                    // Calendar, cell 46 turns the timestamp into milliseconds, cell 44 sets them,
                    // and cell 48 reads the Date back.
                    Calendar calendar = calendarInstance();
                    setTimeInMillis(calendar, timeOf(fechaTimestamp));
                    Date myDate = toDate(calendar);
                    setFecha(documento, myDate);
                    // The three string columns 5, 6 and 7 go to documento through cells 49, 50 and
                    // 51, in that order.
                    setNombreArchivo(documento, resultSet.getString(5));
                    setTipoArchivo(documento, resultSet.getString(6));
                    setRutaArchivo(documento, resultSet.getString(7));
                }
            }
        } catch (SQLException | IOException e) {
            // Registra cualquier error que ocurra durante la obtención del documento.
            LOG.error(c$h.M(""), e);
            // The multi-catch also lists IOException, which Java accepts only because some call in
            // this try block declares it. Both kinds are logged and rethrown wrapped, with the
            // resources already closed.
            throw new RuntimeException(e);
        }

        return documento;
    }


    /**
     * Obtiene un documento desde la base de datos por su nombre.
     *
     * @param nombre El nombre del documento a obtener.
     * @return El documento o null si no se encuentra.
     */
    public final DocumentInfo b(String nombre) {
        // The lookup text comes from b$c.b. Its single placeholder is bound to nombre as given,
        // without the pattern step the listing applies.
        String sql = b$c.b("");
        LOG.trace(sql);
        // Stays null unless a row matches, and null is the not-found result.
        DocumentInfo registroDto = null;

        try (Connection connection = getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            // Establece el nombre del documento a obtener.
            statement.setString(1, nombre);

            try (ResultSet resultSet = statement.executeQuery()) {
                // If several rows match, only the first is returned; nothing in this method
                // enforces uniqueness.
                if (resultSet.next()) {
                    // Construye el documento a partir de los resultados de la consulta.
                    registroDto = new DocumentInfo();
                    // Columns are read by position: 1 goes through cells 57, 56 and 55, and 2
                    // through cell 58. Column 3 is not read by this method, so the select list may
                    // carry it without affecting the result.
                    setIdentificadorValue(registroDto, longValue3(valueOf4(resultSet.getLong(1))));
                    setTamanoBytes(registroDto, resultSet.getInt(2));
                    Timestamp timestamp = resultSet.getTimestamp(4);
                    toTimeMillis(timestamp);
                    // Columns 5 and 6 are stored through cells 60 and 61.
                    setNombreD(registroDto, resultSet.getString(5));
                    setRutaD(registroDto, resultSet.getString(6));
                    resultSet.getString(7);
                }
            }
        } catch (SQLException e) {
            // Registra cualquier error que ocurra durante la obtención del documento.
            LOG.error(b$c.b(""), e);
            throw new RuntimeException(e);
        }

        // Returns the mapped DocumentInfo, or null when the query produced no row.
        return registroDto;
    }


    // Descifra el descriptor del método destino y devuelve un sitio de llamada constante hacia él.
    private static Object bootstrap(Object lookup, Object name, Object type, Object encoded) {
        // Receives the resolved handle after it is adapted to the call-site type. Wrapping it in a
        // ConstantCallSite means each site is linked once and never retargeted.
        MethodHandle target;
        try {
            // Four 32-bit state words start at zero and are remixed before each block of eight
            // chars. They keep their values from block to block, so each block's mask depends on
            // every earlier round.
            int stateA = 0;
            int stateB = 0;
            int stateC = 0;
            int stateD = 0;
            // Four key words built from the first eight chars of name. A shorter name makes the
            // indexing below throw, which the outer catch turns into BootstrapMethodError.
            int[] key = new int[4];
            char[] keyChars;
            // name may arrive as a char[] or a String. The cast is tried first and a
            // ClassCastException falls back to toCharArray, which yields a new array.
            try {
                keyChars = (char[]) name;
            } catch (Exception e) {
                keyChars = ((String) name).toCharArray();
            }

            // Each key word packs two chars, the odd-indexed one in the high 16 bits. For chars
            // 0x0041 at index 0 and 0x0042 at index 1, key[0] is 0x00420041.
            key[0] = (keyChars[1] << 16) | keyChars[0];
            key[1] = (keyChars[3] << 16) | keyChars[2];
            key[2] = (keyChars[5] << 16) | keyChars[4];
            key[3] = (keyChars[7] << 16) | keyChars[6];

            char[] data;
            // When encoded is already a char[], the decoding below overwrites that same array.
            // When it is a String, only the copy from toCharArray changes.
            try {
                data = (char[]) encoded;
            } catch (Exception e) {
                data = ((String) encoded).toCharArray();
            }

            int length = data.length;
            for (int index = 0; index < length; index++) {
                // New mask material is mixed at every index that is a multiple of eight, so
                // positions 0 to 7 share one mix and 8 to 15 the next. With an empty array no
                // rounds run at all.
                if (index % 8 == 0) {
                    // 48 rounds per block. Round mod 4 picks the key word and the round number is
                    // added to it, so rounds 0 and 4 use the same word but different sums. Int
                    // overflow wraps silently, as Java defines, and >> keeps the sign bit.
                    for (int round = 0; round <= 47; round++) {
                        stateB += stateA + ((stateA << 6) ^ (stateA >> 8)) + (key[round % 4] + round);
                        stateA += stateB + ((stateB << 6) ^ (stateB >> 8)) + (key[round % 4] + round);
                        stateD += stateC + ((stateC << 6) ^ (stateC >> 8)) + (key[round % 4] + round);
                        stateC += stateD + ((stateD << 6) ^ (stateD >> 8)) + (key[round % 4] + round);
                    }
                }
                // Each char is XORed with 16 bits of one state word: positions 0 and 4 take the
                // high half of stateA, 1 and 5 the low half of stateB, 2 and 6 the high half of
                // stateC, 3 and 7 the low half of stateD. The char cast drops the upper bits, and
                // because state does not change within a block, positions 4 to 7 reuse the masks
                // of 0 to 3.
                switch (index % 8) {
                    case 0:
                        data[index] = (char) ((stateA >> 16) ^ data[index]);
                        break;
                    case 1:
                        data[index] = (char) (stateB ^ data[index]);
                        break;
                    case 2:
                        data[index] = (char) ((stateC >> 16) ^ data[index]);
                        break;
                    case 3:
                        data[index] = (char) (stateD ^ data[index]);
                        break;
                    case 4:
                        data[index] = (char) ((stateA >> 16) ^ data[index]);
                        break;
                    case 5:
                        data[index] = (char) (stateB ^ data[index]);
                        break;
                    case 6:
                        data[index] = (char) ((stateC >> 16) ^ data[index]);
                        break;
                    case 7:
                        data[index] = (char) (stateD ^ data[index]);
                        break;
                    // Unreachable, because index is never negative, so index % 8 is always 0 to 7.
                    default:
                        break;
                }
            }
            // Decoded layout: data[0] chooses the lookup kind, data[1] is the class-name length,
            // and the class name starts at index 2. With data[1] equal to 5, chars 2 to 6 name the
            // class, loaded through Class.forName.
            Class<?> cls = Class.forName(new String(data, 2, data[1]));
            MethodHandle found;
            switch (data[0]) {
                case '\u00b8':
                    // The method-name length sits just after the class name, at data[data[1] + 2],
                    // and the name starts one later. Continuing the example, if data[7] is 3 the
                    // name is chars 8 to 10, and the descriptor is everything from 11 to the end,
                    // parsed with this class's loader.
                    found = ((MethodHandles.Lookup) lookup).findStatic(cls, new String(data, data[1] + 3, data[data[1] + 2]), MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3, data.length - (data[1] + data[data[1] + 2] + 3)), DocumentoDao.class.getClassLoader()));
                    break;
                default:
                    found = ((MethodHandles.Lookup) lookup).findVirtual(cls, new String(data, data[1] + 3, data[data[1] + 2]), MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3, data.length - (data[1] + data[data[1] + 2] + 3)), DocumentoDao.class.getClassLoader()));
                    break;
            }
            // asType converts the found handle to the exact call-site type, for example a virtual
            // handle whose receiver becomes an Object parameter. A conversion that cannot be made
            // throws and ends in the catch below.
            target = found.asType((MethodType) type);
        } catch (Exception e) {
            // Every failure in decoding, class loading, lookup or adaptation becomes a
            // BootstrapMethodError that carries neither message nor cause.
            throw new BootstrapMethodError();
        }
        return new ConstantCallSite(target);
    }

    /**
     * Cell 0, type (Object)Object. This and every wrapper below follow one pattern: read the cell;
     * if it is empty, link through Linkage.site with bootstrapHandle, a lookup for this class, the
     * name, the signature and the encoded argument; store the result or the LinkageError; then
     * invoke the target exactly.
     */
    private static Object toBlob(Object target) {
        Linkage linked;
        // Reading the cell first is what makes linking happen once. Two threads may both link on a
        // first call, but keep stores only the first entry and both continue with that one.
        Linkage cached = Linkage.cells.get(0);
        if (cached == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature1(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                linked = Linkage.keep(0, null, e);
            }
        } else {
            linked = cached;
        }
        try {
            // invokeExact needs the exact static call type, here Object in and Object out. That
            // matches signature1, and site has already checked it against the target's type.
            return ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable e2) {
            // pass rethrows whatever the target threw unchanged, checked or not. Its
            // RuntimeException return type only lets this line be written as a throw.
            throw Linkage.pass(e2);
        }
    }

    /**
     * Cell 1 holds a static method of this class with type signature0, the same four-Object shape
     * as bootstrap, and that handle is what every wrapper hands to Linkage.site.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked;
        Linkage cached = Linkage.cells.get(1);
        if (cached == null) {
            try {
                // A lookup created inside this class can see its private static methods, which
                // findStatic needs for the target to be found.
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(DocumentoDao.class, "", signature0()), (LinkageError) null);
            } catch (ReflectiveOperationException e) {
                // Reflective lookup failures are turned into the matching LinkageError by failure
                // before being stored, so every cell holds only a value or a LinkageError.
                linked = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e2) {
                linked = Linkage.keep(1, null, e2);
            }
        } else {
            linked = cached;
        }
        // get rethrows a stored LinkageError. Once this cell fails, every wrapper that has not
        // linked yet fails on each call without retrying.
        return (MethodHandle) linked.get();
    }

    /**
     * The type of the bootstrap handle itself: four Object parameters, matching the lookup, name,
     * type and encoded values that site passes, and an Object result.
     */
    private static MethodType signature0() {
        return MethodType.methodType(Object.class, new Class[]{Object.class, Object.class, Object.class, Object.class});
    }

    /**
     * One Object parameter and an Object result, used only by cell 0.
     */
    private static MethodType signature1() {
        return MethodType.methodType(Object.class, new Class[]{Object.class});
    }

    /**
     * Cell 2, type (Object)String. signature2 is shared with cells 3, 4, 10, 14, 17, 20, 23 and
     * 37, but each cell links and keeps its own call site.
     */
    private static String getNombreArchivo(Object target) {
        Linkage linked;
        Linkage cached = Linkage.cells.get(2);
        if (cached == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature2(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                linked = Linkage.keep(2, null, e);
            }
        } else {
            linked = cached;
        }
        try {
            // The String cast is part of the exact call type. Changing it would change the
            // expected return type, and invokeExact would then throw WrongMethodTypeException.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable e2) {
            throw Linkage.pass(e2);
        }
    }

    /**
     * One Object parameter and a String result.
     */
    private static MethodType signature2() {
        return MethodType.methodType(String.class, new Class[]{Object.class});
    }

    /**
     * Cell 3, type (Object)String, linked independently of cell 2 even though its signature is the
     * same.
     */
    private static String getTipoArchivo(Object target) {
        Linkage linked;
        Linkage cached = Linkage.cells.get(3);
        if (cached == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature2(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                linked = Linkage.keep(3, null, e);
            }
        } else {
            linked = cached;
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable e2) {
            throw Linkage.pass(e2);
        }
    }

    /**
     * Cell 4, type (Object)String, the last of the three string reads used when saving.
     */
    private static String getRutaArchivo(Object target) {
        Linkage linked;
        Linkage cached = Linkage.cells.get(4);
        if (cached == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature2(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                linked = Linkage.keep(4, null, e);
            }
        } else {
            linked = cached;
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable e2) {
            throw Linkage.pass(e2);
        }
    }

    /**
     * Cell 5, type (Object)int. It supplies statement parameter 5 when saving.
     */
    private static int getTamanio(Object target) {
        Linkage linked;
        Linkage cached = Linkage.cells.get(5);
        if (cached == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature3(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                linked = Linkage.keep(5, null, e);
            }
        } else {
            linked = cached;
        }
        try {
            // The int cast gives the call a primitive int return. A cast to Integer would describe
            // a different type and fail the exact match.
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable e2) {
            throw Linkage.pass(e2);
        }
    }

    /**
     * Integer.TYPE is the primitive int class, not Integer, so the target returns an unboxed int.
     */
    private static MethodType signature3() {
        return MethodType.methodType(Integer.TYPE, new Class[]{Object.class});
    }

    /**
     * Cell 6, type (Object)long, applied to the Date before it becomes a Timestamp.
     */
    private static long getTime(Object target) {
        Linkage linked;
        Linkage cached = Linkage.cells.get(6);
        if (cached == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature4(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                linked = Linkage.keep(6, null, e);
            }
        } else {
            linked = cached;
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable e2) {
            throw Linkage.pass(e2);
        }
    }

    /**
     * One Object parameter and a primitive long result, shared by cells 6, 25, 40, 46, 56 and 59.
     */
    private static MethodType signature4() {
        return MethodType.methodType(Long.TYPE, new Class[]{Object.class});
    }

    /**
     * Cell 7, type (Object)Date. The Date it returns is what the insert stores as its timestamp.
     */
    private static Date getFecha(Object target) {
        Linkage linked;
        Linkage cached = Linkage.cells.get(7);
        if (cached == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature5(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                linked = Linkage.keep(7, null, e);
            }
        } else {
            linked = cached;
        }
        try {
            return (Date) ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable e2) {
            throw Linkage.pass(e2);
        }
    }

    /**
     * One Object parameter and a Date result, shared by cells 7 and 48.
     */
    private static MethodType signature5() {
        return MethodType.methodType(Date.class, new Class[]{Object.class});
    }

    /**
     * Cell 8, type (Object,Object)void. The call is a plain statement, which gives invokeExact the
     * void return that signature6 requires.
     */
    private static void addSuppressedStatementSave(Object target, Object argument) {
        Linkage linked;
        Linkage cached = Linkage.cells.get(8);
        if (cached == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature6(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                linked = Linkage.keep(8, null, e);
            }
        } else {
            linked = cached;
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target, argument);
        } catch (Throwable e2) {
            throw Linkage.pass(e2);
        }
    }

    /**
     * Two Object parameters and no result. Used by cells 8, 9, 28, 29, 31, 32, 33, 35, 36, 47, 49
     * to 54 and 60 to 64.
     */
    private static MethodType signature6() {
        return MethodType.methodType(Void.TYPE, new Class[]{Object.class, Object.class});
    }

    /**
     * Cell 9, type (Object,Object)void, the same shape as cell 8 with its own site.
     */
    private static void addSuppressedConnectionSave(Object target, Object argument) {
        Linkage linked;
        Linkage cached = Linkage.cells.get(9);
        if (cached == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature6(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                linked = Linkage.keep(9, null, e);
            }
        } else {
            linked = cached;
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target, argument);
        } catch (Throwable e2) {
            throw Linkage.pass(e2);
        }
    }

    /**
     * Cell 10, type (Object)String. In the listing it turns the assembled builder into the
     * unfiltered query.
     */
    private static String buildText(Object target) {
        Linkage linked;
        Linkage cached = Linkage.cells.get(10);
        if (cached == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature2(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                linked = Linkage.keep(10, null, e);
            }
        } else {
            linked = cached;
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable e2) {
            throw Linkage.pass(e2);
        }
    }

    /**
     * Cell 11, type (Object,Object)StringBuilder. It returns the builder the target gives back,
     * which callers pass straight into the next step.
     */
    private static StringBuilder appendText(Object target, Object argument) {
        Linkage linked;
        Linkage cached = Linkage.cells.get(11);
        if (cached == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature7(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                linked = Linkage.keep(11, null, e);
            }
        } else {
            linked = cached;
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(target, argument);
        } catch (Throwable e2) {
            throw Linkage.pass(e2);
        }
    }

    /**
     * Two Object parameters and a StringBuilder result, shared by cells 11, 12, 15, 16, 18, 19, 21
     * and 22.
     */
    private static MethodType signature7() {
        return MethodType.methodType(StringBuilder.class, new Class[]{Object.class, Object.class});
    }

    /**
     * Cell 12, type (Object,Object)StringBuilder. It receives the new builder and base first, so
     * base leads the query.
     */
    private static StringBuilder appendText2(Object target, Object argument) {
        Linkage linked;
        Linkage cached = Linkage.cells.get(12);
        if (cached == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature7(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                linked = Linkage.keep(12, null, e);
            }
        } else {
            linked = cached;
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(target, argument);
        } catch (Throwable e2) {
            throw Linkage.pass(e2);
        }
    }

    /**
     * Cell 13, type (Object,Object)boolean. Its answer picks which filter text the listing
     * appends.
     */
    private static boolean contains(Object target, Object argument) {
        Linkage linked;
        Linkage cached = Linkage.cells.get(13);
        if (cached == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature8(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                linked = Linkage.keep(13, null, e);
            }
        } else {
            linked = cached;
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(target, argument);
        } catch (Throwable e2) {
            throw Linkage.pass(e2);
        }
    }

    /**
     * Two Object parameters and a primitive boolean result, used only by cell 13.
     */
    private static MethodType signature8() {
        return MethodType.methodType(Boolean.TYPE, new Class[]{Object.class, Object.class});
    }

    /**
     * Cell 14, type (Object)String, producing the filtered query in the first branch.
     */
    private static String toText(Object target) {
        Linkage linked;
        Linkage cached = Linkage.cells.get(14);
        if (cached == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature2(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                linked = Linkage.keep(14, null, e);
            }
        } else {
            linked = cached;
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable e2) {
            throw Linkage.pass(e2);
        }
    }

    /**
     * Cell 15, type (Object,Object)StringBuilder, appending the first branch's filter text.
     */
    private static StringBuilder appendText3(Object target, Object argument) {
        Linkage linked;
        Linkage cached = Linkage.cells.get(15);
        if (cached == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature7(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                linked = Linkage.keep(15, null, e);
            }
        } else {
            linked = cached;
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(target, argument);
        } catch (Throwable e2) {
            throw Linkage.pass(e2);
        }
    }

    /**
     * Cell 16, type (Object,Object)StringBuilder, copying the unfiltered query into the first
     * branch's builder.
     */
    private static StringBuilder appendText4(Object target, Object argument) {
        Linkage linked;
        Linkage cached = Linkage.cells.get(16);
        if (cached == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature7(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                linked = Linkage.keep(16, null, e);
            }
        } else {
            linked = cached;
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(target, argument);
        } catch (Throwable e2) {
            throw Linkage.pass(e2);
        }
    }

    /**
     * Cell 17, type (Object)String, producing the filtered query in the second branch.
     */
    private static String toText2(Object target) {
        Linkage linked;
        Linkage cached = Linkage.cells.get(17);
        if (cached == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature2(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                linked = Linkage.keep(17, null, e);
            }
        } else {
            linked = cached;
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable e2) {
            throw Linkage.pass(e2);
        }
    }

    /**
     * Cell 18, type (Object,Object)StringBuilder, appending the second branch's filter text.
     */
    private static StringBuilder appendText5(Object target, Object argument) {
        Linkage linked;
        Linkage cached = Linkage.cells.get(18);
        if (cached == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature7(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                linked = Linkage.keep(18, null, e);
            }
        } else {
            linked = cached;
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(target, argument);
        } catch (Throwable e2) {
            throw Linkage.pass(e2);
        }
    }

    /**
     * Cell 19, type (Object,Object)StringBuilder, copying the unfiltered query into the second
     * branch's builder.
     */
    private static StringBuilder appendText6(Object target, Object argument) {
        Linkage linked;
        Linkage cached = Linkage.cells.get(19);
        if (cached == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature7(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                linked = Linkage.keep(19, null, e);
            }
        } else {
            linked = cached;
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(target, argument);
        } catch (Throwable e2) {
            throw Linkage.pass(e2);
        }
    }

    /**
     * Cell 20, type (Object)String, producing the final query after the common tail is added.
     */
    private static String toText3(Object target) {
        Linkage linked;
        Linkage cached = Linkage.cells.get(20);
        if (cached == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature2(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                linked = Linkage.keep(20, null, e);
            }
        } else {
            linked = cached;
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable e2) {
            throw Linkage.pass(e2);
        }
    }

    /**
     * Cell 21, type (Object,Object)StringBuilder, appending the common tail after either branch.
     */
    private static StringBuilder appendText7(Object target, Object argument) {
        Linkage linked;
        Linkage cached = Linkage.cells.get(21);
        if (cached == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature7(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                linked = Linkage.keep(21, null, e);
            }
        } else {
            linked = cached;
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(target, argument);
        } catch (Throwable e2) {
            throw Linkage.pass(e2);
        }
    }

    /**
     * Cell 22, type (Object,Object)StringBuilder, starting the last builder with the branch
     * result.
     */
    private static StringBuilder appendText8(Object target, Object argument) {
        Linkage linked;
        Linkage cached = Linkage.cells.get(22);
        if (cached == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature7(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                linked = Linkage.keep(22, null, e);
            }
        } else {
            linked = cached;
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(target, argument);
        } catch (Throwable e2) {
            throw Linkage.pass(e2);
        }
    }

    /**
     * Cell 23, type (Object)String. Its result, not the raw name, is bound as the listing's only
     * parameter.
     */
    private static String pattern(Object target) {
        Linkage linked;
        Linkage cached = Linkage.cells.get(23);
        if (cached == null) {
            try {
                linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature2(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                linked = Linkage.keep(23, null, e);
            }
        } else {
            linked = cached;
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable e2) {
            throw Linkage.pass(e2);
        }
    }

    /**
     * Cell 24, type (Object,long)void. The long stays primitive through invokeExact, so no boxing
     * happens on this call.
     */
    private static void setId(Object target, long value) {
        Linkage linked;
        Linkage cached = Linkage.cells.get(24);
        if (cached == null) {
            try {
                linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature9(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                linked = Linkage.keep(24, null, e);
            }
        } else {
            linked = cached;
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target, value);
        } catch (Throwable e2) {
            throw Linkage.pass(e2);
        }
    }

    /**
     * An Object and a primitive long parameter with no result, shared by cells 24, 39, 44 and 55.
     */
    private static MethodType signature9() {
        return MethodType.methodType(Void.TYPE, new Class[]{Object.class, Long.TYPE});
    }

    /**
     * Cell 25, type (Object)long, unboxing the listing's id before it is stored.
     */
    private static long longValue(Object target) {
        Linkage linked;
        Linkage cached = Linkage.cells.get(25);
        if (cached == null) {
            try {
                linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature4(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                linked = Linkage.keep(25, null, e);
            }
        } else {
            linked = cached;
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable e2) {
            throw Linkage.pass(e2);
        }
    }

    /**
     * Cell 26, type (long)Long, boxing the id read from the result set.
     */
    private static Long valueOf(long value) {
        Linkage linked;
        Linkage cached = Linkage.cells.get(26);
        if (cached == null) {
            try {
                linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature10(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                linked = Linkage.keep(26, null, e);
            }
        } else {
            linked = cached;
        }
        try {
            return (Long) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable e2) {
            throw Linkage.pass(e2);
        }
    }

    /**
     * A primitive long parameter and a Long result, shared by cells 26, 34, 41 and 57.
     */
    private static MethodType signature10() {
        return MethodType.methodType(Long.class, new Class[]{Long.TYPE});
    }

    /**
     * Cell 27, type (Object,int)void, storing the size column in the listing.
     */
    private static void setTamano(Object target, int value) {
        Linkage linked;
        Linkage cached = Linkage.cells.get(27);
        if (cached == null) {
            try {
                linked = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature11(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                linked = Linkage.keep(27, null, e);
            }
        } else {
            linked = cached;
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target, value);
        } catch (Throwable e2) {
            throw Linkage.pass(e2);
        }
    }

    /**
     * An Object and a primitive int parameter with no result, shared by cells 27, 42 and 58.
     */
    private static MethodType signature11() {
        return MethodType.methodType(Void.TYPE, new Class[]{Object.class, Integer.TYPE});
    }

    /**
     * Cell 28, type (Object,Object)void, storing the first string column in the listing.
     */
    private static void setNombre(Object target, Object argument) {
        Linkage linked;
        Linkage cached = Linkage.cells.get(28);
        if (cached == null) {
            try {
                linked = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature6(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                linked = Linkage.keep(28, null, e);
            }
        } else {
            linked = cached;
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target, argument);
        } catch (Throwable e2) {
            throw Linkage.pass(e2);
        }
    }

    /**
     * Cell 29, type (Object,Object)void, storing the second string column in the listing.
     */
    private static void setRuta(Object target, Object argument) {
        Linkage linked;
        Linkage cached = Linkage.cells.get(29);
        if (cached == null) {
            try {
                linked = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature6(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                linked = Linkage.keep(29, null, e);
            }
        } else {
            linked = cached;
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target, argument);
        } catch (Throwable e2) {
            throw Linkage.pass(e2);
        }
    }

    /**
     * Cell 30, type (Object,Object[])String. The array is passed as one argument, not spread,
     * because invokeExact matches the Object[] parameter type as written.
     */
    private static String format(Object target, Object[] arguments) {
        Linkage linked;
        Linkage cached = Linkage.cells.get(30);
        if (cached == null) {
            try {
                linked = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature12(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                linked = Linkage.keep(30, null, e);
            }
        } else {
            linked = cached;
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(target, arguments);
        } catch (Throwable e2) {
            throw Linkage.pass(e2);
        }
    }

    /**
     * An Object and an Object[] parameter with a String result, used only by cell 30.
     */
    private static MethodType signature12() {
        return MethodType.methodType(String.class, new Class[]{Object.class, Object[].class});
    }

    /**
     * Cell 31, type (Object,Object)void, with its own site like every other cell.
     */
    private static void addSuppressedResultSetList(Object target, Object argument) {
        Linkage linked;
        Linkage cached = Linkage.cells.get(31);
        if (cached == null) {
            try {
                linked = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature6(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                linked = Linkage.keep(31, null, e);
            }
        } else {
            linked = cached;
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target, argument);
        } catch (Throwable e2) {
            throw Linkage.pass(e2);
        }
    }

    /**
     * Cell 32, type (Object,Object)void.
     */
    private static void addSuppressedStatementList(Object target, Object argument) {
        Linkage linked;
        Linkage cached = Linkage.cells.get(32);
        if (cached == null) {
            try {
                linked = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature6(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                linked = Linkage.keep(32, null, e);
            }
        } else {
            linked = cached;
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target, argument);
        } catch (Throwable e2) {
            throw Linkage.pass(e2);
        }
    }

    /**
     * Cell 33, type (Object,Object)void.
     */
    private static void addSuppressedConnectionList(Object target, Object argument) {
        Linkage linked;
        Linkage cached = Linkage.cells.get(33);
        if (cached == null) {
            try {
                linked = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature6(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                linked = Linkage.keep(33, null, e);
            }
        } else {
            linked = cached;
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target, argument);
        } catch (Throwable e2) {
            throw Linkage.pass(e2);
        }
    }

    /**
     * Cell 34, type (long)Long. In the delete it boxes the id for the info log.
     */
    private static Long valueOf2(long value) {
        Linkage linked;
        Linkage cached = Linkage.cells.get(34);
        if (cached == null) {
            try {
                linked = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature10(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                linked = Linkage.keep(34, null, e);
            }
        } else {
            linked = cached;
        }
        try {
            return (Long) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable e2) {
            throw Linkage.pass(e2);
        }
    }

    /**
     * Cell 35, type (Object,Object)void.
     */
    private static void addSuppressedStatementLong(Object target, Object argument) {
        Linkage linked;
        Linkage cached = Linkage.cells.get(35);
        if (cached == null) {
            try {
                linked = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature6(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                linked = Linkage.keep(35, null, e);
            }
        } else {
            linked = cached;
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target, argument);
        } catch (Throwable e2) {
            throw Linkage.pass(e2);
        }
    }

    /**
     * Cell 36, type (Object,Object)void.
     */
    private static void addSuppressedConnectionLong(Object target, Object argument) {
        Linkage linked;
        Linkage cached = Linkage.cells.get(36);
        if (cached == null) {
            try {
                linked = Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature6(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                linked = Linkage.keep(36, null, e);
            }
        } else {
            linked = cached;
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target, argument);
        } catch (Throwable e2) {
            throw Linkage.pass(e2);
        }
    }

    /**
     * Cell 37, type (Object)String, producing the delete's error message.
     */
    private static String toText4(Object target) {
        Linkage linked;
        Linkage cached = Linkage.cells.get(37);
        if (cached == null) {
            try {
                linked = Linkage.keep(37, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature2(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                linked = Linkage.keep(37, null, e);
            }
        } else {
            linked = cached;
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable e2) {
            throw Linkage.pass(e2);
        }
    }

    /**
     * Cell 38, type (Object,long)StringBuilder. The primitive long lets the id be appended without
     * boxing.
     */
    private static StringBuilder appendLong(Object target, long value) {
        Linkage linked;
        Linkage cached = Linkage.cells.get(38);
        if (cached == null) {
            try {
                linked = Linkage.keep(38, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature13(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                linked = Linkage.keep(38, null, e);
            }
        } else {
            linked = cached;
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(target, value);
        } catch (Throwable e2) {
            throw Linkage.pass(e2);
        }
    }

    /**
     * An Object and a primitive long parameter with a StringBuilder result, used only by cell 38.
     */
    private static MethodType signature13() {
        return MethodType.methodType(StringBuilder.class, new Class[]{Object.class, Long.TYPE});
    }

    /**
     * Cell 39, type (Object,long)void, storing the id of the document loaded by id.
     */
    private static void setIdentificador(Object target, long value) {
        Linkage linked;
        Linkage cached = Linkage.cells.get(39);
        if (cached == null) {
            try {
                linked = Linkage.keep(39, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature9(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                linked = Linkage.keep(39, null, e);
            }
        } else {
            linked = cached;
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target, value);
        } catch (Throwable e2) {
            throw Linkage.pass(e2);
        }
    }

    /**
     * Cell 40, type (Object)long, unboxing the id in the lookup by id.
     */
    private static long longValue2(Object target) {
        Linkage linked;
        Linkage cached = Linkage.cells.get(40);
        if (cached == null) {
            try {
                linked = Linkage.keep(40, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature4(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                linked = Linkage.keep(40, null, e);
            }
        } else {
            linked = cached;
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable e2) {
            throw Linkage.pass(e2);
        }
    }

    /**
     * Cell 41, type (long)Long, boxing column 1 in the lookup by id.
     */
    private static Long valueOf3(long value) {
        Linkage linked;
        Linkage cached = Linkage.cells.get(41);
        if (cached == null) {
            try {
                linked = Linkage.keep(41, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature10(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                linked = Linkage.keep(41, null, e);
            }
        } else {
            linked = cached;
        }
        try {
            return (Long) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable e2) {
            throw Linkage.pass(e2);
        }
    }

    /**
     * Cell 42, type (Object,int)void, storing column 2 in the lookup by id.
     */
    private static void setTamanio(Object target, int value) {
        Linkage linked;
        Linkage cached = Linkage.cells.get(42);
        if (cached == null) {
            try {
                linked = Linkage.keep(42, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature11(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                linked = Linkage.keep(42, null, e);
            }
        } else {
            linked = cached;
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target, value);
        } catch (Throwable e2) {
            throw Linkage.pass(e2);
        }
    }

    /**
     * Cell 43, type (Object,byte[])void. The byte[] parameter type is exact, so the caller must
     * pass a byte array, not an Object.
     */
    private static void setContenido(Object target, byte[] bytes) {
        Linkage linked;
        Linkage cached = Linkage.cells.get(43);
        if (cached == null) {
            try {
                linked = Linkage.keep(43, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature14(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                linked = Linkage.keep(43, null, e);
            }
        } else {
            linked = cached;
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target, bytes);
        } catch (Throwable e2) {
            throw Linkage.pass(e2);
        }
    }

    /**
     * An Object and a byte[] parameter with no result, used only by cell 43.
     */
    private static MethodType signature14() {
        return MethodType.methodType(Void.TYPE, new Class[]{Object.class, byte[].class});
    }

    /**
     * Cell 44, type (Object,long)void, setting milliseconds on the Calendar.
     */
    private static void setTimeInMillis(Object target, long value) {
        Linkage linked;
        Linkage cached = Linkage.cells.get(44);
        if (cached == null) {
            try {
                linked = Linkage.keep(44, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature9(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                linked = Linkage.keep(44, null, e);
            }
        } else {
            linked = cached;
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target, value);
        } catch (Throwable e2) {
            throw Linkage.pass(e2);
        }
    }

    /**
     * Cell 45, type ()Calendar. The call passes no receiver, so it can only link when the decoded
     * kind selects findStatic, because asType cannot drop a virtual handle's receiver.
     */
    private static Calendar calendarInstance() {
        Linkage linked;
        Linkage cached = Linkage.cells.get(45);
        if (cached == null) {
            try {
                linked = Linkage.keep(45, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature15(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                linked = Linkage.keep(45, null, e);
            }
        } else {
            linked = cached;
        }
        try {
            return (Calendar) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable e2) {
            throw Linkage.pass(e2);
        }
    }

    /**
     * No parameters and a Calendar result, used only by cell 45.
     */
    private static MethodType signature15() {
        return MethodType.methodType(Calendar.class, new Class[0]);
    }

    /**
     * Cell 46, type (Object)long, turning the row's timestamp into milliseconds.
     */
    private static long timeOf(Object target) {
        Linkage linked;
        Linkage cached = Linkage.cells.get(46);
        if (cached == null) {
            try {
                linked = Linkage.keep(46, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature4(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                linked = Linkage.keep(46, null, e);
            }
        } else {
            linked = cached;
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable e2) {
            throw Linkage.pass(e2);
        }
    }

    /**
     * Cell 47, type (Object,Object)void, storing the Date on the document.
     */
    private static void setFecha(Object target, Object argument) {
        Linkage linked;
        Linkage cached = Linkage.cells.get(47);
        if (cached == null) {
            try {
                linked = Linkage.keep(47, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature6(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                linked = Linkage.keep(47, null, e);
            }
        } else {
            linked = cached;
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target, argument);
        } catch (Throwable e2) {
            throw Linkage.pass(e2);
        }
    }

    /**
     * Cell 48, type (Object)Date, reading the Date back from the Calendar.
     */
    private static Date toDate(Object target) {
        Linkage linked;
        Linkage cached = Linkage.cells.get(48);
        if (cached == null) {
            try {
                linked = Linkage.keep(48, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature5(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                linked = Linkage.keep(48, null, e);
            }
        } else {
            linked = cached;
        }
        try {
            return (Date) ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable e2) {
            throw Linkage.pass(e2);
        }
    }

    /**
     * Cell 49, type (Object,Object)void, storing column 5 in the lookup by id.
     */
    private static void setNombreArchivo(Object target, Object argument) {
        Linkage linked;
        Linkage cached = Linkage.cells.get(49);
        if (cached == null) {
            try {
                linked = Linkage.keep(49, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature6(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                linked = Linkage.keep(49, null, e);
            }
        } else {
            linked = cached;
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target, argument);
        } catch (Throwable e2) {
            throw Linkage.pass(e2);
        }
    }

    /**
     * Cell 50, type (Object,Object)void, storing column 6 in the lookup by id.
     */
    private static void setTipoArchivo(Object target, Object argument) {
        Linkage linked;
        Linkage cached = Linkage.cells.get(50);
        if (cached == null) {
            try {
                linked = Linkage.keep(50, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature6(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                linked = Linkage.keep(50, null, e);
            }
        } else {
            linked = cached;
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target, argument);
        } catch (Throwable e2) {
            throw Linkage.pass(e2);
        }
    }

    /**
     * Cell 51, type (Object,Object)void, storing column 7 in the lookup by id.
     */
    private static void setRutaArchivo(Object target, Object argument) {
        Linkage linked;
        Linkage cached = Linkage.cells.get(51);
        if (cached == null) {
            try {
                linked = Linkage.keep(51, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature6(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                linked = Linkage.keep(51, null, e);
            }
        } else {
            linked = cached;
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target, argument);
        } catch (Throwable e2) {
            throw Linkage.pass(e2);
        }
    }

    /**
     * Cell 52, type (Object,Object)void.
     */
    private static void addSuppressedResultSetC(Object target, Object argument) {
        Linkage linked;
        Linkage cached = Linkage.cells.get(52);
        if (cached == null) {
            try {
                linked = Linkage.keep(52, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature6(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                linked = Linkage.keep(52, null, e);
            }
        } else {
            linked = cached;
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target, argument);
        } catch (Throwable e2) {
            throw Linkage.pass(e2);
        }
    }

    /**
     * Cell 53, type (Object,Object)void.
     */
    private static void addSuppressedStatementC(Object target, Object argument) {
        Linkage linked;
        Linkage cached = Linkage.cells.get(53);
        if (cached == null) {
            try {
                linked = Linkage.keep(53, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature6(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                linked = Linkage.keep(53, null, e);
            }
        } else {
            linked = cached;
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target, argument);
        } catch (Throwable e2) {
            throw Linkage.pass(e2);
        }
    }

    /**
     * Cell 54, type (Object,Object)void.
     */
    private static void addSuppressedConnectionC(Object target, Object argument) {
        Linkage linked;
        Linkage cached = Linkage.cells.get(54);
        if (cached == null) {
            try {
                linked = Linkage.keep(54, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature6(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                linked = Linkage.keep(54, null, e);
            }
        } else {
            linked = cached;
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target, argument);
        } catch (Throwable e2) {
            throw Linkage.pass(e2);
        }
    }

    /**
     * Cell 55, type (Object,long)void, storing the id in the lookup by name.
     */
    private static void setIdentificadorValue(Object target, long value) {
        Linkage linked;
        Linkage cached = Linkage.cells.get(55);
        if (cached == null) {
            try {
                linked = Linkage.keep(55, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature9(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                linked = Linkage.keep(55, null, e);
            }
        } else {
            linked = cached;
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target, value);
        } catch (Throwable e2) {
            throw Linkage.pass(e2);
        }
    }

    /**
     * Cell 56, type (Object)long, unboxing the id in the lookup by name.
     */
    private static long longValue3(Object target) {
        Linkage linked;
        Linkage cached = Linkage.cells.get(56);
        if (cached == null) {
            try {
                linked = Linkage.keep(56, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature4(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                linked = Linkage.keep(56, null, e);
            }
        } else {
            linked = cached;
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable e2) {
            throw Linkage.pass(e2);
        }
    }

    /**
     * Cell 57, type (long)Long, boxing column 1 in the lookup by name.
     */
    private static Long valueOf4(long value) {
        Linkage linked;
        Linkage cached = Linkage.cells.get(57);
        if (cached == null) {
            try {
                linked = Linkage.keep(57, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature10(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                linked = Linkage.keep(57, null, e);
            }
        } else {
            linked = cached;
        }
        try {
            return (Long) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable e2) {
            throw Linkage.pass(e2);
        }
    }

    /**
     * Cell 58, type (Object,int)void, storing column 2 in the lookup by name.
     */
    private static void setTamanoBytes(Object target, int value) {
        Linkage linked;
        Linkage cached = Linkage.cells.get(58);
        if (cached == null) {
            try {
                linked = Linkage.keep(58, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature11(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                linked = Linkage.keep(58, null, e);
            }
        } else {
            linked = cached;
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target, value);
        } catch (Throwable e2) {
            throw Linkage.pass(e2);
        }
    }

    /**
     * Cell 59, type (Object)long, applied to the timestamp of the lookup by name.
     */
    private static long toTimeMillis(Object target) {
        Linkage linked;
        Linkage cached = Linkage.cells.get(59);
        if (cached == null) {
            try {
                linked = Linkage.keep(59, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature4(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                linked = Linkage.keep(59, null, e);
            }
        } else {
            linked = cached;
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable e2) {
            throw Linkage.pass(e2);
        }
    }

    /**
     * Cell 60, type (Object,Object)void, storing column 5 in the lookup by name.
     */
    private static void setNombreD(Object target, Object argument) {
        Linkage linked;
        Linkage cached = Linkage.cells.get(60);
        if (cached == null) {
            try {
                linked = Linkage.keep(60, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature6(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                linked = Linkage.keep(60, null, e);
            }
        } else {
            linked = cached;
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target, argument);
        } catch (Throwable e2) {
            throw Linkage.pass(e2);
        }
    }

    /**
     * Cell 61, type (Object,Object)void, storing column 6 in the lookup by name.
     */
    private static void setRutaD(Object target, Object argument) {
        Linkage linked;
        Linkage cached = Linkage.cells.get(61);
        if (cached == null) {
            try {
                linked = Linkage.keep(61, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature6(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                linked = Linkage.keep(61, null, e);
            }
        } else {
            linked = cached;
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target, argument);
        } catch (Throwable e2) {
            throw Linkage.pass(e2);
        }
    }

    /**
     * Cell 62, type (Object,Object)void.
     */
    private static void addSuppressedResultSetD(Object target, Object argument) {
        Linkage linked;
        Linkage cached = Linkage.cells.get(62);
        if (cached == null) {
            try {
                linked = Linkage.keep(62, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature6(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                linked = Linkage.keep(62, null, e);
            }
        } else {
            linked = cached;
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target, argument);
        } catch (Throwable e2) {
            throw Linkage.pass(e2);
        }
    }

    /**
     * Cell 63, type (Object,Object)void.
     */
    private static void addSuppressedStatementD(Object target, Object argument) {
        Linkage linked;
        Linkage cached = Linkage.cells.get(63);
        if (cached == null) {
            try {
                linked = Linkage.keep(63, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature6(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                linked = Linkage.keep(63, null, e);
            }
        } else {
            linked = cached;
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target, argument);
        } catch (Throwable e2) {
            throw Linkage.pass(e2);
        }
    }

    /**
     * Cell 64, type (Object,Object)void, the highest index the 65-cell array allows.
     */
    private static void addSuppressedConnectionD(Object target, Object argument) {
        Linkage linked;
        Linkage cached = Linkage.cells.get(64);
        if (cached == null) {
            try {
                linked = Linkage.keep(64, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature6(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                linked = Linkage.keep(64, null, e);
            }
        } else {
            linked = cached;
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target, argument);
        } catch (Throwable e2) {
            throw Linkage.pass(e2);
        }
    }

    // Caché de los sitios de llamada enlazados de forma perezosa, uno por celda.
    private static final class Linkage {
        /**
         * The linked CallSite, or for cell 1 the bootstrap MethodHandle. It is null when linking
         * failed.
         */
        private final Object value;
        /**
         * Set only for a failed link. get throws it in place of returning value.
         */
        private final LinkageError error;
        /**
         * 65 cells, indexes 0 to 64: cell 1 for the bootstrap handle and one for each wrapper.
         * Adding a wrapper needs a new index and a larger array, or the cell access throws
         * IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(65);

        /**
         * Exactly one of the two arguments is meant to be non-null: callers pass either a result
         * with a null error, or null with an error.
         */
        Linkage(Object value, LinkageError linkageError) {
            this.value = value;
            this.error = linkageError;
        }

        /**
         * compareAndSet writes only into an empty cell, so the first entry stored wins, a failure
         * included. Returning the cell's current content, not the new object, makes a losing
         * thread use the winner's entry.
         */
        static Linkage keep(int cell, Object value, LinkageError linkageError) {
            cells.compareAndSet(cell, null, new Linkage(value, linkageError));
            return cells.get(cell);
        }

        /**
         * A stored error is thrown on every call, so a failed link is never retried.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Calls the bootstrap handle with the lookup, name, type and encoded values, so
         * arguments[2] is the expected MethodType. The result must be a CallSite whose target has
         * exactly that type.
         */
        static Object site(MethodHandle methodHandle, Object... arguments) {
            try {
                Object invokeWithArguments = methodHandle.invokeWithArguments(arguments);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) invokeWithArguments).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return invokeWithArguments;
                }
            } catch (Error e) {
                throw e;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Accepts only a handle with at least two parameters whose first is a Lookup. Its result
         * goes through an identity handle for the class in arguments[2], so it is converted to
         * that type or the call throws.
         */
        static Object constant(MethodHandle methodHandle, Object... arguments) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                } else {
                    return MethodHandles.identity((Class<?>) arguments[2]).invoke(methodHandle.invokeWithArguments(arguments));
                }
            } catch (Error e) {
                throw e;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * A cause that is already a LinkageError is returned as is. Otherwise the default
         * IncompatibleClassChangeError is replaced by IllegalAccessError, NoSuchMethodError or
         * NoSuchFieldError to match the exception type.
         */
        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError) reflectiveOperationException.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            // The cause is the wrapped exception's own cause when it has one, otherwise the
            // exception itself, so the stack of the first failure is kept.
            linkageError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return linkageError;
        }

        /**
         * T is erased, so the cast does nothing at run time and the original throwable is thrown
         * as is, checked or not. The RuntimeException return type only lets callers write throw
         * before the call.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
