/*
 * Runs operating-system commands and scripts and returns their output as a list of lines.
 * executeCommand starts the process, drains stdout and stderr on two LineReader tasks, applies an
 * optional timeout and can turn stderr output into an UpdateException; the script helpers, the
 * per-OS dispatcher and the fallback runner all build a command and end there. Nearly every
 * library call goes through a small wrapper that links a CallSite on first use via the
 * four-argument bootstrap method and caches it, or its LinkageError, in one of three cell arrays.
 * Static state starts in order: headerPattern, cachedCharset, monitoringUtil, then the static
 * block.
 */
package es.zensavia.transport.monitoring.util;

import es.zensavia.transport.monitoring.MonitoringAgent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.SortedMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utilidad para la ejecución de scripts a nivel de sistema operativo. El tipo de script lanzado
 * dependerá del sistema operativo.
 * @see OsExecuteUtil#executeForOs(String, String, String)
 */
public class OsExecuteUtil {

  /**
   * Logger estático de la clase.
   */
  private static final Logger logger = LoggerFactory.getLogger(OsExecuteUtil.class);

  /**
   * Expresión regular que se aplica a la primera línea de cada script autorizado.
   */
  private static Pattern headerPattern = compileHeaderPattern(OsExecuteUtilText.decode(""));

  /**
   * Codificación usada al ejecutar scripts.
   */
  private static Charset cachedCharset = null;

  /**
   * Instancia de {@link MonitoringUtil}.
   */
  private static MonitoringUtil monitoringUtil = createMonitoringUtil();

  static {
    // Runs the handle linked at cell 3 once during class initialisation and discards the
    // MonitoringAgent it returns. It comes after the field initialisers, so headerPattern and
    // monitoringUtil are already set. If it throws, an Error escapes class initialisation as is,
    // while any other throwable is wrapped in ExceptionInInitializerError.
    loadMonitorConfig();
  }

  /**
   * Ejecuta el comando proporcionado, devolviendo la salida estándar y de error.
   * @param procress Comando a ejecutar.
   * @return Resultado de la ejecución.
   */
  public static List execute(String procress) {
    // Fixed budget of 300 seconds. The charset is null so executeCommand detects one, and any
    // stderr output is treated as an error.
    return executeCommand(procress, 300, null, true);
  }

  /**
   * Ejecuta el comando proporcionado, con un timeout. La codificación indicada no se usa; se
   * autodetecta. Devuelve la salida estándar y de error.
   * @param procress Comando a ejecutar.
   * @param timeout Tiempo máximo de ejecución.
   * @param charset Codificación (no se usa).
   * @return Resultado de la ejecución.
   */
  public static List executeWithTimeout(String procress, int timeout, Charset charset) {
    // The charset argument is not passed on. The null in its place makes executeCommand call
    // detectCharset instead.
    return executeCommand(procress, timeout, null, true);
  }

  /**
   * Une las líneas proporcionadas y las ejecuta como un único comando.
   * @param procress Líneas del comando a ejecutar.
   * @param timeout Tiempo máximo de ejecución.
   * @return Resultado de la ejecución.
   */
  private static List executeJoinedLines(List procress, int timeout) {
    // The joined text starts with the separator and drops blank lines (see joinWithSeparator). It
    // is then turned into the command string through cell 4. The local variable only holds the
    // value that is passed inline.
    String process;
    return executeCommand(process = asCommandLine(joinWithSeparator(procress, OsExecuteUtilText.decode(""), true)),
      timeout, null, true);
  }

  /**
   * Este método permite la ejecución de un comando específico.
   * @param procress Comando que se desea ejecutar.
   * @param timeout Define el tiempo máximo en segundos para ejecutar el comando. Si es negativo
   * no hay límite.
   * @param charset Codificación del contenido del comando. Si es {@code null} se
   * intentará autodetectar.
   * @param getError {@code true} si se desea lanzar una excepción cuando el comando escribe en
   * la salida de error.
   * @return Contenido generado por el comando. Podría contener tanto la salida estándar
   * como la de error.
   */
  public static List executeCommand(String procress, int timeout, Charset charset,
                                    boolean getError) {
    // Every throwable, checked or not, reaches the outer handler and is rethrown as is, so callers
    // see the UpdateException or I/O failure itself even though the method declares nothing.
    try {
      // A null charset is resolved once per call. detectCharset may return the cached charset or
      // the OS default.
      if (charset == null) {
        charset = detectCharset();
      }
      // Both lists start empty, so a reader that fails or runs out of time below leaves an empty
      // list rather than null for the addAll and isEmpty calls.
      List stdout = new ArrayList();
      List stderr = new ArrayList();
      List resp = new ArrayList();
      // The executor comes from cell 5 with the argument 2. Both LineReader tasks are submitted to
      // it so they can run side by side.
      ExecutorService executor = newExecutor(2);
      try {
        // The start time is taken from a Date through cell 6. It is paired with endMillis below to
        // measure how much of the timeout the process itself used.
        long init = startMillis(new Date());
        // The process is started through cell 7 from the runtime returned by cell 8 and the whole
        // command string.
        Process process = startProcess(getRuntime(), procress);
        // Both readers are submitted before waiting for the process. A child that fills its stdout
        // or stderr pipe blocks until someone reads it, so without these readers running it might
        // never exit and the wait below would always reach the timeout.
        Future result = executor.submit(new LineReader(OsExecuteUtilStrings.decode(""),
          stdoutOf(process), logger, charset));
        Future err = executor.submit(new LineReader(OsExecuteUtilStrings.decode(""),
          stderrOf(process), logger, charset));
        // A negative timeout skips the exit wait entirely. The two reads below then block with no
        // limit until each reader finishes.
        if (timeout >= 0) {
          // False from cell 11 means the process was still running after timeout seconds. It is
          // destroyed and an UpdateException naming the timeout and the command is thrown; the
          // finally block still shuts the readers down.
          if (!awaitExit(process, timeout, TimeUnit.SECONDS)) {
            destroyProcess(process);
            throw new UpdateException(format(OsExecuteUtilStrings.decode(""),
              new Object[]{toInteger(timeout), procress}));
          }
        }
        // The readers get only what is left of the budget. If cell 16 turns a timeout of 300 into
        // 300,000 and the process took 2,500 ms, each get below waits at most 297,500 ms. With a
        // negative timeout this value is computed but not used.
        long totalTime = endMillis(new Date()) - init;
        long timeWaiting = toMillis(TimeUnit.SECONDS, timeout) - totalTime;
        try {
          if (timeout >= 0) {
            // Each reader gets the same remaining budget. After the process exits, the total wait
            // can therefore reach twice that figure when both streams are slow to close.
            stdout = (List)result.get(timeWaiting, TimeUnit.MILLISECONDS);
          } else {
            stdout = (List)result.get();
          }
        } catch (ExecutionException e) {
          Throwable t = causeOf(e);
          logger.debug(OsExecuteUtilStrings.decode(""), e);
          if (t != null) {
            logger.debug(stackTraceOf(t));
          }
        } catch (TimeoutException e) {
          logger.debug(OsExecuteUtilStrings.decode(""), e);
        }
        // Stdout lines always come first in the result, ahead of any stderr block.
        resp.addAll(stdout);
        try {
          if (timeout >= 0) {
            stderr = (List)err.get(timeWaiting, TimeUnit.MILLISECONDS);
          } else {
            stderr = (List)err.get();
          }
        } catch (ExecutionException e) {
          Throwable t = errorCauseOf(e);
          logger.debug(OsExecuteUtilStrings.decode(""), e);
          if (t != null) {
            logger.debug(errorStackTraceOf(t));
          }
        } catch (TimeoutException e) {
          logger.debug(OsExecuteUtilStrings.decode(""), e);
        }
        // Stderr lines follow a separator line so callers can tell the two streams apart in one
        // list. Empty stderr adds nothing, not even the separator.
        if (!stderr.isEmpty()) {
          resp.add(OsExecuteUtilStrings.decode(""));
          resp.addAll(stderr);
          // With getError, the combined list (stdout, separator, stderr, joined by joinNonBlank)
          // becomes the exception message through cells 23, 22 and 21, and resp is never returned.
          if (getError) {
            throw new UpdateException(
              errorMessageText(appendOutput(new StringBuilder(OsExecuteUtilStrings.decode("")),
              joinedText(joinNonBlank(resp)))));
          }
        }
      } finally {
        if (executor != null) {
          // Runs on every exit path, including the timeout and stderr exceptions, so the reader
          // threads do not outlive the call.
          executor.shutdownNow();
        }
      }
      return resp;
    } catch (Throwable t) {
      // rethrow is declared to return RuntimeException, so this can be written as a throw
      // statement and the compiler sees the method end here. The throwable itself is thrown inside
      // rethrow.
      throw rethrow(t);
    }
  }

  /**
   * Ejecuta un script con un tiempo máximo de 60 segundos.
   * @param scriptFile Script.
   * @param arguments Argumentos.
   * @return Contenido generado por el script.
   */
  public static List runScript(File scriptFile, String arguments) {
    // 60-second budget. The last argument is ignored by runScriptTimed.
    return runScriptTimed(scriptFile, arguments, 60, true);
  }

  /**
   * Este método permite la ejecución de un comando específico.
   * @param scriptFile Script.
   * @param arguments Lista de argumentos.
   * @param timeout Tiempo máximo de ejecución.
   * @param clasify No se usa; siempre se comprueba la salida de error.
   * @return Contenido generado por el script.
   */
  private static List runScriptTimed(File scriptFile, String arguments, int timeout,
                                     boolean clasify) {
    // Both flags are forced to true: stderr output always fails the run, and the command is always
    // logged.
    return runScriptFull(scriptFile, arguments, timeout, true, true);
  }

  /**
   * Este método permite la ejecución de un comando específico.
   * @param scriptFile Script.
   * @param arguments Lista de argumentos.
   * @param timeout Tiempo máximo de ejecución en segundos.
   * @param clasify {@code true} si se lanza una excepción cuando el script escribe en la
   * salida de error.
   * @param showProcess {@code true} si se desea registrar el comando ejecutado.
   * @return Contenido generado por el script.
   */
  public static List runScriptFull(File scriptFile, String arguments, int timeout, boolean clasify,
                                   boolean showProcess) {
    // The file and true go to cell 24 before the command is built. Its boolean result is not
    // checked, so only an exception thrown there stops the run.
    checkReadable(scriptFile, true);
    // The command is built left to right on one StringBuilder: the absolute path from cell 29, a
    // fixed separator text, then the arguments string as given. The result is converted to text
    // through cell 25.
    String process
      = scriptCommandText(appendArguments(appendArgSeparator(appendPath(new StringBuilder(),
      absolutePath(scriptFile)), OsExecuteUtilStrings.decode("")), arguments));
    if (showProcess) {
      logger.debug(OsExecuteUtilStrings.decode(""), process);
    }
    // cachedCharset may still be null if neither detectCharset nor setCharset has stored one;
    // executeCommand then detects a charset itself.
    return executeCommand(process, timeout, cachedCharset, clasify);
  }

