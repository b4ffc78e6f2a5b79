/*
 * Runs periodically as a TimerTask. Each run gathers values from a socket peer and from a
 * SystemProbe, keeps only those that changed since an earlier run, and renders them into a report
 * file. It then hands every pending report in its directory to the configured commands and prunes
 * the oldest reports beyond a configured maximum. The lastValues map is the only state carried
 * between runs, and change detection depends on it. Most library and platform calls go through
 * linkN helpers, each binding a call site once through a bootstrap handle and caching it in its
 * own Linkage cell.
 */
package es.zensavia.transport.monitoring;

import es.zensavia.transport.monitoring.probe.SystemProbe;
import es.zensavia.transport.util.ConfigLoader;
import es.zensavia.transport.util.SocketUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tarea periódica que recoge los parámetros, graba los que han cambiado en un informe y lo procesa con los
 * comandos configurados.
 */
public class ReportTask extends TimerTask {

    private static final Logger LOG = LoggerFactory.getLogger(ReportTask.class);

    /**
     * Host and port come from splitting the single host argument in the constructor; both are
     * reused on every run for the connection check, the opening message and each query.
     */
    private final String host;
    private final int port;
    /**
     * Passed unchanged as the last argument to every command call in processFiles.
     */
    private final boolean remove;
    /**
     * Subdirectory of the base directory given to the constructor; reports are written here,
     * processFiles reads from it and pruneOldFiles deletes from it.
     */
    private final File directory;
    /**
     * Twelve keys queried over the socket in this order; each reply becomes a report row under the
     * same key, so this order is the row order after the connection-state row.
     */
    private String[] keys = { MonitoringStrings.decode(""), MonitoringStrings.decode(""), MonitoringStrings.decode(""), MonitoringStrings.decode(""), MonitoringStrings.decode(""), MonitoringStrings.decode(""), MonitoringStrings.decode(""),
            MonitoringStrings.decode(""), MonitoringStrings.decode(""), MonitoringStrings.decode(""), MonitoringStrings.decode(""), MonitoringStrings.decode("") };
    /**
     * Five keys read from the SystemProbe on every run, whether or not the socket peer was
     * reachable.
     */
    private String[] probeKeys = { MonitoringStrings.decode(""), MonitoringStrings.decode(""), MonitoringStrings.decode(""), MonitoringStrings.decode(""), MonitoringStrings.decode("") }; 
    /**
     * Key of the first entry in each record, holding the connection result converted to text so it
     * is filtered like any other value.
     */
    private String okKey = MonitoringStrings.decode(""); 
    /**
     * Appended to the message sent right after a successful connection check, before any key is
     * queried.
     */
    private String datePrefix = MonitoringStrings.decode(""); 
    /**
     * Run in array order against each pending report; with an empty array processFiles never
     * deletes a report.
     */
    private final String[] commands;

    /**
     * Mapa que guarda los últimos estados de todos los parámetros
     */
    private Map lastValues = new HashMap();

    /**
     * Constructor
     * 
     * @param directory directorio base
     * @param host host y puerto
     * @param remove indicador que se pasa a los comandos
     * @param commands comandos que se ejecutan
     */
    public ReportTask(File directory, String host, boolean remove, String... commands) {
        super();
        // The host argument is split by link0. The result must have at least two elements,
        // otherwise reading parts[1] throws ArrayIndexOutOfBoundsException and the task is never
        // built.
        final String[] parts = link0(host, MonitoringStrings.decode(""));
        this.host = parts[0];
        // The second part becomes the int port through link1; any exception it raises escapes the
        // constructor.
        this.port = link1(parts[1]);
        this.remove = remove;
        // Reports live in a fixed child of the given base directory rather than in the base
        // itself.
        this.directory = new File(directory , MonitoringStrings.decode(""));
        // Creamos el directorio si no existe
        if (!link2(this.directory)) {
            link3(this.directory);
            LOG.debug(MonitoringStrings.decode(""), link4(this.directory));
        } else { // El directorio existe
            LOG.debug(MonitoringStrings.decode(""), link5(this.directory));
        }
        // The varargs array reference is kept as passed, so the caller's array is the one iterated
        // on every run.
        this.commands = commands;
    }

