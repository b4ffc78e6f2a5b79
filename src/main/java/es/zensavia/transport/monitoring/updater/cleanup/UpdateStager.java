/*
 * Stages the updatable artifact's next version for rollback. Unless a skip check returns true, the
 * step first empties an existing rollback folder under the update temp directory. It then creates
 * a fresh subfolder named from the artifact id plus the version and build number, records that
 * folder in the updater config, and copies the matching folder from the download directory into
 * it. Each helper call goes through a call site that is linked on first use. Each site's
 * CallSiteLinker cell caches either the bound CallSite or the LinkageError from linking, and
 * bootstrapCallSite decodes a packed owner, name and descriptor to pick the target method.
 */
package es.zensavia.transport.monitoring.updater.cleanup;

import es.zensavia.transport.StringDecoder;
import es.zensavia.transport.monitoring.bootstrap.Bootstrap;
import es.zensavia.transport.monitoring.updater.FilterException;
import es.zensavia.transport.monitoring.updater.UpdateStep;
import es.zensavia.transport.monitoring.updater.util.VersionInfo;
import es.zensavia.transport.monitoring.util.UpdaterConfig;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An UpdateStep whose run either returns true or throws FilterException; failures while clearing
 * the old rollback folder are only logged.
 */
public class UpdateStager implements UpdateStep {

    /**
     * Receives the error raised while clearing the rollback folder and the debug line written
     * before the copy.
     */
    private static final Logger logger = LoggerFactory.getLogger(UpdateStager.class);

    @Override
    public final boolean run(UpdaterConfig config) {
        // When the skip check yields true, the step reports success without touching the file
        // system.
        if (isSkipped())
            return true;
        File updateTmpDir = resolveTempDir(config);
        File rollbackTmpDir;
        // The rollback folder is a fixed-named child of the temp directory. It is cleared only
        // when the check on it returns true and the returned file array has entries, so an absent
        // or empty folder is left as it is.
        if (isDirectory(rollbackTmpDir = new File(updateTmpDir, StringDecoder.decode("")))) {
            if (((File[]) listFiles(rollbackTmpDir)).length != 0) {
                try {
                    // An IOException here is logged and swallowed, so leftovers from an earlier
                    // run do not stop the staging.
                    FileUtils.cleanDirectory(rollbackTmpDir);
                } catch (IOException e) {
                    logger.error(StringDecoder.decode(""), e);
                }
            }
        }

        // The base name is the updatable artifact id followed by a decoded literal. The versioned
        // name then appends the version joined with the build number, both read from the running
        // updatable's class.
        String newVersionName = toText(appendLiteral(appendArtifact(new StringBuilder(),
                Bootstrap.UPDATABLE_ARTIFACT_ID), StringDecoder.decode("")));
        Class updtbl = Bootstrap.getUpdatable().getClass();
        String newVersionNameWV = versionedNameToText(appendVersion(appendBase(new StringBuilder(),
                newVersionName), VersionInfo.concatVersionWithBuildNumber(VersionInfo.getVersion(updtbl),
                VersionInfo.getBuildNumber(updtbl))));
        File rollbackVTmpDir;
        // A versioned folder that already exists aborts the step instead of being overwritten; the
        // exception message carries that folder's path.
        if (exists(rollbackVTmpDir = new File(rollbackTmpDir, newVersionNameWV))) {
            throw new FilterException(this, messageOf(
                    appendMessage(new StringBuilder(StringDecoder.decode("")), describePath(rollbackVTmpDir))));
        }
        // The boolean result is not checked here; a creation failure would only surface through
        // the copy below.
        mkdirs(rollbackVTmpDir);
        // The config is pointed at the staging folder before copying, so it holds that folder even
        // if the copy then throws.
        setDirectory(config, rollbackVTmpDir);
        File downloadDir = resolveDownloadDir(config);
        // The source path is the download directory's path, a decoded separator and the same
        // versioned name, so the source and destination folders share one name.
        File newVersionDir = new File(finishPath(appendSeparator(appendPath(new StringBuilder(),
                getPath(downloadDir)), StringDecoder.decode(""))), newVersionNameWV);
        try {
            logger.debug(StringDecoder.decode(""), newVersionDir, rollbackVTmpDir);
            // Copies the downloaded version's contents into the staging folder; success is
            // returned only after the whole copy completes.
            FileUtils.copyDirectory(newVersionDir, rollbackVTmpDir);
            return true;
        } catch (IOException e) {
            // The IOException is wrapped together with this step, so the caller sees which step
            // failed.
            throw new FilterException(this, e);
        }
    }

