/*
 * Unwraps enveloped CMS data with the private key from KeyMaster, checks signed CMS data against a
 * single certificate, and copies the recovered content to the caller's stream. A lazily created
 * singleton runs the setup once in its constructor: it passes its BouncyCastle provider to a
 * linked helper and obtains the certificate from KeyMaster's key store. decrypt is static and
 * needs only the private key, while verify uses the instance's certificate and provider. Several
 * private helpers do not call their targets directly: each one fetches or builds a call site held
 * in a slot of a shared atomic array, links it through the bootstrap method, and then invokes the
 * site's target. A failed link is stored in its slot and thrown again on every later call.
 */
package es.zensavia.transport.updater.util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.io.IOUtils;
import org.bouncycastle.cms.CMSEnvelopedDataParser;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessable;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSTypedStream;
import org.bouncycastle.cms.KeyTransRecipientInformation;
import org.bouncycastle.cms.RecipientInformationStore;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.OperatorCreationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Decodifica ficheros CMS cifrados.
 */
public class CmsHelper
{
	private static final Logger log = LoggerFactory.getLogger(CmsHelper.class);

	/**
	 * Supplies the public key that verify checks signatures against; it is set once by the
	 * constructor and never changes afterwards.
	 */
	private X509Certificate certificate;
	/**
	 * This one provider instance goes to registerProvider during construction and to the signer
	 * verifier builder in verify.
	 */
	private BouncyCastleProvider provider = new BouncyCastleProvider();
	/**
	 * Stays null until the first getInstance call succeeds. If the constructor throws, it stays
	 * null and the next call tries again.
	 */
	private static CmsHelper instance;

	/**
	 * Building the instance runs the constructor, so an IllegalStateException from loading the key
	 * store or certificate reaches the caller here.
	 */
	public static CmsHelper getInstance()
	{
		if (instance == null)
		{
			instance = new CmsHelper();
		}
		return instance;
	}

	/**
	 * Forces construction early, so a missing certificate or key store fails at this call instead
	 * of at the first verify.
	 */
	public static void initialize()
	{
		// Carga las clase y sus dependencias
		getInstance();
	}

	/**
	 * Constructor por defecto de la clase.
	 */
	private CmsHelper()
	{
		// Runs before the certificate factory and key store lookups, because those steps come
		// after it in the same constructor.
		registerProvider(provider);
		KeyStore ks;
		try
		{
			// The returned factory is discarded. Only the call's effects matter here, and a
			// CertificateException ends construction.
			certificateFactory(d$d.Z(""));
			ks = es.zensavia.transport.key.KeyMaster.getInstance().getKeyStore();
			// The cast is not guarded, so a certificate that is not X.509 throws
			// ClassCastException, which the catch below does not handle.
			certificate = (X509Certificate) certificate(ks, d$d.Z(""));
		}
		catch (CertificateException | KeyStoreException e)
		{
			// Logs and wraps both checked failures, so no half-built instance is ever stored.
			log.error(d$d.Z(""), e);
			throw new IllegalStateException(e);
		}

		// The guard avoids building the debug message when debug output is off.
		if (log.isDebugEnabled())
		{
			log.debug(d$d.Z(""), certificate);
		}
	}

	/**
	 * Streams the enveloped data and needs no instance state. The private key comes from KeyMaster
	 * each time, and content is decrypted while it is copied.
	 */
	public static void decrypt(InputStream in, OutputStream out)
	{
		try
		{
			CMSEnvelopedDataParser parser = new CMSEnvelopedDataParser(new BufferedInputStream(in));
			RecipientInformationStore store = parser.getRecipientInfos();
			KeyTransRecipientInformation recipientInformation;
			// Exactly one recipient is accepted. For a message with two recipients, the count 2 is
			// added to the prefix text and the result becomes the exception message.
			if (store.size() != 1)
			{
				throw new IllegalArgumentException(recipientMessage(recipientCountText(new StringBuilder(d$d.Z("")), store.size())));
			}
			Collection recipients = store.getRecipients();
			Iterator iter = recipients.iterator();
			// The cast assumes key-transport recipient info, so any other recipient kind throws
			// ClassCastException.
			recipientInformation = (KeyTransRecipientInformation) iter.next();
			es.zensavia.transport.key.KeyMaster si = es.zensavia.transport.key.KeyMaster.getInstance();
			// The provider is chosen by name here, not through the provider field used by verify.
			CMSTypedStream content = recipientInformation.getContentStream(new JceKeyTransEnvelopedRecipient(si.getPrivateKey()).setProvider(d$d.Z("")));
			IOUtils.copy(content.getContentStream(), out);
			parser.close();
		}
		catch (CMSException e)
		{
			throw new IllegalArgumentException(e);
		}
		catch (IOException e)
		{
			// The IOException is rethrown unchanged but goes undeclared, because rethrow erases
			// its checked status.
			throw rethrow(e);
		}
	}

