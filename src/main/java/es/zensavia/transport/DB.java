/*
 * Runs an embedded Derby database. c() builds an EmbeddedDataSource from the configured name, user
 * and password. It then creates or upgrades the schema by probing for two tables and running a
 * bundled SQL script, and passes the data source to each DAO in instances. h() later shuts the
 * database down through DBUtil. Two separate, lazily created DB objects are reachable through a()
 * and b(), and main drives ten timed rounds against the first one. Most calls go through private
 * callN helpers, each of which links a call site once through a bootstrap method, caches it in a
 * Linkage cell and then invokes its target.
 */
package es.zensavia.transport;

import fsk.hgl.o;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.derby.iapi.error.StandardException;
import org.apache.derby.jdbc.EmbeddedDataSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Instances are only obtained through a() and b(), because the constructor is private.
 */
public class DB {

    private static Logger log = LoggerFactory.getLogger(DB.class);

    /**
     * Database name
     */
    private String databaseName = b$c.b("");

    /**
     * Each DAO is created together with its DB object but gets its data source from this class
     * only at the end of a successful c().
     */
    private final EntityDao hInstance = new EntityDao();
    private final c_2 cInstance = new c_2();
    private final g_2 gInstance = new g_2();
    private final e_3 eInstance = new e_3();
    private final f_2 fInstance = new f_2();
    private final b_2 bInstance = new b_2();
    private final d dInstance = new d();

    /**
     * Holds the same seven DAO objects as the fields above. c() walks this array to hand out the
     * data source, so a DAO that is a field but not listed here never receives one.
     */
    private final BaseDao[] instances = new BaseDao[] {hInstance, cInstance,
            gInstance, eInstance, fInstance, bInstance,
            dInstance};

    /**
     * Singleton instance 1
     */
    private static DB instance = null;

    /**
     * Singleton instance 2
     */
    private static DB otherInstance = null;

    private boolean created = false;

    /**
     * Selects which connection attribute prefix is used
     */
    private boolean useFirstAttributes = true;

    /**
     * Flags whether the database was started or not
     */
    private boolean started = false;

    /**
     * DB username
     */
    private String user = b$c.b("");

    /**
     * DB password
     */
    private String password = "";

    /**
     * Derby data source
     */
    private EmbeddedDataSource dataSource = null;

    /**
     * Singleton class
     */
    private DB() {
        super();
    }

    /**
     * Getter for property 'instance'.
     * 
     * @return Value for property 'instance'.
     */
    public static DB a() {

        // Created on the first call and then returned on every later call, until h() on that
        // object resets the field to null.
        if (instance == null) {
            instance = new DB();
        }

        return instance;
    }

    /**
     * Getter for property 'otherInstance'.
     * 
     * @return Value for property 'otherInstance'.
     */
    public static DB b() {

        // Kept apart from instance, so a() and b() give two distinct DB objects, each with its own
        // data source, DAO set and started flag.
        if (otherInstance == null) {
            otherInstance = new DB();
        }

        return otherInstance;
    }

    /**
     * Creates and starts the embedded Derby database
     */
    public final void c() {
        log.info(c$h
                .M(""));

        // The result of the inner linked call is passed to call0 and the return value is
        // discarded. This step runs before any data source is built.
        call0(call1(c$h
                .M("")));

        DB db = this;

        // A new data source is created on every call and replaces any earlier one held in this
        // field.
        db.dataSource = new EmbeddedDataSource();

        // The name is read once at start, so a name set later through a(String) is not used by
        // this data source.
        final String databaseName = db.databaseName;
        log.debug(c$h
                .M(""),
                databaseName);

        db.dataSource.setDatabaseName(databaseName);

        // setCreateDatabase takes Derby's flag string, which controls whether the database is
        // created on the first connection.
        db.dataSource
                .setCreateDatabase(c$h.M(""));

        // Both branches build the attribute string the same way: a StringBuilder seeded with a
        // prefix goes through two linked calls with user and then with password, and a third call
        // turns it into a String. The flag only picks which prefix and which set of call sites is
        // used.
        if (useFirstAttributes) {
            db.dataSource
                    .setConnectionAttributes(call2(call3(call4(new StringBuilder(c$h
                            .M("")),
                            db.user),
                            db.password)));
        } else {
            db.dataSource
                    .setConnectionAttributes(call5(call6(call7(new StringBuilder(
                            c$h.M("")),
                            db.user),
                            db.password)));
        }

        // Create DB tables
        try {
            // One connection serves the schema probe and any script run. The nested try blocks
            // close it on every exit path.
            final Connection connection = db.dataSource.getConnection();
            // primary records a failure from the body, so that a second failure while closing goes
            // to call8 together with it instead of replacing it.
            Throwable primary = null;
            try {
                try {
                    final DatabaseMetaData databaseMetadata = connection
                            .getMetaData();

                    // With a null catalog and null schema pattern, getTables matches the table
                    // name pattern in any schema. A returned row means the first table exists.
                    final ResultSet firstResultSet = databaseMetadata.getTables(null, null,
                            c$h
                                    .M(""),
                            null);

                    // There are three outcomes: no first table runs the init script, a first table
                    // without the second runs the update script, and both tables present runs
                    // nothing. On a fresh database the first probe finds no row, so runInitScript
                    // executes. On a later start the first probe finds a row and the second probe
                    // chooses between the update script and doing nothing.
                    if (firstResultSet.next()) {
                        log.debug(c$h
                                .M(""));

                        final ResultSet secondResultSet = databaseMetadata.getTables(null, null,
                                c$h
                                        .M(""),
                                null);

                        if (secondResultSet.next()) {
                            log.debug(c$h
                                    .M(""));
                        } else {
                            // Both script runners use this same connection, so their statements
                            // run under its default JDBC auto-commit setting.
                            DB.runUpdateScript(connection);
                        }
                    } else {
                        DB.runInitScript(connection);
                    }
                } catch (Throwable t) {
                    primary = t;
                    throw t;
                }
            } catch (Throwable t) {
                // Closing happens here only on the failure path; the normal path closes the
                // connection after the try block.
                if (connection != null) {
                    if (primary != null) {
                        try {
                            connection.close();
                        } catch (Throwable suppressed) {
                            call8(primary, suppressed);
                        }
                    } else {
                        connection.close();
                    }
                }
                // After closing, the original throwable is rethrown and is caught below if it is
                // an Exception.
                throw t;
            }
            if (connection != null) {
                connection.close();
            }
        } catch (Exception e) {
            // Any Exception from connecting, probing or running a script is wrapped in a
            // RuntimeException, while an Error is not caught and propagates as it is. In both
            // cases the DAOs never get the data source and started stays false.
            log.debug(c$h
                    .M(""));
            throw new RuntimeException(e);
        }

        // Pass the data source to every component
        for (BaseDao instance : db.instances) {
            // Reached only after the schema step succeeded. Every DAO in instances gets the same
            // EmbeddedDataSource through the linked call.
            call9(instance, db.dataSource);
        }

        // Set last, so h() only shuts down a database whose schema step and DAO hand-off both
        // completed.
        started = true;
    }