    // Decodes the owner class, member name and descriptor packed into the site data and binds that method
    private static Object bootstrapCallSite(Object lookup, Object info, Object methodType, Object bootstrapMethod) {
        // Any failure while decoding, resolving the class or finding the method is caught below
        // and replaced by a BootstrapMethodError that carries no cause.
        MethodHandle target;
        try {
            // The first eight chars of info form four 32-bit key words, two chars each with the
            // odd-index char in the high half. For example, chars 0 and 1 give key[0] =
            // keyChars[1] << 16 | keyChars[0]. Info shorter than eight chars fails here.
            char[] keyChars = info instanceof char[] ? (char[]) info : ((String) info).toCharArray();
            int[] key = new int[4];
            key[0] = keyChars[1] << 16 | keyChars[0];
            key[1] = keyChars[3] << 16 | keyChars[2];
            key[2] = keyChars[5] << 16 | keyChars[4];
            key[3] = keyChars[7] << 16 | keyChars[6];
            char[] bmCharArray = bootstrapMethod instanceof char[] ? (char[]) bootstrapMethod
                    : ((String) bootstrapMethod).toCharArray();
            // The four int states start at zero and keep evolving across the whole array; they are
            // never reset between blocks.
            int state0 = 0, state1 = 0, state2 = 0, state3 = 0;
            for (int i = 0, l = bmCharArray.length; i < l; i++) {
                // At the start of every eight-char block, 48 rounds mix the states in pairs with
                // key word j % 4 plus the round number j, which yields fresh keystream for that
                // block.
                if ((i % 8) == 0) {
                    for (int j = 0; j <= 47; j++) {
                        state1 += state0 + ((state0 << 6) ^ (state0 >> 8)) + (key[j % 4] + j);
                        state0 += state1 + ((state1 << 6) ^ (state1 >> 8)) + (key[j % 4] + j);
                        state3 += state2 + ((state2 << 6) ^ (state2 >> 8)) + (key[j % 4] + j);
                        state2 += state3 + ((state3 << 6) ^ (state3 >> 8)) + (key[j % 4] + j);
                    }
                }
                // Each char is XORed with one state, cycling through state0's high half, state1,
                // state2's high half and state3, twice per block. The char compound assignment
                // keeps only the low 16 bits, so for i = 9 the char is XORed with the low half of
                // state1.
                switch (i % 8) {
                    case 0:
                        bmCharArray[i] ^= (state0 >> 16);
                        break;
                    case 1:
                        bmCharArray[i] ^= state1;
                        break;
                    case 2:
                        bmCharArray[i] ^= (state2 >> 16);
                        break;
                    case 3:
                        bmCharArray[i] ^= state3;
                        break;
                    case 4:
                        bmCharArray[i] ^= (state0 >> 16);
                        break;
                    case 5:
                        bmCharArray[i] ^= state1;
                        break;
                    case 6:
                        bmCharArray[i] ^= (state2 >> 16);
                        break;
                    case 7:
                        bmCharArray[i] ^= state3;
                        break;
                }
            }
            // The decoded layout is as follows. Char 1 holds the owner class name length, and the
            // owner name starts at index 2. The next char holds the member name length, followed
            // by the name and then the descriptor up to the end. With char 1 equal to 5, the owner
            // spans indices 2 to 6, the name length sits at index 7 and the name starts at index
            // 8.
            Class owner = Class.forName(new String(bmCharArray, 2, bmCharArray[1]));
            int index = bmCharArray[1] + 3;
            int nameLength = bmCharArray[bmCharArray[1] + 2];
            String name = new String(bmCharArray, index, nameLength);
            int descriptorStart = index + nameLength;
            // The descriptor is resolved with this class's loader, so every type it names must be
            // visible to that loader.
            MethodType type = MethodType.fromMethodDescriptorString(
                    new String(bmCharArray, descriptorStart, bmCharArray.length - descriptorStart),
                    UpdateStager.class.getClassLoader());
            MethodHandle handle;
            // Char 0 selects the lookup kind: 184 uses findStatic, and any other value uses
            // findVirtual, where the receiver becomes the first parameter.
            switch (bmCharArray[0]) {
                case 184:
                    handle = ((MethodHandles.Lookup) lookup).findStatic(owner, name, type);
                    break;
                default:
                    handle = ((MethodHandles.Lookup) lookup).findVirtual(owner, name, type);
                    break;
            }
            // asType adapts the found handle to the requested call type, such as (Object)boolean,
            // so the invokeExact calls in the wrappers match it exactly.
            target = handle.asType((MethodType) methodType);
        } catch (Exception e) {
            throw new BootstrapMethodError();
        }
        // A ConstantCallSite fixes the target, so each cell links once and is never relinked.
        return new ConstantCallSite(target);
    }