  /**
   * Este método permite la ejecución de un comando específico.
   * @param scriptFile Script.
   * @param arguments Lista de argumentos.
   * @param timeout Tiempo máximo de ejecución.
   * @return Contenido generado por el script.
   */
  public static List runScriptWithTimeout(File scriptFile, String arguments, int timeout) {
    // Same as runScript, but the timeout comes from the caller.
    return runScriptTimed(scriptFile, arguments, timeout, true);
  }

  /**
   * Obtiene una cadena a partir de la información proporcionada, uniendo los elementos no vacíos
   * en un mismo valor.
   * @param joinedList Lista de cadenas.
   * @return Contenido resultante en un único valor.
   */
  public static StringBuilder joinNonBlank(List joinedList) {
    // Uses the fixed separator text. See joinWithSeparator for the layout.
    return joinWithSeparator(joinedList, OsExecuteUtilStrings.decode(""), true);
  }

  /**
   * Une todos los elementos de una lista en una cadena, separados por un separador indicado. El
   * resultado empieza por el separador y los elementos vacíos se omiten.
   * @param joinedList Lista de elementos.
   * @param separator Separador.
   * @param omitVoidStrings No se usa; los elementos vacíos se omiten siempre.
   * @return Valor resultante.
   */
  private static StringBuilder joinWithSeparator(List joinedList, String separator,
                                                 boolean omitVoidStrings) {
    // The result begins with the separator even for an empty list, so an empty input yields just
    // the separator, and every kept element is followed by one more. For the items a, blank, b and
    // separator S, the output is S a S b S.
    StringBuilder result = new StringBuilder(separator);
    // Elements are cast to String as the loop reads them, so a non-String element throws
    // ClassCastException.
    for (String s : (List<String>)joinedList) {
      // StringUtils.isBlank is true for null, empty and whitespace-only text, so all three reach
      // the cell-30 comparison as "" and are treated alike. A null element never causes a
      // NullPointerException here.
      if (StringUtils.isBlank(s)) {
        s = "";
      }
      if (!equalsText("", s)) {
        // The value is appended through cell 32, then the separator through cell 31, both on the
        // same builder.
        appendSeparator(appendValue(result, s), separator);
      }
    }
    return result;
  }

  /**
   * Ejecuta el script {@code scriptName} con {@code altScript}. Si {@code altScript} está entre
   * los scripts autorizados se prueba primero una forma de invocación y, si falla, se recurre a
   * la otra.
   * @param scriptName Nombre del script.
   * @param altScript Script alternativo.
   * @return Salida obtenida, junto con el error de la primera invocación si la hubo.
   */
  private static List runWithFallback(String scriptName, String altScript) {
    // Collects output from both attempts. A caller sees the first attempt's output and its error
    // message ahead of the second attempt's output.
    List messages = new ArrayList();
    // The first form is tried only when isCommandAvailable finds an authorised script for
    // altScript whose flags and pipeline check pass.
    if (isCommandAvailable(altScript)) {
      // The command words are a fixed text, the script name and altScript, turned into a list
      // through cell 33 and joined into one command by executeJoinedLines.
      List commandLineArr = asList(new String[]{OsExecuteUtilStrings.decode(""), scriptName, altScript});
      try {
        // An UpdateException from executeCommand (a timeout after 60 seconds, or stderr output)
        // goes to the handler below and leads to the second form.
        List command = executeJoinedLines(commandLineArr, 60);
        messages.addAll(command);
        // Even a run with empty stderr counts as failed if any output line contains the marker
        // text tested through cell 34. The exception thrown here is caught just below, with the
        // collected output as its message.
        for (String line : (List<String>)command) {
          if (containsText(line, OsExecuteUtilStrings.decode(""))) {
            throw new UpdateException(outputText(joinNonBlank(messages)));
          }
        }
        return messages;
      } catch (UpdateException e) {
        // Only UpdateException leads to the second form; any other exception leaves the method.
        // The message is built through cell 36 from the script name, altScript and the exception
        // text from cell 37, and is kept in the result as well as logged.
        String msg = formatMessage(OsExecuteUtilStrings.decode(""),
          new Object[]{scriptName, altScript, messageOf(e)});
        messages.add(msg);
        logger.debug(msg, e);
        // se prueba la invocación alternativa
      }
    }
    // The second form prefixes altScript with fixed text through cell 40 and converts it through
    // cell 39. It then passes that and scriptName as a two-item list through cell 38. Exceptions
    // from this run are not caught here.
    List base = executeJoinedLines(asCommandList(new String[]{shCommandText(
      appendScriptPath(new StringBuilder(OsExecuteUtilStrings.decode("")), altScript)), scriptName}), 60);
    messages.addAll(base);
    return messages;
  }

  /**
   * Se ejecutará el script proporcionado según el sistema operativo. Solo se soportan Windows y
   * Linux; en otro caso se lanza {@link IllegalStateException}.
   * @param scriptKey Nombre o identificador del script.
   * @param altScript Argumento usado en Windows.
   * @param authScriptsDir Script alternativo usado en Linux.
   * @return Salida obtenida.
   */
  public static List executeForOs(String scriptKey, String altScript, String authScriptsDir) {
    // The initial list is replaced in both supported branches.
    List messages = new ArrayList();
    List os;
    // On Windows, altScript is used and authScriptsDir is ignored. On Linux it is the reverse:
    // authScriptsDir reaches runWithFallback as its alternative script.
    if (SystemUtils.IS_OS_WINDOWS) {
      os = asWindowsCommand(new String[]{OsExecuteUtilText.decode(""), scriptKey, altScript});
      messages = executeJoinedLines(os, 60);
    } else if (SystemUtils.IS_OS_LINUX) {
      messages = runWithFallback(scriptKey, authScriptsDir);
    } else {
      // Any other OS reported by SystemUtils fails before a command runs. The message is built
      // through cells 43 and 42 and includes SystemUtils.OS_NAME.
      throw new IllegalStateException(
        unsupportedOsText(appendOsName(new StringBuilder(OsExecuteUtilText.decode("")),
        SystemUtils.OS_NAME)));
    }
    return messages;
  }

