/*
 * Runs a fixed teardown sequence on its own thread: a logged step, then a Quartz scheduler
 * shutdown when one is present, then two more cleanup calls and a final dispatch. Each stage sits
 * in its own try block, so a failure is logged and the later stages still run. Every logger, the
 * step, the scheduler lookups and the dispatch target are reached through private accessors. On
 * first use, each accessor links a call site through the bootstrap method and caches it in a
 * Linkage cell. The bootstrap method decodes its data argument into an owner class, a method name
 * and a descriptor, then binds a constant call site to that method.
 */
package es.zensavia.transport;

import es.zensavia.transport.d.b;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.quartz.Scheduler;
import org.slf4j.Logger;

import ru.branora.crypto.c;

/**
 * The constructor takes the enclosing instance but does not store it, so run depends only on the
 * static accessors below.
 */
final class Transport$a$1 extends Thread {
   Transport$a$1(Transport$a outer) {
      super();
   }

   /**
    * The stages run in a fixed order: step, scheduler, c.b(), b.a().k(), dispatch. Moving one
    * changes which cleanup has already happened when the next starts.
    */
   public final void run() {
      startLog().info(j$e.R(""));

      try {
         stepLog().info(j$e.R(""));
         // If the step throws, the done message is skipped, but control still reaches the
         // scheduler stage because the catch below takes any Throwable.
         runStep();
         doneLog().info(j$e.R(""));
      } catch (Throwable failure) {
         failLog().error(j$e.R(""), failure);
      }

      // The scheduler shutdown is attempted only when this lookup returns non-null. The shutdown
      // call goes through a separate call site (cell 8), not the value tested here.
      if (activeScheduler() != null) {
         try {
            shutdownLog().info(j$e.R(""));
            // Passing false to Quartz's shutdown means it does not wait for running jobs to
            // finish, so this thread moves on to the next stage right away.
            schedulerForShutdown().shutdown(false);
         } catch (Throwable failure) {
            shutdownFailLog().error(j$e.R(""), failure);
         }
      }

      try {
         cryptoLog().debug(j$e.R(""));
         // Runs in its own try, so an error from the scheduler stage above cannot keep this call
         // from running.
         c.b();
      } catch (Throwable failure) {
         cryptoFailLog().error(j$e.R(""), failure);
      }

      try {
         closeLog().debug(j$e.R(""));
         // Like the stages before it, a failure here is only logged at error level and does not
         // stop the final dispatch.
         b.a().k();
      } catch (Throwable failure) {
         closeFailLog().error(j$e.R(""), failure);
      }

      try {
         // The task source is fetched and then dispatched inside one try block, so a failure in
         // either call ends up in the same error log.
         dispatch(taskSource());
      } catch (Throwable failure) {
         finalFailLog().error(j$e.R(""), failure);
      }

   }