    /**
     * @see java.util.TimerTask#run() run
     */
    @Override
    public void run() {
        LOG.info(MonitoringStrings.decode(""));
            // Each stage catches Throwable, so nothing escapes run; an exception thrown out of a
            // TimerTask would end the Timer thread that schedules it.
            try {
                // mapa para grabar
                // La primera clave para grabar es el estado de conexión
                final Map record = new LinkedHashMap();
                // The connection result is recorded first. record is a LinkedHashMap, so render
                // emits rows in insertion order: connection state, socket keys, probe keys, then
                // the reference key added by removeUnchanged.
                final boolean connected = link6(this.host, this.port);
                record.put(this.okKey, link7(connected));
                // Si está conectado
                if (connected) {
                    // Before the queries, a message built from a fixed prefix plus datePrefix is
                    // sent with link8; it returns nothing, so only an exception would stop the
                    // queries, and that would abort this whole stage.
                    link8(this.host, this.port, link9(link10(new StringBuilder(MonitoringStrings.decode("")), this.datePrefix)));
                    // Se recuperan todos los valores
                    for (int i = 0; i < this.keys.length; i++) {
                        final String key = this.keys[i];
                        // Each key is appended to a fixed prefix to form the command sent with
                        // SocketUtil.send; trimToEmpty turns a null reply into an empty string, so
                        // every queried key gets a non-null value.
                        final String command = link11(link12(new StringBuilder(MonitoringStrings.decode("")), key));
                        final String data = SocketUtil.send(this.host, this.port, command);
                        record.put(key, StringUtils.trimToEmpty(data));
                    }
                }
                // Se recogen los valores de la sonda
                final SystemProbe probe = new SystemProbe();
                for (int i = 0; i < this.probeKeys.length; i++) {
                    final String key = this.probeKeys[i];
                    // Each probe key is read through link13 with the same probe instance, and the
                    // reading goes through trimToEmpty like the socket replies.
                    final String data = link13(probe, key);
                    record.put(key, StringUtils.trimToEmpty(data));
                }
                // Quita los valores que no han cambiado
                this.removeUnchanged(record);
                // Si no hay nada que escribir, no se procesa
                if (record.isEmpty()) {
                    // This return leaves run entirely, so a run with no changes also skips
                    // processFiles and pruneOldFiles.
                    LOG.info(MonitoringStrings.decode(""));
                    return;
                }
                // Una fecha para todos
                final SimpleDateFormat sdf = new SimpleDateFormat(MonitoringStrings.decode(""));
                // The timestamp is formatted once and feeds both the report content and the file
                // name, so the two always agree within a run.
                final String date = link14(sdf, new Date());
                // Y el informe
                final String html = ReportTask.render(date, record);
                // al nombre de archivo se le quita todo lo extraño
                final String name = link15(link16(link17(new StringBuilder(),
                        StringUtils.replaceChars(date, MonitoringStrings.decode(""), MonitoringStrings.decode(""))), MonitoringStrings.decode("")));
                // The name is the date with some characters swapped by replaceChars, plus a fixed
                // suffix; two runs producing the same date text produce the same name, and
                // writeStringToFile replaces an existing file.
                final File file = new File(this.directory, name);
                // Written as UTF-8, the same charset processFiles reads it back with.
                FileUtils.writeStringToFile(file, html, StandardCharsets.UTF_8);
                LOG.debug(MonitoringStrings.decode(""), name,
                        html);
                LOG.info(MonitoringStrings.decode(""));
            } catch (Throwable e) {
                // Failures while gathering or writing are only logged, and run goes on to process
                // pending files.
                LOG.error(MonitoringStrings.decode(""), e);
            }
            try {
                // checkKey runs before processing; if it throws, processFiles is skipped for this
                // run, but pruning still happens in the next block.
                es.zensavia.transport.a.Pkcs11Token.getInstance().checkKey();
                // Se procesan los archivos existentes
                this.processFiles();
            } catch (Throwable e) {
                // Reports not deleted because of an error stay in the directory and are offered to
                // the commands again on the next run.
                LOG.error(MonitoringStrings.decode(""), e);
            }
            // Borra los ficheros que sobran
            try {
                // Pruning has its own block, so it runs even when writing or processing failed.
                this.pruneOldFiles();
            } catch (Throwable e) {
                LOG.error(MonitoringStrings.decode(""), e);
            }
    }
    
    /**
     * @param date fecha
     * @param record parámetros a grabar
     * @return el informe generado
     */
    private static String render(String date, Map record) throws IOException {
        // Plantillas
        final String template = StringUtils.trim(IOUtils.toString(link18(ReportTask.class, MonitoringStrings.decode(""))));
        // Both templates are loaded from class resources on every call: the page template trimmed,
        // the row template left untrimmed so its own line breaks remain in each row.
        final String line = IOUtils.toString(link19(ReportTask.class, MonitoringStrings.decode("")));
        
        // The date placeholder is filled first; the rows placeholder is filled at the end, once
        // all rows are built.
        String body = StringUtils.replace(template, MonitoringStrings.decode(""), date);
        final Set keys = record.keySet();
        final StringBuilder rows = new StringBuilder();
        // Iteration follows the record's insertion order, giving one row per entry.
        for (final Iterator iterator = keys.iterator(); iterator.hasNext();) {
            final String key = (String) iterator.next();
            final String value = (String) record.get(key);
            // Escapa clave y valor para XML
            final String escapedValue = StringEscapeUtils.escapeXml(StringUtils.trimToEmpty(value));
            // Key and value are XML-escaped before substitution, so characters such as < or & in a
            // reply do not break the markup; a null value, which the reference key can carry,
            // becomes an empty string first.
            final String escapedKey = StringEscapeUtils.escapeXml(key);
            
            // Each row starts from a fresh copy of the row template, with the key placeholder
            // filled before the value placeholder.
            String row = StringUtils.replace(line, MonitoringStrings.decode(""), escapedKey);
            row = StringUtils.replace(row, MonitoringStrings.decode(""), escapedValue);
            // The separator from link22 follows every row, so the finished rows end with one
            // trailing separator.
            link20(rows, row);
            link21(rows, link22());
        }
        // The accumulated rows pass through link23 and then link24 before replacing the rows
        // placeholder in the page.
        body = StringUtils.replace(body, MonitoringStrings.decode(""), link24(link23(rows)));
        return body;
    }