  /**
   * Busca el script entre los scripts autorizados y comprueba, mediante las propiedades que
   * declara el propio archivo, si está disponible.
   * @param scriptPath Script cuya disponibilidad se desea comprobar.
   * @return {@code true} si se ha encontrado y está disponible; {@code false} en otro caso.
   */
  private static boolean isCommandAvailable(String scriptPath) {
    // Throwables not handled further down, including failures while linking the wrappers, are
    // rethrown as they are.
    try {
      // The directory path comes from fixed text through cell 44. If cell 45 says it is not a
      // directory, the search is skipped and false is returned.
      File cashAuthPluginsDir
        = pathOf(OsExecuteUtilText.decode(""), new String[0]).toFile();
      logger.debug(OsExecuteUtilText.decode(""), cashAuthPluginsDir);
      if (isDirectory(cashAuthPluginsDir)) { // si existe
        logger.debug(OsExecuteUtilText.decode(""), cashAuthPluginsDir);

        // Candidate files are listed from a second path from cell 46. They are filtered by a name
        // suffix that is tested through cell 48.
        File parentDir = parentPathOf(OsExecuteUtilText.decode(""), new String[0]).toFile();
        logger.debug(OsExecuteUtilText.decode(""), parentDir, scriptPath);

        File[] scripts = (File[]) listFiles(parentDir, new FilenameFilter() {
          @Override
          public boolean accept(File dir, String name) {
            return endsWith(name, OsExecuteUtilStrings.decode(""));
          }
        });
        // Files are checked in the order the listing returns. The first one whose header matches
        // and whose checks pass ends the search with true.
        for (File file : scripts) {
          try {
            // FileUtils.readLines(File) uses the platform default charset, while the properties
            // below are read as UTF-8. On an empty file, get(0) throws IndexOutOfBoundsException;
            // the per-file IOException handler does not catch it, so it ends the whole search
            // through the outer handler.
            List lines = FileUtils.readLines(file);
            String line = (String)lines.get(0);
            // headerPattern is applied to the first line only. When it matches more than once, the
            // loop keeps group 1 of the last match, so only the last name found on the line is
            // compared.
            Matcher matcher = matcher(headerPattern, line);
            String foundScript = null;
            // se queda con el último grupo encontrado
            while (find(matcher)) {
              foundScript = group(matcher, 1);
            }
            // A first line with no match leaves foundScript null and the file is skipped.
            // Otherwise cell 52 compares the requested path with the name taken from the line.
            if (foundScript != null && matchesScriptName(scriptPath, foundScript)) {
              logger.debug(OsExecuteUtilText.decode(""), file, scriptPath);

              // The whole file is loaded as properties from the start, so the first line is parsed
              // as a property too. Only the two keys read below affect the outcome.
              Properties props = new Properties();
              BufferedReader reader = openReader(openStream(file),
                StandardCharsets.UTF_8);
              boolean scriptAvailable = false;
              try {
                loadProperties(props, reader);
                // Each flag comes from its own key. The raw text from cell 58 or 61 goes through a
                // Boolean conversion (cell 57 or 60), then a boolean one (cell 56 or 59).
                boolean availableCommand = parseFlag(trimValue(property(props, OsExecuteUtilText.decode(""))));
                boolean itIsNotAvailable = parseUnavailableFlag(trimUnavailableValue(
                    unavailableProperty(props, OsExecuteUtilText.decode(""))));
                logger.debug(OsExecuteUtilText.decode(""), new Object[]{scriptPath, file, foundScript, boxBoolean(
                  availableCommand), boxUnavailableFlag(itIsNotAvailable)});
                // Either flag being true is needed, but neither is enough on its own: the
                // parameterless isCommandAvailable must also report output before the script
                // counts as available.
                if (availableCommand || itIsNotAvailable) {
                  if (isCommandAvailable()) {
                    logger.debug(OsExecuteUtilText.decode(""), scriptPath);
                    scriptAvailable = true;
                  }
                }
              } catch (Throwable readError) {
                // This handler and the closes below do the work of try-with-resources. On failure
                // the reader is closed, any close failure is attached as suppressed, and the
                // caught throwable is rethrown.
                try {
                  closeReader(reader);
                } catch (Throwable closeError) {
                  addSuppressed(readError, closeError);
                }
                // Rethrown as it is. An IOException reaches the per-file handler and the search
                // moves on; other throwables end the search.
                throw readError;
              }
              // The reader is closed on both outcomes: through cell 66 before returning true, or
              // through cell 67 before moving to the next file.
              if (scriptAvailable) {
                closeBeforeReturn(reader);
                return true;
              }
              closeAfterCheck(reader);
            }
          } catch (IOException ex) {
            // A file that cannot be read is logged with its name from cell 69 and skipped; the
            // remaining files are still checked.
            logger.debug(OsExecuteUtilText.decode(""), fileNameOf(file), ex);
          }
        }
      } else { // si no existe
        logger.debug(OsExecuteUtilText.decode(""), cashAuthPluginsDir);
      }
      logger.debug(OsExecuteUtilText.decode(""), scriptPath);

      // False covers a missing directory, files with no matching first line, and matches whose
      // flags or pipeline check failed.
      return false;
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

	
	/**
	 * Comprueba si la salida de un comando, pasada a un segundo comando, produce algún resultado.
	 * @return Devuelve TRUE si es asi, FALSE en caso contrario.
	 */
	private static boolean isCommandAvailable() {
		// This text is only logged. The two processes below are started from their own fixed
		// texts.
		String command = TextDecoder.decode("");
		
		logger.debug(TextDecoder.decode(""), command);

        try {
        	// Two processes are joined into a pipe by hand. The first one's output (cell 70) is
        	// copied into the second one's input (cell 73) with IOUtils.copy, which keeps reading
        	// until the first process closes its output.
        	final Process sourceProcess = execSource(sourceRuntime(), TextDecoder.decode(""));
        	InputStream commandAvailableInputStream = sourceOutput(sourceProcess);
        	final Process filterProcess = execFilter(filterRuntime(), TextDecoder.decode(""));
        	OutputStream commandAvailableOutputStream = filterInput(filterProcess);
        	IOUtils.copy(commandAvailableInputStream, commandAvailableOutputStream);
        	// Closing the second process's input tells it the data has ended. Without this, it
        	// could keep waiting for more input and readLines below would not return.
        	closeStream(commandAvailableOutputStream);
        	
        	// IOUtils.readLines reads every line until the second process closes its output, using
        	// the platform default charset.
        	List<String> val = IOUtils.readLines(filterOutput(filterProcess));
        	
        	// Any output at all, even a single blank line, counts as success. An empty result
        	// means the second process printed nothing.
        	if (!val.isEmpty()) {
        		logger.debug(TextDecoder.decode(""));
        		return true;
        	}
        	
        } catch (UpdateException | IOException ex) {
            // Only UpdateException and IOException become false; any other throwable leaves the
            // method.
            logger.debug(TextDecoder.decode(""), ex);
        }
        
        logger.debug(TextDecoder.decode(""));
		return false;
	}
	
	/**
	 * Establece el Charset o juego de caracteres para el ejecutable.
	 * @return Devuelve el Charset detectado.
	 */
	public static Charset detectCharset() {
		// cachedCharset is set only after a configured name is read and converted. Every fallback
		// path below returns the default without caching it, so a later call reads the
		// configuration again.
		if(cachedCharset == null) {
			// Without a monitoringUtil instance there is no configuration to read, so the OS
			// default is used.
			if(monitoringUtil == null) {
				return defaultCharset();
			}
			
			try {
				// The setting is read through cell 78 from monitoringUtil and two fixed texts.
				// StringUtils.isNotBlank is false for null, empty and whitespace-only values, and
				// all three select the OS default.
				String configuredCharset = readSetting(monitoringUtil, TextDecoder.decode(""), TextDecoder.decode(""));
				
				if(!StringUtils.isNotBlank(configuredCharset)) {
					return defaultCharset();
				}
				// Cell 79 turns the configured name into a Charset. An IllegalArgumentException
				// raised while reading or converting is handled below, and nothing is cached.
				cachedCharset = parseConfiguredCharset(configuredCharset);
			} catch (IOException | IllegalArgumentException ex) {
				// The failure is logged with the error text from cell 81 and the fallback charset,
				// and that fallback is returned without being cached.
				final Charset fallbackCharset = defaultCharset();
				final String logTemplate = formatReadError(TextDecoder.decode(""), new Object[] {describeError(ex), fallbackCharset});
				logger.debug(logTemplate);
				return fallbackCharset;
			}
		}
		
		return cachedCharset;
	}
	
	/**
	 * Establece un nuevo Charset usado para leer y escribir el fichero de configuración.
	 * @param charsetName Indica el nombre del juego de caracteres (Charset) que se va a usar.
	 * @return Devuelve TRUE si se ha podido establecer, FALSE en caso contrario; lanza una excepción si el nombre no es válido.
	 */
	public static boolean trySetCharset(String charsetName) {
		// Always asks for the name to be persisted.
		return setCharset(charsetName, true);
	}
	
	/**
	 * Replaces cachedCharset and writes the name to configuration through monitoringUtil. Returns
	 * false when the name is blank, when cell 82 finds it matches the cached charset's name from
	 * cell 83, or when writing fails. Throws IllegalArgumentException when cell 84 rejects the
	 * name. Example: with a cached charset whose name matches the request, nothing changes and
	 * false is returned.
	 */
	private static boolean setCharset(String charsetName, boolean persist) {
		boolean status = false;
		boolean isValidCharsetName = StringUtils.isNotBlank(charsetName);
		
		if (isValidCharsetName) {
			// needUpdate reduces to !alreadyConfigured, because alreadyConfigured is already false
			// whenever cachedCharset is null.
			boolean alreadyConfigured = (cachedCharset != null && isSameCharset(charsetName, charsetName(cachedCharset)));
			boolean needUpdate = (cachedCharset == null || !alreadyConfigured);
			
			if (needUpdate) {
				try {
					// cachedCharset is replaced before writeSetting runs. If the write throws
					// ConfigurationException, later commands already use the new charset while
					// this call returns false.
					cachedCharset = parseRequestedCharset(charsetName);
					writeSetting(monitoringUtil, MonitoringTextDecoder.decode(""), charsetName);
					status = true;
				} catch (ConfigurationException ex) {
					// A failed write is only logged, with the exception message formatted through
					// cell 86.
					String logText = formatWriteError(MonitoringTextDecoder.decode(""), new Object[] {ex.getMessage()});
					logger.debug(logText, ex);
				} catch (IllegalArgumentException ex) {
					// Reached when cell 84 rejects the name before the assignment, so
					// cachedCharset is unchanged. The message lists the keys of the map from cell
					// 88 and is thrown as a new IllegalArgumentException, after the log entry made
					// with the caught exception.
					String logText = formatInvalidCharset(MonitoringTextDecoder.decode(""), new Object[] {charsetName, availableCharsets().keySet()});
					logger.debug(logText, ex);
					throw new IllegalArgumentException(logText);
				}
			}
		}
		
		return status;
	}
	
	/**
	 * Define el Charset del sistema operativo.
	 * @return Devuelve el Charset del sistema operativo.
	 */
	private static Charset defaultCharset() {
		// Windows uses the charset named by fixed text through cell 89; other systems use the one
		// from cell 90. Neither result is cached by this method.
		return (SystemUtils.IS_OS_WINDOWS ? namedCharset(TextDecoder.decode("")) : platformCharset());
	}
	 
	/**
	 * Ejecuta una aplicación nativa y devuelve el resultado de su ejecución.
	 * @param caller Indica la clase que solicita la ejecución.
	 * @param command Indica el comando a ejecutar.
	 * @param arguments Indica los argumentos del mismo.
	 * @return Devuelve un conjunto de líneas con el resultado de la operación.
	 */
	public static List execute(Class caller, String command, List arguments) {
		List commandTokens;
		// The script directory is a fixed child of the base directory from cell 92, joined through
		// cell 91.
		Path scriptRoot = resolvePath(baseDirectory(), new String[] {TextDecoder.decode("")});
		File executableFile = null;
		String scriptName = TextDecoder.decode("");
		String scriptPrefix = scriptPrefix();
		String factoryName = classNameOf(caller);
		
		// Windows swaps in its own fixed script name; the rest of the path handling is the same on
		// every OS.
		if(SystemUtils.IS_OS_WINDOWS) {
			scriptName = TextDecoder.decode("");
		}
		
		executableFile = resolveScriptPath(scriptRoot.toString(), new String[] {scriptName}).toFile();
		// The file and true go to cell 95 before running. Its boolean result is ignored, so a
		// failure there does not stop the call.
		setExecutable(executableFile, true);
		// Command words in order: the name from cell 98, the prefix from cell 93, the caller's
		// class text from cell 94, and the command. Copying them into a new ArrayList gives a list
		// this method owns and can extend with the arguments.
		commandTokens = new ArrayList(toList(new String[] {resolveName(executableFile), scriptPrefix, factoryName, command}));
		
		// A null arguments list means only the four fixed words are run.
		if(arguments != null) {
			commandTokens.addAll(arguments);
		}
		
		// 60-second limit; stderr output raises UpdateException.
		return executeJoinedLines(commandTokens, 60);
    }
	
	/**
	 * Command-line entry point. It prints a header with the joined arguments. With arguments, it
	 * runs them all as one command with a 300-second limit, then prints and logs the joined
	 * output; without arguments, it only prints usage text.
	 */
	public static void main(String[] args) {
		final String args1Prefix = TextDecoder.decode("");
		printHeader(System.out, builderText(appendTo(new StringBuilder(args1Prefix), joinArgs(args))));
		
		if(args.length > 0) {
			List lines = argsAsList(args);
			// The arguments go through cell 104 into a list and are joined by executeJoinedLines,
			// so they reach the OS as a single command string built from all of them.
			List results = executeJoinedLines(lines, 300);
			String joinedResults = resultText(joinNonBlank(results));
			printResult(System.out, joinedResults);
			logger.debug(joinedResults);
		} else {
			String args2Prefix = TextDecoder.decode("");
			printUsage(System.out, args2Prefix);
			return;
		}
	}

	/**
	 * Resuelve el método destino de una llamada indirecta a partir de la clave y los datos cifrados.
	 */
	private static Object bootstrap(Object lookup, Object keyData, Object type, Object encoded) {
		// attempt is set to 2 at the start of the body, so the outer loop runs only once. Any
		// Exception ends it through continue and BootstrapMethodError (with no cause) is thrown;
		// success returns a ConstantCallSite.
		int attempt = 0;
		while (attempt == 0) {
			MethodHandle realtarget;
			try {
				attempt = 2;
				int mixA = 0;
				int mixB = 0;
				int mixC = 0;
				int mixD = 0;
				// The four ints are built from the first eight key characters, two characters per
				// int, with the even-index character in the low 16 bits. For example, characters
				// 0x0001 and 0x0002 make 0x00020001. A key shorter than eight characters throws,
				// which ends in BootstrapMethodError.
				int[] secretz = new int[4];
				int keyAttempt = 0;
				char[] keyChars;
				// keyData may be a char[] or a String. The first pass tries the char[] cast; if
				// that fails, keyAttempt is already 2, so the second pass converts the String
				// instead.
				while (true) {
					if (keyAttempt != 0) {
						keyChars = ((String) keyData).toCharArray();
						break;
					}
					try {
						keyAttempt = 2;
						keyChars = (char[]) keyData;
					} catch (Exception castFailure) {
						continue;
					}
					break;
				}
				secretz[0] = keyChars[1] << 16 | keyChars[0];
				secretz[1] = keyChars[3] << 16 | keyChars[2];
				secretz[2] = keyChars[5] << 16 | keyChars[4];
				secretz[3] = keyChars[7] << 16 | keyChars[6];
				int dataAttempt = 0;
				char[] secrets;
				// Same two-pass handling for encoded: a char[] is used directly, anything else is
				// cast to String.
				while (true) {
					if (dataAttempt != 0) {
						secrets = ((String) encoded).toCharArray();
						break;
					}
					try {
						dataAttempt += 2;
						secrets = (char[]) encoded;
					} catch (Exception castFailure) {
						continue;
					}
					break;
				}
				// The array is transformed in place. A String input was copied by toCharArray, but
				// a char[] argument is itself modified.
				int length = secrets.length;
				for (int i = 0; i < length; i++) {
					// Every eight characters, the four mix words advance by 48 more rounds. They
					// are never reset, so each block's keystream depends on every round before it.
					if (i % 8 == 0) {
						for (int round = 0; round <= 47; round++) {
							// Each round adds to one word: the other word, that word shifted and
							// xored with itself, the key int at round % 4, and the round number.
							// Int overflow simply wraps.
							mixB += mixA + (mixA << 6 ^ mixA >> 8) + (secretz[round % 4] + round);
							mixA += mixB + (mixB << 6 ^ mixB >> 8) + (secretz[round % 4] + round);
							mixD += mixC + (mixC << 6 ^ mixC >> 8) + (secretz[round % 4] + round);
							mixC += mixD + (mixD << 6 ^ mixD >> 8) + (secretz[round % 4] + round);
						}
					}
					// The position in the block picks the keystream. Positions 0 and 4 use the
					// high 16 bits of mixA, and 2 and 6 the high 16 bits of mixC. Positions 1 and
					// 5 use the low 16 bits of mixB, and 3 and 7 those of mixD, because the char
					// cast keeps only the low 16 bits.
					switch (i % 8) {
						case 0:
							secrets[i] = (char) (mixA >> 16 ^ secrets[i]);
							break;
						case 1:
							secrets[i] = (char) (mixB ^ secrets[i]);
							break;
						case 2:
							secrets[i] = (char) (mixC >> 16 ^ secrets[i]);
							break;
						case 3:
							secrets[i] = (char) (mixD ^ secrets[i]);
							break;
						case 4:
							secrets[i] = (char) (mixA >> 16 ^ secrets[i]);
							break;
						case 5:
							secrets[i] = (char) (mixB ^ secrets[i]);
							break;
						case 6:
							secrets[i] = (char) (mixC >> 16 ^ secrets[i]);
							break;
						case 7:
							secrets[i] = (char) (mixD ^ secrets[i]);
							break;
						default:
							break;
					}
				}
				// Layout of the transformed data: char 0 selects the lookup kind, and char 1 is
				// the owner class name length L, with the name in chars 2 to L+1. Char L+2 is the
				// method name length N, with the name starting at L+3, and the descriptor is
				// everything after it. For L = 5 and N = 3, the method name is chars 8 to 10 and
				// the descriptor starts at 11.
				Class owner = Class.forName(new String(secrets, 2, secrets[1]));
				MethodHandle resolved;
				// That single tag value selects findStatic; every other value selects findVirtual,
				// whose handle takes the receiver as its first parameter. The descriptor is
				// resolved with this class's class loader.
				switch (secrets[0]) {
					case '\u00b8':
						resolved = ((MethodHandles.Lookup) lookup)
								.findStatic(owner, new String(secrets, secrets[1] + 3, secrets[secrets[1] + 2]),
								MethodType.fromMethodDescriptorString(new String(secrets, secrets[1] + secrets[secrets[1] + 2] + 3,
								secrets.length - (secrets[1] + secrets[secrets[1] + 2] + 3)), OsExecuteUtil.class.getClassLoader()));
						break;
					default:
						resolved = ((MethodHandles.Lookup) lookup)
								.findVirtual(owner, new String(secrets, secrets[1] + 3, secrets[secrets[1] + 2]),
								MethodType.fromMethodDescriptorString(new String(secrets, secrets[1] + secrets[secrets[1] + 2] + 3,
								secrets.length - (secrets[1] + secrets[secrets[1] + 2] + 3)), OsExecuteUtil.class.getClassLoader()));
						break;
				}
				// asType adapts the found handle to the requested call-site type, which the
				// wrappers declare with Object parameters. A conversion that cannot be made
				// throws, and that also ends in BootstrapMethodError.
				realtarget = resolved.asType((MethodType) type);
			} catch (Exception ex) {
				continue;
			}
			// A ConstantCallSite keeps this target for the life of the site, so the lookup above
			// runs once per cell.
			return new ConstantCallSite(realtarget);
		}
		throw new BootstrapMethodError();
	}
	
	/**
	 * The unchecked cast to T lets any throwable, including checked ones, leave without a throws
	 * clause, because callers infer T as RuntimeException. The declared return type lets call
	 * sites write throw rethrow(t).
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable argh) throws T {
		throw (T) argh;
	}
	
	/**
	 * Links cell 0 of Linkage once, through the handle from bootstrapHandle, then invokes it with
	 * the regex text to build headerPattern. A LinkageError during linking is stored in the cell,
	 * so every later call rethrows the same error instead of linking again.
	 */
	private static Pattern compileHeaderPattern(Object regex) {
		Linkage linked = Linkage.cells.get(0);
		if (linked == null) {
			try {
				linked = Linkage.keep(0,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", compilePatternType(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(0, null, error);
			}
		}
		try {
			// invokeExact requires the call's symbolic type, (Object)Pattern from the Object
			// parameter and the cast, to equal the target's type exactly. CallSiteLinkage.site has
			// already checked that the target has the type given by compilePatternType.
			return (Pattern) ((CallSite) linked.get()).getTarget().invokeExact(regex);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	/**
	 * Cell 1 holds the handle to this class's static four-Object method, which every wrapper
	 * passes as its bootstrap. It is looked up once and shared. A ReflectiveOperationException is
	 * converted by failure() and cached, so a failed lookup makes all later linking fail with that
	 * same error.
	 */
	private static MethodHandle bootstrapHandle() {
		Linkage linked = Linkage.cells.get(1);
		if (linked == null) {
			try {
				linked = Linkage.keep(1, MethodHandles.lookup().findStatic(OsExecuteUtil.class, "", bootstrapType()), null);
			} catch (ReflectiveOperationException error) {
				linked = Linkage.keep(1, null, Linkage.failure(error));
			} catch (LinkageError error) {
				linked = Linkage.keep(1, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}
	
	/**
	 * Four Object parameters and an Object result. CallSiteLinkage.site passes lookup, name, type
	 * and data to it by position through invokeWithArguments.
	 */
	private static MethodType bootstrapType() {
		Class<?>[] parameters = {Object.class, Object.class, Object.class, Object.class};
		return MethodType.methodType(Object.class, parameters);
	}
	
	private static MethodType compilePatternType() {
		Class<?>[] parameters = {Object.class};
		return MethodType.methodType(Pattern.class, parameters);
	}
	
	/**
	 * Cell 2 takes no arguments and returns the MonitoringUtil that detectCharset and setCharset
	 * use. It is called once, from the field initialiser.
	 */
	private static MonitoringUtil createMonitoringUtil() {
		Linkage linked = Linkage.cells.get(2);
		if (linked == null) {
			try {
				linked = Linkage.keep(2,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", monitoringUtilType(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(2, null, error);
			}
		}
		try {
			return (MonitoringUtil) ((CallSite) linked.get()).getTarget().invokeExact();
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	private static MethodType monitoringUtilType() {
		Class<?>[] parameters = {};
		return MethodType.methodType(MonitoringUtil.class, parameters);
	}
	
	/**
	 * Cell 3 takes no arguments. It runs from the static block, and its MonitoringAgent result is
	 * not kept.
	 */
	private static MonitoringAgent loadMonitorConfig() {
		Linkage linked = Linkage.cells.get(3);
		if (linked == null) {
			try {
				linked = Linkage.keep(3,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", monitoringAgentType(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(3, null, error);
			}
		}
		try {
			return (MonitoringAgent) ((CallSite) linked.get()).getTarget().invokeExact();
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	private static MethodType monitoringAgentType() {
		Class<?>[] parameters = {};
		return MethodType.methodType(MonitoringAgent.class, parameters);
	}

	// Call sites of cells 4-18 (no piece holds them): linked on first use with the blank name and data
	// the other cells have, typed from their callers.
	private static MethodHandle target(int cell, MethodType type) {
		// Shared form of the wrapper pattern for cells 4 to 18. The type argument is used only on
		// the first successful link; after that, the cached site is returned whatever type is
		// passed, so each cell must always be called with the same type.
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type, ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		// A cached LinkageError is rethrown by get() on every call; there is no second attempt to
		// link.
		return ((CallSite) linked.get()).getTarget();
	}

	/**
	 * Cell 4, (Object)String. It turns the joined StringBuilder from executeJoinedLines into the
	 * command string.
	 */
	private static String asCommandLine(Object p0) {
		try {
			return (String) target(4, objectToStringType()).invokeExact(p0);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 5 creates the executor that runs the two LineReader tasks in executeCommand.
	 */
	private static ExecutorService newExecutor(int p0) {
		try {
			return (ExecutorService) target(5, MethodType.methodType(ExecutorService.class, int.class)).invokeExact(p0);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cells 6 and 15 share the type (Object)long. executeCommand subtracts their results to get
	 * the time the process used.
	 */
	private static long startMillis(Object p0) {
		try {
			return (long) target(6, MethodType.methodType(long.class, Object.class)).invokeExact(p0);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 7 maps the runtime and the command to a Process. Its type, from processType, is also
	 * used by cells 71 and 74.
	 */
	private static Process startProcess(Object p0, Object p1) {
		try {
			return (Process) target(7, processType()).invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static Runtime getRuntime() {
		try {
			return (Runtime) target(8, runtimeType()).invokeExact();
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 9 takes the process and returns the stream that executeCommand reads as stdout.
	 */
	private static InputStream stdoutOf(Object p0) {
		try {
			return (InputStream) target(9, inputStreamType()).invokeExact(p0);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 10 has the same type as cell 9; its stream is read as stderr.
	 */
	private static InputStream stderrOf(Object p0) {
		try {
			return (InputStream) target(10, inputStreamType()).invokeExact(p0);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 11 receives the process, the timeout and TimeUnit.SECONDS. True means the process ended
	 * within the limit.
	 */
	private static boolean awaitExit(Object p0, int p1, Object p2) {
		try {
			return (boolean) target(11, MethodType.methodType(boolean.class, Object.class, int.class, Object.class))
					.invokeExact(p0, p1, p2);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 12 runs only when the wait timed out, just before the UpdateException is thrown.
	 */
	private static void destroyProcess(Object p0) {
		try {
			target(12, voidFromObjectType()).invokeExact(p0);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 13 builds the timeout message from a template and an array holding the boxed timeout
	 * from cell 14 and the command.
	 */
	private static String format(Object p0, Object[] p1) {
		try {
			return (String) target(13, stringArgsType()).invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static Integer toInteger(int p0) {
		try {
			return (Integer) target(14, MethodType.methodType(Integer.class, int.class)).invokeExact(p0);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * The second time reading, taken after the exit wait (or straight away when the timeout is
	 * negative).
	 */
	private static long endMillis(Object p0) {
		try {
			return (long) target(15, MethodType.methodType(long.class, Object.class)).invokeExact(p0);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 16 takes TimeUnit.SECONDS and the timeout. Its long result is the budget from which the
	 * elapsed time is subtracted.
	 */
	private static long toMillis(Object p0, int p1) {
		try {
			return (long) target(16, MethodType.methodType(long.class, Object.class, int.class)).invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 17 gets the cause of the stdout reader's ExecutionException; a null result skips the
	 * second log line.
	 */
	private static Throwable causeOf(Object p0) {
		try {
			return (Throwable) target(17, type$15()).invokeExact(p0);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 18 turns that cause into text for the debug log.
	 */
	private static String stackTraceOf(Object p0) {
		try {
			return (String) target(18, objectToStringType()).invokeExact(p0);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	// Each wrapper below links its call site on first use, caches it (or the linkage error) and invokes it.
	private static Throwable errorCauseOf(Object p0) {
		// These wrappers use Linkage$ cells rather than Linkage. Cell 19 mirrors cell 17 for the
		// stderr reader and has the same (Object)Throwable type.
		Linkage$ linked = Linkage$.cells.get(19);
		if (linked == null) {
			try {
				linked = Linkage$.keep(19,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$15(),
						""),
						null);
			} catch (LinkageError e) {
				linked = Linkage$.keep(19, null, e);
			}
		}
		try {
			return (Throwable) ((CallSite) linked.get()).getTarget().invokeExact(p0);
		} catch (Throwable t) {
			throw Linkage$.pass(t);
		}
	}

	/**
	 * Cell 20 mirrors cell 18 for the stderr reader.
	 */
	private static String errorStackTraceOf(Object p0) {
		Linkage$ linked = Linkage$.cells.get(20);
		if (linked == null) {
			try {
				linked = Linkage$.keep(20,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(),
						""),
						null);
			} catch (LinkageError e) {
				linked = Linkage$.keep(20, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
		} catch (Throwable t) {
			throw Linkage$.pass(t);
		}
	}

	/**
	 * Cell 21 turns the builder holding the combined output into the UpdateException message.
	 */
	private static String errorMessageText(Object p0) {
		Linkage$ linked = Linkage$.cells.get(21);
		if (linked == null) {
			try {
				linked = Linkage$.keep(21,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(),
						""),
						null);
			} catch (LinkageError e) {
				linked = Linkage$.keep(21, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
		} catch (Throwable t) {
			throw Linkage$.pass(t);
		}
	}

	/**
	 * Cell 22 appends the joined output text to the prefix builder. The append wrappers below have
	 * the same (Object, Object)StringBuilder type.
	 */
	private static StringBuilder appendOutput(Object p0, Object p1) {
		Linkage$ linked = Linkage$.cells.get(22);
		if (linked == null) {
			try {
				linked = Linkage$.keep(22,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$16(),
						""),
						null);
			} catch (LinkageError e) {
				linked = Linkage$.keep(22, null, e);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable t) {
			throw Linkage$.pass(t);
		}
	}

	/**
	 * Builds the same type as pairToStringBuilderType and typeBuilderOfObjects. MethodType
	 * equality is structural, so any of them passes the type check in CallSiteLinkage.site.
	 */
	private static MethodType type$16() {
		Class<?>[] pt = new Class<?>[] {
			Object.class, Object.class
		};
		return MethodType.methodType(StringBuilder.class, pt);
	}

	/**
	 * Cell 23 converts the joinNonBlank builder to text before it is appended to the message.
	 */
	private static String joinedText(Object p0) {
		Linkage$ linked = Linkage$.cells.get(23);
		if (linked == null) {
			try {
				linked = Linkage$.keep(23,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(),
						""),
						null);
			} catch (LinkageError e) {
				linked = Linkage$.keep(23, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
		} catch (Throwable t) {
			throw Linkage$.pass(t);
		}
	}

	/**
	 * Cell 24, (Object, boolean)boolean. runScriptFull calls it with the script file and true, and
	 * ignores the result.
	 */
	private static boolean checkReadable(Object p0, boolean p1) {
		Linkage$ linked = Linkage$.cells.get(24);
		if (linked == null) {
			try {
				linked = Linkage$.keep(24,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$17(),
						""),
						null);
			} catch (LinkageError e) {
				linked = Linkage$.keep(24, null, e);
			}
		}
		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable t) {
			throw Linkage$.pass(t);
		}
	}

	/**
	 * Same type as booleanFlagType, which cell 95 uses.
	 */
	private static MethodType type$17() {
		Class<?>[] pt = new Class<?>[] {
			Object.class, boolean.class
		};
		return MethodType.methodType(boolean.class, pt);
	}

	/**
	 * Cell 25 turns the finished path-and-arguments builder into the command text for
	 * runScriptFull.
	 */
	private static String scriptCommandText(Object p0) {
		Linkage$ linked = Linkage$.cells.get(25);
		if (linked == null) {
			try {
				linked = Linkage$.keep(25,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(),
						""),
						null);
			} catch (LinkageError e) {
				linked = Linkage$.keep(25, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
		} catch (Throwable t) {
			throw Linkage$.pass(t);
		}
	}

	/**
	 * Cell 26 appends the caller's arguments string as the last part of the script command.
	 */
	private static StringBuilder appendArguments(Object p0, Object p1) {
		Linkage$ linked = Linkage$.cells.get(26);
		if (linked == null) {
			try {
				linked = Linkage$.keep(26,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$16(),
						""),
						null);
			} catch (LinkageError e) {
				linked = Linkage$.keep(26, null, e);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable t) {
			throw Linkage$.pass(t);
		}
	}

	/**
	 * Cell 27 appends the fixed separator text between the path and the arguments.
	 */
	private static StringBuilder appendArgSeparator(Object p0, Object p1) {
		Linkage$ linked = Linkage$.cells.get(27);
		if (linked == null) {
			try {
				linked = Linkage$.keep(27,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$16(),
						""),
						null);
			} catch (LinkageError e) {
				linked = Linkage$.keep(27, null, e);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable t) {
			throw Linkage$.pass(t);
		}
	}

	/**
	 * Cell 28 appends the absolute path to the empty builder that starts the script command.
	 */
	private static StringBuilder appendPath(Object p0, Object p1) {
		Linkage$ linked = Linkage$.cells.get(28);
		if (linked == null) {
			try {
				linked = Linkage$.keep(28,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$16(),
						""),
						null);
			} catch (LinkageError e) {
				linked = Linkage$.keep(28, null, e);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable t) {
			throw Linkage$.pass(t);
		}
	}

	/**
	 * Cell 29, (Object)String, gives the script's path text.
	 */
	private static String absolutePath(Object p0) {
		Linkage$ linked = Linkage$.cells.get(29);
		if (linked == null) {
			try {
				linked = Linkage$.keep(29,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(),
						""),
						null);
			} catch (LinkageError e) {
				linked = Linkage$.keep(29, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
		} catch (Throwable t) {
			throw Linkage$.pass(t);
		}
	}

	/**
	 * Cell 30 compares the empty literal with each normalised element in joinWithSeparator. A true
	 * result drops that element.
	 */
	private static boolean equalsText(Object p0, Object p1) {
		Linkage$ linked = Linkage$.cells.get(30);
		if (linked == null) {
			try {
				linked = Linkage$.keep(30,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$18(),
						""),
						null);
			} catch (LinkageError e) {
				linked = Linkage$.keep(30, null, e);
			}
		}
		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable t) {
			throw Linkage$.pass(t);
		}
	}

	/**
	 * Same type as pairToBooleanType, twoObjectsToBoolean and booleanType.
	 */
	private static MethodType type$18() {
		Class<?>[] pt = new Class<?>[] {
			Object.class, Object.class
		};
		return MethodType.methodType(boolean.class, pt);
	}

	/**
	 * Cell 31 adds the separator after each kept value.
	 */
	private static StringBuilder appendSeparator(Object p0, Object p1) {
		Linkage$ linked = Linkage$.cells.get(31);
		if (linked == null) {
			try {
				linked = Linkage$.keep(31,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$16(),
						""),
						null);
			} catch (LinkageError e) {
				linked = Linkage$.keep(31, null, e);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable t) {
			throw Linkage$.pass(t);
		}
	}

	/**
	 * Cell 32 appends the value before its trailing separator.
	 */
	private static StringBuilder appendValue(Object p0, Object p1) {
		Linkage$ linked = Linkage$.cells.get(32);
		if (linked == null) {
			try {
				linked = Linkage$.keep(32,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$16(),
						""),
						null);
			} catch (LinkageError e) {
				linked = Linkage$.keep(32, null, e);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable t) {
			throw Linkage$.pass(t);
		}
	}

	/**
	 * Cell 33 turns the three command words of runWithFallback's first form into a list.
	 */
	private static List asList(Object[] p0) {
		Linkage$ linked = Linkage$.cells.get(33);
		if (linked == null) {
			try {
				linked = Linkage$.keep(33,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$19(),
						""),
						null);
			} catch (LinkageError e) {
				linked = Linkage$.keep(33, null, e);
			}
		}
		try {
			return (List) ((CallSite) linked.get()).getTarget().invokeExact(p0);
		} catch (Throwable t) {
			throw Linkage$.pass(t);
		}
	}

	/**
	 * Same type as arrayToListType, listType and typeListOfArray.
	 */
	private static MethodType type$19() {
		Class<?>[] pt = new Class<?>[] {
			Object[].class
		};
		return MethodType.methodType(List.class, pt);
	}

	/**
	 * Cell 34 tests one output line for the marker text. A true result for any line ends the first
	 * attempt in runWithFallback.
	 */
	private static boolean containsText(Object p0, Object p1) {
		Linkage$ linked = Linkage$.cells.get(34);
		if (linked == null) {
			try {
				linked = Linkage$.keep(34,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$18(),
						""),
						null);
			} catch (LinkageError e) {
				linked = Linkage$.keep(34, null, e);
			}
		}
		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable t) {
			throw Linkage$.pass(t);
		}
	}

    // Each call site below is linked on first use and kept in its cell, together with any linkage error.
    private static String outputText(Object p0) {
        // Back on Linkage, cells 35 to 49. Cell 35 turns the builder of collected output into the
        // message of the UpdateException thrown in runWithFallback.
        Linkage linked = Linkage.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage.keep(35,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(35, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String formatMessage(Object p0, Object[] p1) {
        // Cell 36 formats the fallback message from a template and an array of the script name,
        // the alternative script and the exception text.
        Linkage linked = Linkage.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage.keep(36,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectAndArrayToStringType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(36, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String messageOf(Object p0) {
        // Cell 37 gives the caught exception's text for that message.
        Linkage linked = Linkage.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage.keep(37,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(37, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static List asCommandList(Object[] p0) {
        // Cell 38 builds the two-item command list for the second form in runWithFallback.
        Linkage linked = Linkage.cells.get(38);
        if (linked == null) {
            try {
                linked = Linkage.keep(38,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", arrayToListType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(38, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String shCommandText(Object p0) {
        // Cell 39 converts the prefixed alternative-script builder to text.
        Linkage linked = Linkage.cells.get(39);
        if (linked == null) {
            try {
                linked = Linkage.keep(39,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(39, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder appendScriptPath(Object p0, Object p1) {
        // Cell 40 appends the alternative script to the fixed prefix.
        Linkage linked = Linkage.cells.get(40);
        if (linked == null) {
            try {
                linked = Linkage.keep(40,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pairToStringBuilderType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(40, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static List asWindowsCommand(Object[] p0) {
        // Cell 41 builds the three-word Windows command list in executeForOs.
        Linkage linked = Linkage.cells.get(41);
        if (linked == null) {
            try {
                linked = Linkage.keep(41,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", arrayToListType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(41, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String unsupportedOsText(Object p0) {
        // Cell 42 turns the builder with the OS name into the IllegalStateException message.
        Linkage linked = Linkage.cells.get(42);
        if (linked == null) {
            try {
                linked = Linkage.keep(42,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(42, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder appendOsName(Object p0, Object p1) {
        // Cell 43 appends SystemUtils.OS_NAME to the fixed message prefix.
        Linkage linked = Linkage.cells.get(43);
        if (linked == null) {
            try {
                linked = Linkage.keep(43,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pairToStringBuilderType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(43, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Path pathOf(Object p0, String[] p1) {
        // Cell 44 builds the directory Path from fixed text and an empty String[].
        Linkage linked = Linkage.cells.get(44);
        if (linked == null) {
            try {
                linked = Linkage.keep(44,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectAndStringsToPathType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(44, null, error);
            }
        }
        try {
            return (Path) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The String[] parameter means callers must pass a real String[], as they do with new
     * String[0].
     */
    private static MethodType objectAndStringsToPathType() {
        Class<?>[] parameters = {Object.class, String[].class};
        return MethodType.methodType(Path.class, parameters);
    }

    private static boolean isDirectory(Object p0) {
        // Cell 45 decides whether the directory branch of isCommandAvailable runs.
        Linkage linked = Linkage.cells.get(45);
        if (linked == null) {
            try {
                linked = Linkage.keep(45,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToBooleanType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(45, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType objectToBooleanType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    private static Path parentPathOf(Object p0, String[] p1) {
        // Cell 46 builds the Path whose files are listed.
        Linkage linked = Linkage.cells.get(46);
        if (linked == null) {
            try {
                linked = Linkage.keep(46,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectAndStringsToPathType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(46, null, error);
            }
        }
        try {
            return (Path) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Object listFiles(Object p0, Object p1) {
        // Cell 47 receives the directory and the FilenameFilter. It returns Object, which
        // isCommandAvailable casts to File[].
        Linkage linked = Linkage.cells.get(47);
        if (linked == null) {
            try {
                linked = Linkage.keep(47,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pairToObjectType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(47, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Generic two-Object signature with an Object result, so the File[] cast happens at the
     * caller.
     */
    private static MethodType pairToObjectType() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static boolean endsWith(Object p0, Object p1) {
        // Cell 48 is called by the FilenameFilter for each name, with the fixed suffix text.
        Linkage linked = Linkage.cells.get(48);
        if (linked == null) {
            try {
                linked = Linkage.keep(48,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pairToBooleanType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(48, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Matcher matcher(Object p0, Object p1) {
        // Cell 49 applies headerPattern to the first line. The Matcher it returns is advanced by
        // find and read by group.
        Linkage linked = Linkage.cells.get(49);
        if (linked == null) {
            try {
                linked = Linkage.keep(49,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pairToMatcherType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(49, null, error);
            }
        }
        try {
            return (Matcher) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType pairToMatcherType() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(Matcher.class, parameters);
    }

    private static boolean find(Object value) {
        // From here on, wrappers use CallSiteLinkage cells 50 to 106. Cell 50 advances the
        // Matcher; false ends the header loop.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(50);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(50,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToBoolean(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(50, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String group(Object value, int index) {
        // Cell 51 reads a group from the Matcher; isCommandAvailable always asks for group 1.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(51);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(51,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectIntToString(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(51, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(value, index);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType objectIntToString() {
        Class<?>[] parameters = {Object.class, int.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static boolean matchesScriptName(Object first, Object second) {
        // Cell 52 compares the requested script path with the name found in the header.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(52);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(52,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToBoolean(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(52, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static BufferedReader openReader(Object first, Object second) {
        // Cell 53 takes the Path from cell 54 and UTF-8 and returns the BufferedReader the
        // properties are loaded from.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(53);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(53,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToReader(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(53, null, error);
            }
        }
        try {
            return (BufferedReader) ((CallSite) linkage.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType twoObjectsToReader() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(BufferedReader.class, parameters);
    }

    private static Path openStream(Object value) {
        // Cell 54 takes the file and returns a Path, which is handed to cell 53.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(54);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(54,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToPath(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(54, null, error);
            }
        }
        try {
            return (Path) ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType objectToPath() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(Path.class, parameters);
    }

    private static void loadProperties(Object first, Object second) {
        // Cell 55 loads the reader's content into the Properties object.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(55);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(55,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToVoid(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(55, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType twoObjectsToVoid() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static boolean parseFlag(Object value) {
        // Cell 56 turns the Boolean from cell 57 into the first flag.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(56);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(56,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToBoolean(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(56, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static Boolean trimValue(Object value) {
        // Cell 57 turns the first property text into a Boolean.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(57);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(57,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToBooleanBox(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(57, null, error);
            }
        }
        try {
            return (Boolean) ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType objectToBooleanBox() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(Boolean.class, parameters);
    }

    private static String property(Object first, Object second) {
        // Cell 58 reads the first key from the loaded properties.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(58);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(58,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToString(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(58, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType twoObjectsToString() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static boolean parseUnavailableFlag(Object value) {
        // Cell 59 turns the Boolean from cell 60 into the second flag.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(59);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(59,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToBoolean(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(59, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static Boolean trimUnavailableValue(Object value) {
        // Cell 60 turns the second property text into a Boolean.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(60);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(60,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToBooleanBox(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(60, null, error);
            }
        }
        try {
            return (Boolean) ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String unavailableProperty(Object first, Object second) {
        // Cell 61 reads the second key from the loaded properties.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(61);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(61,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToString(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(61, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static Boolean boxBoolean(boolean flag) {
        // Cells 62 and 63 box the two flags for the debug log arguments only.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(62);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(62,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanToBoolean(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(62, null, error);
            }
        }
        try {
            return (Boolean) ((CallSite) linkage.get()).getTarget().invokeExact(flag);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType booleanToBoolean() {
        Class<?>[] parameters = {boolean.class};
        return MethodType.methodType(Boolean.class, parameters);
    }

    private static Boolean boxUnavailableFlag(boolean flag) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(63);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(63,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanToBoolean(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(63, null, error);
            }
        }
        try {
            return (Boolean) ((CallSite) linkage.get()).getTarget().invokeExact(flag);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static void closeReader(Object value) {
        // Cell 64 closes the reader on the failure path before the rethrow.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(64);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(64,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToVoid(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(64, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType objectToVoid() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static void addSuppressed(Object first, Object second) {
        // Cell 65 attaches the close failure to the failure being rethrown.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(65);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(65,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToVoid(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(65, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static void closeBeforeReturn(Object value) {
        // Cell 66 closes the reader before isCommandAvailable returns true.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(66);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(66,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToVoid(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(66, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

	private static Charset parseConfiguredCharset(Object name) {

		// Cell 79 converts the configured name in detectCharset. It shares charsetType with cells
		// 84 and 89.
		CallSiteLinkage linked = CallSiteLinkage.cells.get(79);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(79, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", charsetType(),
 ""), null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(79, null, e);
			}
		}

		try {
			return (Charset) ((CallSite) linked.get()).getTarget().invokeExact(name);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	private static MethodType charsetType() {
		Class<?>[] parameters = {Object.class};
		return MethodType.methodType(Charset.class, parameters);
	}

	private static void closeAfterCheck(Object typeObject) {

		// Cell 67 closes the reader when a matched file did not pass the checks.
		CallSiteLinkage linked = CallSiteLinkage.cells.get(67);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(67, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidFromObjectType(),
 ""), null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(67, null, e);
			}
		}

		try {
			((CallSite) linked.get()).getTarget().invokeExact(typeObject);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	private static void closeObject(Object typeObject) {

		// Cell 68 has the same (Object)void type as cells 67 and 76.
		CallSiteLinkage linked = CallSiteLinkage.cells.get(68);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(68, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidFromObjectType(),
 ""), null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(68, null, e);
			}
		}

		try {
			((CallSite) linked.get()).getTarget().invokeExact(typeObject);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	private static String fileNameOf(Object process) {

		// Cell 69 gives the file name text for the log entry about an unreadable file.
		CallSiteLinkage linked = CallSiteLinkage.cells.get(69);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(69, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromObjectType(),
 ""), null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(69, null, e);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(process);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	private static InputStream sourceOutput(Object process) {

		// Cell 70 gives the first process's output stream, which is copied into the second
		// process.
		CallSiteLinkage linked = CallSiteLinkage.cells.get(70);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(70, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", inputStreamType(),
 ""), null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(70, null, e);
			}
		}

		try {
			return (InputStream) ((CallSite) linked.get()).getTarget().invokeExact(process);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	private static Process execSource(Object runtime, Object command) {

		// Cell 71 starts the first process of the pipeline from the runtime from cell 72.
		CallSiteLinkage linked = CallSiteLinkage.cells.get(71);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(71, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", processType(),
 ""), null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(71, null, e);
			}
		}

		try {
			return (Process) ((CallSite) linked.get()).getTarget().invokeExact(runtime,command);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	private static Runtime sourceRuntime() {

		// Cell 72 supplies the Runtime for the first process.
		CallSiteLinkage linked = CallSiteLinkage.cells.get(72);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(72, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", runtimeType(),
 ""), null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(72, null, e);
			}
		}

		try {
			return (Runtime) ((CallSite) linked.get()).getTarget().invokeExact();
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}


	private static OutputStream filterInput(Object process) {

		// Cell 73 gives the second process's input stream, which receives the copied data.
		CallSiteLinkage linked = CallSiteLinkage.cells.get(73);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(73, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", outputStreamType(),
 ""), null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(73, null, e);
			}
		}

		try {
			return (OutputStream) ((CallSite) linked.get()).getTarget().invokeExact(process);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	private static MethodType outputStreamType() {
		Class<?>[] parameters = {Object.class};
		return MethodType.methodType(OutputStream.class, parameters);
	}

	private static Process execFilter(Object runtime, Object envArray) {

		// Cell 74 starts the second process from the runtime from cell 75.
		CallSiteLinkage linked = CallSiteLinkage.cells.get(74);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(74, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", processType(),
 ""), null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(74, null, e);
			}
		}

		try {
			return (Process) ((CallSite) linked.get()).getTarget().invokeExact(runtime,envArray);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	private static Runtime filterRuntime() {

		// Cell 75 supplies the Runtime for the second process.
		CallSiteLinkage linked = CallSiteLinkage.cells.get(75);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(75, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", runtimeType(),
 ""), null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(75, null, e);
			}
		}

		try {
			return (Runtime) ((CallSite) linked.get()).getTarget().invokeExact();
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	private static void closeStream(Object process) {

		// Cell 76 closes the second process's input once the copy is done.
		CallSiteLinkage linked = CallSiteLinkage.cells.get(76);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(76, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidFromObjectType(),
 ""), null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(76, null, e);
			}
		}

		try {
			((CallSite) linked.get()).getTarget().invokeExact(process);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	private static InputStream filterOutput(Object process) {

		// Cell 77 gives the second process's output, whose lines decide the result.
		CallSiteLinkage linked = CallSiteLinkage.cells.get(77);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(77, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", inputStreamType(),
 ""), null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(77, null, e);
			}
		}

		try {
			return (InputStream) ((CallSite) linked.get()).getTarget().invokeExact(process);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * The throws clause lets detectCharset catch IOException; without it, that handler would not
	 * compile. pass() throws whatever the target raised unchanged.
	 */
	private static String readSetting(Object OS, Object SO, Object command) throws IOException {

		CallSiteLinkage linked = CallSiteLinkage.cells.get(78);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(78, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromThreeType(),
 ""), null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(78, null, e);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(OS,SO,command);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Three Object parameters, matching the monitoringUtil instance and two fixed texts.
	 */
	private static MethodType stringFromThreeType() {
		Class<?>[] parameters = {Object.class,Object.class,Object.class};
		return MethodType.methodType(String.class, parameters);
	}

	private static String formatReadError(Object commandWithArgs, Object[] processBuilder) {

		// Cell 80 formats the charset read-failure log line from a template and an array of the
		// error text and the fallback charset.
		CallSiteLinkage linked = CallSiteLinkage.cells.get(80);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(80, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromObjectAndArrayType(),
 ""), null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(80, null, e);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(commandWithArgs,processBuilder);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	private static String describeError(Object value) {

		// Cell 81 gives the error text for that log line.
		CallSiteLinkage linked = CallSiteLinkage.cells.get(81);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(81, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromObjectType(),
 ""), null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(81, null, e);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	private static boolean isSameCharset(Object valueObj, Object Os) {

		// Cell 82 compares the requested name with the cached charset's name; true means no update
		// is made.
		CallSiteLinkage linked = CallSiteLinkage.cells.get(82);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(82, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanType(),
 ""), null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(82, null, e);
			}
		}

		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(valueObj,Os);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	private static String charsetName(Object s) {

		// Cell 83 gives the cached charset's name for that comparison.
		CallSiteLinkage linked = CallSiteLinkage.cells.get(83);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(83, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromObjectType(),
 ""), null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(83, null, e);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(s);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

  /**
   * Cell indices 84 to 97 for the wrappers that follow. Each constant is used by exactly one
   * wrapper, and each cell may only ever be linked with one type.
   */
  private static final int CHARSET_DECODE = 84;
  private static final int NOTIFY_THREE = 85;
  private static final int FORMAT_STRING = 86;
  private static final int JOIN_ARGS = 87;
  private static final int AVAILABLE_CHARSETS = 88;
  private static final int RESOLVE_CHARSET = 89;
  private static final int DEFAULT_CHARSET = 90;
  private static final int RESOLVE_PATH = 91;
  private static final int CURRENT_OS_NAME = 92;
  private static final int SYSTEM_NAME = 93;
  private static final int TO_TEXT = 94;
  private static final int CHECK_FLAG = 95;
  private static final int RESOLVE_SCRIPT_PATH = 96;
  private static final int TO_LIST = 97;

  // Each call site is linked lazily on first use; a linkage failure is kept and rethrown on later calls.
  private static Charset parseRequestedCharset(Object raw) {
    // Cell 84 converts the requested name in setCharset. An IllegalArgumentException from it
    // reaches setCharset's handler.
    CallSiteLinkage linked = CallSiteLinkage.cells.get(CHARSET_DECODE);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(CHARSET_DECODE,
            CallSiteLinkage.site(bootstrap(), MethodHandles.lookup(), "", charsetType(), ""),
            null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(CHARSET_DECODE, null, error);
      }
    }

    try {
      return (Charset) ((CallSite) linked.get()).getTarget().invokeExact(raw);
    } catch (Throwable error) {
      throw CallSiteLinkage.pass(error);
    }
  }

  /**
   * The throws clause lets setCharset catch ConfigurationException; pass() throws whatever the
   * target raised unchanged.
   */
  private static void writeSetting(Object one, Object two, Object three) throws ConfigurationException {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(NOTIFY_THREE);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(NOTIFY_THREE,
            CallSiteLinkage.site(bootstrap(), MethodHandles.lookup(), "", voidThreeType(), ""),
            null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(NOTIFY_THREE, null, error);
      }
    }

    try {
      ((CallSite) linked.get()).getTarget().invokeExact(one, two, three);
    } catch (Throwable error) {
      throw CallSiteLinkage.pass(error);
    }
  }

  /**
   * Three Object parameters with no result, matching monitoringUtil, a fixed key text and the
   * charset name.
   */
  private static MethodType voidThreeType() {
    Class<?>[] args = {Object.class, Object.class, Object.class};
    return MethodType.methodType(void.class, args);
  }

  private static String formatWriteError(Object pattern, Object[] values) {
    // Cell 86 formats the log line for a failed write.
    CallSiteLinkage linked = CallSiteLinkage.cells.get(FORMAT_STRING);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(FORMAT_STRING,
            CallSiteLinkage.site(bootstrap(), MethodHandles.lookup(), "", stringArgsType(), ""),
            null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(FORMAT_STRING, null, error);
      }
    }

    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(pattern, values);
    } catch (Throwable error) {
      throw CallSiteLinkage.pass(error);
    }
  }

  private static String formatInvalidCharset(Object delimiter, Object[] values) {
    // Cell 87 formats the invalid-name message, which is both logged and thrown.
    CallSiteLinkage linked = CallSiteLinkage.cells.get(JOIN_ARGS);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(JOIN_ARGS,
            CallSiteLinkage.site(bootstrap(), MethodHandles.lookup(), "", stringArgsType(), ""),
            null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(JOIN_ARGS, null, error);
      }
    }

    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(delimiter, values);
    } catch (Throwable error) {
      throw CallSiteLinkage.pass(error);
    }
  }

  private static SortedMap availableCharsets() {
    // Cell 88 returns the map whose keys are listed in that message.
    CallSiteLinkage linked = CallSiteLinkage.cells.get(AVAILABLE_CHARSETS);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(AVAILABLE_CHARSETS,
            CallSiteLinkage.site(bootstrap(), MethodHandles.lookup(), "", sortedMapType(), ""),
            null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(AVAILABLE_CHARSETS, null, error);
      }
    }

    try {
      return (SortedMap) ((CallSite) linked.get()).getTarget().invokeExact();
    } catch (Throwable error) {
      throw CallSiteLinkage.pass(error);
    }
  }

  private static MethodType sortedMapType() {
    Class<?>[] args = {};
    return MethodType.methodType(SortedMap.class, args);
  }

  private static Charset namedCharset(Object charset) {
    // Cell 89 gives the fixed Windows default charset.
    CallSiteLinkage linked = CallSiteLinkage.cells.get(RESOLVE_CHARSET);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(RESOLVE_CHARSET,
            CallSiteLinkage.site(bootstrap(), MethodHandles.lookup(), "", charsetType(), ""),
            null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(RESOLVE_CHARSET, null, error);
      }
    }

    try {
      return (Charset) ((CallSite) linked.get()).getTarget().invokeExact(charset);
    } catch (Throwable error) {
      throw CallSiteLinkage.pass(error);
    }
  }

  private static Charset platformCharset() {
    // Cell 90 gives the default charset on systems other than Windows.
    CallSiteLinkage linked = CallSiteLinkage.cells.get(DEFAULT_CHARSET);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(DEFAULT_CHARSET,
            CallSiteLinkage.site(bootstrap(), MethodHandles.lookup(), "", defaultCharsetType(), ""),
            null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(DEFAULT_CHARSET, null, error);
      }
    }

    try {
      return (Charset) ((CallSite) linked.get()).getTarget().invokeExact();
    } catch (Throwable error) {
      throw CallSiteLinkage.pass(error);
    }
  }

  private static MethodType defaultCharsetType() {
    Class<?>[] args = {};
    return MethodType.methodType(Charset.class, args);
  }

  private static Path resolvePath(Object first, String[] more) {
    // Cell 91 joins the base directory with the fixed child name.
    CallSiteLinkage linked = CallSiteLinkage.cells.get(RESOLVE_PATH);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(RESOLVE_PATH,
            CallSiteLinkage.site(bootstrap(), MethodHandles.lookup(), "", pathType(), ""),
            null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(RESOLVE_PATH, null, error);
      }
    }

    try {
      return (Path) ((CallSite) linked.get()).getTarget().invokeExact(first, more);
    } catch (Throwable error) {
      throw CallSiteLinkage.pass(error);
    }
  }

  private static String baseDirectory() {
    // Cell 92 gives the base directory text used as the first path element.
    CallSiteLinkage linked = CallSiteLinkage.cells.get(CURRENT_OS_NAME);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(CURRENT_OS_NAME,
            CallSiteLinkage.site(bootstrap(), MethodHandles.lookup(), "", stringNoArgsType(), ""),
            null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(CURRENT_OS_NAME, null, error);
      }
    }

    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact();
    } catch (Throwable error) {
      throw CallSiteLinkage.pass(error);
    }
  }

  private static MethodType stringNoArgsType() {
    Class<?>[] args = {};
    return MethodType.methodType(String.class, args);
  }

  private static String scriptPrefix() {
    // Cell 93 gives the second command word in execute(Class, String, List).
    CallSiteLinkage linked = CallSiteLinkage.cells.get(SYSTEM_NAME);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(SYSTEM_NAME,
            CallSiteLinkage.site(bootstrap(), MethodHandles.lookup(), "", stringNoArgsType(), ""),
            null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(SYSTEM_NAME, null, error);
      }
    }

    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact();
    } catch (Throwable error) {
      throw CallSiteLinkage.pass(error);
    }
  }

  private static String classNameOf(Object obj) {
    // Cell 94 gives the text for the caller class, which becomes the third command word.
    CallSiteLinkage linked = CallSiteLinkage.cells.get(TO_TEXT);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(TO_TEXT,
            CallSiteLinkage.site(bootstrap(), MethodHandles.lookup(), "", stringType(), ""),
            null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(TO_TEXT, null, error);
      }
    }

    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(obj);
    } catch (Throwable error) {
      throw CallSiteLinkage.pass(error);
    }
  }

  private static boolean setExecutable(Object value, boolean defaults) {
    // Cell 95 receives the script file and true; execute(Class, String, List) ignores its result.
    CallSiteLinkage linked = CallSiteLinkage.cells.get(CHECK_FLAG);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(CHECK_FLAG,
            CallSiteLinkage.site(bootstrap(), MethodHandles.lookup(), "", booleanFlagType(), ""),
            null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(CHECK_FLAG, null, error);
      }
    }

    try {
      return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(value, defaults);
    } catch (Throwable error) {
      throw CallSiteLinkage.pass(error);
    }
  }

  private static Path resolveScriptPath(Object first, String[] more) {
    // Cell 96 joins the script directory with the script name.
    CallSiteLinkage linked = CallSiteLinkage.cells.get(RESOLVE_SCRIPT_PATH);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(RESOLVE_SCRIPT_PATH,
            CallSiteLinkage.site(bootstrap(), MethodHandles.lookup(), "", pathType(), ""),
            null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(RESOLVE_SCRIPT_PATH, null, error);
      }
    }

    try {
      return (Path) ((CallSite) linked.get()).getTarget().invokeExact(first, more);
    } catch (Throwable error) {
      throw CallSiteLinkage.pass(error);
    }
  }

  private static List toList(Object[] values) {
    // Cell 97 builds the list of four command words, which execute then copies into an ArrayList.
    CallSiteLinkage linked = CallSiteLinkage.cells.get(TO_LIST);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(TO_LIST,
            CallSiteLinkage.site(bootstrap(), MethodHandles.lookup(), "", listType(), ""),
            null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(TO_LIST, null, error);
      }
    }

    try {
      return (List) ((CallSite) linked.get()).getTarget().invokeExact(values);
    } catch (Throwable error) {
      throw CallSiteLinkage.pass(error);
    }
  }

    private static String resolveName(Object p0) {
        // Cell 98 gives the script file's text, which becomes the first command word.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(98);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(98,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeStringOfObject(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(98, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static void printHeader(Object p0, Object p1) {
        // Cell 99 writes the header to System.out.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(99);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(99,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeVoidOfObjects(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(99, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String builderText(Object p0) {
        // Cell 100 converts the header builder to text.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(100);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(100,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeStringOfObject(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(100, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static StringBuilder appendTo(Object p0, Object p1) {
        // Cell 101 appends the joined arguments to the header prefix.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(101);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(101,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeBuilderOfObjects(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(101, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String joinArgs(Object[] p0) {
        // Cell 102 joins the argument array into header text.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(102);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(102,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeStringOfArray(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(102, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * A single Object[] parameter, so String[] args is passed as it is, with no varargs spreading.
     */
    private static MethodType typeStringOfArray() {
        Class<?>[] parameters = {Object[].class};
        return MethodType.methodType(String.class, parameters);
    }

    private static void printUsage(Object p0, Object p1) {
        // Cell 103 writes the usage text when there are no arguments.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(103);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(103,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeVoidOfObjects(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(103, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static List argsAsList(Object[] p0) {
        // Cell 104 turns the argument array into the list that main runs.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(104);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(104,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeListOfArray(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(104, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String resultText(Object p0) {
        // Cell 105 converts the joined output builder to text for printing and logging.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(105);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(105,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeStringOfObject(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(105, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static void printResult(Object p0, Object p1) {
        // Cell 106 prints the result. It is the highest index in use, and each cell array has 107
        // slots, so it fits.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(106);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(106,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeVoidOfObjects(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(106, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }


  // Bootstrap handle under the names piece 3 (handle$0) and piece 7 (bootstrap) call it.
  private static MethodHandle handle$0() {
    // Returns the same cached handle as bootstrapHandle; the Linkage$ wrappers use it.
    return bootstrapHandle();
  }

  /**
   * Zero-argument overload used by the wrappers at cells 84 to 97. It does not clash with the
   * four-argument bootstrap method, because the parameter counts differ.
   */
  private static MethodHandle bootstrap() {
    return bootstrapHandle();
  }

  /**
   * (Object)Throwable, used for cells 17 and 19.
   */
  private static MethodType type$15() {
    return MethodType.methodType(Throwable.class, new Class[]{Object.class});
  }

  private static MethodType type$4() {
    return MethodType.methodType(String.class, new Class[]{Object.class});
  }

  /**
   * objectToStringType, type$4, stringFromObjectType, stringType and typeStringOfObject all build
   * (Object)String, so they are interchangeable.
   */
  private static MethodType objectToStringType() {
    return MethodType.methodType(String.class, new Class[]{Object.class});
  }

  private static MethodType objectAndArrayToStringType() {
    return MethodType.methodType(String.class, new Class[]{Object.class, Object[].class});
  }

  private static MethodType arrayToListType() {
    return MethodType.methodType(List.class, new Class[]{Object[].class});
  }

  private static MethodType pairToStringBuilderType() {
    return MethodType.methodType(StringBuilder.class, new Class[]{Object.class, Object.class});
  }

  private static MethodType pairToBooleanType() {
    return MethodType.methodType(boolean.class, new Class[]{Object.class, Object.class});
  }

  private static MethodType objectToBoolean() {
    return MethodType.methodType(boolean.class, new Class[]{Object.class});
  }

  private static MethodType twoObjectsToBoolean() {
    return MethodType.methodType(boolean.class, new Class[]{Object.class, Object.class});
  }

  private static MethodType voidFromObjectType() {
    return MethodType.methodType(void.class, new Class[]{Object.class});
  }

  private static MethodType stringFromObjectType() {
    return MethodType.methodType(String.class, new Class[]{Object.class});
  }

  private static MethodType inputStreamType() {
    return MethodType.methodType(InputStream.class, new Class[]{Object.class});
  }

  /**
   * (Object, Object)Process, used for cells 7, 71 and 74.
   */
  private static MethodType processType() {
    return MethodType.methodType(Process.class, new Class[]{Object.class, Object.class});
  }

  /**
   * No parameters and a Runtime result, used for cells 8, 72 and 75.
   */
  private static MethodType runtimeType() {
    return MethodType.methodType(Runtime.class, new Class[]{});
  }

  private static MethodType stringFromObjectAndArrayType() {
    return MethodType.methodType(String.class, new Class[]{Object.class, Object[].class});
  }

  private static MethodType booleanType() {
    return MethodType.methodType(boolean.class, new Class[]{Object.class, Object.class});
  }

  private static MethodType stringArgsType() {
    return MethodType.methodType(String.class, new Class[]{Object.class, Object[].class});
  }

  /**
   * Same type as objectAndStringsToPathType, so callers must pass a real String[].
   */
  private static MethodType pathType() {
    return MethodType.methodType(Path.class, new Class[]{Object.class, String[].class});
  }

  private static MethodType stringType() {
    return MethodType.methodType(String.class, new Class[]{Object.class});
  }

  private static MethodType booleanFlagType() {
    return MethodType.methodType(boolean.class, new Class[]{Object.class, boolean.class});
  }

  private static MethodType listType() {
    return MethodType.methodType(List.class, new Class[]{Object[].class});
  }

  private static MethodType typeStringOfObject() {
    return MethodType.methodType(String.class, new Class[]{Object.class});
  }

  private static MethodType typeVoidOfObjects() {
    return MethodType.methodType(void.class, new Class[]{Object.class, Object.class});
  }

  private static MethodType typeBuilderOfObjects() {
    return MethodType.methodType(StringBuilder.class, new Class[]{Object.class, Object.class});
  }

  private static MethodType typeListOfArray() {
    return MethodType.methodType(List.class, new Class[]{Object[].class});
  }

    // The same cell cache as CallSiteLinkage, under the names the wrappers of pieces 2-4 use.
    private static final class Linkage {
        /**
         * Each of the three cache classes has its own static array of 107 slots. This one serves
         * cells 0 to 18 and 35 to 49, Linkage$ serves 19 to 34 and CallSiteLinkage serves 50 to
         * 106, so no index is linked in two arrays.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(107);
        /**
         * Each keep call in the class passes either a value with a null error or a null value with
         * an error. The value is a CallSite, except in cell 1, where it is the bootstrap
         * MethodHandle.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet from null means the first thread to fill a cell wins. A thread that loses
         * discards its own result and returns the stored one, so every caller invokes the same
         * CallSite or sees the same error.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrowing the stored error on every call means a failed link is never retried.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Delegates to CallSiteLinkage.site, so all three caches link in the same way.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            return CallSiteLinkage.site(bootstrap, arguments);
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            return CallSiteLinkage.failure(thrown);
        }

        /**
         * The same undeclared rethrow as the outer rethrow method.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    private static final class Linkage$ {
        /**
         * Separate array, filled only by the wrappers for cells 19 to 34.
         */
        static final AtomicReferenceArray<Linkage$> cells = new AtomicReferenceArray<>(107);
        final Object value;
        final LinkageError error;

        Linkage$(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage$ keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage$(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            return CallSiteLinkage.site(bootstrap, arguments);
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    // Caches, per cell index, either the linked call site or the error raised while linking it.
    private static final class CallSiteLinkage {
        /**
         * Separate array, filled by the wrappers for cells 50 to 106.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(107);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * The arguments are lookup, name, type and data in that order, so arguments[2] is the
         * requested MethodType. The bootstrap must produce a CallSite whose target has exactly
         * that type, because the wrappers call it with invokeExact. Errors, including
         * BootstrapMethodError from the bootstrap itself, pass through unchanged; anything else is
         * wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // A target of any other type is rejected here, and the WrongMethodTypeException is
                // wrapped by the handler below rather than surfacing later at invokeExact.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Variant that returns a value instead of a CallSite. It requires a bootstrap with at
         * least two parameters and a Lookup first. The result passes through an identity handle
         * for the class in arguments[2], which casts it to that class. Failures other than Errors
         * become BootstrapMethodError.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Turns a reflective lookup failure into a LinkageError. A LinkageError cause is returned
         * as it is. Otherwise IllegalAccessException gives IllegalAccessError,
         * NoSuchMethodException gives NoSuchMethodError, NoSuchFieldException gives
         * NoSuchFieldError, and anything else gives IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            // The cause is the exception's own cause when it has one, else the exception itself,
            // so the lookup failure stays reachable from the error.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        // Rethrows any throwable without declaring it.
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