    /**
     * Getter for property 'hInstance'.
     * 
     * @return Value for property 'hInstance'.
     */
    public final EntityDao d() {
        // Returns the DAO created with this object; it has a data source only after c() has
        // finished.
        return hInstance;
    }

    /**
     * Getter for property 'cInstance'.
     * 
     * @return Value for property 'cInstance'.
     */
    public final c_2 e() {
        return cInstance;
    }

    /**
     * Getter for property 'gInstance'.
     * 
     * @return Value for property 'gInstance'.
     */
    public final g_2 f() {
        return gInstance;
    }

    /**
     * Getter for property 'eInstance'.
     * 
     * @return Value for property 'eInstance'.
     */
    public final e_3 g() {
        return eInstance;
    }

    /**
     * Stops this instance of DB.
     */
    public final void h() {

        // Without a successful c(), this method only logs. A second call after a successful stop
        // also only logs, because the first call reset started.
        if (started) {
            try {
                log.info(c$h
                        .M(""));

                // The command is built by a linked call from a format value and two arguments: the
                // current databaseName field and a fixed value. If the name is changed with
                // a(String) after c(), this command uses the new name, not the one that was
                // started.
                final String command = call10(c$h
                        .M(""),
                        new Object[] {databaseName,
                                c$h
                                        .M("")});

                log.debug(c$h
                        .M(""),
                        command);

                // Anything thrown by DBUtil.closeConnection is caught below and only logged.
                es.zensavia.transport.util.DBUtil.closeConnection(command);

                // Clearing the matching static field lets the next a() or b() create a fresh DB
                // instead of returning this stopped one.
                if (this == instance) {
                    instance = null;
                }

                if (this == otherInstance) {
                    otherInstance = null;
                }

                // Not reached if closeConnection throws. In that case started stays true and the
                // static field keeps pointing at this object.
                started = false;
            } catch (Throwable t) {
                // Every Throwable, Errors included, is logged and swallowed, so callers such as
                // main's finally block never see a shutdown failure.
                log.error(
                        c$h
                                .M(""),
                        t);
            }
        } else {
            log.debug(c$h
                    .M(""));
        }
    }

