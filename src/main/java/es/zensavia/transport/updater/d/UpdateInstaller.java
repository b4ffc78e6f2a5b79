/*
 * Downloads an update package from the URL in the settings, places it in a directory under the
 * configured download directory, and expands it into a data subdirectory. Both install and
 * downloadNew set the shared url and installDir fields first, and the helpers read them
 * afterwards. install either reuses a subdirectory whose marker file matches the URL or creates a
 * new date-time-named one, and then passes the result to the settings through setZipFile and
 * setUnzipDir. Most single library calls go through small static methods that each link a cached
 * call site on first use. Those call sites are stored in the numbered slots of Linkage and bound
 * by the bootstrap method Gf.
 */
package es.zensavia.transport.updater.d;

import es.zensavia.transport.updater.util.PartialDownload;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateInstaller {

  private static final Logger LOG = LoggerFactory.getLogger(UpdateInstaller.class);


  public final File getRootDir() {
    return rootDir;
  }

  public final File getInstallDir() {
    return installDir;
  }

  /**
   * Supplies the download URL, the download directory and the decrypt flag, and receives the zip
   * file and unzip directory that this class produces.
   */
  private es.zensavia.transport.updater.a.UpdaterEnvironment settings;
  /**
   * Directory that holds the current download; transfer writes its intermediate file here, so
   * installDir must be set before transfer runs.
   */
  private File installDir;
  /**
   * On reuse this is the matching subdirectory found by findInstalled; otherwise install sets it
   * equal to installDir. downloadNew never changes it.
   */
  private File rootDir;
  /**
   * Static and not final, so the value is shared by every instance. While it is true, a fresh
   * decrypted install fetches through downloadPartial rather than a direct URL copy.
   */
  private static boolean useLocal = true;
  /**
   * Set at the start of install and downloadNew; downloadPartial and findInstalled read it, so
   * they only work after one of those has run.
   */
  private URL url;

  public UpdateInstaller(es.zensavia.transport.updater.a.UpdaterEnvironment settings) {
    this.settings = settings;
  }

  /**
   * Runs in a fixed order: resolve the target directory, fetch or reuse the package, then empty
   * the data directory and copy the package into it.
   */
  public final void install() {
    try {
      // The url must be set before findInstalled and downloadPartial run, because both read the
      // field rather than take a parameter.
      url = settings.getDownloadURL();
      File updateTo = settings.getDownloadDir();
      // When isDirectory reports false for the download directory, makeDirectories is applied to
      // it; its boolean result is ignored.
      if (!isDirectory(updateTo)) {
        makeDirectories(updateTo);
      }
      // Returns null when no subdirectory's marker matches the URL, which selects the
      // fresh-directory branch below.
      rootDir = findInstalled(updateTo);
      installDir = null;
      if (rootDir != null) {
        installDir = rootDir;
        // The package file sits directly inside the reused directory. If it is already present,
        // nothing is downloaded and it is reused as is.
        File downloadedFile = new File(rootDir,r$a.r(""));
        if (exists(downloadedFile)) {
          LOG.info(r$a.r(""),absolutePathOf(downloadedFile));
        } else {

          // Two sibling paths are derived from the package file's parent: tmpLocal is only tested
          // for existence, and tmpRemote receives the download.
          File tmpLocal = new File(parentPathOfSource(downloadedFile),r$a.r(""));
          File tmpRemote = new File(parentPathOfTarget(downloadedFile),r$a.r(""));

          // FileUtils.cleanDirectory deletes everything inside rootDir but keeps rootDir itself.
          // This wipe happens only when existsCheck is false for tmpLocal.
          if (!existsCheck(tmpLocal))
            FileUtils.cleanDirectory(rootDir);

          // Downloads into tmpRemote. With decryption on, the package file is produced from it
          // through transfer; otherwise the package file is a plain copy of it.
          downloadPartial(tmpRemote);
          if (settings.isDecrypt()) {
            transfer(tmpRemote,downloadedFile);
          } else
            FileUtils.copyFile(tmpRemote,downloadedFile);
        }
        settings.setZipFile(downloadedFile);
        // This unzip directory is provisional, because setUnzipDir is called again with dataDir
        // once the copy below succeeds.
        File signFile = new File(rootDir,r$a.r(""));
        settings.setUnzipDir(signFile);
      } else {
        // A new directory named from the current date and time is made under the download
        // directory, so repeated installs do not collide.
        String identifier = es.zensavia.transport.updater.util.Util.makeFileNameWithDateTime();
        installDir = new File(updateTo,identifier);
        makeDirectoriesAgain(installDir);
        LOG.info(r$a.r(""),absolutePathOfAlt(installDir));
        File downloadedFile = new File(installDir,r$a.r(""));
        if (settings.isDecrypt()) {
          File localFile = new File(installDir,r$a.r(""));
          // useLocal starts as true and nothing here changes it, so this branch fetches through
          // downloadPartial, which writes the URL marker itself; the else branch copies directly
          // and writes the marker explicitly.
          if (useLocal) {
            this.downloadPartial(localFile);
          } else {
            LOG.debug(r$a.r(""),url);
            FileUtils.copyURLToFile(url,localFile);
            writeUrlMarker(url,downloadedFile);
          }
          // The raw download in localFile is turned into the package file by transfer, which also
          // leaves an intermediate file in installDir.
          transfer(localFile,downloadedFile);
        } else {
          // Without decryption the URL is copied straight to the package file, and then the marker
          // is written beside it so that a later install can find this directory.
          FileUtils.copyURLToFile(url,downloadedFile);
          writeUrlMarker(url,downloadedFile);
        }
        settings.setZipFile(downloadedFile);
        // After a fresh install both getters return the new directory.
        rootDir = installDir;
      }
      // When existsFile is false, the data subdirectory is created first, because cleanDirectory
      // fails on a missing directory.
      File dataDir = new File(installDir,r$a.r(""));
      if (!existsFile(dataDir))
        makeDirectoriesAlt(dataDir);
      LOG.debug(r$a.r(""),dataDir);
      // Emptying dataDir removes anything left by an earlier run before the new content is copied
      // in.
      FileUtils.cleanDirectory(dataDir);
      // The source of the copy is whatever getZipFile now returns, which was set in one of the two
      // branches above.
      File baseDir = settings.getZipFile();
      LOG.debug(r$a.r(""),baseDir,dataDir);
      try {
        // setUnzipDir runs only if the copy succeeds, so on failure the settings keep the earlier
        // unzip directory.
        copyDirectory(baseDir,dataDir);
        settings.setUnzipDir(dataDir);
      } catch (IOException e) {
        LOG.error(r$a.r(""),e);
        LOG.debug(r$a.r(""),installDir);
        // The whole installDir is deleted, including a reused one, since installDir equals rootDir
        // in that case; the same IOException is then rethrown.
        FileUtils.deleteDirectory(installDir);
        throw e;
      }
    } catch (Throwable thrown) {
      // rethrow lets checked exceptions such as IOException leave this method unchanged and
      // unwrapped, although install declares none.
      throw rethrow(thrown);
    }
  }

  /**
   * Writes urlText(source) in UTF-8 to a marker file in the same directory as jarFile.
   * writeStringToFile replaces any earlier contents.
   */
  private static void writeUrlMarker(URL source,File jarFile) {
    try {
      File marker = new File(parentPathOfFile(jarFile),p$b.K(""));
      FileUtils.writeStringToFile(marker,urlText(source),java.nio.charset.StandardCharsets.UTF_8);
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * Downloads url into a sibling working file named after the target plus a suffix, and copies
   * that file onto the target only once download() returns.
   */
  private void downloadPartial(File downloadedFile) {
    try {
      LOG.debug(p$b.K(""),url);
      // For a target named pkg.zip, the working file is pkg.zip followed by the suffix, in the
      // same parent directory, so an interrupted run leaves it where the next call looks for it.
      File incompletedFile = new File(parentFileOf(downloadedFile),
          toStringOf(appendSegment(appendString(new StringBuilder(),nameOf(downloadedFile)),p$b.K(""))));
      PartialDownload downloader = new PartialDownload(url,incompletedFile);
      // The marker is written before the transfer starts, so it exists even when the download
      // later fails.
      writeUrlMarker(url,downloadedFile);
      // When a working file is already there, its current length is logged, boxed to Long for the
      // logger's argument list.
      if (existsLater(incompletedFile))
        LOG.info(p$b.K(""),boxLength(lengthOf(incompletedFile)));
      downloader.download();
      LOG.info(p$b.K(""),fileNameOf(incompletedFile));
      // The copy comes before deleteFile, so if copying fails the working file stays in place.
      FileUtils.copyFile(incompletedFile,downloadedFile);
      deleteFile(incompletedFile);
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  // encodes the source into an intermediate data file, then decodes that file into the target
  private void transfer(File fromFile,File toFile) {
    // Two streaming passes through an intermediate file in installDir: the static
    // CmsHelper.decrypt writes fromFile into dataFile, then the instance's verify writes dataFile
    // into toFile.
    try {
      LOG.info(r$a.r(""),fromFile);
      es.zensavia.transport.updater.util.CmsHelper codec = es.zensavia.transport.updater.util.CmsHelper.getInstance();
      File dataFile = new File(installDir,r$a.r(""));
      LOG.info(r$a.r(""));
      FileInputStream fis = new FileInputStream(fromFile);
      // The nested try and catch blocks mirror try-with-resources for each stream pair. A failure
      // in the body is recorded, the stream is closed with any close failure added as suppressed,
      // and the original failure is rethrown.
      Throwable inputFailure = null;
      try {
        try {
          FileOutputStream fos = new FileOutputStream(dataFile);
          Throwable outputFailure = null;
          try {
            try {
              // Any throwable here sets outputFailure, so the handler below closes fos through
              // closeStream and attaches a failing close to it through addSuppressedA.
              es.zensavia.transport.updater.util.CmsHelper.decrypt(fis,fos);
            } catch (Throwable failure) {
              outputFailure = failure;
              throw failure;
            }
          } catch (Throwable failure) {
            if (outputFailure != null) {
              try {
                closeStream(fos);
              } catch (Throwable closeFailure) {
                addSuppressedA(outputFailure,closeFailure);
              }
            } else {
              closeStreamOnFailure(fos);
            }
            throw failure;
          }
          // On success the output stream is closed through closeStreamDone before the input
          // stream, so dataFile is complete before it is reopened below.
          closeStreamDone(fos);
        } catch (Throwable failure) {
          inputFailure = failure;
          throw failure;
        }
      } catch (Throwable failure) {
        // inputFailure is set whenever anything from the inner block escapes, so fis is closed
        // with addSuppressedB keeping a close failure alongside the first error.
        if (inputFailure != null) {
          try {
            closeInputOnError(fis);
          } catch (Throwable closeFailure) {
            addSuppressedB(inputFailure,closeFailure);
          }
        } else {
          closeInput(fis);
        }
        throw failure;
      }
      closeInputDone(fis);
      LOG.info(r$a.r(""));
      // dataFile is reopened only after both streams of the first pass have been closed; reading
      // it earlier could see partly written content.
      FileInputStream fis2 = new FileInputStream(dataFile);
      Throwable secondInputFailure = null;
      try {
        try {
          FileOutputStream fos2 = new FileOutputStream(toFile);
          Throwable secondOutputFailure = null;
          try {
            try {
              // verify both reads the intermediate file and writes toFile, so toFile is the output
              // of the second pass.
              codec.verify(fis2,fos2);
            } catch (Throwable failure) {
              secondOutputFailure = failure;
              throw failure;
            }
          } catch (Throwable failure) {
            // The same pattern as the first pass, with closeOutputOnError and addSuppressedC for
            // fos2.
            if (secondOutputFailure != null) {
              try {
                closeOutputOnError(fos2);
              } catch (Throwable closeFailure) {
                addSuppressedC(secondOutputFailure,closeFailure);
              }
            } else {
              closeOutput(fos2);
            }
            throw failure;
          }
          closeOutputDone(fos2);
        } catch (Throwable failure) {
          secondInputFailure = failure;
          throw failure;
        }
      } catch (Throwable failure) {
        // The same pattern for fis2, using closeInputOnFailure and addSuppressedD.
        if (secondInputFailure != null) {
          try {
            closeInputOnFailure(fis2);
          } catch (Throwable closeFailure) {
            addSuppressedD(secondInputFailure,closeFailure);
          }
        } else {
          closeInputFinal(fis2);
        }
        throw failure;
      }
      closeInputEnd(fis2);
      LOG.info(r$a.r(""));
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  private File findInstalled(File updateTo) {
    // The key for the current URL is computed once and compared against the trimmed text of each
    // candidate's marker file.
    String x = urlKey(url);
    File result = null;
    // Entries for which isDir is false are skipped. The scan stops at the first directory whose
    // marker matches, so if several match, the first listed wins.
    for (File file : listFiles(updateTo)) {
      if (!isDir(file)) continue;
      File chkf = new File(file,r$a.r(""));
      boolean yesNo = existsAgain(chkf);
      if (yesNo) {
        try {
          // Trimming removes trailing whitespace such as a newline before the comparison.
          String y = trimText(FileUtils.readFileToString(chkf,StandardCharsets.UTF_8));
          yesNo = equalsText(x,y);
          if (yesNo) {
            result = file; 
            break;
          }
        } catch (IOException e) {
          // A marker that cannot be read is logged and treated as no match, and scanning goes on
          // with the next entry.
          LOG.error(r$a.r(""),e);
        }
      }
    }
    // Null when no directory matches.
    return result;
  }


  /**
   * A plain fetch: it always makes a new date-time-named directory and copies the URL into it, and
   * it writes no marker, does not decrypt or unpack, and does not touch rootDir.
   */
  public final void downloadNew() {
    try {
      url = settings.getDownloadURL();
      File updateTo = settings.getDownloadDir();
      // When existsDirectory is false, makeUpdateDirectories is applied to the download directory;
      // its boolean result is ignored.
      if (!existsDirectory(updateTo)) {
        makeUpdateDirectories(updateTo);
      }
      String identifier = es.zensavia.transport.updater.util.Util.makeFileNameWithDateTime();
      installDir = new File(updateTo,identifier);
      makeNewDirectory(installDir);
      LOG.info(r$a.r(""),absolutePathOfNew(installDir));
      File downloadedFile = new File(installDir,r$a.r(""));
      FileUtils.copyURLToFile(url,downloadedFile);
      // Only the zip file is handed to the settings; the unzip directory is left as it was.
      settings.setZipFile(downloadedFile);
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }


    // decodes the target class, method name and descriptor from the site info and binds it
    @SuppressWarnings("all")
    private static Object Gf(MethodHandles.Lookup lookup, String callname, MethodType type, String info) {
        // Any Exception thrown while decoding or looking up ends as a BootstrapMethodError without
        // a cause; Errors pass through unchanged.
        MethodHandle mh;
        try {
            // Four 32-bit key words are packed from the first eight characters of callname, two
            // per word, with the odd-index character in the high half: for example, the characters
            // 0x0061 then 0x0062 give 0x00620061. A shorter name fails with an index exception,
            // which becomes a BootstrapMethodError.
            char[] keyChars = callname.toCharArray();
            int[] key = new int[4];
            key[0] = keyChars[1] << 16 | keyChars[0];
            key[1] = keyChars[3] << 16 | keyChars[2];
            key[2] = keyChars[5] << 16 | keyChars[4];
            key[3] = keyChars[7] << 16 | keyChars[6];
            // The state starts from zero on every call, so the same callname and info always
            // decode to the same characters.
            int s0 = 0;
            int s1 = 0;
            int s2 = 0;
            int s3 = 0;
            char[] data = info.toCharArray();
            for (int i = 0; i < data.length; i++) {
                // At positions 0, 8, 16 and so on, 48 mixing rounds advance all four state words.
                // The state carries over between blocks, so each block of eight characters gets
                // new values.
                if (i % 8 == 0) {
                    for (int round = 0; round <= 47; round++) {
                        // Each round adds a key word, cycling through key[0] to key[3], plus the
                        // round number, so round 5 uses key[1] + 5.
                        s1 += s0 + (s0 << 6 ^ s0 >> 8) + (key[round % 4] + round);
                        s0 += s1 + (s1 << 6 ^ s1 >> 8) + (key[round % 4] + round);
                        s3 += s2 + (s2 << 6 ^ s2 >> 8) + (key[round % 4] + round);
                        s2 += s3 + (s3 << 6 ^ s3 >> 8) + (key[round % 4] + round);
                    }
                }
                // Within a block of eight, positions 0 and 4 are XORed with the high half of s0, 1
                // and 5 with the low half of s1, 2 and 6 with the high half of s2, and 3 and 7
                // with the low half of s3; the char cast keeps only the low 16 bits.
                switch (i % 8) {
                    case 0:
                    case 4:
                        data[i] = (char) (s0 >> 16 ^ data[i]);
                        break;
                    case 1:
                    case 5:
                        data[i] = (char) (s1 ^ data[i]);
                        break;
                    case 2:
                    case 6:
                        data[i] = (char) (s2 >> 16 ^ data[i]);
                        break;
                    case 3:
                    case 7:
                        data[i] = (char) (s3 ^ data[i]);
                        break;
                    default:
                        break;
                }
            }
            // The decoded layout is: data[0] a selector, data[1] the class-name length, then the
            // class name, then one length character, the method name and finally the descriptor.
            // For example, with data[1] = 5 the class name is data[2..6], data[7] holds the
            // method-name length n, the name is data[8..7+n], and the descriptor runs from
            // data[8+n] to the end.
            String namec = new String(data, 2, data[1]);
            Class<?> c2 = Class.forName(namec);
            String calln = new String(data, data[1] + 3, data[data[1] + 2]);
            String ccw = new String(data, data[1] + data[data[1] + 2] + 3, data.length - (data[1] + data[data[1] + 2] + 3));
            // The descriptor is resolved with this class's loader, so every type it names must be
            // visible to that loader.
            MethodType mt = MethodType.fromMethodDescriptorString(ccw, UpdateInstaller.class.getClassLoader());
            // A selector of 184 binds a static method; any other value binds a virtual method,
            // whose receiver becomes the first parameter.
            switch (data[0]) {
                case 184:
                    mh = lookup.findStatic(c2, calln, mt);
                    break;
                default:
                    mh = lookup.findVirtual(c2, calln, mt);
                    break;
            }
            // The handle is adapted to the exact type the call site asked for, for example by
            // casting an Object argument to the receiver class; a conversion that is not possible
            // throws and is turned into a BootstrapMethodError.
            mh = mh.asType(type);
        } catch (Exception e) {
            throw new BootstrapMethodError();
        }
        // A ConstantCallSite keeps its target for good, so each site binds once.
        return new ConstantCallSite(mh);
    }

    /**
     * Throws the given throwable unchanged. T is inferred as an unchecked type at the call site,
     * so checked exceptions need no throws clause; the RuntimeException return type lets callers
     * write throw rethrow(e), and the method never returns normally.
     */
    @SuppressWarnings("all")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T)throwable;
    }

    /**
     * Slot 0. Returns boolean for one Object argument by calling the target of the call site
     * linked on first use. This pattern repeats in every wrapper below with a different slot
     * number and method type.
     */
    private static boolean isDirectory(Object arg0) {
        // An empty slot means this call site has not been linked yet. Concurrent first calls may
        // each link, but keep stores only the first result.
        Linkage linkage = Linkage.cells.get( 0 );
        if ( linkage == null ) {
            try {
                // The bootstrap receives this class's lookup, a name, the exact MethodType the
                // invokeExact below uses, and the site info. site checks that the returned target
                // has exactly that type.
                linkage = Linkage.keep( 0, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", UpdateInstaller.booleanFromObject(), "" ), null );
            } catch ( LinkageError e ) {
                // A failed link is cached as well, so every later call rethrows the same
                // LinkageError rather than retrying.
                linkage = Linkage.keep( 0, null, e );
            }
        }
        try {
            // invokeExact needs the static argument types and the cast-to return type to match the
            // target type exactly; changing the cast or the parameter type would make every call
            // throw WrongMethodTypeException.
            return (boolean)((CallSite)linkage.get()).getTarget().invokeExact( arg0 );
        } catch ( Throwable thrown ) {
            // pass rethrows whatever the target threw unchanged, including checked exceptions.
            throw Linkage.pass( thrown );
        }
    }

    /**
     * Slot 1 caches the handle of the static method in this class that has the bootstrap signature
     * (Lookup, String, MethodType, String) returning Object, which every wrapper uses to link its
     * site.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get( 1 );
        if ( linkage == null ) {
            try {
                linkage = Linkage.keep( 1, MethodHandles.lookup().findStatic( UpdateInstaller.class, "", UpdateInstaller.bootstrapType() ), null );
            } catch ( ReflectiveOperationException e ) {
                // A reflective lookup failure is turned into the matching LinkageError. Because
                // the wrapper that asked catches LinkageError, that wrapper's own slot then caches
                // the same error.
                linkage = Linkage.keep( 1, null, Linkage.failure( e ) );
            } catch ( LinkageError e ) {
                linkage = Linkage.keep( 1, null, e );
            }
        }
        return (MethodHandle)linkage.get();
    }

    /**
     * The bootstrap signature: lookup, call name, requested type and info string, returning
     * Object.
     */
    private static MethodType bootstrapType() {
        Class[] types = { MethodHandles.Lookup.class, String.class, MethodType.class, String.class };
        return MethodType.methodType( Object.class, types );
    }

    /**
     * The method type (Object)boolean, shared by every boolean wrapper that takes one argument.
     */
    private static MethodType booleanFromObject() {
        Class[] types = { Object.class };
        return MethodType.methodType( boolean.class, types );
    }

    /**
     * Slot 2, type (Object)boolean; install calls it on the download directory when isDirectory is
     * false.
     */
    private static boolean makeDirectories(Object arg0) {
        Linkage linkage = Linkage.cells.get( 2 );
        if ( linkage == null ) {
            try {
                linkage = Linkage.keep( 2, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", UpdateInstaller.booleanFromObject(), "" ), null );
            } catch ( LinkageError e ) {
                linkage = Linkage.keep( 2, null, e );
            }
        }
        try {
            return (boolean)((CallSite)linkage.get()).getTarget().invokeExact( arg0 );
        } catch ( Throwable thrown ) {
            throw Linkage.pass( thrown );
        }
    }

    /**
     * Slot 3, type (Object)boolean; install uses it to decide whether to reuse the package file in
     * a found directory.
     */
    private static boolean exists(Object arg0) {
        Linkage linkage = Linkage.cells.get( 3 );
        if ( linkage == null ) {
            try {
                linkage = Linkage.keep( 3, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", UpdateInstaller.booleanFromObject(), "" ), null );
            } catch ( LinkageError e ) {
                linkage = Linkage.keep( 3, null, e );
            }
        }
        try {
            return (boolean)((CallSite)linkage.get()).getTarget().invokeExact( arg0 );
        } catch ( Throwable thrown ) {
            throw Linkage.pass( thrown );
        }
    }

    /**
     * Slot 4, type (Object)String; its result is only passed to the logger.
     */
    private static String absolutePathOf(Object arg0) {
        Linkage linkage = Linkage.cells.get( 4 );
        if ( linkage == null ) {
            try {
                linkage = Linkage.keep( 4, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", UpdateInstaller.stringFromObject(), "" ), null );
            } catch ( LinkageError e ) {
                linkage = Linkage.keep( 4, null, e );
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact( arg0 );
        } catch ( Throwable thrown ) {
            throw Linkage.pass( thrown );
        }
    }

    /**
     * The method type (Object)String, shared by the string-returning wrappers.
     */
    private static MethodType stringFromObject() {
        Class[] types = { Object.class };
        return MethodType.methodType( String.class, types );
    }

    /**
     * Slot 5, type (Object)String; it supplies the parent path for tmpLocal.
     */
    private static String parentPathOfSource(Object arg0) {
        Linkage linkage = Linkage.cells.get( 5 );
        if ( linkage == null ) {
            try {
                linkage = Linkage.keep( 5, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", UpdateInstaller.stringFromObject(), "" ), null );
            } catch ( LinkageError e ) {
                linkage = Linkage.keep( 5, null, e );
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact( arg0 );
        } catch ( Throwable thrown ) {
            throw Linkage.pass( thrown );
        }
    }

    /**
     * Slot 6, type (Object)String; it supplies the parent path for tmpRemote.
     */
    private static String parentPathOfTarget(Object arg0) {
        Linkage linkage = Linkage.cells.get( 6 );
        if ( linkage == null ) {
            try {
                linkage = Linkage.keep( 6, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", UpdateInstaller.stringFromObject(), "" ), null );
            } catch ( LinkageError e ) {
                linkage = Linkage.keep( 6, null, e );
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact( arg0 );
        } catch ( Throwable thrown ) {
            throw Linkage.pass( thrown );
        }
    }

    /**
     * Slot 7, type (Object)boolean; a false result causes rootDir to be emptied before
     * downloading.
     */
    private static boolean existsCheck(Object arg0) {
        Linkage linkage = Linkage.cells.get( 7 );
        if ( linkage == null ) {
            try {
                linkage = Linkage.keep( 7, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", UpdateInstaller.booleanFromObject(), "" ), null );
            } catch ( LinkageError e ) {
                linkage = Linkage.keep( 7, null, e );
            }
        }
        try {
            return (boolean)((CallSite)linkage.get()).getTarget().invokeExact( arg0 );
        } catch ( Throwable thrown ) {
            throw Linkage.pass( thrown );
        }
    }

    /**
     * Slot 8, type (Object)boolean; it is applied to a newly named install directory, and its
     * result is ignored.
     */
    private static boolean makeDirectoriesAgain(Object arg0) {
        Linkage linkage = Linkage.cells.get( 8 );
        if ( linkage == null ) {
            try {
                linkage = Linkage.keep( 8, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", UpdateInstaller.booleanFromObject(), "" ), null );
            } catch ( LinkageError e ) {
                linkage = Linkage.keep( 8, null, e );
            }
        }
        try {
            return (boolean)((CallSite)linkage.get()).getTarget().invokeExact( arg0 );
        } catch ( Throwable thrown ) {
            throw Linkage.pass( thrown );
        }
    }

    /**
     * Slot 9, type (Object)String; used only for the log message about a new install directory.
     */
    private static String absolutePathOfAlt(Object arg0) {
        Linkage linkage = Linkage.cells.get( 9 );
        if ( linkage == null ) {
            try {
                linkage = Linkage.keep( 9, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", UpdateInstaller.stringFromObject(), "" ), null );
            } catch ( LinkageError e ) {
                linkage = Linkage.keep( 9, null, e );
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact( arg0 );
        } catch ( Throwable thrown ) {
            throw Linkage.pass( thrown );
        }
    }

    /**
     * Slot 10, type (Object)boolean; a false result leads to makeDirectoriesAlt being applied to
     * the data directory.
     */
    private static boolean existsFile(Object arg0) {
        Linkage linkage = Linkage.cells.get( 10 );
        if ( linkage == null ) {
            try {
                linkage = Linkage.keep( 10, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", UpdateInstaller.booleanFromObject(), "" ), null );
            } catch ( LinkageError e ) {
                linkage = Linkage.keep( 10, null, e );
            }
        }
        try {
            return (boolean)((CallSite)linkage.get()).getTarget().invokeExact( arg0 );
        } catch ( Throwable thrown ) {
            throw Linkage.pass( thrown );
        }
    }

    /**
     * Slot 11, type (Object)boolean; result ignored.
     */
    private static boolean makeDirectoriesAlt(Object arg0) {
        Linkage linkage = Linkage.cells.get( 11 );
        if ( linkage == null ) {
            try {
                linkage = Linkage.keep( 11, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", UpdateInstaller.booleanFromObject(), "" ), null );
            } catch ( LinkageError e ) {
                linkage = Linkage.keep( 11, null, e );
            }
        }
        try {
            return (boolean)((CallSite)linkage.get()).getTarget().invokeExact( arg0 );
        } catch ( Throwable thrown ) {
            throw Linkage.pass( thrown );
        }
    }

    /**
     * Slot 12, type (Object,Object)void. It declares IOException so that install's IOException
     * handler compiles; pass lets a target's IOException reach that handler unchanged.
     */
    private static void copyDirectory(Object arg0, Object arg1) throws IOException {
        Linkage linkage = Linkage.cells.get( 12 );
        if ( linkage == null ) {
            try {
                linkage = Linkage.keep( 12, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", UpdateInstaller.voidFromTwoObjects(), "" ), null );
            } catch ( LinkageError e ) {
                linkage = Linkage.keep( 12, null, e );
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact( arg0, arg1 );
        } catch ( Throwable thrown ) {
            throw Linkage.pass( thrown );
        }
    }

    /**
     * The method type (Object,Object)void, used by copyDirectory and the four addSuppressed
     * wrappers.
     */
    private static MethodType voidFromTwoObjects() {
        Class[] types = { Object.class, Object.class };
        return MethodType.methodType( void.class, types );
    }

    /**
     * Slot 13, type (Object)String; it gives writeUrlMarker the directory that holds the marker.
     */
    private static String parentPathOfFile(Object arg0) {
        Linkage linkage = Linkage.cells.get( 13 );
        if ( linkage == null ) {
            try {
                linkage = Linkage.keep( 13, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", UpdateInstaller.stringFromObject(), "" ), null );
            } catch ( LinkageError e ) {
                linkage = Linkage.keep( 13, null, e );
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact( arg0 );
        } catch ( Throwable thrown ) {
            throw Linkage.pass( thrown );
        }
    }

    /**
     * Slot 14, type (Object)String; its result is the text written into the marker file.
     */
    private static String urlText(Object arg0) {
        Linkage linkage = Linkage.cells.get( 14 );
        if ( linkage == null ) {
            try {
                linkage = Linkage.keep( 14, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", UpdateInstaller.stringFromObject(), "" ), null );
            } catch ( LinkageError e ) {
                linkage = Linkage.keep( 14, null, e );
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact( arg0 );
        } catch ( Throwable thrown ) {
            throw Linkage.pass( thrown );
        }
    }

    /**
     * Slot 15, type (Object)File; it gives downloadPartial the parent directory for the working
     * file.
     */
    private static File parentFileOf(Object arg0) {
        Linkage linkage = Linkage.cells.get( 15 );
        if ( linkage == null ) {
            try {
                linkage = Linkage.keep( 15, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", UpdateInstaller.fileFromObject(), "" ), null );
            } catch ( LinkageError e ) {
                linkage = Linkage.keep( 15, null, e );
            }
        }
        try {
            return (File)((CallSite)linkage.get()).getTarget().invokeExact( arg0 );
        } catch ( Throwable thrown ) {
            throw Linkage.pass( thrown );
        }
    }

    /**
     * The method type (Object)File.
     */
    private static MethodType fileFromObject() {
        Class[] types = { Object.class };
        return MethodType.methodType( File.class, types );
    }

    /**
     * Slot 16, type (Object)String; it turns the assembled builder into the working file's name.
     */
    private static String toStringOf(Object arg0) {
        Linkage linkage = Linkage.cells.get( 16 );
        if ( linkage == null ) {
            try {
                linkage = Linkage.keep( 16, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", UpdateInstaller.stringFromObject(), "" ), null );
            } catch ( LinkageError e ) {
                linkage = Linkage.keep( 16, null, e );
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact( arg0 );
        } catch ( Throwable thrown ) {
            throw Linkage.pass( thrown );
        }
    }

    /**
     * Slot 17, type (Object,Object)StringBuilder; it appends the suffix to the builder returned by
     * appendString.
     */
    private static StringBuilder appendSegment(Object arg0, Object arg1) {
        Linkage linkage = Linkage.cells.get( 17 );
        if ( linkage == null ) {
            try {
                linkage = Linkage.keep( 17, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", UpdateInstaller.stringBuilderFromTwoObjects(), "" ), null );
            } catch ( LinkageError e ) {
                linkage = Linkage.keep( 17, null, e );
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact( arg0, arg1 );
        } catch ( Throwable thrown ) {
            throw Linkage.pass( thrown );
        }
    }

    /**
     * The method type (Object,Object)StringBuilder, shared by the two append wrappers.
     */
    private static MethodType stringBuilderFromTwoObjects() {
        Class[] types = { Object.class, Object.class };
        return MethodType.methodType( StringBuilder.class, types );
    }

    /**
     * Slot 18, type (Object,Object)StringBuilder; it receives a new builder and the target file's
     * name.
     */
    private static StringBuilder appendString(Object arg0, Object arg1) {
        Linkage linkage = Linkage.cells.get( 18 );
        if ( linkage == null ) {
            try {
                linkage = Linkage.keep( 18, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", UpdateInstaller.stringBuilderFromTwoObjects(), "" ), null );
            } catch ( LinkageError e ) {
                linkage = Linkage.keep( 18, null, e );
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact( arg0, arg1 );
        } catch ( Throwable thrown ) {
            throw Linkage.pass( thrown );
        }
    }

    /**
     * Slot 19, type (Object)String; it supplies the base name that the working file's name
     * extends.
     */
    private static String nameOf(Object arg0) {
        Linkage linkage = Linkage.cells.get( 19 );
        if ( linkage == null ) {
            try {
                linkage = Linkage.keep( 19, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", UpdateInstaller.stringFromObject(), "" ), null );
            } catch ( LinkageError e ) {
                linkage = Linkage.keep( 19, null, e );
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact( arg0 );
        } catch ( Throwable thrown ) {
            throw Linkage.pass( thrown );
        }
    }

    /**
     * Slot 20, type (Object)boolean; it decides whether the working file's length is logged.
     */
    private static boolean existsLater(Object arg0) {
        Linkage linkage = Linkage.cells.get( 20 );
        if ( linkage == null ) {
            try {
                linkage = Linkage.keep( 20, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", UpdateInstaller.booleanFromObject(), "" ), null );
            } catch ( LinkageError e ) {
                linkage = Linkage.keep( 20, null, e );
            }
        }
        try {
            return (boolean)((CallSite)linkage.get()).getTarget().invokeExact( arg0 );
        } catch ( Throwable thrown ) {
            throw Linkage.pass( thrown );
        }
    }

    /**
     * Slot 21 takes a primitive long and returns Long, so a length can be passed to the logger as
     * an object.
     */
    private static Long boxLength(long arg0) {
        Linkage linkage = Linkage.cells.get( 21 );
        if ( linkage == null ) {
            try {
                linkage = Linkage.keep( 21, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", UpdateInstaller.longBoxFromLong(), "" ), null );
            } catch ( LinkageError e ) {
                linkage = Linkage.keep( 21, null, e );
            }
        }
        try {
            return (Long)((CallSite)linkage.get()).getTarget().invokeExact( arg0 );
        } catch ( Throwable thrown ) {
            throw Linkage.pass( thrown );
        }
    }

    /**
     * The method type (long)Long, the only wrapper type here with a primitive parameter.
     */
    private static MethodType longBoxFromLong() {
        Class[] types = { long.class };
        return MethodType.methodType( Long.class, types );
    }

    /**
     * Slot 22, type (Object)long; its value goes straight into boxLength.
     */
    private static long lengthOf(Object arg0) {
        Linkage linkage = Linkage.cells.get( 22 );
        if ( linkage == null ) {
            try {
                linkage = Linkage.keep( 22, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", UpdateInstaller.longFromObject(), "" ), null );
            } catch ( LinkageError e ) {
                linkage = Linkage.keep( 22, null, e );
            }
        }
        try {
            return (long)((CallSite)linkage.get()).getTarget().invokeExact( arg0 );
        } catch ( Throwable thrown ) {
            throw Linkage.pass( thrown );
        }
    }

    /**
     * The method type (Object)long.
     */
    private static MethodType longFromObject() {
        Class[] types = { Object.class };
        return MethodType.methodType( long.class, types );
    }

    /**
     * Slot 23, type (Object)String; used only in the log message after a download.
     */
    private static String fileNameOf(Object arg0) {
        Linkage linkage = Linkage.cells.get( 23 );
        if ( linkage == null ) {
            try {
                linkage = Linkage.keep( 23, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", UpdateInstaller.stringFromObject(), "" ), null );
            } catch ( LinkageError e ) {
                linkage = Linkage.keep( 23, null, e );
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact( arg0 );
        } catch ( Throwable thrown ) {
            throw Linkage.pass( thrown );
        }
    }

    /**
     * Slot 24, type (Object)boolean; downloadPartial ignores the result.
     */
    private static boolean deleteFile(Object arg0) {
        Linkage linkage = Linkage.cells.get( 24 );
        if ( linkage == null ) {
            try {
                linkage = Linkage.keep( 24, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", UpdateInstaller.booleanFromObject(), "" ), null );
            } catch ( LinkageError e ) {
                linkage = Linkage.keep( 24, null, e );
            }
        }
        try {
            return (boolean)((CallSite)linkage.get()).getTarget().invokeExact( arg0 );
        } catch ( Throwable thrown ) {
            throw Linkage.pass( thrown );
        }
    }

    /**
     * Slot 25, type (Object)void; transfer applies it to the first output stream after a failure,
     * and a throw from it is attached through addSuppressedA.
     */
    private static void closeStream(Object arg0) {
        Linkage linkage = Linkage.cells.get( 25 );
        if ( linkage == null ) {
            try {
                linkage = Linkage.keep( 25, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", UpdateInstaller.voidFromObject(), "" ), null );
            } catch ( LinkageError e ) {
                linkage = Linkage.keep( 25, null, e );
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact( arg0 );
        } catch ( Throwable thrown ) {
            throw Linkage.pass( thrown );
        }
    }

    /**
     * The method type (Object)void, shared by all ten stream wrappers used in transfer.
     */
    private static MethodType voidFromObject() {
        Class[] types = { Object.class };
        return MethodType.methodType( void.class, types );
    }

    /**
     * Slot 26, type (Object,Object)void; it receives the first pass's original failure and the
     * failure from closing the output stream.
     */
    private static void addSuppressedA(Object arg0, Object arg1) {
        Linkage linkage = Linkage.cells.get( 26 );
        if ( linkage == null ) {
            try {
                linkage = Linkage.keep( 26, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", UpdateInstaller.voidFromTwoObjects(), "" ), null );
            } catch ( LinkageError e ) {
                linkage = Linkage.keep( 26, null, e );
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact( arg0, arg1 );
        } catch ( Throwable thrown ) {
            throw Linkage.pass( thrown );
        }
    }

    /**
     * Slot 27, type (Object)void; it is reached in transfer's first output handler only when
     * outputFailure is still null.
     */
    private static void closeStreamOnFailure(Object arg0) {
        Linkage linkage = Linkage.cells.get( 27 );
        if ( linkage == null ) {
            try {
                linkage = Linkage.keep( 27, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", UpdateInstaller.voidFromObject(), "" ), null );
            } catch ( LinkageError e ) {
                linkage = Linkage.keep( 27, null, e );
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact( arg0 );
        } catch ( Throwable thrown ) {
            throw Linkage.pass( thrown );
        }
    }

    /**
     * Slot 28, type (Object)void; it is applied to the first output stream when the first pass
     * succeeds.
     */
    private static void closeStreamDone(Object arg0) {
        Linkage linkage = Linkage.cells.get( 28 );
        if ( linkage == null ) {
            try {
                linkage = Linkage.keep( 28, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", UpdateInstaller.voidFromObject(), "" ), null );
            } catch ( LinkageError e ) {
                linkage = Linkage.keep( 28, null, e );
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact( arg0 );
        } catch ( Throwable thrown ) {
            throw Linkage.pass( thrown );
        }
    }

    /**
     * Slot 29, type (Object)void; applied to the first input stream after a failure, with a throw
     * from it passed to addSuppressedB.
     */
    private static void closeInputOnError(Object arg0) {
        Linkage linkage = Linkage.cells.get( 29 );
        if ( linkage == null ) {
            try {
                linkage = Linkage.keep( 29, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", UpdateInstaller.voidFromObject(), "" ), null );
            } catch ( LinkageError e ) {
                linkage = Linkage.keep( 29, null, e );
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact( arg0 );
        } catch ( Throwable thrown ) {
            throw Linkage.pass( thrown );
        }
    }

    /**
     * Slot 30, type (Object,Object)void; it pairs the recorded input failure with a close failure.
     */
    private static void addSuppressedB(Object arg0, Object arg1) {
        Linkage linkage = Linkage.cells.get( 30 );
        if ( linkage == null ) {
            try {
                linkage = Linkage.keep( 30, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", UpdateInstaller.voidFromTwoObjects(), "" ), null );
            } catch ( LinkageError e ) {
                linkage = Linkage.keep( 30, null, e );
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact( arg0, arg1 );
        } catch ( Throwable thrown ) {
            throw Linkage.pass( thrown );
        }
    }

    /**
     * Slot 31, type (Object)void; used in the first input handler when inputFailure is null.
     */
    private static void closeInput(Object arg0) {
        Linkage linkage = Linkage.cells.get( 31 );
        if ( linkage == null ) {
            try {
                linkage = Linkage.keep( 31, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", UpdateInstaller.voidFromObject(), "" ), null );
            } catch ( LinkageError e ) {
                linkage = Linkage.keep( 31, null, e );
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact( arg0 );
        } catch ( Throwable thrown ) {
            throw Linkage.pass( thrown );
        }
    }

    /**
     * Slot 32, type (Object)void; applied to the first input stream after the first pass
     * completes.
     */
    private static void closeInputDone(Object arg0) {
        Linkage linkage = Linkage.cells.get( 32 );
        if ( linkage == null ) {
            try {
                linkage = Linkage.keep( 32, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", UpdateInstaller.voidFromObject(), "" ), null );
            } catch ( LinkageError e ) {
                linkage = Linkage.keep( 32, null, e );
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact( arg0 );
        } catch ( Throwable thrown ) {
            throw Linkage.pass( thrown );
        }
    }

    /**
     * Slot 33, type (Object)void; applied to the second output stream after a failure in verify.
     */
    private static void closeOutputOnError(Object arg0) {
        Linkage linkage = Linkage.cells.get( 33 );
        if ( linkage == null ) {
            try {
                linkage = Linkage.keep( 33, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", UpdateInstaller.voidFromObject(), "" ), null );
            } catch ( LinkageError e ) {
                linkage = Linkage.keep( 33, null, e );
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact( arg0 );
        } catch ( Throwable thrown ) {
            throw Linkage.pass( thrown );
        }
    }

    /**
     * Slot 34, type (Object,Object)void; it takes the second output failure and its close failure.
     */
    private static void addSuppressedC(Object arg0, Object arg1) {
        Linkage linkage = Linkage.cells.get( 34 );
        if ( linkage == null ) {
            try {
                linkage = Linkage.keep( 34, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", UpdateInstaller.voidFromTwoObjects(), "" ), null );
            } catch ( LinkageError e ) {
                linkage = Linkage.keep( 34, null, e );
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact( arg0, arg1 );
        } catch ( Throwable thrown ) {
            throw Linkage.pass( thrown );
        }
    }

    /**
     * Slot 35, type (Object)void; used in the second output handler when secondOutputFailure is
     * null.
     */
    private static void closeOutput(Object arg0) {
        Linkage linkage = Linkage.cells.get( 35 );
        if ( linkage == null ) {
            try {
                linkage = Linkage.keep( 35, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", UpdateInstaller.voidFromObject(), "" ), null );
            } catch ( LinkageError e ) {
                linkage = Linkage.keep( 35, null, e );
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact( arg0 );
        } catch ( Throwable thrown ) {
            throw Linkage.pass( thrown );
        }
    }

    /**
     * Slot 36, type (Object)void; applied to the second output stream after verify succeeds.
     */
    private static void closeOutputDone(Object arg0) {
        Linkage linkage = Linkage.cells.get( 36 );
        if ( linkage == null ) {
            try {
                linkage = Linkage.keep( 36, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", UpdateInstaller.voidFromObject(), "" ), null );
            } catch ( LinkageError e ) {
                linkage = Linkage.keep( 36, null, e );
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact( arg0 );
        } catch ( Throwable thrown ) {
            throw Linkage.pass( thrown );
        }
    }

    /**
     * Slot 37, type (Object)void; applied to the second input stream after a failure.
     */
    private static void closeInputOnFailure(Object arg0) {
        Linkage linkage = Linkage.cells.get( 37 );
        if ( linkage == null ) {
            try {
                linkage = Linkage.keep( 37, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", UpdateInstaller.voidFromObject(), "" ), null );
            } catch ( LinkageError e ) {
                linkage = Linkage.keep( 37, null, e );
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact( arg0 );
        } catch ( Throwable thrown ) {
            throw Linkage.pass( thrown );
        }
    }

    /**
     * Slot 38, type (Object,Object)void; it takes the second input failure and its close failure.
     */
    private static void addSuppressedD(Object arg0, Object arg1) {
        Linkage linkage = Linkage.cells.get( 38 );
        if ( linkage == null ) {
            try {
                linkage = Linkage.keep( 38, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", UpdateInstaller.voidFromTwoObjects(), "" ), null );
            } catch ( LinkageError e ) {
                linkage = Linkage.keep( 38, null, e );
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact( arg0, arg1 );
        } catch ( Throwable thrown ) {
            throw Linkage.pass( thrown );
        }
    }

    /**
     * Slot 39, type (Object)void; used in the second input handler when secondInputFailure is
     * null.
     */
    private static void closeInputFinal(Object arg0) {
        Linkage linkage = Linkage.cells.get( 39 );
        if ( linkage == null ) {
            try {
                linkage = Linkage.keep( 39, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", UpdateInstaller.voidFromObject(), "" ), null );
            } catch ( LinkageError e ) {
                linkage = Linkage.keep( 39, null, e );
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact( arg0 );
        } catch ( Throwable thrown ) {
            throw Linkage.pass( thrown );
        }
    }

    /**
     * Slot 40, type (Object)void; applied to the second input stream at the very end of transfer.
     */
    private static void closeInputEnd(Object arg0) {
        Linkage linkage = Linkage.cells.get( 40 );
        if ( linkage == null ) {
            try {
                linkage = Linkage.keep( 40, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", UpdateInstaller.voidFromObject(), "" ), null );
            } catch ( LinkageError e ) {
                linkage = Linkage.keep( 40, null, e );
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact( arg0 );
        } catch ( Throwable thrown ) {
            throw Linkage.pass( thrown );
        }
    }

    /**
     * Slot 41, type (Object)String; it yields the text that findInstalled compares with each
     * marker.
     */
    private static String urlKey(Object arg0) {
        Linkage linkage = Linkage.cells.get( 41 );
        if ( linkage == null ) {
            try {
                linkage = Linkage.keep( 41, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", UpdateInstaller.stringFromObject(), "" ), null );
            } catch ( LinkageError e ) {
                linkage = Linkage.keep( 41, null, e );
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact( arg0 );
        } catch ( Throwable thrown ) {
            throw Linkage.pass( thrown );
        }
    }

    /**
     * Slot 42, type (Object)File[]; findInstalled loops over its result.
     */
    private static File[] listFiles(Object arg0) {
        Linkage linkage = Linkage.cells.get( 42 );
        if ( linkage == null ) {
            try {
                linkage = Linkage.keep( 42, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", UpdateInstaller.fileArrayFromObject(), "" ), null );
            } catch ( LinkageError e ) {
                linkage = Linkage.keep( 42, null, e );
            }
        }
        try {
            return (File[])((CallSite)linkage.get()).getTarget().invokeExact( arg0 );
        } catch ( Throwable thrown ) {
            throw Linkage.pass( thrown );
        }
    }

    /**
     * The method type (Object)File[].
     */
    private static MethodType fileArrayFromObject() {
        Class[] types = { Object.class };
        return MethodType.methodType( File[].class, types );
    }

    /**
     * Slot 43, type (Object)boolean; entries for which it returns false are skipped.
     */
    private static boolean isDir(Object arg0) {
        Linkage linkage = Linkage.cells.get( 43 );
        if ( linkage == null ) {
            try {
                linkage = Linkage.keep( 43, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", UpdateInstaller.booleanFromObject(), "" ), null );
            } catch ( LinkageError e ) {
                linkage = Linkage.keep( 43, null, e );
            }
        }
        try {
            return (boolean)((CallSite)linkage.get()).getTarget().invokeExact( arg0 );
        } catch ( Throwable thrown ) {
            throw Linkage.pass( thrown );
        }
    }

    /**
     * Slot 44, type (Object)boolean; only when it is true is the marker read.
     */
    private static boolean existsAgain(Object arg0) {
        Linkage linkage = Linkage.cells.get( 44 );
        if ( linkage == null ) {
            try {
                linkage = Linkage.keep( 44, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", UpdateInstaller.booleanFromObject(), "" ), null );
            } catch ( LinkageError e ) {
                linkage = Linkage.keep( 44, null, e );
            }
        }
        try {
            return (boolean)((CallSite)linkage.get()).getTarget().invokeExact( arg0 );
        } catch ( Throwable thrown ) {
            throw Linkage.pass( thrown );
        }
    }

    /**
     * Slot 45, type (Object,Object)boolean; it compares the URL key with the marker text.
     */
    private static boolean equalsText(Object arg0, Object arg1) {
        Linkage linkage = Linkage.cells.get( 45 );
        if ( linkage == null ) {
            try {
                linkage = Linkage.keep( 45, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", UpdateInstaller.booleanFromTwoObjects(), "" ), null );
            } catch ( LinkageError e ) {
                linkage = Linkage.keep( 45, null, e );
            }
        }
        try {
            return (boolean)((CallSite)linkage.get()).getTarget().invokeExact( arg0, arg1 );
        } catch ( Throwable thrown ) {
            throw Linkage.pass( thrown );
        }
    }

    /**
     * The method type (Object,Object)boolean.
     */
    private static MethodType booleanFromTwoObjects() {
        Class[] types = { Object.class, Object.class };
        return MethodType.methodType( boolean.class, types );
    }

    /**
     * Slot 46, type (Object)String; applied to the raw marker contents before the comparison.
     */
    private static String trimText(Object arg0) {
        Linkage linkage = Linkage.cells.get( 46 );
        if ( linkage == null ) {
            try {
                linkage = Linkage.keep( 46, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", UpdateInstaller.stringFromObject(), "" ), null );
            } catch ( LinkageError e ) {
                linkage = Linkage.keep( 46, null, e );
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact( arg0 );
        } catch ( Throwable thrown ) {
            throw Linkage.pass( thrown );
        }
    }

    /**
     * Slot 47, type (Object)boolean; the check downloadNew makes on the download directory.
     */
    private static boolean existsDirectory(Object arg0) {
        Linkage linkage = Linkage.cells.get( 47 );
        if ( linkage == null ) {
            try {
                linkage = Linkage.keep( 47, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", UpdateInstaller.booleanFromObject(), "" ), null );
            } catch ( LinkageError e ) {
                linkage = Linkage.keep( 47, null, e );
            }
        }
        try {
            return (boolean)((CallSite)linkage.get()).getTarget().invokeExact( arg0 );
        } catch ( Throwable thrown ) {
            throw Linkage.pass( thrown );
        }
    }

    /**
     * Slot 48, type (Object)boolean; result ignored.
     */
    private static boolean makeUpdateDirectories(Object arg0) {
        Linkage linkage = Linkage.cells.get( 48 );
        if ( linkage == null ) {
            try {
                linkage = Linkage.keep( 48, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", UpdateInstaller.booleanFromObject(), "" ), null );
            } catch ( LinkageError e ) {
                linkage = Linkage.keep( 48, null, e );
            }
        }
        try {
            return (boolean)((CallSite)linkage.get()).getTarget().invokeExact( arg0 );
        } catch ( Throwable thrown ) {
            throw Linkage.pass( thrown );
        }
    }

    /**
     * Slot 49, type (Object)boolean; applied to downloadNew's new directory, and its result is
     * ignored.
     */
    private static boolean makeNewDirectory(Object arg0) {
        Linkage linkage = Linkage.cells.get( 49 );
        if ( linkage == null ) {
            try {
                linkage = Linkage.keep( 49, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", UpdateInstaller.booleanFromObject(), "" ), null );
            } catch ( LinkageError e ) {
                linkage = Linkage.keep( 49, null, e );
            }
        }
        try {
            return (boolean)((CallSite)linkage.get()).getTarget().invokeExact( arg0 );
        } catch ( Throwable thrown ) {
            throw Linkage.pass( thrown );
        }
    }

    /**
     * Slot 50, the last index that the cells array can hold; type (Object)String, used only for
     * logging.
     */
    private static String absolutePathOfNew(Object arg0) {
        Linkage linkage = Linkage.cells.get( 50 );
        if ( linkage == null ) {
            try {
                linkage = Linkage.keep( 50, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", UpdateInstaller.stringFromObject(), "" ), null );
            } catch ( LinkageError e ) {
                linkage = Linkage.keep( 50, null, e );
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact( arg0 );
        } catch ( Throwable thrown ) {
            throw Linkage.pass( thrown );
        }
    }

/**
 * Holds either a linked value or the LinkageError from linking it, and caches one of these per
 * slot so that each call site links at most once.
 */
private static final class Linkage {
        /**
         * Slots 0 to 50 are each owned by exactly one method of the outer class; a new wrapper
         * needs a new index and a larger array.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>( 51 );
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError le) {
            this.value = value;
            error = le;
        }

        static Linkage keep(int n, Object value, LinkageError le) {
            // compareAndSet makes the first stored entry win. The value returned is whatever the
            // slot holds afterwards, so racing callers all share one result.
            cells.compareAndSet( n, null, new Linkage( value, le ) );
            return cells.get( n );
        }

        Object get() {
            // A cached failure is thrown again on every call, and value is then never returned.
            if ( error != null ) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle mh, Object... args) {
            try {
                // args are the lookup, name, requested MethodType and info, so args[2] is the type
                // that the target must match exactly.
                Object cs = mh.invokeWithArguments( args );
                if ( !(cs instanceof CallSite) ) {
                    throw new ClassCastException();
                }
                // A target whose type differs even by a boxing or an Object parameter is rejected,
                // because the wrappers' invokeExact calls would fail on it.
                if ( !((CallSite)cs).getTarget().type().equals( args[2] ) ) {
                    throw new WrongMethodTypeException();
                }
                return cs;
            } catch ( Error e ) {
                // Errors, such as the BootstrapMethodError from Gf, pass through unwrapped; any
                // other throwable is wrapped in a BootstrapMethodError.
                throw e;
            } catch ( Throwable t ) {
                throw new BootstrapMethodError( t );
            }
        }

        static Object constant(MethodHandle mh, Object... args) {
            try {
                // Requires a bootstrap that takes at least two parameters, the first being a
                // Lookup.
                if ( (mh.type().parameterCount() < 2) || (mh.type().parameterType( 0 ) != MethodHandles.Lookup.class) ) {
                    throw new BootstrapMethodError();
                }
                Object result = mh.invokeWithArguments( args );
                // Invoking an identity handle for the class in args[2] casts the result to that
                // class; a mismatch raises ClassCastException, which ends as a
                // BootstrapMethodError.
                return MethodHandles.identity( (Class)args[2] ).invoke( result );
            } catch ( Error e ) {
                throw e;
            } catch ( Throwable t ) {
                throw new BootstrapMethodError( t );
            }
        }

        static LinkageError failure(ReflectiveOperationException ex) {
            // A LinkageError cause is returned as it is. Otherwise IncompatibleClassChangeError is
            // the default, replaced by IllegalAccessError, NoSuchMethodError or NoSuchFieldError
            // for those exception kinds, and the cause is set to the original cause or, if there
            // is none, to the exception itself.
            if ( ex.getCause() instanceof LinkageError ) {
                return (LinkageError)ex.getCause();
            } else {
                LinkageError i = new IncompatibleClassChangeError( ex.getMessage() );
                if ( ex instanceof IllegalAccessException ) {
                    i = new IllegalAccessError( ex.getMessage() );
                }
                if ( ex instanceof NoSuchMethodException ) {
                    i = new NoSuchMethodError( ex.getMessage() );
                }
                if ( ex instanceof NoSuchFieldException ) {
                    i = new NoSuchFieldError( ex.getMessage() );
                }
                i.initCause( ex.getCause() == null ? ex : ex.getCause() );
                return i;
            }
        }

        /**
         * The same unchecked rethrow as the outer rethrow; declaring a RuntimeException return
         * lets wrappers write throw Linkage.pass(thrown), although the method never returns.
         */
        @SuppressWarnings("all")
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T)throwable;
        }
    }
 }