    /**
     * Procesa los archivos existentes en el directorio
     */
    private void processFiles() throws IOException {
        // The array from link26 is sorted in place and then walked; a null array would throw
        // before any file is handled, and run logs that.
        final File[] files = link26(this.directory);
        // Los ordena en orden inverso
        link25(files, (Comparator<File>) (o1, o2) -> -1 * link27(link28(o1), link29(o2)));
        for (final File file : files) {
            
            // Only entries passing both link30, a test of link31's text against a fixed text, and
            // link32 are read; && skips link32 when link30 fails, and anything else in the
            // directory is left untouched.
            if (link30(link31(file), MonitoringText.decode("")) && link32(file)) {
                // lee el fichero
                final String body = FileUtils.readFileToString(file, StandardCharsets.UTF_8);
                // processed starts false when there are no commands, so an empty command list
                // never deletes a report.
                boolean processed = this.commands.length > 0;
                // Se ejecuta cada comando
                for (final String command : this.commands) {
                    // Each command receives the whole report body, a fixed second argument and the
                    // remove flag. An IOException only marks the file unprocessed and the
                    // remaining commands still run; any other Throwable ends the loop over files
                    // and is logged by run.
                    try {
                        LOG.info(MonitoringText.decode(""),
                                command);
                        final String output = link33(command,
                                MonitoringText.decode(""), body, this.remove);
                        // The output text is built even when debug logging is off, since it is
                        // passed as a finished argument rather than a placeholder.
                        LOG.debug(link34(link35(new StringBuilder(MonitoringText.decode("")), output)));
                    } catch (IOException e) {
                        processed = false;
                        LOG.error(MonitoringText.decode(""),
                                command, e);
                    }
                }
                // Si todo ha ido bien con todos los comandos, borra el archivo
                if (processed) {
                    // The file is removed only when every command succeeded, so one failing
                    // command makes all commands, including the successful ones, see the same file
                    // again on the next run; link36's boolean is ignored.
                    link36(file);
                }
            }
        }
    }

    /**
     * Quita de la lista de parámetros los que no han cambiado
     * 
     * @param record mapa con los parámetros que pueden haber cambiado
     */
    private void removeUnchanged(Map record) {
        // An explicit iterator lets unchanged entries be dropped with iterator.remove during the
        // walk without a ConcurrentModificationException.
        for (Iterator iterator = record.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            // last is null for a key never stored before; how a value compares with null is
            // decided by link37.
            String last = (String) this.lastValues.get(key);
            // Si el valor no ha cambiado, se quita
            if (link37(value, last)) {
                // Entries link37 judges equal to their stored value are dropped, and every other
                // entry overwrites lastValues, so lastValues holds each key's value from the
                // latest run in which it was kept.
                iterator.remove();
            } else { // hay cambio, se guarda el nuevo valor
                this.lastValues.put(key, value);
            }
        }

        // Si falta la clave indicadora, se quita también la asociada
        if (!record.containsKey(MonitoringText.decode(""))) {
            // When the indicator key did not survive filtering, its associated key is dropped as
            // well, so that value never appears in a report without the indicator.
            record.remove(MonitoringText.decode(""));
        }
        // Si quedan cambios, se añade el último valor conocido de la clave de referencia
        if (!record.isEmpty()) {
            // A non-empty record also gets the reference key with its stored value, even when that
            // value did not change; for a key never stored, HashMap.get gives null, which render
            // turns into an empty string.
            record.put(MonitoringText.decode(""),
                    this.lastValues.get(MonitoringText.decode("")));
        }
    }

    /**
     * Borra los primeros ficheros, en orden, que superan el máximo configurado
     */
    private void pruneOldFiles() throws IOException {
        // The configuration is loaded again on every run, so a changed maximum applies from the
        // next run without rebuilding the task.
        final ConfigLoader settings = new ConfigLoader();
        settings.load();
        final Properties config = settings.properties();
        // Se carga el número máximo de ficheros a guardar en el directorio
        String builder = link38(config, MonitoringText.decode(""),
                MonitoringText.decode(""));
        // A blank or non-digit value, including a signed one such as -5 since
        // StringUtils.isNumeric accepts only digits, is logged and replaced by a fixed default.
        if (StringUtils.isBlank(builder) || !StringUtils.isNumeric(builder)) {
            LOG.error(MonitoringText.decode(""),
                    builder);
            builder = MonitoringText.decode("");
        }
        // link39 converts the accepted text to the maximum count; a negative total is only logged
        // and the method carries on.
        final int total = link39(builder);
        if (total < 0) {
            LOG.debug(MonitoringText.decode(""), link40(total));
        }
        LOG.info(MonitoringText.decode(""),
                builder);
        // Lista los archivos
        final File[] files = link41(this.directory,
                (FilenameFilter) (dir, name) -> link42(link43(name), MonitoringStrings.decode("")));
        // Si hay más archivos que el máximo se borrarán los que sobren
        if (files.length <= total) {
            // Only names accepted by the filter, link42 testing link43's text of the name against
            // a fixed text, count toward the maximum; with at most total such files nothing is
            // deleted.
            return;
        }
        // Example: 12 matching files with a maximum of 10 gives toDelete = 2; a maximum of 0
        // deletes every matching file.
        final int toDelete = files.length - total;
        LOG.debug(MonitoringText.decode(""));

        LOG.debug(MonitoringText.decode(""), link44(toDelete));
        // Ordenados
        link45(files, (Comparator<File>) (o1, o2) -> link46(link47(o1), link48(o2)));
        for (int i = 0; i < toDelete; i++) {
            // link49's boolean is ignored, so a file that cannot be removed stays and is counted
            // again on the next run.
            link49(files[i]);
        }
    }

