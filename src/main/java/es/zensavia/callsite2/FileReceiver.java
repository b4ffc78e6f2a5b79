/*
 * Receives one file offered over a Smack transfer request, writes it to disk and queues a record
 * of the outcome for the manager. run() accepts the request, builds a receive directory from the
 * value returned by monitoringAgent(), checks that the offered name stays inside that directory,
 * then polls the transfer once a second until it finishes and turns any error or exception into a
 * status text. Almost every call it makes goes through a private static helper that links a call
 * site through bootstrap on first use and caches it, or the linkage error, in one slot of the
 * shared CallSiteLink table. The Interval built at the end carries an id, the requester, the offer
 * text, the status and two longs taken before and after the transfer.
 */
package es.zensavia.callsite2;

import es.zensavia.transport.monitoring.MonitoringAgent;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smackx.filetransfer.FileTransfer;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.jivesoftware.smackx.filetransfer.IncomingFileTransfer;

/**
 * Clase para recibir ficheros. El fichero recibido se graba en disco y el resultado de la transferencia
 * se encola en el manager.
 */
final class FileReceiver implements Runnable {

    /**
     * El manager actual.
     */
    private CallSiteBridge manager;
    
    /**
     * El request para recibir el fichero
     */
    private final FileTransferRequest request;
    
    
    /**
     * Crea un receptor de ficheros.
     * 
     *  @param manager el manager
     *  @param request la peticion de transferencia 
     */
    public FileReceiver(CallSiteBridge manager, FileTransferRequest request) {
        // The manager is kept unchanged; run() only reads it to obtain the queue that receives the
        // finished Interval.
        this.manager = manager;
        this.request = request;
    }


    @Override
    public final void run() {
        // Declared outside the try so both catch blocks can log it, even when the failure happens
        // before getFileName is read.
        String filename = "";
        try {
            String user = request.getRequestor();
            // t1 and id are obtained before the request is accepted; t1 later goes into the
            // Interval beside the value from endTime().
            long t1 = startTime();
            long id = nextId();

            // Accepting turns the request into the incoming transfer whose name, size, status,
            // progress, error and exception the rest of the method reads.
            IncomingFileTransfer infile = this.request.accept();
            
            // The base location is built in three linked steps: monitoringAgent() supplies a
            // value, outputFile maps it to a File, and toTransferDir maps that File to the
            // directory used below.
            File outputFile = toTransferDir(outputFile(monitoringAgent()));
            
            filename = infile.getFileName();
            
            // reason joins the requester, the file name and the formatted size into one text; it
            // is logged now and stored in the Interval later.
            String reason = format(Strings.get(""), new Object[]{user, filename, formatSize(infile.getFileSize())});

            CallSiteBridge.log.debug(reason);
            // The receive directory is one level below the base: pathOf turns the File into a
            // String, resolvePath adds one extra segment, and forceMkdir creates any missing
            // parents or throws IOException.
            File receiveDir = resolvePath(pathOf(outputFile), new String[]{Strings.get("")}).toFile();
            FileUtils.forceMkdir(receiveDir);
            // targetFile runs before recieveFile, so a rejected name ends run() in the IOException
            // handler before any data is written and no Interval is queued.
            infile.recieveFile(targetFile(receiveDir, filename));

            // Polls until the transfer reports done or the linked isCancelled check on the value
            // from currentThread() returns true; each pass logs status and progress, then waits.
            while (!infile.isDone() && !isCancelled(currentThread())) {
                final FileTransfer.Status status = infile.getStatus();
                // Progress is scaled to percent before logging, e.g. 0.25 becomes 25.0, which
                // percent turns into a Double for the log call.
                double progress = (infile.getProgress() * 100);

                CallSiteBridge.log.debug(Strings.get(""), status.toString());

                CallSiteBridge.log.debug(Strings.get(""), percent(progress));

                try {
                    sleep(TimeUnit.MILLISECONDS, 1000L);
                } catch (InterruptedException e) {
                    CallSiteBridge.log.debug(Strings.get(""), timeout(1000));
                    // The thrown InterruptedException cleared the thread's interrupted status;
                    // setting it again keeps it visible to whatever checks it next on this thread.
                    Thread.currentThread().interrupt();
                }
            }
            // result gathers error text: an error status adds the formatted getError(), and a
            // non-null exception adds its formatted text after that, so both can appear together;
            // each step rebuilds the string from a new StringBuilder seeded with the previous
            // result.
            String result = "";
            if (infile.getStatus().equals(FileTransfer.Status.error)) {
                result = toStr(append(append2(new StringBuilder(), result),
                        format2(Strings.get(""), new Object[]{infile.getError()})));
            }
            if (infile.getException() != null) {
                result = toStr2(append3(append4(new StringBuilder(), result),
                        format3(Strings.get(""), new Object[]{infile.getException()})));
            }

            // isNotBlank treats null, empty and whitespace-only text alike, so the default status
            // from Strings is used whenever neither error branch added text.
            String status = StringUtils.isNotBlank(result) ? result : Strings.get("");

            long time = endTime();
            // endTime() is read only after the polling loop and the error checks, so the two longs
            // stored here enclose the whole transfer.
            Interval offer = new Interval(id, user, reason, status, t1, time);
            CallSiteBridge.log.debug(describe(offer));
            try {
                // put blocks while the queue returned for the manager is full; if interrupted, the
                // record is only logged and does not reach the queue.
                queue(this.manager).put(offer);
            } catch (InterruptedException e) {
                CallSiteBridge.log.debug(Strings.get(""), result, e);
            }
        } catch (SmackException e) {
            CallSiteBridge.log.debug(Strings.get(""), filename, e);
        } catch (IOException e) {
            CallSiteBridge.log.debug(Strings.get(""), filename, e);
        }
    }