    /**
     * Executes the init DDL script.
     * 
     * @param connection
     *            the db connection
     */
    private static void runInitScript(final Connection connection) {
        // Any Throwable in this method reaches rethrow, which throws it unchanged and unwrapped,
        // so checked SQL and IO exceptions reach c() as themselves.
        try {
            log.debug(c$h
                    .M(""));

            // One Statement runs every piece of the script in order. The first failing statement
            // ends the run, and the statements before it have already executed.
            final Statement st = connection.createStatement();

            String instruction;
            String initSql = null;

            // The script is read as a class-path resource through f(), which wraps the stream from
            // a linked call in an o.
            final InputStream is = f(
                    DB.class,
                    c$h
                            .M(""));
            // Uses the same primary-failure pattern as c(), so a failure while closing the stream
            // is handed to call12 together with the read failure.
            Throwable primary = null;
            try {
                try {
                    // IOUtils.toString reads the whole stream into one String and decodes it as
                    // UTF-8.
                    initSql = IOUtils.toString(is, StandardCharsets.UTF_8);
                } catch (Throwable t) {
                    primary = t;
                    throw t;
                }
            } catch (Throwable t) {
                if (is != null) {
                    if (primary != null) {
                        try {
                            call11(is);
                        } catch (Throwable suppressed) {
                            call12(primary, suppressed);
                        }
                    } else {
                        call13(is);
                    }
                }
                throw t;
            }
            // Closes the stream on the normal path, after the full script text has been read.
            if (is != null) {
                call14(is);
            }

            // StringUtils.split treats its second argument as a set of single separator
            // characters, not as one delimiter, and returns no empty tokens. For example, with the
            // separator set | the text A||B gives only A and B.
            for (String instructionRaw : StringUtils.split(initSql,
                    c$h
                            .M(""))) {

                // Each piece passes through a linked call that returns a String, and the log line
                // shows that result rather than the raw piece.
                instruction = call15(instructionRaw);

                log.debug(instruction);

                // Pieces that are empty or only whitespace after that step are skipped, which
                // covers trailing text after the last separator.
                if (!StringUtils.isBlank(instruction)) {
                    st.execute(instruction);
                }
            }

            log.debug(c$h
                    .M(""));
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Executes the update DDL script.
     * 
     * @param connection
     *            the db connection
     */
    private static void runUpdateScript(final Connection connection) {
        // Follows the same steps as runInitScript with a different resource, so any change to how
        // scripts are read, split or executed has to be made in both methods.
        try {
            log.debug(c$h
                    .M(""));

            final Statement st = connection.createStatement();

            String instruction;
            String initSql = null;

            // Only the resource name differs from runInitScript; here initSql holds the update
            // script text.
            final InputStream is = f(
                    DB.class,
                    c$h
                            .M(""));
            Throwable primary = null;
            try {
                try {
                    initSql = IOUtils.toString(is, StandardCharsets.UTF_8);
                } catch (Throwable t) {
                    primary = t;
                    throw t;
                }
            } catch (Throwable t) {
                if (is != null) {
                    if (primary != null) {
                        try {
                            call16(is);
                        } catch (Throwable suppressed) {
                            call17(primary, suppressed);
                        }
                    } else {
                        call18(is);
                    }
                }
                throw t;
            }
            if (is != null) {
                call19(is);
            }

            // Uses the same splitting rule as the init script: any separator character ends a
            // piece, and no empty pieces are produced.
            for (String instructionRaw : StringUtils.split(initSql,
                    c$h
                            .M(""))) {

                // Cell 21 plays the role here that call15's cell 16 plays for the init script.
                instruction = call20(instructionRaw);

                log.debug(instruction);

                if (!StringUtils.isBlank(instruction)) {
                    st.execute(instruction);
                }
            }

            log.debug(c$h
                    .M(""));
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Getter for property 'databaseName'.
     * 
     * @return Value for property 'databaseName'.
     */
    public final String i() {
        return databaseName;
    }

    /**
     * Setter for property 'databaseName'.
     * 
     * @param databaseName
     *            Value to set for property 'databaseName'.
     */
    public final void a(final String databaseName) {
        // c() reads this value once at start, and h() reads it again for its shutdown command. Set
        // it before c() and leave it unchanged until h().
        this.databaseName = databaseName;
    }

    /**
     * Setter for property 'password'.
     * 
     * @param password
     *            Value to set for property 'password'.
     */
    public final void b(final String password) {
        // Read only when c() builds the connection attributes, so it must be set before c().
        this.password = password;
    }

    /**
     * Main function
     * 
     * @param args
     *            Java command line args
     */
    public static void main(final String[] args) {

        // db stays null if a() throws, and the finally block skips h() in that case.
        DB db = null;

        try {
            // Uses the first DB object. The password and name are set before c() because c() reads
            // them at start.
            db = a();

            db.b(b$c.b(""));
            db.a(b$c.b(""));

            db.c();

            // Each of the ten rounds re-reads the same file, passes the bytes with fInstance to a
            // linked call that yields an int id, reads by that id, and times a third call given
            // the id and the same bytes.
            for (int i = 0; i < 10; i++) {
                // main is inside DB, so it can read the private fInstance field directly.
                final f_2 fInstance = db.fInstance;

                byte[] fileData;
                // The file is opened and read again each round. The stream is closed on both the
                // normal and the failure path below.
                final FileInputStream input = new FileInputStream(
                        b$c.b(""));
                Throwable primary = null;
                try {
                    try {
                        // IOUtils.toByteArray reads until end of stream, so the whole file has to
                        // fit in one byte array.
                        fileData = IOUtils.toByteArray(input);
                    } catch (Throwable t) {
                        primary = t;
                        throw t;
                    }
                } catch (Throwable t) {
                    if (primary != null) {
                        try {
                            call21(input);
                        } catch (Throwable suppressed) {
                            call22(primary, suppressed);
                        }
                    } else {
                        call23(input);
                    }
                    throw t;
                }
                call24(input);

                // The returned int is the key passed to both following calls.
                final int id = call25(fInstance, fileData);

                final byte[] data = (byte[]) call26(fInstance, id);

                // Only the call between timeStart and timeEnd is measured; reading the file and
                // the two earlier calls fall outside the interval. For example, readings of 1000
                // and 1250 print 250, in whatever unit the linked call returns.
                final long timeStart = call27();

                call28(fInstance, id, fileData);

                final long timeEnd = call29();

                // The printed message is a prefix followed by the elapsed value, built through a
                // StringBuilder and written to System.out.
                call30(
                        System.out,
                        call31(call32(new StringBuilder(
                                b$c.b("")),
                                (timeEnd - timeStart))));
            }

        } catch (Throwable t) {
            // Any failure, including one from c(), ends all remaining rounds. The caught throwable
            // is first handed to a linked call.
            call33(t);

            // t1 is derived from t by a linked call. A message is printed only when t1 is a Derby
            // StandardException whose SQL state matches the fixed value; otherwise nothing more is
            // reported.
            final Throwable t1 = call34(t);

            if (t1 instanceof StandardException) {
                if (call35(
                        b$c.b(""),
                        ((StandardException) t1).getSQLState())) {
                    call36(System.out, b$c
                            .b(""));
                }
            }
        } finally {
            // h() runs even after a failure and swallows its own errors, so main itself does not
            // rethrow.
            if (db != null) {
                db.h();
            }
        }
    }

    /**
     * Serves as the resource lookup for both script runners: the linked call gets the class and
     * the resource name, and its InputStream is wrapped in an o before being returned.
     */
    static InputStream f(final Class arg0, final String arg1)
            throws IOException {
        return new o(call37(arg0, arg1));
    }

    /*
     * Bootstrap method for the call sites; looked up by name.
     */
    private static Object xe(final Object caller, final Object name,
            final Object type, final Object info) {
        // Holds any Exception from decoding or lookup, which becomes a BootstrapMethodError
        // without a cause. Errors thrown inside the try are not caught and propagate as they are.
        Exception __reflection_exception = null;

        Object m = null;

        try {
            // Derive the key from the call site name
            char[] m_c;
            // name may arrive as a char[] or a String; a char[] is used directly, while a String
            // is first copied into a new array.
            if (name instanceof char[]) {
                m_c = (char[]) name;
            } else {
                m_c = ((String) name).toCharArray();
            }

            // The key is four ints built from the first eight chars of name, two chars per int,
            // with the odd-index char in the high 16 bits. For example, chars 0x0041 then 0x0042
            // give k[0] = 0x00420041. A name shorter than eight chars throws an index exception,
            // which ends as a BootstrapMethodError.
            int[] k = new int[4];

            k[0] = (m_c[0x01] << 0x10) | m_c[0x00];
            k[1] = (m_c[0x03] << 0x10) | m_c[0x02];
            k[2] = (m_c[0x05] << 0x10) | m_c[0x04];
            k[3] = (m_c[0x07] << 0x10) | m_c[0x06];

            // The four state words start at zero on every bootstrap call, so the decoded text
            // depends only on name and info.
            int s0 = 0;
            int s1 = 0;
            int s2 = 0;
            int s3 = 0;

            // Decode call info
            char[] i_c;
            // A char[] info is decoded in place and is therefore overwritten, while a String is
            // copied first and stays unchanged.
            if (info instanceof char[]) {
                i_c = (char[]) info;
            } else {
                i_c = ((String) info).toCharArray();
            }

            for (int i = 0; i < i_c.length; i++) {
                // Before each block of eight chars, the state is stirred through 48 rounds (j from
                // 0 to 0x2F), mixing in the key words in turn. The state carries over between
                // blocks, so chars must be decoded in order from index 0, and int overflow in
                // these sums wraps and is part of the result.
                if (i % 0x08 == 0) {
                    for (int j = 0; j <= 0x2F; j++) {
                        s1 = s1 + (s0 + ((s0 << 0x06) ^ (s0 >> 0x08)) + k[j % 4] + j);
                        s0 = s0 + (s1 + ((s1 << 0x06) ^ (s1 >> 0x08)) + k[j % 4] + j);
                        s3 = s3 + (s2 + ((s2 << 0x06) ^ (s2 >> 0x08)) + k[j % 4] + j);
                        s2 = s2 + (s3 + ((s3 << 0x06) ^ (s3 >> 0x08)) + k[j % 4] + j);
                    }
                }

                // Positions 0 and 4 of a block use the high half of s0, positions 1 and 5 the low
                // 16 bits of s1, positions 2 and 6 the high half of s2, and positions 3 and 7 the
                // low 16 bits of s3. The cast to char keeps only 16 bits of each XOR.
                switch (i % 0x08) {
                case 0x00:
                    i_c[i] = (char) (i_c[i] ^ (s0 >> 0x10));
                break;
                case 0x01:
                    i_c[i] = (char) (i_c[i] ^ s1);
                break;
                case 0x02:
                    i_c[i] = (char) (i_c[i] ^ (s2 >> 0x10));
                break;
                case 0x03:
                    i_c[i] = (char) (i_c[i] ^ s3);
                break;
                case 0x04:
                    i_c[i] = (char) (i_c[i] ^ (s0 >> 0x10));
                break;
                case 0x05:
                    i_c[i] = (char) (i_c[i] ^ s1);
                break;
                case 0x06:
                    i_c[i] = (char) (i_c[i] ^ (s2 >> 0x10));
                break;
                case 0x07:
                    i_c[i] = (char) (i_c[i] ^ s3);
                break;
                }
            }

            // Decode ClassName
            Class<?> _cl = Class.forName(new String(i_c, 0x02, i_c[0x01]));

            MethodHandle mh = null;

            // Char L+2 holds the method name length N, the name fills chars L+3 through L+N+2, and
            // the method descriptor runs from L+N+3 to the end. For example, L = 16 and N = 5 put
            // the class at 2 to 17, N at 18, the name at 19 to 23 and the descriptor from 24. The
            // value 0xB8 selects a static lookup and any other value a virtual one.
            switch (i_c[0]) {
            case 0xB8:
                mh = ((MethodHandles.Lookup) caller).findStatic(_cl, new String(i_c, (i_c[0x01] + 0x03),
                        i_c[(i_c[0x01] + 0x02)]), MethodType.fromMethodDescriptorString(new String(i_c, (i_c[0x01]
                                + i_c[(i_c[0x01] + 0x02)] + 0x03),
                        (i_c.length - (i_c[0x01] + i_c[(i_c[0x01] + 0x02)] + 0x03))), DB.class.getClassLoader()));
            break;
            default:
                mh = ((MethodHandles.Lookup) caller).findVirtual(_cl, new String(i_c, (i_c[0x01] + 0x03),
                        i_c[(i_c[0x01] + 0x02)]), MethodType.fromMethodDescriptorString(new String(i_c, (i_c[0x01]
                                + i_c[(i_c[0x01] + 0x02)] + 0x03),
                        (i_c.length - (i_c[0x01] + i_c[(i_c[0x01] + 0x02)] + 0x03))), DB.class.getClassLoader()));
            break;
            }

            // asType adapts the found handle to the exact type of the call site, casting or boxing
            // between Object and the real types; a shape that cannot be adapted fails here.
            m = mh.asType((MethodType) type);
        }

        catch (Exception e) {
            __reflection_exception = e;
        }

        if (__reflection_exception != null) {
            throw new BootstrapMethodError();
        }

        // A ConstantCallSite fixes its target, so each site is resolved once and never relinked.
        return new ConstantCallSite((MethodHandle) m);

    }

    /*
     * Throws any throwable without declaring it
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t)
            throws T {
        // The cast to T is erased, so t is thrown as it is, checked or not. The RuntimeException
        // return type lets callers write throw rethrow(t) so the compiler sees the path end.
        throw (T) t;
    }

    private static Object call0(Object p0) {
        // Cell 0 caches either the linked site or the LinkageError raised while linking. Because
        // failures are stored too, a failed link is rethrown on every later call and never
        // retried.
        Linkage chain = Linkage.cells.get(0);

        // Initialize call site
        if (chain == null) {
            try {
                MethodHandles.Lookup caller = MethodHandles.lookup();
                // Linkage.site invokes the bootstrap with the lookup, a name, the expected type
                // from methodType1 and an info string, and accepts only a site of exactly that
                // type.
                chain = Linkage.keep(0, Linkage.site(bootstrap(), caller, "", methodType1(), ""), null);
            } catch (LinkageError e) {
                chain = Linkage.keep(0, null, e);
            }
        }

        // Call
        try {
            // invokeExact requires the static types here to match the site type exactly: one
            // Object argument and an Object result, which is why the return is cast to Object.
            return (Object) ((CallSite) chain.get()).getTarget().invokeExact(p0);
        } catch (Throwable __t) {
            // Whatever the target throws passes out unchanged through Linkage.pass.
            throw Linkage.pass(__t);
        }
    }

    private static MethodHandle bootstrap() {
        // Cell 1 caches the bootstrap handle shared by every callN: a static method on DB found by
        // name with the four-Object signature from methodType0. A reflective failure is mapped to
        // a LinkageError and cached, so every site that needs the bootstrap then fails with it.
        Linkage chain = Linkage.cells.get(1);

        // Initialize call site
        if (chain == null) {
            try {
                chain = Linkage.keep(1, MethodHandles.lookup().findStatic(DB.class, "", methodType0()), null);
            } catch (ReflectiveOperationException e) {
                chain = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e) {
                chain = Linkage.keep(1, null, e);
            }
        }

        return (MethodHandle) chain.get();
    }

    /**
     * Four Object parameters and an Object result. This must equal the bootstrap method's declared
     * signature, or findStatic fails.
     */
    private static MethodType methodType0() {
        Class<?>[] p = new Class<?>[4];

        p[0] = Object.class;
        p[1] = Object.class;
        p[2] = Object.class;
        p[3] = Object.class;

        return MethodType.methodType(Object.class, p);
    }

    /**
     * Site types use Object for reference arguments and keep primitives and arrays exact. Each
     * callN must invoke with these same static types, because invokeExact checks them exactly.
     */
    private static MethodType methodType1() {
        Class<?>[] p = new Class<?>[1];

        p[0] = Object.class;

        return MethodType.methodType(Object.class, p);
    }

    private static Class call1(Object p0) {
        Linkage chain = Linkage.cells.get(2);

        // Initialize call site
        if (chain == null) {
            try {
                MethodHandles.Lookup caller = MethodHandles.lookup();
                chain = Linkage.keep(2, Linkage.site(bootstrap(), caller, "", methodType2(), ""), null);
            } catch (LinkageError e) {
                chain = Linkage.keep(2, null, e);
            }
        }

        // Call
        try {
            // Cell 2; the cast to Class matches the return type declared by methodType2.
            return (Class) ((CallSite) chain.get()).getTarget().invokeExact(p0);
        } catch (Throwable __t) {
            throw Linkage.pass(__t);
        }
    }

    private static MethodType methodType2() {
        Class<?>[] p = new Class<?>[1];

        p[0] = Object.class;

        return MethodType.methodType(Class.class, p);
    }

    private static String call2(Object p0) {
        Linkage chain = Linkage.cells.get(3);

        // Initialize call site
        if (chain == null) {
            try {
                MethodHandles.Lookup caller = MethodHandles.lookup();
                chain = Linkage.keep(3, Linkage.site(bootstrap(), caller, "", methodType3(), ""), null);
            } catch (LinkageError e) {
                chain = Linkage.keep(3, null, e);
            }
        }

        // Call
        try {
            // Cell 3; the String returned here becomes the connection attributes in the first
            // branch of c().
            return (String) ((CallSite) chain.get()).getTarget().invokeExact(p0);
        } catch (Throwable __t) {
            throw Linkage.pass(__t);
        }
    }

    private static MethodType methodType3() {
        Class<?>[] p = new Class<?>[1];

        p[0] = Object.class;

        return MethodType.methodType(String.class, p);
    }

    private static StringBuilder call3(Object p0, Object p1) {
        Linkage chain = Linkage.cells.get(4);

        // Initialize call site
        if (chain == null) {
            try {
                MethodHandles.Lookup caller = MethodHandles.lookup();
                // call3 and call4 share methodType4 but use different cells, so each site is
                // linked and cached on its own even though the types match.
                chain = Linkage.keep(4, Linkage.site(bootstrap(), caller, "", methodType4(), ""), null);
            } catch (LinkageError e) {
                chain = Linkage.keep(4, null, e);
            }
        }

        // Call
        try {
            return (StringBuilder) ((CallSite) chain.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable __t) {
            throw Linkage.pass(__t);
        }
    }

    private static MethodType methodType4() {
        Class<?>[] p = new Class<?>[2];

        p[0] = Object.class;
        p[1] = Object.class;

        return MethodType.methodType(StringBuilder.class, p);
    }

    private static StringBuilder call4(Object p0, Object p1) {
        Linkage chain = Linkage.cells.get(5);

        // Initialize call site
        if (chain == null) {
            try {
                MethodHandles.Lookup caller = MethodHandles.lookup();
                chain = Linkage.keep(5, Linkage.site(bootstrap(), caller, "", methodType4(), ""), null);
            } catch (LinkageError e) {
                chain = Linkage.keep(5, null, e);
            }
        }

        // Call
        try {
            return (StringBuilder) ((CallSite) chain.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable __t) {
            throw Linkage.pass(__t);
        }
    }

    private static String call5(Object p0) {
        Linkage chain = Linkage.cells.get(6);

        // Initialize call site
        if (chain == null) {
            try {
                MethodHandles.Lookup caller = MethodHandles.lookup();
                // Serves the second attribute branch of c() and shares methodType3 with call2.
                chain = Linkage.keep(6, Linkage.site(bootstrap(), caller, "", methodType3(), ""), null);
            } catch (LinkageError e) {
                chain = Linkage.keep(6, null, e);
            }
        }

        // Call
        try {
            return (String) ((CallSite) chain.get()).getTarget().invokeExact(p0);
        } catch (Throwable __t) {
            throw Linkage.pass(__t);
        }
    }

    private static StringBuilder call6(Object p0, Object p1) {
        // Cells 7 and 8 serve the second attribute branch of c(), mirroring call3 and call4 in the
        // first.
        Linkage chain = Linkage.cells.get(7);

        // Initialize call site
        if (chain == null) {
            try {
                MethodHandles.Lookup caller = MethodHandles.lookup();
                chain = Linkage.keep(7, Linkage.site(bootstrap(), caller, "", methodType4(), ""), null);
            } catch (LinkageError e) {
                chain = Linkage.keep(7, null, e);
            }
        }

        // Call
        try {
            return (StringBuilder) ((CallSite) chain.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable __t) {
            throw Linkage.pass(__t);
        }
    }

    private static StringBuilder call7(Object p0, Object p1) {
        Linkage chain = Linkage.cells.get(8);

        // Initialize call site
        if (chain == null) {
            try {
                MethodHandles.Lookup caller = MethodHandles.lookup();
                chain = Linkage.keep(8, Linkage.site(bootstrap(), caller, "", methodType4(), ""), null);
            } catch (LinkageError e) {
                chain = Linkage.keep(8, null, e);
            }
        }

        // Call
        try {
            return (StringBuilder) ((CallSite) chain.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable __t) {
            throw Linkage.pass(__t);
        }
    }

    /**
     * Void sites invoke without a cast, matching the void return in methodType5. c() sends a close
     * failure here together with the primary failure.
     */
    private static void call8(Object p0, Object p1) {
        Linkage chain = Linkage.cells.get(9);

        // Initialize call site
        if (chain == null) {
            try {
                MethodHandles.Lookup caller = MethodHandles.lookup();
                chain = Linkage.keep(9, Linkage.site(bootstrap(), caller, "", methodType5(), ""), null);
            } catch (LinkageError e) {
                chain = Linkage.keep(9, null, e);
            }
        }

        // Call
        try {
            ((CallSite) chain.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable __t) {
            throw Linkage.pass(__t);
        }
    }

    private static MethodType methodType5() {
        Class<?>[] p = new Class<?>[2];

        p[0] = Object.class;
        p[1] = Object.class;

        return MethodType.methodType(void.class, p);
    }

    /**
     * Cell 10; c() calls this once per DAO, passing the data source.
     */
    private static void call9(Object p0, Object p1) {
        Linkage chain = Linkage.cells.get(10);

        // Initialize call site
        if (chain == null) {
            try {
                MethodHandles.Lookup caller = MethodHandles.lookup();
                chain = Linkage.keep(10, Linkage.site(bootstrap(), caller, "", methodType5(), ""), null);
            } catch (LinkageError e) {
                chain = Linkage.keep(10, null, e);
            }
        }

        // Call
        try {
            ((CallSite) chain.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable __t) {
            throw Linkage.pass(__t);
        }
    }

    /**
     * The Object[] parameter is passed as one array, so invokeExact sees exactly two arguments and
     * does not spread the array.
     */
    private static String call10(Object p0, Object[] p1) {
        Linkage chain = Linkage.cells.get(11);

        // Initialize call site
        if (chain == null) {
            try {
                MethodHandles.Lookup caller = MethodHandles.lookup();
                chain = Linkage.keep(11, Linkage.site(bootstrap(), caller, "", methodType6(), ""), null);
            } catch (LinkageError e) {
                chain = Linkage.keep(11, null, e);
            }
        }

        // Call
        try {
            return (String) ((CallSite) chain.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable __t) {
            throw Linkage.pass(__t);
        }
    }

    private static MethodType methodType6() {
        Class<?>[] p = new Class<?>[2];

        p[0] = Object.class;
        // Object[] is kept exact here so that the array h() builds matches the site type without
        // varargs handling.
        p[1] = Object[].class;

        return MethodType.methodType(String.class, p);
    }

    /**
     * Cells 12 to 16 belong to runInitScript, 17 to 21 to runUpdateScript, and 22 to 25 to main's
     * file reading; each index belongs to exactly one method.
     */
    private static void call11(Object p0) {
        Linkage chain = Linkage.cells.get(12);

        // Initialize call site
        if (chain == null) {
            try {
                MethodHandles.Lookup caller = MethodHandles.lookup();
                chain = Linkage.keep(12, Linkage.site(bootstrap(), caller, "", methodType7(), ""), null);
            } catch (LinkageError e) {
                chain = Linkage.keep(12, null, e);
            }
        }

        // Call
        try {
            ((CallSite) chain.get()).getTarget().invokeExact(p0);
        } catch (Throwable __t) {
            throw Linkage.pass(__t);
        }
    }

    /**
     * One Object parameter with a void result, shared by every single-argument void site.
     */
    private static MethodType methodType7() {
        Class<?>[] p = new Class<?>[1];

        p[0] = Object.class;

        return MethodType.methodType(void.class, p);
    }

    private static void call12(Object p0, Object p1) {
        Linkage chain = Linkage.cells.get(13);

        // Initialize call site
        if (chain == null) {
            try {
                MethodHandles.Lookup caller = MethodHandles.lookup();
                chain = Linkage.keep(13, Linkage.site(bootstrap(), caller, "", methodType5(), ""), null);
            } catch (LinkageError e) {
                chain = Linkage.keep(13, null, e);
            }
        }

        // Call
        try {
            ((CallSite) chain.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable __t) {
            throw Linkage.pass(__t);
        }
    }

    private static void call13(Object p0) {
        Linkage chain = Linkage.cells.get(14);

        // Initialize call site
        if (chain == null) {
            try {
                MethodHandles.Lookup caller = MethodHandles.lookup();
                chain = Linkage.keep(14, Linkage.site(bootstrap(), caller, "", methodType7(), ""), null);
            } catch (LinkageError e) {
                chain = Linkage.keep(14, null, e);
            }
        }

        // Call
        try {
            ((CallSite) chain.get()).getTarget().invokeExact(p0);
        } catch (Throwable __t) {
            throw Linkage.pass(__t);
        }
    }

    private static void call14(Object p0) {
        Linkage chain = Linkage.cells.get(15);

        // Initialize call site
        if (chain == null) {
            try {
                MethodHandles.Lookup caller = MethodHandles.lookup();
                chain = Linkage.keep(15, Linkage.site(bootstrap(), caller, "", methodType7(), ""), null);
            } catch (LinkageError e) {
                chain = Linkage.keep(15, null, e);
            }
        }

        // Call
        try {
            ((CallSite) chain.get()).getTarget().invokeExact(p0);
        } catch (Throwable __t) {
            throw Linkage.pass(__t);
        }
    }

    /**
     * Cell 16; returns the String that runInitScript checks for blankness and executes.
     */
    private static String call15(Object p0) {
        Linkage chain = Linkage.cells.get(16);

        // Initialize call site
        if (chain == null) {
            try {
                MethodHandles.Lookup caller = MethodHandles.lookup();
                chain = Linkage.keep(16, Linkage.site(bootstrap(), caller, "", methodType3(), ""), null);
            } catch (LinkageError e) {
                chain = Linkage.keep(16, null, e);
            }
        }

        // Call
        try {
            return (String) ((CallSite) chain.get()).getTarget().invokeExact(p0);
        } catch (Throwable __t) {
            throw Linkage.pass(__t);
        }
    }

    private static void call16(Object p0) {
        Linkage chain = Linkage.cells.get(17);

        // Initialize call site
        if (chain == null) {
            try {
                MethodHandles.Lookup caller = MethodHandles.lookup();
                chain = Linkage.keep(17, Linkage.site(bootstrap(), caller, "", methodType7(), ""), null);
            } catch (LinkageError e) {
                chain = Linkage.keep(17, null, e);
            }
        }

        // Call
        try {
            ((CallSite) chain.get()).getTarget().invokeExact(p0);
        } catch (Throwable __t) {
            throw Linkage.pass(__t);
        }
    }

    private static void call17(Object p0, Object p1) {
        Linkage chain = Linkage.cells.get(18);

        // Initialize call site
        if (chain == null) {
            try {
                MethodHandles.Lookup caller = MethodHandles.lookup();
                chain = Linkage.keep(18, Linkage.site(bootstrap(), caller, "", methodType5(), ""), null);
            } catch (LinkageError e) {
                chain = Linkage.keep(18, null, e);
            }
        }

        // Call
        try {
            ((CallSite) chain.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable __t) {
            throw Linkage.pass(__t);
        }
    }

    private static void call18(Object p0) {
        Linkage chain = Linkage.cells.get(19);

        // Initialize call site
        if (chain == null) {
            try {
                MethodHandles.Lookup caller = MethodHandles.lookup();
                chain = Linkage.keep(19, Linkage.site(bootstrap(), caller, "", methodType7(), ""), null);
            } catch (LinkageError e) {
                chain = Linkage.keep(19, null, e);
            }
        }

        // Call
        try {
            ((CallSite) chain.get()).getTarget().invokeExact(p0);
        } catch (Throwable __t) {
            throw Linkage.pass(__t);
        }
    }

    private static void call19(Object p0) {
        Linkage chain = Linkage.cells.get(20);

        // Initialize call site
        if (chain == null) {
            try {
                MethodHandles.Lookup caller = MethodHandles.lookup();
                chain = Linkage.keep(20, Linkage.site(bootstrap(), caller, "", methodType7(), ""), null);
            } catch (LinkageError e) {
                chain = Linkage.keep(20, null, e);
            }
        }

        // Call
        try {
            ((CallSite) chain.get()).getTarget().invokeExact(p0);
        } catch (Throwable __t) {
            throw Linkage.pass(__t);
        }
    }

    private static String call20(Object p0) {
        Linkage chain = Linkage.cells.get(21);

        // Initialize call site
        if (chain == null) {
            try {
                MethodHandles.Lookup caller = MethodHandles.lookup();
                chain = Linkage.keep(21, Linkage.site(bootstrap(), caller, "", methodType3(), ""), null);
            } catch (LinkageError e) {
                chain = Linkage.keep(21, null, e);
            }
        }

        // Call
        try {
            return (String) ((CallSite) chain.get()).getTarget().invokeExact(p0);
        } catch (Throwable __t) {
            throw Linkage.pass(__t);
        }
    }

    private static void call21(Object p0) {
        Linkage chain = Linkage.cells.get(22);

        // Initialize call site
        if (chain == null) {
            try {
                MethodHandles.Lookup caller = MethodHandles.lookup();
                chain = Linkage.keep(22, Linkage.site(bootstrap(), caller, "", methodType7(), ""), null);
            } catch (LinkageError e) {
                chain = Linkage.keep(22, null, e);
            }
        }

        // Call
        try {
            ((CallSite) chain.get()).getTarget().invokeExact(p0);
        } catch (Throwable __t) {
            throw Linkage.pass(__t);
        }
    }

    private static void call22(Object p0, Object p1) {
        Linkage chain = Linkage.cells.get(23);

        // Initialize call site
        if (chain == null) {
            try {
                MethodHandles.Lookup caller = MethodHandles.lookup();
                chain = Linkage.keep(23, Linkage.site(bootstrap(), caller, "", methodType5(), ""), null);
            } catch (LinkageError e) {
                chain = Linkage.keep(23, null, e);
            }
        }

        // Call
        try {
            ((CallSite) chain.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable __t) {
            throw Linkage.pass(__t);
        }
    }

    private static void call23(Object p0) {
        Linkage chain = Linkage.cells.get(24);

        // Initialize call site
        if (chain == null) {
            try {
                MethodHandles.Lookup caller = MethodHandles.lookup();
                chain = Linkage.keep(24, Linkage.site(bootstrap(), caller, "", methodType7(), ""), null);
            } catch (LinkageError e) {
                chain = Linkage.keep(24, null, e);
            }
        }

        // Call
        try {
            ((CallSite) chain.get()).getTarget().invokeExact(p0);
        } catch (Throwable __t) {
            throw Linkage.pass(__t);
        }
    }

    private static void call24(Object p0) {
        Linkage chain = Linkage.cells.get(25);

        // Initialize call site
        if (chain == null) {
            try {
                MethodHandles.Lookup caller = MethodHandles.lookup();
                chain = Linkage.keep(25, Linkage.site(bootstrap(), caller, "", methodType7(), ""), null);
            } catch (LinkageError e) {
                chain = Linkage.keep(25, null, e);
            }
        }

        // Call
        try {
            ((CallSite) chain.get()).getTarget().invokeExact(p0);
        } catch (Throwable __t) {
            throw Linkage.pass(__t);
        }
    }

    /**
     * The int result is unboxed by invokeExact only because methodType8 declares int. Changing
     * either side alone makes Linkage.site reject the linked site.
     */
    private static int call25(Object p0, byte[] p1) {
        Linkage chain = Linkage.cells.get(26);

        // Initialize call site
        if (chain == null) {
            try {
                MethodHandles.Lookup caller = MethodHandles.lookup();
                chain = Linkage.keep(26, Linkage.site(bootstrap(), caller, "", methodType8(), ""), null);
            } catch (LinkageError e) {
                chain = Linkage.keep(26, null, e);
            }
        }

        // Call
        try {
            return (int) ((CallSite) chain.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable __t) {
            throw Linkage.pass(__t);
        }
    }

    private static MethodType methodType8() {
        Class<?>[] p = new Class<?>[2];

        p[0] = Object.class;
        p[1] = byte[].class;

        return MethodType.methodType(int.class, p);
    }

    /**
     * The id stays a primitive int, matching methodType9, and main casts the Object result to
     * byte[].
     */
    private static Object call26(Object p0, int p1) {
        Linkage chain = Linkage.cells.get(27);

        // Initialize call site
        if (chain == null) {
            try {
                MethodHandles.Lookup caller = MethodHandles.lookup();
                chain = Linkage.keep(27, Linkage.site(bootstrap(), caller, "", methodType9(), ""), null);
            } catch (LinkageError e) {
                chain = Linkage.keep(27, null, e);
            }
        }

        // Call
        try {
            return (Object) ((CallSite) chain.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable __t) {
            throw Linkage.pass(__t);
        }
    }

    private static MethodType methodType9() {
        Class<?>[] p = new Class<?>[2];

        p[0] = Object.class;
        p[1] = int.class;

        return MethodType.methodType(Object.class, p);
    }

    /**
     * A no-argument site returning long. The two timestamp sites in cells 28 and 30 are linked
     * separately.
     */
    private static long call27() {
        Linkage chain = Linkage.cells.get(28);

        // Initialize call site
        if (chain == null) {
            try {
                MethodHandles.Lookup caller = MethodHandles.lookup();
                chain = Linkage.keep(28, Linkage.site(bootstrap(), caller, "", methodType10(), ""), null);
            } catch (LinkageError e) {
                chain = Linkage.keep(28, null, e);
            }
        }

        // Call
        try {
            return (long) ((CallSite) chain.get()).getTarget().invokeExact();
        } catch (Throwable __t) {
            throw Linkage.pass(__t);
        }
    }

    private static MethodType methodType10() {
        Class<?>[] p = new Class<?>[0];

        return MethodType.methodType(long.class, p);
    }

    /**
     * The site is linked on first use, so the first of main's ten timings also includes
     * bootstrapping this site and the call29 site; later rounds reuse cells 29 and 30.
     */
    private static boolean call28(Object p0, int p1, byte[] p2) {
        Linkage chain = Linkage.cells.get(29);

        // Initialize call site
        if (chain == null) {
            try {
                MethodHandles.Lookup caller = MethodHandles.lookup();
                chain = Linkage.keep(29, Linkage.site(bootstrap(), caller, "", methodType11(), ""), null);
            } catch (LinkageError e) {
                chain = Linkage.keep(29, null, e);
            }
        }

        // Call
        try {
            return (boolean) ((CallSite) chain.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable __t) {
            throw Linkage.pass(__t);
        }
    }

    private static MethodType methodType11() {
        Class<?>[] p = new Class<?>[3];

        p[0] = Object.class;
        p[1] = int.class;
        p[2] = byte[].class;

        return MethodType.methodType(boolean.class, p);
    }

    private static long call29() {
        Linkage chain = Linkage.cells.get(30);

        // Initialize call site
        if (chain == null) {
            try {
                MethodHandles.Lookup caller = MethodHandles.lookup();
                chain = Linkage.keep(30, Linkage.site(bootstrap(), caller, "", methodType10(), ""), null);
            } catch (LinkageError e) {
                chain = Linkage.keep(30, null, e);
            }
        }

        // Call
        try {
            return (long) ((CallSite) chain.get()).getTarget().invokeExact();
        } catch (Throwable __t) {
            throw Linkage.pass(__t);
        }
    }

    /**
     * Cell 31; receives System.out and the finished message from main.
     */
    private static void call30(Object p0, Object p1) {
        Linkage chain = Linkage.cells.get(31);

        // Initialize call site
        if (chain == null) {
            try {
                MethodHandles.Lookup caller = MethodHandles.lookup();
                chain = Linkage.keep(31, Linkage.site(bootstrap(), caller, "", methodType5(), ""), null);
            } catch (LinkageError e) {
                chain = Linkage.keep(31, null, e);
            }
        }

        // Call
        try {
            ((CallSite) chain.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable __t) {
            throw Linkage.pass(__t);
        }
    }

    private static String call31(Object p0) {
        Linkage chain = Linkage.cells.get(32);

        // Initialize call site
        if (chain == null) {
            try {
                MethodHandles.Lookup caller = MethodHandles.lookup();
                chain = Linkage.keep(32, Linkage.site(bootstrap(), caller, "", methodType3(), ""), null);
            } catch (LinkageError e) {
                chain = Linkage.keep(32, null, e);
            }
        }

        // Call
        try {
            return (String) ((CallSite) chain.get()).getTarget().invokeExact(p0);
        } catch (Throwable __t) {
            throw Linkage.pass(__t);
        }
    }

    /**
     * The long elapsed value stays primitive through methodType12, so this site does no boxing.
     */
    private static StringBuilder call32(Object p0, long p1) {
        Linkage chain = Linkage.cells.get(33);

        // Initialize call site
        if (chain == null) {
            try {
                MethodHandles.Lookup caller = MethodHandles.lookup();
                chain = Linkage.keep(33, Linkage.site(bootstrap(), caller, "", methodType12(), ""), null);
            } catch (LinkageError e) {
                chain = Linkage.keep(33, null, e);
            }
        }

        // Call
        try {
            return (StringBuilder) ((CallSite) chain.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable __t) {
            throw Linkage.pass(__t);
        }
    }

    private static MethodType methodType12() {
        Class<?>[] p = new Class<?>[2];

        p[0] = Object.class;
        p[1] = long.class;

        return MethodType.methodType(StringBuilder.class, p);
    }

    /**
     * Cell 34; the first step of main's handler, given the caught throwable.
     */
    private static void call33(Object p0) {
        Linkage chain = Linkage.cells.get(34);

        // Initialize call site
        if (chain == null) {
            try {
                MethodHandles.Lookup caller = MethodHandles.lookup();
                chain = Linkage.keep(34, Linkage.site(bootstrap(), caller, "", methodType7(), ""), null);
            } catch (LinkageError e) {
                chain = Linkage.keep(34, null, e);
            }
        }

        // Call
        try {
            ((CallSite) chain.get()).getTarget().invokeExact(p0);
        } catch (Throwable __t) {
            throw Linkage.pass(__t);
        }
    }

    /**
     * Returns the Throwable that main tests against StandardException.
     */
    private static Throwable call34(Object p0) {
        Linkage chain = Linkage.cells.get(35);

        // Initialize call site
        if (chain == null) {
            try {
                MethodHandles.Lookup caller = MethodHandles.lookup();
                chain = Linkage.keep(35, Linkage.site(bootstrap(), caller, "", methodType13(), ""), null);
            } catch (LinkageError e) {
                chain = Linkage.keep(35, null, e);
            }
        }

        // Call
        try {
            return (Throwable) ((CallSite) chain.get()).getTarget().invokeExact(p0);
        } catch (Throwable __t) {
            throw Linkage.pass(__t);
        }
    }

    private static MethodType methodType13() {
        Class<?>[] p = new Class<?>[1];

        p[0] = Object.class;

        return MethodType.methodType(Throwable.class, p);
    }

    /**
     * Returns the boolean that decides whether main prints its message.
     */
    private static boolean call35(Object p0, Object p1) {
        Linkage chain = Linkage.cells.get(36);

        // Initialize call site
        if (chain == null) {
            try {
                MethodHandles.Lookup caller = MethodHandles.lookup();
                chain = Linkage.keep(36, Linkage.site(bootstrap(), caller, "", methodType14(), ""), null);
            } catch (LinkageError e) {
                chain = Linkage.keep(36, null, e);
            }
        }

        // Call
        try {
            return (boolean) ((CallSite) chain.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable __t) {
            throw Linkage.pass(__t);
        }
    }

    private static MethodType methodType14() {
        Class<?>[] p = new Class<?>[2];

        p[0] = Object.class;
        p[1] = Object.class;

        return MethodType.methodType(boolean.class, p);
    }

    private static void call36(Object p0, Object p1) {
        Linkage chain = Linkage.cells.get(37);

        // Initialize call site
        if (chain == null) {
            try {
                MethodHandles.Lookup caller = MethodHandles.lookup();
                chain = Linkage.keep(37, Linkage.site(bootstrap(), caller, "", methodType5(), ""), null);
            } catch (LinkageError e) {
                chain = Linkage.keep(37, null, e);
            }
        }

        // Call
        try {
            ((CallSite) chain.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable __t) {
            throw Linkage.pass(__t);
        }
    }

    /**
     * Cell 38 is the last index and matches the 39 slots of Linkage.cells, so a new site would
     * need a larger array.
     */
    private static InputStream call37(Object p0, Object p1) {
        Linkage chain = Linkage.cells.get(38);

        // Initialize call site
        if (chain == null) {
            try {
                MethodHandles.Lookup caller = MethodHandles.lookup();
                chain = Linkage.keep(38, Linkage.site(bootstrap(), caller, "", methodType15(), ""), null);
            } catch (LinkageError e) {
                chain = Linkage.keep(38, null, e);
            }
        }

        // Call
        try {
            return (InputStream) ((CallSite) chain.get()).getTarget()
                    .invokeExact(p0, p1);
        } catch (Throwable __t) {
            throw Linkage.pass(__t);
        }
    }

    private static MethodType methodType15() {
        Class<?>[] p = new Class<?>[2];

        p[0] = Object.class;
        p[1] = Object.class;

        return MethodType.methodType(InputStream.class, p);
    }

    /*
     * Lazily linked call site cells
     */
    private final static class Linkage {

        /**
         * Only one of value and error is meaningful: a non-null error means linking failed and
         * value is null.
         */
        private final Object value;
        private final LinkageError error;

        private Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * 39 slots, indices 0 to 38, each owned by one helper above.
         */
        private final static AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(39);

        static Linkage keep(int index, Object value, LinkageError error) {
            // compareAndSet keeps only the first result stored for an index. If two threads link
            // the same site at once, the second object is dropped and both go on with the stored
            // one, read back on the next line.
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }

        /**
         * Returns the cached value, or throws the same cached LinkageError instance on each call.
         */
        Object get() {
            if (error == null) {
                return value;
            }

            throw error;
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                // args hold the lookup, name, type and info in that order, so args[2] is the
                // expected MethodType.
                Object result = bootstrap.invokeWithArguments(args);

                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }

                // The target type must equal the requested type exactly; a site of any other type
                // is rejected, not adapted.
                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }

                return result;
            } catch (Error e) {
                // Errors pass through unchanged, so a BootstrapMethodError from the bootstrap is
                // not wrapped twice; any other throwable is wrapped.
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                // Requires a bootstrap with at least two parameters, the first a Lookup. Its
                // result then passes through an identity handle of the type in args[2], which
                // casts or unboxes it and fails if it is not of that type.
                if (bootstrap.type().parameterCount() < 2) {
                    throw new BootstrapMethodError();
                }

                if (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }

                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective failure to the LinkageError that JVM linking would raise. A
         * LinkageError cause is returned as it is; otherwise IllegalAccessException gives
         * IllegalAccessError, NoSuchMethodException gives NoSuchMethodError, NoSuchFieldException
         * gives NoSuchFieldError, and anything else gives IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }

            LinkageError link = new IncompatibleClassChangeError(e.getMessage());

            if (e instanceof IllegalAccessException) {
                link = new IllegalAccessError(e.getMessage());
            }

            if (e instanceof NoSuchMethodException) {
                link = new NoSuchMethodError(e.getMessage());
            }

            if (e instanceof NoSuchFieldException) {
                link = new NoSuchFieldError(e.getMessage());
            }

            // The new error's cause is the original cause when there is one, and otherwise the
            // exception itself, so the reflective detail stays in the chain.
            link.initCause(e.getCause() == null ? e : e.getCause());

            return link;
        }

        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            // Uses the same erased-cast trick as DB.rethrow: the throwable escapes unchanged, and
            // callers write throw pass(t) to end the path.
            throw (T) t;
        }
    }
}