    /**
     * Resuelve el método destino a partir de la descripción cifrada y lo enlaza con el tipo pedido.
     */
    private static Object MM(final MethodHandles.Lookup caller, final String name, final MethodType type, final String info) {
        // MM takes a Lookup, a name, the wanted MethodType and an info string and returns a
        // CallSite: it decodes info in place with a key taken from name, parses the decoded text
        // as a target description, looks the target up through caller and adapts it to type.
        MethodHandle target = null;
        boolean failed = false;
        try {
            int next0 = 0, next1 = 0, next2 = 0, next3 = 0;
            // The key is four 32-bit words, each packing two chars of name with the odd-indexed
            // one in the high half, so key[0] = name[1] << 16 | name[0]; a name shorter than eight
            // chars throws here and ends in BootstrapMethodError.
            final int[] key = { name.toCharArray()[1] << 16 | name.toCharArray()[0],
                    name.toCharArray()[3] << 16 | name.toCharArray()[2],
                    name.toCharArray()[5] << 16 | name.toCharArray()[4],
                    name.toCharArray()[7] << 16 | name.toCharArray()[6] };
            // toCharArray returns a new array, so decoding in place leaves info itself unchanged.
            final char[] chars = info.toCharArray();
            for (int i = 0, length = chars.length; i < length; i++) {
                // A new block of four state words is mixed at every eighth char; the words are
                // never reset, so each block depends on all earlier ones and on the key.
                if (i % 8 == 0) {
                    for (int j = 0; j <= 47; j++) {
                        // Each of the 48 rounds folds one word into its partner using shifts, xor
                        // and key[j % 4] + j; int arithmetic wraps on overflow, so the words stay
                        // 32 bits throughout.
                        next1 += next0 + ((next0 << 6) ^ (next0 >> 8)) + (key[j % 4] + j);
                        next0 += next1 + ((next1 << 6) ^ (next1 >> 8)) + (key[j % 4] + j);
                        next3 += next2 + ((next2 << 6) ^ (next2 >> 8)) + (key[j % 4] + j);
                        next2 += next3 + ((next3 << 6) ^ (next3 >> 8)) + (key[j % 4] + j);
                    }
                }
                // Positions 0 and 4 of a block are xored with the high half of next0, 1 and 5 with
                // next1, 2 and 6 with the high half of next2, 3 and 7 with next3; the char cast
                // keeps only the low 16 bits of each value.
                switch (i % 8) {
                case 0:
                    chars[i] = (char) ((next0 >> 16) ^ chars[i]);
                    break;
                case 1:
                    chars[i] = (char) (next1 ^ chars[i]);
                    break;
                case 2:
                    chars[i] = (char) ((next2 >> 16) ^ chars[i]);
                    break;
                case 3:
                    chars[i] = (char) (next3 ^ chars[i]);
                    break;
                case 4:
                    chars[i] = (char) ((next0 >> 16) ^ chars[i]);
                    break;
                case 5:
                    chars[i] = (char) (next1 ^ chars[i]);
                    break;
                case 6:
                    chars[i] = (char) ((next2 >> 16) ^ chars[i]);
                    break;
                case 7:
                    chars[i] = (char) (next3 ^ chars[i]);
                    break;
                }
            }
            // The decoded chars form a length-prefixed record: chars[1] is the class-name length
            // with the name starting at index 2, then the method-name length, the method name, and
            // a method descriptor to the end. Example: with chars[1] = 5 the class is chars[2..6],
            // chars[7] = n, the method name is chars[8..7+n] and the descriptor starts at 8 + n.
            final Class<?> declaringClass = Class.forName(new String(chars, 2, chars[1]));
            // A first char of 184 selects findStatic and any other value findVirtual; both resolve
            // the descriptor with ReportTask's class loader and are bound by caller's access
            // rights.
            target = chars[0] == 184 ? caller.findStatic(declaringClass,
                    new String(chars, chars[1] + 3, chars[chars[1] + 2]),
                    MethodType.fromMethodDescriptorString(
                            new String(chars, chars[1] + chars[chars[1] + 2] + 3,
                                    chars.length - (chars[1] + chars[chars[1] + 2] + 3)),
                            ReportTask.class.getClassLoader()))
                    : caller.findVirtual(declaringClass,
                            new String(chars, chars[1] + 3, chars[chars[1] + 2]),
                            MethodType.fromMethodDescriptorString(
                                    new String(chars, chars[1] + chars[chars[1] + 2] + 3,
                                            chars.length - (chars[1] + chars[chars[1] + 2] + 3)),
                                    ReportTask.class.getClassLoader()));
            // asType adapts the found handle to the exact type the call site asked for, and throws
            // WrongMethodTypeException if no conversion exists.
            target = target.asType(type);
        } catch (Exception e) {
            // Any Exception from indexing, class loading, lookup or asType only sets the flag,
            // while Errors, such as one raised while initializing the loaded class, pass through
            // unchanged.
            failed = true;
        }
        if (!failed) {
            // A ConstantCallSite fixes its target permanently, so each linked call is resolved
            // only once.
            return new ConstantCallSite(target);
        }
        // The BootstrapMethodError thrown here has no cause attached, so the original exception
        // does not reach the caller.
        throw new BootstrapMethodError();
    }

