/*
 * Builds a connection object from a Properties set. It applies defaults for host, nickname and
 * port, fills in missing credentials from the monitoring agent when the secure flag is on, and
 * caps groups and contacts at ten, then starts the object on a new thread and refreshes its
 * contacts through an optional remote lookup. Most calls to collaborators and library methods go
 * through private static helpers, each bound to one index of a shared 62-cell cache. On first use
 * a helper links a call site through the bootstrap method, which derives an owner class, member
 * name and descriptor from a key and a data string. A cell keeps either the linked result or the
 * linkage error, so later calls reuse it or rethrow the same error.
 */
package es.zensavia.callsite2;

import es.zensavia.transport.monitoring.MonitoringAgent;
import es.zensavia.transport.monitoring.util.MonitoringUtil;

import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.jivesoftware.smack.proxy.ProxyInfo;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectionFactory {

	// Logger
	private static Logger log = LoggerFactory.getLogger(ConnectionFactory.class);

	// Monitorización
	private static MonitoringUtil monitoring = createMonitoringUtil();
	/**
	 * Created through cell 2, after the field above, because static fields initialize in textual
	 * order. It supplies the session id, the monitor token and the configuration that
	 * fetchRemoteToken reads its base address from.
	 */
	private static MonitoringAgent monitorSource = createMonitoringAgent();

	/**
	 * Reads the settings, resolves defaults, checks credentials, limits contacts and groups,
	 * builds the bridge, starts it and returns it. Every failure, including checked exceptions
	 * from the linked helpers, leaves through the single catch at the end unchanged, so callers
	 * see the original throwable type.
	 */
	public static CallSiteBridge createConnection(Properties properties) {
		try {
			// The session id is read before properties is checked for null, so a failing agent
			// call surfaces even when no properties are given. The id is also the lookup key when
			// no contacts or groups are configured.
			String id = readSessionId(monitorSource);
			String nick = null;
			String host = null;
			// Default port, kept when the configured value is blank or not made only of digits.
			int port = 5222;
			String user = null;
			String password = null;
			// Stays true unless credentials are derived from the monitor token below, and is
			// passed as it stands to the bridge constructor.
			boolean justCreated = true;
			Set<String> contacts = new HashSet<String>();
			Set<String> groups = new HashSet<String>();
			boolean secure = false;
			boolean remote = false;

			// Set to true once lookupToken has already run inside this method, so the refresh
			// after start-up is skipped and the remote service is not queried twice.
			boolean serversLoaded = false;

			// A null Properties object skips everything and goes to the else branch, which throws
			// a ConfigurationException2 whose message is formatted with the null argument.
			if (properties != null) {

				// Each read helper takes the Properties object and a key from Messages.get. The
				// result may be null or blank, and the StringUtils checks below treat both the
				// same way.
				nick = readNickname(properties, Messages
						.get(""));
				String configuredHost = readHost(properties, Messages
						.get(""));
				String porta = readPort(properties, Messages
						.get(""));
				user = readUsername(properties, Messages
						.get(""));
				password = readPassword(properties, Messages
						.get(""));
				String contactos = readContacts(properties, Messages.get(""));
				String grupos = readGroups(properties, Messages.get(""));
				String strSecure = readSecureText(properties,
						Messages.get(""));
				// The secure flag decides below whether missing credentials can be derived or are
				// fatal. The remote flag parsed next decides whether lookupToken calls the remote
				// service at all.
				secure = parseSecureFlag(strSecure);
				String strRemote = readRemoteText(properties,
						Messages.get(""));
				remote = parseRemoteFlag(strRemote);

				// Starts empty so it is defined even without contacts. When filled it keeps the
				// split order and any duplicates, which the set drops, and it is the source for
				// truncating contacts later.
				List<String> listaContactos = new ArrayList<String>();
				if (StringUtils.isNotBlank(contactos)) {
					// The split helper returns Object, so this cast depends on the linked target
					// producing a String array. Otherwise the ClassCastException reaches the final
					// catch.
					listaContactos = toList((String[]) splitValues(contactos,
							Messages.get("")));
					contacts.addAll(listaContactos);
				}
				if (StringUtils.isNotBlank(grupos)) {
					// Groups go straight into the HashSet with no ordered copy, so any later cut
					// to ten keeps the set's iteration order, not the configured order.
					groups.addAll(toGroupList((String[]) splitGroupValues(grupos, Messages.get(""))));
				}

				/*
				 * host
				 */
				if (StringUtils.isNotBlank(configuredHost)) {
					host = configuredHost;
				} else {
					// When the host is blank, the fallback value from Messages is logged and then
					// used, and the nickname resolution below depends on this resolved host.
					log.debug(Messages
							.get(""),
							Messages.get(""),
							Messages
									.get(""));
					host = Messages.get("");
				}

				/*
				 * nick
				 */
				if (StringUtils.isNotBlank(nick)) {
					nick = nick;
				} else {
					// A blank nickname takes the resolved host, which may itself be the fallback
					// from above.
					nick = host;
				}

				/*
				 * port
				 */
				if (StringUtils.isNotBlank(porta) && StringUtils.isNumeric(porta)) {
					// StringUtils.isNumeric accepts only digit characters, so "5223" becomes 5223,
					// while "-1", " 80" or "80a" keep 5222 and go to the log call below.
					port = unboxInt(toInteger(porta));
				} else {
					// Logs the rejected raw text together with the boxed default; porta may be
					// null here.
					log.debug(Messages
							.get(""),
							Messages.get(""),
							porta, boxInt(5222));
				}

				/*
				 * user y password
				 */
				if (StringUtils.isBlank(password) || StringUtils.isBlank(user)) {
					// Built before branching so the same text serves the debug log and, in the
					// non-secure case, the exception message. It quotes the configured host as
					// read, which may be blank, not the resolved one.
					String message = format(Messages
							.get(""),
							new Object[] { Messages.get(""),
									Messages.get(""),
									user, configuredHost, boxPort(port) });
					log.debug(message);
					// Only secure mode may replace missing credentials, and a blank user or a
					// blank password alone is enough to replace both.
					if (secure) {
						try {
							log.debug(Messages
									.get(""));
							String monitorToken = null;
							// The token is read fresh from the agent and assigned inside the
							// condition. A blank token goes to the else branch and aborts with a
							// ConfigurationException2.
							if (StringUtils.isNotBlank(monitorToken = readMonitorToken(monitorSource))) {
								// The token is stored in monitoring before it becomes the user
								// name.
								storeValue(monitoring,
										Messages.get(""),
										monitorToken);
								user = monitorToken;

								// Buscamos el timestamp
								long time = timeOf(new Date());
								// The source text chains the token and then the time value from
								// timeOf through a new builder, so connections built at different
								// instants get different passwords.
								String source = toStringOf(appendLong(
										appendString(new StringBuilder(),
												monitorToken), time));

								// The password is the first twelve characters of the hashHex
								// result for that source text.
								password = substring(
										hashHex(source), 0, 12);

								// The derived password is stored in monitoring alongside the
								// token, under a separate call site.
								storeValueAt(
										monitoring,
										Messages.get(""),
										password);

								// Forzamos justCreated a false
								justCreated = false;

							} else {
								ConfigurationException2 x2 = new ConfigurationException2(
										Messages.get(""));
								throw x2;
							}
						} catch (NoSuchAlgorithmException ex) {
							ConfigurationException2 e = new ConfigurationException2(
									Messages.get(""));
							throw e;
						}
					} else {
						log.debug(Messages
								.get(""),
								Messages.get(""));
						// Without the secure flag, missing credentials are fatal and the message
						// built earlier becomes the exception text.
						ConfigurationException2 e = new ConfigurationException2(
								message);
						throw e;
					}
				}

				// With neither contacts nor groups configured, the lookup runs now, keyed by the
				// session id, instead of after start-up.
				if (contacts.isEmpty() && groups.isEmpty()) {
					String msgConfig = formatConfigMessage(Messages
							.get(""),
							new Object[] { Messages.get(""),
									Messages.get("") });
					log.debug(msgConfig);
					log.debug(Messages
							.get(""),
							Messages.get(""), host);
					String contactsLoaded;
					// Set before the lookup, so even a null result skips the refresh at the end.
					serversLoaded = true;
					// lookupToken returns null when the remote flag is off or the remote call
					// failed, and that case only logs, with null as the second format argument. A
					// non-null result is split and replaces the groups set, leaving contacts
					// empty.
					if ((contactsLoaded = lookupToken(id, remote)) == null) {
						String msgContactos = formatOther(Messages
								.get(""),
								new Object[] { host, contactsLoaded });
						log.debug(msgContactos);
					} else {
						// Tenemos contactos cacheados y actualizados
						groups = new HashSet<String>(toListOther((String[]) splitValuesOther(
								contactsLoaded, Messages.get(""))));
					}
				} else {
					// Se limita el total de contactos y grupos a 10
					if (groups.size() > 10) {
						// With more than ten groups, the set is copied to a list in its own
						// iteration order and the first ten are kept in a LinkedHashSet. Contacts
						// are left as they are in this branch.
						groups = new LinkedHashSet<String>(new ArrayList<String>(groups).subList(
								0, 10));
						log.debug(Messages
								.get(""),
								Messages
										.get(""),
								boxIntAt(10),
								boxIntTwo(10), groups);
					} else if ((contacts.size() + groups.size()) > 10) {
						// Example: 4 groups and 9 distinct contacts give 13 > 10, so num = 6 and
						// the first six entries of the split list are kept. With exactly 10
						// groups, num is 0 and contacts become empty.
						int num = 10 - groups.size();
						// The sublist comes from the ordered split list, not the set. The set
						// holds more than num entries and never more than the list, so the end
						// index stays within the list. Duplicates in the list can leave fewer than
						// num distinct contacts.
						contacts = new LinkedHashSet<String>(listaContactos
								.subList(0, num));
						log.debug(Messages
								.get(""),
								Messages
										.get(""),
								Messages
										.get(""),
								boxIntThree(10),
								boxIntFour(num), contacts);
					}
				}
				// The casts to HashSet hold because every branch above assigns either a HashSet or
				// a LinkedHashSet, which extends HashSet. Proxy settings come from the same
				// Properties object.
				CallSiteBridge connection = new CallSiteBridge(id, user, password, nick, host, port, justCreated, proxyInfoOf(properties), (HashSet<String>) contacts, (HashSet<String>) groups, remote);
				log.debug(Messages
						.get(""),
						connection);
				// Lanzamos el connection.
				Thread conexion = new Thread(connection);

				// The Thread constructor takes the bridge as its Runnable. It is started before
				// the refresh below, so its run method and the contact update can overlap.
				startThread(conexion);

				if (!serversLoaded) {
					// Runs only when contacts or groups were configured, and its return value is
					// discarded here.
					refreshServers(connection);
				}
				return connection;
			} else {
				String message = formatMessage(Messages
						.get(""), new Object[] { properties });
				ConfigurationException2 x = new ConfigurationException2(message);
				throw x;

			}
		} catch (Throwable thrown) {
			// rethrow throws the throwable itself. The throw keyword only satisfies the compiler's
			// flow check, since the call never returns normally.
			throw rethrow(thrown);
		}
	}

	/**
	 * Reads the remote flag and nickname back from the bridge and looks up a token keyed by the
	 * nickname. When one is found, it splits the token and passes the list to setContacts. Returns
	 * the raw token, or null when the lookup was skipped or failed.
	 */
	public static String refreshServers(CallSiteBridge desc) {
		String response = null;
		boolean remote = isEnabled(desc);
		String nick = getNickname(desc);
		// The key here is the nickname, unlike createConnection, which looks up by session id.
		if ((response = lookupToken(nick, remote)) != null) {
			// Tenemos contactos cacheados y actualizados
			setContacts(desc, toListAgain((String[]) splitValuesAgain(response, Strings.get(""))));
		}
		return response;
	}

	/**
	 * Returns the remote token for the given key, or null when remote is false, when the service
	 * gives no usable answer, or when it fails. Both configuration exceptions are logged and
	 * swallowed, so callers carry on without contacts.
	 */
	private static String lookupToken(String nick, boolean remote) {

		String token = null;

		try {
			// Only the remote branch touches the network; the else branch only logs.
			if (remote) {
				// Se dispara el servicio de consulta remota y si hay suerte
				// cargamos los servidores en monitorizacion
				if ((token = fetchRemoteToken(nick)) != null) {
					// Guardamos los miembros en la monitorización
					storeValueAgain(monitoring,
							Strings.get(""),
							token);
				}
			} else {
				log.debug(Strings.get(""),
						Strings.get(""),
						Strings.get(""));
			}
		} catch (ConfigurationException2 ex) {
			// Catcheamos la ex de no actualizacion y seguimos
			log.debug(Strings.get(""), ex);
		} catch (ConfigurationException ex) {
			// Catcheamos la ex de no actualizacion y seguimos
			log.debug(Strings.get(""),
					Strings.get(""),
					Strings.get(""), ex);
		}
		// token is assigned before storeValueAgain runs, so if storing throws
		// ConfigurationException the fetched token is still returned.
		return token;
	}

	/**
	 * Builds the service address from the agent's configuration and the nickname and reads the
	 * response body. Returns the body's tail when it contains an expected marker, or null
	 * otherwise. Address and read failures are logged and rethrown as ConfigurationException2.
	 */
	private static String fetchRemoteToken(String nick) throws ConfigurationException2 {
		String remoteContacts = null;
		// The base property comes from the Properties that configOf returns for the monitoring
		// agent.
		String baseProperty = readProperty(configOf(monitorSource),
				Strings.get(""));
		// The base address is the property's prefix from index 0 up to the position indexOf
		// returns for a marker text.
		String baseURL = substringAgain(
				baseProperty,
				0,
				indexOf(
						baseProperty,
						Strings.get("")));
		// The full address is the base followed by a formatted path whose only argument is the
		// nickname.
		String servicesURL = toStringAgain(appendStringAgain(
				appendStringTwo(new StringBuilder(), baseURL),
				formatAgain(Strings.get(""),
						new Object[] { nick })));

		log.debug(Strings.get(""),
				Strings.get(""));

		try {
			URL url = new URL(servicesURL);
			// IOUtils.toString opens the URL, reads the whole body with the named charset and
			// blocks until the stream ends.
			String members = IOUtils.toString(url,
					Strings.get(""));

			log.debug(Strings.get(""),
					members);

			// Parseamos los members de la manera correcta
			if (!StringUtils.isBlank(members)
					&& contains(members,
							Strings.get(""))) {
				// A usable body is non-blank and contains the marker, and only then is it passed
				// with the fixed offset 26 to substringFrom.
				remoteContacts = substringFrom(members, 26);
			} else {
				// Otherwise remoteContacts stays null and only a log line records it.
				String msg = Strings
						.get("");
				log.debug(msg);
			}
		} catch (MalformedURLException ex) {
			// The address could not be parsed. The message names it, and the cause is logged but
			// not attached to the thrown exception.
			String msg = formatLast(Strings
					.get(""),
					new Object[] { servicesURL });
			log.error(msg, ex);
			ConfigurationException2 e = new ConfigurationException2(msg);
			throw e;
		} catch (IOException ex) {
			// Read failures get the same handling: logged with the cause, rethrown without it.
			String msg = formatFinal(Strings
					.get(""),
					new Object[] { servicesURL });
			log.error(msg, ex);
			ConfigurationException2 e = new ConfigurationException2(msg);
			throw e;
		}

		return remoteContacts;
	}

	// Enlaza cada llamada: descifra con la clave el propietario, el nombre y
	// el descriptor del método destino.
	private static Object bootstrap(Object lookup, Object key, Object type, Object data) {
		// Receives the lookup, key, requested call-site type and data in that order, as
		// CallSiteCache.site passes them.
		MethodHandle handle;
		try {
			char[] keyChars;
			try {
				// key may be a char array or a String. A failed cast falls back to String, and any
				// other type fails the second cast and ends in BootstrapMethodError.
				keyChars = (char[]) key;
			} catch (Exception e) {
				keyChars = ((String) key).toCharArray();
			}
			int[] seed = new int[4];
			// The first eight key characters are packed pairwise into four ints, odd index in the
			// high half, so key chars 'a','b' give seed[0] = 0x00620061. A key shorter than eight
			// characters throws, which ends in BootstrapMethodError.
			seed[0] = keyChars[1] << 16 | keyChars[0];
			seed[1] = keyChars[3] << 16 | keyChars[2];
			seed[2] = keyChars[5] << 16 | keyChars[4];
			seed[3] = keyChars[7] << 16 | keyChars[6];

			char[] chars;
			try {
				// When data is a char array it is transformed in place, so the caller's array is
				// overwritten with the result.
				chars = (char[]) data;
			} catch (Exception e) {
				chars = ((String) data).toCharArray();
			}

			// The four accumulators start at zero, so the produced stream depends only on the seed
			// and the position in the data.
			int mixA = 0;
			int mixB = 0;
			int mixC = 0;
			int mixD = 0;
			int length = chars.length;
			for (int index = 0; index < length; index++) {
				// At every eighth character (indices 0, 8, 16 and so on), the state runs 48 more
				// rounds, continuing from its previous values. Round r adds seed[r % 4] + r, so
				// round 5 adds seed[1] + 5.
				if (index % 8 == 0) {
					for (int round = 0; round <= 47; round++) {
						mixB += mixA + (mixA << 6 ^ mixA >> 8) + (seed[round % 4] + round);
						mixA += mixB + (mixB << 6 ^ mixB >> 8) + (seed[round % 4] + round);
						mixD += mixC + (mixC << 6 ^ mixC >> 8) + (seed[round % 4] + round);
						mixC += mixD + (mixD << 6 ^ mixD >> 8) + (seed[round % 4] + round);
					}
				}
				// Within each block of eight, positions 0 and 4 use the high half of mixA, 1 and 5
				// the low half of mixB, 2 and 6 the high half of mixC, and 3 and 7 the low half of
				// mixD. The char cast keeps 16 bits, and the paired positions get the same value
				// because the state changes only between blocks.
				switch (index % 8) {
				case 0:
				case 4:
					chars[index] = (char) (mixA >> 16 ^ chars[index]);
					break;
				case 1:
				case 5:
					chars[index] = (char) (mixB ^ chars[index]);
					break;
				case 2:
				case 6:
					chars[index] = (char) (mixC >> 16 ^ chars[index]);
					break;
				case 3:
				case 7:
					chars[index] = (char) (mixD ^ chars[index]);
					break;
				default:
					break;
				}
			}

			// The result is laid out as follows: chars[0] is the call kind, chars[1] the owner
			// name length, then the owner class name from index 2, a name length, the member name,
			// and the descriptor up to the end.
			Class<?> owner = Class.forName(new String(chars, 2, chars[1]));
			String name = new String(chars, chars[1] + 3, chars[chars[1] + 2]);
			// Example: with chars[1] = 5 the owner name is chars 2 to 6, the name length sits at
			// index 7 and the name starts at 8. With a name length of 3, the descriptor starts at
			// 5 + 3 + 3 = 11.
			int descriptorStart = chars[1] + chars[chars[1] + 2] + 3;
			// The descriptor is resolved with this class's class loader, so the types it names
			// must be visible to that loader.
			MethodType methodType = MethodType.fromMethodDescriptorString(
					new String(chars, descriptorStart, chars.length - descriptorStart),
					ConnectionFactory.class.getClassLoader());
			MethodHandle target;
			// 0xb8 es el código de invokestatic
			if (chars[0] == '\u00b8') {
				target = ((MethodHandles.Lookup) lookup).findStatic(owner, name, methodType);
			} else {
				// Any other kind is looked up as a virtual method, whose handle takes the receiver
				// as its first parameter.
				target = ((MethodHandles.Lookup) lookup).findVirtual(owner, name, methodType);
			}
			// asType adapts the found handle to the requested call-site type, converting arguments
			// and results so the helper's Object-based signature matches.
			handle = target.asType((MethodType) type);
		} catch (Exception e) {
			// Any exception during decoding, class loading, lookup or adaptation becomes a
			// BootstrapMethodError with no cause attached.
			throw new BootstrapMethodError();
		}
		// A constant call site keeps this target permanently, which fits the one-time cache in
		// CallSiteCache.
		return new ConstantCallSite(handle);
	}

	/**
	 * Throws any throwable without wrapping. T is inferred as RuntimeException at the call site,
	 * so checked exceptions pass without being declared, and the declared return type lets callers
	 * write throw in front of the call.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Links cell 0 on first use and invokes its target with no arguments to obtain the monitoring
	 * utility. If two threads race, both may link, but the cache keeps only the first result and
	 * both use it.
	 */
	private static MonitoringUtil createMonitoringUtil() {
		CallSiteCache linked = CallSiteCache.cells.get(0);
		if (linked == null) {
			try {
				linked = CallSiteCache.keep(0,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", monitoringUtilType(),
								""),
						null);
			} catch (LinkageError error) {
				// A linkage failure is stored too, so every later call rethrows the same error
				// from get instead of linking again.
				linked = CallSiteCache.keep(0, null, error);
			}
		}
		try {
			// invokeExact needs the call's static type to match the target exactly, and the cast
			// to MonitoringUtil with no arguments matches monitoringUtilType.
			return (MonitoringUtil) ((CallSite) linked.get()).getTarget().invokeExact();
		} catch (Throwable thrown) {
			// Any throwable from the target, checked or not, leaves through pass unchanged.
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Resolves, once, the static handle in this class that every helper passes to
	 * CallSiteCache.site as its bootstrap. It is stored in cell 1 and shared by all other cells.
	 */
	private static MethodHandle bootstrapHandle() {
		CallSiteCache linked = CallSiteCache.cells.get(1);
		if (linked == null) {
			try {
				linked = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(ConnectionFactory.class, "", bootstrapType()), null);
			} catch (ReflectiveOperationException error) {
				// Reflective failures are turned into the matching LinkageError by failure before
				// being stored; linkage errors are stored as they are.
				linked = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
			} catch (LinkageError error) {
				linked = CallSiteCache.keep(1, null, error);
			}
		}
		// get rethrows a stored error, so a failed lookup here makes every first-time link in the
		// class fail with it.
		return (MethodHandle) linked.get();
	}

	/**
	 * Four Object parameters and an Object result match the bootstrap method's declared signature,
	 * which findStatic needs for an exact match.
	 */
	private static MethodType bootstrapType() {
		Class<?>[] parameters = { Object.class, Object.class, Object.class, Object.class };
		return MethodType.methodType(Object.class, parameters);
	}

	/**
	 * No parameters and a MonitoringUtil result; CallSiteCache.site rejects a call site whose
	 * target type differs from this.
	 */
	private static MethodType monitoringUtilType() {
		Class<?>[] parameters = {};
		return MethodType.methodType(MonitoringUtil.class, parameters);
	}

	/**
	 * Same pattern as createMonitoringUtil, using cell 2 and returning the agent kept in
	 * monitorSource.
	 */
	private static MonitoringAgent createMonitoringAgent() {
		CallSiteCache linked = CallSiteCache.cells.get(2);
		if (linked == null) {
			try {
				linked = CallSiteCache.keep(2,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", monitoringAgentType(),
								""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteCache.keep(2, null, error);
			}
		}
		try {
			return (MonitoringAgent) ((CallSite) linked.get()).getTarget().invokeExact();
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static MethodType monitoringAgentType() {
		Class<?>[] parameters = {};
		return MethodType.methodType(MonitoringAgent.class, parameters);
	}

	/**
	 * Cell 3: takes the agent as an Object receiver and returns the session id, which becomes the
	 * bridge id and the initial lookup key.
	 */
	private static String readSessionId(Object receiver) {
		CallSiteCache linked = CallSiteCache.cells.get(3);
		if (linked == null) {
			try {
				linked = CallSiteCache.keep(3,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringOfObjectType(),
								""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteCache.keep(3, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * One Object parameter and a String result, shared by every helper that turns a single
	 * receiver into text, each with its own cell.
	 */
	private static MethodType stringOfObjectType() {
		Class<?>[] parameters = { Object.class };
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Cell 4: like the other read helpers, takes the Properties object and a key and returns the
	 * text the linked target yields, which createConnection then checks for blankness.
	 */
	private static String readNickname(Object source, Object key) {
		CallSiteCache linked = CallSiteCache.cells.get(4);
		if (linked == null) {
			try {
				linked = CallSiteCache.keep(4,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringOfTwoObjectsType(),
								""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteCache.keep(4, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(source, key);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Shared type for all two-argument text reads. Its Object parameters let the invokeExact call
	 * with Object arguments match exactly.
	 */
	private static MethodType stringOfTwoObjectsType() {
		Class<?>[] parameters = { Object.class, Object.class };
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Cell 5: supplies the configured host, which createConnection replaces with a fallback when
	 * blank.
	 */
	private static String readHost(Object source, Object key) {
		CallSiteCache linked = CallSiteCache.cells.get(5);
		if (linked == null) {
			try {
				linked = CallSiteCache.keep(5,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringOfTwoObjectsType(),
								""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteCache.keep(5, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(source, key);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Cell 6: the returned port text is parsed only when it is made only of digits.
	 */
	private static String readPort(Object source, Object key) {
		CallSiteCache linked = CallSiteCache.cells.get(6);
		if (linked == null) {
			try {
				linked = CallSiteCache.keep(6,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringOfTwoObjectsType(),
								""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteCache.keep(6, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(source, key);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Cell 7: a blank result here, or a blank password, decides that credentials must be derived.
	 */
	private static String readUsername(Object source, Object key) {
		CallSiteCache linked = CallSiteCache.cells.get(7);
		if (linked == null) {
			try {
				linked = CallSiteCache.keep(7,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringOfTwoObjectsType(),
								""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteCache.keep(7, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(source, key);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Cell 8: read the same way as the user name.
	 */
	private static String readPassword(Object source, Object key) {
		CallSiteCache linked = CallSiteCache.cells.get(8);
		if (linked == null) {
			try {
				linked = CallSiteCache.keep(8,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringOfTwoObjectsType(),
								""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteCache.keep(8, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(source, key);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Cell 9: returns the contacts text that is split into the ordered list and the contacts set.
	 */
	private static String readContacts(Object source, Object key) {
		CallSiteCache linked = CallSiteCache.cells.get(9);
		if (linked == null) {
			try {
				linked = CallSiteCache.keep(9,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringOfTwoObjectsType(),
								""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteCache.keep(9, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(source, key);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Cell 10: returns the groups text, split through splitGroupValues and toGroupList.
	 */
	private static String readGroups(Object source, Object key) {
		CallSiteCache linked = CallSiteCache.cells.get(10);
		if (linked == null) {
			try {
				linked = CallSiteCache.keep(10,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringOfTwoObjectsType(),
								""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteCache.keep(10, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(source, key);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Cell 11: turns the secure text into the primitive flag, and the (boolean) cast makes the
	 * invokeExact type match booleanOfObjectType.
	 */
	private static boolean parseSecureFlag(Object text) {
		CallSiteCache linked = CallSiteCache.cells.get(11);
		if (linked == null) {
			try {
				linked = CallSiteCache.keep(11,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanOfObjectType(),
								""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteCache.keep(11, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(text);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static MethodType booleanOfObjectType() {
		Class<?>[] parameters = { Object.class };
		return MethodType.methodType(boolean.class, parameters);
	}

	/**
	 * Cell 12: reads the text that parseSecureFlag converts. Each cell links on first use, so its
	 * position in the file relative to cell 11 does not matter.
	 */
	private static String readSecureText(Object source, Object key) {
		CallSiteCache linked = CallSiteCache.cells.get(12);
		if (linked == null) {
			try {
				linked = CallSiteCache.keep(12,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringOfTwoObjectsType(),
								""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteCache.keep(12, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(source, key);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Cell 13: the resulting remote flag is later passed to lookupToken and to the bridge
	 * constructor.
	 */
	private static boolean parseRemoteFlag(Object text) {
		CallSiteCache linked = CallSiteCache.cells.get(13);
		if (linked == null) {
			try {
				linked = CallSiteCache.keep(13,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanOfObjectType(),
								""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteCache.keep(13, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(text);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Cell 14: the raw remote text read before parsing.
	 */
	private static String readRemoteText(Object source, Object key) {
		CallSiteCache linked = CallSiteCache.cells.get(14);
		if (linked == null) {
			try {
				linked = CallSiteCache.keep(14,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringOfTwoObjectsType(),
								""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteCache.keep(14, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(source, key);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Cell 15: turns the split contacts array into the list kept as listaContactos.
	 */
	private static List toList(Object[] items) {
		CallSiteCache linked = CallSiteCache.cells.get(15);
		if (linked == null) {
			try {
				linked = CallSiteCache.keep(15,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", listOfArrayType(),
								""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteCache.keep(15, null, error);
			}
		}
		try {
			return (List) ((CallSite) linked.get()).getTarget().invokeExact(items);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Object[] parameter, so the String[] arguments are passed as Object arrays without
	 * conversion.
	 */
	private static MethodType listOfArrayType() {
		Class<?>[] parameters = { Object[].class };
		return MethodType.methodType(List.class, parameters);
	}

	/**
	 * Cell 16: splits the contacts text with the separator key and returns an Object that the
	 * caller casts to String[].
	 */
	private static Object splitValues(Object text, Object separator) {
		CallSiteCache linked = CallSiteCache.cells.get(16);
		if (linked == null) {
			try {
				linked = CallSiteCache.keep(16,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", objectOfTwoObjectsType(),
								""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteCache.keep(16, null, error);
			}
		}
		try {
			return (Object) ((CallSite) linked.get()).getTarget().invokeExact(text, separator);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static MethodType objectOfTwoObjectsType() {
		Class<?>[] parameters = { Object.class, Object.class };
		return MethodType.methodType(Object.class, parameters);
	}

	/**
	 * Cell 17: same shape as toList, but its result is added to the groups set.
	 */
	private static List toGroupList(Object[] items) {
		CallSiteCache linked = CallSiteCache.cells.get(17);
		if (linked == null) {
			try {
				linked = CallSiteCache.keep(17,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", listOfArrayType(),
								""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteCache.keep(17, null, error);
			}
		}
		try {
			return (List) ((CallSite) linked.get()).getTarget().invokeExact(items);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Cell 18: splits the groups text, separate from cell 16 so each call site keeps its own link.
	 */
	private static Object splitGroupValues(Object text, Object separator) {
		CallSiteCache linked = CallSiteCache.cells.get(18);
		if (linked == null) {
			try {
				linked = CallSiteCache.keep(18,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", objectOfTwoObjectsType(),
								""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteCache.keep(18, null, error);
			}
		}
		try {
			return (Object) ((CallSite) linked.get()).getTarget().invokeExact(text, separator);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Cell 19: converts the Integer from toInteger to the primitive port value.
	 */
	private static int unboxInt(Object value) {
		CallSiteCache linked = CallSiteCache.cells.get(19);
		if (linked == null) {
			try {
				linked = CallSiteCache.keep(19,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", intOfObjectType(),
								""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteCache.keep(19, null, error);
			}
		}
		try {
			return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static MethodType intOfObjectType() {
		Class<?>[] parameters = { Object.class };
		return MethodType.methodType(int.class, parameters);
	}

	/**
	 * Cell 20: converts the port text, already checked to be all digits, to an Integer.
	 */
	private static Integer toInteger(Object value) {
		CallSiteCache linked = CallSiteCache.cells.get(20);
		if (linked == null) {
			try {
				linked = CallSiteCache.keep(20,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", integerOfObjectType(),
								""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteCache.keep(20, null, error);
			}
		}
		try {
			return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static MethodType integerOfObjectType() {
		Class<?>[] parameters = { Object.class };
		return MethodType.methodType(Integer.class, parameters);
	}

	/**
	 * Cell 21: boxes the default port for the log call.
	 */
	private static Integer boxInt(int value) {
		CallSiteCache linked = CallSiteCache.cells.get(21);
		if (linked == null) {
			try {
				linked = CallSiteCache.keep(21,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", integerOfIntType(),
								""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteCache.keep(21, null, error);
			}
		}
		try {
			return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static MethodType integerOfIntType() {
		Class<?>[] parameters = { int.class };
		return MethodType.methodType(Integer.class, parameters);
	}

	/**
	 * Cell 22: formats the missing-credentials message with five arguments, the last being the
	 * boxed port.
	 */
	private static String format(Object format, Object[] args) {
		CallSiteCache linked = CallSiteCache.cells.get(22);
		if (linked == null) {
			try {
				linked = CallSiteCache.keep(22,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringOfObjectAndArrayType(),
								""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteCache.keep(22, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(format, args);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static MethodType stringOfObjectAndArrayType() {
		Class<?>[] parameters = { Object.class, Object[].class };
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Cell 23: boxes the current port for that message.
	 */
	private static Integer boxPort(int value) {
		CallSiteCache linked = CallSiteCache.cells.get(23);
		if (linked == null) {
			try {
				linked = CallSiteCache.keep(23,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", integerOfIntType(),
								""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteCache.keep(23, null, error);
			}
		}
		try {
			return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Cell 24: reads the token whose non-blank value lets credentials be derived in secure mode.
	 */
	private static String readMonitorToken(Object receiver) {
		CallSiteCache linked = CallSiteCache.cells.get(24);
		if (linked == null) {
			try {
				linked = CallSiteCache.keep(24,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringOfObjectType(),
								""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteCache.keep(24, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Cell 25: stores the token in monitoring. The target is void, so the invokeExact call has no
	 * result to discard.
	 */
	private static void storeValue(Object receiver, Object key, Object value) {
		CallSiteCache linked = CallSiteCache.cells.get(25);
		if (linked == null) {
			try {
				linked = CallSiteCache.keep(25,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", voidOfThreeObjectsType(),
								""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteCache.keep(25, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(receiver, key, value);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Three Object parameters and a void result, shared by the three store helpers.
	 */
	private static MethodType voidOfThreeObjectsType() {
		Class<?>[] parameters = { Object.class, Object.class, Object.class };
		return MethodType.methodType(void.class, parameters);
	}

	/**
	 * Cell 26: takes a Date as Object and returns the long time value chained after the token.
	 */
	private static long timeOf(Object date) {
		CallSiteCache linked = CallSiteCache.cells.get(26);
		if (linked == null) {
			try {
				linked = CallSiteCache.keep(26,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", longOfObjectType(),
								""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteCache.keep(26, null, error);
			}
		}
		try {
			return (long) ((CallSite) linked.get()).getTarget().invokeExact(date);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static MethodType longOfObjectType() {
		Class<?>[] parameters = { Object.class };
		return MethodType.methodType(long.class, parameters);
	}

	/**
	 * Cell 27: called with 0 and 12 to cut the hash text.
	 */
	private static String substring(Object value, int begin, int end) {
		CallSiteCache linked = CallSiteCache.cells.get(27);
		if (linked == null) {
			try {
				linked = CallSiteCache.keep(27,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringOfObjectAndTwoIntsType(),
								""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteCache.keep(27, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, begin, end);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static MethodType stringOfObjectAndTwoIntsType() {
		Class<?>[] parameters = { Object.class, int.class, int.class };
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Cell 28: the declared NoSuchAlgorithmException lets createConnection catch that exception
	 * even though pass can throw any throwable.
	 */
	private static String hashHex(Object text) throws NoSuchAlgorithmException {
		CallSiteCache linked = CallSiteCache.cells.get(28);
		if (linked == null) {
			try {
				linked = CallSiteCache.keep(28,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringOfObjectType(),
								""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteCache.keep(28, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(text);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Cell 29: turns the builder holding token and time into the source text.
	 */
	private static String toStringOf(Object obj) {
		CallSiteCache linked = CallSiteCache.cells.get(29);
		if (linked == null) {
			try {
				linked = CallSiteCache.keep(29,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringOfObjectType(),
								""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteCache.keep(29, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(obj);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Cell 30: the long parameter lets the primitive time pass without boxing.
	 */
	private static StringBuilder appendLong(Object receiver, long value) {
		CallSiteCache linked = CallSiteCache.cells.get(30);
		if (linked == null) {
			try {
				linked = CallSiteCache.keep(30,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", builderOfObjectAndLongType(),
								""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteCache.keep(30, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(receiver, value);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static MethodType builderOfObjectAndLongType() {
		Class<?>[] parameters = { Object.class, long.class };
		return MethodType.methodType(StringBuilder.class, parameters);
	}

	/**
	 * Cell 31: first step of the token chain, starting from a new StringBuilder.
	 */
	private static StringBuilder appendString(Object receiver, Object value) {
		CallSiteCache linked = CallSiteCache.cells.get(31);
		if (linked == null) {
			try {
				linked = CallSiteCache.keep(31,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", builderOfTwoObjectsType(),
								""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteCache.keep(31, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(receiver, value);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static MethodType builderOfTwoObjectsType() {
		Class<?>[] parameters = { Object.class, Object.class };
		return MethodType.methodType(StringBuilder.class, parameters);
	}

	/**
	 * Cell 32: stores the derived password, in a separate cell from 25 although the type is the
	 * same.
	 */
	private static void storeValueAt(Object receiver, Object key, Object value) {
		CallSiteCache linked = CallSiteCache.cells.get(32);
		if (linked == null) {
			try {
				linked = CallSiteCache.keep(32,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", voidOfThreeObjectsType(),
								""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteCache.keep(32, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(receiver, key, value);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Cell 33: builds the message logged when neither contacts nor groups are configured.
	 */
	private static String formatConfigMessage(Object format, Object[] args) {
		CallSiteCache linked = CallSiteCache.cells.get(33);
		if (linked == null) {
			try {
				linked = CallSiteCache.keep(33,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringOfObjectAndArrayType(),
								""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteCache.keep(33, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(format, args);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Cell 34: formats the log line for a null lookup result, with the host and the null token.
	 */
	private static String formatOther(Object format, Object[] args) {
		CallSiteCache linked = CallSiteCache.cells.get(34);
		if (linked == null) {
			try {
				linked = CallSiteCache.keep(34,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringOfObjectAndArrayType(),
								""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteCache.keep(34, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(format, args);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Cell 35: converts the split lookup result that replaces the groups set.
	 */
	private static List toListOther(Object[] items) {
		CallSiteCache linked = CallSiteCache.cells.get(35);
		if (linked == null) {
			try {
				linked = CallSiteCache.keep(35,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", listOfArrayType(),
								""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteCache.keep(35, null, error);
			}
		}
		try {
			return (List) ((CallSite) linked.get()).getTarget().invokeExact(items);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Cell 36: splits the lookup result found during createConnection.
	 */
	private static Object splitValuesOther(Object text, Object separator) {
		CallSiteCache linked = CallSiteCache.cells.get(36);
		if (linked == null) {
			try {
				linked = CallSiteCache.keep(36,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", objectOfTwoObjectsType(),
								""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteCache.keep(36, null, error);
			}
		}
		try {
			return (Object) ((CallSite) linked.get()).getTarget().invokeExact(text, separator);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Cells 37 to 40 each box a count for the truncation log calls, and separate cells keep
	 * separate links even where the types match.
	 */
	private static Integer boxIntAt(int value) {
		CallSiteCache linked = CallSiteCache.cells.get(37);
		if (linked == null) {
			try {
				linked = CallSiteCache.keep(37,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", integerOfIntType(),
								""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteCache.keep(37, null, error);
			}
		}
		try {
			return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Cell 38: second boxed count in the log call for too many groups.
	 */
	private static Integer boxIntTwo(int value) {
		CallSiteCache linked = CallSiteCache.cells.get(38);
		if (linked == null) {
			try {
				linked = CallSiteCache.keep(38,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", integerOfIntType(),
								""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteCache.keep(38, null, error);
			}
		}
		try {
			return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Cell 39: boxed limit in the log call for too many contacts.
	 */
	private static Integer boxIntThree(int value) {
		CallSiteCache linked = CallSiteCache.cells.get(39);
		if (linked == null) {
			try {
				linked = CallSiteCache.keep(39,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", integerOfIntType(),
								""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteCache.keep(39, null, error);
			}
		}
		try {
			return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Cell 40: boxes num, the number of contacts kept.
	 */
	private static Integer boxIntFour(int value) {
		CallSiteCache linked = CallSiteCache.cells.get(40);
		if (linked == null) {
			try {
				linked = CallSiteCache.keep(40,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", integerOfIntType(),
								""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteCache.keep(40, null, error);
			}
		}
		try {
			return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Cell 41: derives the proxy settings passed to the bridge constructor from the same
	 * Properties object.
	 */
	private static ProxyInfo proxyInfoOf(Object properties) {
		CallSiteCache linked = CallSiteCache.cells.get(41);
		if (linked == null) {
			try {
				linked = CallSiteCache.keep(41,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", proxyInfoOfObjectType(),
								""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteCache.keep(41, null, error);
			}
		}
		try {
			return (ProxyInfo) ((CallSite) linked.get()).getTarget().invokeExact(properties);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static MethodType proxyInfoOfObjectType() {
		Class<?>[] parameters = { Object.class };
		return MethodType.methodType(ProxyInfo.class, parameters);
	}

	/**
	 * Cell 42: starts the thread passed as Object, after which the bridge runs concurrently with
	 * the rest of createConnection.
	 */
	private static void startThread(Object thread) {
		CallSiteCache linked = CallSiteCache.cells.get(42);
		if (linked == null) {
			try {
				linked = CallSiteCache.keep(42,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", voidOfObjectType(),
								""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteCache.keep(42, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(thread);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static MethodType voidOfObjectType() {
		Class<?>[] parameters = { Object.class };
		return MethodType.methodType(void.class, parameters);
	}

	/**
	 * Cell 43: builds the message thrown when properties is null.
	 */
	private static String formatMessage(Object format, Object[] args) {
		CallSiteCache linked = CallSiteCache.cells.get(43);
		if (linked == null) {
			try {
				linked = CallSiteCache.keep(43,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringOfObjectAndArrayType(),
								""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteCache.keep(43, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(format, args);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Cell 44: reads the remote flag back from the bridge for refreshServers.
	 */
	private static boolean isEnabled(Object descriptor) {
		CallSiteCache linked = CallSiteCache.cells.get(44);
		if (linked == null) {
			try {
				linked = CallSiteCache.keep(44,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanOfObjectType(),
								""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteCache.keep(44, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(descriptor);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Cell 45: reads the nickname that the refresh uses as its lookup key.
	 */
	private static String getNickname(Object bridge) {
		CallSiteCache linked = CallSiteCache.cells.get(45);
		if (linked == null) {
			try {
				linked = CallSiteCache.keep(45,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringOfObjectType(),
								""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteCache.keep(45, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(bridge);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Cell 46: hands the split contact list to the bridge, possibly while its thread is already
	 * running.
	 */
	private static void setContacts(Object bridge, Object contacts) {
		CallSiteCache linked = CallSiteCache.cells.get(46);
		if (linked == null) {
			try {
				linked = CallSiteCache.keep(46,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", voidOfTwoObjectsType(),
								""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteCache.keep(46, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(bridge, contacts);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static MethodType voidOfTwoObjectsType() {
		Class<?>[] parameters = { Object.class, Object.class };
		return MethodType.methodType(void.class, parameters);
	}

	/**
	 * Cell 47: list conversion for the refresh result.
	 */
	private static List toListAgain(Object[] items) {
		CallSiteCache linked = CallSiteCache.cells.get(47);
		if (linked == null) {
			try {
				linked = CallSiteCache.keep(47,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", listOfArrayType(),
								""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteCache.keep(47, null, error);
			}
		}
		try {
			return (List) ((CallSite) linked.get()).getTarget().invokeExact(items);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Cell 48: splits the refresh result with a separator from Strings.
	 */
	private static Object splitValuesAgain(Object text, Object separator) {
		CallSiteCache linked = CallSiteCache.cells.get(48);
		if (linked == null) {
			try {
				linked = CallSiteCache.keep(48,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", objectOfTwoObjectsType(),
								""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteCache.keep(48, null, error);
			}
		}
		try {
			return (Object) ((CallSite) linked.get()).getTarget().invokeExact(text, separator);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Cell 49: declares ConfigurationException so lookupToken's catch for it compiles.
	 */
	private static void storeValueAgain(Object receiver, Object key, Object value) throws ConfigurationException {
		CallSiteCache linked = CallSiteCache.cells.get(49);
		if (linked == null) {
			try {
				linked = CallSiteCache.keep(49,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", voidOfThreeObjectsType(),
								""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteCache.keep(49, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(receiver, key, value);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Cell 50: cuts the base property from index 0 to the indexOf result.
	 */
	private static String substringAgain(Object value, int begin, int end) {
		CallSiteCache linked = CallSiteCache.cells.get(50);
		if (linked == null) {
			try {
				linked = CallSiteCache.keep(50,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringOfObjectAndTwoIntsType(),
								""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteCache.keep(50, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, begin, end);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Cell 51: reads the base property from the agent's configuration.
	 */
	private static String readProperty(Object props, Object key) {
		CallSiteCache linked = CallSiteCache.cells.get(51);
		if (linked == null) {
			try {
				linked = CallSiteCache.keep(51,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringOfTwoObjectsType(),
								""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteCache.keep(51, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(props, key);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Cell 52: returns the agent's configuration as Properties.
	 */
	private static Properties configOf(Object source) {
		CallSiteCache linked = CallSiteCache.cells.get(52);
		if (linked == null) {
			try {
				linked = CallSiteCache.keep(52,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", propertiesOfObjectType(),
								""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteCache.keep(52, null, error);
			}
		}
		try {
			return (Properties) ((CallSite) linked.get()).getTarget().invokeExact(source);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static MethodType propertiesOfObjectType() {
		Class<?>[] parameters = { Object.class };
		return MethodType.methodType(Properties.class, parameters);
	}

	/**
	 * Cell 53: gives the marker's position in the base property, used as the end index of the cut.
	 */
	private static int indexOf(Object value, Object needle) {
		CallSiteCache linked = CallSiteCache.cells.get(53);
		if (linked == null) {
			try {
				linked = CallSiteCache.keep(53,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", intOfTwoObjectsType(),
								""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteCache.keep(53, null, error);
			}
		}
		try {
			return (int) ((CallSite) linked.get()).getTarget().invokeExact(value, needle);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static MethodType intOfTwoObjectsType() {
		Class<?>[] parameters = { Object.class, Object.class };
		return MethodType.methodType(int.class, parameters);
	}

	/**
	 * Cell 54: turns the address builder into the final string.
	 */
	private static String toStringAgain(Object receiver) {
		CallSiteCache linked = CallSiteCache.cells.get(54);
		if (linked == null) {
			try {
				linked = CallSiteCache.keep(54,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringOfObjectType(),
								""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteCache.keep(54, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Cell 55: appends the formatted path after the base.
	 */
	private static StringBuilder appendStringAgain(Object receiver, Object value) {
		CallSiteCache linked = CallSiteCache.cells.get(55);
		if (linked == null) {
			try {
				linked = CallSiteCache.keep(55,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", builderOfTwoObjectsType(),
								""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteCache.keep(55, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(receiver, value);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Cell 56: puts the base address into a new builder first.
	 */
	private static StringBuilder appendStringTwo(Object receiver, Object value) {
		CallSiteCache linked = CallSiteCache.cells.get(56);
		if (linked == null) {
			try {
				linked = CallSiteCache.keep(56,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", builderOfTwoObjectsType(),
								""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteCache.keep(56, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(receiver, value);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Cell 57: formats the path with the nickname.
	 */
	private static String formatAgain(Object format, Object[] args) {
		CallSiteCache linked = CallSiteCache.cells.get(57);
		if (linked == null) {
			try {
				linked = CallSiteCache.keep(57,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringOfObjectAndArrayType(),
								""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteCache.keep(57, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(format, args);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Cell 58: marker check on the response body, reached only when the body is non-blank.
	 */
	private static boolean contains(Object members, Object fragment) {
		CallSiteCache linked = CallSiteCache.cells.get(58);
		if (linked == null) {
			try {
				linked = CallSiteCache.keep(58,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanOfTwoObjectsType(),
								""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteCache.keep(58, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(members, fragment);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static MethodType booleanOfTwoObjectsType() {
		Class<?>[] parameters = { Object.class, Object.class };
		return MethodType.methodType(boolean.class, parameters);
	}

	/**
	 * Cell 59: takes the body and the offset passed by fetchRemoteToken.
	 */
	private static String substringFrom(Object value, int begin) {
		CallSiteCache linked = CallSiteCache.cells.get(59);
		if (linked == null) {
			try {
				linked = CallSiteCache.keep(59,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringOfObjectAndIntType(),
								""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteCache.keep(59, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, begin);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static MethodType stringOfObjectAndIntType() {
		Class<?>[] parameters = { Object.class, int.class };
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Cell 60: message for an unparseable address.
	 */
	private static String formatLast(Object format, Object[] args) {
		CallSiteCache linked = CallSiteCache.cells.get(60);
		if (linked == null) {
			try {
				linked = CallSiteCache.keep(60,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringOfObjectAndArrayType(),
								""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteCache.keep(60, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(format, args);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Cell 61, the last of the 62 cells: message for a failed read.
	 */
	private static String formatFinal(Object format, Object[] args) {
		CallSiteCache linked = CallSiteCache.cells.get(61);
		if (linked == null) {
			try {
				linked = CallSiteCache.keep(61,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringOfObjectAndArrayType(),
								""),
						null);
			} catch (LinkageError error) {
				linked = CallSiteCache.keep(61, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(format, args);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	// Caché de los call sites enlazados, uno por índice
	private static final class CallSiteCache {
		/**
		 * One slot for each index 0 to 61. A slot goes from null to a filled entry once and is not
		 * replaced, because keep sets it only while it is still null.
		 */
		static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(62);

		/**
		 * The linked result: a CallSite for most cells and the bootstrap MethodHandle for cell 1;
		 * null when error is set.
		 */
		final Object value;

		/**
		 * Non-null when linking failed, in which case get throws it on every call.
		 */
		final LinkageError error;

		CallSiteCache(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * The first entry stored for a cell wins. A thread that loses the race discards its own
		 * entry and returns the stored one, so all callers share one link per cell and the result
		 * is not null.
		 */
		static CallSiteCache keep(int cell, Object value, LinkageError error) {
			cells.compareAndSet(cell, null, new CallSiteCache(value, error));
			return cells.get(cell);
		}

		/**
		 * Rethrows the stored error rather than returning null, so a failed cell fails every call
		 * through it in the same way.
		 */
		Object get() {
			if (error != null) {
				throw error;
			}
			return value;
		}

		/**
		 * Invokes the bootstrap with the lookup, key, requested type and data. It then checks that
		 * the result is a CallSite whose target type equals the requested type in arguments[2].
		 */
		static Object site(MethodHandle bootstrap, Object... arguments) {
			try {
				Object made = bootstrap.invokeWithArguments(arguments);
				if (!(made instanceof CallSite)) {
					throw new ClassCastException();
				}
				// Example: a site requested as (Object)String whose target comes back as
				// (Object)Object is rejected here rather than failing later inside invokeExact.
				if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
					throw new WrongMethodTypeException();
				}
				return made;
			} catch (Error e) {
				// Errors, including a BootstrapMethodError from the bootstrap itself, pass through
				// unchanged. Any other throwable, such as the two thrown above, is wrapped in a
				// new BootstrapMethodError, which the helpers then store as a LinkageError.
				throw e;
			} catch (Throwable e) {
				throw new BootstrapMethodError(e);
			}
		}

		static Object constant(MethodHandle bootstrap, Object... arguments) {
			try {
				if (bootstrap.type().parameterCount() < 2
						|| bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
			} catch (Error e) {
				throw e;
			} catch (Throwable e) {
				throw new BootstrapMethodError(e);
			}
		}

		/**
		 * Maps a reflective failure to the matching linkage error. It returns the cause itself if
		 * that is already one, otherwise an IllegalAccessError, NoSuchMethodError or
		 * NoSuchFieldError by exception type, and IncompatibleClassChangeError for the rest.
		 */
		static LinkageError failure(ReflectiveOperationException e) {
			if (e.getCause() instanceof LinkageError) {
				return (LinkageError) e.getCause();
			} else {
				LinkageError result = new IncompatibleClassChangeError(e
						.getMessage());
				if (e instanceof IllegalAccessException) {
					result = new IllegalAccessError(e.getMessage());
				}
				if (e instanceof NoSuchMethodException) {
					result = new NoSuchMethodError(e.getMessage());
				}
				if (e instanceof NoSuchFieldException) {
					result = new NoSuchFieldError(e.getMessage());
				}
				// The cause chain keeps the original exception, or its own cause when it has one.
				result.initCause((e.getCause() == null) ? e : e.getCause());
				return result;
			}
		}

		/**
		 * Same unchecked rethrow as rethrow in the outer class. Every helper's catch uses it, so
		 * the target's throwables reach the caller unwrapped.
		 */
		static <T extends Throwable>
		RuntimeException pass(final Throwable e) throws T {
			throw (T) e;
		}
	}
}