	/**
	 * Unlike decrypt, this reads the whole input into memory. It checks the one signer against the
	 * stored certificate's key, ignoring any certificate carried in the message, and then writes
	 * the signed content.
	 */
	public final void verify(final InputStream in, final OutputStream out)
	{
		try
		{
			try
			{
				CMSSignedData cms = new CMSSignedData(in);

				SignerInformationStore signers = cms.getSignerInfos();
				// Exactly one signer is accepted, and the count is built into the message the same
				// way decrypt builds its recipient count.
				if (signers.size() != 1)
				{
					throw new IllegalArgumentException(signerMessage(signerCountText(new StringBuilder(a$a.I("")), signers.size())));
				}
				Collection<?> c = signers.getSigners();
				Iterator<?> it = c.iterator();
				SignerInformation signer = (SignerInformation) it.next();

				// A signature that does not verify throws, and the signer's identifier is added to
				// the message. In that case nothing has been written to out yet.
				if (!signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(provider).build(publicKey(certificate))))
				{
					throw new IllegalArgumentException(signatureMessage(appendSid(new StringBuilder(a$a.I("")), signer.getSID())));
				}

				CMSProcessable sc = cms.getSignedContent();
				sc.write(out);

			}
			catch (CMSException | OperatorCreationException e)
			{
				log.error(a$a.I(""), e);
				throw new IOException(e);
			}
		}
		catch (Throwable t)
		{
			throw rethrow(t);
		}
	}

	// Descifra la referencia del método destino y enlaza el call site
	private static java.lang.Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType mtype, String data)
	{
		// The loop body runs once. initialize is set to true at its start, so any exception ends
		// the loop and reaches the BootstrapMethodError below.
		boolean initialize = false;

		Exception cause = null;
		while (!initialize)
		{
			try
			{
				initialize = true;
				// The first eight chars of name form four 32-bit key words, each made from two
				// chars with the higher-indexed char in the upper half. A shorter name throws
				// here.
				int[] k = new int[4];
				char[] K = name.toCharArray();
				k[0] = (K[1] << 16) | K[0];
				k[1] = (K[3] << 16) | K[2];
				k[2] = (K[5] << 16) | K[4];
				k[3] = (K[7] << 16) | K[6];

				char[] m1 = data.toCharArray();
				int l2 = m1.length;
				int a = 0;
				int b = 0;
				int c = 0;
				int d = 0;
				// Every eight chars, 48 rounds stir the four state words with the key words and
				// the round index. The state carries over between blocks, so each block's mask
				// depends on all earlier blocks.
				for (int i = 0; i < l2; i++)
				{
					if (i % 8 == 0)
					{
						for (int r = 0; r <= 47; r++)
						{
							b += a + ((a << 6) ^ (a >> 8)) + (k[r % 4] + r);
							a += b + ((b << 6) ^ (b >> 8)) + (k[r % 4] + r);
							d += c + ((c << 6) ^ (c >> 8)) + (k[r % 4] + r);
							c += d + ((d << 6) ^ (d >> 8)) + (k[r % 4] + r);
						}
					}

					// Each char is XORed with the upper half of a or c, or the lower half of b or
					// d. The compound assignment keeps only 16 bits.
					switch (i % 8)
					{
						case 0:
							m1[i] ^= a >> 16;
							break;
						case 1:
							m1[i] ^= b;
							break;
						case 2:
							m1[i] ^= c >> 16;
							break;
						case 3:
							m1[i] ^= d;
							break;
						case 4:
							m1[i] ^= a >> 16;
							break;
						case 5:
							m1[i] ^= b;
							break;
						case 6:
							m1[i] ^= c >> 16;
							break;
						case 7:
							m1[i] ^= d;
							break;
						default:
							break;
					}
				}

				// The decoded layout is: m1[0] is a kind tag, m1[1] is the class name length, and
				// the class name starts at index 2.
				Class<?> ownerClass = Class.forName(new String(m1, 2, m1[1]));

				// @formatter:off
				MethodHandle target;
				// After the class name, one char gives the method name length, and the descriptor
				// fills the rest. For example, with m1[1]=5 and a method name length n at m1[7],
				// the name spans 8..7+n and the descriptor starts at 8+n. One tag value selects
				// findStatic and any other selects findVirtual.
				switch (m1[0])
				{
				case '\u00b8':
					// The descriptor is resolved with this class's loader, so its types must be
					// visible to that loader.
					target = lookup.findStatic(ownerClass, new String(m1, m1[1] + 3, m1[m1[1] + 2]), MethodType.fromMethodDescriptorString(new String(m1, (m1[1] + m1[m1[1] + 2] + 3), m1.length - (m1[1] + m1[m1[1] + 2] + 3)), CmsHelper.class.getClassLoader()));
					break;
				default:
					target = lookup.findVirtual(ownerClass, new String(m1, m1[1] + 3, m1[m1[1] + 2]), MethodType.fromMethodDescriptorString(new String(m1, (m1[1] + m1[m1[1] + 2] + 3), m1.length - (m1[1] + m1[m1[1] + 2] + 3)), CmsHelper.class.getClassLoader()));
					break;
				}
				// @formatter:on

				return new ConstantCallSite(target.asType(mtype));

			}
			catch (java.lang.Exception ex)
			{
				cause = ex;
				continue;
			}
		}
		throw new BootstrapMethodError();
	}

	/**
	 * Throws t as-is. Because T is inferred as RuntimeException at call sites, checked exceptions
	 * pass without being declared. The return type only lets callers write "throw rethrow(e)".
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(java.lang.Throwable t) throws T
	{
		throw ((T) t);
	}

	// Crea el call site de la celda indicada
	private static java.lang.invoke.CallSite lnk$s(int name)
	{
		java.lang.invoke.CallSite site = null;
		java.lang.Object result = null;
		// Each case pairs a slot with the method type of the helper that owns it. The arguments
		// follow the bootstrap signature (lookup, name, type, data), so args[2] is the type that
		// Linkage.site checks. Slots 4, 6 and 9 share one type, as do 5 and 7.
		switch (name)
		{
			case 0:
				result = registerProviderType();
				site = (java.lang.invoke.CallSite) Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", (MethodType) result, "");
				break;
			case 2:
				result = certificateFactoryType();
				site = (java.lang.invoke.CallSite) Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", (MethodType) result, "");
				break;
			case 3:
				result = certificateType();
				site = (java.lang.invoke.CallSite) Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", (MethodType) result, "");
				break;
			case 4:
				result = stringType();
				site = (java.lang.invoke.CallSite) Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", (MethodType) result, "");
				break;
			case 5:
				result = appendCountType();
				site = (java.lang.invoke.CallSite) Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", (MethodType) result, "");
				break;
			case 6:
				result = stringType();
				site = (java.lang.invoke.CallSite) Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", (MethodType) result, "");
				break;
			case 7:
				result = appendCountType();
				site = (java.lang.invoke.CallSite) Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", (MethodType) result, "");
				break;
			case 8:
				result = publicKeyType();
				site = (java.lang.invoke.CallSite) Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", (MethodType) result, "");
				break;
			case 9:
				result = stringType();
				site = (java.lang.invoke.CallSite) Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", (MethodType) result, "");
				break;
			case 10:
				result = appendSidType();
				site = (java.lang.invoke.CallSite) Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", (MethodType) result, "");
				break;
			// Slot 1 holds the bootstrap handle itself, so it has no case here, and neither does
			// any index above 10.
			default:
				throw new java.lang.AssertionError();
		}
		return site;
	}

	/**
	 * A memo cell that holds either a linked value or the LinkageError raised while linking it.
	 */
	private static final class Linkage
	{
		/**
		 * Eleven slots, indexed 0 to 10, are shared by all helper methods.
		 */
		final static java.util.concurrent.atomic.AtomicReferenceArray<Linkage> cells;
		final java.lang.Object value;
		final java.lang.LinkageError error;
		
		Linkage(java.lang.Object value, java.lang.LinkageError error)
		{
			this.value = value;
			this.error = error;
		}
		
		/**
		 * compareAndSet fills only an empty slot, so when threads race, the first stored cell wins
		 * and every caller gets that same cell back.
		 */
		static Linkage keep(int name, Object value, java.lang.LinkageError error)
		{
			cells.compareAndSet(name, null, new Linkage(value, error));
			return cells.get(name);
		}

		/**
		 * Throwing the stored error makes a failed link fail the same way on every call, without
		 * linking again.
		 */
		java.lang.Object get()
		{
			if (error != null)
			{
				throw error;
			}
			return value;
		}

		static
		{
			cells = new java.util.concurrent.atomic.AtomicReferenceArray<Linkage>(11);
		}
		
		/**
		 * Accepts only a CallSite whose target type equals the requested type in args[2]. Errors
		 * pass through, and any other throwable becomes a BootstrapMethodError, which is itself a
		 * LinkageError and so gets cached by callers.
		 */
		static java.lang.Object site(java.lang.invoke.MethodHandle bsmh, java.lang.Object... args)
		{
			try
			{
				java.lang.Object result = bsmh.invokeWithArguments(args);
				if (!(result instanceof java.lang.invoke.CallSite))
				{
					throw new java.lang.ClassCastException();
				}
				if (!((java.lang.invoke.CallSite) result).getTarget().type().equals(args[2]))
				{
					throw new java.lang.invoke.WrongMethodTypeException();
				}
				return result;
			}
			catch (java.lang.Error e)
			{
				throw e;

			}
			catch (java.lang.Throwable e)
			{
				throw new java.lang.BootstrapMethodError(e);
			}
		}
		
		@SuppressWarnings("unused")
		static java.lang.Object constant(java.lang.invoke.MethodHandle bsmh, java.lang.Object... args)
		{
			java.lang.Object result = null;
			try
			{
				if (bsmh.type().parameterCount() >= 2
						&& bsmh.type().parameterType(0) == java.lang.invoke.MethodHandles.Lookup.class)
				{
					result = bsmh.invokeWithArguments(args);
				}
				else
				{
					throw new java.lang.BootstrapMethodError();
				}
				result = java.lang.invoke.MethodHandles.identity((java.lang.Class<?>) args[2]).invoke(result);
			}
			catch (java.lang.Error e)
			{
				throw e;
			}
			catch (java.lang.Throwable e)
			{
				throw new java.lang.BootstrapMethodError(e);
			}

			return result;
		}

		/**
		 * Returns an existing LinkageError cause as-is. Otherwise it maps IllegalAccessException,
		 * NoSuchMethodException and NoSuchFieldException to their matching errors, with
		 * IncompatibleClassChangeError for anything else.
		 */
		static LinkageError failure(ReflectiveOperationException ex)
		{
			if (ex.getCause() instanceof java.lang.LinkageError)
			{
				return ((java.lang.LinkageError) ex.getCause());
			}
			LinkageError linkerror = new java.lang.IncompatibleClassChangeError(ex.getMessage());
			if (ex instanceof java.lang.IllegalAccessException)
			{
				linkerror = new java.lang.IllegalAccessError(ex.getMessage());
			}
			if (ex instanceof java.lang.NoSuchMethodException)
			{
				linkerror = new java.lang.NoSuchMethodError(ex.getMessage());
			}
			if (ex instanceof java.lang.NoSuchFieldException)
			{
				linkerror = new java.lang.NoSuchFieldError(ex.getMessage());
			}
			// The underlying cause is kept if present; otherwise the reflective exception itself
			// becomes the cause.
			linkerror.initCause(ex.getCause() == null ? ex : ex.getCause());
			return linkerror;
		}
		
		/**
		 * Works like rethrow, so exceptions from a linked target reach the caller unchanged.
		 */
		@SuppressWarnings("unchecked")
		static <T extends java.lang.Throwable> RuntimeException pass(java.lang.Throwable t) throws T
		{
			throw ((T) t);
		}
	}
	

	/**
	 * Every slot helper follows this pattern: read the slot; if it is empty, link it and store
	 * either the site or the error; then invoke the target.
	 */
	private static int registerProvider(java.lang.Object provider0)
	{
		java.lang.invoke.CallSite site;
		java.lang.Object result = Linkage.cells.get(0);
		if (result == null)
		{
			try
			{
				site = lnk$s(0);
				result = site;
				result = Linkage.keep(0, result, null);
			}
			catch (java.lang.LinkageError er)
			{
				result = Linkage.keep(0, null, er);
			}
		}

		try
		{
			java.lang.invoke.MethodHandle cs = ((java.lang.invoke.CallSite) ((Linkage) result).get()).getTarget();
			// invokeExact needs the exact static types (Object)int, which is why the parameter is
			// declared Object and the result is cast to int.
			return (int) cs.invokeExact(provider0);
		}
		catch (java.lang.Throwable e)
		{
			throw Linkage.pass(e);
		}
	}
	
	/**
	 * This type must match the invokeExact call in registerProvider, or the call throws
	 * WrongMethodTypeException.
	 */
	private static java.lang.invoke.MethodType registerProviderType()
	{
		java.lang.Object result = null;
		java.lang.Class<?>[] param = null;
		param = new java.lang.Class<?>[]
		{ java.lang.Object.class };
		result = java.lang.invoke.MethodType.methodType(java.lang.Integer.TYPE, param);
		return (java.lang.invoke.MethodType) result;
	}

	/**
	 * Slot 1 caches a handle to this class's static bootstrap method. A lookup failure is mapped
	 * through failure and stored.
	 */
	private static java.lang.invoke.MethodHandle bootstrapHandle()
	{
		java.lang.Object result = null;
		result = Linkage.cells.get(1);

		if (result == null)
		{
			try
			{
				result = java.lang.invoke.MethodHandles.lookup().findStatic(CmsHelper.class, "", bootstrapMethodType());
				result = Linkage.keep(1, result, null);
			}
			catch (java.lang.ReflectiveOperationException e)
			{
				result = Linkage.keep(1, null, Linkage.failure(e));
			}
			catch (java.lang.LinkageError er)
			{
				result = Linkage.keep(1, null, er);
			}
		}
		return (java.lang.invoke.MethodHandle) ((Linkage) result).get();
	}
	
	/**
	 * Matches the signature of bootstrap: lookup, name, expected type and data, returning Object.
	 */
	private static java.lang.invoke.MethodType bootstrapMethodType()
	{
		java.lang.Object result = null;
		java.lang.Class<?>[] param = null;
		param = new java.lang.Class<?>[]
		{ java.lang.invoke.MethodHandles.Lookup.class, java.lang.String.class, java.lang.invoke.MethodType.class, java.lang.String.class };
		result = java.lang.invoke.MethodType.methodType(java.lang.Object.class, param);
		return (java.lang.invoke.MethodType) result;
	}
			
	/**
	 * Slot 2, with type (Object)CertificateFactory.
	 */
	private static java.security.cert.CertificateFactory certificateFactory(java.lang.Object type1) throws java.security.cert.CertificateException
	{
		java.lang.invoke.CallSite site;
		java.lang.Object result = Linkage.cells.get(2);
		if (result == null)
		{
			try
			{
				site = lnk$s(2);
				result = site;
				result = Linkage.keep(2, result, null);
			}
			catch (java.lang.LinkageError er)
			{
				result = Linkage.keep(2, null, er);
			}

		}
		try
		{
			java.lang.invoke.MethodHandle cs = ((java.lang.invoke.CallSite) ((Linkage) result).get()).getTarget();
			return (java.security.cert.CertificateFactory) cs.invokeExact(type1);
		}
		catch (java.lang.Throwable e)
		{
			throw Linkage.pass(e);
		}
	}

	private static java.lang.invoke.MethodType certificateFactoryType()
	{
		java.lang.Object result = null;
		java.lang.Class<?>[] param = null;
		param = new java.lang.Class<?>[]
		{ java.lang.Object.class };
		result = java.lang.invoke.MethodType.methodType(java.security.cert.CertificateFactory.class, param);
		return (java.lang.invoke.MethodType) result;
	}
	
	/**
	 * Slot 3, taking the key store and the alias, both as Object.
	 */
	private static java.security.cert.Certificate certificate(java.lang.Object ks1, java.lang.Object alias2) throws java.security.KeyStoreException
	{
		java.lang.invoke.CallSite site;
		java.lang.Object result = Linkage.cells.get(3);
		if (result == null)
		{
			try
			{
				site = lnk$s(3);
				result = site;
				result = Linkage.keep(3, result, null);
			}
			catch (java.lang.LinkageError er)
			{
				result = Linkage.keep(3, null, er);
			}

		}
		try
		{
			java.lang.invoke.MethodHandle cs = ((java.lang.invoke.CallSite) ((Linkage) result).get()).getTarget();
			return (java.security.cert.Certificate) cs.invokeExact(ks1, alias2);
		}
		catch (java.lang.Throwable e)
		{
			throw Linkage.pass(e);
		}
	}

	private static java.lang.invoke.MethodType certificateType()
	{
		java.lang.Object result = null;
		java.lang.Class<?>[] param = null;
		param = new java.lang.Class<?>[]
		{ java.lang.Object.class, java.lang.Object.class };
		result = java.lang.invoke.MethodType.methodType(java.security.cert.Certificate.class, param);
		return (java.lang.invoke.MethodType) result;
	}
	
	/**
	 * Slot 4, which builds the recipient-count exception message from the builder.
	 */
	private static java.lang.String recipientMessage(java.lang.Object sb3)
	{
		java.lang.invoke.CallSite site;
		java.lang.Object result = Linkage.cells.get(4);
		if (result == null)
		{
			try
			{
				site = lnk$s(4);
				result = site;
				result = Linkage.keep(4, result, null);
			}
			catch (java.lang.LinkageError er)
			{
				result = Linkage.keep(4, null, er);
			}
		}
		try
		{
			java.lang.invoke.MethodHandle cs = ((java.lang.invoke.CallSite) ((Linkage) result).get()).getTarget();
			return (java.lang.String) cs.invokeExact(sb3);
		}
		catch (java.lang.Throwable e)
		{
			throw Linkage.pass(e);
		}
	}

	/**
	 * Shared by slots 4, 6 and 9, all with type (Object)String.
	 */
	private static java.lang.invoke.MethodType stringType()
	{
		java.lang.Object result = null;
		java.lang.Class<?>[] param = null;
		param = new java.lang.Class<?>[]
		{ java.lang.Object.class };
		result = java.lang.invoke.MethodType.methodType(java.lang.String.class, param);
		return (java.lang.invoke.MethodType) result;
	}
	
	/**
	 * Slot 5. The count stays a primitive int, matching appendCountType.
	 */
	private static java.lang.StringBuilder recipientCountText(java.lang.Object sb1, int value2)
	{
		java.lang.invoke.CallSite site;
		java.lang.Object result = Linkage.cells.get(5);
		if (result == null)
		{
			try
			{
				site = lnk$s(5);
				result = site;
				result = Linkage.keep(5, result, null);
			}
			catch (java.lang.LinkageError er)
			{
				result = Linkage.keep(5, null, er);
			}
		}
		try
		{
			java.lang.invoke.MethodHandle cs = ((java.lang.invoke.CallSite) ((Linkage) result).get()).getTarget();
			return (java.lang.StringBuilder) cs.invokeExact(sb1, value2);
		}
		catch (java.lang.Throwable e)
		{
			throw Linkage.pass(e);
		}
	}

	/**
	 * Shared by slots 5 and 7, with type (Object, int)StringBuilder.
	 */
	private static java.lang.invoke.MethodType appendCountType()
	{
		java.lang.Object result = null;
		java.lang.Class<?>[] param = null;
		param = new java.lang.Class<?>[]
		{ java.lang.Object.class, java.lang.Integer.TYPE };
		result = java.lang.invoke.MethodType.methodType(java.lang.StringBuilder.class, param);
		return (java.lang.invoke.MethodType) result;
	}
			
	/**
	 * Slot 6, the signer-count message in verify.
	 */
	private static java.lang.String signerMessage(java.lang.Object sb3)
	{
		java.lang.invoke.CallSite site;
		java.lang.Object result = Linkage.cells.get(6);
		if (result == null)
		{
			try
			{
				site = lnk$s(6);
				result = site;
				result = Linkage.keep(6, result, null);
			}
			catch (java.lang.LinkageError er)
			{
				result = Linkage.keep(6, null, er);
			}

		}
		try
		{
			java.lang.invoke.MethodHandle cs = ((java.lang.invoke.CallSite) ((Linkage) result).get()).getTarget();
			return (java.lang.String) cs.invokeExact(sb3);
		}
		catch (java.lang.Throwable e)
		{
			throw Linkage.pass(e);
		}
	}
	
	/**
	 * Slot 7, which adds the signer count to the builder.
	 */
	private static java.lang.StringBuilder signerCountText(java.lang.Object sb1, int value2)
	{
		java.lang.invoke.CallSite site;
		java.lang.Object result = Linkage.cells.get(7);
		if (result == null)
		{
			try
			{
				site = lnk$s(7);
				result = site;
				result = Linkage.keep(7, result, null);
			}
			catch (java.lang.LinkageError er)
			{
				result = Linkage.keep(7, null, er);
			}

		}
		try
		{
			java.lang.invoke.MethodHandle cs = ((java.lang.invoke.CallSite) ((Linkage) result).get()).getTarget();
			return (java.lang.StringBuilder) cs.invokeExact(sb1, value2);
		}
		catch (java.lang.Throwable e)
		{
			throw Linkage.pass(e);
		}
	}
	
	/**
	 * Slot 8, which takes the stored certificate and returns the key given to the signer verifier.
	 */
	private static java.security.PublicKey publicKey(java.lang.Object cert0)
	{
		java.lang.invoke.CallSite site;
		java.lang.Object result = Linkage.cells.get(8);
		if (result == null)
		{
			try
			{
				site = lnk$s(8);
				result = site;
				result = Linkage.keep(8, result, null);
			}
			catch (java.lang.LinkageError er)
			{
				result = Linkage.keep(8, null, er);
			}

		}
		try
		{
			java.lang.invoke.MethodHandle cs = ((java.lang.invoke.CallSite) ((Linkage) result).get()).getTarget();
			return (java.security.PublicKey) cs.invokeExact(cert0);
		}
		catch (java.lang.Throwable e)
		{
			throw Linkage.pass(e);
		}
	}

	private static java.lang.invoke.MethodType publicKeyType()
	{
		java.lang.Object result = null;
		java.lang.Class<?>[] param = null;
		param = new java.lang.Class<?>[]
		{ java.lang.Object.class };
		result = java.lang.invoke.MethodType.methodType(java.security.PublicKey.class, param);
		return (java.lang.invoke.MethodType) result;
	}
	
	/**
	 * Slot 9, the message for a failed signature check.
	 */
	private static java.lang.String signatureMessage(java.lang.Object sb3)
	{
		java.lang.invoke.CallSite site;
		java.lang.Object result = Linkage.cells.get(9);
		if (result == null)
		{
			try
			{
				site = lnk$s(9);
				result = site;
				result = Linkage.keep(9, result, null);
			}
			catch (java.lang.LinkageError er)
			{
				result = Linkage.keep(9, null, er);
			}

		}
		try
		{
			java.lang.invoke.MethodHandle cs = ((java.lang.invoke.CallSite) ((Linkage) result).get()).getTarget();
			return (java.lang.String) cs.invokeExact(sb3);
		}
		catch (java.lang.Throwable e)
		{
			throw Linkage.pass(e);
		}
	}

	/**
	 * Slot 10, which adds the signer identifier to the builder.
	 */
	private static java.lang.StringBuilder appendSid(java.lang.Object builder1, java.lang.Object sid2)
	{
		java.lang.invoke.CallSite site;
		java.lang.Object result = Linkage.cells.get(10);
		if (result == null)
		{
			try
			{
				site = lnk$s(10);
				result = site;
				result = Linkage.keep(10, result, null);
			}
			catch (java.lang.LinkageError er)
			{
				result = Linkage.keep(10, null, er);
			}

		}
		try
		{
			java.lang.invoke.MethodHandle cs = ((java.lang.invoke.CallSite) ((Linkage) result).get()).getTarget();
			return (java.lang.StringBuilder) cs.invokeExact(builder1, sid2);
		}
		catch (java.lang.Throwable e)
		{
			throw Linkage.pass(e);
		}
	}

	/**
	 * Two Object parameters, matching the invokeExact call in appendSid.
	 */
	private static java.lang.invoke.MethodType appendSidType()
	{
		java.lang.Object result = null;
		java.lang.Class<?>[] param = null;
		param = new java.lang.Class<?>[]
		{ java.lang.Object.class, java.lang.Object.class };
		result = java.lang.invoke.MethodType.methodType(java.lang.StringBuilder.class, param);
		return (java.lang.invoke.MethodType) result;
	}

}