    /**
     * Accepts name only if its canonical path lies strictly inside the canonical dir, so "..", "."
     * and symbolic links are resolved before the check. For dir /r, "a.txt" gives /r/a.txt and
     * passes; "../a.txt" gives /a.txt and fails startsWith; "." gives /r itself and fails the
     * equality test; both failures throw IOException. Path.startsWith compares whole name
     * elements, so /r2 does not count as inside /r. The unresolved File is returned.
     */
    private static File targetFile(File dir, String name) throws IOException {
        Path base = dir.getCanonicalFile().toPath();
        File target = new File(dir, name);
        Path resolved = target.getCanonicalFile().toPath();
        if (resolved.equals(base) || !resolved.startsWith(base)) {
            throw new IOException("Nombre de fichero fuera del directorio de recepcion: " + name);
        }
        return target;
    }

    /**
     * Builds a call site from two char sequences, name as the key and info as the packed target;
     * each may arrive as char[] or String, and the ClassCastException fallbacks handle the String
     * form. Any Exception raised here, including a malformed info or a failed lookup, becomes a
     * BootstrapMethodError without a cause.
     */
    private static Object bootstrap(Object lookup, Object name, Object type, Object info) {
        try {
            char[] key;
            try {
                key = (char[]) name;
            } catch (ClassCastException e) {
                key = ((String) name).toCharArray();
            }
            // The first eight key chars are packed into four ints, low char first: key[0]=0x0041
            // and key[1]=0x0042 give words[0]=0x00420041. A key shorter than eight chars throws
            // ArrayIndexOutOfBoundsException, which the outer catch turns into
            // BootstrapMethodError.
            int[] words = new int[4];
            words[0] = key[1] << 16 | key[0];
            words[1] = key[3] << 16 | key[2];
            words[2] = key[5] << 16 | key[4];
            words[3] = key[7] << 16 | key[6];
            char[] data;
            try {
                data = (char[]) info;
            } catch (ClassCastException e) {
                data = ((String) info).toCharArray();
            }
            // The four mix values start at zero on every call, so the same key and info always
            // give the same output.
            int mix0 = 0;
            int mix1 = 0;
            int mix2 = 0;
            int mix3 = 0;
            int length = data.length;
            for (int i = 0; i < length; i++) {
                // the keystream state is re-mixed every eight characters
                if (i % 8 == 0) {
                    // The 48 rounds cycle through words by round % 4 and add the round index, so
                    // each word is used twelve times per block; mix0 and mix1 feed each other, as
                    // do mix2 and mix3, and sums wrap as int arithmetic does.
                    for (int round = 0; round <= 47; round++) {
                        mix1 += mix0 + (mix0 << 6 ^ mix0 >> 8) + (words[round % 4] + round);
                        mix0 += mix1 + (mix1 << 6 ^ mix1 >> 8) + (words[round % 4] + round);
                        mix3 += mix2 + (mix2 << 6 ^ mix2 >> 8) + (words[round % 4] + round);
                        mix2 += mix3 + (mix3 << 6 ^ mix3 >> 8) + (words[round % 4] + round);
                    }
                }
                // Each char is XORed with 16 bits of one mix value: positions 0, 2, 4 and 6 take
                // the high half by shifting right 16, positions 1, 3, 5 and 7 take the low half
                // through the char cast. The result overwrites data in place, which changes a
                // char[] passed in; a String is first copied by toCharArray. i % 8 is always 0 to
                // 7 here, so default is never taken.
                switch (i % 8) {
                    case 0:
                        data[i] = (char) (mix0 >> 16 ^ data[i]);
                        break;
                    case 1:
                        data[i] = (char) (mix1 ^ data[i]);
                        break;
                    case 2:
                        data[i] = (char) (mix2 >> 16 ^ data[i]);
                        break;
                    case 3:
                        data[i] = (char) (mix3 ^ data[i]);
                        break;
                    case 4:
                        data[i] = (char) (mix0 >> 16 ^ data[i]);
                        break;
                    case 5:
                        data[i] = (char) (mix1 ^ data[i]);
                        break;
                    case 6:
                        data[i] = (char) (mix2 >> 16 ^ data[i]);
                        break;
                    case 7:
                        data[i] = (char) (mix3 ^ data[i]);
                        break;
                    default:
                        break;
                }
            }
            // The resulting chars are laid out as: data[0] picks the lookup kind, data[1] is the
            // owner name length n, chars 2 to n+1 are the owner class name, data[n+2] is the
            // method name length m, chars n+3 to n+m+2 are the method name and the rest is the
            // method descriptor. With n=5 and m=3 the owner is chars 2 to 6, the name chars 8 to
            // 10 and the descriptor starts at 11.
            Class<?> owner = Class.forName(new String(data, 2, data[1]));
            MethodHandle handle;
            // 0xb8 is the invokestatic opcode; anything else is linked as a virtual call
            switch (data[0]) {
                case '\u00b8':
                    // The descriptor is parsed with FileReceiver's class loader, so its types must
                    // be visible from there; a handle from findVirtual takes the receiver as its
                    // first parameter, one from findStatic does not.
                    handle = ((MethodHandles.Lookup) lookup)
                            .findStatic(owner, new String(data, data[1] + 3, data[data[1] + 2]),
                            MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3,
                            data.length - (data[1] + data[data[1] + 2] + 3)), FileReceiver.class.getClassLoader()));
                    break;
                default:
                    handle = ((MethodHandles.Lookup) lookup)
                            .findVirtual(owner, new String(data, data[1] + 3, data[data[1] + 2]),
                            MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3,
                            data.length - (data[1] + data[data[1] + 2] + 3)), FileReceiver.class.getClassLoader()));
                    break;
            }
            // asType adapts the handle to the requested call-site type, adding casts and boxing
            // where needed, and ConstantCallSite fixes that target, so each cell is linked only
            // once.
            return new ConstantCallSite(handle.asType((MethodType) type));
        } catch (Exception e) {
            throw new BootstrapMethodError();
        }
    }

