/*
 * Dispatches a command payload, a List whose first element is a command name and whose second is
 * an action, to one of three file operations. The operations are: replace a file's text after
 * copying it to a timestamped backup, copy a recorded backup back over the file, or return the
 * file's text. runCommand picks the operation; writeFile, restoreFile and readFile check the
 * argument count and build the reply; backupAndWrite and restoreBackup do the copying and record
 * the backup in config.store. Subclasses supply resolveFile. Almost every library call goes
 * through a static wrapper that links a call site on first use through bootstrap and caches it in
 * a numbered cell of CallSiteLinkage.cells, which all instances and threads share.
 */
package es.zensavia.transport.monitoring.callsite;

import es.zensavia.transport.monitoring.util.TextDecoder;

import es.zensavia.transport.StringDecoder;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.file.Path;
import java.nio.file.attribute.FileAttribute;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;

/**
 * Base handler for commands that write, restore and read files, keeping a backup copy.
 */
public abstract class BackupFileHandler {

	/**
	 * Settings shared by every operation: they are passed into message formatting, their helper
	 * gives the root of the backup directory, and their store keeps one record per target file.
	 */
	private FileCommandSettings config;

	/**
	 * Keeps the settings reference as given, without a null check, so a null config only fails
	 * once an operation reaches a use of it.
	 */
	protected BackupFileHandler(FileCommandSettings config) {
		this.config = config;
	}

	/**
	 * Subclasses map a path to the file an operation acts on. Every call in this class passes
	 * null, so an implementation must choose its file without relying on the argument.
	 */
	protected abstract File resolveFile( String path );

	/**
	 * Returns "" unless an action was dispatched, in which case it returns that operation's reply.
	 * IOException from the file operations propagates to the caller.
	 */
	protected final String runCommand( List payload ) throws IOException {
		String result = "";
		// get(0) runs before any size check, so an empty payload throws IndexOutOfBoundsException
		// here, and a non-String element throws ClassCastException.
		String subcommand = ( String ) payload.get( 0 );
		// A one-element payload carries no action: it logs a message built from the command name
		// and the config text, and the method returns "".
		if ( payload.size() == 1 ) {
			String message = formatMessage( StringDecoder.decode( "" ),
					new Object[] { subcommand, configName( config ) } );
			logMessage( getLogger(), message );
		} else if ( payload.size() > 0 ) {
			String action = ( String ) payload.get( 1 );
			// The builder starts from the empty result, so the final text equals the chosen
			// operation's output.
			StringBuilder builder = appendText( new StringBuilder(), result );
			String output = "";
			// -1 marks "no action matched" and falls through to the default branch of the second
			// switch.
			int choice = -1;
			// Matching is done in two steps: the action's hash picks a case, then a full
			// comparison confirms it, so a different string that shares one of these hash values
			// is not selected. The first constant maps to choice 2 (read), the second to 0 (write)
			// and the third to 1 (restore).
			switch ( hashOf( action ) ) {
				case 3529469:
					if ( matchesFirst( action, StringDecoder.decode( "" ) ) ) {
						choice = 2;
					}
					break;
				case 1094496948:
					if ( matchesSecond( action, StringDecoder.decode( "" ) ) ) {
						choice = 0;
					}
					break;
				case 1097519758:
					if ( matchesThird( action, StringDecoder.decode( "" ) ) ) {
						choice = 1;
					}
					break;
				default:
					break;
			}
			// An unknown action is only logged with the config label; output stays "", so the
			// caller receives an empty reply rather than an exception.
			switch ( choice ) {
				case 0:
					output = writeFile( payload );
					break;
				case 1:
					output = restoreFile( payload );
					break;
				case 2:
					output = readFile( payload );
					break;
				default: {
					String message = formatUnsupported( StringDecoder.decode( "" ),
							new Object[] { configLabel( config ) } );
					logFailure( fetchLogger(), message );
					break;
				}
			}
			// The builder's text becomes the reply; with the empty starting result this is just
			// the operation's output.
			result = toText( appendResult( builder, output ) );
		}
		return result;
	}

	/**
	 * Expects exactly three elements: command name, target argument and quoted content. Any other
	 * count logs the name, argument and config summary and returns "". get(1) runs before the
	 * count check, but runCommand only calls this with two or more elements.
	 */
	protected String writeFile( List payload ) throws IOException {
		String result = "";
		String commandName = ( String ) payload.get( 0 );
		String targetArg = ( String ) payload.get( 1 );
		if ( payload.size() != 3 ) {
			String message = formatArgs( TextDecoder.decode( "" ),
					new Object[] { commandName, targetArg, configSummary( config ) } );
			logSummary( obtainLogger(), message );
		} else {
			// The third element loses its first and last character through unquote before anything
			// is written.
			String content = unquote( ( String ) payload.get( 2 ) );
			File targetFile = resolveFile( null );
			// The file is backed up and overwritten before the reply is built, because the reply
			// reports the backup file this call returns.
			File backupFile = backupAndWrite( targetFile, content );
			// The reply is the formatted message holding the target's name, a summary of the
			// backup file and the written content, appended after the empty result and passed
			// through trimText.
			result = trimText( appendLine( appendFile( new StringBuilder(), result ),
					formatFile( TextDecoder.decode( "" ), new Object[] {
							fileName( targetFile ),
							fileSummary( backupFile ),
							content
					} ) ) );
		}
		// Stays "" on a wrong argument count; on success it holds the trimmed reply.
		return result;
	}

	/**
	 * Expects exactly two elements: command name and target argument. Any other count is only
	 * logged and yields "".
	 */
	protected String restoreFile( List payload ) throws IOException {
		String result = "";
		String commandName = ( String ) payload.get( 0 );
		String targetArg = ( String ) payload.get( 1 );
		if ( payload.size() != 2 ) {
			String message = formatContent( StringDecoder.decode( "" ),
					new Object[] { commandName, targetArg, configTarget( config ) } );
			logContent( currentLogger(), message );
		} else {
			File targetFile = resolveFile( null );
			// restoreBackup replaces the target with its recorded backup. The text passed as its
			// second argument is used only in the message it logs and throws when no record
			// exists.
			File backupFile = restoreBackup( targetFile, contentOf( targetFile ) );
			// Reads the target after the restore, so the reply shows the content now on disk. The
			// charset name comes from a decoded string.
			String content = FileUtils.readFileToString( targetFile, StringDecoder.decode( "" ) );
			// The reply combines the target, the backup file and the restored content in one
			// formatted message.
			result = fileText( appendContent( appendBody( new StringBuilder(), result ),
					formatBody( StringDecoder.decode( "" ), new Object[] {
							bodyFile( targetFile ),
							bodyName( backupFile ),
							content
					} ) ) );
		}
		// A failed restore does not reach this line: restoreBackup throws IllegalArgumentException
		// instead.
		return result;
	}

	/**
	 * Expects exactly two elements and only reads. The target is left untouched, and the reply is
	 * its text inside a formatted message.
	 */
	protected String readFile( List payload ) throws IOException {
		String result = "";
		String commandName = ( String ) payload.get( 0 );
		String targetArg = ( String ) payload.get( 1 );
		if ( payload.size() != 2 ) {
			String message = formatRestore( TextDecoder.decode( "" ),
					new Object[] { commandName, targetArg, restoreTarget( config ) } );
			logRestore( activeLogger(), message );
		} else {
			File targetFile = resolveFile( null );
			// Reads the whole file into memory with a decoded charset name; a missing target
			// surfaces as the IOException from FileUtils.
			String content = FileUtils.readFileToString( targetFile, TextDecoder.decode( "" ) );
			// The reply formats the target and its content, appends them after the empty result
			// and passes the text through restoreName.
			result = restoreName( appendRestore( appendRestoreBody( new StringBuilder(), result ),
					formatRestoreBody( TextDecoder.decode( "" ), new Object[] {
							restoredFile( targetFile ),
							content
					} ) ) );
		}
		return result;
	}

	/**
	 * Copies target into a backup directory under a timestamped name, deletes target, writes
	 * content to it afresh and records a value for the target in config.store. It returns the
	 * backup file.
	 */
	protected final File backupAndWrite( File target, String content ) throws IOException {
		// The builder receives the target's base name, then text derived from the current time in
		// milliseconds. For example, a base name "x" and time text "42" give the name "x42".
		String backupName = buildString( appendStamp( appendPrefix( new StringBuilder(), baseName( target ) ),
				formatTime( timeMillis( new Date() ) ) ) );
		// The backup directory is the path text of config.helper extended by two decoded segments.
		Path backupDir = resolvePath( pathString( config.helper ),
				new String[] { TextDecoder.decode( "" ), TextDecoder.decode( "" ) } );
		// The directories are created only when missing, so repeated writes reuse the same backup
		// directory.
		if ( !exists( backupDir.toFile() ) ) {
			createDirs( backupDir, new FileAttribute[ 0 ] );
		}
		File backup = new File( backupDir.toFile(), backupName );
		// The copy comes before the deletion, so a failing copy throws IOException while the
		// target is still in place.
		FileUtils.copyFile( target, backup );
		deleteFile( target );
		// The digest is taken from the backup because the target has just been deleted; a decoded
		// replacement is then applied to its text.
		String digest = replaceText( digest( backup ), TextDecoder.decode( "" ), TextDecoder.decode( "" ) );
		// Writing recreates the target with the new content in a decoded charset.
		FileUtils.writeStringToFile( target, content, TextDecoder.decode( "" ) );
		// The value is stored against the target file under a decoded key; restoreBackup later
		// reads an entry for the same target and treats it as the backup's path.
		storeValue( config.store, target,
				TextDecoder.decode( "" ),
				digest );
		// The backup is returned so that writeFile can report it in its reply.
		return backup;
	}

