/*
 * Builds a URL from the environment's update address and encoded client id, fetches it and logs
 * the reply, and returns true whether or not the fetch works. The three steps that build the URL
 * run through call sites linked lazily on first use. Each invoke helper reads its slot in a shared
 * four-slot cache, or else runs the bootstrap method, which decodes a recipe and resolves the
 * method it names. Either the linked site or the linkage error is then stored. Slot 1 holds the
 * bootstrap handle that the other slots use.
 */
package es.zensavia.transport.updater.d;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UrlReporter implements es.zensavia.transport.updater.UpdateStep {

	private static final Logger logger = LoggerFactory.getLogger(UrlReporter.class);

	@Override
	public final boolean perform(es.zensavia.transport.updater.a.UpdaterEnvironment dto) {
		final String raw = dto.getClientId();
		final String urlAddress = dto.getUpdateAddress();
		// A fresh StringBuilder and urlAddress go through the slot 3 site. That result and the
		// encoded client id go through slot 2, and the slot 0 site turns the result into the URL
		// string.
		final String url = invokeStringSite(invokeBuilderSite(invokeInnerBuilderSite(new StringBuilder(), urlAddress),
				es.zensavia.transport.updater.util.Util.encode(p$b.K(""), new String[]{raw})));
		logger.debug(p$b.K(""),url);
		try {
			// A bad URL, a network error or a charset failure is caught and logged with the URL,
			// so a failed fetch never stops the step.
			final String s = IOUtils.toString(new URL(url), p$b.K(""));
			logger.debug(s);
		}catch (Exception e){
			logger.error(p$b.K(""),url);
		}
		return true;
	}

	/*
	 * Bootstrap method: decodes the recipe with a key taken from the descriptor
	 * and resolves the static or virtual method it names.
	 */
	private static Object resolveCallSite(
			java.lang.invoke.MethodHandles.Lookup caller, final String callSiteDescriptor, final MethodType expected,
			final String staticRecipe){
		MethodHandle target;
		try{
			int Decrypt=0,secret=0,aux=0,carry=0;
			int[] key=new int[4];
			char[] salt=callSiteDescriptor.toCharArray();
			// Packs the descriptor's first eight chars in pairs into four ints, odd char in the
			// high 16 bits and even char in the low. A descriptor shorter than eight chars throws
			// here and ends as a BootstrapMethodError.
			key[0]=(salt[1]<<16) |salt[0];
			key[1]=(salt[3]<<16) |salt[2];
			key[2]=(salt[5]<<16) |salt[4];
			key[3]=(salt[7]<<16) |salt[6];
			final char[] olddata =staticRecipe.toCharArray();
			// newdata aliases olddata, so decoding happens in place; this works because each
			// position is read just before it is written.
			char[] newdata = olddata;
			for(int Encrypt=0, len=olddata.length;Encrypt<len;Encrypt++ ){
				// At the start of every block of eight chars, the four state words are stirred
				// through 48 rounds with the key, so each block gets fresh keystream.
				if (Encrypt%8==0){
					for (int iv=0,ivSetSize=48;iv<ivSetSize;iv++){
						carry += Decrypt + ((Decrypt << 6) ^ (Decrypt >> 8)) + (key[iv%4] + iv);
						Decrypt += carry + ((carry << 6) ^ (carry >> 8)) + (key[iv%4] + iv);
						secret += aux + ((aux << 6) ^ (aux >> 8)) + (key[iv%4] + iv);
						aux += secret + ((secret << 6) ^ (secret >> 8)) + (key[iv%4] + iv);
					}
				}
				// Within a block, positions use the high half of Decrypt, the low 16 bits of
				// carry, the high half of aux, then the low 16 bits of secret, repeating for 4 to
				// 7. For example, index 9 is case 1 and XORs with carry after the second stirring.
				switch (Encrypt%8){
					case 0:
						newdata[Encrypt]=(char) (olddata[Encrypt]^(Decrypt>>16));
						break;
					case 1:
						newdata[Encrypt]=(char) (olddata[Encrypt]^carry);
						break;
					case 2:
						newdata[Encrypt]=(char) (olddata[Encrypt]^(aux>>16));
						break;
					case 3:
						newdata[Encrypt]=(char) (olddata[Encrypt]^secret);
						break;
					case 4:
						newdata[Encrypt]=(char) (olddata[Encrypt]^(Decrypt>>16));
						break;
					case 5:
						newdata[Encrypt]=(char) (olddata[Encrypt]^carry);
						break;
					case 6:
						newdata[Encrypt]=(char) (olddata[Encrypt]^(aux>>16));
						break;
					case 7:
						newdata[Encrypt]=(char) (olddata[Encrypt]^secret);
						break;
				}
			}
			// Decoded layout: char 0 is a kind tag and char 1 is the class-name length n, with the
			// name at 2..n+1. Char n+2 is the method-name length m, with the name at n+3..n+m+2,
			// and the rest is the descriptor. With n=16 and m=6, the name sits at 19..24 and the
			// descriptor starts at 25.
			final Class<?> clasezz=Class.forName(new String(newdata,2,newdata[1]));
			switch (newdata[0]){
				case '\u00b8':
					target=caller.findStatic(clasezz, new String(newdata,newdata[1]+3,newdata[newdata[1]+2]),
							MethodType.fromMethodDescriptorString(new String(newdata,newdata[1]+newdata[newdata[1]+2]+3,newdata.length-(newdata[1]+newdata[newdata[1]+2]+3)),UrlReporter.class.getClassLoader()));
					break;
				default:
					target=caller.findVirtual(clasezz, new String(newdata,newdata[1]+3,newdata[newdata[1]+2]),
							MethodType.fromMethodDescriptorString(new String(newdata,newdata[1]+newdata[newdata[1]+2]+3,newdata.length-(newdata[1]+newdata[newdata[1]+2]+3)),UrlReporter.class.getClassLoader()));
					break;
			}
			// Adapts the handle to the site's type, such as (Object)String; an incompatible type
			// throws and becomes a BootstrapMethodError.
			target=target.asType(expected);
		}catch (Exception e){
			throw new BootstrapMethodError();
		}
		return new ConstantCallSite(target);
	}

	/* Caches the linked call sites and the bootstrap handle, or the error met while linking them. */
	private static final class Linkage {
		/**
		 * Slot 0 holds the string site, 1 the bootstrap handle, and 2 and 3 the builder sites.
		 */
		static final AtomicReferenceArray<Linkage> cells =
				new AtomicReferenceArray<Linkage>(4);
		final Object value;
		final LinkageError error;

		Linkage(Object value,LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static Linkage keep(int no, Object value, LinkageError error) {
			// Only a null slot is set, so among racing threads the first writer wins. The re-read
			// makes every caller use the winning entry.
			cells.compareAndSet(no, null, new Linkage(value, error));
			return cells.get(no);
		}

		Object get() {
			// A stored error is rethrown on every use, so a failed link is never retried.
			if (error != null) {
				throw error;
			}
			return value;
		}

		static Object site(MethodHandle bootstrap, Object... args) {
			try {
				final Object obj=bootstrap.invokeWithArguments(args);
				if (!(obj instanceof CallSite)){
					throw new ClassCastException();
				}
				final MethodHandle target=((CallSite)obj).getTarget();
				// args[2] is the expected MethodType, and the target must match it exactly for the
				// callers' invokeExact to work.
				if (!target.type().equals(args[2])) {
					throw new WrongMethodTypeException();
				}
				return obj;
			} catch (Error e) {
				throw e;
			} catch (Throwable e) {
				throw new BootstrapMethodError(e);
			}
		}

		/**
		 * Requires a bootstrap taking a Lookup first and at least two parameters; the identity
		 * handle on args[2] casts the result to that class.
		 */
		static Object constant(MethodHandle bootstrap, Object... args) {
			try {
				if (bootstrap.type().parameterCount() < 2 ||
						bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
					throw new BootstrapMethodError();
				MethodHandle type = MethodHandles.identity((Class<?>)args[2]);
				Object target = bootstrap.invokeWithArguments(args);
				return type.invoke(target);
			} catch (Error e) {
				throw e;
			} catch (Throwable e) {
				throw new BootstrapMethodError(e);
			}
		}

		/**
		 * A cause that is already a LinkageError is returned as is. Otherwise the matching error
		 * is built, for example NoSuchMethodException becomes NoSuchMethodError with the exception
		 * as its cause.
		 */
		static LinkageError failure(ReflectiveOperationException e) {
			if(e.getCause() instanceof LinkageError) {
				return (LinkageError)e.getCause();
			}
			LinkageError error = new IncompatibleClassChangeError(e.getMessage());
			if(e instanceof IllegalAccessException) {
				error = new IllegalAccessError(e.getMessage());
			}
			if(e instanceof NoSuchMethodException) {
				error = new NoSuchMethodError(e.getMessage());
			}
			if(e instanceof NoSuchFieldException) {
				error = new NoSuchFieldError(e.getMessage());
			}
			error.initCause(e.getCause() == null ? e : e.getCause());
			return error;
		}

		@SuppressWarnings("unchecked")
		static <T extends Throwable> RuntimeException pass(Throwable e) throws T {
			throw (T)e;
		}
	}

	private static String invokeStringSite(Object obj) {
		String value;
		Linkage linkage = Linkage.cells.get(0);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						stringSiteType(),
						""), null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(0, null, error);
			}
		}
		try {
			// invokeExact needs the exact type (Object)String, which stringSiteType and the check
			// in site ensure.
			value = (String) ((CallSite) linkage.get()).getTarget().invokeExact(obj);
		} catch (Throwable x) {
			throw Linkage.<RuntimeException>pass(x);
		}
		return value;
	}

	private static MethodHandle bootstrapHandle() {
		Linkage linkage = Linkage.cells.get(1);
		if (linkage == null) {
			try {
				// Resolves the bootstrap method through this class's own lookup, with reflective
				// failures turned into LinkageErrors.
				linkage = Linkage.keep(1,
						MethodHandles.lookup().findStatic(UrlReporter.class,"",bootstrapType()),
						null);
			} catch (ReflectiveOperationException e) {
				linkage = Linkage.keep(1, null, Linkage.failure(e));
			} catch (LinkageError error) {
				linkage = Linkage.keep(1, null, error);
			}
		}
		return (MethodHandle) linkage.get();
	}

	private static MethodType bootstrapType() {
		// Matches the parameters of resolveCallSite: lookup, descriptor, expected type and recipe.
		return MethodType.methodType(Object.class, new Class<?>[]{
				MethodHandles.Lookup.class, String.class, MethodType.class, String.class});
	}

	private static MethodType stringSiteType() {
		return MethodType.methodType(String.class, new Class<?>[]{
				Object.class});
	}

	private static StringBuilder invokeBuilderSite(Object obj0, Object obj1) {
		StringBuilder value;
		Linkage linkage = Linkage.cells.get(2);
		if (linkage == null) {
			try {
				// Slots 2 and 3 share one site type but keep separate slots and recipes, so each
				// links its own method.
				linkage = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderSiteType(), ""), null);
			} catch (LinkageError error) {
					linkage = Linkage.keep(2, null, error);
			}
		}
		try {
			value = (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(obj0, obj1);
		} catch (Throwable x) {
			throw Linkage.<RuntimeException>pass(x);
		}
		return value;
	}

	private static MethodType builderSiteType() {
		return MethodType.methodType(StringBuilder.class, new Class<?>[]{
				Object.class, Object.class});
	}

	private static StringBuilder invokeInnerBuilderSite(Object obj0, Object obj1) {
		StringBuilder value;
		Linkage linkage = Linkage.cells.get(3);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderSiteType(), ""), null);
			} catch (LinkageError error) {
					linkage = Linkage.keep(3, null, error);
			}
		}
		try {
			// Any failure of the target, checked or not, is passed up unwrapped through pass.
			value = (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(obj0, obj1);
		} catch (Throwable x) {
			throw Linkage.<RuntimeException>pass(x);
		}
		return value;
	}
	
}