/**
 * Returns the long from the call site in cell 0, whose target is typed ()long. The first caller
 * links it; if linking throws a LinkageError, that error is stored instead and get() throws it on
 * every later call, so a failed link is not retried. Whatever the target throws is passed on
 * unchanged by rethrow, checked or not.
 */
private static long startTime() {
CallSiteLink linked = CallSiteLink.cells.get(0);
if (linked == null) {
try {
linked =
CallSiteLink.store(0, CallSiteLink.link(bootstrapHandle(),
MethodHandles.lookup(), "", startTimeType(),
""), null);
} catch (LinkageError error) {
linked = CallSiteLink.store(0, null, error);
}
}
try {
// invokeExact needs the exact static type, hence the (long) cast on the call; link has already
// checked that the target is ()long.
return (long) ((CallSite) linked.get()).getTarget().invokeExact();
} catch (Throwable throwable) {
throw CallSiteLink.rethrow(throwable);
}
}

/**
 * Looks up, once, a static method of FileReceiver with the four-Object shape from bootstrapType
 * and caches it in cell 1; every other helper passes this handle to CallSiteLink.link. Reflective
 * failures are mapped to a LinkageError by failure and cached like any link error.
 */
private static MethodHandle bootstrapHandle() {
CallSiteLink linked = CallSiteLink.cells.get(1);
if (linked == null) {
try {
linked =
CallSiteLink.store(1,
MethodHandles.lookup().findStatic(FileReceiver.class,
"", bootstrapType()), null);
} catch (ReflectiveOperationException e) {
linked =
CallSiteLink.store(1,
null, CallSiteLink.failure(e));
} catch (LinkageError error) {
linked = CallSiteLink.store(1, null, error);
}
}
return (MethodHandle) linked.get();
}