	/**
	 * Copies the backup recorded for target back over it. It throws IllegalArgumentException when
	 * no usable record or backup file exists, and leaves the backup in place, so the same backup
	 * can be restored again.
	 */
	protected final File restoreBackup( File target, String content ) throws IOException {
		// Reads the record kept for this target in config.store under a decoded key.
		String backupPath = readValue( config.store, target, StringDecoder.decode( "" ) );
		// isBlank covers null, empty and whitespace-only values; each is logged and then thrown
		// with the same message.
		if ( StringUtils.isBlank( backupPath ) ) {
			String message = formatNoBackup( StringDecoder.decode( "" ), new Object[] { content } );
			logBackup( backupLogger(), message );
			throw new IllegalArgumentException( message );
		}
		File backupFile = new File( backupPath );
		// A record can point to a file that no longer exists; that case is also logged and thrown
		// rather than copied.
		if ( !backupExists( backupFile ) ) {
			String message = formatMissing( StringDecoder.decode( "" ),
					new Object[] { missingPath( backupFile ) } );
			logMissing( missingLogger(), message );
			throw new IllegalArgumentException( message );
		}
		// The target is removed before the copy, and the result of the removal is not checked.
		removeFile( target );
		FileUtils.copyFile( backupFile, target );
		return backupFile;
	}

	/**
	 * Strips one character from each end of value. A value shorter than 2 is logged with the
	 * config text, but the method still goes on to take the range.
	 */
	protected final String unquote( String value ) {
		if ( lengthOf( value ) < 2 ) {
			String message = formatShort( StringDecoder.decode( "" ), new Object[] { configText( config ) } );
			logShort( shortLogger(), message );
		}
		// Takes the range from index 1 to one before the reported size; for a quoted value of size
		// 7 that is 1 up to 6, i.e. the five inner characters.
		return substringText( value, 1, sizeOf( value ) - 1 );
	}

	// Decodes the owner class, method name and descriptor of a call site and links it to that method.
	private static Object bootstrap( Object lookup, Object key, Object type, Object encoded ) {
		// attempt is set to 2 at the top of the try, so any exception caught below ends the loop
		// and the method throws BootstrapMethodError. Only a successful link returns from inside.
		int attempt = 0;
		while ( attempt == 0 ) {
			MethodHandle handle;
			try {
				attempt = 2;
				int first = 0;
				int second = 0;
				int third = 0;
				int fourth = 0;
				// Holds the key packed as four ints, reused by every round of the keystream below.
				int[] keyWords = new int[ 4 ];
				int keyTries = 0;
				char[] keyChars;
				// The first pass casts key to char[]. If that throws, keyTries is already 2, so
				// the second pass converts key as a String; either form is accepted.
				while ( true ) {
					if ( keyTries != 0 ) {
						keyChars = ( ( String ) key ).toCharArray();
						break;
					}
					try {
						keyTries = 2;
						keyChars = ( char[] ) key;
					} catch ( Exception castFailure ) {
						continue;
					}
					break;
				}
				// Packs eight key chars into four ints with the odd-indexed char in the high half.
				// For example, chars 0x0041 and 0x0042 give 0x00420041. A key shorter than 8 chars
				// throws here and ends in BootstrapMethodError.
				keyWords[ 0 ] = keyChars[ 1 ] << 16 | keyChars[ 0 ];
				keyWords[ 1 ] = keyChars[ 3 ] << 16 | keyChars[ 2 ];
				keyWords[ 2 ] = keyChars[ 5 ] << 16 | keyChars[ 4 ];
				keyWords[ 3 ] = keyChars[ 7 ] << 16 | keyChars[ 6 ];
				int encodedTries = 0;
				char[] chars;
				// Same two-way conversion for the encoded data. A char[] is decoded in place,
				// changing the caller's array, while a String is decoded in the copy made by
				// toCharArray.
				while ( true ) {
					if ( encodedTries != 0 ) {
						chars = ( ( String ) encoded ).toCharArray();
						break;
					}
					try {
						encodedTries += 2;
						chars = ( char[] ) encoded;
					} catch ( Exception castFailure ) {
						continue;
					}
					break;
				}
				int length = chars.length;
				// At the start of each block of 8 chars, 48 rounds advance the four accumulators
				// with shift and XOR mixing plus keyWords[round % 4] + round. The accumulators are
				// never reset between blocks, so every block uses fresh keystream, and int
				// overflow simply wraps.
				for ( int index = 0; index < length; index++ ) {
					if ( index % 8 == 0 ) {
						for ( int round = 0; round <= 47; round++ ) {
							second += first + ( first << 6 ^ first >> 8 ) + ( keyWords[ round % 4 ] + round );
							first += second + ( second << 6 ^ second >> 8 ) + ( keyWords[ round % 4 ] + round );
							fourth += third + ( third << 6 ^ third >> 8 ) + ( keyWords[ round % 4 ] + round );
							third += fourth + ( fourth << 6 ^ fourth >> 8 ) + ( keyWords[ round % 4 ] + round );
						}
					}
					// Each char is XORed with 16 bits of one accumulator. Positions 0 and 4 use
					// the high half of first, 2 and 6 the high half of third, and odd positions
					// the low bits of second or fourth, kept by the char cast. For example, index
					// 9 gives 9 % 8 = 1, so it uses second.
					switch ( index % 8 ) {
					case 0:
						chars[ index ] = ( char ) ( first >> 16 ^ chars[ index ] );
						break;
					case 1:
						chars[ index ] = ( char ) ( second ^ chars[ index ] );
						break;
					case 2:
						chars[ index ] = ( char ) ( third >> 16 ^ chars[ index ] );
						break;
					case 3:
						chars[ index ] = ( char ) ( fourth ^ chars[ index ] );
						break;
					case 4:
						chars[ index ] = ( char ) ( first >> 16 ^ chars[ index ] );
						break;
					case 5:
						chars[ index ] = ( char ) ( second ^ chars[ index ] );
						break;
					case 6:
						chars[ index ] = ( char ) ( third >> 16 ^ chars[ index ] );
						break;
					case 7:
						chars[ index ] = ( char ) ( fourth ^ chars[ index ] );
						break;
					default:
						break;
					}
				}
				// Decoded layout: chars[1] is the length n of the owner class name, which occupies
				// chars 2 to n+1. The class is loaded with Class.forName.
				Class owner = Class.forName( new String( chars, 2, chars[ 1 ] ) );
				MethodHandle target;
				// chars[0] selects the lookup: one specific value asks for a static method, and
				// every other value asks for an instance method.
				switch ( chars[ 0 ] ) {
				case '\u00b8':
					// chars[n+2] holds the length m of the method name, which starts at n+3; the
					// rest is a descriptor parsed with this class's loader. For example, with n=5,
					// m=3 and 20 chars, the name is at 8 to 10 and the descriptor at 11 to 19.
					target = ( ( MethodHandles.Lookup ) lookup )
							.findStatic( owner, new String( chars, chars[ 1 ] + 3, chars[ chars[ 1 ] + 2 ] ),
									MethodType.fromMethodDescriptorString(
											new String( chars, chars[ 1 ] + chars[ chars[ 1 ] + 2 ] + 3,
													chars.length - ( chars[ 1 ] + chars[ chars[ 1 ] + 2 ] + 3 ) ),
											BackupFileHandler.class.getClassLoader() ) );
					break;
				default:
					// For an instance method the receiver becomes the handle's first parameter,
					// which is why the wrappers pass the receiver as their first argument.
					target = ( ( MethodHandles.Lookup ) lookup )
							.findVirtual( owner, new String( chars, chars[ 1 ] + 3, chars[ chars[ 1 ] + 2 ] ),
									MethodType.fromMethodDescriptorString(
											new String( chars, chars[ 1 ] + chars[ chars[ 1 ] + 2 ] + 3,
													chars.length - ( chars[ 1 ] + chars[ chars[ 1 ] + 2 ] + 3 ) ),
											BackupFileHandler.class.getClassLoader() ) );
					break;
				}
				// asType adapts the found handle to the site's declared type, for example by
				// casting an Object receiver to the owner class on each call. Incompatible types
				// throw here and end in BootstrapMethodError.
				handle = target.asType( ( MethodType ) type );
			} catch ( Exception linkFailure ) {
				continue;
			}
			// A ConstantCallSite's target never changes, so each cell links one method for the
			// life of the class.
			return new ConstantCallSite( handle );
		}
		throw new BootstrapMethodError();
	}

