/*
 * Runs the updater's ordered step lists under one lock on the instance: runFirst and runSecond
 * build a fixed list of UpdateStep objects, call perform on each with the shared
 * UpdaterEnvironment until one returns false, and on UpdateStepException run rollback steps if the
 * environment asks for them. update does the same with TaskFactory tasks on an Environment. Many
 * collaborator calls, including taking and releasing the lock, go through call sites that are
 * linked on first use by resolveHandle and cached, with any linking error, in the static
 * Linkage.cells array. versionName and buildTag read classpath properties through loadProperties
 * and openResource.
 */
package es.zensavia.transport.updater;

import es.zensavia.transport.updater.a.UpdaterEnvironment;
import es.zensavia.transport.updater.d.Installer;
import es.zensavia.transport.updater.d.SqlUpdater;
import es.zensavia.transport.updater.d.UpdateReporter;
import es.zensavia.transport.updater.d.UrlReporter;
import es.zensavia.transport.updater.d.UrlUpdater;
import es.zensavia.transport.updater.d.XmlUpdater;
import es.zensavia.transport.updater.d.PackageDownloader;
import es.zensavia.transport.updater.task.BackupTask;
import es.zensavia.transport.updater.task.MergePropertiesTask;
import es.zensavia.transport.updater.task.ResurectTask;
import es.zensavia.transport.updater.task.StopTransportTask;

import es.zensavia.transport.updater.core.Environment;