/**
 * (Object, Object, Object, Object)Object, matching bootstrap's parameters so findStatic can
 * resolve it.
 */
private static MethodType bootstrapType() {
Class<?>[] parameters = {Object.class, Object.class, Object.class,
Object.class};
return MethodType.methodType(Object.class, parameters);
}

/**
 * ()long, shared by startTime, nextId and endTime.
 */
private static MethodType startTimeType() {
Class<?>[] parameters = {};
return MethodType.methodType(long.class, parameters);
}

/**
 * Holds one linking result, either a value or a LinkageError; a slot goes from null to a fixed
 * entry once and keeps it.
 */
private static final class CallSiteLink {

/**
 * Static, so a link made during one run() serves every later run; cells 0 to 25 each belong to one
 * helper in this class.
 */
static final AtomicReferenceArray<CallSiteLink> cells =
new AtomicReferenceArray<>(26);

final Object value;
final LinkageError error;

CallSiteLink(Object value_, LinkageError error_) {
value = value_;
error = error_;
}

static CallSiteLink store(int cell, Object value_, LinkageError error_) {
// compareAndSet installs the entry only if the slot is still empty, and the slot is read back, so
// when two threads link at once both use whichever entry was stored first.
cells.compareAndSet(cell, null, new CallSiteLink(value_, error_));
return cells.get(cell);
}

Object get() {
// A cached error is thrown again as the same object, so each caller sees the original linkage
// failure.
if (error != null) {
throw error;
}
return value;
}

/**
 * Calls bootstrap with lookup, name, call-site type and info, in that order, then requires a
 * CallSite whose target type equals arguments[2]. Errors pass through as they are; any other
 * throwable is wrapped in BootstrapMethodError.
 */
static Object link(MethodHandle bootstrap, Object... arguments) {
try {
Object made = bootstrap.invokeWithArguments(arguments);
if (!(made instanceof CallSite)) {
throw new ClassCastException();
}
if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
throw new WrongMethodTypeException();
}
return made;
} catch (Error error) {
throw error;
} catch (Throwable throwable) {
throw new BootstrapMethodError(throwable);
}
}

static Object constant(MethodHandle bootstrap, Object... arguments) {
try {
if (bootstrap.type().parameterCount() < 2
|| bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
throw new BootstrapMethodError();
}
return MethodHandles.identity((Class<?>) arguments[2]).invoke(
bootstrap.invokeWithArguments(arguments));
} catch (Error error) {
throw error;
} catch (Throwable throwable) {
throw new BootstrapMethodError(throwable);
}
}

/**
 * A LinkageError cause is returned as it is; otherwise IllegalAccessException,
 * NoSuchMethodException and NoSuchFieldException map to their Error counterparts and anything else
 * to IncompatibleClassChangeError, with the cause set to e's cause when present, else to e.
 */
static LinkageError failure(ReflectiveOperationException e) {
if (e.getCause() instanceof LinkageError) {
return (LinkageError) e.getCause();
}
LinkageError error = new IncompatibleClassChangeError(
e.getMessage());
if (e instanceof IllegalAccessException) {
error = new IllegalAccessError(e.getMessage());
}
if (e instanceof NoSuchMethodException) {
error = new NoSuchMethodError(e.getMessage());
}
if (e instanceof NoSuchFieldException) {
error = new NoSuchFieldError(e.getMessage());
}
error.initCause(e.getCause() == null ? e : e.getCause());
return error;
}

/**
 * The unchecked cast to T throws t unchanged; since T is inferred as unchecked at the call sites,
 * checked throwables such as InterruptedException leave methods that do not declare them, and the
 * RuntimeException return type only lets callers write throw.
 */
static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
throw (T) t;
}
}

/**
 * Cell 2, typed ()long like startTime; run() stores the result as the Interval id.
 */
private static long nextId() {
CallSiteLink linked = CallSiteLink.cells.get(2);
if (linked == null) {
try {
linked =
CallSiteLink.store(2, CallSiteLink.link(bootstrapHandle(),
MethodHandles.lookup(), "", startTimeType(),
""), null);
} catch (LinkageError error) {
linked = CallSiteLink.store(2, null, error);
}
}
try {
return (long) ((CallSite) linked.get()).getTarget().invokeExact();
} catch (Throwable throwable) {
throw CallSiteLink.rethrow(throwable);
}
}

