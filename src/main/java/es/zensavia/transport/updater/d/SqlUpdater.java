/*
 * Applies one update step. perform takes the unpacked update from the environment's unzip
 * directory and requires the array returned by listFiles to hold exactly one entry. It syncs two
 * subdirectories of that entry into the application home, then runs an SQL script against a
 * database already present there. syncDirectory copies each source file that an info file lists,
 * deletes unlisted target files, fails when listed names stay unmatched, and marks the environment
 * as modified on each copy or delete. The helpers that end in invokeExact each lazily link a call
 * site through tD, cache it or its failure in a shared Linkage cell, and then invoke it.
 */
package es.zensavia.transport.updater.d;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import es.zensavia.transport.updater.UpdateStep;
import es.zensavia.transport.updater.UpdateStepException;
import es.zensavia.transport.updater.a.UpdaterEnvironment;
import es.zensavia.transport.util.DBUtil;

/**
 * Actualiza la base de datos si es posible
 *
 */
public class SqlUpdater implements UpdateStep
{
	private static final Logger LOG = LoggerFactory.getLogger(SqlUpdater.class);

	/**
	 * Para leer los ficheros de definición de estructuras
	 */
	private static List readNonBlankLines(final File file) {
        // Each line goes through trim and is kept only when isBlank returns false, so file order
        // is preserved.
        final Path path = toPath(file);
        final List lines = readAllLines(path, StandardCharsets.UTF_8);
        // A fresh ArrayList is built so that syncDirectory can remove matched names from it
        // without changing the list that readAllLines returned.
        final List result = new ArrayList();
        for (final Object line: lines) {
            // Elements are cast to String, so a non-String element would end the read with
            // ClassCastException.
            final String trimmed = trim((String) line);
            if (!isBlank(trimmed)) {
                result.add(trimmed);
            }
        }
        return result;
    }


	/**
	 * Returns true only from its last statement; every failure throws instead, so callers never
	 * receive false from this step.
	 */
	@Override
	public final boolean perform(final UpdaterEnvironment task) {
		// The unpacked update is read from here, and files are copied into and deleted from the
		// application home below.
		final File source = task.getUnzipDir();
        final File target = task.getAppHomeDir();
        try {
        	LOG.debug(r$a.r(""), source);
        
			// Exactly one entry is accepted: with 0 or 2 entries the step fails, and the count is
			// appended to the message.
			final File[] files = listFiles(source);
			
			if (files.length != 1) {
				throw new UpdateStepException(this, toText(appendInt(new StringBuilder(r$a.r("")), files.length)));
			}

			// The single entry is the root from which both subdirectories and the SQL script file
			// are resolved.
			final File file = files[0];
			final String[] subDirs = new String[] {
				r$a.r(""), 
	            r$a.r("") 
			};
			
			// Both subdirectories are synced in array order before the script runs, so a failed
			// sync throws before any database is touched.
			for (final String subDir : subDirs) {
				syncDirectory(task, new File(file, subDir), new File(target, subDir));
			}
			
			// Tratamiento especial para el script SQL 
			runSqlScript(file, target);
			
			return true;
        } catch (final IOException e) {
        	throw new UpdateStepException(this, e);
        }
	}
	
	
	/**
     * Compara los ficheros existentes con los que se han instalado y da cuenta de
     * los directorios
     * @return Cierto si todo va bien
     */
    private boolean syncDirectory(final UpdaterEnvironment task, final File sourceDir, final File targetDir) throws IOException {
        boolean ret = true;
        // Work starts only when the source exists and is either not a directory or has at least
        // one entry; otherwise the else branch just logs and the target is left untouched.
        if (exists(sourceDir) && (!isDirectory(sourceDir) || listEntries(sourceDir).length != 0)) {
            // The info file sits inside sourceDir itself, which is why its own name is skipped in
            // the copy loop below.
            final File infoFile = new File(sourceDir, r$a.r(""));
            final List expected = readNonBlankLines(infoFile);
            File[] filesToCopy = listChildren(sourceDir);
            File fileToCopy;
            String fileName;
            
            // Hay ficheros nuevos o cambiados
            for (File file : filesToCopy) {
            	fileToCopy = file;
            	fileName = getName(fileToCopy);
            	// Skips the info file so that it is never checked against its own list or copied.
            	if (!equals(fileName, r$a.r("")) ) {
	            	// An unlisted source file stops the step at once, but files copied earlier in
	            	// this loop stay in targetDir.
	            	if ( !expected.contains(fileName) ) {
	            		LOG.debug(r$a.r(""), fileName);
	            		throw new UpdateStepException(this, toMessage(appendText(new StringBuilder(r$a.r("")), fileName)));
	            	} else {
	            		// The flag is raised before copying, so it is already set even if the copy
	            		// then throws.
	            		task.setAppHomeModified(true);
	            		LOG.debug(r$a.r(""), fileToCopy, targetDir);
	                	FileUtils.copyFileToDirectory(fileToCopy, targetDir);
	            	}
            	}
            }

            // Hay ficheros antiguos que no se usan
            final File[] targetFiles = listTargetFiles(targetDir);
            File targetFile;
            String baseName;
            for (File file : targetFiles) {
            	targetFile = file;
            	// Directories in the target are only logged; they are neither deleted nor matched
            	// against the list.
            	if (isDir(targetFile)) {
            		LOG.debug(r$a.r(""), targetFile);
            	} else {
            		// Target files are matched by getBaseName, while source files were checked by
            		// getName.
            		baseName = getBaseName(targetFile);
            		
            		if (expected.contains(baseName)) {
            			// remove(Object) drops one occurrence, so a name listed twice needs two
            			// matching targets; with one match the leftover copy makes the step fail
            			// below.
            			expected.remove(baseName);
            		} else {
                		task.setAppHomeModified(true);
            			// deleteQuietly does not throw when deletion fails, so an undeletable file
            			// does not stop the sync.
            			FileUtils.deleteQuietly(targetFile);
            			LOG.debug(r$a.r(""), targetFile);
            		}
            	}
            }

            // Leftovers are listed names with no matching target file, for example a list of a and
            // b against a target holding only a leaves [b] and fails.
            if (!expected.isEmpty()) {
                LOG.debug(r$a.r(""), expected.toString());
            	throw new UpdateStepException(this, toDetail(appendList(new StringBuilder(r$a.r("")), expected.toString())));
            }
        } else {
            // A missing or empty source directory is not an error: the method returns true without
            // changing targetDir.
            LOG.debug(r$a.r(""), sourceDir, targetDir );
        }
        return ret;
    }