import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Updater {

    private static final Logger log = LoggerFactory.getLogger(
       Updater.class);

    /**
     * update calls tryLock and unlock on this lock directly. runFirst and runSecond pass the same
     * object to their acquire and release call sites, so all three coordinate through this one
     * field.
     */
    private final ReentrantLock lock = newLock();

    /**
     * Runs ten steps in the order they are added. A step returning false ends the run early
     * without rollback. Only UpdateStepException triggers the rollback path. Other exceptions
     * propagate, but the lock release still runs.
     */
    public final void runFirst(final UpdaterEnvironment planContext) {
        log.debug(c$j.T(""));
        // When the acquire call site reports false, the method returns before the try. The release
        // in its finally therefore never runs for a lock this call did not take.
        if (!tryAcquire(lock)) {
            log.warn(c$j.T(""));
            return;
        }
        log.debug(c$j.T(""));
        try {
            // The list is rebuilt on every call, so step instances are never shared between runs.
            // All steps receive the same planContext, so reordering them changes what each step
            // finds in it.
            final List<UpdateStep> steps = new ArrayList<>();
            steps.add(new es.zensavia.transport.updater.d.InitialInstaller());
            steps.add(new UrlUpdater());
            steps.add(new Installer());
            steps.add(new XmlUpdater());
            steps.add(new StopTransportTask());
            steps.add(new BackupTask());
            steps.add(new SqlUpdater());
            steps.add(new MergePropertiesTask());
            steps.add(new ResurectTask());
            steps.add(new UpdateReporter());
            try {
                for (final UpdateStep step : steps) {
                    // The log name comes from call site 3 applied to the step's class, not from
                    // the step instance.
                    final String stepName = nameOf(step.getClass());
                    log.info(c$j.T(""), stepName);
                    // A false result is a normal stop, not a failure. Nothing is rolled back for
                    // it.
                    final boolean continueExecution = step.perform(planContext);
                    log.info(c$j.T(""), stepName);
                    if (!continueExecution) {
                        log.info(c$j.T(""));
                        break;
                    }
                }
                // Reached after a full run and after an early stop alike.
                log.info(c$j.T(""));
            } catch (final UpdateStepException failure) {
                // The message is built in three calls: call site 4 turns the failure into an
                // UpdateStep, call site 6 combines it with the builder, and call site 5 renders
                // the result.
                log.error(describe(append(new StringBuilder(c$j.T("")), asStep(failure))),
                    failure);
                // If isRollbackNeeded is false, whatever the completed steps changed stays in
                // place.
                if (planContext.isRollbackNeeded()) {
                    rollbackFirst(planContext);
                }
            }
        } finally {
            // Sits in the outer finally, so the release also runs when rollbackFirst itself
            // throws.
            unlock(lock);
            log.debug(c$j.T(""));
        }
    }

    /**
     * One update run: the tasks of TaskFactory in their order; on an UpdaterException the
     * rollback tasks for what the run has changed.
     */
    public final void update(final Environment environment) {
        // Non-blocking: a second concurrent call logs a warning and returns at once instead of
        // waiting.
        if (!lock.tryLock()) {
            log.warn("Обновление уже выполняется");
            return;
        }
        try {
            try {
                for (final Task task : TaskFactory.createTaskList()) {
                    log.info("Задача: {}", task.getClass().getSimpleName());
                    // A false result stops the task loop normally. The rollback list is not used
                    // in that case.
                    if (!task.todo(environment)) {
                        log.info("Обновление остановлено задачей: {}", task.getClass().getSimpleName());
                        break;
                    }
                }
            } catch (final UpdaterException failure) {
                // getTask identifies the failing task for the log message.
                log.error("Ошибка в задаче: " + failure.getTask().getClass().getSimpleName(), failure);
                // The rollback list is requested from TaskFactory only after a failure and with
                // the same environment. It stops at the first task that returns false. An
                // exception thrown here propagates after the unlock below.
                for (final Task task : TaskFactory.createRollbackTasks(environment)) {
                    log.info("Откат: {}", task.getClass().getSimpleName());
                    if (!task.todo(environment)) {
                        break;
                    }
                }
            }
        } finally {
            // Only reached after tryLock succeeded, so unlock always matches a held lock.
            lock.unlock();
        }
    }

    /**
     * The rollback steps come from call site 8 given planContext. The raw List is iterated as
     * UpdateStep, so an element of another type fails with ClassCastException. Exceptions from
     * these steps are not caught here; they reach runFirst, whose finally still releases the lock.
     */
    private static void rollbackFirst(final UpdaterEnvironment planContext) {
        final List<UpdateStep> rollbackSteps = stepsOf(planContext);
        for (final UpdateStep step : rollbackSteps) {
            final String stepName = nameOfRollback(step.getClass());
            log.info(i$i.O(""), stepName);
            final boolean continueExecution = step.perform(planContext);
            log.info(i$i.O(""), stepName);
            if (!continueExecution) {
                log.info(i$i.O(""));
                break;
            }
        }
        // Logged both when every rollback step ran and when one returned false.
        log.info(i$i.O(""));
    }

    /**
     * Seven-step variant of runFirst. It uses its own call sites (cells 10 to 17) for acquire,
     * naming, failure message, release and rollback.
     */
    public final void runSecond(final UpdaterEnvironment planContext) {
        log.debug(c$j.T(""));
        if (!tryAcquireSecond(lock)) {
            log.warn(c$j.T(""));
            return;
        }
        log.debug(c$j.T(""));
        // Built after the lock is acquired. A later reordering of these steps changes what each
        // finds in planContext.
        final List<UpdateStep> steps = new ArrayList<>();
        steps.add(new UrlUpdater());
        steps.add(new PackageDownloader());
        steps.add(new StopTransportTask());
        steps.add(new BackupTask());
        steps.add(new SqlUpdater());
        steps.add(new ResurectTask());
        steps.add(new UrlReporter());
        try {
            for (final UpdateStep step : steps) {
                final String stepName = nameOfSecond(step.getClass());
                log.info(c$j.T(""), stepName);
                final boolean continueExecution = step.perform(planContext);
                log.info(c$j.T(""), stepName);
                if (!continueExecution) {
                    log.info(c$j.T(""));
                    break;
                }
            }
            log.info(c$j.T(""));
        } catch (final UpdateStepException failure) {
            // Same three-stage message build as runFirst, through cells 12, 14 and 13.
            log.error(describeSecond(appendSecond(new StringBuilder(c$j.T("")), asStepSecond(failure))),
                failure);
            if (planContext.isRollbackNeeded()) {
                rollbackSecond(planContext);
            }
        } finally {
            // Runs after the catch block completes or throws, so a failing rollback still releases
            // the lock.
            unlockSecond(lock);
            log.debug(c$j.T(""));
        }
    }

    private static void rollbackSecond(final UpdaterEnvironment planContext) {
        final List<UpdateStep> rollbackSteps = stepsOfSecond(planContext);
        for (final UpdateStep step : rollbackSteps) {
            final String stepName = nameOfRollbackSecond(step.getClass());
            log.info(i$i.O(""), stepName);
            final boolean continueExecution = step.perform(planContext);
            log.info(i$i.O(""), stepName);
            if (!continueExecution) {
                log.info(i$i.O(""));
                break;
            }
        }
        log.info(i$i.O(""));
    }

    // Bootstrap for the call sites below: decodes owner, member name and
    // descriptor from the encoded string and binds the matching method.
    private static Object resolveHandle(final MethodHandles.Lookup caller, final String name, final MethodType type,
    final String descriptor) {
    // resolveHandle runs as the bootstrap for every call site linked through Linkage.site, with
    // name, type and the descriptor string passed in that order. Any failure, including a name
    // shorter than eight chars, ends as a BootstrapMethodError without a cause.
    MethodHandle result = null;
    Exception pending = null;
    boolean resolved = false;
    // resolved is set true first thing in the body, so the loop body runs exactly once, whether or
    // not an exception is caught.
    while (!resolved) {
        try {
        resolved = true;
        int x0 = 0;
        int x1 = 0;
        int x2 = 0;
        int x3 = 0;
        final int[] keys = new int[4];
        final char[] letters = name.toCharArray();
        keys[0] = (int) letters[1] << 16 | (int) letters[0];
        keys[1] = (int) letters[3] << 16 | (int) letters[2];
        keys[2] = (int) letters[5] << 16 | (int) letters[4];
        keys[3] = (int) letters[7] << 16 | (int) letters[6];
        final char[] data = descriptor.toCharArray();
        // Transforms the descriptor in place, char by char, with a mask drawn from the four state
        // words x0 to x3. These start at zero on every call.
        for (int index = 0, length = data.length; index < length;
            ++index) {
            // The state is remixed with 48 rounds only at the start of each block of eight chars,
            // and it carries over between blocks. A 20-char descriptor is remixed at indices 0, 8
            // and 16.
            if (index % 8 == 0) {
                for (int round = 0; round <= 47; ++round) {
                    x1 += x0 + (x0 << 6 ^ x0 >> 8) + (keys[round % 4] + round);
                    x0 += x1 + (x1 << 6 ^ x1 >> 8) + (keys[round % 4] + round);
                    x3 += x2 + (x2 << 6 ^ x2 >> 8) + (keys[round % 4] + round);
                    x2 += x3 + (x3 << 6 ^ x3 >> 8) + (keys[round % 4] + round);
                }
            }
            // Within a block the state is fixed, so positions 0 and 4, 1 and 5, and so on, are
            // masked with the same 16-bit value. The default branch cannot be reached because
            // index % 8 is always 0 to 7.
            switch (index % 8) {
            case 0:
                data[index] ^= (char) (x0 >> 16);
                break;
            case 1:
                data[index] ^= (char) x1;
                break;
            case 2:
                data[index] ^= (char) (x2 >> 16);
                break;
            case 3:
                data[index] ^= (char) x3;
                break;
            case 4:
                data[index] ^= (char) (x0 >> 16);
                break;
            case 5:
                data[index] ^= (char) x1;
                break;
            case 6:
                data[index] ^= (char) (x2 >> 16);
                break;
            case 7:
                data[index] ^= (char) x3;
                break;
            default:
                break;
            }
        }
        // Layout of the transformed array: data[0] selects the lookup kind, data[1] is the
        // owner-name length starting at index 2, and the char after the owner name holds the
        // member-name length. Example: with data[1] = 5, the owner is indices 2 to 6, index 7
        // holds the member length; if that is 3, the name is indices 8 to 10 and the method
        // descriptor starts at 11.
        final Class<?> owner = Class.forName(new String(data, 2, data[1]));
        MethodHandle handle;
        // The value 184 selects findStatic. Every other value selects findVirtual, whose handle
        // takes the receiver as its first argument.
        switch (data[0]) {
          default:
            // The method descriptor text is resolved with Updater's class loader, so the types it
            // names must be visible to that loader.
            handle = caller.findVirtual(owner, new String(data, data[1] + 3, data[data[1] + 2]),
                MethodType.fromMethodDescriptorString(
                    new String(data, data[1] + data[data[1] + 2] + 3,
                        data.length - (data[1] + data[data[1] + 2] + 3)), Updater.class
                        .getClassLoader()));
            break;
          case 184:
            handle = caller.findStatic(owner, new String(data, data[1] + 3, data[data[1] + 2]),
                MethodType.fromMethodDescriptorString(
                    new String(data, data[1] + data[data[1] + 2] + 3,
                        data.length - (data[1] + data[data[1] + 2] + 3)), Updater.class
                        .getClassLoader()));
            break;
        }
        // asType adapts the found handle to the call site's declared type, such as
        // (Object)boolean. This is what lets the check in Linkage.site pass.
        result = handle.asType(type);
        } catch (final Exception error) {
            // The exception is kept only to decide whether to fail after the loop. It is not
            // attached to the error thrown below.
            pending = error;
        }
    }
    if (pending != null) {
      throw new BootstrapMethodError();
    }
    // A ConstantCallSite means the target chosen here never changes for the cell that caches it.
    return new ConstantCallSite(result);
    }

    /**
     * Runs from the field initializer of every Updater. Cell 0 is shared across instances, so
     * linking happens once, but the linked target is invoked once per instance and its result
     * becomes that instance's lock.
     */
    private static ReentrantLock newLock() {
        Linkage linked = Linkage.cells.get(0);
        // Two threads may both see null and link. Linkage.keep stores only the first result, and
        // both threads then use that stored value.
        if (linked == null) {
            try {
                linked = Linkage.keep(0,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "", lockType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                // The LinkageError is stored, so every later call rethrows the same error instead
                // of retrying the link.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact type () ReentrantLock, which is lockType. Linkage.site
            // has already verified that the target has this type.
            return (ReentrantLock) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            // pass rethrows the throwable unchanged, so checked exceptions from the target escape
            // undeclared.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Caches in cell 1 the static handle used as the bootstrap by every other cell. A reflective
     * failure is converted to a LinkageError through Linkage.failure before it is stored.
     */
    private static MethodHandle bootstrap() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(Updater.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Must match resolveHandle's parameters (Lookup, String, MethodType, String) and Object return
     * exactly, because findStatic does not adapt types.
     */
    private static MethodType bootstrapType() {
     return MethodType.methodType(Object.class, new Class<?>[] {MethodHandles.Lookup.class,
      String.class, MethodType.class, String.class});
    }

    private static MethodType lockType() {
     return MethodType.methodType(ReentrantLock.class, new Class<?>[] {});
    }

    /**
     * Cell 2. The target receives the lock object, and its boolean result decides whether runFirst
     * proceeds.
     */
    private static boolean tryAcquire(final Object resource) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "", objectToBoolean(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(resource);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType objectToBoolean() {
     return MethodType.methodType(boolean.class, new Class<?>[] {Object.class});
    }

    /**
     * Cell 3. describe, nameOfRollback and others share the (Object)String type but link separate
     * cells with their own descriptors, so the same type does not mean the same target.
     */
    private static String nameOf(final Object type) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "", objectToString(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(type);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType objectToString() {
        return MethodType.methodType(String.class, new Class<?>[] {Object.class});
    }

    /**
     * Cell 4. Turns the caught exception into the UpdateStep named in runFirst's error log.
     */
    private static UpdateStep asStep(final Object error) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "", stepType(),
                        ""),
                        null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(4, null, failure);
            }
        }
        try {
            return (UpdateStep) ((CallSite) linked.get()).getTarget().invokeExact(error);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType stepType() {
        return MethodType.methodType(UpdateStep.class, new Class<?>[] {Object.class});
    }

    /**
     * Cell 5. Renders the builder produced by append into the logged message.
     */
    private static String describe(final Object prefix) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "", objectToString(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(prefix);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 6. Takes the builder and the step, and returns a StringBuilder for describe.
     */
    private static StringBuilder append(final Object builder, final Object step) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "", builderType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, step);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType builderType() {
        return MethodType.methodType(StringBuilder.class, new Class<?>[] {Object.class, Object.class});
    }

    /**
     * Cell 7. Invoked from runFirst's finally with the lock object. It returns nothing and may
     * throw through pass.
     */
    private static void unlock(final Object resource) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "", voidType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(resource);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType voidType() {
        return MethodType.methodType(void.class, new Class<?>[] {Object.class});
    }

    /**
     * Cell 8. Supplies rollbackFirst's step list from the environment.
     */
    private static List stepsOf(final Object planContext) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "", listType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(planContext);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType listType() {
        return MethodType.methodType(List.class, new Class<?>[] {Object.class});
    }

    /**
     * Cell 9. Names rollback steps for rollbackFirst's log lines.
     */
    private static String nameOfRollback(final Object type) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "", objectToString(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(type);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 10. Acquire call for runSecond, with the same shape as tryAcquire but linked
     * separately.
     */
    private static boolean tryAcquireSecond(final Object resource) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "", objectToBoolean(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(resource);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 11. Names steps in runSecond's log lines.
     */
    private static String nameOfSecond(final Object type) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "", objectToString(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(type);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 12. Failure-to-step conversion for runSecond's error message.
     */
    private static UpdateStep asStepSecond(final Object error) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "", stepType(),
                        ""),
                        null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(12, null, failure);
            }
        }
        try {
            return (UpdateStep) ((CallSite) linked.get()).getTarget().invokeExact(error);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 13. Renders runSecond's failure message.
     */
    private static String describeSecond(final Object prefix) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "", objectToString(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(prefix);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 14. Builder step of runSecond's failure message.
     */
    private static StringBuilder appendSecond(final Object builder, final Object step) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "", builderType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, step);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 15. Release call in runSecond's finally.
     */
    private static void unlockSecond(final Object resource) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "", voidType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(resource);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 16. Supplies rollbackSecond's step list.
     */
    private static List stepsOfSecond(final Object planContext) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "", listType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(planContext);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 17. Names rollback steps for rollbackSecond's log lines.
     */
    private static String nameOfRollbackSecond(final Object type) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "", objectToString(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(type);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Loads one properties resource and passes it with two strings to call site 18. A missing
     * resource yields empty Properties rather than an exception.
     */
    public static String versionName() {
        Properties props = loadProperties(i$i.O(""));
        return (callString3(props, i$i.O(""), i$i.O("")));
    }

    /**
     * Reads one value from each of two properties resources and joins them into a single tag
     * through call sites.
     */
    public static String buildTag() {
        Properties props = loadProperties(c$j.T(""));
        String sha = (callString3b(props,(c$j.T("")), (c$j.T(""))));
        props = loadProperties(c$j.T(""));
        String number = (callString3c(props, (c$j.T("")), (c$j.T(""))));
        // Pads to six chars with leading zeros: "42" becomes "000042", a value of six or more
        // chars stays unchanged, and null stays null under commons-lang's leftPad.
        number = StringUtils.leftPad(number, 6, '0');
        // Applied innermost first: cell 25 takes a new builder and sha, cell 24 adds the
        // separator, cell 23 adds number, and cell 22 produces the String.
        return (callString1(callBuilder2(callBuilder2b(callBuilder2c(new StringBuilder(), sha), c$j.T("")), number)));
    }

    /**
     * Returns empty or partly filled Properties instead of failing: a null stream returns early,
     * and IOException from loading or closing is swallowed.
     */
    private static Properties loadProperties(String resource) {
        Properties props = new Properties();
        try (InputStream in = openResource(Updater.class, resource)) {
            if (in == null) {
                return props;
            }
            // Call site 27 receives the Properties and the stream. Call site 28 then receives the
            // stream before try-with-resources closes it as well.
            callVoid2(props, in);
            callVoid1b(in);
        } catch (IOException ex) {
            // ignore
        }
        return props;
    }

    /**
     * Wraps whatever call site 33 returns for the class and resource name in a
     * ResourceInputStream.
     */
    static InputStream openResource(Class clazz, String name) {
        return (new ResourceInputStream( callStream2(clazz, name)));
    }

    /**
     * Cell 18, with shape (Object, Object, Object)String, used by versionName.
     */
    private static String callString3(Object a, Object b, Object c) {
        Linkage l0 = Linkage.cells.get(18);
        if( l0 == null){
            try {
                l0 = Linkage.keep(18, Linkage.site(bootstrap(),MethodHandles.lookup(),"", MethodType.methodType(String.class, new Class[]{Object.class, Object.class, Object.class}), ""), null);
            } catch (LinkageError err) {
                l0 = Linkage.keep(18, null, err);
            }
        }
        try {
            return (String) ((CallSite) l0.get()).getTarget().invokeExact(a, b, c);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    
    
    /**
     * Cell 20. Reads the first value in buildTag.
     */
    private static String callString3b(Object a, Object b, Object c) {
        Linkage l0 = Linkage.cells.get(20);
        if( l0 == null){
            try {
                l0 = Linkage.keep(20, Linkage.site(bootstrap(),MethodHandles.lookup(),"", MethodType.methodType(String.class, new Class[]{Object.class, Object.class, Object.class}), ""), null);
            } catch (LinkageError err) {
                l0 = Linkage.keep(20, null, err);
            }
        }
        try {
            return (String) ((CallSite) l0.get()).getTarget().invokeExact(a, b, c);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    
    
    /**
     * Cell 21. Reads the padded number in buildTag.
     */
    private static String callString3c(Object a, Object b, Object c) {
        Linkage l0 = Linkage.cells.get(21);
        if( l0 == null){
            try {
                l0 = Linkage.keep(21, Linkage.site(bootstrap(),MethodHandles.lookup(),"", MethodType.methodType(String.class, new Class[]{Object.class, Object.class, Object.class}), ""), null);
            } catch (LinkageError err) {
                l0 = Linkage.keep(21, null, err);
            }
        }
        try {
            return (String) ((CallSite) l0.get()).getTarget().invokeExact(a, b, c);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    
    
    /**
     * Cell 22. Final conversion of buildTag's builder to a String.
     */
    private static String callString1(Object a) {
        Linkage l0 = Linkage.cells.get(22);
        if( l0 == null){
            try {
                l0 = Linkage.keep(22, Linkage.site(bootstrap(),MethodHandles.lookup(),"", MethodType.methodType(String.class, new Class[]{Object.class}), ""), null);
            } catch (LinkageError err) {
                l0 = Linkage.keep(22, null, err);
            }
        }
        try {
            return (String) ((CallSite) l0.get()).getTarget().invokeExact(a);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    
    
    /**
     * Cell 23. Last builder stage in buildTag, taking number.
     */
    private static StringBuilder callBuilder2(Object a, Object b) {
        Linkage l0 = Linkage.cells.get(23);
        if( l0 == null){
            try {
                l0 = Linkage.keep(23, Linkage.site(bootstrap(),MethodHandles.lookup(),"", MethodType.methodType(StringBuilder.class, new Class[]{Object.class, Object.class}), ""), null);
            } catch (LinkageError err) {
                l0 = Linkage.keep(23, null, err);
            }
        }
        try {
            return (StringBuilder) ((CallSite) l0.get()).getTarget().invokeExact(a, b);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    
    
    /**
     * Cell 24. Middle builder stage in buildTag.
     */
    private static StringBuilder callBuilder2b(Object a, Object b) {
        Linkage l0 = Linkage.cells.get(24);
        if( l0 == null){
            try {
                l0 = Linkage.keep(24, Linkage.site(bootstrap(),MethodHandles.lookup(),"", MethodType.methodType(StringBuilder.class, new Class[]{Object.class, Object.class}), ""), null);
            } catch (LinkageError err) {
                l0 = Linkage.keep(24, null, err);
            }
        }
        try {
            return (StringBuilder) ((CallSite) l0.get()).getTarget().invokeExact(a, b);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    
    
    /**
     * Cell 25. First builder stage in buildTag, taking the new builder and sha.
     */
    private static StringBuilder callBuilder2c(Object a, Object b) {
        Linkage l0 = Linkage.cells.get(25);
        if( l0 == null){
            try {
                l0 = Linkage.keep(25, Linkage.site(bootstrap(),MethodHandles.lookup(),"", MethodType.methodType(StringBuilder.class, new Class[]{Object.class, Object.class}), ""), null);
            } catch (LinkageError err) {
                l0 = Linkage.keep(25, null, err);
            }
        }
        try {
            return (StringBuilder) ((CallSite) l0.get()).getTarget().invokeExact(a, b);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    
    
    /**
     * Cell 26, with shape (Object)void.
     */
    private static void callVoid1(Object a) {
        Linkage l0 = Linkage.cells.get(26);
        if( l0 == null){
            try {
                l0 = Linkage.keep(26, Linkage.site(bootstrap(),MethodHandles.lookup(),"", MethodType.methodType(void.class, new Class[]{Object.class}), ""), null);
            } catch (LinkageError err) {
                l0 = Linkage.keep(26, null, err);
            }
        }
        try {
            ((CallSite) l0.get()).getTarget().invokeExact(a);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    
    
    /**
     * Cell 27, with shape (Object, Object)void. It receives loadProperties' Properties and stream.
     */
    private static void callVoid2(Object a, Object b) {
        Linkage l0 = Linkage.cells.get(27);
        if( l0 == null){
            try {
                l0 = Linkage.keep(27, Linkage.site(bootstrap(),MethodHandles.lookup(),"", MethodType.methodType(void.class, new Class[]{Object.class, Object.class}), ""), null);
            } catch (LinkageError err) {
                l0 = Linkage.keep(27, null, err);
            }
        }
        try {
            ((CallSite) l0.get()).getTarget().invokeExact(a, b);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    
    
    /**
     * Cell 28, with shape (Object)void. It receives loadProperties' stream.
     */
    private static void callVoid1b(Object a) {
        Linkage l0 = Linkage.cells.get(28);
        if( l0 == null){
            try {
                l0 = Linkage.keep(28, Linkage.site(bootstrap(),MethodHandles.lookup(),"", MethodType.methodType(void.class, new Class[]{Object.class}), ""), null);
            } catch (LinkageError err) {
                l0 = Linkage.keep(28, null, err);
            }
        }
        try {
            ((CallSite) l0.get()).getTarget().invokeExact(a);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    
    
    /**
     * Cell 29, with shape (Object)void.
     */
    private static void callVoid1c(Object a) {
        Linkage l0 = Linkage.cells.get(29);
        if( l0 == null){
            try {
                l0 = Linkage.keep(29, Linkage.site(bootstrap(),MethodHandles.lookup(),"", MethodType.methodType(void.class, new Class[]{Object.class}), ""), null);
            } catch (LinkageError err) {
                l0 = Linkage.keep(29, null, err);
            }
        }
        try {
            ((CallSite) l0.get()).getTarget().invokeExact(a);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    
    
    /**
     * Cell 30, with shape (Object, Object)void.
     */
    private static void callVoid2b(Object a, Object b) {
        Linkage l0 = Linkage.cells.get(30);
        if( l0 == null){
            try {
                l0 = Linkage.keep(30, Linkage.site(bootstrap(),MethodHandles.lookup(),"", MethodType.methodType(void.class, new Class[]{Object.class, Object.class}), ""), null);
            } catch (LinkageError err) {
                l0 = Linkage.keep(30, null, err);
            }
        }
        try {
            ((CallSite) l0.get()).getTarget().invokeExact(a, b);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    
    
    /**
     * Cell 31, with shape (Object)void.
     */
    private static void callVoid1d(Object a) {
        Linkage l0 = Linkage.cells.get(31);
        if( l0 == null){
            try {
                l0 = Linkage.keep(31, Linkage.site(bootstrap(),MethodHandles.lookup(),"", MethodType.methodType(void.class, new Class[]{Object.class}), ""), null);
            } catch (LinkageError err) {
                l0 = Linkage.keep(31, null, err);
            }
        }
        try {
            ((CallSite) l0.get()).getTarget().invokeExact(a);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    
    
    /**
     * Cell 32, with shape (Object)void.
     */
    private static void callVoid1e(Object a) {
        Linkage l0 = Linkage.cells.get(32);
        if( l0 == null){
            try {
                l0 = Linkage.keep(32, Linkage.site(bootstrap(),MethodHandles.lookup(),"", MethodType.methodType(void.class, new Class[]{Object.class}), ""), null);
            } catch (LinkageError err) {
                l0 = Linkage.keep(32, null, err);
            }
        }
        try {
            ((CallSite) l0.get()).getTarget().invokeExact(a);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    
    
    /**
     * Cell 33 is the highest index that fits the 34-slot cells array. It supplies openResource's
     * stream.
     */
    private static InputStream callStream2(Object a, Object b) {
        Linkage l0 = Linkage.cells.get(33);
        if( l0 == null){
            try {
                l0 = Linkage.keep(33, Linkage.site(bootstrap(),MethodHandles.lookup(),"", MethodType.methodType(InputStream.class, new Class[]{Object.class, Object.class}), ""), null);
            } catch (LinkageError err) {
                l0 = Linkage.keep(33, null, err);
            }
        }
        try {
            return (InputStream) ((CallSite) l0.get()).getTarget().invokeExact(a, b);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    // Holds each linked call site, or the error raised while linking it.
    private static final class Linkage {
        /**
         * Indexed by the cell numbers used above, 0 to 33. A new call site needs an unused index
         * below 34, or get throws IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(34);
        /**
         * Exactly one of value and error is set by the callers: a linked site or handle, or the
         * error that stopped linking.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only fills an empty slot. The method returns whatever the slot holds, so a
         * racing thread's result is discarded in favour of the first one stored.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                // Rethrows the same stored error instance on every call.
                throw error;
            }
            return value;
        }

        /**
         * Callers pass (lookup, name, type, descriptor), so arguments[2] is the expected
         * MethodType. The check below rejects a site whose target differs, for example
         * (Object)String where (Object)boolean was asked for.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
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
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Accepts only bootstraps with at least two parameters whose first is a Lookup. It then
         * converts the bootstrap's result to the class given as arguments[2]; a failing conversion
         * ends as BootstrapMethodError.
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
         * A LinkageError cause is returned as is. Otherwise IllegalAccessException maps to
         * IllegalAccessError, NoSuchMethodException to NoSuchMethodError, NoSuchFieldException to
         * NoSuchFieldError, and anything else, such as ClassNotFoundException, to
         * IncompatibleClassChangeError.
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
            // The cause is the original exception's cause when present, otherwise the exception
            // itself, so the stack trace keeps the deepest available source.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        // Rethrows any throwable without declaring it.
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // At call sites T is inferred as RuntimeException and the cast is erased, so the
            // original throwable, even a checked one, is thrown unchanged. The RuntimeException
            // return type lets callers write throw pass(t) so the compiler treats the path as
            // ending.
            throw (T) thrown;
        }
    }
}