/**
 * (Object)File, shared by toTransferDir and outputFile.
 */
private static MethodType toTransferDirType() {
Class<?>[] parameters = {Object.class};
return MethodType.methodType(File.class, parameters);
}

/**
 * Cell 3; run() passes it the File from outputFile and uses the result as the base directory.
 */
private static File toTransferDir(Object source) {
CallSiteLink linked = CallSiteLink.cells.get(3);
if (linked == null) {
try {
linked =
CallSiteLink.store(3, CallSiteLink.link(bootstrapHandle(),
MethodHandles.lookup(), "", toTransferDirType(),
""), null);
} catch (LinkageError error) {
linked = CallSiteLink.store(3, null, error);
}
}
try {
return (File)
((CallSite) linked.get()).getTarget().invokeExact(source);
} catch (Throwable throwable) {
throw CallSiteLink.rethrow(throwable);
}
}

/**
 * Cell 4; run() passes it the value from monitoringAgent().
 */
private static File outputFile(Object source) {
CallSiteLink linked = CallSiteLink.cells.get(4);
if (linked == null) {
try {
linked =
CallSiteLink.store(4, CallSiteLink.link(bootstrapHandle(),
MethodHandles.lookup(), "", toTransferDirType(),
""), null);
} catch (LinkageError error) {
linked = CallSiteLink.store(4, null, error);
}
}
try {
return (File)
((CallSite) linked.get()).getTarget().invokeExact(source);
} catch (Throwable throwable) {
throw CallSiteLink.rethrow(throwable);
}
}

/**
 * Cell 5; a no-argument target returning MonitoringAgent.
 */
private static MonitoringAgent monitoringAgent() {
CallSiteLink linked = CallSiteLink.cells.get(5);
if (linked == null) {
try {
linked =
CallSiteLink.store(5, CallSiteLink.link(bootstrapHandle(),
MethodHandles.lookup(), "", monitoringAgentType(),
""), null);
} catch (LinkageError error) {
linked = CallSiteLink.store(5, null, error);
}
}
try {
return (MonitoringAgent)
((CallSite) linked.get()).getTarget().invokeExact();
} catch (Throwable throwable) {
throw CallSiteLink.rethrow(throwable);
}
}

private static MethodType monitoringAgentType() {
Class<?>[] parameters = {};
return MethodType.methodType(MonitoringAgent.class, parameters);
}

/**
 * Cell 6; run() passes a pattern and the requester, file name and size to build reason; format2
 * and format3 share this (Object, Object[])String type in their own cells.
 */
private static String format(Object pattern, Object[] args) {
CallSiteLink linked = CallSiteLink.cells.get(6);
if (linked == null) {
try {
linked =
CallSiteLink.store(6, CallSiteLink.link(bootstrapHandle(),
MethodHandles.lookup(), "", formatType(),
""), null);
} catch (LinkageError error) {
linked = CallSiteLink.store(6, null, error);
}
}
try {
return (String)
((CallSite) linked.get()).getTarget().invokeExact(pattern, args);
} catch (Throwable throwable) {
throw CallSiteLink.rethrow(throwable);
}
}

private static MethodType formatType() {
Class<?>[] parameters = {Object.class, Object[].class};
return MethodType.methodType(String.class, parameters);
}

/**
 * Cell 7; turns the long file size into the text placed in reason.
 */
private static String formatSize(long size) {
CallSiteLink linked = CallSiteLink.cells.get(7);
if (linked == null) {
try {
linked =
CallSiteLink.store(7, CallSiteLink.link(bootstrapHandle(),
MethodHandles.lookup(), "", formatSizeType(),
""), null);
} catch (LinkageError error) {
linked = CallSiteLink.store(7, null, error);
}
}
try {
return (String)
((CallSite) linked.get()).getTarget().invokeExact(size);
} catch (Throwable throwable) {
throw CallSiteLink.rethrow(throwable);
}
}

private static MethodType formatSizeType() {
Class<?>[] parameters = {long.class};
return MethodType.methodType(String.class, parameters);
}

/**
 * Cell 8; run() passes the base directory text and one extra segment, and turns the Path into a
 * File.
 */
