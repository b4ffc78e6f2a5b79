/*
 * Stores and reads entity rows over JDBC. The public methods insert an entity and copy the
 * generated key back into it, bind a new slot and note against an entity's id, look one up by name
 * or by id, delete by name, and list ids for a set of slot numbers. Every read or write of an
 * entity property, and also boxing and StringBuilder work, goes through a private static wrapper
 * that calls invokeExact on a lazily linked CallSite. Linking runs once per site: the bootstrap
 * handle in cell 1 is invoked, Linkage.invokeBootstrap checks the result, and the CallSite or the
 * LinkageError is kept in Linkage.cells. Each public method opens and closes its own connection
 * and turns an SQLException into a logged RuntimeException.
 */
package es.zensavia.transport;

import static java.lang.invoke.MethodHandles.lookup;
import static java.lang.invoke.MethodType.methodType;

import java.io.ByteArrayInputStream;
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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import es.zensavia.transport.b.e;

/**
 * Permite almacenar entidades.
 */
public class EntityDao extends BaseDao {

    /**
     * Class-wide logger; the debug and trace calls below print bound values and SQL text only when
     * those levels are enabled.
     */
    private static final Logger LOG = LoggerFactory.getLogger(EntityDao.class);

    /**
     * Inserta la entidad y le asigna la clave generada por la base de datos.
     */
    public final e a(final e entity) {
        // The SQL text comes from c$h.M and needs at least seven placeholders, bound by position
        // below, or setXxx throws SQLException. RETURN_GENERATED_KEYS on the next statement is
        // what lets getGeneratedKeys return the new key.
        final String sql = c$h.M("");
        // Connection and statement are nested try-with-resources, so both close on every exit.
        // This includes the RuntimeException thrown when no key comes back, which the SQLException
        // handler does not catch.
        try (final Connection connection = getConnection()) {
            try (final PreparedStatement statement = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
                // Parameters 1 and 2 take the int results of the getKind and getSlot wrappers.
                // Both call sites have type (Object)int, so the casts in those wrappers must stay
                // int for invokeExact to match.
                statement.setInt(1, getKind(entity));
                statement.setInt(2, getSlot(entity));

                // The null test uses the getPayload call site (cell 3), while the bytes that get
                // bound come from getPayloadData (cell 4). A null result binds an SQL NULL of type
                // BLOB instead of a stream.
                if (((byte[]) getPayload(entity)) == null) {
                    statement.setNull(3, Types.BLOB);
                } else {
                    final InputStream data = new ByteArrayInputStream((byte[]) getPayloadData(entity));
                    statement.setBlob(3, data);
                }
                // Unlike parameters 3 and 7, the body has no null branch: a null array makes the
                // ByteArrayInputStream constructor throw NullPointerException, so callers must
                // supply a body.
                final InputStream body = new ByteArrayInputStream((byte[]) getBody(entity));
                statement.setBlob(4, body);
                // The creation date is turned into epoch milliseconds by the toMillis call site
                // and wrapped in a Timestamp, so no precision finer than a millisecond is written.
                final Timestamp created = new Timestamp(toMillis(getCreated(entity)));
                statement.setTimestamp(5, created);
                statement.setString(6, getLabel(entity));
                // Same pattern as parameter 3: getNote (cell 9) decides between NULL and data, and
                // getNoteData (cell 10) supplies the bytes.
                if (((byte[]) getNote(entity)) == null) {
                    statement.setNull(7, Types.BLOB);
                } else {
                    final InputStream note = new ByteArrayInputStream(((byte[]) getNoteData(entity)));
                    statement.setBlob(7, note);
                }
                // The update count is ignored; success is judged only by a generated key being
                // present.
                statement.executeUpdate();
                try (final ResultSet keys = statement.getGeneratedKeys()) {
                    if (keys.next()) {
                        // Only the first column of the first key row is read. It passes through
                        // boxLong and unboxLong before setId stores it on the entity, so a key of
                        // 42 ends up as setId(entity, 42L).
                        setId(entity, unboxLong(boxLong(keys.getLong(1))));
                    } else {
                        // This RuntimeException is not an SQLException, so it skips the log call
                        // below and reaches the caller unwrapped.
                        throw new RuntimeException(c$h.M(""));
                    }
                }

                // The caller's own instance is returned, now carrying the generated id; no new
                // object is created.
                return entity;

            }

        } catch (final SQLException e) {
            // The SQLException is logged with its stack and rethrown wrapped, so callers only ever
            // see unchecked exceptions.
            LOG.error(c$h.M(""), e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Actualiza la entidad; devuelve si se modificó exactamente una fila.
     */
    public final boolean a(final e entity, final int slot, final byte[] note) {
        // Logged before any connection is opened. Because describe and boxInt are call-site
        // wrappers, their first use here can trigger linking and throw a LinkageError.
        LOG.debug(c$h.M(""), describe(entity), boxInt(slot));
        final String sql = c$h.M("");
        // Connection and statement share one try-with-resources header and close in reverse order
        // on every exit.
        try (final Connection connection = this.getConnection();
                final PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setInt(1, slot);
            // A null note is written as an SQL NULL typed BLOB; any other array, including an
            // empty one, is streamed as it is.
            if (note == null) {
                statement.setNull(2, Types.BLOB);
            } else {
                final InputStream data = new ByteArrayInputStream(note);
                statement.setBlob(2, data);
            }
            // The third placeholder takes the id read through the getId call site (cell 19). The
            // slot and note written are the method arguments, not values read from the entity.
            statement.setLong(3, getId(entity));
            final int updated = statement.executeUpdate();
            // Returns true only when exactly one row changed. Zero rows and more than one row both
            // give false, without an exception.
            return updated == 1;

        } catch (final SQLException e) {
            // Before the exception is wrapped, the error log gets the slot and two descriptions of
            // the entity, each from its own call site (cells 22, 23 and 24).
            LOG.error(c$h.M(""), boxInt2(slot), describe2(entity), describe3(entity), e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Busca una entidad por nombre; devuelve null si no existe.
     */
    public final e a(final String name, final Integer... slots) {
        // The slots are joined only when debug is enabled, so the join costs nothing otherwise.
        // The separator comes from b$c.b.
        if (LOG.isDebugEnabled()) {
            final String debug = StringUtils.join(slots, b$c.b(""));
            LOG.debug(b$c.b(""), name, debug);
        }
        final String sql = b$c.b("");
        // The full SQL text is logged at trace level before the statement is prepared.
        LOG.trace(sql);
        try (final Connection connection = getConnection();
                final PreparedStatement statement = connection.prepareStatement(sql)) {

            statement.setString(1, name);
            try (final ResultSet resultSet = statement.executeQuery()) {

                // Only the first matching row is mapped and further rows are ignored. No row at
                // all gives null rather than an exception.
                if (resultSet.next()) {
                    return mapRow(resultSet);
                }
                return null;
            }

        } catch (final SQLException | IOException e) {
            LOG.error(b$c.b(""), e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Busca una entidad por identificador; devuelve null si no existe.
     */
    public final e a(final long id) {
        // The id is boxed through boxLong2 (cell 28) only to pass it as a log argument.
        LOG.debug(c$h.M(""), boxLong2(id));
        final String sql = c$h.M("");
        LOG.trace(sql);
        try (final Connection connection = getConnection();
                final PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setLong(1, id);
            try (final ResultSet resultSet = statement.executeQuery()) {

                // As in the lookup by name, the first row wins and an empty result yields null.
                if (resultSet.next()) {
                    return mapRow(resultSet);
                }
                return null;
            }
        } catch (final SQLException | IOException e) {
            LOG.error(c$h.M(""), e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Borra la entidad con el nombre dado; devuelve si se borró exactamente una fila.
     */
    public final boolean b(final String name) {
        final String sql = b$c.b("");
        try (final Connection connection = getConnection();
                final PreparedStatement statement = connection.prepareStatement(sql)) {
            // Logged at info level after the statement is prepared, so a failure in
            // prepareStatement skips this line and goes straight to the error log.
            LOG.info(b$c.b(""), name);
            statement.setString(1, name);
            final int updated = statement.executeUpdate();

            // Returns true only for exactly one deleted row; a name that matches none, or several,
            // gives false.
            return updated == 1;
        } catch (final SQLException e) {
            // The message is the b$c.b prefix with the name appended, built through the append and
            // toText call sites rather than with string concatenation.
            LOG.error(toText(append(new StringBuilder(b$c.b("")), name)), e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Construye una entidad a partir de la fila actual.
     */
    private static e mapRow(final ResultSet resultSet) throws SQLException, IOException {
        // Columns are read by position from 1 to 8, so the SELECT text of both lookups that call
        // this method must list its columns in this order.
        final e note = new e();
        // getLong returns 0 for an SQL NULL, so a missing id becomes 0 after boxing through
        // boxLong3.
        final Long id = boxLong3(resultSet.getLong(1));
        final int kind = resultSet.getInt(2);
        final int slot = resultSet.getInt(3);
        // The same array read from column 4 is passed to setData here and to setPayload further
        // down, so both receive one reference.
        final byte[] data = a(resultSet, 4);
        setData(note, data);

        // The bytes from column 5 go only to setExtra.
        final byte[] noteData = a(resultSet, 5);
        setExtra(note, noteData);

        final Timestamp timestamp = resultSet.getTimestamp(6);
        // The timestamp's milliseconds are written into a new Calendar by setCreatedMillis and
        // read back as a Date by toDate. All three steps go through call sites (cells 40, 41, 39
        // and 42).
        final Calendar calendar = newCalendar();
        setCreatedMillis(calendar, toMillis2(timestamp));
        final Date date = toDate(calendar);
        final Blob blob = resultSet.getBlob(7);
        // A NULL in column 7 leaves setBody uncalled, so the entity keeps whatever body new e()
        // gave it.
        if (blob != null) {
            try (final InputStream in = blob.getBinaryStream()) {
                setBody(note, IOUtils.toByteArray(in));
            } finally {
                // free() runs in finally, so the Blob is released even if reading fails.
                // Try-with-resources has already closed the stream by the time finally runs.
                blob.free();
            }
        }
        final String label = resultSet.getString(8);
        // The scalar fields are set only after every column has been read, whereas data, extra and
        // body were set as they were read. An exception midway leaves a partly filled object that
        // is never returned.
        setId2(note, unboxLong2(id));
        setKind(note, kind);
        setSlot(note, slot);
        setPayload(note, data);
        setDate(note, date);
        setLabel(note, label);

        return note;
    }

    /**
     * Devuelve los identificadores de las entidades de los slots dados.
     */
    public final List b(final Integer... slots) {
        // Unlike the lookup by name, the slots are joined on every call regardless of log level.
        final String debug = StringUtils.join(slots, b$c.b(""));
        LOG.debug(b$c.b(""), debug);
        final String selectSql = b$c.b("");
        // The SQL is the select text, then whatever a(slots) returns, then a closing text from
        // b$c.b. The loop below sets slots.length parameters, so the assembled text needs at least
        // that many placeholders or setInt throws SQLException.
        final String inSql = toText2(append2(append3(new StringBuilder(), selectSql), a(slots)));
        final String sql = toText3(append4(append5(new StringBuilder(), inSql), b$c.b("")));
        LOG.trace(sql);
        try {
            try (final Connection connection = getConnection();
                    final PreparedStatement statement = connection.prepareStatement(sql)) {
                // Placeholders are 1-based: for slots {3, 7} this runs setInt(1, 3) and then
                // setInt(2, 7). An empty array binds nothing.
                for (int index = 0; index < slots.length; index++) {
                    statement.setInt(index + 1, unboxInt(slots[index]));
                }
                try (ResultSet rs = statement.executeQuery()) {
                    // Ids are collected from column 1 in the order the database returns them, each
                    // boxed through boxLong4. No rows gives an empty list, not null.
                    final List ids = new ArrayList ();
                    while (rs.next()) {
                        ids.add(boxLong4(rs.getLong(1)));
                    }
                    return (ArrayList )ids;
                }

            }

        } catch (final SQLException e) {
            LOG.error(b$c.b(""), e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Descifra el destino de una llamada dinámica con la clave recibida y lo enlaza.
     */
    private static Object Gr(final Object caller, final Object key, final Object type, final Object data) {
        // The whole body sits in one try, so any exception, from a short key to an unknown class
        // or method, becomes a BootstrapMethodError with no cause attached.
        try {
            // The key needs at least eight characters because indexes 0 to 7 are read. A String
            // key is copied by toCharArray; a char[] key is used as passed.
            final char[] keyChars = key instanceof char[] ? (char[]) key : ((String) key).toCharArray();
            // Each pair of key characters forms one 32-bit word with the odd index in the high
            // half: characters 0x0041 at index 0 and 0x0002 at index 1 give keyWords[0] =
            // 0x00020041.
            final int[] keyWords = new int[4];
            keyWords[0] = keyChars[1] << 16 | keyChars[0];
            keyWords[1] = keyChars[3] << 16 | keyChars[2];
            keyWords[2] = keyChars[5] << 16 | keyChars[4];
            keyWords[3] = keyChars[7] << 16 | keyChars[6];
            // A char[] argument is transformed in place, so the caller's array changes; a String
            // argument is copied first and left untouched.
            final char[] chars = data instanceof char[] ? (char[]) data : ((String) data).toCharArray();
            // The four accumulators start at zero and are never reset, so the keystream for each
            // block of eight characters depends on every block before it.
            int mixA = 0;
            int mixB = 0;
            int mixC = 0;
            int mixD = 0;
            for (int pos = 0; pos < chars.length; pos++) {
                // At positions 0, 8, 16 and so on, 48 rounds refresh the accumulators; a
                // 20-character array therefore triggers three refreshes.
                if (pos % 8 == 0) {
                    for (int round = 0; round <= 47; round++) {
                        // Each round adds key word round % 4 plus the round number, mixed in with
                        // a left shift and an arithmetic right shift. int overflow wraps as Java
                        // defines it.
                        mixB += mixA + (mixA << 6 ^ mixA >> 8) + (keyWords[round % 4] + round);
                        mixA += mixB + (mixB << 6 ^ mixB >> 8) + (keyWords[round % 4] + round);
                        mixD += mixC + (mixC << 6 ^ mixC >> 8) + (keyWords[round % 4] + round);
                        mixC += mixD + (mixD << 6 ^ mixD >> 8) + (keyWords[round % 4] + round);
                    }
                }
                // Within each block, positions 0 and 4 XOR with the high 16 bits of mixA, 1 and 5
                // with the low bits of mixB, 2 and 6 with the high bits of mixC, and 3 and 7 with
                // the low bits of mixD. The char cast keeps only the low 16 bits of each result.
                switch (pos % 8) {
                    case 0:
                    case 4:
                        chars[pos] = (char) (mixA >> 16 ^ chars[pos]);
                        break;
                    case 1:
                    case 5:
                        chars[pos] = (char) (mixB ^ chars[pos]);
                        break;
                    case 2:
                    case 6:
                        chars[pos] = (char) (mixC >> 16 ^ chars[pos]);
                        break;
                    default:
                        chars[pos] = (char) (mixD ^ chars[pos]);
                        break;
                }
            }
            // The transformed characters are parsed in this order: a tag at index 0, the owner
            // class name length at index 1, the class name from index 2, then a method name
            // length, the method name, and a method descriptor up to the end.
            final Class<?> owner = Class.forName(new String(chars, 2, chars[1]));
            // Example: if chars[1] is 5, the class name is chars 2 to 6 and the method name length
            // sits at index 7. With chars[7] = 3, the method name is chars 8 to 10.
            final String name = new String(chars, chars[1] + 3, chars[chars[1] + 2]);
            // Continuing the example, 5 + 3 + 3 = 11, so the descriptor runs from index 11 to the
            // end of the array.
            final int descriptorStart = chars[1] + chars[chars[1] + 2] + 3;
            // The descriptor is resolved with this class's loader, so every type it names must be
            // visible to that loader.
            final MethodType descriptor = MethodType.fromMethodDescriptorString(
                    new String(chars, descriptorStart, chars.length - descriptorStart), EntityDao.class.getClassLoader());
            final MethodHandle target;
            // 0xb8 es el código de invokestatic
            if (chars[0] == '\u00b8') {
                target = ((MethodHandles.Lookup) caller).findStatic(owner, name, descriptor);
            } else {
                // Any other tag value resolves an instance method, whose handle takes the receiver
                // as an extra first parameter.
                target = ((MethodHandles.Lookup) caller).findVirtual(owner, name, descriptor);
            }
            // asType adapts the found handle to the requested call-site type, so it can accept
            // Object where the method declares a narrower receiver or argument. The
            // ConstantCallSite then keeps that target for good.
            return new ConstantCallSite(target.asType((MethodType) type));
        } catch (final Exception ex) {
            throw new BootstrapMethodError();
        }
    }

  /**
   * Looks up, once, a static method of this class with the four-Object bootstrap type and keeps
   * the handle in cell 1. Every CS method below calls this first, so all of them share its result,
   * whether a handle or an error.
   */
  private static MethodHandle getBootstrapMH() {
	Linkage cell = Linkage.cells.get(1);
	if (cell == null) {
		try {
			cell = Linkage.keep(1, lookup().findStatic(EntityDao.class, "", getBootstrapType()), null);
		} catch (final ReflectiveOperationException ex) {
            // Linkage.failure converts a reflective failure into a LinkageError, which is cached,
            // so later calls rethrow the same error instead of retrying the lookup.
            cell = Linkage.keep(1, null, Linkage.failure(ex));
		} catch (final LinkageError ex) {
			cell = Linkage.keep(1, null, ex);
		}
	}
	// get() returns the cached handle or throws the cached error; a thread that loses the race in
	// keep still gets the winner's entry.
	return (MethodHandle)cell.get();
  }

  /**
   * All four bootstrap parameters and the return are Object, matching Gr: lookup, key, requested
   * type, data.
   */
  private static MethodType getBootstrapType() {
    final Class<?>[] localDepParams = {Object.class, Object.class, Object.class, Object.class};
    return methodType(Object.class, localDepParams);
  }

  /**
   * (Object)int; shared by getKindCS, getSlotCS and unboxIntCS, so the factory name does not limit
   * where it serves.
   */
  private static MethodType getKindType$() {
      Class<?>[] parameterTypes = new Class<?>[1];
      parameterTypes[0] = Object.class;
      return methodType(int.class, parameterTypes);
  }

  /**
   * (Object)Object; shared by the getPayload, getPayloadData, getBody, getNote and getNoteData
   * sites.
   */
  private static MethodType getPayloadType$() {
      Class<?>[] parameterTypes = new Class<?>[1];
      parameterTypes[0] = Object.class;
      return methodType(Object.class, parameterTypes);
  }

  /**
   * (Object)long; shared by toMillis, unboxLong, getId, toMillis2 and unboxLong2.
   */
  private static MethodType toMillisType$() {
      Class<?>[] parameterTypes = new Class<?>[1];
      parameterTypes[0] = Object.class;
      return methodType(long.class, parameterTypes);
  }

  /**
   * (Object)Date; shared by getCreated and toDate.
   */
  private static MethodType getCreatedType$() {
      Class<?>[] parameterTypes = new Class<?>[1];
      parameterTypes[0] = Object.class;
      return methodType(Date.class, parameterTypes);
  }

  /**
   * (Object)String; shared by getLabel, describe, describe2, describe3, toText, toText2 and
   * toText3.
   */
  private static MethodType getLabelType$() {
      Class<?>[] parameterTypes = new Class<?>[1];
      parameterTypes[0] = Object.class;
      return methodType(String.class, parameterTypes);
  }

  /**
   * (Object,long)void; shared by setId, setCreatedMillis and setId2.
   */
  private static MethodType setIdType$() {
      Class<?>[] parameterTypes = new Class<?>[2];
      parameterTypes[0] = Object.class;
      parameterTypes[1] = long.class;
      return methodType(void.class, parameterTypes);
  }

  /**
   * (long)Long; shared by boxLong through boxLong4.
   */
  private static MethodType boxLongType$() {
      Class<?>[] parameterTypes = new Class<?>[1];
      parameterTypes[0] = long.class;
      return methodType(Long.class, parameterTypes);
  }

  /**
   * (Object,Object)void; used by setDate and setLabel.
   */
  private static MethodType objectPairType$() {
      Class<?>[] parameterTypes = new Class<?>[2];
      parameterTypes[0] = Object.class;
      parameterTypes[1] = Object.class;
      return methodType(void.class, parameterTypes);
  }

  /**
   * (int)Integer; used by boxInt and boxInt2.
   */
  private static MethodType boxIntType$() {
      Class<?>[] parameterTypes = new Class<?>[1];
      parameterTypes[0] = int.class;
      return methodType(Integer.class, parameterTypes);
  }

  /**
   * (Object,Object)StringBuilder; used by append through append5.
   */
  private static MethodType appendType$() {
      Class<?>[] parameterTypes = new Class<?>[2];
      parameterTypes[0] = Object.class;
      parameterTypes[1] = Object.class;
      return methodType(StringBuilder.class, parameterTypes);
  }

  /**
   * (Object,byte[])void; used by setData, setExtra, setBody and setPayload.
   */
  private static MethodType setDataType$() {
      Class<?>[] parameterTypes = new Class<?>[2];
      parameterTypes[0] = Object.class;
      parameterTypes[1] = byte[].class;
      return methodType(void.class, parameterTypes);
  }

  /**
   * No parameters, returning Calendar; used only by newCalendar.
   */
  private static MethodType newCalendarType$() {
      Class<?>[] parameterTypes = new Class<?>[0];
      return methodType(Calendar.class, parameterTypes);
  }

  /**
   * (Object,int)void; used by setKind and setSlot.
   */
  private static MethodType setSlotType$() {
      Class<?>[] parameterTypes = new Class<?>[2];
      parameterTypes[0] = Object.class;
      parameterTypes[1] = int.class;
      return methodType(void.class, parameterTypes);
  }

    // Cada llamada dinámica se enlaza una sola vez y se guarda en su celda de Linkage.

    private static int getKind(Object obj) {
        try {
            // invokeExact demands exactly (Object)int, so the int cast and the Object parameter
            // must match getKindType$. Any Throwable from linking or from the target is rethrown
            // unchanged through rethrowUnchecked.
            return (int) getKindCS().getTarget().invokeExact(obj);
        } catch (Throwable thrown) {
            throw Linkage.rethrowUnchecked(thrown);
        }
    }

	private static CallSite getKindCS() {
		// Cell 0 is read first, and the call site is linked and stored only when the cell is
		// empty. A LinkageError from linking is stored too, so a failed link fails the same way on
		// every later call.
		Linkage cell = Linkage.cells.get(0);
		if (cell == null) {
			try {
				cell = Linkage.keep(0, Linkage.invokeBootstrap(getBootstrapMH(), lookup(), "", getKindType$(), ""), null);
			} catch (final LinkageError ex) {
				cell = Linkage.keep(0, null, ex);
			}
		}
		return (CallSite) cell.get();
	}

    private static int getSlot(Object obj) {
        try {
            return (int) getSlotCS().getTarget().invokeExact(obj);
        } catch (Throwable thrown) {
            throw Linkage.rethrowUnchecked(thrown);
        }
    }

	private static CallSite getSlotCS() {
		Linkage cell = Linkage.cells.get(2);
		if (cell == null) {
			try {
				// Cell 2 uses the same type as cell 0 but holds its own CallSite, so the two are
				// linked and cached independently.
				cell = Linkage.keep(2, Linkage.invokeBootstrap(getBootstrapMH(), lookup(), "", getKindType$(), ""), null);
			} catch (final LinkageError ex) {
				cell = Linkage.keep(2, null, ex);
			}
		}
		return (CallSite) cell.get();
	}

    private static Object getPayload(Object obj) {
        try {
            // The (Object) cast is needed: it gives invokeExact the Object return type that the
            // call site declares.
            return (Object) getPayloadCS().getTarget().invokeExact(obj);
        } catch (Throwable thrown) {
            throw Linkage.rethrowUnchecked(thrown);
        }
    }

	private static CallSite getPayloadCS() {
		Linkage cell = Linkage.cells.get(3);
		if (cell == null) {
			try {
				cell = Linkage.keep(3, Linkage.invokeBootstrap(getBootstrapMH(), lookup(), "", getPayloadType$(), ""), null);
			} catch (final LinkageError ex) {
				cell = Linkage.keep(3, null, ex);
			}
		}
		return (CallSite) cell.get();
	}

    private static Object getPayloadData(Object obj) {
        try {
            return (Object) getPayloadDataCS().getTarget().invokeExact(obj);
        } catch (Throwable thrown) {
            throw Linkage.rethrowUnchecked(thrown);
        }
    }

	private static CallSite getPayloadDataCS() {
		Linkage cell = Linkage.cells.get(4);
		if (cell == null) {
			try {
				cell = Linkage.keep(4, Linkage.invokeBootstrap(getBootstrapMH(), lookup(), "", getPayloadType$(), ""), null);
			} catch (final LinkageError ex) {
				cell = Linkage.keep(4, null, ex);
			}
		}
		return (CallSite) cell.get();
	}

    private static Object getBody(Object obj) {
        try {
            return (Object) getBodyCS().getTarget().invokeExact(obj);
        } catch (Throwable thrown) {
            throw Linkage.rethrowUnchecked(thrown);
        }
    }

	private static CallSite getBodyCS() {
		Linkage cell = Linkage.cells.get(5);
		if (cell == null) {
			try {
				cell = Linkage.keep(5, Linkage.invokeBootstrap(getBootstrapMH(), lookup(), "", getPayloadType$(), ""), null);
			} catch (final LinkageError ex) {
				cell = Linkage.keep(5, null, ex);
			}
		}
		return (CallSite) cell.get();
	}

    private static long toMillis(Object obj) {
        try {
            // The long cast sets the expected return type; casting to Long would make the symbolic
            // type (Object)Long and invokeExact would throw WrongMethodTypeException.
            return (long) toMillisCS().getTarget().invokeExact(obj);
        } catch (Throwable thrown) {
            throw Linkage.rethrowUnchecked(thrown);
        }
    }

	private static CallSite toMillisCS() {
		Linkage cell = Linkage.cells.get(6);
		if (cell == null) {
			try {
				cell = Linkage.keep(6, Linkage.invokeBootstrap(getBootstrapMH(), lookup(), "", toMillisType$(), ""), null);
			} catch (final LinkageError ex) {
				cell = Linkage.keep(6, null, ex);
			}
		}
		return (CallSite) cell.get();
	}

    private static Date getCreated(Object obj) {
        try {
            // The Date cast makes the symbolic type (Object)Date, which matches getCreatedType$.
            return (Date) getCreatedCS().getTarget().invokeExact(obj);
        } catch (Throwable thrown) {
            throw Linkage.rethrowUnchecked(thrown);
        }
    }

	private static CallSite getCreatedCS() {
		Linkage cell = Linkage.cells.get(7);
		if (cell == null) {
			try {
				cell = Linkage.keep(7, Linkage.invokeBootstrap(getBootstrapMH(), lookup(), "", getCreatedType$(), ""), null);
			} catch (final LinkageError ex) {
				cell = Linkage.keep(7, null, ex);
			}
		}
		return (CallSite) cell.get();
	}

    private static String getLabel(Object obj) {
        try {
            return (String) getLabelCS().getTarget().invokeExact(obj);
        } catch (Throwable thrown) {
            throw Linkage.rethrowUnchecked(thrown);
        }
    }

	private static CallSite getLabelCS() {
		Linkage cell = Linkage.cells.get(8);
		if (cell == null) {
			try {
				cell = Linkage.keep(8, Linkage.invokeBootstrap(getBootstrapMH(), lookup(), "", getLabelType$(), ""), null);
			} catch (final LinkageError ex) {
				cell = Linkage.keep(8, null, ex);
			}
		}
		return (CallSite) cell.get();
	}

    private static Object getNote(Object obj) {
        try {
            return (Object) getNoteCS().getTarget().invokeExact(obj);
        } catch (Throwable thrown) {
            throw Linkage.rethrowUnchecked(thrown);
        }
    }

	private static CallSite getNoteCS() {
		Linkage cell = Linkage.cells.get(9);
		if (cell == null) {
			try {
				cell = Linkage.keep(9, Linkage.invokeBootstrap(getBootstrapMH(), lookup(), "", getPayloadType$(), ""), null);
			} catch (final LinkageError ex) {
				cell = Linkage.keep(9, null, ex);
			}
		}
		return (CallSite) cell.get();
	}

    private static Object getNoteData(Object obj) {
        try {
            return (Object) getNoteDataCS().getTarget().invokeExact(obj);
        } catch (Throwable thrown) {
            throw Linkage.rethrowUnchecked(thrown);
        }
    }

	private static CallSite getNoteDataCS() {
		Linkage cell = Linkage.cells.get(10);
		if (cell == null) {
			try {
				cell = Linkage.keep(10, Linkage.invokeBootstrap(getBootstrapMH(), lookup(), "", getPayloadType$(), ""), null);
			} catch (final LinkageError ex) {
				cell = Linkage.keep(10, null, ex);
			}
		}
		return (CallSite) cell.get();
	}

    private static void setId(Object obj, long id) {
        try {
            // A void invokeExact must stay a plain statement; assigning its result would change
            // the expected return type and break the exact match.
            setIdCS().getTarget().invokeExact(obj, id);
        } catch (Throwable thrown) {
            throw Linkage.rethrowUnchecked(thrown);
        }
    }

	private static CallSite setIdCS() {
		Linkage cell = Linkage.cells.get(11);
		if (cell == null) {
			try {
				cell = Linkage.keep(11, Linkage.invokeBootstrap(getBootstrapMH(), lookup(), "", setIdType$(), ""), null);
			} catch (final LinkageError ex) {
				cell = Linkage.keep(11, null, ex);
			}
		}
		return (CallSite) cell.get();
	}

    private static long unboxLong(Object obj) {
        try {
            return (long) unboxLongCS().getTarget().invokeExact(obj);
        } catch (Throwable thrown) {
            throw Linkage.rethrowUnchecked(thrown);
        }
    }

	private static CallSite unboxLongCS() {
		Linkage cell = Linkage.cells.get(12);
		if (cell == null) {
			try {
				cell = Linkage.keep(12, Linkage.invokeBootstrap(getBootstrapMH(), lookup(), "", toMillisType$(), ""), null);
			} catch (final LinkageError ex) {
				cell = Linkage.keep(12, null, ex);
			}
		}
		return (CallSite) cell.get();
	}

    private static Long boxLong(long id) {
        try {
            // The argument stays a primitive long, so the symbolic type is (long)Long, as built by
            // boxLongType$.
            return (Long) boxLongCS().getTarget().invokeExact(id);
        } catch (Throwable thrown) {
            throw Linkage.rethrowUnchecked(thrown);
        }
    }

	private static CallSite boxLongCS() {
		Linkage cell = Linkage.cells.get(13);
		if (cell == null) {
			try {
				cell = Linkage.keep(13, Linkage.invokeBootstrap(getBootstrapMH(), lookup(), "", boxLongType$(), ""), null);
			} catch (final LinkageError ex) {
				cell = Linkage.keep(13, null, ex);
			}
		}
		return (CallSite) cell.get();
	}

    private static String describe(Object obj) {
        try {
            return (String) describeCS().getTarget().invokeExact(obj);
        } catch (Throwable thrown) {
            throw Linkage.rethrowUnchecked(thrown);
        }
    }

	private static CallSite describeCS() {
		// Each site has a fixed cell index, which must be unique and below the 66 slots of
		// Linkage.cells; sharing an index would hand one site's CallSite to another.
		Linkage cell = Linkage.cells.get(17);
		if (cell == null) {
			try {
				cell = Linkage.keep(17, Linkage.invokeBootstrap(getBootstrapMH(), lookup(), "", getLabelType$(), ""), null);
			} catch (final LinkageError ex) {
				cell = Linkage.keep(17, null, ex);
			}
		}
		return (CallSite) cell.get();
	}

    private static Integer boxInt(int slot) {
        try {
            return (Integer) boxIntCS().getTarget().invokeExact(slot);
        } catch (Throwable thrown) {
            throw Linkage.rethrowUnchecked(thrown);
        }
    }

	private static CallSite boxIntCS() {
		Linkage cell = Linkage.cells.get(18);
		if (cell == null) {
			try {
				cell = Linkage.keep(18, Linkage.invokeBootstrap(getBootstrapMH(), lookup(), "", boxIntType$(), ""), null);
			} catch (final LinkageError ex) {
				cell = Linkage.keep(18, null, ex);
			}
		}
		return (CallSite) cell.get();
	}

    private static long getId(Object obj) {
        try {
            return (long) getIdCS().getTarget().invokeExact(obj);
        } catch (Throwable thrown) {
            throw Linkage.rethrowUnchecked(thrown);
        }
    }

	private static CallSite getIdCS() {
		Linkage cell = Linkage.cells.get(19);
		if (cell == null) {
			try {
				cell = Linkage.keep(19, Linkage.invokeBootstrap(getBootstrapMH(), lookup(), "", toMillisType$(), ""), null);
			} catch (final LinkageError ex) {
				cell = Linkage.keep(19, null, ex);
			}
		}
		return (CallSite) cell.get();
	}

    private static Integer boxInt2(int slot) {
        try {
            return (Integer) boxInt2CS().getTarget().invokeExact(slot);
        } catch (Throwable thrown) {
            throw Linkage.rethrowUnchecked(thrown);
        }
    }

	private static CallSite boxInt2CS() {
		Linkage cell = Linkage.cells.get(22);
		if (cell == null) {
			try {
				cell = Linkage.keep(22, Linkage.invokeBootstrap(getBootstrapMH(), lookup(), "", boxIntType$(), ""), null);
			} catch (final LinkageError ex) {
				cell = Linkage.keep(22, null, ex);
			}
		}
		return (CallSite) cell.get();
	}

    private static String describe2(Object obj) {
        try {
            return (String) describe2CS().getTarget().invokeExact(obj);
        } catch (Throwable thrown) {
            throw Linkage.rethrowUnchecked(thrown);
        }
    }

	private static CallSite describe2CS() {
		Linkage cell = Linkage.cells.get(23);
		if (cell == null) {
			try {
				cell = Linkage.keep(23, Linkage.invokeBootstrap(getBootstrapMH(), lookup(), "", getLabelType$(), ""), null);
			} catch (final LinkageError ex) {
				cell = Linkage.keep(23, null, ex);
			}
		}
		return (CallSite) cell.get();
	}

    private static String describe3(Object obj) {
        try {
            return (String) describe3CS().getTarget().invokeExact(obj);
        } catch (Throwable thrown) {
            throw Linkage.rethrowUnchecked(thrown);
        }
    }

	private static CallSite describe3CS() {
		Linkage cell = Linkage.cells.get(24);
		if (cell == null) {
			try {
				cell = Linkage.keep(24, Linkage.invokeBootstrap(getBootstrapMH(), lookup(), "", getLabelType$(), ""), null);
			} catch (final LinkageError ex) {
				cell = Linkage.keep(24, null, ex);
			}
		}
		return (CallSite) cell.get();
	}

    private static Long boxLong2(long id) {
        try {
            return (Long) boxLong2CS().getTarget().invokeExact(id);
        } catch (Throwable thrown) {
            throw Linkage.rethrowUnchecked(thrown);
        }
    }

	private static CallSite boxLong2CS() {
		Linkage cell = Linkage.cells.get(28);
		if (cell == null) {
			try {
				cell = Linkage.keep(28, Linkage.invokeBootstrap(getBootstrapMH(), lookup(), "", boxLongType$(), ""), null);
			} catch (final LinkageError ex) {
				cell = Linkage.keep(28, null, ex);
			}
		}
		return (CallSite) cell.get();
	}

    private static String toText(Object builder) {
        try {
            return (String) toTextCS().getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.rethrowUnchecked(thrown);
        }
    }

	private static CallSite toTextCS() {
		Linkage cell = Linkage.cells.get(34);
		if (cell == null) {
			try {
				cell = Linkage.keep(34, Linkage.invokeBootstrap(getBootstrapMH(), lookup(), "", getLabelType$(), ""), null);
			} catch (final LinkageError ex) {
				cell = Linkage.keep(34, null, ex);
			}
		}
		return (CallSite) cell.get();
	}

    private static StringBuilder append(Object builder, Object text) {
        try {
            // Both parameters are declared Object, so a StringBuilder and a String can be passed
            // while the call-site type stays (Object,Object)StringBuilder.
            return (StringBuilder) appendCS().getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.rethrowUnchecked(thrown);
        }
    }

	private static CallSite appendCS() {
		Linkage cell = Linkage.cells.get(35);
		if (cell == null) {
			try {
				cell = Linkage.keep(35, Linkage.invokeBootstrap(getBootstrapMH(), lookup(), "", appendType$(), ""), null);
			} catch (final LinkageError ex) {
				cell = Linkage.keep(35, null, ex);
			}
		}
		return (CallSite) cell.get();
	}

    private static Long boxLong3(long noteId) {
        try {
            return (Long) boxLong3CS().getTarget().invokeExact(noteId);
        } catch (Throwable thrown) {
            throw Linkage.rethrowUnchecked(thrown);
        }
    }

	private static CallSite boxLong3CS() {
		Linkage cell = Linkage.cells.get(36);
		if (cell == null) {
			try {
				cell = Linkage.keep(36, Linkage.invokeBootstrap(getBootstrapMH(), lookup(), "", boxLongType$(), ""), null);
			} catch (final LinkageError ex) {
				cell = Linkage.keep(36, null, ex);
			}
		}
		return (CallSite) cell.get();
	}

    private static void setData(Object note, byte[] data) {
        try {
            setDataCS().getTarget().invokeExact(note, data);
        } catch (Throwable thrown) {
            throw Linkage.rethrowUnchecked(thrown);
        }
    }

	private static CallSite setDataCS() {
		Linkage cell = Linkage.cells.get(37);
		if (cell == null) {
			try {
				cell = Linkage.keep(37, Linkage.invokeBootstrap(getBootstrapMH(), lookup(), "", setDataType$(), ""), null);
			} catch (final LinkageError ex) {
				cell = Linkage.keep(37, null, ex);
			}
		}
		return (CallSite) cell.get();
	}

    private static void setExtra(Object note, byte[] noteData) {
        try {
            setExtraCS().getTarget().invokeExact(note, noteData);
        } catch (Throwable thrown) {
            throw Linkage.rethrowUnchecked(thrown);
        }
    }

	private static CallSite setExtraCS() {
		Linkage cell = Linkage.cells.get(38);
		if (cell == null) {
			try {
				cell = Linkage.keep(38, Linkage.invokeBootstrap(getBootstrapMH(), lookup(), "", setDataType$(), ""), null);
			} catch (final LinkageError ex) {
				cell = Linkage.keep(38, null, ex);
			}
		}
		return (CallSite) cell.get();
	}

    private static void setCreatedMillis(Object calendar, long millis) {
        try {
            // Shares setIdType$ with setId: the Calendar is passed as Object and the milliseconds
            // as long.
            setCreatedMillisCS().getTarget().invokeExact(calendar, millis);
        } catch (Throwable thrown) {
            throw Linkage.rethrowUnchecked(thrown);
        }
    }

	private static CallSite setCreatedMillisCS() {
		Linkage cell = Linkage.cells.get(39);
		if (cell == null) {
			try {
				cell = Linkage.keep(39, Linkage.invokeBootstrap(getBootstrapMH(), lookup(), "", setIdType$(), ""), null);
			} catch (final LinkageError ex) {
				cell = Linkage.keep(39, null, ex);
			}
		}
		return (CallSite) cell.get();
	}

    private static Calendar newCalendar() {
        try {
            // The call site has no parameters, so invokeExact is called with none.
            return (Calendar) newCalendarCS().getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.rethrowUnchecked(thrown);
        }
    }

	private static CallSite newCalendarCS() {
		Linkage cell = Linkage.cells.get(40);
		if (cell == null) {
			try {
				cell = Linkage.keep(40, Linkage.invokeBootstrap(getBootstrapMH(), lookup(), "", newCalendarType$(), ""), null);
			} catch (final LinkageError ex) {
				cell = Linkage.keep(40, null, ex);
			}
		}
		return (CallSite) cell.get();
	}

    private static long toMillis2(Object timestamp) {
        try {
            return (long) toMillis2CS().getTarget().invokeExact(timestamp);
        } catch (Throwable thrown) {
            throw Linkage.rethrowUnchecked(thrown);
        }
    }

	private static CallSite toMillis2CS() {
		Linkage cell = Linkage.cells.get(41);
		if (cell == null) {
			try {
				cell = Linkage.keep(41, Linkage.invokeBootstrap(getBootstrapMH(), lookup(), "", toMillisType$(), ""), null);
			} catch (final LinkageError ex) {
				cell = Linkage.keep(41, null, ex);
			}
		}
		return (CallSite) cell.get();
	}

    private static Date toDate(Object calendar) {
        try {
            return (Date) toDateCS().getTarget().invokeExact(calendar);
        } catch (Throwable thrown) {
            throw Linkage.rethrowUnchecked(thrown);
        }
    }

	private static CallSite toDateCS() {
		Linkage cell = Linkage.cells.get(42);
		if (cell == null) {
			try {
				cell = Linkage.keep(42, Linkage.invokeBootstrap(getBootstrapMH(), lookup(), "", getCreatedType$(), ""), null);
			} catch (final LinkageError ex) {
				cell = Linkage.keep(42, null, ex);
			}
		}
		return (CallSite) cell.get();
	}

    private static void setBody(Object note, byte[] byteArray) {
        try {
            setBodyCS().getTarget().invokeExact(note, byteArray);
        } catch (Throwable thrown) {
            throw Linkage.rethrowUnchecked(thrown);
        }
    }

	private static CallSite setBodyCS() {
		Linkage cell = Linkage.cells.get(43);
		if (cell == null) {
			try {
				cell = Linkage.keep(43, Linkage.invokeBootstrap(getBootstrapMH(), lookup(), "", setDataType$(), ""), null);
			} catch (final LinkageError ex) {
				cell = Linkage.keep(43, null, ex);
			}
		}
		return (CallSite) cell.get();
	}

    private static void setId2(Object note, long id) {
        try {
            setId2CS().getTarget().invokeExact(note, id);
        } catch (Throwable thrown) {
            throw Linkage.rethrowUnchecked(thrown);
        }
    }

	private static CallSite setId2CS() {
		Linkage cell = Linkage.cells.get(48);
		if (cell == null) {
			try {
				cell = Linkage.keep(48, Linkage.invokeBootstrap(getBootstrapMH(), lookup(), "", setIdType$(), ""), null);
			} catch (final LinkageError ex) {
				cell = Linkage.keep(48, null, ex);
			}
		}
		return (CallSite) cell.get();
	}

    private static long unboxLong2(Object boxed) {
        try {
            return (long) unboxLong2CS().getTarget().invokeExact(boxed);
        } catch (Throwable thrown) {
            throw Linkage.rethrowUnchecked(thrown);
        }
    }

	private static CallSite unboxLong2CS() {
		Linkage cell = Linkage.cells.get(49);
		if (cell == null) {
			try {
				cell = Linkage.keep(49, Linkage.invokeBootstrap(getBootstrapMH(), lookup(), "", toMillisType$(), ""), null);
			} catch (final LinkageError ex) {
				cell = Linkage.keep(49, null, ex);
			}
		}
		return (CallSite) cell.get();
	}

    private static void setKind(Object note, int kind) {
        try {
            setKindCS().getTarget().invokeExact(note, kind);
        } catch (Throwable thrown) {
            throw Linkage.rethrowUnchecked(thrown);
        }
    }

	private static CallSite setKindCS() {
		Linkage cell = Linkage.cells.get(50);
		if (cell == null) {
			try {
				cell = Linkage.keep(50, Linkage.invokeBootstrap(getBootstrapMH(), lookup(), "", setSlotType$(), ""), null);
			} catch (final LinkageError ex) {
				cell = Linkage.keep(50, null, ex);
			}
		}
		return (CallSite) cell.get();
	}

    private static void setSlot(Object note, int slot) {
        try {
            setSlotCS().getTarget().invokeExact(note, slot);
        } catch (Throwable thrown) {
            throw Linkage.rethrowUnchecked(thrown);
        }
    }

	private static CallSite setSlotCS() {
		Linkage cell = Linkage.cells.get(51);
		if (cell == null) {
			try {
				cell = Linkage.keep(51, Linkage.invokeBootstrap(getBootstrapMH(), lookup(), "", setSlotType$(), ""), null);
			} catch (final LinkageError ex) {
				cell = Linkage.keep(51, null, ex);
			}
		}
		return (CallSite) cell.get();
	}

    private static void setPayload(Object note, byte[] data) {
        try {
            setPayloadCS().getTarget().invokeExact(note, data);
        } catch (Throwable thrown) {
            throw Linkage.rethrowUnchecked(thrown);
        }
    }

	private static CallSite setPayloadCS() {
		Linkage cell = Linkage.cells.get(52);
		if (cell == null) {
			try {
				cell = Linkage.keep(52, Linkage.invokeBootstrap(getBootstrapMH(), lookup(), "", setDataType$(), ""), null);
			} catch (final LinkageError ex) {
				cell = Linkage.keep(52, null, ex);
			}
		}
		return (CallSite) cell.get();
	}

    private static void setDate(Object note, Object date) {
        try {
            // The Date is passed as Object to match the (Object,Object)void type.
            setDateCS().getTarget().invokeExact(note, date);
        } catch (Throwable thrown) {
            throw Linkage.rethrowUnchecked(thrown);
        }
    }

	private static CallSite setDateCS() {
		Linkage cell = Linkage.cells.get(53);
		if (cell == null) {
			try {
				cell = Linkage.keep(53, Linkage.invokeBootstrap(getBootstrapMH(), lookup(), "", objectPairType$(), ""), null);
			} catch (final LinkageError ex) {
				cell = Linkage.keep(53, null, ex);
			}
		}
		return (CallSite) cell.get();
	}

    private static void setLabel(Object note, Object label) {
        try {
            setLabelCS().getTarget().invokeExact(note, label);
        } catch (Throwable thrown) {
            throw Linkage.rethrowUnchecked(thrown);
        }
    }

	private static CallSite setLabelCS() {
		Linkage cell = Linkage.cells.get(54);
		if (cell == null) {
			try {
				cell = Linkage.keep(54, Linkage.invokeBootstrap(getBootstrapMH(), lookup(), "", objectPairType$(), ""), null);
			} catch (final LinkageError ex) {
				cell = Linkage.keep(54, null, ex);
			}
		}
		return (CallSite) cell.get();
	}

    private static String toText2(Object builder) {
        try {
            return (String) toText2CS().getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.rethrowUnchecked(thrown);
        }
    }

	private static CallSite toText2CS() {
		Linkage cell = Linkage.cells.get(55);
		if (cell == null) {
			try {
				cell = Linkage.keep(55, Linkage.invokeBootstrap(getBootstrapMH(), lookup(), "", getLabelType$(), ""), null);
			} catch (final LinkageError ex) {
				cell = Linkage.keep(55, null, ex);
			}
		}
		return (CallSite) cell.get();
	}

    private static StringBuilder append2(Object builder, Object text) {
        try {
            return (StringBuilder) append2CS().getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.rethrowUnchecked(thrown);
        }
    }

	private static CallSite append2CS() {
		Linkage cell = Linkage.cells.get(56);
		if (cell == null) {
			try {
				cell = Linkage.keep(56, Linkage.invokeBootstrap(getBootstrapMH(), lookup(), "", appendType$(), ""), null);
			} catch (final LinkageError ex) {
				cell = Linkage.keep(56, null, ex);
			}
		}
		return (CallSite) cell.get();
	}

    private static StringBuilder append3(Object builder, Object text) {
        try {
            return (StringBuilder) append3CS().getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.rethrowUnchecked(thrown);
        }
    }

	private static CallSite append3CS() {
		Linkage cell = Linkage.cells.get(57);
		if (cell == null) {
			try {
				cell = Linkage.keep(57, Linkage.invokeBootstrap(getBootstrapMH(), lookup(), "", appendType$(), ""), null);
			} catch (final LinkageError ex) {
				cell = Linkage.keep(57, null, ex);
			}
		}
		return (CallSite) cell.get();
	}

    private static String toText3(Object builder) {
        try {
            return (String) toText3CS().getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.rethrowUnchecked(thrown);
        }
    }

	private static CallSite toText3CS() {
		Linkage cell = Linkage.cells.get(58);
		if (cell == null) {
			try {
				cell = Linkage.keep(58, Linkage.invokeBootstrap(getBootstrapMH(), lookup(), "", getLabelType$(), ""), null);
			} catch (final LinkageError ex) {
				cell = Linkage.keep(58, null, ex);
			}
		}
		return (CallSite) cell.get();
	}

    private static StringBuilder append4(Object builder, Object text) {
        try {
            return (StringBuilder) append4CS().getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.rethrowUnchecked(thrown);
        }
    }

	private static CallSite append4CS() {
		Linkage cell = Linkage.cells.get(59);
		if (cell == null) {
			try {
				cell = Linkage.keep(59, Linkage.invokeBootstrap(getBootstrapMH(), lookup(), "", appendType$(), ""), null);
			} catch (final LinkageError ex) {
				cell = Linkage.keep(59, null, ex);
			}
		}
		return (CallSite) cell.get();
	}

    private static StringBuilder append5(Object builder, Object text) {
        try {
            return (StringBuilder) append5CS().getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.rethrowUnchecked(thrown);
        }
    }

	private static CallSite append5CS() {
		Linkage cell = Linkage.cells.get(60);
		if (cell == null) {
			try {
				cell = Linkage.keep(60, Linkage.invokeBootstrap(getBootstrapMH(), lookup(), "", appendType$(), ""), null);
			} catch (final LinkageError ex) {
				cell = Linkage.keep(60, null, ex);
			}
		}
		return (CallSite) cell.get();
	}

    private static int unboxInt(Object boxed) {
        try {
            // Receives each Integer of the slots array and returns the int that setInt binds.
            return (int) unboxIntCS().getTarget().invokeExact(boxed);
        } catch (Throwable thrown) {
            throw Linkage.rethrowUnchecked(thrown);
        }
    }

	private static CallSite unboxIntCS() {
		Linkage cell = Linkage.cells.get(61);
		if (cell == null) {
			try {
				cell = Linkage.keep(61, Linkage.invokeBootstrap(getBootstrapMH(), lookup(), "", getKindType$(), ""), null);
			} catch (final LinkageError ex) {
				cell = Linkage.keep(61, null, ex);
			}
		}
		return (CallSite) cell.get();
	}

    private static Long boxLong4(long value) {
        try {
            // Boxes each id read in b(slots) before it is added to the list.
            return (Long) boxLong4CS().getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.rethrowUnchecked(thrown);
        }
    }

	private static CallSite boxLong4CS() {
		Linkage cell = Linkage.cells.get(62);
		if (cell == null) {
			try {
				cell = Linkage.keep(62, Linkage.invokeBootstrap(getBootstrapMH(), lookup(), "", boxLongType$(), ""), null);
			} catch (final LinkageError ex) {
				cell = Linkage.keep(62, null, ex);
			}
		}
		return (CallSite) cell.get();
	}

	/**
	 * Holds one cached linkage result per index. The result is either a value (a CallSite, or the
	 * bootstrap MethodHandle in cell 1) or the LinkageError that linking produced, and it is never
	 * replaced once stored.
	 */
	private static final class Linkage {
		/**
		 * 66 slots shared by every wrapper of this class; an index of 66 or more makes get throw
		 * IndexOutOfBoundsException.
		 */
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(66);
		final Object value;
		final LinkageError error;

		Linkage(final Object value, final LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static Linkage keep(final int index, final Object value, final LinkageError error) {
			// compareAndSet stores only into an empty slot. Two threads linking the same site at
			// once may both run the bootstrap, but both get back the entry that landed first.
			cells.compareAndSet(index, null, new Linkage(value, error));
			return cells.get(index);
		}

		Object get() {
			// A cached error is thrown again on every call, so a failed link stays failed for the
			// life of the class.
			if (error != null) throw error;
			return value;
		}

	    static Object invokeBootstrap(final MethodHandle mh, final Object... args) {
	        try {
	            // args are lookup, name, type and data in that order. args[2] must be the
	            // MethodType the wrapper will use with invokeExact, and a CallSite whose target
	            // type differs is refused.
	            final Object result = mh.invokeWithArguments(args);
	            if (!(result instanceof CallSite)) throw new ClassCastException();
	            if (!((CallSite)result).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
	            return result;
	        } catch (Error e) {
	            // Errors, including the LinkageErrors the CS methods cache, pass through
	            // unchanged; any other Throwable, such as the ClassCastException above, is wrapped
	            // in BootstrapMethodError.
	            throw e;
	        } catch (Throwable e) {
	            throw new BootstrapMethodError(e);
	        }
	    }
	
	    static Object bootstrapConstant(final MethodHandle mh, final Object... args) {
	        try {
	            if (mh.type().parameterCount() < 2 || mh.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
	            return MethodHandles.identity((Class<?>)args[2]).invoke(mh.invokeWithArguments(args));
	        } catch (Error e) {
	            throw e;
	        } catch (Throwable e) {
	            throw new BootstrapMethodError(e);
	        }
	    }
	
	    static LinkageError failure(final ReflectiveOperationException e) {
	        // An existing LinkageError cause is returned as it is. Otherwise
	        // IllegalAccessException gives IllegalAccessError, NoSuchMethodException gives
	        // NoSuchMethodError, NoSuchFieldException gives NoSuchFieldError, and anything else
	        // gives IncompatibleClassChangeError, each with the same message.
	        if (e.getCause() instanceof LinkageError) return (LinkageError)e.getCause();
	        LinkageError f = new IncompatibleClassChangeError(e.getMessage());
	        if (e instanceof IllegalAccessException) f = new IllegalAccessError(e.getMessage());
	        if (e instanceof NoSuchMethodException) f = new NoSuchMethodError(e.getMessage());
	        if (e instanceof NoSuchFieldException) f = new NoSuchFieldError(e.getMessage());
	        // The cause is the original exception's cause when it has one, else the exception
	        // itself, so the first failure's stack is kept.
	        f.initCause(e.getCause() == null? e : e.getCause());
	        return f;
	    }

	    static <T extends Throwable> RuntimeException rethrowUnchecked(final Throwable t) throws T {
	        // The unchecked cast to T is erased, so the Throwable is thrown as it is, checked or
	        // not, without wrapping. The RuntimeException return type only lets callers write
	        // throw; no value is ever returned.
	        throw (T)t;
	    }
	}
}