	/**
	 * Cell 0, typed by formatType. Every wrapper follows the same pattern: read its cell, link a
	 * call site once through CallSiteLinkage.site with the bootstrap handle, a lookup, a name, the
	 * type and an encoded argument, cache the result or the LinkageError, then invoke. Used by
	 * runCommand for the one-element message.
	 */
	private static String formatMessage( Object format, Object[] args ) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 0 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 0, CallSiteLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "",
						formatType(),
						"" ), null );
			} catch ( LinkageError error ) {
				// A linking failure is cached as well, so every later call rethrows the same
				// LinkageError instead of linking again.
				linked = CallSiteLinkage.keep( 0, null, error );
			}
		}
		try {
			// invokeExact requires the exact static type: the (String) cast and the (Object,
			// Object[]) arguments must match formatType, or the call throws
			// WrongMethodTypeException. pass rethrows anything the target throws without wrapping,
			// checked exceptions included.
			return ( String ) ( ( CallSite ) linked.get() ).getTarget().invokeExact( format, args );
		} catch ( Throwable thrown ) {
			throw CallSiteLinkage.pass( thrown );
		}
	}

	/**
	 * Cell 1 holds the bootstrap MethodHandle itself rather than a CallSite. It is found as a
	 * static method of this class with the bootstrapType signature. Every wrapper calls this while
	 * linking, so a failure here is cached and reaches all of them.
	 */
	private static MethodHandle bootstrapHandle() {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 1 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 1,
						MethodHandles.lookup().findStatic( BackupFileHandler.class, "", bootstrapType() ), null );
			} catch ( ReflectiveOperationException error ) {
				linked = CallSiteLinkage.keep( 1, null, CallSiteLinkage.failure( error ) );
			} catch ( LinkageError error ) {
				linked = CallSiteLinkage.keep( 1, null, error );
			}
		}
		return ( MethodHandle ) linked.get();
	}

	/**
	 * Four Object parameters returning Object: the shape bootstrapHandle requests for the linking
	 * method, matching the four values that site passes.
	 */
	private static MethodType bootstrapType() {
		Class<?>[] parameters = new Class<?>[] {
				Object.class,
				Object.class,
				Object.class,
				Object.class
		};
		return MethodType.methodType( Object.class, parameters );
	}

	/**
	 * (Object, Object[]) returning String, used by every format wrapper: cells 0, 10, 16, 23, 26,
	 * 34, 37, 44, 61, 65 and 71.
	 */
	private static MethodType formatType() {
		Class<?>[] parameters = new Class<?>[] {
				Object.class,
				Object[].class
		};
		return MethodType.methodType( String.class, parameters );
	}

	/**
	 * Cell 2, stringType. It turns config into the text shown in runCommand's one-element message.
	 */
	private static String configName( Object receiver ) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 2 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 2, CallSiteLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "",
						stringType(),
						"" ), null );
			} catch ( LinkageError error ) {
				linked = CallSiteLinkage.keep( 2, null, error );
			}
		}
		try {
			return ( String ) ( ( CallSite ) linked.get() ).getTarget().invokeExact( receiver );
		} catch ( Throwable thrown ) {
			throw CallSiteLinkage.pass( thrown );
		}
	}

	/**
	 * One Object returning String, shared by the single-argument text wrappers, such as those for
	 * config and file text and buildString.
	 */
	private static MethodType stringType() {
		Class<?>[] parameters = new Class<?>[] {
				Object.class
		};
		return MethodType.methodType( String.class, parameters );
	}

	/**
	 * Cell 3, voidPairType. It passes a logger and the message from runCommand's one-element
	 * branch; nothing is returned.
	 */
	private static void logMessage( Object receiver, Object argument ) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 3 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 3, CallSiteLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "",
						voidPairType(),
						"" ), null );
			} catch ( LinkageError error ) {
				linked = CallSiteLinkage.keep( 3, null, error );
			}
		}
		try {
			( ( CallSite ) linked.get() ).getTarget().invokeExact( receiver, argument );
		} catch ( Throwable thrown ) {
			throw CallSiteLinkage.pass( thrown );
		}
	}

	/**
	 * Two Objects returning void, the shape of every log wrapper: cells 3, 12, 18, 28, 39, 62, 67
	 * and 73.
	 */
	private static MethodType voidPairType() {
		Class<?>[] parameters = new Class<?>[] {
				Object.class,
				Object.class
		};
		return MethodType.methodType( Void.TYPE, parameters );
	}

	/**
	 * Cell 4, loggerType. The site takes no arguments, and asType cannot drop a receiver, so only
	 * a static method without parameters can link here.
	 */
	private static Logger getLogger() {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 4 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 4, CallSiteLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "",
						loggerType(),
						"" ), null );
			} catch ( LinkageError error ) {
				linked = CallSiteLinkage.keep( 4, null, error );
			}
		}
		try {
			return ( Logger ) ( ( CallSite ) linked.get() ).getTarget().invokeExact();
		} catch ( Throwable thrown ) {
			throw CallSiteLinkage.pass( thrown );
		}
	}

	/**
	 * No parameters returning Logger, shared by the seven logger wrappers (cells 4, 13, 19, 29,
	 * 40, 63 and 74).
	 */
	private static MethodType loggerType() {
		Class<?>[] parameters = new Class<?>[ 0 ];
		return MethodType.methodType( Logger.class, parameters );
	}

	/**
	 * Cell 5, appendType. runCommand gives it a new StringBuilder and the empty result, and it
	 * returns the builder used for the reply.
	 */
	private static StringBuilder appendText( Object receiver, Object argument ) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 5 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 5, CallSiteLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "",
						appendType(),
						"" ), null );
			} catch ( LinkageError error ) {
				linked = CallSiteLinkage.keep( 5, null, error );
			}
		}
		try {
			return ( StringBuilder ) ( ( CallSite ) linked.get() ).getTarget().invokeExact( receiver, argument );
		} catch ( Throwable thrown ) {
			throw CallSiteLinkage.pass( thrown );
		}
	}

	/**
	 * Two Objects returning StringBuilder; every appending wrapper in this class takes the builder
	 * first and returns a builder for chaining.
	 */
	private static MethodType appendType() {
		Class<?>[] parameters = new Class<?>[] {
				Object.class,
				Object.class
		};
		return MethodType.methodType( StringBuilder.class, parameters );
	}

	/**
	 * Cell 6, intType. It yields the int that runCommand's first switch compares with three
	 * constants.
	 */
	private static int hashOf( Object receiver ) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 6 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 6, CallSiteLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "",
						intType(),
						"" ), null );
			} catch ( LinkageError error ) {
				linked = CallSiteLinkage.keep( 6, null, error );
			}
		}
		try {
			return ( int ) ( ( CallSite ) linked.get() ).getTarget().invokeExact( receiver );
		} catch ( Throwable thrown ) {
			throw CallSiteLinkage.pass( thrown );
		}
	}

	/**
	 * One Object returning int, shared by hashOf, lengthOf and sizeOf.
	 */
	private static MethodType intType() {
		Class<?>[] parameters = new Class<?>[] {
				Object.class
		};
		return MethodType.methodType( Integer.TYPE, parameters );
	}

	/**
	 * Cell 7, booleanPairType. It confirms the action for the first hash case, the one that leads
	 * to choice 2.
	 */
	private static boolean matchesFirst( Object receiver, Object argument ) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 7 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 7, CallSiteLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "",
						booleanPairType(),
						"" ), null );
			} catch ( LinkageError error ) {
				linked = CallSiteLinkage.keep( 7, null, error );
			}
		}
		try {
			return ( boolean ) ( ( CallSite ) linked.get() ).getTarget().invokeExact( receiver, argument );
		} catch ( Throwable thrown ) {
			throw CallSiteLinkage.pass( thrown );
		}
	}

	/**
	 * Two Objects returning boolean, used by the three action checks in cells 7, 8 and 9.
	 */
	private static MethodType booleanPairType() {
		Class<?>[] parameters = new Class<?>[] {
				Object.class,
				Object.class
		};
		return MethodType.methodType( Boolean.TYPE, parameters );
	}

	/**
	 * Cell 8, booleanPairType. It confirms the action for the second hash case, the one that leads
	 * to choice 0 and writeFile.
	 */
	private static boolean matchesSecond( Object receiver, Object argument ) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 8 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 8, CallSiteLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "",
						booleanPairType(),
						"" ), null );
			} catch ( LinkageError error ) {
				linked = CallSiteLinkage.keep( 8, null, error );
			}
		}
		try {
			return ( boolean ) ( ( CallSite ) linked.get() ).getTarget().invokeExact( receiver, argument );
		} catch ( Throwable thrown ) {
			throw CallSiteLinkage.pass( thrown );
		}
	}

	/**
	 * Cell 9, booleanPairType. It confirms the action for the third hash case, the one that leads
	 * to choice 1 and restoreFile.
	 */
	private static boolean matchesThird( Object receiver, Object argument ) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 9 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 9, CallSiteLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "",
						booleanPairType(),
						"" ), null );
			} catch ( LinkageError error ) {
				linked = CallSiteLinkage.keep( 9, null, error );
			}
		}
		try {
			return ( boolean ) ( ( CallSite ) linked.get() ).getTarget().invokeExact( receiver, argument );
		} catch ( Throwable thrown ) {
			throw CallSiteLinkage.pass( thrown );
		}
	}

	/**
	 * Cell 10, formatType. It builds the message for an action none of the three checks accepted.
	 */
	private static String formatUnsupported( Object format, Object[] args ) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 10 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 10, CallSiteLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "",
						formatType(),
						"" ), null );
			} catch ( LinkageError error ) {
				linked = CallSiteLinkage.keep( 10, null, error );
			}
		}
		try {
			return ( String ) ( ( CallSite ) linked.get() ).getTarget().invokeExact( format, args );
		} catch ( Throwable thrown ) {
			throw CallSiteLinkage.pass( thrown );
		}
	}

	/**
	 * Cell 11, stringType. It renders config for the unsupported-action message.
	 */
	private static String configLabel( Object receiver ) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 11 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 11, CallSiteLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "",
						stringType(),
						"" ), null );
			} catch ( LinkageError error ) {
				linked = CallSiteLinkage.keep( 11, null, error );
			}
		}
		try {
			return ( String ) ( ( CallSite ) linked.get() ).getTarget().invokeExact( receiver );
		} catch ( Throwable thrown ) {
			throw CallSiteLinkage.pass( thrown );
		}
	}

	/**
	 * Cell 12, voidPairType. It logs the unsupported-action message with the logger from cell 13.
	 */
	private static void logFailure( Object receiver, Object argument ) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 12 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 12, CallSiteLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "",
						voidPairType(),
						"" ), null );
			} catch ( LinkageError error ) {
				linked = CallSiteLinkage.keep( 12, null, error );
			}
		}
		try {
			( ( CallSite ) linked.get() ).getTarget().invokeExact( receiver, argument );
		} catch ( Throwable thrown ) {
			throw CallSiteLinkage.pass( thrown );
		}
	}

	/**
	 * Cell 13, loggerType. It supplies the logger for the unsupported-action branch.
	 */
	private static Logger fetchLogger() {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 13 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 13, CallSiteLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "",
						loggerType(),
						"" ), null );
			} catch ( LinkageError error ) {
				linked = CallSiteLinkage.keep( 13, null, error );
			}
		}
		try {
			return ( Logger ) ( ( CallSite ) linked.get() ).getTarget().invokeExact();
		} catch ( Throwable thrown ) {
			throw CallSiteLinkage.pass( thrown );
		}
	}

	/**
	 * Cell 14, stringType. It turns runCommand's builder into the returned reply.
	 */
	private static String toText( Object receiver ) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 14 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 14, CallSiteLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "",
						stringType(),
						"" ), null );
			} catch ( LinkageError error ) {
				linked = CallSiteLinkage.keep( 14, null, error );
			}
		}
		try {
			return ( String ) ( ( CallSite ) linked.get() ).getTarget().invokeExact( receiver );
		} catch ( Throwable thrown ) {
			throw CallSiteLinkage.pass( thrown );
		}
	}

	/**
	 * Cell 15, appendType. It adds the dispatched operation's output to runCommand's builder.
	 */
	private static StringBuilder appendResult( Object receiver, Object argument ) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 15 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 15, CallSiteLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "",
						appendType(),
						"" ), null );
			} catch ( LinkageError error ) {
				linked = CallSiteLinkage.keep( 15, null, error );
			}
		}
		try {
			return ( StringBuilder ) ( ( CallSite ) linked.get() ).getTarget().invokeExact( receiver, argument );
		} catch ( Throwable thrown ) {
			throw CallSiteLinkage.pass( thrown );
		}
	}

	/**
	 * Cell 16, formatType. It builds writeFile's message for a payload that does not have exactly
	 * three elements.
	 */
	private static String formatArgs( Object format, Object[] args ) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 16 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 16, CallSiteLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "",
						formatType(),
						"" ), null );
			} catch ( LinkageError error ) {
				linked = CallSiteLinkage.keep( 16, null, error );
			}
		}
		try {
			return ( String ) ( ( CallSite ) linked.get() ).getTarget().invokeExact( format, args );
		} catch ( Throwable thrown ) {
			throw CallSiteLinkage.pass( thrown );
		}
	}

	/**
	 * Cell 17, stringType. It renders config for writeFile's argument-count message.
	 */
	private static String configSummary( Object receiver ) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 17 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 17, CallSiteLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "",
						stringType(),
						"" ), null );
			} catch ( LinkageError error ) {
				linked = CallSiteLinkage.keep( 17, null, error );
			}
		}
		try {
			return ( String ) ( ( CallSite ) linked.get() ).getTarget().invokeExact( receiver );
		} catch ( Throwable thrown ) {
			throw CallSiteLinkage.pass( thrown );
		}
	}

	/**
	 * Cell 18, voidPairType. It logs writeFile's argument-count message.
	 */
	private static void logSummary( Object receiver, Object argument ) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 18 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 18, CallSiteLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "",
						voidPairType(),
						"" ), null );
			} catch ( LinkageError error ) {
				linked = CallSiteLinkage.keep( 18, null, error );
			}
		}
		try {
			( ( CallSite ) linked.get() ).getTarget().invokeExact( receiver, argument );
		} catch ( Throwable thrown ) {
			throw CallSiteLinkage.pass( thrown );
		}
	}

	/**
	 * Cell 19, loggerType. It supplies the logger for writeFile's argument-count message.
	 */
	private static Logger obtainLogger() {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 19 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 19, CallSiteLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "",
						loggerType(),
						"" ), null );
			} catch ( LinkageError error ) {
				linked = CallSiteLinkage.keep( 19, null, error );
			}
		}
		try {
			return ( Logger ) ( ( CallSite ) linked.get() ).getTarget().invokeExact();
		} catch ( Throwable thrown ) {
			throw CallSiteLinkage.pass( thrown );
		}
	}

	/**
	 * Cell 20, stringType. It produces writeFile's final reply from the builder.
	 */
	private static String trimText( Object receiver ) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 20 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 20, CallSiteLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "",
						stringType(),
						"" ), null );
			} catch ( LinkageError error ) {
				linked = CallSiteLinkage.keep( 20, null, error );
			}
		}
		try {
			return ( String ) ( ( CallSite ) linked.get() ).getTarget().invokeExact( receiver );
		} catch ( Throwable thrown ) {
			throw CallSiteLinkage.pass( thrown );
		}
	}

	/**
	 * Cell 21, appendType. It appends writeFile's formatted message after the builder content
	 * added through cell 22.
	 */
	private static StringBuilder appendLine( Object receiver, Object argument ) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 21 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 21, CallSiteLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "",
						appendType(),
						"" ), null );
			} catch ( LinkageError error ) {
				linked = CallSiteLinkage.keep( 21, null, error );
			}
		}
		try {
			return ( StringBuilder ) ( ( CallSite ) linked.get() ).getTarget().invokeExact( receiver, argument );
		} catch ( Throwable thrown ) {
			throw CallSiteLinkage.pass( thrown );
		}
	}

	/**
	 * Cell 22, appendType. It seeds writeFile's builder with the empty result.
	 */
	private static StringBuilder appendFile( Object receiver, Object argument ) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 22 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 22, CallSiteLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "",
						appendType(),
						"" ), null );
			} catch ( LinkageError error ) {
				linked = CallSiteLinkage.keep( 22, null, error );
			}
		}
		try {
			return ( StringBuilder ) ( ( CallSite ) linked.get() ).getTarget().invokeExact( receiver, argument );
		} catch ( Throwable thrown ) {
			throw CallSiteLinkage.pass( thrown );
		}
	}

	/**
	 * Cell 23, formatType. Its three arguments are the target name, the backup summary and the
	 * written content, in that order.
	 */
	private static String formatFile( Object format, Object[] args ) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 23 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 23, CallSiteLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "",
						formatType(),
						"" ), null );
			} catch ( LinkageError error ) {
				linked = CallSiteLinkage.keep( 23, null, error );
			}
		}
		try {
			return ( String ) ( ( CallSite ) linked.get() ).getTarget().invokeExact( format, args );
		} catch ( Throwable thrown ) {
			throw CallSiteLinkage.pass( thrown );
		}
	}

	/**
	 * Cell 24, stringType. It renders the target file for writeFile's reply.
	 */
	private static String fileName( Object receiver ) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 24 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 24, CallSiteLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "",
						stringType(),
						"" ), null );
			} catch ( LinkageError error ) {
				linked = CallSiteLinkage.keep( 24, null, error );
			}
		}
		try {
			return ( String ) ( ( CallSite ) linked.get() ).getTarget().invokeExact( receiver );
		} catch ( Throwable thrown ) {
			throw CallSiteLinkage.pass( thrown );
		}
	}

	/**
	 * Cell 25, stringType. It renders the backup file returned by backupAndWrite.
	 */
	private static String fileSummary( Object receiver ) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 25 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 25, CallSiteLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "",
						stringType(),
						"" ), null );
			} catch ( LinkageError error ) {
				linked = CallSiteLinkage.keep( 25, null, error );
			}
		}
		try {
			return ( String ) ( ( CallSite ) linked.get() ).getTarget().invokeExact( receiver );
		} catch ( Throwable thrown ) {
			throw CallSiteLinkage.pass( thrown );
		}
	}

	/**
	 * Cell 26, formatType. It builds restoreFile's message for a payload that does not have
	 * exactly two elements.
	 */
	private static String formatContent( Object format, Object[] args ) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 26 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 26, CallSiteLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "",
						formatType(),
						"" ), null );
			} catch ( LinkageError error ) {
				linked = CallSiteLinkage.keep( 26, null, error );
			}
		}
		try {
			return ( String ) ( ( CallSite ) linked.get() ).getTarget().invokeExact( format, args );
		} catch ( Throwable thrown ) {
			throw CallSiteLinkage.pass( thrown );
		}
	}

	/**
	 * Cell 27, stringType. It renders config for restoreFile's argument-count message.
	 */
	private static String configTarget( Object receiver ) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 27 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 27, CallSiteLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "",
						stringType(),
						"" ), null );
			} catch ( LinkageError error ) {
				linked = CallSiteLinkage.keep( 27, null, error );
			}
		}
		try {
			return ( String ) ( ( CallSite ) linked.get() ).getTarget().invokeExact( receiver );
		} catch ( Throwable thrown ) {
			throw CallSiteLinkage.pass( thrown );
		}
	}

	/**
	 * Cell 28, voidPairType. It logs restoreFile's argument-count message.
	 */
	private static void logContent( Object receiver, Object argument ) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 28 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 28, CallSiteLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "",
						voidPairType(),
						"" ), null );
			} catch ( LinkageError error ) {
				linked = CallSiteLinkage.keep( 28, null, error );
			}
		}
		try {
			( ( CallSite ) linked.get() ).getTarget().invokeExact( receiver, argument );
		} catch ( Throwable thrown ) {
			throw CallSiteLinkage.pass( thrown );
		}
	}

	/**
	 * Cell 29, loggerType. It supplies the logger for restoreFile's argument-count message.
	 */
	private static Logger currentLogger() {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 29 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 29, CallSiteLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "",
						loggerType(),
						"" ), null );
			} catch ( LinkageError error ) {
				linked = CallSiteLinkage.keep( 29, null, error );
			}
		}
		try {
			return ( Logger ) ( ( CallSite ) linked.get() ).getTarget().invokeExact();
		} catch ( Throwable thrown ) {
			throw CallSiteLinkage.pass( thrown );
		}
	}

	/**
	 * Cell 30, stringType. It turns the target file into the text restoreBackup uses in its
	 * no-record message.
	 */
	private static String contentOf( Object receiver ) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 30 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 30, CallSiteLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "",
						stringType(),
						"" ), null );
			} catch ( LinkageError error ) {
				linked = CallSiteLinkage.keep( 30, null, error );
			}
		}
		try {
			return ( String ) ( ( CallSite ) linked.get() ).getTarget().invokeExact( receiver );
		} catch ( Throwable thrown ) {
			throw CallSiteLinkage.pass( thrown );
		}
	}

	/**
	 * Cell 31, stringType. It produces restoreFile's reply from its builder.
	 */
	private static String fileText( Object receiver ) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 31 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 31, CallSiteLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "",
						stringType(),
						"" ), null );
			} catch ( LinkageError error ) {
				linked = CallSiteLinkage.keep( 31, null, error );
			}
		}
		try {
			return ( String ) ( ( CallSite ) linked.get() ).getTarget().invokeExact( receiver );
		} catch ( Throwable thrown ) {
			throw CallSiteLinkage.pass( thrown );
		}
	}

	/**
	 * Cell 32, appendType. It appends restoreFile's formatted message.
	 */
	private static StringBuilder appendContent( Object receiver, Object argument ) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 32 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 32, CallSiteLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "",
						appendType(),
						"" ), null );
			} catch ( LinkageError error ) {
				linked = CallSiteLinkage.keep( 32, null, error );
			}
		}
		try {
			return ( StringBuilder ) ( ( CallSite ) linked.get() ).getTarget().invokeExact( receiver, argument );
		} catch ( Throwable thrown ) {
			throw CallSiteLinkage.pass( thrown );
		}
	}

	/**
	 * Cell 33, appendType. It seeds restoreFile's builder with the empty result.
	 */
	private static StringBuilder appendBody( Object receiver, Object argument ) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 33 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 33, CallSiteLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "",
						appendType(),
						"" ), null );
			} catch ( LinkageError error ) {
				linked = CallSiteLinkage.keep( 33, null, error );
			}
		}
		try {
			return ( StringBuilder ) ( ( CallSite ) linked.get() ).getTarget().invokeExact( receiver, argument );
		} catch ( Throwable thrown ) {
			throw CallSiteLinkage.pass( thrown );
		}
	}

	/**
	 * Cell 34, formatType. Its arguments are the target, the backup file and the content read
	 * after the restore.
	 */
	private static String formatBody( Object format, Object[] args ) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 34 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 34, CallSiteLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "",
						formatType(),
						"" ), null );
			} catch ( LinkageError error ) {
				linked = CallSiteLinkage.keep( 34, null, error );
			}
		}
		try {
			return ( String ) ( ( CallSite ) linked.get() ).getTarget().invokeExact( format, args );
		} catch ( Throwable thrown ) {
			throw CallSiteLinkage.pass( thrown );
		}
	}

	/**
	 * Cell 35, stringType. It renders the restored target for the reply.
	 */
	private static String bodyFile( Object receiver ) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 35 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 35, CallSiteLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "",
						stringType(),
						"" ), null );
			} catch ( LinkageError error ) {
				linked = CallSiteLinkage.keep( 35, null, error );
			}
		}
		try {
			return ( String ) ( ( CallSite ) linked.get() ).getTarget().invokeExact( receiver );
		} catch ( Throwable thrown ) {
			throw CallSiteLinkage.pass( thrown );
		}
	}

	/**
	 * Cell 36, stringType. It renders the backup file that restoreBackup returned.
	 */
	private static String bodyName( Object receiver ) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 36 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 36, CallSiteLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "",
						stringType(),
						"" ), null );
			} catch ( LinkageError error ) {
				linked = CallSiteLinkage.keep( 36, null, error );
			}
		}
		try {
			return ( String ) ( ( CallSite ) linked.get() ).getTarget().invokeExact( receiver );
		} catch ( Throwable thrown ) {
			throw CallSiteLinkage.pass( thrown );
		}
	}

	/**
	 * Cell 37, formatType. It builds readFile's message for a payload that does not have exactly
	 * two elements.
	 */
	private static String formatRestore( Object format, Object[] args ) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 37 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 37, CallSiteLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "",
						formatType(),
						"" ), null );
			} catch ( LinkageError error ) {
				linked = CallSiteLinkage.keep( 37, null, error );
			}
		}
		try {
			return ( String ) ( ( CallSite ) linked.get() ).getTarget().invokeExact( format, args );
		} catch ( Throwable thrown ) {
			throw CallSiteLinkage.pass( thrown );
		}
	}

	/**
	 * Cell 38, stringType. It renders config for readFile's argument-count message.
	 */
	private static String restoreTarget( Object receiver ) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 38 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 38, CallSiteLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "",
						stringType(),
						"" ), null );
			} catch ( LinkageError error ) {
				linked = CallSiteLinkage.keep( 38, null, error );
			}
		}
		try {
			return ( String ) ( ( CallSite ) linked.get() ).getTarget().invokeExact( receiver );
		} catch ( Throwable thrown ) {
			throw CallSiteLinkage.pass( thrown );
		}
	}

	/**
	 * Cell 39, voidPairType. It logs readFile's argument-count message.
	 */
	private static void logRestore( Object receiver, Object argument ) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 39 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 39, CallSiteLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "",
						voidPairType(),
						"" ), null );
			} catch ( LinkageError error ) {
				linked = CallSiteLinkage.keep( 39, null, error );
			}
		}
		try {
			( ( CallSite ) linked.get() ).getTarget().invokeExact( receiver, argument );
		} catch ( Throwable thrown ) {
			throw CallSiteLinkage.pass( thrown );
		}
	}

	/**
	 * Cell 40, loggerType. It supplies the logger for readFile's argument-count message.
	 */
	private static Logger activeLogger() {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 40 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 40, CallSiteLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "",
						loggerType(),
						"" ), null );
			} catch ( LinkageError error ) {
				linked = CallSiteLinkage.keep( 40, null, error );
			}
		}
		try {
			return ( Logger ) ( ( CallSite ) linked.get() ).getTarget().invokeExact();
		} catch ( Throwable thrown ) {
			throw CallSiteLinkage.pass( thrown );
		}
	}

	/**
	 * Cell 41, stringType. It produces readFile's reply from its builder.
	 */
	private static String restoreName( Object receiver ) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 41 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 41, CallSiteLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "",
						stringType(),
						"" ), null );
			} catch ( LinkageError error ) {
				linked = CallSiteLinkage.keep( 41, null, error );
			}
		}
		try {
			return ( String ) ( ( CallSite ) linked.get() ).getTarget().invokeExact( receiver );
		} catch ( Throwable thrown ) {
			throw CallSiteLinkage.pass( thrown );
		}
	}

	/**
	 * Cell 42, appendType. It appends readFile's formatted message.
	 */
	private static StringBuilder appendRestore( Object receiver, Object argument ) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 42 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 42, CallSiteLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "",
						appendType(),
						"" ), null );
			} catch ( LinkageError error ) {
				linked = CallSiteLinkage.keep( 42, null, error );
			}
		}
		try {
			return ( StringBuilder ) ( ( CallSite ) linked.get() ).getTarget().invokeExact( receiver, argument );
		} catch ( Throwable thrown ) {
			throw CallSiteLinkage.pass( thrown );
		}
	}

	/**
	 * Cell 43, appendType. It seeds readFile's builder with the empty result.
	 */
	private static StringBuilder appendRestoreBody( Object receiver, Object argument ) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 43 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 43, CallSiteLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "",
						appendType(),
						"" ), null );
			} catch ( LinkageError error ) {
				linked = CallSiteLinkage.keep( 43, null, error );
			}
		}
		try {
			return ( StringBuilder ) ( ( CallSite ) linked.get() ).getTarget().invokeExact( receiver, argument );
		} catch ( Throwable thrown ) {
			throw CallSiteLinkage.pass( thrown );
		}
	}

	/**
	 * Cell 44, formatType. It takes two arguments, the target and its content, unlike the
	 * three-argument replies of write and restore.
	 */
	private static String formatRestoreBody( Object format, Object[] args ) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 44 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 44, CallSiteLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "",
						formatType(),
						"" ), null );
			} catch ( LinkageError error ) {
				linked = CallSiteLinkage.keep( 44, null, error );
			}
		}
		try {
			return ( String ) ( ( CallSite ) linked.get() ).getTarget().invokeExact( format, args );
		} catch ( Throwable thrown ) {
			throw CallSiteLinkage.pass( thrown );
		}
	}

	/**
	 * Cell 45, stringType. It renders the target file for readFile's reply.
	 */
	private static String restoredFile( Object receiver ) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 45 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 45, CallSiteLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "",
						stringType(),
						"" ), null );
			} catch ( LinkageError error ) {
				linked = CallSiteLinkage.keep( 45, null, error );
			}
		}
		try {
			return ( String ) ( ( CallSite ) linked.get() ).getTarget().invokeExact( receiver );
		} catch ( Throwable thrown ) {
			throw CallSiteLinkage.pass( thrown );
		}
	}

	/**
	 * Cell 46, stringType. It turns the builder holding base name and time text into the backup
	 * file name.
	 */
	private static String buildString( Object receiver ) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 46 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 46, CallSiteLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "",
						stringType(),
						"" ), null );
			} catch ( LinkageError error ) {
				linked = CallSiteLinkage.keep( 46, null, error );
			}
		}
		try {
			return ( String ) ( ( CallSite ) linked.get() ).getTarget().invokeExact( receiver );
		} catch ( Throwable thrown ) {
			throw CallSiteLinkage.pass( thrown );
		}
	}

	/**
	 * Cell 47, appendType. It adds the time text after the base name.
	 */
	private static StringBuilder appendStamp( Object receiver, Object argument ) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 47 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 47, CallSiteLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "",
						appendType(),
						"" ), null );
			} catch ( LinkageError error ) {
				linked = CallSiteLinkage.keep( 47, null, error );
			}
		}
		try {
			return ( StringBuilder ) ( ( CallSite ) linked.get() ).getTarget().invokeExact( receiver, argument );
		} catch ( Throwable thrown ) {
			throw CallSiteLinkage.pass( thrown );
		}
	}

	/**
	 * Cell 48, appendType. It puts the target's base name into a new builder.
	 */
	private static StringBuilder appendPrefix( Object receiver, Object argument ) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 48 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 48, CallSiteLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "",
						appendType(),
						"" ), null );
			} catch ( LinkageError error ) {
				linked = CallSiteLinkage.keep( 48, null, error );
			}
		}
		try {
			return ( StringBuilder ) ( ( CallSite ) linked.get() ).getTarget().invokeExact( receiver, argument );
		} catch ( Throwable thrown ) {
			throw CallSiteLinkage.pass( thrown );
		}
	}

	/**
	 * Cell 49, stringType. It gives the part of the target used as the start of the backup name.
	 */
	private static String baseName( Object receiver ) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 49 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 49, CallSiteLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "",
						stringType(),
						"" ), null );
			} catch ( LinkageError error ) {
				linked = CallSiteLinkage.keep( 49, null, error );
			}
		}
		try {
			return ( String ) ( ( CallSite ) linked.get() ).getTarget().invokeExact( receiver );
		} catch ( Throwable thrown ) {
			throw CallSiteLinkage.pass( thrown );
		}
	}

	/**
	 * Cell 50, longStringType. It takes the primitive long from cell 51; a boxed Long here would
	 * not match invokeExact.
	 */
	private static String formatTime( long millis ) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 50 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 50, CallSiteLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "",
						longStringType(),
						"" ), null );
			} catch ( LinkageError error ) {
				linked = CallSiteLinkage.keep( 50, null, error );
			}
		}
		try {
			return ( String ) ( ( CallSite ) linked.get() ).getTarget().invokeExact( millis );
		} catch ( Throwable thrown ) {
			throw CallSiteLinkage.pass( thrown );
		}
	}

	/**
	 * A primitive long returning String; only formatTime uses it.
	 */
	private static MethodType longStringType() {
		Class<?>[] parameters = new Class<?>[] {
				Long.TYPE
		};
		return MethodType.methodType( String.class, parameters );
	}

	/**
	 * Cell 51, longType. It reads a millisecond value from the fresh Date built in backupAndWrite.
	 */
	private static long timeMillis( Object receiver ) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 51 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 51, CallSiteLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "",
						longType(),
						"" ), null );
			} catch ( LinkageError error ) {
				linked = CallSiteLinkage.keep( 51, null, error );
			}
		}
		try {
			return ( long ) ( ( CallSite ) linked.get() ).getTarget().invokeExact( receiver );
		} catch ( Throwable thrown ) {
			throw CallSiteLinkage.pass( thrown );
		}
	}

	/**
	 * One Object returning a primitive long, matching the (long) cast in timeMillis.
	 */
	private static MethodType longType() {
		Class<?>[] parameters = new Class<?>[] {
				Object.class
		};
		return MethodType.methodType( Long.TYPE, parameters );
	}

	/**
	 * Cell 52, booleanType. It checks whether the backup directory already exists before creating
	 * it.
	 */
	private static boolean exists( Object receiver ) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 52 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 52, CallSiteLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "",
						booleanType(),
						"" ), null );
			} catch ( LinkageError error ) {
				linked = CallSiteLinkage.keep( 52, null, error );
			}
		}
		try {
			return ( boolean ) ( ( CallSite ) linked.get() ).getTarget().invokeExact( receiver );
		} catch ( Throwable thrown ) {
			throw CallSiteLinkage.pass( thrown );
		}
	}

	/**
	 * One Object returning boolean, shared by exists, deleteFile, backupExists and removeFile.
	 */
	private static MethodType booleanType() {
		Class<?>[] parameters = new Class<?>[] {
				Object.class
		};
		return MethodType.methodType( Boolean.TYPE, parameters );
	}

	/**
	 * Cell 53, resolvePathType. It joins the helper's path text with the two decoded segments into
	 * the backup directory path.
	 */
	private static Path resolvePath( Object receiver, String[] parts ) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 53 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 53, CallSiteLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "",
						resolvePathType(),
						"" ), null );
			} catch ( LinkageError error ) {
				linked = CallSiteLinkage.keep( 53, null, error );
			}
		}
		try {
			return ( Path ) ( ( CallSite ) linked.get() ).getTarget().invokeExact( receiver, parts );
		} catch ( Throwable thrown ) {
			throw CallSiteLinkage.pass( thrown );
		}
	}

	/**
	 * (Object, String[]) returning Path; the array type must stay String[] for invokeExact to
	 * match resolvePath's parameter.
	 */
	private static MethodType resolvePathType() {
		Class<?>[] parameters = new Class<?>[] {
				Object.class,
				String[].class
		};
		return MethodType.methodType( Path.class, parameters );
	}

	/**
	 * Cell 54, stringType. It gives the path text of config.helper, the root of the backup
	 * directory.
	 */
	private static String pathString( Object receiver ) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 54 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 54, CallSiteLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "",
						stringType(),
						"" ), null );
			} catch ( LinkageError error ) {
				linked = CallSiteLinkage.keep( 54, null, error );
			}
		}
		try {
			return ( String ) ( ( CallSite ) linked.get() ).getTarget().invokeExact( receiver );
		} catch ( Throwable thrown ) {
			throw CallSiteLinkage.pass( thrown );
		}
	}

	/**
	 * Cell 55, createDirsType. backupAndWrite passes an empty attribute array and ignores the
	 * returned Path.
	 */
	private static Path createDirs( Object receiver, FileAttribute[] attributes ) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 55 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 55, CallSiteLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "",
						createDirsType(),
						"" ), null );
			} catch ( LinkageError error ) {
				linked = CallSiteLinkage.keep( 55, null, error );
			}
		}
		try {
			return ( Path ) ( ( CallSite ) linked.get() ).getTarget().invokeExact( receiver, attributes );
		} catch ( Throwable thrown ) {
			throw CallSiteLinkage.pass( thrown );
		}
	}

	/**
	 * (Object, FileAttribute[]) returning Path, matching createDirs' parameters exactly.
	 */
	private static MethodType createDirsType() {
		Class<?>[] parameters = new Class<?>[] {
				Object.class,
				FileAttribute[].class
		};
		return MethodType.methodType( Path.class, parameters );
	}

	/**
	 * Cell 56, booleanType. It removes the target after the backup copy; backupAndWrite ignores
	 * its boolean.
	 */
	private static boolean deleteFile( Object receiver ) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 56 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 56, CallSiteLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "",
						booleanType(),
						"" ), null );
			} catch ( LinkageError error ) {
				linked = CallSiteLinkage.keep( 56, null, error );
			}
		}
		try {
			return ( boolean ) ( ( CallSite ) linked.get() ).getTarget().invokeExact( receiver );
		} catch ( Throwable thrown ) {
			throw CallSiteLinkage.pass( thrown );
		}
	}

	/**
	 * Cell 57, stringTripleType. It applies a decoded replacement to the backup's digest text
	 * before it is stored.
	 */
	private static String replaceText( Object receiver, Object argument, Object extra ) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 57 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 57, CallSiteLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "",
						stringTripleType(),
						"" ), null );
			} catch ( LinkageError error ) {
				linked = CallSiteLinkage.keep( 57, null, error );
			}
		}
		try {
			return ( String ) ( ( CallSite ) linked.get() ).getTarget().invokeExact( receiver, argument, extra );
		} catch ( Throwable thrown ) {
			throw CallSiteLinkage.pass( thrown );
		}
	}

	/**
	 * Three Objects returning String, shared by replaceText and readValue.
	 */
	private static MethodType stringTripleType() {
		Class<?>[] parameters = new Class<?>[] {
				Object.class,
				Object.class,
				Object.class
		};
		return MethodType.methodType( String.class, parameters );
	}

	/**
	 * Cell 58, stringType. It computes the text recorded for the backup file.
	 */
	private static String digest( Object receiver ) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 58 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 58, CallSiteLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "",
						stringType(),
						"" ), null );
			} catch ( LinkageError error ) {
				linked = CallSiteLinkage.keep( 58, null, error );
			}
		}
		try {
			return ( String ) ( ( CallSite ) linked.get() ).getTarget().invokeExact( receiver );
		} catch ( Throwable thrown ) {
			throw CallSiteLinkage.pass( thrown );
		}
	}

	/**
	 * Cell 59, voidQuadType. Its arguments are config.store, the target, a decoded key and the
	 * value to record.
	 */
	private static void storeValue( Object receiver, Object argument, Object key, Object value ) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 59 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 59, CallSiteLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "",
						voidQuadType(),
						"" ), null );
			} catch ( LinkageError error ) {
				linked = CallSiteLinkage.keep( 59, null, error );
			}
		}
		try {
			( ( CallSite ) linked.get() ).getTarget().invokeExact( receiver, argument, key, value );
		} catch ( Throwable thrown ) {
			throw CallSiteLinkage.pass( thrown );
		}
	}

	/**
	 * Four Objects returning void, used only by storeValue.
	 */
	private static MethodType voidQuadType() {
		Class<?>[] parameters = new Class<?>[] {
				Object.class,
				Object.class,
				Object.class,
				Object.class
		};
		return MethodType.methodType( Void.TYPE, parameters );
	}

	/**
	 * Cell 60, stringTripleType. It reads the record for a target from config.store; restoreBackup
	 * treats a blank result as "no backup".
	 */
	private static String readValue( Object receiver, Object argument, Object key ) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 60 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 60, CallSiteLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "",
						stringTripleType(),
						"" ), null );
			} catch ( LinkageError error ) {
				linked = CallSiteLinkage.keep( 60, null, error );
			}
		}
		try {
			return ( String ) ( ( CallSite ) linked.get() ).getTarget().invokeExact( receiver, argument, key );
		} catch ( Throwable thrown ) {
			throw CallSiteLinkage.pass( thrown );
		}
	}

	/**
	 * Cell 61, formatType. It builds the message logged and thrown when no record exists.
	 */
	private static String formatNoBackup( Object format, Object[] args ) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 61 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 61, CallSiteLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "",
						formatType(),
						"" ), null );
			} catch ( LinkageError error ) {
				linked = CallSiteLinkage.keep( 61, null, error );
			}
		}
		try {
			return ( String ) ( ( CallSite ) linked.get() ).getTarget().invokeExact( format, args );
		} catch ( Throwable thrown ) {
			throw CallSiteLinkage.pass( thrown );
		}
	}

	/**
	 * Cell 62, voidPairType. It logs the no-record message before the exception is thrown.
	 */
	private static void logBackup( Object receiver, Object argument ) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 62 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 62, CallSiteLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "",
						voidPairType(),
						"" ), null );
			} catch ( LinkageError error ) {
				linked = CallSiteLinkage.keep( 62, null, error );
			}
		}
		try {
			( ( CallSite ) linked.get() ).getTarget().invokeExact( receiver, argument );
		} catch ( Throwable thrown ) {
			throw CallSiteLinkage.pass( thrown );
		}
	}

	/**
	 * Cell 63, loggerType. It supplies the logger for the no-record case.
	 */
	private static Logger backupLogger() {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 63 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 63, CallSiteLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "",
						loggerType(),
						"" ), null );
			} catch ( LinkageError error ) {
				linked = CallSiteLinkage.keep( 63, null, error );
			}
		}
		try {
			return ( Logger ) ( ( CallSite ) linked.get() ).getTarget().invokeExact();
		} catch ( Throwable thrown ) {
			throw CallSiteLinkage.pass( thrown );
		}
	}

	/**
	 * Cell 64, booleanType. It checks that the recorded backup file is still present.
	 */
	private static boolean backupExists( Object receiver ) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 64 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 64, CallSiteLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "",
						booleanType(),
						"" ), null );
			} catch ( LinkageError error ) {
				linked = CallSiteLinkage.keep( 64, null, error );
			}
		}
		try {
			return ( boolean ) ( ( CallSite ) linked.get() ).getTarget().invokeExact( receiver );
		} catch ( Throwable thrown ) {
			throw CallSiteLinkage.pass( thrown );
		}
	}

	/**
	 * Cell 65, formatType. It builds the message for a recorded backup that cannot be found.
	 */
	private static String formatMissing( Object format, Object[] args ) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 65 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 65, CallSiteLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "",
						formatType(),
						"" ), null );
			} catch ( LinkageError error ) {
				linked = CallSiteLinkage.keep( 65, null, error );
			}
		}
		try {
			return ( String ) ( ( CallSite ) linked.get() ).getTarget().invokeExact( format, args );
		} catch ( Throwable thrown ) {
			throw CallSiteLinkage.pass( thrown );
		}
	}

	/**
	 * Cell 66, stringType. It renders the missing backup file for that message.
	 */
	private static String missingPath( Object receiver ) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 66 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 66, CallSiteLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "",
						stringType(),
						"" ), null );
			} catch ( LinkageError error ) {
				linked = CallSiteLinkage.keep( 66, null, error );
			}
		}
		try {
			return ( String ) ( ( CallSite ) linked.get() ).getTarget().invokeExact( receiver );
		} catch ( Throwable thrown ) {
			throw CallSiteLinkage.pass( thrown );
		}
	}

	/**
	 * Cell 67, voidPairType. It logs the missing-backup message before the exception is thrown.
	 */
	private static void logMissing( Object receiver, Object argument ) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 67 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 67, CallSiteLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "",
						voidPairType(),
						"" ), null );
			} catch ( LinkageError error ) {
				linked = CallSiteLinkage.keep( 67, null, error );
			}
		}
		try {
			( ( CallSite ) linked.get() ).getTarget().invokeExact( receiver, argument );
		} catch ( Throwable thrown ) {
			throw CallSiteLinkage.pass( thrown );
		}
	}

	/**
	 * Cell 68, loggerType. It supplies the logger for the missing-backup case.
	 */
	private static Logger missingLogger() {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 68 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 68, CallSiteLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "",
						loggerType(),
						"" ), null );
			} catch ( LinkageError error ) {
				linked = CallSiteLinkage.keep( 68, null, error );
			}
		}
		try {
			return ( Logger ) ( ( CallSite ) linked.get() ).getTarget().invokeExact();
		} catch ( Throwable thrown ) {
			throw CallSiteLinkage.pass( thrown );
		}
	}

	/**
	 * Cell 69, booleanType. It removes the target before the backup is copied over it; the boolean
	 * is ignored.
	 */
	private static boolean removeFile( Object receiver ) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 69 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 69, CallSiteLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "",
						booleanType(),
						"" ), null );
			} catch ( LinkageError error ) {
				linked = CallSiteLinkage.keep( 69, null, error );
			}
		}
		try {
			return ( boolean ) ( ( CallSite ) linked.get() ).getTarget().invokeExact( receiver );
		} catch ( Throwable thrown ) {
			throw CallSiteLinkage.pass( thrown );
		}
	}

	/**
	 * Cell 70, intType. It gives the value's size for unquote's check against 2.
	 */
	private static int lengthOf( Object receiver ) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 70 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 70, CallSiteLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "",
						intType(),
						"" ), null );
			} catch ( LinkageError error ) {
				linked = CallSiteLinkage.keep( 70, null, error );
			}
		}
		try {
			return ( int ) ( ( CallSite ) linked.get() ).getTarget().invokeExact( receiver );
		} catch ( Throwable thrown ) {
			throw CallSiteLinkage.pass( thrown );
		}
	}

	/**
	 * Cell 71, formatType. It builds unquote's message for a value shorter than 2.
	 */
	private static String formatShort( Object format, Object[] args ) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 71 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 71, CallSiteLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "",
						formatType(),
						"" ), null );
			} catch ( LinkageError error ) {
				linked = CallSiteLinkage.keep( 71, null, error );
			}
		}
		try {
			return ( String ) ( ( CallSite ) linked.get() ).getTarget().invokeExact( format, args );
		} catch ( Throwable thrown ) {
			throw CallSiteLinkage.pass( thrown );
		}
	}

	/**
	 * Cell 72, stringType. It renders config for unquote's message.
	 */
	private static String configText( Object receiver ) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 72 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 72, CallSiteLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "",
						stringType(),
						"" ), null );
			} catch ( LinkageError error ) {
				linked = CallSiteLinkage.keep( 72, null, error );
			}
		}
		try {
			return ( String ) ( ( CallSite ) linked.get() ).getTarget().invokeExact( receiver );
		} catch ( Throwable thrown ) {
			throw CallSiteLinkage.pass( thrown );
		}
	}

	/**
	 * Cell 73, voidPairType. It logs unquote's short-value message.
	 */
	private static void logShort( Object receiver, Object argument ) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 73 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 73, CallSiteLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "",
						voidPairType(),
						"" ), null );
			} catch ( LinkageError error ) {
				linked = CallSiteLinkage.keep( 73, null, error );
			}
		}
		try {
			( ( CallSite ) linked.get() ).getTarget().invokeExact( receiver, argument );
		} catch ( Throwable thrown ) {
			throw CallSiteLinkage.pass( thrown );
		}
	}

	/**
	 * Cell 74, loggerType. It supplies the logger for unquote's message.
	 */
	private static Logger shortLogger() {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 74 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 74, CallSiteLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "",
						loggerType(),
						"" ), null );
			} catch ( LinkageError error ) {
				linked = CallSiteLinkage.keep( 74, null, error );
			}
		}
		try {
			return ( Logger ) ( ( CallSite ) linked.get() ).getTarget().invokeExact();
		} catch ( Throwable thrown ) {
			throw CallSiteLinkage.pass( thrown );
		}
	}

	/**
	 * Cell 75, substringType. begin and end are passed as primitive ints, matching the site's
	 * type.
	 */
	private static String substringText( Object receiver, int begin, int end ) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 75 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 75, CallSiteLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "",
						substringType(),
						"" ), null );
			} catch ( LinkageError error ) {
				linked = CallSiteLinkage.keep( 75, null, error );
			}
		}
		try {
			return ( String ) ( ( CallSite ) linked.get() ).getTarget().invokeExact( receiver, begin, end );
		} catch ( Throwable thrown ) {
			throw CallSiteLinkage.pass( thrown );
		}
	}

	/**
	 * (Object, int, int) returning String; the two int parameters must stay primitive for
	 * invokeExact.
	 */
	private static MethodType substringType() {
		Class<?>[] parameters = new Class<?>[] {
				Object.class,
				Integer.TYPE,
				Integer.TYPE
		};
		return MethodType.methodType( String.class, parameters );
	}

	/**
	 * Cell 76, intType. It gives the size from which unquote computes the end of its range.
	 */
	private static int sizeOf( Object receiver ) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get( 76 );
		if ( linked == null ) {
			try {
				linked = CallSiteLinkage.keep( 76, CallSiteLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "",
						intType(),
						"" ), null );
			} catch ( LinkageError error ) {
				linked = CallSiteLinkage.keep( 76, null, error );
			}
		}
		try {
			return ( int ) ( ( CallSite ) linked.get() ).getTarget().invokeExact( receiver );
		} catch ( Throwable thrown ) {
			throw CallSiteLinkage.pass( thrown );
		}
	}

	// Lazily links each call site once and caches either the result or the linkage failure.
	private static final class CallSiteLinkage {
		/**
		 * One slot per wrapper, indexed 0 to 76, so its length 77 must grow whenever a wrapper
		 * with a new index is added. A slot is null until the first linking attempt and then never
		 * changes.
		 */
		static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>( 77 );
		/**
		 * The linked result: a CallSite for most cells, the bootstrap MethodHandle for cell 1, or
		 * null when linking failed.
		 */
		final Object value;
		/**
		 * When set, the linking failure that get rethrows on every use of the cell.
		 */
		final LinkageError error;

		CallSiteLinkage( Object value, LinkageError error ) {
			this.value = value;
			this.error = error;
		}

		/**
		 * compareAndSet installs a result only into an empty slot, then the slot is re-read, so
		 * threads racing on the first call all use whichever result was stored first.
		 */
		static CallSiteLinkage keep( int cell, Object value, LinkageError error ) {
			cells.compareAndSet( cell, null, new CallSiteLinkage( value, error ) );
			return cells.get( cell );
		}

		/**
		 * Returns the cached value or rethrows the cached LinkageError; callers cast the value to
		 * the type their cell holds.
		 */
		Object get() {
			if ( this.error != null ) {
				throw this.error;
			} else {
				return this.value;
			}
		}

		/**
		 * Calls the bootstrap with lookup, name, type and encoded data in that order, then insists
		 * on a CallSite whose target type equals arguments[2], the requested MethodType. Errors
		 * pass through unchanged; any other throwable is wrapped in BootstrapMethodError.
		 */
		static Object site( MethodHandle bootstrap, Object... arguments ) {
			try {
				Object made = bootstrap.invokeWithArguments( arguments );
				if ( !( made instanceof CallSite ) ) {
					throw new ClassCastException();
				} else if ( !( ( CallSite ) made ).getTarget().type().equals( arguments[ 2 ] ) ) {
					throw new WrongMethodTypeException();
				} else {
					return made;
				}
			} catch ( Error error ) {
				throw error;
			} catch ( Throwable thrown ) {
				throw new BootstrapMethodError( thrown );
			}
		}

		/**
		 * Accepts only a bootstrap with at least two parameters whose first is a Lookup, invokes
		 * it and casts the result through an identity handle for the class given as arguments[2].
		 * Any other shape throws BootstrapMethodError.
		 */
		static Object constant( MethodHandle bootstrap, Object... arguments ) {
			try {
				if ( bootstrap.type().parameterCount() >= 2
						&& bootstrap.type().parameterType( 0 ) == MethodHandles.Lookup.class ) {
					Object made = bootstrap.invokeWithArguments( arguments );
					return MethodHandles.identity( ( Class<?> ) arguments[ 2 ] ).invoke( made );
				} else {
					throw new BootstrapMethodError();
				}
			} catch ( Error error ) {
				throw error;
			} catch ( Throwable thrown ) {
				throw new BootstrapMethodError( thrown );
			}
		}

		/**
		 * Maps a reflective failure to a LinkageError. A LinkageError cause is returned as is;
		 * otherwise IncompatibleClassChangeError is narrowed to IllegalAccessError,
		 * NoSuchMethodError or NoSuchFieldError by exception type, with the cause, or the
		 * exception itself, attached.
		 */
		static LinkageError failure( ReflectiveOperationException thrown ) {
			if ( thrown.getCause() instanceof LinkageError ) {
				return ( LinkageError ) thrown.getCause();
			} else {
				LinkageError error = new IncompatibleClassChangeError( thrown.getMessage() );
				if ( thrown instanceof IllegalAccessException ) {
					error = new IllegalAccessError( thrown.getMessage() );
				}

				if ( thrown instanceof NoSuchMethodException ) {
					error = new NoSuchMethodError( thrown.getMessage() );
				}

				if ( thrown instanceof NoSuchFieldException ) {
					error = new NoSuchFieldError( thrown.getMessage() );
				}

				error.initCause( thrown.getCause() == null ? thrown : thrown.getCause() );
				return error;
			}
		}

		/**
		 * The cast to T is erased, so the original throwable propagates unchanged even when it is
		 * a checked exception. The RuntimeException return type lets callers write throw pass(...)
		 * so the compiler accepts that the method ends there.
		 */
		static <T extends Throwable> RuntimeException pass( Throwable thrown ) throws T {
			throw ( T ) thrown;
		}
	}
}