    /**
     * Every wrapper below follows the same pattern. It fetches its own cell (here 0), links on
     * first use through bootstrapHandle with the exact type it later invokes, and caches any
     * linking error so every later call rethrows that same error.
     */
    private static boolean isSkipped() {
        CallSiteLinker cs = CallSiteLinker.cells.get(0);
        if (cs == null) {
            try {
                // The third argument passed to link is the type that the returned call site's
                // target must equal; otherwise link throws WrongMethodTypeException.
                cs = CallSiteLinker.store(0, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgBooleanType(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                cs = CallSiteLinker.store(0, null, e);
            }
        }
        try {
            // The boolean cast and empty argument list spell out ()boolean for invokeExact. Any
            // Throwable from the target escapes unchanged through rethrow.
            return (boolean) ((CallSite) cs.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLinker.rethrow(t);
        }
    }

    /**
     * Resolves, and caches in cell 1, the static method of this class with bootstrapType's type;
     * link invokes this handle for every other cell.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinker cs = CallSiteLinker.cells.get(1);
        if (cs == null) {
            try {
                cs = CallSiteLinker.store(1, MethodHandles.lookup().findStatic(UpdateStager.class, "",
                        bootstrapType()), (LinkageError) null);
            } catch (ReflectiveOperationException e) {
                cs = CallSiteLinker.store(1, (MethodHandle) null, CallSiteLinker.toError(e));
            } catch (LinkageError e) {
                cs = CallSiteLinker.store(1, (MethodHandle) null, e);
            }
        }
        return (MethodHandle) cs.get();
    }

    /**
     * Four Object parameters and an Object result, matching what link passes: a lookup, a name, a
     * method type and the packed data.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parms = {Object.class, Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, parms);
    }

    private static MethodType noArgBooleanType() {
        Class<?>[] parms = {};
        return MethodType.methodType(boolean.class, parms);
    }

    /**
     * Invoked as (Object)File; the config argument is typed Object so the call type equals the
     * linked target type.
     */
    private static File resolveTempDir(Object config) {
        CallSiteLinker cs = CallSiteLinker.cells.get(2);
        if (cs == null) {
            try {
                cs = CallSiteLinker.store(2, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "",
                        fileFromObjectType(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                cs = CallSiteLinker.store(2, (File) null, e);
            }
        }
        try {
            return (File) ((CallSite) cs.get()).getTarget().invokeExact(config);
        } catch (Throwable t) {
            throw CallSiteLinker.rethrow(t);
        }
    }

    /**
     * Shared by cells 2 and 17, which link separately even though their types are equal.
     */
    private static MethodType fileFromObjectType() {
        Class<?>[] parms = {Object.class};
        return MethodType.methodType(File.class, parms);
    }

    /**
     * Cells 3, 11 and 15 share booleanFromObjectType but own separate cells, so each site can bind
     * a different target.
     */
    private static boolean isDirectory(Object file) {
        CallSiteLinker cs = CallSiteLinker.cells.get(3);
        if (cs == null) {
            try {
                cs = CallSiteLinker.store(3, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "",
                        booleanFromObjectType(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                cs = CallSiteLinker.store(3, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) cs.get()).getTarget().invokeExact(file);
        } catch (Throwable t) {
            throw CallSiteLinker.rethrow(t);
        }
    }

    private static MethodType booleanFromObjectType() {
        Class<?>[] parms = {Object.class};
        return MethodType.methodType(boolean.class, parms);
    }

    /**
     * Returns Object so the call type is (Object)Object; run casts the result to File[].
     */
    private static Object listFiles(Object file) {
        CallSiteLinker cs = CallSiteLinker.cells.get(4);
        if (cs == null) {
            try {
                cs = CallSiteLinker.store(4, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectFromObjectType(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                cs = CallSiteLinker.store(4, (Object) null, e);
            }
        }
        try {
            // The cast to Object looks redundant but is needed: invokeExact takes its return type
            // from this cast.
            return (Object) ((CallSite) cs.get()).getTarget().invokeExact(file);
        } catch (Throwable t) {
            throw CallSiteLinker.rethrow(t);
        }
    }

    private static MethodType objectFromObjectType() {
        Class<?>[] parms = {Object.class};
        return MethodType.methodType(Object.class, parms);
    }

    /**
     * Cells 5, 8, 12, 14, 18 and 21 share stringFromObjectType, and each links its own target.
     */
    private static String toText(Object sb) {
        CallSiteLinker cs = CallSiteLinker.cells.get(5);
        if (cs == null) {
            try {
                cs = CallSiteLinker.store(5, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringFromObjectType(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                cs = CallSiteLinker.store(5, (String) null, e);
            }
        }
        try {
            return (String) ((CallSite) cs.get()).getTarget().invokeExact(sb);
        } catch (Throwable t) {
            throw CallSiteLinker.rethrow(t);
        }
    }

    private static MethodType stringFromObjectType() {
        Class<?>[] parms = {Object.class};
        return MethodType.methodType(String.class, parms);
    }

    /**
     * Cells 6, 7, 9, 10, 13, 19 and 20 all use the two-Object type returning StringBuilder. Run
     * chains them, so each receives the builder returned by the previous call as its first
     * argument.
     */
    private static StringBuilder appendLiteral(Object sb, Object arg) {
        CallSiteLinker cs = CallSiteLinker.cells.get(6);
        if (cs == null) {
            try {
                cs = CallSiteLinker.store(6, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "",
                        builderFromObjectsType(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                cs = CallSiteLinker.store(6, (StringBuilder) null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cs.get()).getTarget().invokeExact(sb, arg);
        } catch (Throwable t) {
            throw CallSiteLinker.rethrow(t);
        }
    }

    private static MethodType builderFromObjectsType() {
        Class<?>[] parms = {Object.class, Object.class};
        return MethodType.methodType(StringBuilder.class, parms);
    }

    private static StringBuilder appendArtifact(Object sb, Object s) {
        CallSiteLinker cs = CallSiteLinker.cells.get(7);
        if (cs == null) {
            try {
                cs = CallSiteLinker.store(7, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "",
                        builderFromObjectsType(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                cs = CallSiteLinker.store(7, (StringBuilder) null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cs.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable t) {
            throw CallSiteLinker.rethrow(t);
        }
    }

    private static String versionedNameToText(Object arg) {
        CallSiteLinker cs = CallSiteLinker.cells.get(8);
        if (cs == null) {
            try {
                cs = CallSiteLinker.store(8, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringFromObjectType(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                cs = CallSiteLinker.store(8, (String) null, e);
            }
        }
        try {
            return (String) ((CallSite) cs.get()).getTarget().invokeExact(arg);
        } catch (Throwable t) {
            throw CallSiteLinker.rethrow(t);
        }
    }

    private static StringBuilder appendVersion(Object arg, Object arg1) {
        CallSiteLinker cs = CallSiteLinker.cells.get(9);
        if (cs == null) {
            try {
                cs = CallSiteLinker.store(9, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "",
                        builderFromObjectsType(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                cs = CallSiteLinker.store(9, (StringBuilder) null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cs.get()).getTarget().invokeExact(arg, arg1);
        } catch (Throwable t) {
            throw CallSiteLinker.rethrow(t);
        }
    }

    private static StringBuilder appendBase(Object arg, Object arg1) {
        CallSiteLinker cs = CallSiteLinker.cells.get(10);
        if (cs == null) {
            try {
                cs = CallSiteLinker.store(10, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "",
                        builderFromObjectsType(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                cs = CallSiteLinker.store(10, (StringBuilder) null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cs.get()).getTarget().invokeExact(arg, arg1);
        } catch (Throwable t) {
            throw CallSiteLinker.rethrow(t);
        }
    }

    private static boolean exists(Object arg) {
        CallSiteLinker cs = CallSiteLinker.cells.get(11);
        if (cs == null) {
            try {
                cs = CallSiteLinker.store(11, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "",
                        booleanFromObjectType(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                cs = CallSiteLinker.store(11, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) cs.get()).getTarget().invokeExact(arg);
        } catch (Throwable t) {
            throw CallSiteLinker.rethrow(t);
        }
    }

    private static String messageOf(Object arg) {
        CallSiteLinker cs = CallSiteLinker.cells.get(12);
        if (cs == null) {
            try {
                cs = CallSiteLinker.store(12, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringFromObjectType(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                cs = CallSiteLinker.store(12, (String) null, e);
            }
        }
        try {
            return (String) ((CallSite) cs.get()).getTarget().invokeExact(arg);
        } catch (Throwable t) {
            throw CallSiteLinker.rethrow(t);
        }
    }

    private static StringBuilder appendMessage(Object arg, Object arg1) {
        CallSiteLinker cs = CallSiteLinker.cells.get(13);
        if (cs == null) {
            try {
                cs = CallSiteLinker.store(13, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "",
                        builderFromObjectsType(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                cs = CallSiteLinker.store(13, (StringBuilder) null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cs.get()).getTarget().invokeExact(arg, arg1);
        } catch (Throwable t) {
            throw CallSiteLinker.rethrow(t);
        }
    }

    private static String describePath(Object arg) {
        CallSiteLinker cs = CallSiteLinker.cells.get(14);
        if (cs == null) {
            try {
                cs = CallSiteLinker.store(14, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringFromObjectType(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                cs = CallSiteLinker.store(14, (String) null, e);
            }
        }
        try {
            return (String) ((CallSite) cs.get()).getTarget().invokeExact(arg);
        } catch (Throwable t) {
            throw CallSiteLinker.rethrow(t);
        }
    }

    private static boolean mkdirs(Object arg) {
        CallSiteLinker cs = CallSiteLinker.cells.get(15);
        if (cs == null) {
            try {
                cs = CallSiteLinker.store(15, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "",
                        booleanFromObjectType(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                cs = CallSiteLinker.store(15, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) cs.get()).getTarget().invokeExact(arg);
        } catch (Throwable t) {
            throw CallSiteLinker.rethrow(t);
        }
    }

    /**
     * The void target is invoked as a plain statement with no cast, which keeps the call type at
     * (Object,Object)void.
     */
    private static void setDirectory(Object config, Object dir) {
        CallSiteLinker cs = CallSiteLinker.cells.get(16);
        if (cs == null) {
            try {
                cs = CallSiteLinker.store(16, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "",
                        voidFromObjectsType(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                cs = CallSiteLinker.store(16, null, e);
            }
        }
        try {
            ((CallSite) cs.get()).getTarget().invokeExact(config, dir);
        } catch (Throwable t) {
            throw CallSiteLinker.rethrow(t);
        }
    }

    private static MethodType voidFromObjectsType() {
        Class<?>[] parms = {Object.class, Object.class};
        return MethodType.methodType(void.class, parms);
    }

    private static File resolveDownloadDir(Object config) {
        CallSiteLinker cs = CallSiteLinker.cells.get(17);
        if (cs == null) {
            try {
                cs = CallSiteLinker.store(17, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "",
                        fileFromObjectType(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                cs = CallSiteLinker.store(17, (File) null, e);
            }
        }
        try {
            return (File) ((CallSite) cs.get()).getTarget().invokeExact(config);
        } catch (Throwable t) {
            throw CallSiteLinker.rethrow(t);
        }
    }

    private static String finishPath(Object arg) {
        CallSiteLinker cs = CallSiteLinker.cells.get(18);
        if (cs == null) {
            try {
                cs = CallSiteLinker.store(18, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringFromObjectType(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                cs = CallSiteLinker.store(18, (String) null, e);
            }
        }
        try {
            return (String) ((CallSite) cs.get()).getTarget().invokeExact(arg);
        } catch (Throwable t) {
            throw CallSiteLinker.rethrow(t);
        }
    }

    private static StringBuilder appendSeparator(Object arg, Object arg1) {
        CallSiteLinker cs = CallSiteLinker.cells.get(19);
        if (cs == null) {
            try {
                cs = CallSiteLinker.store(19, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "",
                        builderFromObjectsType(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                cs = CallSiteLinker.store(19, (StringBuilder) null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cs.get()).getTarget().invokeExact(arg, arg1);
        } catch (Throwable t) {
            throw CallSiteLinker.rethrow(t);
        }
    }

    private static StringBuilder appendPath(Object arg, Object arg1) {
        CallSiteLinker cs = CallSiteLinker.cells.get(20);
        if (cs == null) {
            try {
                cs = CallSiteLinker.store(20, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "",
                        builderFromObjectsType(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                cs = CallSiteLinker.store(20, (StringBuilder) null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cs.get()).getTarget().invokeExact(arg, arg1);
        } catch (Throwable t) {
            throw CallSiteLinker.rethrow(t);
        }
    }

    /**
     * Cell 21 is the last index, matching the 22-entry cell array.
     */
    private static String getPath(Object file) {
        CallSiteLinker cs = CallSiteLinker.cells.get(21);
        if (cs == null) {
            try {
                cs = CallSiteLinker.store(21, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringFromObjectType(), ""), (LinkageError) null);
            } catch (LinkageError e) {
                cs = CallSiteLinker.store(21, (String) null, e);
            }
        }
        try {
            return (String) ((CallSite) cs.get()).getTarget().invokeExact(file);
        } catch (Throwable t) {
            throw CallSiteLinker.rethrow(t);
        }

    }

    // Links CallSites thread safely a single time
    private static final class CallSiteLinker {

        /**
         * Holds one entry per linked site, at indices 0 to 21; a null entry means that site has
         * not been linked yet.
         */
        static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(22);

        /**
         * Holds the linked result, which is null when linking failed.
         */
        final Object value;

        final LinkageError error;

        CallSiteLinker(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only installs into an empty cell, and the re-read returns whichever entry
         * won. Racing threads therefore all use the first stored result or error.
         */
        static CallSiteLinker store(int cell, Object result, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinker(result, error));
            return cells.get(cell);
        }

        /**
         * A cached error is thrown on every call, so a site that failed to link is never retried.
         */
        Object get() {
            if (error != null)
                throw error;
            return value;
        }

        /**
         * Invokes the bootstrap handle, then requires a CallSite whose target type equals
         * arguments[2]. Errors pass through unchanged, and any other Throwable is wrapped in
         * BootstrapMethodError.
         */
        static Object link(MethodHandle h, Object... arguments) {
            try {
                Object result = h.invokeWithArguments(arguments);
                if (!(result instanceof CallSite))
                    throw new ClassCastException();
                if (!((CallSite) result).getTarget().type().equals(arguments[2]))
                    throw new WrongMethodTypeException();
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a handle with at least two parameters and Lookup as the first one. It invokes
         * the handle and passes the result through an identity handle typed by arguments[2], which
         * casts it to that class; a mismatch ends as BootstrapMethodError.
         */
        static Object constant(MethodHandle h, Object... arguments) {
            try {
                if (h.type().parameterCount() < 2 || h.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(h.invokeWithArguments(arguments));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * A LinkageError cause is returned as it is. Otherwise the default
         * IncompatibleClassChangeError is replaced by the matching error for access, method or
         * field failures; for example, NoSuchMethodException becomes NoSuchMethodError.
         */
        static LinkageError toError(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError)
                return (LinkageError) e.getCause();
            LinkageError x = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException)
                x = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException)
                x = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException)
                x = new NoSuchFieldError(e.getMessage());
            // The cause chain keeps the original failure: the exception's own cause when it has
            // one, or else the exception itself.
            x.initCause(e.getCause() == null ? e : e.getCause());
            return x;
        }

        /**
         * The unchecked cast to T lets checked Throwables escape without being declared. The
         * RuntimeException return type lets callers write throw rethrow(t), although the method
         * never returns normally.
         */
        static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
            throw (T) t;
        }
    }
}