   // Decodes the packed owner class, method name and descriptor and links a constant call site to that method.
   private static Object bootstrap(Object lookup, Object keyData, Object type, Object data) {
      MethodHandle target;
      try {
         // Each int key word packs two chars from keyData: the odd-indexed char goes in the high
         // 16 bits and the even-indexed char in the low 16 bits. For example, chars 0x0001 and
         // 0x0002 at positions 0 and 1 give key[0] = 0x00020001. keyData must therefore hold at
         // least eight chars.
         int[] key = new int[4];
         char[] keyChars;
         try {
            keyChars = (char[])keyData;
         } catch (Exception notChars) {
            keyChars = ((String)keyData).toCharArray();
         }

         key[0] = keyChars[1] << 16 | keyChars[0];
         key[1] = keyChars[3] << 16 | keyChars[2];
         key[2] = keyChars[5] << 16 | keyChars[4];
         key[3] = keyChars[7] << 16 | keyChars[6];

         char[] chars;
         // A char[] argument is decoded in place, while a String is first copied by toCharArray.
         // The cast failure is what selects between the two forms.
         try {
            chars = (char[])data;
         } catch (Exception notChars) {
            chars = ((String)data).toCharArray();
         }

         // Four running accumulators produce the keystream. They start at zero on every call, so
         // the same key and data always decode to the same chars.
         int mixA = 0;
         int mixB = 0;
         int mixC = 0;
         int mixD = 0;
         int length = chars.length;
         for (int index = 0; index < length; index++) {
            // At the start of every block of eight chars, 48 rounds stir the accumulators with the
            // key words, cycling key[0] to key[3] and adding the round number. Each block
            // therefore uses fresh values.
            if (index % 8 == 0) {
               for (int round = 0; round <= 47; round++) {
                  mixB += mixA + (mixA << 6 ^ mixA >> 8) + (key[round % 4] + round);
                  mixA += mixB + (mixB << 6 ^ mixB >> 8) + (key[round % 4] + round);
                  mixD += mixC + (mixC << 6 ^ mixC >> 8) + (key[round % 4] + round);
                  mixC += mixD + (mixD << 6 ^ mixD >> 8) + (key[round % 4] + round);
               }
            }

            // Positions 0 and 4 in a block XOR with the high half of mixA, positions 1 and 5 with
            // the low 16 bits of mixB, and positions 2, 6 and 3, 7 do the same with mixC and mixD.
            switch(index % 8) {
            case 0:
               chars[index] = (char)(mixA >> 16 ^ chars[index]);
               break;
            case 1:
               chars[index] = (char)(mixB ^ chars[index]);
               break;
            case 2:
               chars[index] = (char)(mixC >> 16 ^ chars[index]);
               break;
            case 3:
               chars[index] = (char)(mixD ^ chars[index]);
               break;
            case 4:
               chars[index] = (char)(mixA >> 16 ^ chars[index]);
               break;
            case 5:
               chars[index] = (char)(mixB ^ chars[index]);
               break;
            case 6:
               chars[index] = (char)(mixC >> 16 ^ chars[index]);
               break;
            case 7:
               chars[index] = (char)(mixD ^ chars[index]);
            }
         }

         // The decoded layout is: chars[0] is the lookup kind, chars[1] is the owner-name length,
         // and the owner name starts at index 2. For example, with chars[1] = 5 the owner is chars
         // 2..6, the method-name length sits at index 7, and the name starts at index 8.
         Class owner = Class.forName(new String(chars, 2, chars[1]));
         MethodHandle handle = null;
         // A selector of 184 resolves a static method. Any other value resolves a virtual method,
         // whose handle takes the receiver as its first parameter.
         switch(chars[0]) {
         case 184:
            // Continuing the example, a method-name length of 3 puts the name at chars 8..10. The
            // descriptor then runs from index 11 to the end and is parsed with this class's
            // loader.
            handle = ((MethodHandles.Lookup)lookup).findStatic(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]), MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3, chars.length - (chars[1] + chars[chars[1] + 2] + 3)), Transport$a$1.class.getClassLoader()));
            break;
         default:
            handle = ((MethodHandles.Lookup)lookup).findVirtual(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]), MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3, chars.length - (chars[1] + chars[chars[1] + 2] + 3)), Transport$a$1.class.getClassLoader()));
         }

         // asType adapts the found handle to the call-site type the caller asked for. Linkage.site
         // later checks that the resulting target type matches that requested type exactly.
         target = handle.asType((MethodType)type);
      } catch (Exception failure) {
         // Any decode, lookup or adaptation failure becomes a BootstrapMethodError without a cause
         // attached.
         throw new BootstrapMethodError();
      }

      return new ConstantCallSite(target);
   }

   private static Logger startLog() {
      // Cell 0 belongs only to this accessor. Each accessor has its own fixed index, and sharing
      // an index would return the wrong call site.
      Linkage linked = (Linkage)Linkage.cells.get(0);
      if (linked == null) {
         try {
            // If linking fails, the LinkageError is cached instead of the site, so every later
            // call rethrows that same error without retrying.
            linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", loggerType(), ""), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(0, (Object)null, error);
         }
      }

      try {
         // invokeExact needs the static types here to match the site's type exactly: no arguments,
         // returning Logger. The cast to Logger supplies that return type.
         return (Logger)((CallSite)linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         // The pass call rethrows any Throwable unchanged, including checked ones, so the method
         // can declare no checked exceptions.
         throw Linkage.pass(thrown);
      }
   }

   private static MethodHandle bootstrapHandle() {
      // Cell 1 caches the handle of the bootstrap method itself. All the other accessors fetch it
      // through here before linking their own site.
      Linkage linked = (Linkage)Linkage.cells.get(1);
      if (linked == null) {
         try {
            linked = Linkage.keep(1, MethodHandles.lookup().findStatic(Transport$a$1.class, "", bootstrapType()), (LinkageError)null);
         } catch (ReflectiveOperationException error) {
            // A failed reflective lookup is turned into the matching LinkageError and cached, so
            // every accessor that needs the handle sees the same error.
            linked = Linkage.keep(1, (Object)null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(1, (Object)null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType bootstrapType() {
      // The four Object parameters match bootstrap's signature, in this order: lookup, key data,
      // type and encoded data.
      Class[] parameters = new Class[]{Object.class, Object.class, Object.class, Object.class};
      return MethodType.methodType(Object.class, parameters);
   }

   private static MethodType loggerType() {
      Class[] parameters = new Class[0];
      return MethodType.methodType(Logger.class, parameters);
   }

   private static Logger stepLog() {
      Linkage linked = (Linkage)Linkage.cells.get(2);
      if (linked == null) {
         try {
            linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", loggerType(), ""), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(2, (Object)null, error);
         }
      }

      try {
         return (Logger)((CallSite)linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static void runStep() {
      Linkage linked = (Linkage)Linkage.cells.get(3);
      if (linked == null) {
         try {
            // The site type is () -> void, matching the bare invokeExact call below, which uses no
            // result.
            linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidType(), ""), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(3, (Object)null, error);
         }
      }

      try {
         ((CallSite)linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType voidType() {
      Class[] parameters = new Class[0];
      return MethodType.methodType(Void.TYPE, parameters);
   }

   private static Logger doneLog() {
      Linkage linked = (Linkage)Linkage.cells.get(4);
      if (linked == null) {
         try {
            linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", loggerType(), ""), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(4, (Object)null, error);
         }
      }

      try {
         return (Logger)((CallSite)linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static Logger failLog() {
      Linkage linked = (Linkage)Linkage.cells.get(5);
      if (linked == null) {
         try {
            linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", loggerType(), ""), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(5, (Object)null, error);
         }
      }

      try {
         return (Logger)((CallSite)linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 6 is used only for the non-null check in run. The handle used for the actual shutdown is
    * linked separately in cell 8.
    */
   private static Scheduler activeScheduler() {
      Linkage linked = (Linkage)Linkage.cells.get(6);
      if (linked == null) {
         try {
            linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", schedulerType(), ""), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(6, (Object)null, error);
         }
      }

      try {
         return (Scheduler)((CallSite)linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType schedulerType() {
      Class[] parameters = new Class[0];
      return MethodType.methodType(Scheduler.class, parameters);
   }

   private static Logger shutdownLog() {
      Linkage linked = (Linkage)Linkage.cells.get(7);
      if (linked == null) {
         try {
            linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", loggerType(), ""), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(7, (Object)null, error);
         }
      }

      try {
         return (Logger)((CallSite)linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static Scheduler schedulerForShutdown() {
      Linkage linked = (Linkage)Linkage.cells.get(8);
      if (linked == null) {
         try {
            linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", schedulerType(), ""), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(8, (Object)null, error);
         }
      }

      try {
         return (Scheduler)((CallSite)linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static Logger shutdownFailLog() {
      Linkage linked = (Linkage)Linkage.cells.get(9);
      if (linked == null) {
         try {
            linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", loggerType(), ""), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(9, (Object)null, error);
         }
      }

      try {
         return (Logger)((CallSite)linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static Logger cryptoLog() {
      Linkage linked = (Linkage)Linkage.cells.get(10);
      if (linked == null) {
         try {
            linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", loggerType(), ""), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(10, (Object)null, error);
         }
      }

      try {
         return (Logger)((CallSite)linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static Logger cryptoFailLog() {
      Linkage linked = (Linkage)Linkage.cells.get(11);
      if (linked == null) {
         try {
            linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", loggerType(), ""), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(11, (Object)null, error);
         }
      }

      try {
         return (Logger)((CallSite)linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static Logger closeLog() {
      Linkage linked = (Linkage)Linkage.cells.get(12);
      if (linked == null) {
         try {
            linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", loggerType(), ""), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(12, (Object)null, error);
         }
      }

      try {
         return (Logger)((CallSite)linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static Logger closeFailLog() {
      Linkage linked = (Linkage)Linkage.cells.get(13);
      if (linked == null) {
         try {
            linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", loggerType(), ""), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(13, (Object)null, error);
         }
      }

      try {
         return (Logger)((CallSite)linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static void dispatch(Object argument) {
      Linkage linked = (Linkage)Linkage.cells.get(14);
      if (linked == null) {
         try {
            // The site type is (Object) -> void, so the argument must be passed with a static type
            // of Object for invokeExact to match.
            linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", dispatchType(), ""), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(14, (Object)null, error);
         }
      }

      try {
         ((CallSite)linked.get()).getTarget().invokeExact(argument);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType dispatchType() {
      Class[] parameters = new Class[]{Object.class};
      return MethodType.methodType(Void.TYPE, parameters);
   }

   /**
    * Returns the value that run hands straight to dispatch, and is linked with a type returning
    * h_2.
    */
   private static h_2 taskSource() {
      Linkage linked = (Linkage)Linkage.cells.get(15);
      if (linked == null) {
         try {
            linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", taskSourceType(), ""), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(15, (Object)null, error);
         }
      }

      try {
         return (h_2)((CallSite)linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType taskSourceType() {
      Class[] parameters = new Class[0];
      return MethodType.methodType(h_2.class, parameters);
   }

   private static Logger finalFailLog() {
      Linkage linked = (Linkage)Linkage.cells.get(16);
      if (linked == null) {
         try {
            linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", loggerType(), ""), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(16, (Object)null, error);
         }
      }

      try {
         return (Logger)((CallSite)linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   // Caches each linked call site, or the error raised while linking it, per cell.
   private static final class Linkage {
      /**
       * There are 17 cells, one for each accessor in the enclosing class, indexed 0 to 16. Adding
       * an accessor means enlarging this array.
       */
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray(17);
      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet only stores when the cell is still empty. If two threads link at the same
       * time, the first stored result wins, and both return that stored value rather than their
       * own.
       */
      static Linkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, (Linkage)null, new Linkage(value, error));
         return (Linkage)cells.get(cell);
      }

      /**
       * A cached linkage error is thrown again on every access. Otherwise the stored value is
       * returned, and callers cast it to CallSite or MethodHandle.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * The arguments are laid out as lookup, name, type, data, so arguments[2] is the MethodType
       * that the site's target type must equal.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            } else {
               return made;
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            } else {
               return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * A cause that is already a LinkageError is returned as is. Otherwise the exception type
       * picks the error subtype, with IncompatibleClassChangeError as the fallback.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         } else {
            Object error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
               error = new IllegalAccessError(thrown.getMessage());
            }

            if (thrown instanceof NoSuchMethodException) {
               error = new NoSuchMethodError(thrown.getMessage());
            }

            if (thrown instanceof NoSuchFieldException) {
               error = new NoSuchFieldError(thrown.getMessage());
            }

            ((LinkageError)error).initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return (LinkageError)error;
         }
      }

      /**
       * The unchecked cast to T lets a checked Throwable escape without being declared. Callers
       * write throw before the call only to satisfy the compiler, because this method never
       * returns normally.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }
}