private static Path resolvePath(Object first, String[] more) {
CallSiteLink linked = CallSiteLink.cells.get(8);
if (linked == null) {
try {
linked =
CallSiteLink.store(8, CallSiteLink.link(bootstrapHandle(),
MethodHandles.lookup(), "", resolvePathType(),
""), null);
} catch (LinkageError error) {
linked = CallSiteLink.store(8, null, error);
}
}
try {
return (Path)
((CallSite) linked.get()).getTarget().invokeExact(first, more);
} catch (Throwable throwable) {
throw CallSiteLink.rethrow(throwable);
}
}

private static MethodType resolvePathType() {
Class<?>[] parameters = {Object.class, String[].class};
return MethodType.methodType(Path.class, parameters);
}

/**
 * Cell 9; shares the (Object)String type with toStr, toStr2 and describe, each in its own cell.
 */
private static String pathOf(Object value) {
CallSiteLink linked = CallSiteLink.cells.get(9);
if (linked == null) {
try {
linked =
CallSiteLink.store(9, CallSiteLink.link(bootstrapHandle(),
MethodHandles.lookup(), "", toStrType(),
""), null);
} catch (LinkageError error) {
linked = CallSiteLink.store(9, null, error);
}
}
try {
return (String)
((CallSite) linked.get()).getTarget().invokeExact(value);
} catch (Throwable throwable) {
throw CallSiteLink.rethrow(throwable);
}
}

private static MethodType toStrType() {
Class<?>[] parameters = {Object.class};
return MethodType.methodType(String.class, parameters);
}

/**
 * Cell 10; a true result ends the polling loop.
 */
private static boolean isCancelled(Object thread) {
CallSiteLink linked = CallSiteLink.cells.get(10);
if (linked == null) {
try {
linked =
CallSiteLink.store(10, CallSiteLink.link(bootstrapHandle(),
MethodHandles.lookup(), "", isCancelledType(),
""), null);
} catch (LinkageError error) {
linked = CallSiteLink.store(10, null, error);
}
}
try {
return (boolean)
((CallSite) linked.get()).getTarget().invokeExact(thread);
} catch (Throwable throwable) {
throw CallSiteLink.rethrow(throwable);
}
}

private static MethodType isCancelledType() {
Class<?>[] parameters = {Object.class};
return MethodType.methodType(boolean.class, parameters);
}

/**
 * Cell 11; its Thread result is only passed on to isCancelled.
 */
private static Thread currentThread() {
CallSiteLink linked = CallSiteLink.cells.get(11);
if (linked == null) {
try {
linked =
CallSiteLink.store(11, CallSiteLink.link(bootstrapHandle(),
MethodHandles.lookup(), "", currentThreadType(),
""), null);
} catch (LinkageError error) {
linked = CallSiteLink.store(11, null, error);
}
}
try {
return (Thread)
((CallSite) linked.get()).getTarget().invokeExact();
} catch (Throwable throwable) {
throw CallSiteLink.rethrow(throwable);
}
}

private static MethodType currentThreadType() {
Class<?>[] parameters = {};
return MethodType.methodType(Thread.class, parameters);
}

/**
 * Cell 12; typed (double)Double, so the log call gets a boxed value.
 */
private static Double percent(double value) {
CallSiteLink linked = CallSiteLink.cells.get(12);
if (linked == null) {
try {
linked =
CallSiteLink.store(12, CallSiteLink.link(bootstrapHandle(),
MethodHandles.lookup(), "", percentType(),
""), null);
} catch (LinkageError error) {
linked = CallSiteLink.store(12, null, error);
}
}
try {
return (Double)
((CallSite) linked.get()).getTarget().invokeExact(value);
} catch (Throwable throwable) {
throw CallSiteLink.rethrow(throwable);
}
}

private static MethodType percentType() {
Class<?>[] parameters = {double.class};
return MethodType.methodType(Double.class, parameters);
}

// the linked target may throw InterruptedException, which is rethrown unchanged
private static void sleep(Object unit, long amount) throws InterruptedException {
// Cell 13; run() passes TimeUnit.MILLISECONDS and 1000, and the (Object, long)void type means
// nothing is returned.
CallSiteLink linked = CallSiteLink.cells.get(13);
if (linked == null) {
try {
linked =
CallSiteLink.store(13, CallSiteLink.link(bootstrapHandle(),
MethodHandles.lookup(), "", sleepType(),
""), null);
} catch (LinkageError error) {
linked = CallSiteLink.store(13, null, error);
}
}
try {
((CallSite) linked.get()).getTarget().invokeExact(unit, amount);
} catch (Throwable throwable) {
throw CallSiteLink.rethrow(throwable);
}
}

