/*
 * Runs as a Quartz job that fetches one item, passes it through three checks and hands it to a
 * final action only when all of them allow it, logging a debug line at each exit. Each of those
 * five calls goes through a private helper that, on first use, links a call site through a static
 * bootstrap method on this class with Zn's four-Object signature and caches it in the shared
 * Linkage.cells array, one slot per helper. Zn rebuilds a target class, member name and descriptor
 * from a keyed string and binds a constant call site to that member. Linkage failures are cached
 * too, so a helper that failed to link fails the same way on every later run.
 */
package es.zensavia.transport.h;

import java.lang.invoke.MethodHandle;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no instance state; the only shared state is the static cache in Linkage, so a fresh
 * instance per run keeps the linked call sites.
 */
public class b implements Job{
	private static final Logger LOGGER=LoggerFactory.getLogger(b.class);
	/**
	 * Any Throwable, Errors included, is caught and logged at error level, so a failed run does
	 * not propagate to the scheduler; the checks run in a fixed order and all of them see the item
	 * fetched first.
	 */
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		try {
			LOGGER.debug(c$f.W(""));
			es.zensavia.transport.e.a item=es.zensavia.transport.h.b.dynamicCall0();
			// A true result here ends the run before any check on the item.
			if (es.zensavia.transport.h.b.dynamicCall1()) {
				
				LOGGER.debug(c$f.W(""));
				return;
			}
			// The item goes on only when this check returns true.
			if (!es.zensavia.transport.h.b.dynamicCall2(item)) {
				
				LOGGER.debug(c$f.W(""));
				return;
			}
			// Unlike the previous check, a true result here stops the run.
			if (es.zensavia.transport.h.b.dynamicCall3(item)) {
				
				LOGGER.debug(c$f.W(""));
				return;
			}
			// Reached only when dynamicCall1 is false, dynamicCall2 is true and dynamicCall3 is
			// false.
			es.zensavia.transport.h.b.dynamicCall4(item);
				
			LOGGER.debug(c$f.W(""));
		} catch (Throwable t) {
			// A linking error rethrown from the cache lands here on every run, not just the first.
			LOGGER.error(c$f.W(""), t);
		}
			
			
	}
	/**
	 * Slot 1 of Linkage.cells, which no call-site helper uses (they take 0, 2, 3, 4 and 5), caches
	 * the bootstrap handle shared by all five helpers; a failed lookup is stored as a LinkageError
	 * so every later call rethrows it.
	 */
	private static MethodHandle bootstrapHandle() { es.zensavia.transport.h.b.Linkage linkage = es.zensavia.transport.h.b.Linkage.cells.get( 1 );
			if ( linkage == null ) {


				try {
					linkage = es.zensavia.transport.h.b.Linkage.keep( 1,
							(java.lang.invoke.MethodHandle) java.lang.invoke.MethodHandles.lookup().findStatic( es.zensavia.transport.h.b.class, "",
									es.zensavia.transport.h.b.bootstrapType() ),
							null );
				} catch ( java.lang.ReflectiveOperationException ex ) {
					// ReflectiveOperationException is checked, so failure turns it into the
					// matching LinkageError, e.g. NoSuchMethodException becomes NoSuchMethodError.
					linkage = es.zensavia.transport.h.b.Linkage.keep( 1, null, es.zensavia.transport.h.b.Linkage.failure( ex ) );
				} catch ( java.lang.LinkageError error ) {
					linkage = es.zensavia.transport.h.b.Linkage.keep( 1, null, error );
				}
			}
			// Throws the cached error instead of returning when the lookup failed.
			return (java.lang.invoke.MethodHandle) linkage.get();
		} private static java.lang.invoke.MethodType bootstrapType() { return java.lang.invoke.MethodType.methodType(
				java.lang.Object.class,
				new java.lang.Class<?>[] {
						java.lang.Object.class,
						java.lang.Object.class,
						java.lang.Object.class,
						java.lang.Object.class } ); }
	// Decodes the owner class, member name and descriptor packed in arg3 with the key in arg1 and links the call site to that member.
	private static java.lang.Object Zn( java.lang.Object arg0, java.lang.Object arg1, java.lang.Object arg2, java.lang.Object arg3 ) { boolean retry = false; while ( !retry ) { java.lang.invoke.MethodHandle methodhandle; try { retry = true; int o = 0; int key = 0; int b = 0; int ch = 0;
				// The first pass tries arg1 as a char array; q is incremented before the cast, so
				// if the cast throws, the next pass takes the String branch. The first eight chars
				// form the key k, two per int with the odd-index char in the high 16 bits, e.g.
				// chars 0 and 1 give k[0]; fewer than eight chars throws, which ends in
				// BootstrapMethodError.
				int[] k = new int[4]; int q = 0; char[] chars = null; while ( true ) { if ( q != 0 ) { chars = ( ( java.lang.String ) arg1 ).toCharArray();
						break; }
					try { q += 1;
						chars = (char[]) arg1;
						break; } catch ( java.lang.Exception ex ) {
						// not a char array, the String form is used on the next pass
					} } k[0] = (int) chars[1]<<16 | (int) chars[0];
				k[1] = (int) chars[3]<<16 | (int) chars[2];
				k[2] = (int) chars[5]<<16 | (int) chars[4];
				k[3] = (int) chars[7]<<16 | (int) chars[6];
				// Same char-array-or-String choice for arg3; a char array is changed in place, so
				// the caller's array is overwritten, while the String form works on the copy from
				// toCharArray.
				int offset = 0; char[] str = null; while ( true ) { if ( offset != 0 ) { str = ( ( java.lang.String ) arg3 ).toCharArray();
						break; } try { offset += 2;
						str = (char[]) arg3;
						break; } catch ( java.lang.Exception ex ) {
						// not a char array, the String form is used on the next pass
					} } int l = str.length; for ( int idx0 = 0; idx0 < l; idx0++ ) { if ( idx0%8 == 0 ) { for ( int j = 0; j<=0b0000000000000000000000000000000000101111; j++ ) { o+=(((key<<0b0000000000000000000000000000000000000110)^(key>>0b0000000000000000000000000000000000001000))+key)+(k[j%4]+j);
							// At the start of every block of eight chars, 48 rounds (j from 0 to
							// 47) stir the accumulators o, key, ch and b, each adding a
							// shifted-and-xored mix of another accumulator plus k[j%4]+j; the
							// accumulators carry over between blocks, so each block is XORed with
							// different values.
							key+=(((o<<0b0000000000000000000000000000000000000110)^(o>>0b0000000000000000000000000000000000001000))+o)+(k[j%4]+j);
							ch+=(((b<<0b0000000000000000000000000000000000000110)^(b>>0b0000000000000000000000000000000000001000))+b)+(k[j%4]+j);
							b+=(((ch<<0b0000000000000000000000000000000000000110)^(ch>>0b0000000000000000000000000000000000001000))+ch)+(k[j%4]+j);
						} } switch ( idx0%8 ) { case 0: str[idx0] = (char) ((key>>0b0000000000000000000000000000000000010000)^str[idx0]); break; case 1: str[idx0] = (char) (o^str[idx0]);  break; case 2: str[idx0] = (char) ((b>>0b0000000000000000000000000000000000010000)^str[idx0]); break; case 3: str[idx0] = (char) (ch^str[idx0]);  break; case 4: str[idx0] = (char) ((key>>0b0000000000000000000000000000000000010000)^str[idx0]); break; case 5: str[idx0] = (char) (o^str[idx0]);  break; case 6: str[idx0] = (char) ((b>>0b0000000000000000000000000000000000010000)^str[idx0]); break; case 7: str[idx0] = (char) (ch^str[idx0]);  break; } } java.lang.Class<?> cls = java.lang.Class.forName( new java.lang.String( str, 0b0000000000000000000000000000000000000010, str[0b0000000000000000000000000000000000000001] ) ); switch ( str[0] ) {
					// Each char was XORed with the high 16 bits of key or b, or the low 16 bits of
					// o or ch, by its position mod 8. str[0] picks the lookup: this one value
					// means a static method, any other a virtual one. The class name starts at
					// index 2 with length str[1]; e.g. str[1]=5 puts it at 2..6, the name length
					// at 7 and the name from 8, and with a name length of 3 the descriptor runs
					// from 11 to the end.
					case '\270':
						methodhandle = ( (java.lang.invoke.MethodHandles.Lookup) arg0 ).findStatic( cls, new java.lang.String( str,
								str[0b0000000000000000000000000000000000000001]+0b0000000000000000000000000000000000000011,
								str[str[0b0000000000000000000000000000000000000001]+0b0000000000000000000000000000000000000010] ),
								java.lang.invoke.MethodType.fromMethodDescriptorString( new java.lang.String( str,
										str[0b0000000000000000000000000000000000000001]+
										str[str[0b0000000000000000000000000000000000000001]+0b0000000000000000000000000000000000000010]+0b0000000000000000000000000000000000000011,
										str.length-( str[0b0000000000000000000000000000000000000001]+
												str[str[0b0000000000000000000000000000000000000001]+0b0000000000000000000000000000000000000010]+0b0000000000000000000000000000000000000011 ) ),
								es.zensavia.transport.h.b.class.getClassLoader() ) );
						// findVirtual yields a handle whose first parameter is the receiver, so
						// the call-site type in arg2 must have a compatible first parameter for
						// asType to succeed.
						break; default: methodhandle = ( (java.lang.invoke.MethodHandles.Lookup) arg0 ).findVirtual( cls, new java.lang.String( str,
								str[0b0000000000000000000000000000000000000001]+0b0000000000000000000000000000000000000011,
								str[str[0b0000000000000000000000000000000000000001]+0b0000000000000000000000000000000000000010] ),
								java.lang.invoke.MethodType.fromMethodDescriptorString( new java.lang.String( str,
										str[0b0000000000000000000000000000000000000001]+
										str[str[0b0000000000000000000000000000000000000001]+0b0000000000000000000000000000000000000010]+0b0000000000000000000000000000000000000011,
										str.length-( str[0b0000000000000000000000000000000000000001]+
												str[str[0b0000000000000000000000000000000000000001]+0b0000000000000000000000000000000000000010]+0b0000000000000000000000000000000000000011 ) ),
								es.zensavia.transport.h.b.class.getClassLoader() ) );
					}
				// asType adapts the found method to the call-site type in arg2, e.g. by casting or
				// boxing, and throws if it cannot. Any exception hits continue, but retry is
				// already true, so the loop exits and BootstrapMethodError is thrown; the loop
				// never runs a second time.
				methodhandle = methodhandle.asType( (java.lang.invoke.MethodType) arg2 ); } catch ( java.lang.Exception hs ) { continue; }
			// ConstantCallSite fixes the target for good, so this work runs once per linked call
			// site.
			return new java.lang.invoke.ConstantCallSite( methodhandle ); }
		// The throw is reached only when linking failed. dynamicCall0, which follows, caches its
		// call site in slot 0.
		throw new java.lang.BootstrapMethodError(); } private static es.zensavia.transport.e.a dynamicCall0() {

		// Linking is lazy and happens on the first run; keep publishes with compareAndSet, so if
		// two threads race, both use whichever Linkage was stored first.
		es.zensavia.transport.h.b.Linkage linkage = es.zensavia.transport.h.b.Linkage.cells.get( 0 );
		if ( linkage == null ) {


			try {
				// site gets the lookup, an empty name, the expected type and an empty extra
				// argument, and rejects a call site whose target type differs from targetType().
				linkage = es.zensavia.transport.h.b.Linkage.keep( 0, es.zensavia.transport.h.b.Linkage.site( es.zensavia.transport.h.b.bootstrapHandle(),
						java.lang.invoke.MethodHandles.lookup(), "",
						es.zensavia.transport.h.b.targetType(),
						"" ), null );
			} catch ( java.lang.LinkageError ex ) {
				linkage = es.zensavia.transport.h.b.Linkage.keep( 0, null, ex );
			}
		}
		try {
			// invokeExact needs the call's static type to match the target exactly; the cast to
			// the item type and the empty argument list together give the no-argument type that
			// targetType() declares.
			return (es.zensavia.transport.e.a) ( (java.lang.invoke.CallSite) linkage.get() ).getTarget().invokeExact();
		} catch ( java.lang.Throwable th ) { throw es.zensavia.transport.h.b.Linkage.pass( th ); }
	}

	private static java.lang.invoke.MethodType targetType() {
		return java.lang.invoke.MethodType.methodType( es.zensavia.transport.e.a.class, new java.lang.Class<?>[0] );
	}

	private static boolean dynamicCall1() {

		es.zensavia.transport.h.b.Linkage linkage = es.zensavia.transport.h.b.Linkage.cells.get( 2 );
		if ( linkage == null ) {


			try {
				linkage = es.zensavia.transport.h.b.Linkage.keep( 2, es.zensavia.transport.h.b.Linkage.site( es.zensavia.transport.h.b.bootstrapHandle(),
						java.lang.invoke.MethodHandles.lookup(), "",
						es.zensavia.transport.h.b.noArgBooleanType(),
						"" ), null );
			} catch ( java.lang.LinkageError ex ) {
				linkage = es.zensavia.transport.h.b.Linkage.keep( 2, null, ex );
			}
		}
		try {
			// Same lazy link as dynamicCall0 but in slot 2; the (boolean) cast is what makes
			// invokeExact's call type match the ()boolean site.
			return (boolean) ( (java.lang.invoke.CallSite) linkage.get() ).getTarget().invokeExact();
		} catch ( java.lang.Throwable th ) { throw es.zensavia.transport.h.b.Linkage.pass( th ); }
	}

	private static java.lang.invoke.MethodType noArgBooleanType() {
		return java.lang.invoke.MethodType.methodType( boolean.class, new java.lang.Class<?>[0] );
	}

	private static boolean dynamicCall2(Object arg0) {

		// dynamicCall2 and dynamicCall3 share the (Object)boolean type but use separate slots 3
		// and 4, so each gets its own call site and its own cached failure.
		es.zensavia.transport.h.b.Linkage linkage = es.zensavia.transport.h.b.Linkage.cells.get( 3 );
		if ( linkage == null ) {


			try {
				linkage = es.zensavia.transport.h.b.Linkage.keep( 3, es.zensavia.transport.h.b.Linkage.site( es.zensavia.transport.h.b.bootstrapHandle(),
						java.lang.invoke.MethodHandles.lookup(), "",
						es.zensavia.transport.h.b.objectBooleanType(),
						"" ), null );
			} catch ( java.lang.LinkageError ex ) {
				linkage = es.zensavia.transport.h.b.Linkage.keep( 3, null, ex );
			}
		}
		try {
			return (boolean) ( (java.lang.invoke.CallSite) linkage.get() ).getTarget().invokeExact( arg0 );
		} catch ( java.lang.Throwable th ) { throw es.zensavia.transport.h.b.Linkage.pass( th ); }
	}

	private static java.lang.invoke.MethodType objectBooleanType() {
		return java.lang.invoke.MethodType.methodType(
				boolean.class, new java.lang.Class<?>[] { java.lang.Object.class } );
	}

	private static boolean dynamicCall3(Object arg0) {

		es.zensavia.transport.h.b.Linkage linkage = es.zensavia.transport.h.b.Linkage.cells.get( 4 );
		if ( linkage == null ) {


			try {
				linkage = es.zensavia.transport.h.b.Linkage.keep( 4, es.zensavia.transport.h.b.Linkage.site( es.zensavia.transport.h.b.bootstrapHandle(),
						java.lang.invoke.MethodHandles.lookup(), "",
						es.zensavia.transport.h.b.objectBooleanType(),
						"" ), null );
			} catch ( java.lang.LinkageError ex ) {
				linkage = es.zensavia.transport.h.b.Linkage.keep( 4, null, ex );
			}
		}
		try {
			return (boolean) ( (java.lang.invoke.CallSite) linkage.get() ).getTarget().invokeExact( arg0 );
		} catch ( java.lang.Throwable th ) { throw es.zensavia.transport.h.b.Linkage.pass( th ); }
	}

	private static void dynamicCall4(Object arg0) {

		// Slot 5 holds a void call site, so invokeExact is called as a statement with no cast,
		// matching (Object)void.
		es.zensavia.transport.h.b.Linkage linkage = es.zensavia.transport.h.b.Linkage.cells.get( 5 );
		if ( linkage == null ) {


			try {
				linkage = es.zensavia.transport.h.b.Linkage.keep( 5, es.zensavia.transport.h.b.Linkage.site( es.zensavia.transport.h.b.bootstrapHandle(),
						java.lang.invoke.MethodHandles.lookup(), "",
						es.zensavia.transport.h.b.objectVoidType(),
						"" ), null );
			} catch ( java.lang.LinkageError ex ) {
				linkage = es.zensavia.transport.h.b.Linkage.keep( 5, null, ex );
			}
		}
		try {
			( (java.lang.invoke.CallSite) linkage.get() ).getTarget().invokeExact( arg0 );
		} catch ( java.lang.Throwable th ) { throw es.zensavia.transport.h.b.Linkage.pass( th ); }
	}

	private static java.lang.invoke.MethodType objectVoidType() {
		return java.lang.invoke.MethodType.methodType(
				void.class, new java.lang.Class<?>[] { java.lang.Object.class } );
	}

	/**
	 * Holds either a linked value or the LinkageError from trying to link it; cells has six slots,
	 * one per cached handle or call site, and a slot once set is never replaced.
	 */
	private static final class Linkage {
		static final java.util.concurrent.atomic.AtomicReferenceArray<es.zensavia.transport.h.b.Linkage> cells =
				new java.util.concurrent.atomic.AtomicReferenceArray<es.zensavia.transport.h.b.Linkage>( 6 );

		final Object value;

		final java.lang.LinkageError error;

		Linkage( Object value, java.lang.LinkageError error ) { this.value = value; this.error = error; }

		/**
		 * compareAndSet only fills an empty slot, then the slot is read back, so the caller gets
		 * the stored Linkage, which may not be the one it just built.
		 */
		static es.zensavia.transport.h.b.Linkage keep( int slot, Object value, java.lang.LinkageError error ) {
			es.zensavia.transport.h.b.Linkage.cells.compareAndSet( slot, null, new es.zensavia.transport.h.b.Linkage( value, error ) );
			return es.zensavia.transport.h.b.Linkage.cells.get( slot ); }
		/**
		 * Throwing the stored error on every read means a failed link is not retried.
		 */
		Object get() { if ( error != null ) { throw error; } return value; }

		/**
		 * invokeWithArguments spreads args over the bootstrap's parameters; args[2] is the
		 * expected MethodType, compared with the returned target's type. Errors pass through
		 * unchanged, and any other throwable is wrapped in BootstrapMethodError.
		 */
		static Object site( java.lang.invoke.MethodHandle bootstrap, Object... args ) {
			try {
				Object result = bootstrap.invokeWithArguments( args );
				if ( !( result instanceof java.lang.invoke.CallSite ) ) { throw new ClassCastException(); }
				if ( !( (java.lang.invoke.CallSite) result ).getTarget().type().equals( args[2] ) ) { throw new java.lang.invoke.WrongMethodTypeException(); }
				return result; } catch ( java.lang.Error error ) {
				throw error; } catch ( java.lang.Throwable th ) { throw new java.lang.BootstrapMethodError( th ); } }
		static Object constant( java.lang.invoke.MethodHandle bootstrap, Object... args ) {
			try {
				if ( bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType( 0 ) != java.lang.invoke.MethodHandles.Lookup.class ) { throw new java.lang.BootstrapMethodError(); }
				Object cand = bootstrap.invokeWithArguments( args );
				return java.lang.invoke.MethodHandles.identity( (java.lang.Class<?>) args[2] ).invoke( cand ); } catch ( java.lang.Error error ) {
				throw error; } catch ( java.lang.Throwable th ) { throw new java.lang.BootstrapMethodError( th ); } }

		/**
		 * A LinkageError cause is returned as is; otherwise the exception type picks the error,
		 * defaulting to IncompatibleClassChangeError, and its cause is the original cause or,
		 * without one, the exception itself.
		 */
		static java.lang.LinkageError failure( java.lang.ReflectiveOperationException ex ) {
			if ( ex.getCause() instanceof java.lang.LinkageError ) { return (java.lang.LinkageError) ex.getCause(); }
			java.lang.LinkageError error = new java.lang.IncompatibleClassChangeError( ex.getMessage() );
			if ( ex instanceof java.lang.IllegalAccessException ) { error = new java.lang.IllegalAccessError( ex.getMessage() ); }
			if ( ex instanceof java.lang.NoSuchMethodException ) { error = new java.lang.NoSuchMethodError( ex.getMessage() ); }
			if ( ex instanceof java.lang.NoSuchFieldException ) { error = new java.lang.NoSuchFieldError( ex.getMessage() ); }
			error.initCause( ex.getCause() == null ? ex : ex.getCause() ); return error;
		}
		/**
		 * The cast to T is unchecked and erased, so the throwable is rethrown as it is, checked or
		 * not, without wrapping; the RuntimeException return type only lets callers write throw
		 * pass(th), and the method never returns.
		 */
		@SuppressWarnings("unchecked") static <T extends Throwable> RuntimeException pass( Throwable th ) throws T { throw (T) th; }
	}
}
