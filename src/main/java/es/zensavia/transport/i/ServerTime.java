/*
 * Tracks a server clock as a volatile Date. The constructor seeds it from a millisecond long read
 * through configuration. readHeader later replaces it with the date header of a JAX-WS response,
 * shifted between two zones. checkDrift throws IllegalStateException when a requested date lies
 * more than the tolerance behind that clock, and advance feeds a long taken from the clock plus
 * the refresh interval back into it. Calls on dates, zones and configuration go through private
 * static helpers; each links a CallSite via bootstrap on first use and caches it, or its
 * LinkageError, in its own numbered Linkage.cells slot for reuse.
 */
package es.zensavia.transport.i;

import org.apache.commons.configuration.Configuration;
import es.zensavia.transport.a.TransportConfig;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.xml.ws.BindingProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerTime{

	
	private static final Logger LOG = LoggerFactory.getLogger(ServerTime.class);

	/**
	 * Set by the constructor and replaced by readHeader only after a successful parse, so a failed
	 * read keeps the previous value. checkDrift skips its test while this is null. volatile makes
	 * a replacement by one thread visible to readers on others.
	 */
	private volatile Date serverTime = null;
	/**
	 * Default 24*60*60*1000 = 86,400,000 ms, one day. Field initialisers run before the
	 * constructor body, so this value is what the constructor passes to getLong as the second
	 * argument.
	 */
	private long tolerance = 24*60*60*1000;
	
	/**
	 * This 120,000 ms value is overwritten by the constructor, whose own fallback is 5*60 seconds,
	 * so the effective default becomes 300,000 ms.
	 */
	private long refreshInterval = 2*60*1000;
    
    
	/**
	 * Private so that only the byte constructor below can build an instance. It reads the initial
	 * clock and both limits once.
	 */
	private ServerTime() {		

		LOG.debug(Strings.q(""));
		SimpleDateFormat ft = new SimpleDateFormat(Strings.q(""));

		// The initial clock is a millisecond long read from a configuration built from
		// environment(). If linking or reading fails, the exception propagates out of construction
		// unchanged.
		Configuration c = toConfiguration(environment());
		this.serverTime = new Date(readLong(c, Strings.q("")));
		TransportConfig server = TransportConfig.getInstance();
		
		this.tolerance = server.getLong(Strings.q(""), tolerance);
		// The setting is read in seconds and scaled to milliseconds: 300 gives 300,000 ms. The
		// product is computed in int, so settings above 2,147,483 seconds overflow before being
		// widened to long.
		this.refreshInterval = 1000*server.getInt(Strings.q(""), 5*60);
		// formatTime returns the rendered clock as a String, and boxLong and boxDelay return Long
		// objects so the two limits can be passed to the varargs logger call.
		LOG.debug(Strings.q(""), formatTime( ft, serverTime), boxLong( tolerance), boxDelay(refreshInterval));
	}

	/**
	 * Package-private so InstanceHolder can call it; the byte argument only selects this overload
	 * and is otherwise ignored.
	 */
	ServerTime(byte unused) {
		this();
	}
	
	
    /**
     * Returns whatever the slot 7 call site yields; later calls reuse the site cached on the first
     * call.
     */
    public static ServerTime instance(){
        return instanceHolder();
    }

		
    //Obtener hora actual
	
	public final Date getServerTime(){
    	// Returns the stored Date reference itself, not a copy, so changes a caller makes to it
    	// also change the clock seen by checkDrift and advance.
    	return serverTime;
    }

    // Rechaza la hora pedida si queda por detrás de la hora del servidor más de la tolerancia
	
	public final void checkDrift(Date uDate) {
	
        // The debug line is built before the null check, so both dates are formatted even when the
        // comparison is skipped.
        SimpleDateFormat format = new SimpleDateFormat(Texts.l(""));
        LOG.debug(Texts.l(""), formatRequested(format,  uDate), formatCurrent(format,  serverTime));
        
        // With no server clock there is nothing to compare against, so every date passes.
        if (serverTime == null) {
            return;
        }
        
        // Positive when the requested date is earlier than the clock. A later date gives a
        // negative value, which never exceeds a non-negative tolerance.
        long timeToReference =  dateMillis(serverTime) - millisOf(uDate);
        
        // Example: with the one-day tolerance of 86,400,000 ms, a clock 90,000,000 ms past the
        // requested date throws. A gap of exactly 86,400,000 passes, because the test is strict.
        if (timeToReference > tolerance) {
        	
            // The message is built from a format key plus both dates, rendered with the same
            // SimpleDateFormat used for the debug line.
            throw new IllegalStateException(formatMessage(Texts.l(""), new Object[]{formatRequestedMessage(format,  uDate), formatCurrentMessage(format,  serverTime)}));
            
        }
    }

	// Lee la cabecera de fecha de la respuesta y la guarda como hora del servidor
	public final boolean readHeader(BindingProvider port){
        
		// Any failure lands in the catch blocks, which log it and return false with serverTime
		// unchanged. This includes a missing nested map (NullPointerException), a missing or empty
		// header list, and a value of an unexpected type.
		try {

			// The response context is read as a map whose entry under the first key is itself a
			// map from header names to lists of values.
			Map<String,Object> httpHeaders = (Map<String,Object>) port.getResponseContext();
            httpHeaders = (Map<String,Object>) httpHeaders.get(Strings.q(""));
            
            List<String> dateHeader = (List<String>) httpHeaders.get(Strings.q(""));
            // Only the first value of the header is used; any further values are ignored.
            String dateHeaderStr = dateHeader.get(0);
            LOG.debug(Strings.q(""),dateHeaderStr);
            
            // Locale.US fixes English day and month names for parsing, whatever the JVM's default
            // locale is.
            SimpleDateFormat rfc7231Dateformat = new SimpleDateFormat( Strings.q(""), Locale.US);
            // A parse failure comes back as the original ParseException, because pass rethrows it
            // unwrapped, and takes the first catch branch.
            Date serverDate = parseDate(rfc7231Dateformat, dateHeaderStr);
            
            	// The parsed instant is placed in the zone from systemZone, its wall-clock time is
            	// kept, and that wall time is re-read in the zone from defaultZone. For example,
            	// 11:00 at UTC+1 re-read as 11:00 UTC moves the stored instant one hour later.
            	LocalDateTime dateAsLocal = zonedToLocal(instantToZoned(dateToInstant(serverDate), systemZone()));
                serverDate = instantToDate(zonedToInstant(localToZoned(dateAsLocal, defaultZone())));
            
                Configuration configuration = configurationOf(environmentCopy());
                // A boolean call taking the configuration, the millisecond value and a key is made
                // first. Only when it returns false is the value handed to the second call of the
                // same shape, whose result is discarded.
                if (!isUnset(configuration, millis(serverDate), Strings.q("")))  { 
            	store(configuration, millisOther(serverDate), Strings.q(""));
                }
           
                // The clock is replaced only after parsing, zone conversion and the configuration
                // step have all succeeded.
                serverTime = serverDate;
           
                SimpleDateFormat ft = new SimpleDateFormat( Strings.q(""));
                LOG.debug( Strings.q(""), formatLocal(ft , serverTime));
                // True means a header was parsed and stored as the new clock.
                return true;
            
        } catch (ParseException ex) {
        	// ParseException is logged apart from every other failure. Both branches leave
        	// serverTime as it was and fall through to false.
        	LOG.error( Strings.q(""), ex);
        } catch (Throwable ex) {
        	// Catching Throwable also absorbs Errors, such as a cached LinkageError rethrown by a
        	// helper whose link failed.
        	LOG.error( Strings.q(""), ex);
        }
        
		return false;
    }

	
    // Avanza la hora del servidor el intervalo configurado
    public final void advance(){
        
    	// refreshInterval is copied into a local, so the same value is written to configuration,
    	// added to the clock and logged.
    	long interval  = refreshInterval;
        // The interval is first passed with a key to a configuration obtained from
        // environmentAgain, before the clock is touched.
        storeLong( configurationCopy( environmentAgain()), Texts.l(""), interval);
            // The long given to setTime is a value taken from serverTime plus the interval. With
            // the 300,000 ms default, a value of 1,000,000 becomes 1,300,000.
            setTime(  this.serverTime,  lastMillis(  this.serverTime)+ interval);
        SimpleDateFormat ft = new SimpleDateFormat( Texts.l(""));
        // Logs the interval boxed by boxInterval and the clock rendered by formatLast after the
        // change.
        LOG.debug( Texts.l(""), boxInterval( interval), formatLast(ft ,  this.serverTime));
    }
    
    
    // Descifra el descriptor del método destino y enlaza el call site
    private static Object bootstrap(Object lookup, Object key, Object mt, Object cipher) {
		// Decodes cipher with key into a class name, a member name and a method descriptor, then
		// resolves that member through the given Lookup. It adapts the result to mt and wraps it
		// in a ConstantCallSite; a bad key, layout or lookup ends as BootstrapMethodError.
		MethodHandle target = null;
		char[] data = (char[]) null;
		// The body runs once: it either sets done or throws.
		for (boolean done = false; !done;) {
			try {
				int s0 = 0;
				int s1 = 0;
				int s2 = 0;
				int s3 = 0;
				// Each xor word packs two key chars, the higher-indexed one in the upper 16 bits.
				// The key therefore needs at least eight chars, or indexing fails and becomes a
				// BootstrapMethodError.
				int[] xor = new int[4];
				char[] seed;
				try {
					// A char[] key is used directly; anything else must be a String, or the cast
					// in the catch throws.
					seed = (char[]) key;
				} catch (ClassCastException notArray) {
					seed = ((String) key).toCharArray();
				}
				xor[0] = seed[1] << 16 | seed[0];
				xor[1] = seed[3] << 16 | seed[2];
				xor[2] = seed[5] << 16 | seed[4];
				xor[3] = seed[7] << 16 | seed[6];
				try {
					// A char[] cipher is decoded in place, so passing the same array twice would
					// XOR it back. A String is copied by toCharArray first.
					data = (char[]) cipher;
				} catch (ClassCastException notArray) {
					data = ((String) cipher).toCharArray();
				}
				for (int i = 0; i < data.length; i++) {
					// Every eight chars, the four state words go through 48 more mixing rounds.
					// They are never reset, so each block's keystream depends on every earlier
					// block.
					if ((i % 8 == 0)) {
						for (int j = 0; j <= 47; j++) {
							s1 += s0 + (s0 << 6 ^ s0 >> 8) + (xor[ j % 4]+j);
							s0 += s1 + (s1 << 6 ^ s1 >> 8) + (xor[ j % 4]+j);
							s3 += s2 + (s2 << 6 ^ s2 >> 8) + (xor[ j % 4]+j);
							s2 += s3 + (s3 << 6 ^ s3 >> 8) + (xor[ j % 4]+j);
						}
					}
					// Positions 0 and 4 use bits 16 to 31 of s0, positions 1 and 5 the low 16 bits
					// of s1, positions 2 and 6 bits 16 to 31 of s2, and positions 3 and 7 the low
					// 16 bits of s3; the char cast drops the rest.
					switch (i % 8) {
						case 0:
							data[i] = (char) (data[i] ^ s0 >> 16);
							break;
						case 1:
							data[i] = (char) (data[i] ^ s1);
							break;
						case 2:
							data[i] = (char) (data[i] ^ s2 >> 16);
							break;
						case 3:
							data[i] = (char) (data[i] ^ s3);
							break;
						case 4:
							data[i] = (char) (data[i] ^ s0 >> 16);
							break;
						case 5:
							data[i] = (char) (data[i] ^ s1);
							break;
						case 6:
							data[i] = (char) (data[i] ^ s2 >> 16);
							break;
						case 7:
							data[i] = (char) (data[i] ^ s3);
							break;
					}
				}
				// Decoded layout: data[1] is the class-name length and the class name starts at
				// index 2. The next char gives the member-name length, followed by the member
				// name, then the descriptor to the end. Example: data[1]=5 puts the class at 2..6
				// and the length char at 7; data[7]=3 puts the name at 8..10 and the descriptor
				// from 11.
				Class<?> clazz = Class.forName(new String(data, 2, data[1]));
				// The value 184 resolves a static method; any other value resolves a virtual one.
				switch (data[0]) {
					case 184: // '¸'
						// The descriptor is resolved with ServerTime's class loader, so every type
						// it names must be visible from that loader.
						target = ((MethodHandles.Lookup) lookup).findStatic(clazz, new String(
								data,
								data[1] + 3,
								data[data[1] + 2]),
								MethodType.fromMethodDescriptorString(new String(
										data,
										data[1] + data[data[1] + 2] + 3,
										data.length - (data[1] + data[data[1] + 2] + 3)),
										ServerTime.class.getClassLoader()));
						break;

					default:
						target = ((MethodHandles.Lookup) lookup).findVirtual(clazz, new String(
								data,
								data[1] + 3,
								data[data[1] + 2]),
								MethodType.fromMethodDescriptorString(new String(
										data,
										data[1] + data[data[1] + 2] + 3,
										data.length - (data[1] + data[data[1] + 2] + 3)),
										ServerTime.class.getClassLoader()));
						break;
				}
				// asType adapts the handle to mt, so the site's target type equals the type
				// Linkage.site checks it against.
				target = target.asType((MethodType) mt);
				done = true;
			} catch (Exception ex) {
				// Every Exception becomes a BootstrapMethodError with no cause attached. That
				// covers failed casts, short keys, bad indexes and reflective lookup failures.
				throw new BootstrapMethodError();
			}
		}
		// A ConstantCallSite fixes the target, so each linked helper keeps calling the same
		// member.
		return new ConstantCallSite(target);
	}
	/**
	 * Every call-site helper below follows this pattern. It reads its own slot and, on first use,
	 * links a site through bootstrapHandle with this class's Lookup and its MethodType. keep
	 * stores the site or the LinkageError, and the target is then run with invokeExact.
	 */
	private static long readLong(Object p, Object q) {
		Linkage s = Linkage.cells.get(0);
		// Two threads may both link here; keep stores only the first result, and both continue
		// with that stored entry.
		if (s == null) {
			try {
				s = Linkage.keep(0, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						readLongType(), ""), null);
			} catch (LinkageError error) {
				// A failed link is cached as well, so every later call rethrows the same
				// LinkageError without retrying.
				s = Linkage.keep(0, null, error);
			}
		}
		try {
			// invokeExact needs the static argument and return types, including the (long) cast,
			// to match readLongType exactly.
			return (long) ((CallSite) s.get()).getTarget().invokeExact(p, q);
		} catch (Throwable error) {
			// pass rethrows without wrapping, so checked exceptions from the target reach callers
			// unchanged even though this method declares none.
			throw Linkage.pass(error);
		}
	}
	/**
	 * Slot 1 caches the handle to this class's static four-Object method, which every other slot
	 * passes to Linkage.site as its bootstrap.
	 */
	private static MethodHandle bootstrapHandle() {
		Linkage s = Linkage.cells.get(1);
		if (s == null) {
			try {
				s = Linkage.keep(1, MethodHandles.lookup().findStatic(
						ServerTime.class,
						"",
						bootstrapType()), null);
			} catch (ReflectiveOperationException error) {
				// Reflective exceptions are turned into the matching LinkageError by failure, so
				// they can be cached like the others.
				s = Linkage.keep(1, null, Linkage.failure(error));
			} catch (LinkageError error) {
				s = Linkage.keep(1, null, error);
			}
		}
		// Throws the cached error if the lookup failed.
		return (MethodHandle) s.get();
	}
	/**
	 * Must match bootstrap's four Object parameters and Object return type, or the lookup in
	 * bootstrapHandle fails.
	 */
	private static MethodType bootstrapType() {
		Class<?>[] types = { Object.class, Object.class, Object.class, Object.class };
		return MethodType.methodType(Object.class, types);
	}
	/**
	 * Must match readLong's signature, since Linkage.site rejects a site whose target type
	 * differs.
	 */
	private static MethodType readLongType() {
		Class<?>[] types = { Object.class, Object.class };
		return MethodType.methodType(long.class, types);
	}
	/**
	 * Slot 2, taking one Object and returning a Configuration; used only by the constructor.
	 */
	private static Configuration toConfiguration(Object p) {
		Linkage s = Linkage.cells.get(2);
		if (s == null) {
			try {
				s = Linkage.keep(2, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						configurationType(), ""), null);
			} catch (LinkageError error) {
				s = Linkage.keep(2, null, error);
			}
		}
		try {
			return (Configuration) ((CallSite) s.get()).getTarget().invokeExact(p);
		} catch (Throwable error) {
			throw Linkage.pass(error);
		}
	}
	/**
	 * Shared by toConfiguration, configurationOf and configurationCopy; changing it changes all
	 * three.
	 */
	private static MethodType configurationType() {
		Class<?>[] types = { Object.class };
		return MethodType.methodType(Configuration.class, types);
	}
	/**
	 * Slot 3, taking no arguments and returning a TransportConfig that the constructor passes to
	 * toConfiguration.
	 */
	private static TransportConfig environment() {
		Linkage s = Linkage.cells.get(3);
		if (s == null) {
			try {
				s = Linkage.keep(3, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						environmentType(), ""), null);
			} catch (LinkageError error) {
				s = Linkage.keep(3, null, error);
			}
		}
		try {
			return (TransportConfig) ((CallSite) s.get()).getTarget().invokeExact();
		} catch (Throwable error) {
			throw Linkage.pass(error);
		}
	}
	/**
	 * Shared by environment, environmentCopy and environmentAgain.
	 */
	private static MethodType environmentType() {
		Class<?>[] types = {};
		return MethodType.methodType(TransportConfig.class, types);
	}
	/**
	 * Slot 4; the constructor calls it with its format and the clock and logs the String it
	 * returns.
	 */
	private static String formatTime(Object p, Object q) {
		Linkage s = Linkage.cells.get(4);
		if (s == null) {
			try {
				s = Linkage.keep(4, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						stringPairType(), ""), null);
			} catch (LinkageError error) {
				s = Linkage.keep(4, null, error);
			}
		}
		try {
			return (String) ((CallSite) s.get()).getTarget().invokeExact(p, q);
		} catch (Throwable error) {
			throw Linkage.pass(error);
		}
	}
	/**
	 * Shared by formatTime, formatRequested, formatCurrent, formatRequestedMessage,
	 * formatCurrentMessage, formatLocal and formatLast.
	 */
	private static MethodType stringPairType() {
		Class<?>[] types = { Object.class, Object.class };
		return MethodType.methodType(String.class, types);
	}
	/**
	 * Slot 5, turning a long into a Long for the constructor's log call.
	 */
	private static Long boxLong(long p) {
		Linkage s = Linkage.cells.get(5);
		if (s == null) {
			try {
				s = Linkage.keep(5, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						longBoxType(), ""), null);
			} catch (LinkageError error) {
				s = Linkage.keep(5, null, error);
			}
		}
		try {
			return (Long) ((CallSite) s.get()).getTarget().invokeExact(p);
		} catch (Throwable error) {
			throw Linkage.pass(error);
		}
	}
	/**
	 * Shared by boxLong, boxDelay and boxInterval.
	 */
	private static MethodType longBoxType() {
		Class<?>[] types = { long.class };
		return MethodType.methodType(Long.class, types);
	}
	/**
	 * Slot 6, with the same signature as boxLong but linked separately.
	 */
	private static Long boxDelay(long p) {
		Linkage s = Linkage.cells.get(6);
		if (s == null) {
			try {
				s = Linkage.keep(6, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						longBoxType(), ""), null);
			} catch (LinkageError error) {
				s = Linkage.keep(6, null, error);
			}
		}
		try {
			return (Long) ((CallSite) s.get()).getTarget().invokeExact(p);
		} catch (Throwable error) {
			throw Linkage.pass(error);
		}
	}
	/**
	 * Slot 7, taking no arguments and returning the ServerTime that instance() hands out.
	 */
	private static ServerTime instanceHolder() {
		Linkage s = Linkage.cells.get(7);
		if (s == null) {
			try {
				s = Linkage.keep(7, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						instanceType(), ""), null);
			} catch (LinkageError error) {
				s = Linkage.keep(7, null, error);
			}
		}
		try {
			return (ServerTime) ((CallSite) s.get()).getTarget().invokeExact();
		} catch (Throwable error) {
			throw Linkage.pass(error);
		}
	}
	private static MethodType instanceType() {
		Class<?>[] types = {};
		return MethodType.methodType(ServerTime.class, types);
	}
	/**
	 * Slot 8; its String appears in checkDrift's debug line for the requested date.
	 */
	private static String formatRequested(Object p, Object q) {
		Linkage s = Linkage.cells.get(8);
		if (s == null) {
			try {
				s = Linkage.keep(8, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						stringPairType(), ""), null);
			} catch (LinkageError error) {
				s = Linkage.keep(8, null, error);
			}
		}
		try {
			return (String) ((CallSite) s.get()).getTarget().invokeExact(p, q);
		} catch (Throwable error) {
			throw Linkage.pass(error);
		}
	}
	/**
	 * Slot 9; its String appears in checkDrift's debug line for the clock.
	 */
	private static String formatCurrent(Object p, Object q) {
		Linkage s = Linkage.cells.get(9);
		if (s == null) {
			try {
				s = Linkage.keep(9, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						stringPairType(), ""), null);
			} catch (LinkageError error) {
				s = Linkage.keep(9, null, error);
			}
		}
		try {
			return (String) ((CallSite) s.get()).getTarget().invokeExact(p, q);
		} catch (Throwable error) {
			throw Linkage.pass(error);
		}
	}
	/**
	 * Slot 10; checkDrift subtracts the requested date's long from the long this returns for the
	 * clock.
	 */
	private static long dateMillis(Object p) {
		Linkage s = Linkage.cells.get(10);
		if (s == null) {
			try {
				s = Linkage.keep(10, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						millisType(), ""), null);
			} catch (LinkageError error) {
				s = Linkage.keep(10, null, error);
			}
		}
		try {
			return (long) ((CallSite) s.get()).getTarget().invokeExact(p);
		} catch (Throwable error) {
			throw Linkage.pass(error);
		}
	}
	/**
	 * Shared by dateMillis, millisOf, millis, millisOther and lastMillis; readLong takes two
	 * arguments and so has its own type.
	 */
	private static MethodType millisType() {
		Class<?>[] types = { Object.class };
		return MethodType.methodType(long.class, types);
	}
	/**
	 * Slot 11; gives the long subtracted from the clock's in checkDrift.
	 */
	private static long millisOf(Object p) {
		Linkage s = Linkage.cells.get(11);
		if (s == null) {
			try {
				s = Linkage.keep(11, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						millisType(), ""), null);
			} catch (LinkageError error) {
				s = Linkage.keep(11, null, error);
			}
		}
		try {
			return (long) ((CallSite) s.get()).getTarget().invokeExact(p);
		} catch (Throwable error) {
			throw Linkage.pass(error);
		}
	}
	/**
	 * Slot 12; takes a key and an Object[] holding the two formatted dates, and returns
	 * checkDrift's exception message.
	 */
	private static String formatMessage(Object p, Object[] q) {
		Linkage s = Linkage.cells.get(12);
		if (s == null) {
			try {
				s = Linkage.keep(12, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						formatMessageType(), ""), null);
			} catch (LinkageError error) {
				s = Linkage.keep(12, null, error);
			}
		}
		try {
			return (String) ((CallSite) s.get()).getTarget().invokeExact(p, q);
		} catch (Throwable error) {
			throw Linkage.pass(error);
		}
	}
	private static MethodType formatMessageType() {
		Class<?>[] types = { Object.class, Object[].class };
		return MethodType.methodType(String.class, types);
	}
	/**
	 * Slot 13; formats the requested date for the exception message.
	 */
	private static String formatRequestedMessage(Object p, Object q) {
		Linkage s = Linkage.cells.get(13);
		if (s == null) {
			try {
				s = Linkage.keep(13, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						stringPairType(), ""), null);
			} catch (LinkageError error) {
				s = Linkage.keep(13, null, error);
			}
		}
		try {
			return (String) ((CallSite) s.get()).getTarget().invokeExact(p, q);
		} catch (Throwable error) {
			throw Linkage.pass(error);
		}
	}
	/**
	 * Slot 14; formats the clock for the exception message.
	 */
	private static String formatCurrentMessage(Object p, Object q) {
		Linkage s = Linkage.cells.get(14);
		if (s == null) {
			try {
				s = Linkage.keep(14, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						stringPairType(), ""), null);
			} catch (LinkageError error) {
				s = Linkage.keep(14, null, error);
			}
		}
		try {
			return (String) ((CallSite) s.get()).getTarget().invokeExact(p, q);
		} catch (Throwable error) {
			throw Linkage.pass(error);
		}
	}
	/**
	 * Slot 15, the last step of readHeader's conversion chain, returning the Date that becomes the
	 * clock.
	 */
	private static Date instantToDate(Object p) {
		Linkage s = Linkage.cells.get(15);
		if (s == null) {
			try {
				s = Linkage.keep(15, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						instantToDateType(), ""), null);
			} catch (LinkageError error) {
				s = Linkage.keep(15, null, error);
			}
		}
		try {
			return (Date) ((CallSite) s.get()).getTarget().invokeExact(p);
		} catch (Throwable error) {
			throw Linkage.pass(error);
		}
	}
	private static MethodType instantToDateType() {
		Class<?>[] types = { Object.class };
		return MethodType.methodType(Date.class, types);
	}
	/**
	 * Slot 16, turning the re-zoned value back into an Instant.
	 */
	private static Instant zonedToInstant(Object p) {
		Linkage s = Linkage.cells.get(16);
		if (s == null) {
			try {
				s = Linkage.keep(16, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						zonedToInstantType(), ""), null);
			} catch (LinkageError error) {
				s = Linkage.keep(16, null, error);
			}
		}
		try {
			return (Instant) ((CallSite) s.get()).getTarget().invokeExact(p);
		} catch (Throwable error) {
			throw Linkage.pass(error);
		}
	}
	/**
	 * Also used by dateToInstant, since both take one Object and return an Instant.
	 */
	private static MethodType zonedToInstantType() {
		Class<?>[] types = { Object.class };
		return MethodType.methodType(Instant.class, types);
	}
	/**
	 * Slot 17, combining the wall-clock value with the zone from defaultZone.
	 */
	private static ZonedDateTime localToZoned(Object p, Object q) {
		Linkage s = Linkage.cells.get(17);
		if (s == null) {
			try {
				s = Linkage.keep(17, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						localToZonedType(), ""), null);
			} catch (LinkageError error) {
				s = Linkage.keep(17, null, error);
			}
		}
		try {
			return (ZonedDateTime) ((CallSite) s.get()).getTarget().invokeExact(p, q);
		} catch (Throwable error) {
			throw Linkage.pass(error);
		}
	}
	private static MethodType localToZonedType() {
		Class<?>[] types = { Object.class, Object.class };
		return MethodType.methodType(ZonedDateTime.class, types);
	}
	/**
	 * Slot 18, producing the wall-clock value that is kept while the zone changes.
	 */
	private static LocalDateTime zonedToLocal(Object p) {
		Linkage s = Linkage.cells.get(18);
		if (s == null) {
			try {
				s = Linkage.keep(18, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						zonedToLocalType(), ""), null);
			} catch (LinkageError error) {
				s = Linkage.keep(18, null, error);
			}
		}
		try {
			return (LocalDateTime) ((CallSite) s.get()).getTarget().invokeExact(p);
		} catch (Throwable error) {
			throw Linkage.pass(error);
		}
	}
	private static MethodType zonedToLocalType() {
		Class<?>[] types = { Object.class };
		return MethodType.methodType(LocalDateTime.class, types);
	}
	/**
	 * Slot 19; it reuses localToZonedType because it too takes two Objects and returns a
	 * ZonedDateTime.
	 */
	private static ZonedDateTime instantToZoned(Object p, Object q) {
		Linkage s = Linkage.cells.get(19);
		if (s == null) {
			try {
				s = Linkage.keep(19, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						localToZonedType(), ""), null);
			} catch (LinkageError error) {
				s = Linkage.keep(19, null, error);
			}
		}
		try {
			return (ZonedDateTime) ((CallSite) s.get()).getTarget().invokeExact(p, q);
		} catch (Throwable error) {
			throw Linkage.pass(error);
		}
	}
	/**
	 * Slot 20, the first step after parsing in readHeader.
	 */
	private static Instant dateToInstant(Object p) {
		Linkage s = Linkage.cells.get(20);
		if (s == null) {
			try {
				s = Linkage.keep(20, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						zonedToInstantType(), ""), null);
			} catch (LinkageError error) {
				s = Linkage.keep(20, null, error);
			}
		}
		try {
			return (Instant) ((CallSite) s.get()).getTarget().invokeExact(p);
		} catch (Throwable error) {
			throw Linkage.pass(error);
		}
	}
	/**
	 * Declares ParseException so that readHeader's catch compiles; pass rethrows the target's
	 * ParseException as is.
	 */
	private static Date parseDate(Object p, Object q) throws ParseException {
		Linkage s = Linkage.cells.get(21);
		if (s == null) {
			try {
				s = Linkage.keep(21, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						parseDateType(), ""), null);
			} catch (LinkageError error) {
				s = Linkage.keep(21, null, error);
			}
		}
		try {
			return (Date) ((CallSite) s.get()).getTarget().invokeExact(p, q);
		} catch (Throwable error) {
			throw Linkage.pass(error);
		}
	}
	private static MethodType parseDateType() {
		Class<?>[] types = { Object.class, Object.class };
		return MethodType.methodType(Date.class, types);
	}
	/**
	 * Slot 22, supplying the zone the parsed instant is first placed in.
	 */
	private static ZoneId systemZone() {
		Linkage s = Linkage.cells.get(22);
		if (s == null) {
			try {
				s = Linkage.keep(22, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						zoneType(), ""), null);
			} catch (LinkageError error) {
				s = Linkage.keep(22, null, error);
			}
		}
		try {
			return (ZoneId) ((CallSite) s.get()).getTarget().invokeExact();
		} catch (Throwable error) {
			throw Linkage.pass(error);
		}
	}
	private static MethodType zoneType() {
		Class<?>[] types = {};
		return MethodType.methodType(ZoneId.class, types);
	}
	/**
	 * Slot 23, linked separately from systemZone, so the two may resolve to different members.
	 */
	private static ZoneId defaultZone() {
		Linkage s = Linkage.cells.get(23);
		if (s == null) {
			try {
				s = Linkage.keep(23, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						zoneType(), ""), null);
			} catch (LinkageError error) {
				s = Linkage.keep(23, null, error);
			}
		}
		try {
			return (ZoneId) ((CallSite) s.get()).getTarget().invokeExact();
		} catch (Throwable error) {
			throw Linkage.pass(error);
		}
	}
	/**
	 * Slot 24; the order of a configuration, a long and a key must stay in step with isUnsetType.
	 */
	private static boolean isUnset(Object p, long q, Object r) {
		Linkage s = Linkage.cells.get(24);
		if (s == null) {
			try {
				s = Linkage.keep(24, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						isUnsetType(), ""), null);
			} catch (LinkageError error) {
				s = Linkage.keep(24, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) s.get()).getTarget().invokeExact(p, q, r);
		} catch (Throwable error) {
			throw Linkage.pass(error);
		}
	}
	/**
	 * Also used by store, which has the same argument order and boolean result.
	 */
	private static MethodType isUnsetType() {
		Class<?>[] types = { Object.class, long.class, Object.class };
		return MethodType.methodType(boolean.class, types);
	}
	/**
	 * Slot 25, building the configuration readHeader consults.
	 */
	private static Configuration configurationOf(Object p) {
		Linkage s = Linkage.cells.get(25);
		if (s == null) {
			try {
				s = Linkage.keep(25, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						configurationType(), ""), null);
			} catch (LinkageError error) {
				s = Linkage.keep(25, null, error);
			}
		}
		try {
			return (Configuration) ((CallSite) s.get()).getTarget().invokeExact(p);
		} catch (Throwable error) {
			throw Linkage.pass(error);
		}
	}
	/**
	 * Slot 26, supplying readHeader's TransportConfig.
	 */
	private static TransportConfig environmentCopy() {
		Linkage s = Linkage.cells.get(26);
		if (s == null) {
			try {
				s = Linkage.keep(26, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						environmentType(), ""), null);
			} catch (LinkageError error) {
				s = Linkage.keep(26, null, error);
			}
		}
		try {
			return (TransportConfig) ((CallSite) s.get()).getTarget().invokeExact();
		} catch (Throwable error) {
			throw Linkage.pass(error);
		}
	}
	/**
	 * Slot 27; its long is passed to isUnset in readHeader.
	 */
	private static long millis(Object p) {
		Linkage s = Linkage.cells.get(27);
		if (s == null) {
			try {
				s = Linkage.keep(27, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						millisType(), ""), null);
			} catch (LinkageError error) {
				s = Linkage.keep(27, null, error);
			}
		}
		try {
			return (long) ((CallSite) s.get()).getTarget().invokeExact(p);
		} catch (Throwable error) {
			throw Linkage.pass(error);
		}
	}
	/**
	 * Slot 28; readHeader ignores the boolean it returns.
	 */
	private static boolean store(Object p, long q, Object r) {
		Linkage s = Linkage.cells.get(28);
		if (s == null) {
			try {
				s = Linkage.keep(28, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						isUnsetType(), ""), null);
			} catch (LinkageError error) {
				s = Linkage.keep(28, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) s.get()).getTarget().invokeExact(p, q, r);
		} catch (Throwable error) {
			throw Linkage.pass(error);
		}
	}
	/**
	 * Slot 29; its long is what store receives in readHeader.
	 */
	private static long millisOther(Object p) {
		Linkage s = Linkage.cells.get(29);
		if (s == null) {
			try {
				s = Linkage.keep(29, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						millisType(), ""), null);
			} catch (LinkageError error) {
				s = Linkage.keep(29, null, error);
			}
		}
		try {
			return (long) ((CallSite) s.get()).getTarget().invokeExact(p);
		} catch (Throwable error) {
			throw Linkage.pass(error);
		}
	}
	/**
	 * Slot 30; renders the new clock for readHeader's debug line.
	 */
	private static String formatLocal(Object p, Object q) {
		Linkage s = Linkage.cells.get(30);
		if (s == null) {
			try {
				s = Linkage.keep(30, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						stringPairType(), ""), null);
			} catch (LinkageError error) {
				s = Linkage.keep(30, null, error);
			}
		}
		try {
			return (String) ((CallSite) s.get()).getTarget().invokeExact(p, q);
		} catch (Throwable error) {
			throw Linkage.pass(error);
		}
	}
	/**
	 * Slot 31; unlike store, the long comes last, after the configuration and the key.
	 */
	private static boolean storeLong(Object p, Object q, long r) {
		Linkage s = Linkage.cells.get(31);
		if (s == null) {
			try {
				s = Linkage.keep(31, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						storeLongType(), ""), null);
			} catch (LinkageError error) {
				s = Linkage.keep(31, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) s.get()).getTarget().invokeExact(p, q, r);
		} catch (Throwable error) {
			throw Linkage.pass(error);
		}
	}
	/**
	 * Parameter order must match storeLong: configuration, key, then long.
	 */
	private static MethodType storeLongType() {
		Class<?>[] types = { Object.class, Object.class, long.class };
		return MethodType.methodType(boolean.class, types);
	}
	/**
	 * Slot 32, building the configuration advance writes the interval to.
	 */
	private static Configuration configurationCopy(Object p) {
		Linkage s = Linkage.cells.get(32);
		if (s == null) {
			try {
				s = Linkage.keep(32, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						configurationType(), ""), null);
			} catch (LinkageError error) {
				s = Linkage.keep(32, null, error);
			}
		}
		try {
			return (Configuration) ((CallSite) s.get()).getTarget().invokeExact(p);
		} catch (Throwable error) {
			throw Linkage.pass(error);
		}
	}
	/**
	 * Slot 33, supplying advance's TransportConfig.
	 */
	private static TransportConfig environmentAgain() {
		Linkage s = Linkage.cells.get(33);
		if (s == null) {
			try {
				s = Linkage.keep(33, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						environmentType(), ""), null);
			} catch (LinkageError error) {
				s = Linkage.keep(33, null, error);
			}
		}
		try {
			return (TransportConfig) ((CallSite) s.get()).getTarget().invokeExact();
		} catch (Throwable error) {
			throw Linkage.pass(error);
		}
	}
	/**
	 * Slot 34; advance passes the clock and the new millisecond value.
	 */
	private static void setTime(Object p, long q) {
		Linkage s = Linkage.cells.get(34);
		if (s == null) {
			try {
				s = Linkage.keep(34, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						setTimeType(), ""), null);
			} catch (LinkageError error) {
				s = Linkage.keep(34, null, error);
			}
		}
		try {
			((CallSite) s.get()).getTarget().invokeExact(p, q);
			// The target returns void, so invokeExact is used as a statement with no cast, which
			// matches setTimeType.
			return;
		} catch (Throwable error) {
			throw Linkage.pass(error);
		}
	}
	/**
	 * A void return type, so setTime has no result to pass back.
	 */
	private static MethodType setTimeType() {
		Class<?>[] types = { Object.class, long.class };
		return MethodType.methodType(void.class, types);
	}
	/**
	 * Slot 35; advance adds the interval to the long this returns.
	 */
	private static long lastMillis(Object p) {
		Linkage s = Linkage.cells.get(35);
		if (s == null) {
			try {
				s = Linkage.keep(35, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						millisType(), ""), null);
			} catch (LinkageError error) {
				s = Linkage.keep(35, null, error);
			}
		}
		try {
			return (long) ((CallSite) s.get()).getTarget().invokeExact(p);
		} catch (Throwable error) {
			throw Linkage.pass(error);
		}
	}
	/**
	 * Slot 36, boxing the interval for advance's log call.
	 */
	private static Long boxInterval(long p) {
		Linkage s = Linkage.cells.get(36);
		if (s == null) {
			try {
				s = Linkage.keep(36, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						longBoxType(), ""), null);
			} catch (LinkageError error) {
				s = Linkage.keep(36, null, error);
			}
		}
		try {
			return (Long) ((CallSite) s.get()).getTarget().invokeExact(p);
		} catch (Throwable error) {
			throw Linkage.pass(error);
		}
	}
	/**
	 * Slot 37, the last of the 38 slots.
	 */
	private static String formatLast(Object p, Object q) {
		Linkage s = Linkage.cells.get(37);
		if (s == null) {
			try {
				s = Linkage.keep(37, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						stringPairType(), ""), null);
			} catch (LinkageError error) {
				s = Linkage.keep(37, null, error);
			}
		}
		try {
			return (String) ((CallSite) s.get()).getTarget().invokeExact(p, q);
		} catch (Throwable error) {
			throw Linkage.pass(error);
		}
	}
	/**
	 * Holds the outcome of one link attempt, either a value or an error. Once stored in cells, an
	 * entry is never replaced.
	 */
	private static final class Linkage {
		final Object value;
		final LinkageError error;
		/**
		 * One slot per helper, indexes 0 to 37. A new helper needs an unused index below the
		 * length, or get throws IndexOutOfBoundsException.
		 */
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(38);

		Linkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static Linkage keep(int index, Object value, LinkageError error) {
			// compareAndSet only fills an empty slot. The slot is re-read afterwards, so a thread
			// that lost the race returns the winner's entry.
			cells.compareAndSet(index, null, new Linkage(value, error));
			return (Linkage) cells.get(index);
		}

		Object get() {
			// A cached failure is rethrown on every use, so callers see the same error each time.
			if (this.error != null) {
				throw this.error;
			}
			return this.value;
		}

		/**
		 * Runs the bootstrap with lookup, name, type and cipher. The result must be a CallSite
		 * whose target type equals arguments[2], the requested MethodType.
		 */
		static Object site(MethodHandle boot, Object... arguments) {
			try {
				Object value = boot.invokeWithArguments(arguments);
				if (!(value instanceof CallSite)) {
					throw new java.lang.ClassCastException();
				}
				if (! ((CallSite) value).getTarget().type().equals(arguments[2])) {
					throw new java.lang.invoke.WrongMethodTypeException();
				}
				return value;
			} catch (Error error) {
				throw error;
			} catch (Throwable cause) {
				throw new BootstrapMethodError(cause);
			}
		}

		/**
		 * The bootstrap must take at least two parameters with a Lookup first. Its result is
		 * passed through an identity handle for the class in arguments[2], which casts it to that
		 * type.
		 */
		static Object constant(MethodHandle boot, Object... arguments) {
			try {
				if (boot.type().parameterCount() < 2 || boot.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) arguments[2]).invoke(boot.invokeWithArguments(arguments));
			} catch (Error error) {
				throw error;
			} catch (Throwable cause) {
				throw new BootstrapMethodError(cause);
			}
		}

		static LinkageError failure(ReflectiveOperationException source) {
			// A LinkageError cause is returned directly, with no new error built.
			if (source.getCause() instanceof LinkageError) {
				return (LinkageError) source.getCause();
			}
			// IncompatibleClassChangeError is the fallback; the checks below replace it for
			// access, method and field failures.
			LinkageError error = new IncompatibleClassChangeError(source.getMessage());
			if ((source instanceof IllegalAccessException)) {
				error = new IllegalAccessError(source.getMessage());
			}
			if ((source instanceof NoSuchMethodException)) {
				error = new NoSuchMethodError(source.getMessage());
			}
			if ((source instanceof NoSuchFieldException)) {
				error = new NoSuchFieldError(source.getMessage());
			}
			// The cause is the original cause if there is one, otherwise the reflective exception
			// itself.
			error.initCause(source.getCause() == null ? source : source.getCause());
			return error;
		}

		/**
		 * The unchecked cast to T is erased, so the Throwable is thrown as is, neither wrapped nor
		 * declared. The RuntimeException return type only lets callers write throw pass(...).
		 */
		static <T extends Throwable> RuntimeException pass(Throwable failure) throws T {
			throw (T) failure;
		}

	}

}