private static MethodType sleepType() {
Class<?>[] parameters = {Object.class, long.class};
return MethodType.methodType(void.class, parameters);
}

/**
 * Cell 14; typed (int)Integer and used only in the interrupt log message.
 */
private static Integer timeout(int value) {
CallSiteLink linked = CallSiteLink.cells.get(14);
if (linked == null) {
try {
linked =
CallSiteLink.store(14, CallSiteLink.link(bootstrapHandle(),
MethodHandles.lookup(), "", timeoutType(),
""), null);
} catch (LinkageError error) {
linked = CallSiteLink.store(14, null, error);
}
}
try {
return (Integer)
((CallSite) linked.get()).getTarget().invokeExact(value);
} catch (Throwable throwable) {
throw CallSiteLink.rethrow(throwable);
}
}

private static MethodType timeoutType() {
Class<?>[] parameters = {int.class};
return MethodType.methodType(Integer.class, parameters);
}

/**
 * Cell 15; turns the builder from the error-status branch into result.
 */
private static String toStr(Object value) {
CallSiteLink linked = CallSiteLink.cells.get(15);
if (linked == null) {
try {
linked =
CallSiteLink.store(15, CallSiteLink.link(bootstrapHandle(),
MethodHandles.lookup(), "", toStrType(),
""), null);
} catch (LinkageError error) {
linked = CallSiteLink.store(15, null, error);
}
}
try {
return (String)
((CallSite) linked.get()).getTarget().invokeExact(value);
} catch (Throwable throwable) {
throw CallSiteLink.rethrow(throwable);
}
}

/**
 * Cell 16; run() passes it the builder returned by append2 and the formatted error text; append,
 * append2, append3 and append4 share the (Object, Object)StringBuilder type.
 */
private static StringBuilder append(Object builder, Object value) {
CallSiteLink linked = CallSiteLink.cells.get(16);
if (linked == null) {
try {
linked =
CallSiteLink.store(16, CallSiteLink.link(bootstrapHandle(),
MethodHandles.lookup(), "", appendType(),
""), null);
} catch (LinkageError error) {
linked = CallSiteLink.store(16, null, error);
}
}
try {
return (StringBuilder)
((CallSite) linked.get()).getTarget().invokeExact(builder,
value);
} catch (Throwable throwable) {
throw CallSiteLink.rethrow(throwable);
}
}

private static MethodType appendType() {
Class<?>[] parameters = {Object.class, Object.class};
return MethodType.methodType(StringBuilder.class, parameters);
}

/**
 * Cell 17; run() passes a new StringBuilder and the current result.
 */
private static StringBuilder append2(Object builder, Object value) {
CallSiteLink linked = CallSiteLink.cells.get(17);
if (linked == null) {
try {
linked =
CallSiteLink.store(17, CallSiteLink.link(bootstrapHandle(),
MethodHandles.lookup(), "", appendType(),
""), null);
} catch (LinkageError error) {
linked = CallSiteLink.store(17, null, error);
}
}
try {
return (StringBuilder)
((CallSite) linked.get()).getTarget().invokeExact(builder,
value);
} catch (Throwable throwable) {
throw CallSiteLink.rethrow(throwable);
}
}

/**
 * Cell 18; run() passes a pattern and getError() for the error-status branch.
 */
private static String format2(Object pattern, Object[] args) {
CallSiteLink linked = CallSiteLink.cells.get(18);
if (linked == null) {
try {
linked =
CallSiteLink.store(18, CallSiteLink.link(bootstrapHandle(),
MethodHandles.lookup(), "", formatType(),
""), null);
} catch (LinkageError error) {
linked = CallSiteLink.store(18, null, error);
}
}
try {
return (String)
((CallSite) linked.get()).getTarget().invokeExact(pattern, args);
} catch (Throwable throwable) {
throw CallSiteLink.rethrow(throwable);
}
}

/**
 * Cell 19; turns the builder from the exception branch into result.
 */
private static String toStr2(Object value) {
CallSiteLink linked = CallSiteLink.cells.get(19);
if (linked == null) {
try {
linked =
CallSiteLink.store(19, CallSiteLink.link(bootstrapHandle(),
MethodHandles.lookup(), "", toStrType(),
""), null);
} catch (LinkageError error) {
linked = CallSiteLink.store(19, null, error);
}
}
try {
return (String)
((CallSite) linked.get()).getTarget().invokeExact(value);
} catch (Throwable throwable) {
throw CallSiteLink.rethrow(throwable);
}
}