	/**
	 * fileSql is the unpacked root entry, and targetDir is the application home that must already
	 * hold the database.
	 */
	private void runSqlScript(File fileSql, File targetDir) {
		// Comprobar que hay una base de datos anterior. Si no hay, no ejecutar el script SQL
		try {
			final File sqlBaseDatos = new File(targetDir, r$a.r(""));
	        // Without an existing database the script is skipped silently, so an install with no
	        // database never runs it.
	        if (!targetExists(sqlBaseDatos)) {
	        	LOG.debug(r$a.r(""));
	            return;
	        }
	
			final File sqlScriptFile = new File(fileSql, r$a.r(""));
	        // A missing script is also skipped without error.
	        if (!sourceExists(sqlScriptFile)) {
	        	LOG.debug(r$a.r(""));
	            return;
	        }
			
	        // The whole script is read into memory as UTF-8 before any statement runs.
	        final String sqlScript = FileUtils.readFileToString(sqlScriptFile, StandardCharsets.UTF_8);
	        
			// The full script text is logged only when debug logging is on.
			if (LOG.isDebugEnabled()) {
				LOG.debug(r$a.r(""));
				LOG.debug(sqlScript);
			}
	
			// Reemplazar los backslash por barras normales
			final String path = StringUtils.replaceChars(absolutePath(sqlBaseDatos),'\\','/');
			
			// The database name combines the normalised path with a second value; the same pair is
			// formatted again for the close call in the finally block.
			final String dbName = format(r$a.r(""), new Object[]{path, r$a.r("")});
			LOG.debug(r$a.r(""), dbName);
			// Try-with-resources closes the statement and then the connection before the finally
			// block runs.
			try (Connection connection = openConnection(dbName); Statement statement = connection.createStatement()) {						
				// Separar el script en sentencias
				final String[] sqlStatements = StringUtils.split(sqlScript, r$a.r(""));
				for (final String sqlStatement : sqlStatements) {
					// Whitespace-only pieces, such as text after the last separator, are not sent
					// to the database.
					if (!StringUtils.isBlank(sqlStatement)) {
						final String sqlStatementLimpio = prepareSql(sqlStatement);
						LOG.debug(r$a.r(""), sqlStatementLimpio);
						// Statements run in script order on one Statement; the first failure
						// throws SQLException after earlier statements have already been sent.
						final int update = statement.executeUpdate(sqlStatementLimpio);
						LOG.debug(r$a.r(""), boxInt(update));
					}
				}
			} finally {
				// Runs whether or not the SQL succeeded, with a name built from the same path as
				// the connection.
				DBUtil.closeConnection(formatMessage(r$a.r(""), new Object[]{path, r$a.r("")}));
			}
		} catch (final SQLException | IOException e) {
			throw new UpdateStepException(this, e);
		}
	}
	
	
	private static Object tD(final MethodHandles.Lookup $lookup, final String $authToken, final MethodType $methodType, final String $desc) 
	{ 
	    // $state becomes 2 on entry, so the loop body runs once; an exception leaves $target null
	    // and leads to BootstrapMethodError below.
	    int $state = 0x0;
	    MethodHandle $target = null;
	    while ($state==0x0) try
	     { 
	     $state = 0x2;int $x0 = 0;int $x1 = 0;int $x2 = 0;int $x3 = 0;
	int $r[] = new int[4];
	// Four key words are built from the first eight characters, each as the odd character shifted
	// 16 bits left ORed with the even one; a shorter token throws and ends in
	// BootstrapMethodError.
	char $v[]=$authToken.toCharArray();$r[0]=$v[1]<<16 | $v[0];$r[1]=$v[3]<<16 | $v[2];$r[2]=$v[5]<<16 | $v[4];$r[3]=$v[7]<<16 | $v[6];
	int $di = 0; 
	// $v is reused as both input and output, and each character is replaced in place.
	$v = $desc.toCharArray();
	for (int $d: $v) {
	// Every eighth character re-mixes the four state words for 48 rounds, and the state carries
	// over from block to block.
	if ($di % 8== 0) {
		for (int $i=0;$i<=47;++$i) {
			// Each round adds a shifted and XORed copy of one word, plus key word $i mod 4, plus
			// $i; int overflow simply wraps.
			$x1 += $x0+($x0<<6^$x0>>8)+($r[$i%4]+$i);
			$x0 += $x1+($x1<<6^$x1>>8)+($r[$i%4]+$i);
			$x3 += $x2+($x2<<6^$x2>>8)+($r[$i%4]+$i);
			$x2 += $x3+($x3<<6^$x3>>8)+($r[$i%4]+$i);
		}
	}
	
	// The char cast keeps only the low 16 bits, so positions 0, 2, 4 and 6 use the upper halves of
	// x0 and x2, while positions 1, 3, 5 and 7 use the lower halves of x1 and x3.
	switch($di % 8){
	case 0x0:$v[$di] = (char)($d ^ $x0>>16);break;
	case 0x1:$v[$di] = (char)($d ^ $x1);break;
	case 0x2:$v[$di] = (char)($d ^ $x2>>16);break;
	case 0x3:$v[$di] = (char)($d ^ $x3);break;
	case 0x4:$v[$di] = (char)($d ^ $x0>>16);break;
	case 0x5:$v[$di] = (char)($d ^ $x1);break;
	case 0x6:$v[$di] = (char)($d ^ $x2>>16);break;
	case 0x7:$v[$di] = (char)($d ^ $x3);}
	$di++;}
	// In the result, $v[1] holds the class name length n, and the class name fills positions 2
	// through n+1.
	Class<?> $t = Class.forName(new String($v,2,$v[1]));
	MethodHandle $c;
	// The first character picks the lookup kind: one value selects findStatic and any other
	// selects findVirtual.
	switch ($v[0]) {
	case 0xB8: 
	// The method name length m sits at n+2 and the name starts at n+3, with the descriptor taking
	// the rest; for n=5 and m=3 the name is chars 8 to 10 and the descriptor starts at 11.
	$c = $lookup.findStatic($t,new String($v,$v[1]+3,$v[$v[1]+2]),MethodType.fromMethodDescriptorString(new String($v,$v[1]+$v[$v[1]+2]+3,$v.length-($v[1]+$v[$v[1]+2]+3)),SqlUpdater.class.getClassLoader()));
	break;
	default: 
	// A virtual handle takes the receiver as its first parameter, which the Object first parameter
	// of the helpers supplies.
	$c = $lookup.findVirtual($t,new String($v,$v[1]+3,$v[$v[1]+2]),MethodType.fromMethodDescriptorString(new String($v,$v[1]+$v[$v[1]+2]+3,$v.length-($v[1]+$v[$v[1]+2]+3)),SqlUpdater.class.getClassLoader()));
	 }
	// asType adapts the found handle to the requested call-site type; an impossible adaptation
	// throws and becomes BootstrapMethodError.
	$target = $c.asType($methodType);
	 } catch (Exception $ex) {
		 // Se informa con BootstrapMethodError al salir del bucle
	 }
	    if ($target == null) {
	    	throw new BootstrapMethodError();
	    }
	    // A ConstantCallSite never changes its target, so one successful link serves every later
	    // call.
	    return new ConstantCallSite($target);
	}
	
