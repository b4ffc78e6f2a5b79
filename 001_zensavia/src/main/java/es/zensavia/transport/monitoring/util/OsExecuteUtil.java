package es.zensavia.transport.monitoring.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.commons.io.FileUtils;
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
  private static Pattern headerPattern = compileHeaderPattern(f$i.H(""));

  /**
   * Codificación usada al ejecutar scripts.
   */
  private static Charset cachedCharset = null;

  /**
   * Instancia de {@link MonitoringUtil}.
   */
  private static MonitoringUtil monitoringUtil = createMonitoringUtil();

  static {
    loadMonitorConfig();
  }

  /**
   * Ejecuta el comando proporcionado, devolviendo la salida estándar y de error.
   * @param procress Comando a ejecutar.
   * @return Resultado de la ejecución.
   */
  public static List execute(String procress) {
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
    return executeCommand(procress, timeout, null, true);
  }

  /**
   * Une las líneas proporcionadas y las ejecuta como un único comando.
   * @param procress Líneas del comando a ejecutar.
   * @param timeout Tiempo máximo de ejecución.
   * @return Resultado de la ejecución.
   */
  private static List executeJoinedLines(List procress, int timeout) {
    String process;
    return executeCommand(process = asCommandLine(joinWithSeparator(procress, f$i.H(""), true)),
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
    try {
      if (charset == null) {
        charset = detectCharset();
      }
      List stdout = new ArrayList();
      List stderr = new ArrayList();
      List resp = new ArrayList();
      ExecutorService executor = newExecutor(2);
      try {
        long init = startMillis(new Date());
        Process process = startProcess(getRuntime(), procress);
        Future result = executor.submit(new LineReader(MonitoringUtil$b.N(""),
          stdoutOf(process), logger, charset));
        Future err = executor.submit(new LineReader(MonitoringUtil$b.N(""),
          stderrOf(process), logger, charset));
        if (timeout >= 0) {
          if (!awaitExit(process, timeout, TimeUnit.SECONDS)) {
            destroyProcess(process);
            throw new UpdateException(format(MonitoringUtil$b.N(""),
              new Object[]{toInteger(timeout), procress}));
          }
        }
        long totalTime = endMillis(new Date()) - init;
        long timeWaiting = toMillis(TimeUnit.SECONDS, timeout) - totalTime;
        try {
          if (timeout >= 0) {
            stdout = (List)result.get(timeWaiting, TimeUnit.MILLISECONDS);
          } else {
            stdout = (List)result.get();
          }
        } catch (ExecutionException e) {
          Throwable t = causeOf(e);
          logger.debug(MonitoringUtil$b.N(""), e);
          if (t != null) {
            logger.debug(stackTraceOf(t));
          }
        } catch (TimeoutException e) {
          logger.debug(MonitoringUtil$b.N(""), e);
        }
        resp.addAll(stdout);
        try {
          if (timeout >= 0) {
            stderr = (List)err.get(timeWaiting, TimeUnit.MILLISECONDS);
          } else {
            stderr = (List)err.get();
          }
        } catch (ExecutionException e) {
          Throwable t = errorCauseOf(e);
          logger.debug(MonitoringUtil$b.N(""), e);
          if (t != null) {
            logger.debug(errorStackTraceOf(t));
          }
        } catch (TimeoutException e) {
          logger.debug(MonitoringUtil$b.N(""), e);
        }
        if (!stderr.isEmpty()) {
          resp.add(MonitoringUtil$b.N(""));
          resp.addAll(stderr);
          if (getError) {
            throw new UpdateException(
              errorMessageText(appendOutput(new StringBuilder(MonitoringUtil$b.N("")),
              joinedText(joinNonBlank(resp)))));
          }
        }
      } finally {
        if (executor != null) {
          executor.shutdownNow();
        }
      }
      return resp;
    } catch (Throwable t) {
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
    checkReadable(scriptFile, true);
    String process
      = scriptCommandText(appendArguments(appendArgSeparator(appendPath(new StringBuilder(),
      absolutePath(scriptFile)), MonitoringUtil$b.N("")), arguments));
    if (showProcess) {
      logger.debug(MonitoringUtil$b.N(""), process);
    }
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
    return runScriptTimed(scriptFile, arguments, timeout, true);
  }

  /**
   * Obtiene una cadena a partir de la información proporcionada, uniendo los elementos no vacíos
   * en un mismo valor.
   * @param joinedList Lista de cadenas.
   * @return Contenido resultante en un único valor.
   */
  public static StringBuilder joinNonBlank(List joinedList) {
    return joinWithSeparator(joinedList, MonitoringUtil$b.N(""), true);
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
    StringBuilder result = new StringBuilder(separator);
    for (String s : (List<String>)joinedList) {
      if (StringUtils.isBlank(s)) {
        s = "";
      }
      if (!equalsText("", s)) {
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
    List messages = new ArrayList();
    if (isCommandAvailable(altScript)) {
      List commandLineArr = asList(new String[]{MonitoringUtil$b.N(""), scriptName, altScript});
      try {
        List command = executeJoinedLines(commandLineArr, 60);
        messages.addAll(command);
        for (String line : (List<String>)command) {
          if (containsText(line, MonitoringUtil$b.N(""))) {
            throw new UpdateException(outputText(joinNonBlank(messages)));
          }
        }
        return messages;
      } catch (UpdateException e) {
        String msg = formatMessage(MonitoringUtil$b.N(""),
          new Object[]{scriptName, altScript, messageOf(e)});
        messages.add(msg);
        logger.debug(msg, e);
        // se prueba la invocación alternativa
      }
    }
    List base = executeJoinedLines(asCommandList(new String[]{shCommandText(
      appendScriptPath(new StringBuilder(MonitoringUtil$b.N("")), altScript)), scriptName}), 60);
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
    List messages = new ArrayList();
    List os;
    if (SystemUtils.IS_OS_WINDOWS) {
      os = asWindowsCommand(new String[]{f$i.H(""), scriptKey, altScript});
      messages = executeJoinedLines(os, 60);
    } else if (SystemUtils.IS_OS_LINUX) {
      messages = runWithFallback(scriptKey, authScriptsDir);
    } else {
      throw new IllegalStateException(
        unsupportedOsText(appendOsName(new StringBuilder(f$i.H("")),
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
    try {
      File cashAuthPluginsDir
        = pathOf(f$i.H(""), new String[0]).toFile();
      logger.debug(f$i.H(""), cashAuthPluginsDir);
      if (isDirectory(cashAuthPluginsDir)) { // si existe
        logger.debug(f$i.H(""), cashAuthPluginsDir);

        File parentDir = parentPathOf(f$i.H(""), new String[0]).toFile();
        logger.debug(f$i.H(""), parentDir, scriptPath);

        File[] scripts = (File[]) listFiles(parentDir, new FilenameFilter() {
          @Override
          public boolean accept(File dir, String name) {
            return endsWith(name, MonitoringUtil$b.N(""));
          }
        });
        for (File file : scripts) {
          try {
            List lines = FileUtils.readLines(file);
            String line = (String)lines.get(0);
            Matcher matcher = matcher(headerPattern, line);
            String foundScript = null;
            // se queda con el último grupo encontrado
            while (find(matcher)) {
              foundScript = group(matcher, 1);
            }
            if (foundScript != null && matchesScriptName(scriptPath, foundScript)) {
              logger.debug(f$i.H(""), file, scriptPath);

              Properties props = new Properties();
              BufferedReader reader = openReader(openStream(file),
                StandardCharsets.UTF_8);
              boolean scriptAvailable = false;
              try {
                loadProperties(props, reader);
                boolean availableCommand = parseFlag(trimValue(property(props, f$i.H(""))));
                boolean itIsNotAvailable = parseUnavailableFlag(trimUnavailableValue(
                    unavailableProperty(props, f$i.H(""))));
                logger.debug(f$i.H(""), new Object[]{scriptPath, file, foundScript, boxBoolean(
                  availableCommand), boxUnavailableFlag(itIsNotAvailable)});
                if (availableCommand || itIsNotAvailable) {
                  if (isLocalCheckEnabled()) {
                    logger.debug(f$i.H(""), scriptPath);
                    scriptAvailable = true;
                  }
                }
              } catch (Throwable readError) {
                try {
                  closeReader(reader);
                } catch (Throwable closeError) {
                  addSuppressed(readError, closeError);
                }
                throw readError;
              }
              if (scriptAvailable) {
                closeBeforeReturn(reader);
                return true;
              }
              closeAfterCheck(reader);
            }
          } catch (IOException ex) {
            logger.debug(f$i.H(""), fileNameOf(file), ex);
          }
        }
      } else { // si no existe
        logger.debug(f$i.H(""), cashAuthPluginsDir);
      }
      logger.debug(f$i.H(""), scriptPath);

      return false;
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

}