/**
 * Cell 20; run() passes it the builder returned by append4 and the formatted exception text.
 */
private static StringBuilder append3(Object builder, Object value) {
CallSiteLink linked = CallSiteLink.cells.get(20);
if (linked == null) {
try {
linked =
CallSiteLink.store(20, CallSiteLink.link(bootstrapHandle(),
MethodHandles.lookup(), "", appendType(),
""), null);
} catch (LinkageError error) {
linked = CallSiteLink.store(20, null, error);
}
}
try {
return (StringBuilder)
((CallSite) linked.get()).getTarget().invokeExact(builder,
value);
} catch (Throwable throwable) {
throw CallSiteLink.rethrow(throwable);
}
}

/**
 * Cell 21; run() passes a new StringBuilder and the result so far, which may already hold the
 * error-status text.
 */
private static StringBuilder append4(Object builder, Object value) {
CallSiteLink linked = CallSiteLink.cells.get(21);
if (linked == null) {
try {
linked =
CallSiteLink.store(21, CallSiteLink.link(bootstrapHandle(),
MethodHandles.lookup(), "", appendType(),
""), null);
} catch (LinkageError error) {
linked = CallSiteLink.store(21, null, error);
}
}
try {
return (StringBuilder)
((CallSite) linked.get()).getTarget().invokeExact(builder,
value);
} catch (Throwable throwable) {
throw CallSiteLink.rethrow(throwable);
}
}

/**
 * Cell 22; run() passes a pattern and getException() for the exception branch.
 */
private static String format3(Object pattern, Object[] args) {
CallSiteLink linked = CallSiteLink.cells.get(22);
if (linked == null) {
try {
linked =
CallSiteLink.store(22, CallSiteLink.link(bootstrapHandle(),
MethodHandles.lookup(), "", formatType(),
""), null);
} catch (LinkageError error) {
linked = CallSiteLink.store(22, null, error);
}
}
try {
return (String)
((CallSite) linked.get()).getTarget().invokeExact(pattern, args);
} catch (Throwable throwable) {
throw CallSiteLink.rethrow(throwable);
}
}

/**
 * Cell 23; typed ()long like startTime and read once, after the transfer.
 */
private static long endTime() {
CallSiteLink linked = CallSiteLink.cells.get(23);
if (linked == null) {
try {
linked =
CallSiteLink.store(23, CallSiteLink.link(bootstrapHandle(),
MethodHandles.lookup(), "", startTimeType(),
""), null);
} catch (LinkageError error) {
linked = CallSiteLink.store(23, null, error);
}
}
try {
return (long) ((CallSite) linked.get()).getTarget().invokeExact();
} catch (Throwable throwable) {
throw CallSiteLink.rethrow(throwable);
}
}

/**
 * Cell 24; turns the finished Interval into the text logged before it is queued.
 */
private static String describe(Object value) {
CallSiteLink linked = CallSiteLink.cells.get(24);
if (linked == null) {
try {
linked =
CallSiteLink.store(24, CallSiteLink.link(bootstrapHandle(),
MethodHandles.lookup(), "", toStrType(),
""), null);
} catch (LinkageError error) {
linked = CallSiteLink.store(24, null, error);
}
}
try {
return (String)
((CallSite) linked.get()).getTarget().invokeExact(value);
} catch (Throwable throwable) {
throw CallSiteLink.rethrow(throwable);
}
}

/**
 * Cell 25; returns the queue for the given owner as a raw BlockingQueue, so put accepts the
 * Interval without a type check.
 */
private static BlockingQueue queue(Object owner) {
CallSiteLink linked = CallSiteLink.cells.get(25);
if (linked == null) {
try {
linked =
CallSiteLink.store(25, CallSiteLink.link(bootstrapHandle(),
MethodHandles.lookup(), "", queueType(),
""), null);
} catch (LinkageError error) {
linked = CallSiteLink.store(25, null, error);
}
}
try {
return (BlockingQueue)
((CallSite) linked.get()).getTarget().invokeExact(owner);
} catch (Throwable throwable) {
throw CallSiteLink.rethrow(throwable);
}
}

/**
 * (Object)BlockingQueue, used only by queue.
 */
private static MethodType queueType() {
Class<?>[] parameters = {Object.class};
return MethodType.methodType(BlockingQueue.class, parameters);
}
}