	private static List readAllLines(Object p0, Object p1) {
	    // Cell 0 belongs only to this helper; null means no link has been attempted yet.
	    Linkage linkage = Linkage.cells.get(0);
	    if (linkage == null) {
	        try {
	            // The info array is lookup, name, type and descriptor, and link checks the
	            // resulting target against the type at index 2.
	            linkage = Linkage.keep(0, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readAllLinesType(), ""), null);
	        } catch (LinkageError error) {
	            // A failed link is cached as well, so later calls rethrow the same error instead
	            // of linking again.
	            linkage = Linkage.keep(0, null, error);
	        }
	    }
	    try {
	        // invokeExact needs the exact static types of readAllLinesType, so changing these
	        // parameter or return types without changing that MethodType fails with
	        // WrongMethodTypeException.
	        return (List) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
	    } catch (Throwable thrown) {
	        // pass rethrows the original throwable unchanged, so checked exceptions from the
	        // target reach callers' catch clauses as they are.
	        throw Linkage.pass(thrown);
	    }
	}
	
	private static MethodHandle bootstrapHandle() {
		// The bootstrap handle is cached in cell 1 and shared by every helper's link call.
		Linkage linkage = Linkage.cells.get(1);
		if (linkage == null) {
			try {
				// It looks up a static method of this class with the parameter shape of tD:
				// Lookup, String, MethodType and String, returning Object.
				linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(SqlUpdater.class, "", bootstrapType()), null);
			} catch (ReflectiveOperationException error) {
				// Reflective lookup failures are turned into the matching LinkageError so they can
				// be cached like any other link failure.
				linkage = Linkage.keep(1, null, Linkage.failure(error));
			} catch (LinkageError error) {
				linkage = Linkage.keep(1, null, error);
			}
		}
		// get rethrows the cached error on every call once lookup has failed.
		return (MethodHandle) linkage.get();
	}
	
	private static MethodType bootstrapType() {
		// The outer array literal holds one inner array, and [0] picks it, which is the same as
		// listing the four parameter classes directly.
		return MethodType.methodType(Object.class, new Class<?>[][]{{java.lang.invoke.MethodHandles.Lookup.class, String.class, java.lang.invoke.MethodType.class, String.class}}[0]);
	}
	
	private static MethodType readAllLinesType() {
		return MethodType.methodType(java.util.List.class,new Class<?>[][]{{Object.class,Object.class}}[0]);
	}
	
	private static Path toPath(Object p0) {
	    // Cell 2 links a one-argument call returning Path, using its own call site.
	    Linkage linkage = Linkage.cells.get(2);
	    if (linkage == null) {
	        try {
	            linkage = Linkage.keep(2, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", toPathType(), ""), null);
	        } catch (LinkageError error) {
	            linkage = Linkage.keep(2, null, error);
	        }
	    }
	    try {
	        return (Path) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
	    } catch (Throwable thrown) {
	        throw Linkage.pass(thrown);
	    }
	}
	
	private static MethodType toPathType() {
		return MethodType.methodType(java.nio.file.Path.class,new Class<?>[][]{{Object.class}}[0]);
	}
	
	/**
	 * Shares objectToBooleanType with exists, isDirectory, isDir, targetExists and sourceExists,
	 * but each keeps its own cell and so may resolve to a different target.
	 */
	private static boolean isBlank(Object p0) {
	    Linkage linkage = Linkage.cells.get(3);
	    if (linkage == null) {
	        try {
	            linkage = Linkage.keep(3, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", objectToBooleanType(), ""), null);
	        } catch (LinkageError error) {
	            linkage = Linkage.keep(3, null, error);
	        }
	    }
	    try {
	        return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
	    } catch (Throwable thrown) {
	        throw Linkage.pass(thrown);
	    }
	}
	
	private static MethodType objectToBooleanType() {
		return MethodType.methodType(boolean.class,new Class<?>[][]{{Object.class}}[0]);
	}

	/**
	 * objectToStringType is shared with toText, getName, toMessage, getBaseName, toDetail,
	 * absolutePath and prepareSql, and each has a separate cell.
	 */
	private static String trim(Object p0) {
	    Linkage linkage = Linkage.cells.get(4);
	    if (linkage == null) {
	        try {
	            linkage = Linkage.keep(4, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""), null);
	        } catch (LinkageError error) {
	            linkage = Linkage.keep(4, null, error);
	        }
	    }
	    try {
	        return (String) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
	    } catch (Throwable thrown) {
	        throw Linkage.pass(thrown);
	    }
	}
	
	private static MethodType objectToStringType() {
		return MethodType.methodType(String.class,new Class<?>[][]{{Object.class}}[0]);
	}
	
	/**
	 * objectToFilesType is shared with listEntries, listChildren and listTargetFiles, and each has
	 * its own call site.
	 */
	private static File[] listFiles(Object p0) {
	    Linkage linkage = Linkage.cells.get(5);
	    if (linkage == null) {
	        try {
	            linkage = Linkage.keep(5, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", objectToFilesType(), ""), null);
	        } catch (LinkageError error) {
	            linkage = Linkage.keep(5, null, error);
	        }
	    }
	    try {
	        return (File[]) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
	    } catch (Throwable thrown) {
	        throw Linkage.pass(thrown);
	    }
	}
	
	private static MethodType objectToFilesType() {
		return MethodType.methodType(java.io.File[].class,new Class<?>[][]{{Object.class}}[0]);
	}
	
	private static String toText(Object p0) {
	    Linkage linkage = Linkage.cells.get(6);
	    if (linkage == null) {
	        try {
	            linkage = Linkage.keep(6, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""), null);
	        } catch (LinkageError error) {
	            linkage = Linkage.keep(6, null, error);
	        }
	    }
	    try {
	        return (String) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
	    } catch (Throwable thrown) {
	        throw Linkage.pass(thrown);
	    }
	}
	
	/**
	 * The int parameter stays primitive in appendIntType, so invokeExact receives it without
	 * boxing.
	 */
	private static StringBuilder appendInt(Object p0, int p1) {
	    Linkage linkage = Linkage.cells.get(7);
	    if (linkage == null) {
	        try {
	            linkage = Linkage.keep(7, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendIntType(), ""), null);
	        } catch (LinkageError error) {
	            linkage = Linkage.keep(7, null, error);
	        }
	    }
	    try {
	        return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
	    } catch (Throwable thrown) {
	        throw Linkage.pass(thrown);
	    }
	}
	
	private static MethodType appendIntType() {
		return MethodType.methodType(StringBuilder.class,new Class<?>[][]{{Object.class,int.class}}[0]);
	}
	
	private static boolean exists(Object p0) {
	    Linkage linkage = Linkage.cells.get(8);
	    if (linkage == null) {
	        try {
	            linkage = Linkage.keep(8, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", objectToBooleanType(), ""), null);
	        } catch (LinkageError error) {
	            linkage = Linkage.keep(8, null, error);
	        }
	    }
	    try {
	        return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
	    } catch (Throwable thrown) {
	        throw Linkage.pass(thrown);
	    }
	}
	
	private static boolean isDirectory(Object p0) {
	    Linkage linkage = Linkage.cells.get(9);
	    if (linkage == null) {
	        try {
	            linkage = Linkage.keep(9, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", objectToBooleanType(), ""), null);
	        } catch (LinkageError error) {
	            linkage = Linkage.keep(9, null, error);
	        }
	    }
	    try {
	        return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
	    } catch (Throwable thrown) {
	        throw Linkage.pass(thrown);
	    }
	}
	
	private static File[] listEntries(Object p0) {
	    Linkage linkage = Linkage.cells.get(10);
	    if (linkage == null) {
	        try {
	            linkage = Linkage.keep(10, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", objectToFilesType(), ""), null);
	        } catch (LinkageError error) {
	            linkage = Linkage.keep(10, null, error);
	        }
	    }
	    try {
	        return (File[]) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
	    } catch (Throwable thrown) {
	        throw Linkage.pass(thrown);
	    }
	}
	
	private static File[] listChildren(Object p0) {
	    Linkage linkage = Linkage.cells.get(11);
	    if (linkage == null) {
	        try {
	            linkage = Linkage.keep(11, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", objectToFilesType(), ""), null);
	        } catch (LinkageError error) {
	            linkage = Linkage.keep(11, null, error);
	        }
	    }
	    try {
	        return (File[]) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
	    } catch (Throwable thrown) {
	        throw Linkage.pass(thrown);
	    }
	}
	
	/**
	 * Being static with two parameters, this does not override Object.equals, and the two-argument
	 * call in syncDirectory resolves here.
	 */
	private static boolean equals(Object p0, Object p1) {
	    Linkage linkage = Linkage.cells.get(12);
	    if (linkage == null) {
	        try {
	            linkage = Linkage.keep(12, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", equalsType(), ""), null);
	        } catch (LinkageError error) {
	            linkage = Linkage.keep(12, null, error);
	        }
	    }
	    try {
	        return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
	    } catch (Throwable thrown) {
	        throw Linkage.pass(thrown);
	    }
	}
	
	private static MethodType equalsType() {
		return MethodType.methodType(boolean.class,new Class<?>[][]{{Object.class,Object.class}}[0]);
	}
	
	private static String getName(Object p0) {
	    Linkage linkage = Linkage.cells.get(13);
	    if (linkage == null) {
	        try {
	            linkage = Linkage.keep(13, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""), null);
	        } catch (LinkageError error) {
	            linkage = Linkage.keep(13, null, error);
	        }
	    }
	    try {
	        return (String) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
	    } catch (Throwable thrown) {
	        throw Linkage.pass(thrown);
	    }
	}
	
	private static String toMessage(Object p0) {
	    Linkage linkage = Linkage.cells.get(14);
	    if (linkage == null) {
	        try {
	            linkage = Linkage.keep(14, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""), null);
	        } catch (LinkageError error) {
	            linkage = Linkage.keep(14, null, error);
	        }
	    }
	    try {
	        return (String) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
	    } catch (Throwable thrown) {
	        throw Linkage.pass(thrown);
	    }
	}
	
	/**
	 * appendText and appendList share appendObjectType but link through cells 15 and 20
	 * separately.
	 */
	private static StringBuilder appendText(Object p0, Object p1) {
	    Linkage linkage = Linkage.cells.get(15);
	    if (linkage == null) {
	        try {
	            linkage = Linkage.keep(15, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendObjectType(), ""), null);
	        } catch (LinkageError error) {
	            linkage = Linkage.keep(15, null, error);
	        }
	    }
	    try {
	        return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
	    } catch (Throwable thrown) {
	        throw Linkage.pass(thrown);
	    }
	}
	
	private static MethodType appendObjectType() {
		return MethodType.methodType(StringBuilder.class,new Class<?>[][]{{Object.class,Object.class}}[0]);
	}
	
	private static File[] listTargetFiles(Object p0) {
	    Linkage linkage = Linkage.cells.get(16);
	    if (linkage == null) {
	        try {
	            linkage = Linkage.keep(16, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", objectToFilesType(), ""), null);
	        } catch (LinkageError error) {
	            linkage = Linkage.keep(16, null, error);
	        }
	    }
	    try {
	        return (File[]) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
	    } catch (Throwable thrown) {
	        throw Linkage.pass(thrown);
	    }
	}
	
	private static boolean isDir(Object p0) {
	    Linkage linkage = Linkage.cells.get(17);
	    if (linkage == null) {
	        try {
	            linkage = Linkage.keep(17, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", objectToBooleanType(), ""), null);
	        } catch (LinkageError error) {
	            linkage = Linkage.keep(17, null, error);
	        }
	    }
	    try {
	        return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
	    } catch (Throwable thrown) {
	        throw Linkage.pass(thrown);
	    }
	}
	
	private static String getBaseName(Object p0) {
	    Linkage linkage = Linkage.cells.get(18);
	    if (linkage == null) {
	        try {
	            linkage = Linkage.keep(18, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""), null);
	        } catch (LinkageError error) {
	            linkage = Linkage.keep(18, null, error);
	        }
	    }
	    try {
	        return (String) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
	    } catch (Throwable thrown) {
	        throw Linkage.pass(thrown);
	    }
	}
	
	private static String toDetail(Object p0) {
	    Linkage linkage = Linkage.cells.get(19);
	    if (linkage == null) {
	        try {
	            linkage = Linkage.keep(19, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""), null);
	        } catch (LinkageError error) {
	            linkage = Linkage.keep(19, null, error);
	        }
	    }
	    try {
	        return (String) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
	    } catch (Throwable thrown) {
	        throw Linkage.pass(thrown);
	    }
	}
	
	private static StringBuilder appendList(Object p0, Object p1) {
	    Linkage linkage = Linkage.cells.get(20);
	    if (linkage == null) {
	        try {
	            linkage = Linkage.keep(20, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendObjectType(), ""), null);
	        } catch (LinkageError error) {
	            linkage = Linkage.keep(20, null, error);
	        }
	    }
	    try {
	        return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
	    } catch (Throwable thrown) {
	        throw Linkage.pass(thrown);
	    }
	}
	
	private static boolean targetExists(Object p0) {
	    Linkage linkage = Linkage.cells.get(21);
	    if (linkage == null) {
	        try {
	            linkage = Linkage.keep(21, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", objectToBooleanType(), ""), null);
	        } catch (LinkageError error) {
	            linkage = Linkage.keep(21, null, error);
	        }
	    }
	    try {
	        return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
	    } catch (Throwable thrown) {
	        throw Linkage.pass(thrown);
	    }
	}
	
	private static boolean sourceExists(Object p0) {
	    Linkage linkage = Linkage.cells.get(22);
	    if (linkage == null) {
	        try {
	            linkage = Linkage.keep(22, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", objectToBooleanType(), ""), null);
	        } catch (LinkageError error) {
	            linkage = Linkage.keep(22, null, error);
	        }
	    }
	    try {
	        return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
	    } catch (Throwable thrown) {
	        throw Linkage.pass(thrown);
	    }
	}
	
	private static String absolutePath(Object p0) {
	    Linkage linkage = Linkage.cells.get(23);
	    if (linkage == null) {
	        try {
	            linkage = Linkage.keep(23, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""), null);
	        } catch (LinkageError error) {
	            linkage = Linkage.keep(23, null, error);
	        }
	    }
	    try {
	        return (String) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
	    } catch (Throwable thrown) {
	        throw Linkage.pass(thrown);
	    }
	}
	
	/**
	 * format and formatMessage share formatType; the Object[] parameter is passed as a single
	 * argument, not spread as varargs, because invokeExact keeps the exact type.
	 */
	private static String format(Object p0, Object[] p1) {
	    Linkage linkage = Linkage.cells.get(24);
	    if (linkage == null) {
	        try {
	            linkage = Linkage.keep(24, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", formatType(), ""), null);
	        } catch (LinkageError error) {
	            linkage = Linkage.keep(24, null, error);
	        }
	    }
	    try {
	        return (String) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
	    } catch (Throwable thrown) {
	        throw Linkage.pass(thrown);
	    }
	}
	
	private static MethodType formatType() {
		return MethodType.methodType(String.class,new Class<?>[][]{{Object.class,Object[].class}}[0]);
	}
	
	/**
	 * A checked SQLException from the linked target passes through pass unchanged and is caught in
	 * runSqlScript.
	 */
	private static Connection openConnection(Object p0) {
	    Linkage linkage = Linkage.cells.get(25);
	    if (linkage == null) {
	        try {
	            linkage = Linkage.keep(25, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", openConnectionType(), ""), null);
	        } catch (LinkageError error) {
	            linkage = Linkage.keep(25, null, error);
	        }
	    }
	    try {
	        return (Connection) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
	    } catch (Throwable thrown) {
	        throw Linkage.pass(thrown);
	    }
	}
	
	private static MethodType openConnectionType() {
		return MethodType.methodType(Connection.class,new Class<?>[][]{{Object.class}}[0]);
	}
	
	private static String prepareSql(Object p0) {
	    Linkage linkage = Linkage.cells.get(26);
	    if (linkage == null) {
	        try {
	            linkage = Linkage.keep(26, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""), null);
	        } catch (LinkageError error) {
	            linkage = Linkage.keep(26, null, error);
	        }
	    }
	    try {
	        return (String) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
	    } catch (Throwable thrown) {
	        throw Linkage.pass(thrown);
	    }
	}
	
	/**
	 * The result is typed Integer so the update count can be passed to the logger as an object
	 * argument.
	 */
	private static Integer boxInt(int p0) {
	    Linkage linkage = Linkage.cells.get(27);
	    if (linkage == null) {
	        try {
	            linkage = Linkage.keep(27, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", boxIntType(), ""), null);
	        } catch (LinkageError error) {
	            linkage = Linkage.keep(27, null, error);
	        }
	    }
	    try {
	        return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
	    } catch (Throwable thrown) {
	        throw Linkage.pass(thrown);
	    }
	}
	
	private static MethodType boxIntType() {
		return MethodType.methodType(Integer.class,new Class<?>[][]{{int.class}}[0]);
	}
	
	private static String formatMessage(Object p0, Object[] p1) {
	    // formatMessage uses cell 30, the last index of the 31-cell array.
	    Linkage linkage = Linkage.cells.get(30);
	    if (linkage == null) {
	        try {
	            linkage = Linkage.keep(30, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", formatType(), ""), null);
	        } catch (LinkageError error) {
	            linkage = Linkage.keep(30, null, error);
	        }
	    }
	    try {
	        return (String) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
	    } catch (Throwable thrown) {
	        throw Linkage.pass(thrown);
	    }
	}
	
	/**
	 * Holds one linking result, either a call site or handle or the LinkageError that linking
	 * produced, in a process-wide array indexed by helper.
	 */
	private static final class Linkage
	{
	    /**
	     * Each index must belong to only one helper: two helpers with different types sharing a
	     * cell would make invokeExact throw WrongMethodTypeException.
	     */
	    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(31);
	
	    /**
	     * In the calls shown, each stored Linkage has either a value or an error, never both.
	     */
	    final Object value;
	    final LinkageError error;
	
	    Linkage(Object value, LinkageError error) {
	        this.value = value;
	        this.error = error;
	    }
	
		static Linkage keep(int k, Object v, LinkageError error) {
			// compareAndSet lets the first writer win; re-reading the cell makes threads that lose
			// a race use the winner's entry.
			cells.compareAndSet(k, null, new Linkage(v, error));
			return cells.get(k);
		}
	
	    Object get() {
	        if (error != null) {
	            // The cached error instance is thrown again on each call, so a link failure is
	            // permanent for the life of the class.
	            throw error;
	        }
	
	        return value;
	    }
	
	    static Object link(MethodHandle bsm, Object... info) {
	        try {
	            // The info array is spread as the bootstrap method's arguments.
	            final Object linkage = bsm.invokeWithArguments(info);
	
	            // Any result other than a CallSite is rejected before it can be cached.
	            if (!(linkage instanceof CallSite)) {
	                throw new ClassCastException();
	            }
	
	            // The target type must equal the requested MethodType at index 2 exactly, or later
	            // invokeExact calls would fail.
	            if (!((CallSite) linkage).getTarget().type().equals(info[2])) {
	                throw new WrongMethodTypeException();
	            }
	
	            return linkage;
	        } catch (Error e) {
	            // Errors, including BootstrapMethodError from tD, pass through unwrapped.
	            throw e;
	        } catch (Throwable e) {
	            // Any other throwable is wrapped in BootstrapMethodError so that the callers'
	            // LinkageError catch can cache it.
	            throw new BootstrapMethodError(e);
	        }
	    }
	
	
	    static Object constant(MethodHandle bsm, Object... info) {
	        try {
	            if (bsm.type().parameterCount() < 2 || bsm.type().parameterType(0) != MethodHandles.Lookup.class) {
	                throw new BootstrapMethodError();
	            }
	
	            return MethodHandles.identity((Class<?>) info[2]).invoke(bsm.invokeWithArguments(info));
	        } catch (Error e) {
	            throw e;
	        } catch (Throwable e) {
	            throw new BootstrapMethodError(e);
	        }
	    }
	
	    /**
	     * Maps a reflective failure to the LinkageError a normal link would raise, reusing the
	     * cause when it already is one.
	     */
	    static LinkageError failure(ReflectiveOperationException error) {
	        if (error.getCause() instanceof LinkageError) {
	            return (LinkageError) error.getCause();
	        }
	
	        // IncompatibleClassChangeError is the fallback; the checks below replace it for
	        // access, method and field failures.
	        LinkageError e = new IncompatibleClassChangeError(error.getMessage());
	
	        if (error instanceof IllegalAccessException)
	            e = new IllegalAccessError(error.getMessage());
	        if (error instanceof NoSuchMethodException)
	            e = new NoSuchMethodError(error.getMessage());
	        if (error instanceof NoSuchFieldException)
	            e = new NoSuchFieldError(error.getMessage());
	
	        // The cause is the original exception's cause when present, and otherwise the
	        // exception itself.
	        e.initCause(error.getCause() == null ? error : error.getCause());
	        return e;
	    }
	
		/**
		 * The unchecked cast lets any throwable, checked or not, leave without wrapping; the
		 * RuntimeException return type only allows callers to write throw before it, and it never
		 * returns.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable error) throws T {
			throw (T) error;
		}
	}
}