    // Llamadas enlazadas en tiempo de ejecución a través de MM; cada una guarda su enlace en una celda propia
    private static String[] link0(Object first, Object second) {
		// Every linkN follows this pattern: on first use it runs the bootstrap handle with a
		// lookup, a name, the expected MethodType and an extra string, then caches the resulting
		// site or the LinkageError raised. A cached error is rethrown on every later call and
		// linking is never retried. This helper uses cell 0 and turns two objects into the String
		// array the constructor splits the host with.
		Linkage linked = Linkage.cells.get(0);
		if (linked == null) {
			try {
				// keep installs through compareAndSet, so when two threads link at once both end
				// up invoking whichever entry was stored first.
				linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type1(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(0, null, error);
			}
		}
		try {
			// invokeExact requires the call's static types to match the site type exactly, which
			// is why the result is cast to String[] and the arguments are typed Object as in
			// type1.
			return (String[]) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		} catch (Throwable thrown) {
			// Linkage.pass rethrows any Throwable unchecked, so checked exceptions from the target
			// reach the caller unwrapped.
			throw Linkage.pass(thrown);
		}
	}

	private static MethodHandle bootstrapHandle() {
		// The bootstrap handle is cached in cell 1 the same way; it is found with findStatic on
		// ReportTask under type0, which has the same parameter and return types as MM.
		Linkage mine = Linkage.cells.get(1);
		if (mine == null) {
			try {
				MethodType type = type0();
				MethodHandle factory = MethodHandles.lookup().findStatic(ReportTask.class, "", type);
				mine = Linkage.keep(1, factory, null);
			} catch (ReflectiveOperationException e) {
				// Reflective lookup failures become the matching LinkageError through
				// Linkage.failure before caching, so later calls see an Error such as
				// NoSuchMethodError.
				mine = Linkage.keep(1, null, Linkage.failure(e));
			} catch (LinkageError e) {
				mine = Linkage.keep(1, null, e);
			}
		}
		// get throws the cached error, if any; each calling helper catches that LinkageError and
		// caches it in its own cell too.
		return (MethodHandle) mine.get();
	}

	/**
	 * Bootstrap type: Lookup, String, MethodType and String in, Object out.
	 */
	private static MethodType type0() {
		Class<?>[] depTs = new Class<?>[] {
			MethodHandles.Lookup.class,
			String.class,
			MethodType.class,
			String.class
		};
		return MethodType.methodType(
			Object.class,
			depTs
		);
	}

	/**
	 * Site type of link0: two Objects in, String array out.
	 */
	private static MethodType type1() {
		Class<?>[] depTs = new Class<?>[] {
			Object.class,
			Object.class
		};
		return MethodType.methodType(
			String[].class,
			depTs
		);
	}

    /**
     * Cell 2: one Object to int, turning the port text into a number.
     */
    private static int link1(Object first) {
		Linkage linked = Linkage.cells.get(2);
		if (linked == null) {
			try {
				linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type2(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(2, null, error);
			}
		}
		try {
			return (int) ((CallSite) linked.get()).getTarget().invokeExact(first);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * One Object to int, shared by link1 and link39.
	 */
	private static MethodType type2() {
		Class<?>[] depTs = new Class<?>[] {
			Object.class
		};
		return MethodType.methodType(
			int.class,
			depTs
		);
	}

    /**
     * Cell 3: one Object to boolean; its result on the report directory decides between link3 and
     * link5 in the constructor.
     */
    private static boolean link2(Object first) {
		Linkage linked = Linkage.cells.get(3);
		if (linked == null) {
			try {
				linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type3(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(3, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(first);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * One Object to boolean, shared by link2, link3, link32, link36 and link49.
	 */
	private static MethodType type3() {
		Class<?>[] depTs = new Class<?>[] {
			Object.class
		};
		return MethodType.methodType(
			boolean.class,
			depTs
		);
	}

	/**
	 * Cell 4: called on the directory only when link2 returned false.
	 */
	private static boolean link3(Object first) {
		Linkage linked = Linkage.cells.get(4);
		if (linked == null) {
			try {
				linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type3(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(4, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(first);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

    /**
     * Cell 5: gives the text logged after link3 has run.
     */
    private static String link4(Object first) {
		Linkage linked = Linkage.cells.get(5);
		if (linked == null) {
			try {
				linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type4(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(5, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(first);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * One Object to String, the type shared by most single-argument text helpers.
	 */
	private static MethodType type4() {
		Class<?>[] depTs = new Class<?>[] {
			Object.class
		};
		return MethodType.methodType(
			String.class,
			depTs
		);
	}

    /**
     * Cell 6: gives the text logged when link2 returned true.
     */
    private static String link5(Object first) {
		Linkage linked = Linkage.cells.get(6);
		if (linked == null) {
			try {
				linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type4(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(6, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(first);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 7: host and port to the connection flag that decides whether the opening message and
	 * the twelve queries happen.
	 */
	private static boolean link6(Object first, int second) {
		Linkage linked = Linkage.cells.get(7);
		if (linked == null) {
			try {
				linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type5(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(7, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * The port travels as a primitive int, so it is not boxed on the way to the target.
	 */
	private static MethodType type5() {
		Class<?>[] depTs = new Class<?>[] {
			Object.class,
			int.class
		};
		return MethodType.methodType(
			boolean.class,
			depTs
		);
	}

    /**
     * Cell 8: turns the connection flag into the text stored under okKey.
     */
    private static String link7(boolean first) {
		Linkage linked = Linkage.cells.get(8);
		if (linked == null) {
			try {
				linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type6(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(8, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(first);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Primitive boolean in, String out.
	 */
	private static MethodType type6() {
		Class<?>[] depTs = new Class<?>[] {
			boolean.class
		};
		return MethodType.methodType(
			String.class,
			depTs
		);
	}

    /**
     * Cell 9: host, port and message, returning nothing; called once per connected run before the
     * queries.
     */
    private static void link8(Object first, int second, Object third) {
		Linkage linked = Linkage.cells.get(9);
		if (linked == null) {
			try {
				linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type7(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(9, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(first, second, third);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * A void return type, so the helper calls invokeExact as a statement with no cast.
	 */
	private static MethodType type7() {
		Class<?>[] depTs = new Class<?>[] {
			Object.class,
			int.class,
			Object.class
		};
		return MethodType.methodType(
			void.class,
			depTs
		);
	}

    /**
     * Cell 10: turns the builder holding prefix and datePrefix into the message passed to link8.
     */
    private static String link9(Object first) {
		Linkage linked = Linkage.cells.get(10);
		if (linked == null) {
			try {
				linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type4(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(10, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(first);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

    /**
     * Cell 11: appends datePrefix to the new builder and returns a builder that link9 consumes.
     */
    private static StringBuilder link10(Object first, Object second) {
		Linkage linked = Linkage.cells.get(11);
		if (linked == null) {
			try {
				linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type8(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(11, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Two Objects to StringBuilder, shared by every append-style helper.
	 */
	private static MethodType type8() {
		Class<?>[] depTs = new Class<?>[] {
			Object.class,
			Object.class
		};
		return MethodType.methodType(
			StringBuilder.class,
			depTs
		);
	}

    /**
     * Cell 12: turns the per-key builder into the command sent over the socket.
     */
    private static String link11(Object first) {
		Linkage linked = Linkage.cells.get(12);
		if (linked == null) {
			try {
				linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type4(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(12, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(first);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 13: appends one key to the fixed command prefix.
	 */
	private static StringBuilder link12(Object first, Object second) {
		Linkage linked = Linkage.cells.get(13);
		if (linked == null) {
			try {
				linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type8(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(13, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 14: reads one value for a key from the SystemProbe instance; run passes the result
	 * through trimToEmpty.
	 */
	private static String link13(Object first, Object second) {
		Linkage linked = Linkage.cells.get(14);
		if (linked == null) {
			try {
				linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type9(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(14, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Two Objects to String, shared by link13 and link14.
	 */
	private static MethodType type9() {
		Class<?>[] depTs = new Class<?>[] {
			Object.class,
			Object.class
		};
		return MethodType.methodType(
			String.class,
			depTs
		);
	}

    /**
     * Cell 15: formats the current Date with the SimpleDateFormat into the single timestamp of a
     * run.
     */
    private static String link14(Object first, Object second) {
		Linkage linked = Linkage.cells.get(15);
		if (linked == null) {
			try {
				linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type9(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(15, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

    /**
     * Cell 16: turns the file-name builder into the report file name.
     */
    private static String link15(Object first) {
		Linkage linked = Linkage.cells.get(16);
		if (linked == null) {
			try {
				linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type4(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(16, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(first);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 17: appends the fixed suffix to the file-name builder.
	 */
	private static StringBuilder link16(Object first, Object second) {
		Linkage linked = Linkage.cells.get(17);
		if (linked == null) {
			try {
				linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type8(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(17, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

    /**
     * Cell 18: appends the date with swapped characters to an empty builder.
     */
    private static StringBuilder link17(Object first, Object second) {
		Linkage linked = Linkage.cells.get(18);
		if (linked == null) {
			try {
				linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type8(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(18, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 19: resolves the page template from ReportTask and a resource name; IOUtils.toString
	 * then reads it in full.
	 */
	private static URL link18(Object first, Object second) {
		Linkage linked = Linkage.cells.get(19);
		if (linked == null) {
			try {
				linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type10(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(19, null, error);
			}
		}
		try {
			return (URL) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Two Objects to URL, used by both template lookups.
	 */
	private static MethodType type10() {
		Class<?>[] depTs = new Class<?>[] {
			Object.class,
			Object.class
		};
		return MethodType.methodType(
			URL.class,
			depTs
		);
	}

	/**
	 * Cell 20: resolves the row template the same way.
	 */
	private static URL link19(Object first, Object second) {
		Linkage linked = Linkage.cells.get(20);
		if (linked == null) {
			try {
				linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type10(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(20, null, error);
			}
		}
		try {
			return (URL) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 21: appends one filled-in row to the rows builder.
	 */
	private static StringBuilder link20(Object first, Object second) {
		Linkage linked = Linkage.cells.get(21);
		if (linked == null) {
			try {
				linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type8(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(21, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 22: appends the separator from link22 after each row.
	 */
	private static StringBuilder link21(Object first, Object second) {
		Linkage linked = Linkage.cells.get(22);
		if (linked == null) {
			try {
				linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type8(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(22, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 23: takes no arguments and returns the separator; it is invoked once per row but linked
	 * only once.
	 */
	private static String link22() {
		Linkage linked = Linkage.cells.get(23);
		if (linked == null) {
			try {
				linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type11(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(23, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact();
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * No parameters, String result.
	 */
	private static MethodType type11() {
		Class<?>[] depTs = new Class<?>[] {
		};
		return MethodType.methodType(
			String.class,
			depTs
		);
	}

	/**
	 * Cell 24: turns the rows builder into text.
	 */
	private static String link23(Object first) {
		Linkage linked = Linkage.cells.get(24);
		if (linked == null) {
			try {
				linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type4(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(24, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(first);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 25: applied to link23's text before it replaces the rows placeholder.
	 */
	private static String link24(Object first) {
		Linkage linked = Linkage.cells.get(25);
		if (linked == null) {
			try {
				linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type4(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(25, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(first);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

    /**
     * Cell 26: sorts the pending reports in place with the descending comparator.
     */
    private static void link25(Object[] first, Object second) {
		Linkage linked = Linkage.cells.get(26);
		if (linked == null) {
			try {
				linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type12(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(26, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(first, second);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Object array and Object to void, shared by both sorts.
	 */
	private static MethodType type12() {
		Class<?>[] depTs = new Class<?>[] {
			Object[].class,
			Object.class
		};
		return MethodType.methodType(
			void.class,
			depTs
		);
	}

	/**
	 * Cell 27: lists the report directory for processFiles.
	 */
	private static File[] link26(Object first) {
		Linkage linked = Linkage.cells.get(27);
		if (linked == null) {
			try {
				linked = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type13(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(27, null, error);
			}
		}
		try {
			return (File[]) ((CallSite) linked.get()).getTarget().invokeExact(first);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * One Object to File array.
	 */
	private static MethodType type13() {
		Class<?>[] depTs = new Class<?>[] {
			Object.class
		};
		return MethodType.methodType(
			File[].class,
			depTs
		);
	}

	/**
	 * Cell 28: compares the two keys for processFiles' comparator, which then flips the sign.
	 */
	private static int link27(Object first, Object second) {
		Linkage linked = Linkage.cells.get(28);
		if (linked == null) {
			try {
				linked = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type14(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(28, null, error);
			}
		}
		try {
			return (int) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Two Objects to int, shared by both comparators.
	 */
	private static MethodType type14() {
		Class<?>[] depTs = new Class<?>[] {
			Object.class,
			Object.class
		};
		return MethodType.methodType(
			int.class,
			depTs
		);
	}

	/**
	 * Cell 29: derives the sort key of the first file compared in processFiles.
	 */
	private static String link28(Object first) {
		Linkage linked = Linkage.cells.get(29);
		if (linked == null) {
			try {
				linked = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type4(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(29, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(first);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 30: derives the sort key of the second file compared in processFiles.
	 */
	private static String link29(Object first) {
		Linkage linked = Linkage.cells.get(30);
		if (linked == null) {
			try {
				linked = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type4(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(30, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(first);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 31: tests link31's text against a fixed text, the first part of processFiles' filter.
	 */
	private static boolean link30(Object first, Object second) {
		Linkage linked = Linkage.cells.get(31);
		if (linked == null) {
			try {
				linked = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type15(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(31, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Two Objects to boolean, shared by link30, link37 and link42.
	 */
	private static MethodType type15() {
		Class<?>[] depTs = new Class<?>[] {
			Object.class,
			Object.class
		};
		return MethodType.methodType(
			boolean.class,
			depTs
		);
	}

	/**
	 * Cell 32: derives from a file the text that link30 tests.
	 */
	private static String link31(Object first) {
		Linkage linked = Linkage.cells.get(32);
		if (linked == null) {
			try {
				linked = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type4(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(32, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(first);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 33: second condition a file must meet before it is read, evaluated only after link30 is
	 * true.
	 */
	private static boolean link32(Object first) {
		Linkage linked = Linkage.cells.get(33);
		if (linked == null) {
			try {
				linked = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type3(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(33, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(first);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

    /**
     * Cell 34: runs one command on a report body with the remove flag; it is the only helper
     * declaring IOException, which processFiles catches per command, while pass lets any other
     * Throwable out unchecked.
     */
    private static String link33(Object first, Object second, Object third, boolean fourth) throws IOException {
		Linkage linked = Linkage.cells.get(34);
		if (linked == null) {
			try {
				linked = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type16(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(34, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(first, second, third, fourth);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Three Objects and a primitive boolean to String.
	 */
	private static MethodType type16() {
		Class<?>[] depTs = new Class<?>[] {
			Object.class,
			Object.class,
			Object.class,
			boolean.class
		};
		return MethodType.methodType(
			String.class,
			depTs
		);
	}

	/**
	 * Cell 35: turns the output message builder into the text logged at debug level.
	 */
	private static String link34(Object first) {
		Linkage linked = Linkage.cells.get(35);
		if (linked == null) {
			try {
				linked = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type4(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(35, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(first);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 36: appends the command output to the fixed log prefix.
	 */
	private static StringBuilder link35(Object first, Object second) {
		Linkage linked = Linkage.cells.get(36);
		if (linked == null) {
			try {
				linked = Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type8(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(36, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 37: removes a report once every command has succeeded.
	 */
	private static boolean link36(Object first) {
		Linkage linked = Linkage.cells.get(37);
		if (linked == null) {
			try {
				linked = Linkage.keep(37, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type3(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(37, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(first);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 38: the equality test removeUnchanged applies between a new value and the stored one,
	 * which is null for a key not yet stored.
	 */
	private static boolean link37(Object first, Object second) {
		Linkage linked = Linkage.cells.get(38);
		if (linked == null) {
			try {
				linked = Linkage.keep(38, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type15(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(38, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 39: reads the maximum-file setting from the Properties using two fixed texts.
	 */
	private static String link38(Object first, Object second, Object third) {
		Linkage linked = Linkage.cells.get(39);
		if (linked == null) {
			try {
				linked = Linkage.keep(39, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type17(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(39, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(first, second, third);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Three Objects to String.
	 */
	private static MethodType type17() {
		Class<?>[] depTs = new Class<?>[] {
			Object.class,
			Object.class,
			Object.class
		};
		return MethodType.methodType(
			String.class,
			depTs
		);
	}

	/**
	 * Cell 40: turns the validated setting text into the int maximum.
	 */
	private static int link39(Object first) {
		Linkage linked = Linkage.cells.get(40);
		if (linked == null) {
			try {
				linked = Linkage.keep(40, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type2(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(40, null, error);
			}
		}
		try {
			return (int) ((CallSite) linked.get()).getTarget().invokeExact(first);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 41: int to Integer for the log argument when total is negative.
	 */
	private static Integer link40(int first) {
		Linkage linked = Linkage.cells.get(41);
		if (linked == null) {
			try {
				linked = Linkage.keep(41, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type18(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(41, null, error);
			}
		}
		try {
			return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(first);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Primitive int to Integer, shared by link40 and link44.
	 */
	private static MethodType type18() {
		Class<?>[] depTs = new Class<?>[] {
			int.class
		};
		return MethodType.methodType(
			Integer.class,
			depTs
		);
	}

	/**
	 * Cell 42: lists the report directory through the FilenameFilter, so only accepted names are
	 * counted for pruning.
	 */
	private static File[] link41(Object first, Object second) {
		Linkage linked = Linkage.cells.get(42);
		if (linked == null) {
			try {
				linked = Linkage.keep(42, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type19(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(42, null, error);
			}
		}
		try {
			return (File[]) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Two Objects to File array.
	 */
	private static MethodType type19() {
		Class<?>[] depTs = new Class<?>[] {
			Object.class,
			Object.class
		};
		return MethodType.methodType(
			File[].class,
			depTs
		);
	}

	/**
	 * Cell 43: the filter's test of link43's text against a fixed text.
	 */
	private static boolean link42(Object first, Object second) {
		Linkage linked = Linkage.cells.get(43);
		if (linked == null) {
			try {
				linked = Linkage.keep(43, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type15(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(43, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 44: derives from the bare file name the text link42 tests.
	 */
	private static String link43(Object first) {
		Linkage linked = Linkage.cells.get(44);
		if (linked == null) {
			try {
				linked = Linkage.keep(44, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type4(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(44, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(first);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 45: int to Integer for logging toDelete.
	 */
	private static Integer link44(int first) {
		Linkage linked = Linkage.cells.get(45);
		if (linked == null) {
			try {
				linked = Linkage.keep(45, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type18(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(45, null, error);
			}
		}
		try {
			return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(first);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 46: sorts the files to prune in place, in ascending order.
	 */
	private static void link45(Object[] first, Object second) {
		Linkage linked = Linkage.cells.get(46);
		if (linked == null) {
			try {
				linked = Linkage.keep(46, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type12(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(46, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(first, second);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 47: compares the two keys for pruning; the comparator uses this result as is.
	 */
	private static int link46(Object first, Object second) {
		Linkage linked = Linkage.cells.get(47);
		if (linked == null) {
			try {
				linked = Linkage.keep(47, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type14(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(47, null, error);
			}
		}
		try {
			return (int) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 48: sort key of the first file compared when pruning.
	 */
	private static String link47(Object first) {
		Linkage linked = Linkage.cells.get(48);
		if (linked == null) {
			try {
				linked = Linkage.keep(48, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type4(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(48, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(first);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 49: sort key of the second file compared when pruning.
	 */
	private static String link48(Object first) {
		Linkage linked = Linkage.cells.get(49);
		if (linked == null) {
			try {
				linked = Linkage.keep(49, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type4(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(49, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(first);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 50, the last of the 51 cells: deletes one file selected for pruning.
	 */
	private static boolean link49(Object first) {
		Linkage linked = Linkage.cells.get(50);
		if (linked == null) {
			try {
				linked = Linkage.keep(50, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type3(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(50, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(first);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	  /**
	   * Cache entry for one call site, holding either the linked value or the LinkageError linking
	   * raised; the helpers always build it with one of the two set and the other null.
	   */
	  private static final class Linkage {

	        /**
	         * One slot per helper plus the bootstrap handle: 0 for link0, 1 for the bootstrap
	         * handle, 2 through 50 for link1 to link49. A slot stays null until first use and,
	         * once set, is never replaced.
	         */
	        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(51);

	        final Object value;

	        final LinkageError error;

	        Linkage(final Object value, final LinkageError error) {
	            this.value = value;
	            this.error = error;
	        }

	        /**
	         * compareAndSet installs the entry only while the slot is still empty, and the method
	         * returns whatever the slot holds afterwards, so concurrent first calls agree on one
	         * entry and the losers discard theirs.
	         */
	        static Linkage keep(final int index, final Object value, final LinkageError error) {
	            cells.compareAndSet(index, null, new Linkage(value, error));
	            return cells.get(index);
	        }

	        /**
	         * A stored error is thrown as the same instance on every access, so a failed link
	         * fails identically each time.
	         */
	        Object get() {
	            if (error != null) {
	                throw error;
	            }
	            return value;
	        }

	        /**
	         * Runs the bootstrap handle with the given arguments and accepts only a CallSite whose
	         * target type equals args[2], the MethodType the helper expects; Errors pass through
	         * and any other Throwable is wrapped in BootstrapMethodError.
	         */
	        static Object site(final MethodHandle handle, final Object... args) {
	            try {
	                final Object temp = handle.invokeWithArguments(args);
	                if (!(temp instanceof CallSite)) {
	                    throw new ClassCastException();
	                } else if (!((CallSite) temp).getTarget().type().equals(args[2])) {
	                    throw new WrongMethodTypeException();
	                }
	                return temp;
	            } catch (final Error e) {
	                throw e;
	            } catch (final Throwable t) {
	                throw new BootstrapMethodError(t);
	            }
	        }

	        /**
	         * Requires a handle with at least two parameters whose first is a Lookup, invokes it
	         * with the arguments and passes the result through an identity handle for the class in
	         * args[2], which casts it to that class; failures surface as in site.
	         */
	        static Object constant(final MethodHandle handle, final Object... args) {
	            try {
	                if (handle.type().parameterCount() < 2
	                   || handle.type().parameterType(0) != MethodHandles.Lookup.class) {
	                    throw new BootstrapMethodError();
	                }
	                return MethodHandles.identity((Class<?>) args[2]).invoke(handle.invokeWithArguments(args));
	            } catch (final Error e) {
	                throw e;
	            } catch (final Throwable t) {
	                throw new BootstrapMethodError(t);
	            }
	        }

	        /**
	         * A LinkageError cause is returned as is; otherwise an IncompatibleClassChangeError is
	         * replaced by IllegalAccessError, NoSuchMethodError or NoSuchFieldError to match the
	         * exception type, keeping its message.
	         */
	        static LinkageError failure(final ReflectiveOperationException e) {
	            if (e.getCause() instanceof LinkageError) {
	                return (LinkageError) e.getCause();
	            }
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
	            // The cause becomes the original cause when there is one, otherwise the reflective
	            // exception itself.
	            error.initCause(e.getCause() == null ? e : e.getCause());
	            return error;
	        }

	        /**
	         * The unchecked cast to T is erased, so any Throwable, checked or not, is thrown
	         * without being declared; the RuntimeException return type only lets callers write
	         * throw pass(t).
	         */
	        @SuppressWarnings("unchecked")
	        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
	            throw (T) t;
	        }
	    }
    
}
