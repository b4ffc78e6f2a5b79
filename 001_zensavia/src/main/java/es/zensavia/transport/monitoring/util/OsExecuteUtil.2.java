package es.zensavia.transport.monitoring.util;

import es.zensavia.transport.monitoring.MonitoringAgent;
import es.zensavia.transport.monitoring.util.MonitoringUtil.MonitoringTextDecoder;
import es.zensavia.transport.monitoring.util.UpdateException.TextDecoder;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OsExecuteUtil {
 
	private static final Logger logger = LoggerFactory.getLogger(OsExecuteUtil.class);
	
	private static Charset cachedCharset = null;
	private static MonitoringUtil monitoringUtil = lookupMonitoringUtil();
	
	/**
	 * Comprueba si la salida de un comando, pasada a un segundo comando, produce algún resultado.
	 * @return Devuelve TRUE si es asi, FALSE en caso contrario.
	 */
	private static boolean isCommandAvailable() {
		String command = TextDecoder.decode("");
		
		logger.debug(TextDecoder.decode(""), command);

        try {
        	final Process sourceProcess = execSource(sourceRuntime(), TextDecoder.decode(""));
        	InputStream commandAvailableInputStream = sourceOutput(sourceProcess);
        	final Process filterProcess = execFilter(filterRuntime(), TextDecoder.decode(""));
        	OutputStream commandAvailableOutputStream = filterInput(filterProcess);
        	IOUtils.copy(commandAvailableInputStream, commandAvailableOutputStream);
        	closeStream(commandAvailableOutputStream);
        	
        	List<String> val = IOUtils.readLines(filterOutput(filterProcess));
        	
        	if (!val.isEmpty()) {
        		logger.debug(TextDecoder.decode(""));
        		return true;
        	}
        	
        } catch (UpdateException | IOException ex) {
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
		if(cachedCharset == null) {
			if(monitoringUtil == null) {
				return defaultCharset();
			}
			
			try {
				String configuredCharset = readSetting(monitoringUtil, TextDecoder.decode(""), TextDecoder.decode(""));
				
				if(!StringUtils.isNotBlank(configuredCharset)) {
					return defaultCharset();
				}
				cachedCharset = parseConfiguredCharset(configuredCharset);
			} catch (IOException | IllegalArgumentException ex) {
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
		return setCharset(charsetName, true);
	}
	
	private static boolean setCharset(String charsetName, boolean persist) {
		boolean status = false;
		boolean isValidCharsetName = StringUtils.isNotBlank(charsetName);
		
		if (isValidCharsetName) {
			String charsetString = charsetName;
			boolean alreadyConfigured = (cachedCharset != null && isSameCharset(charsetString, charsetName(cachedCharset)));
			boolean needUpdate = (cachedCharset == null || !alreadyConfigured);
			
			if (needUpdate) {
				try {
					cachedCharset = parseRequestedCharset(charsetName);
					writeSetting(monitoringUtil, MonitoringTextDecoder.decode(""), charsetName);
					status = true;
				} catch (ConfigurationException ex) {
					String logText = formatWriteError(MonitoringTextDecoder.decode(""), new Object[] {ex.getMessage()});
					logger.debug(logText, ex);
				} catch (IllegalArgumentException ex) {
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
		Collection extraArguments = arguments;
		Path scriptRoot = resolvePath(baseDirectory(), new String[] {TextDecoder.decode("")});
		File executableFile = null;
		String scriptName = TextDecoder.decode("");
		String scriptPrefix = scriptPrefix();
		String factoryName = classNameOf(caller);
		
		if(SystemUtils.IS_OS_WINDOWS) {
			scriptName = TextDecoder.decode("");
		}
		
		executableFile = resolveScriptPath(scriptRoot.toString(), new String[] {scriptName}).toFile();
		setExecutable(executableFile, true);
		commandTokens = new ArrayList(asList(new String[] {absolutePath(executableFile), scriptPrefix, factoryName, command}));
		
		if(extraArguments != null) {
			commandTokens.addAll(extraArguments);
		}
		
		return executeJoinedLines(commandTokens, 60);
    }
	
	public static void main(String[] args) {
		final String args1Prefix = TextDecoder.decode("");
		printHeader(System.out, builderText(appendTo(new StringBuilder(args1Prefix), joinArgs(args))));
		
		if(args.length > 0) {
			List lines = argsAsList(args);
			List results = executeJoinedLines(lines, 300);
			String joinedResults = resultText(joinLines(results));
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
		int attempt = 0;
		while (attempt == 0) {
			MethodHandle realtarget;
			try {
				attempt = 2;
				int mixA = 0;
				int mixB = 0;
				int mixC = 0;
				int mixD = 0;
				int[] secretz = new int[4];
				int keyAttempt = 0;
				char[] keyChars;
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
				int length = secrets.length;
				for (int i = 0; i < length; i++) {
					if (i % 8 == 0) {
						for (int round = 0; round <= 47; round++) {
							mixB += mixA + (mixA << 6 ^ mixA >> 8) + (secretz[round % 4] + round);
							mixA += mixB + (mixB << 6 ^ mixB >> 8) + (secretz[round % 4] + round);
							mixD += mixC + (mixC << 6 ^ mixC >> 8) + (secretz[round % 4] + round);
							mixC += mixD + (mixD << 6 ^ mixD >> 8) + (secretz[round % 4] + round);
						}
					}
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
				Class owner = Class.forName(new String(secrets, 2, secrets[1]));
				MethodHandle resolved;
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
				realtarget = resolved.asType((MethodType) type);
			} catch (Exception ex) {
				continue;
			}
			return new ConstantCallSite(realtarget);
		}
		throw new BootstrapMethodError();
	}
	
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable argh) throws T {
		throw (T) argh;
	}
	
	private static Pattern compilePattern(Object regex) {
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
			return (Pattern) ((CallSite) linked.get()).getTarget().invokeExact(regex);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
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
	
	private static MethodType bootstrapType() {
		Class<?>[] parameters = {Object.class, Object.class, Object.class, Object.class};
		return MethodType.methodType(Object.class, parameters);
	}
	
	private static MethodType compilePatternType() {
		Class<?>[] parameters = {Object.class};
		return MethodType.methodType(Pattern.class, parameters);
	}
	
	private static MonitoringUtil lookupMonitoringUtil() {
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
	
	private static MonitoringAgent monitoringAgent() {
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

}
