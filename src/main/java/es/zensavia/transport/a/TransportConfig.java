/*
 * Builds a Configuration that layers JVM system properties over a properties file that reloads
 * itself on change, and answers every Configuration call by forwarding it to that composite.
 * getInstance first resolves two file locations, checks them and fails fast, then obtains an
 * instance. Construction loads the properties file, sets up reloading, then builds a
 * SecureProperties from a key and feeds it a key file read through a Base64 decoder. Nearly every
 * helper call runs through a lazily linked call site: bootstrap resolves the target, and Linkage
 * caches the result or the failure in one of 27 slots that later calls reuse.
 */
package es.zensavia.transport.a;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.NoSuchPaddingException;

import org.apache.commons.configuration.CompositeConfiguration;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.configuration.SystemConfiguration;
import org.apache.commons.configuration.reloading.FileChangedReloadingStrategy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no settings of its own; its state is the composite delegate and the decoder kept from
 * construction, and every interface method below passes straight through to delegate.
 */
public class TransportConfig implements Configuration {
    
    private static final Logger LOG = LoggerFactory.getLogger(TransportConfig.class);
    
    /**
     * Composite whose first layer is the system properties and whose second is the reloading file.
     * It is assigned before the key-file step, but any later failure throws out of the
     * constructor, so no instance is handed out with it still null.
     */
    private Configuration delegate;
    /**
     * Result of call-site slot 2, handed to decodingStream to wrap the raw key-file stream.
     */
    private Base64.Decoder decoder;
    
    /**
     * Loads the configuration and then the key file in a fixed order: the system layer must exist
     * first, because both file locations are looked up in it.
     */
    private TransportConfig() {
        try {
            // Links and invokes slot 0; the returned encoder is dropped, so the lasting effect is
            // that the slot is filled or holds a stored link failure.
            encoder();
            decoder = decoder();
            
            final CompositeConfiguration c;
            (c = new CompositeConfiguration()).addConfiguration(new SystemConfiguration());
            
            // Read while the composite holds only the system layer, so this value can come only
            // from a system property; if it is unset, null is passed on as the home for both
            // default paths.
            final String transporthomeVar = c.getString(b$b.w(""));
            
            final PropertiesConfiguration config = new PropertiesConfiguration();
            
            final Path configFile;
            // An explicit location in the system properties takes precedence over the path built
            // from the home directory and two fixed parts.
            if (c.containsKey(b$b.w(""))) {
                configFile = configFileToPath(new File(c.getString(b$b.w(""))));
            } else {
                configFile = configPath(transporthomeVar, new String[] { b$b.w(""), b$b.w("") });
            }
            
            // Logged before loading, so the chosen location appears in the log even when the load
            // fails.
            LOG.info(b$b.w(""), configFile);
            
            try {
                // A missing or unreadable file raises ConfigurationException, which the handler
                // below logs and wraps.
                config.load(configFile.toFile());
                
                // Milliseconds between file modification checks; with the key absent the delay is
                // 10001, so an edit is noticed on the first access made at least about ten seconds
                // after the previous check.
                final long delay = config.getLong(b$b.w(""), 10001L);
                LOG.info(b$b.w(""), boxLong(delay));
                final FileChangedReloadingStrategy strategy;
                (strategy = new FileChangedReloadingStrategy()).setRefreshDelay(delay);
                // The strategy needs this back-reference to know which file to watch and which
                // configuration to reload.
                strategy.setConfiguration(config);
                config.setReloadingStrategy(strategy);
                // Added after the system layer, so for a key present in both the system property
                // wins, because the composite answers from the first layer that holds the key.
                c.addConfiguration(config);
                
                // Published only once the file layer is in place, so reads through this object see
                // both layers.
                this.delegate = c;
                
                // Slot 6 returns the key bytes used to build the SecureProperties; its arguments
                // are a value from b$b.w and the UTF-8 charset.
                final byte[] key = (byte[]) readBytes(b$b.w(""), StandardCharsets.UTF_8);
                // Construction can raise the crypto exceptions caught below; the object is only
                // loaded here and is not kept in a field.
                final es.zensavia.transport.util.a.SecureProperties puzzle = new es.zensavia.transport.util.a.SecureProperties(key);
                
                final Path puzzleFilePath;
                // Same override rule as the properties file: an explicit location in the system
                // layer beats the default built from the home directory.
                if (c.containsKey(b$b.w(""))) {
                    puzzleFilePath = keyFileToPath(new File(c.getString(b$b.w(""))));
                } else {
                    puzzleFilePath = keyPath(transporthomeVar, new String[] { b$b.w(""), b$b.w("") });
                }
                
                // The raw FileInputStream is opened first and wrapped through slot 9 with the
                // stored decoder; if wrapping fails the raw stream is not closed by this code.
                InputStream is = decodingStream(this.decoder, new FileInputStream(puzzleFilePath.toFile()));
                
                // Holds the primary failure from loading so that a failure while closing can be
                // attached to it instead of replacing it.
                Throwable t = null;
                try {
                    try {
                        loadFrom(puzzle, is);
                    } catch (Throwable t3) {
                        // Recorded before rethrowing so the outer handler can tell a load failure
                        // apart.
                        t = t3;
                        throw t3;
                    }
                } catch (Throwable t4) {
                    if (is != null) {
                        if (t != null) {
                            try {
                                // Closing after a failed load; any exception here is added as
                                // suppressed to the load failure, which remains the one thrown.
                                closeQuietly(is);
                            } catch (Throwable t2) {
                                addSuppressed(t, t2);
                            }
                        } else {
                            closeOnError(is);
                        }
                    }
                    // The original failure leaves the constructor after the stream has been dealt
                    // with.
                    throw t4;
                }
                
                if (is != null) {
                    // Normal path: the stream is closed once loading completed without throwing.
                    close(is);
                }
            }
            catch (ConfigurationException e) {
                // The checked exception is logged and wrapped, so callers receive an unchecked
                // RuntimeException with the original as its cause.
                LOG.error(b$b.w(""), e);
                throw new RuntimeException(e);
            }
            catch (NoSuchAlgorithmException | InvalidKeySpecException | InvalidKeyException
                    | NoSuchPaddingException | IOException e2) {
                // Crypto and IO failures from building or loading the SecureProperties are handled
                // the same way as a bad properties file.
                LOG.error(b$b.w(""), e2);
                throw new RuntimeException(e2);
            }
        } catch (Throwable thrown) {
            // Passes any throwable on unchanged, including the RuntimeExceptions above, without
            // another layer of wrapping.
            throw rethrow(thrown);
        }
    }
    
    /**
     * Validates both file locations before obtaining an instance, so a missing file is reported as
     * IllegalStateException here rather than as a configuration error from the constructor.
     */
    public static TransportConfig getInstance() {
        // The home directory from slot 15; both defaults below are built from it.
        final String userHome = property(a$b.i(""));
        // Location of the properties file from slot 16, with a default built from the home
        // directory; the default path is computed even when the property is set.
        final String configFile = findProperty(a$b.i(""),
                dirPath(userHome, new String[] { a$b.i(""), a$b.i("") }).toString());
        // Location of the key file, resolved the same way through slots 18 and 19.
        final String puzzleFile = lookupProperty(a$b.i(""),
                filePath(userHome, new String[] { a$b.i(""), a$b.i("") }).toString());
        
        // The presence tests run whatever the log level is, because the arguments are evaluated
        // before trace decides whether to log.
        LOG.trace(a$b.i(""), configFile, boxFirst(testFirst(new File(configFile))));
        LOG.trace(a$b.i(""), puzzleFile, boxSecond(testSecond(new File(puzzleFile))));
        
        // The checks short-circuit: when the first fails the second is not run; either failure
        // stops here before any loading.
        if (!checkFirst(new File(configFile)) || !checkSecond(new File(puzzleFile))) {
            throw new IllegalStateException(a$b.i(""));
        }
        
        // Slot 26 supplies the instance; nothing here caches it, so each call to getInstance
        // repeats the checks.
        return instance();
    }
    
    /**
     * The interface methods from here on forward to the composite, so every read sees the system
     * layer first and the file layer second, and the file is rechecked for changes on access.
     */
    @Override
    public Configuration subset(String s) {
        return delegate.subset(s);
    }
    
    @Override
    public boolean isEmpty() {
        return delegate.isEmpty();
    }
    
    @Override
    public boolean containsKey(String s) {
        return delegate.containsKey(s);
    }
    
    @Override
    public void addProperty(String s, Object o) {
        delegate.addProperty(s, o);
    }
    
    @Override
    public void setProperty(String s, Object o) {
        delegate.setProperty(s, o);
    }
    
    @Override
    public void clearProperty(String s) {
        delegate.clearProperty(s);
    }
    
    @Override
    public void clear() {
        delegate.clear();
    }
    
    @Override
    public Object getProperty(String s) {
        return delegate.getProperty(s);
    }
    
    @Override
    public Iterator getKeys(String s) {
        return delegate.getKeys(s);
    }
    
    @Override
    public Iterator getKeys() {
        return delegate.getKeys();
    }
    
    @Override
    public Properties getProperties(String s) {
        return delegate.getProperties(s);
    }
    
    /**
     * The primitive getters without a default throw from the delegate when no layer holds the key;
     * use the overloads with a default for optional keys.
     */
    @Override
    public boolean getBoolean(String s) {
        return delegate.getBoolean(s);
    }
    
    @Override
    public boolean getBoolean(String s, boolean b) {
        return delegate.getBoolean(s, b);
    }
    
    @Override
    public Boolean getBoolean(String s, Boolean aBoolean) {
        return delegate.getBoolean(s, aBoolean);
    }
    
    @Override
    public byte getByte(String s) {
        return delegate.getByte(s);
    }
    
    @Override
    public byte getByte(String s, byte b) {
        return delegate.getByte(s, b);
    }
    
    @Override
    public Byte getByte(String s, Byte aByte) {
        return delegate.getByte(s, aByte);
    }
    
    @Override
    public double getDouble(String s) {
        return delegate.getDouble(s);
    }
    
    @Override
    public double getDouble(String s, double v) {
        return delegate.getDouble(s, v);
    }
    
    @Override
    public Double getDouble(String s, Double aDouble) {
        return delegate.getDouble(s, aDouble);
    }
    
    @Override
    public float getFloat(String s) {
        return delegate.getFloat(s);
    }
    
    @Override
    public float getFloat(String s, float v) {
        return delegate.getFloat(s, v);
    }
    
    @Override
    public Float getFloat(String s, Float aFloat) {
        return delegate.getFloat(s, aFloat);
    }
    
    @Override
    public int getInt(String s) {
        return delegate.getInt(s);
    }
    
    @Override
    public int getInt(String s, int i) {
        return delegate.getInt(s, i);
    }
    
    @Override
    public Integer getInteger(String s, Integer integer) {
        return delegate.getInteger(s, integer);
    }
    
    @Override
    public long getLong(String s) {
        return delegate.getLong(s);
    }
    
    @Override
    public long getLong(String s, long l) {
        return delegate.getLong(s, l);
    }
    
    @Override
    public Long getLong(String s, Long aLong) {
        return delegate.getLong(s, aLong);
    }
    
    @Override
    public short getShort(String s) {
        return delegate.getShort(s);
    }
    
    @Override
    public short getShort(String s, short i) {
        return delegate.getShort(s, i);
    }
    
    @Override
    public Short getShort(String s, Short aShort) {
        return delegate.getShort(s, aShort);
    }
    
    @Override
    public BigDecimal getBigDecimal(String s) {
        return delegate.getBigDecimal(s);
    }
    
    @Override
    public BigDecimal getBigDecimal(String s, BigDecimal bigDecimal) {
        return delegate.getBigDecimal(s, bigDecimal);
    }
    
    @Override
    public BigInteger getBigInteger(String s) {
        return delegate.getBigInteger(s);
    }
    
    @Override
    public BigInteger getBigInteger(String s, BigInteger bigInteger) {
        return delegate.getBigInteger(s, bigInteger);
    }
    
    @Override
    public String getString(String s) {
        return delegate.getString(s);
    }
    
    @Override
    public String getString(String s, String s1) {
        return delegate.getString(s, s1);
    }
    
    @Override
    public String[] getStringArray(String s) {
        // Values are split by the delegate's list handling, so a single file entry can yield
        // several elements.
        return delegate.getStringArray(s);
    }
    
    @Override
    public List getList(String s) {
        return delegate.getList(s);
    }
    
    @Override
    public List getList(String s, List list) {
        return delegate.getList(s, list);
    }

    // Folder of the key store under the transport's home.
    public static final String keyStoreDir = b$b.w("");

    // The transport's home, read under the same key as in the constructor.
    public String getBasePath() {
        // Because this goes through the composite, a system property overrides the file value; the
        // result is null when neither layer sets the key.
        return getString(b$b.w(""));
    }
    
    /**
     * The byte argument is ignored; this runs the full private constructor with its loading and
     * exceptions.
     */
    TransportConfig(byte b) {
        this();
    }
    
    // Decodes the packed owner class, member name and descriptor, then links a static or virtual handle.
    private static Object bootstrap(final MethodHandles.Lookup $caller, final String $decoder, final MethodType $type, final String $constructor) {
        // The loop body runs at most twice: the first exception is stored and the loop continues,
        // and the second pass throws BootstrapMethodError at once, so any failure while decoding
        // or resolving ends as that error.
        boolean whileexec = false;
        Exception whilecaught = null;
        while (true) {
            if (whileexec) {
                throw new BootstrapMethodError();
            }
            Object tryreturn;
            try {
                whileexec = true;
                int i0 = 0, i1 = 0, i2 = 0, i3 = 0;
                // The first eight chars of $decoder are packed into four ints, high char shifted
                // left by 16 over the low one; for example chars 0x0001 then 0x0002 give keys[0]
                // equal to 0x00020001. A shorter string fails the indexing and so ends as
                // BootstrapMethodError.
                final int[] keys = new int[4];
                {
                    final char[] chars = $decoder.toCharArray();
                    keys[0] = (chars[1] << 16 | chars[0]);
                    keys[1] = (chars[3] << 16 | chars[2]);
                    keys[2] = (chars[5] << 16 | chars[4]);
                    keys[3] = (chars[7] << 16 | chars[6]);
                }
                final char[] ciphertext = $constructor.toCharArray();
                // The four state ints start at zero and are mixed by 48 rounds, cycling keys by k
                // % 4 and adding k, before each block of eight chars; the state carries across
                // blocks, so a char can be restored only after all earlier blocks have been
                // processed in order.
                for (int p = ciphertext.length, j = 0; j < p; ++j) {
                    if (j % 8 == 0) {
                        for (int k = 0; k <= 47; ++k) {
                            i1 += i0 + (i0 << 6 ^ i0 >> 8) + (keys[k % 4] + k);
                            i0 += i1 + (i1 << 6 ^ i1 >> 8) + (keys[k % 4] + k);
                            i3 += i2 + (i2 << 6 ^ i2 >> 8) + (keys[k % 4] + k);
                            i2 += i3 + (i3 << 6 ^ i3 >> 8) + (keys[k % 4] + k);
                        }
                    }
                    // Each position in a block is XORed with one 16-bit slice of state: positions
                    // 0 and 4 take the high half of i0, 1 and 5 the low half of i1, 2 and 6 the
                    // high half of i2, 3 and 7 the low half of i3; the char cast keeps only the
                    // low 16 bits.
                    switch (j % 8) {
                        case 6: {
                            final char[] array = ciphertext;
                            final int n = j;
                            array[n] ^= (char) (i2 >> 16);
                            break;
                        }
                        case 5: {
                            final char[] array2 = ciphertext;
                            final int n2 = j;
                            array2[n2] ^= (char) i1;
                            break;
                        }
                        case 4: {
                            final char[] array3 = ciphertext;
                            final int n3 = j;
                            array3[n3] ^= (char) (i0 >> 16);
                            break;
                        }
                        case 3: {
                            final char[] array4 = ciphertext;
                            final int n4 = j;
                            array4[n4] ^= (char) i3;
                            break;
                        }
                        case 2: {
                            final char[] array5 = ciphertext;
                            final int n5 = j;
                            array5[n5] ^= (char) (i2 >> 16);
                            break;
                        }
                        case 1: {
                            final char[] array6 = ciphertext;
                            final int n6 = j;
                            array6[n6] ^= (char) i1;
                            break;
                        }
                        case 0: {
                            final char[] array7 = ciphertext;
                            final int n7 = j;
                            array7[n7] ^= (char) (i0 >> 16);
                            break;
                        }
                        case 7: {
                            final char[] array8 = ciphertext;
                            final int n8 = j;
                            array8[n8] ^= (char) i3;
                            break;
                        }
                    }
                }
                // Restored layout: char 0 selects the lookup kind, char 1 is the owner name length
                // L, and the owner name starts at index 2.
                final String string = new String(ciphertext, 2, ciphertext[1]);
                final MethodHandles.Lookup lookup = $caller;
                final Class<?> owner = Class.forName(string);
                MethodHandle handle = null;
                // A leading char of 184 selects a static lookup; any other value selects a virtual
                // one, whose handle takes the receiver as its first argument.
                switch (ciphertext[0]) {
                    case 184: {
                        // The member name starts at L + 3 with its length at index L + 2, and the
                        // descriptor is the rest. For example with L = 5, a length of 3 at index 7
                        // and 20 chars in all, the name spans 8 to 10 and the descriptor starts at
                        // 11 with length 9. Descriptor types resolve through this class's loader.
                        handle = lookup.findStatic(owner, new String(ciphertext, ciphertext[1] + 3, ciphertext[ciphertext[1] + 2]), MethodType.fromMethodDescriptorString(new String(ciphertext, ciphertext[1] + ciphertext[ciphertext[1] + 2] + 3, ciphertext.length - (ciphertext[1] + ciphertext[ciphertext[1] + 2] + 3)), TransportConfig.class.getClassLoader()));
                        break;
                    }
                    default: {
                        handle = lookup.findVirtual(owner, new String(ciphertext, ciphertext[1] + 3, ciphertext[ciphertext[1] + 2]), MethodType.fromMethodDescriptorString(new String(ciphertext, ciphertext[1] + ciphertext[ciphertext[1] + 2] + 3, ciphertext.length - (ciphertext[1] + ciphertext[ciphertext[1] + 2] + 3)), TransportConfig.class.getClassLoader()));
                        break;
                    }
                }
                final MethodHandle asTypeParam = handle;
                // Adapts the handle to the call-site type, such as Object parameters cast to the
                // real types; an impossible adaptation throws and counts as a failure in the loop
                // above.
                tryreturn = asTypeParam.asType($type);
            } catch (Exception ex) {
                whilecaught = ex;
                continue;
            }
            // A constant site keeps this target for its whole life, so each slot resolves once.
            return new ConstantCallSite((MethodHandle) tryreturn);
        }
    }
    
    /**
     * The unchecked generic cast erases at runtime, so any throwable, checked or not, leaves
     * unchanged without being declared.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
    
    /**
     * Every helper below follows this pattern with its own slot: read the slot, link through site
     * if empty, store success or LinkageError through keep, then invoke. A stored failure is
     * rethrown by get on every later call without retrying, and throwables from the target pass
     * through pass unchanged.
     */
    private static Base64.Encoder encoder() {
        Linkage linkage0 = TransportConfig.Linkage.cells.get(0);
        if (linkage0 == null) {
            try {
                // The lookup created here carries this class's access, which bootstrap uses to
                // resolve the target.
                linkage0 = TransportConfig.Linkage.keep(0, TransportConfig.Linkage.site(bootstrapHandle$(), MethodHandles.lookup(), "", encoderType(), ""), null);
            }
            catch (LinkageError error) {
                linkage0 = TransportConfig.Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call shape to match the site type exactly, which is why the
            // result is cast to the same return type encoderType declares.
            return (Base64.Encoder)((CallSite)linkage0.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw TransportConfig.Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 1 holds the handle to the static method in this class with the bootstrap signature;
     * every other slot links through it, so a failure here is stored and resurfaces from every
     * helper.
     */
    private static MethodHandle bootstrapHandle$() {
        Linkage linkage1 = TransportConfig.Linkage.cells.get(1);
        if (linkage1 == null) {
            try {
                linkage1 = TransportConfig.Linkage.keep(1, MethodHandles.lookup().findStatic(TransportConfig.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException error) {
                // Reflective exceptions are turned into LinkageError by failure so they can be
                // stored in the same form as linkage failures.
                linkage1 = TransportConfig.Linkage.keep(1, null, TransportConfig.Linkage.failure(error));
            }
            catch (LinkageError error) {
                linkage1 = TransportConfig.Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle)linkage1.get();
    }
    
    /**
     * Must match bootstrap's parameters and return type exactly, or the static lookup above fails.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, MethodHandles.Lookup.class, String.class, MethodType.class, String.class);
    }
    
    /**
     * This is the site type; site() rejects a call site whose target type differs from it.
     */
    private static MethodType encoderType() {
        return MethodType.methodType(Base64.Encoder.class, new Class[0]);
    }
    
    /**
     * Same pattern as encoder on slot 2, producing the decoder kept by the constructor.
     */
    private static Base64.Decoder decoder() {
        Linkage linkage2 = TransportConfig.Linkage.cells.get(2);
        if (linkage2 == null) {
            try {
                linkage2 = TransportConfig.Linkage.keep(2, TransportConfig.Linkage.site(bootstrapHandle$(), MethodHandles.lookup(), "", decoderType(), ""), null);
            }
            catch (LinkageError error) {
                linkage2 = TransportConfig.Linkage.keep(2, null, error);
            }
        }
        try {
            return (Base64.Decoder)((CallSite)linkage2.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw TransportConfig.Linkage.pass(thrown);
        }
    }
    
    private static MethodType decoderType() {
        return MethodType.methodType(Base64.Decoder.class, new Class[0]);
    }
    
    /**
     * Slot 3 maps a File, passed as Object, to the Path the constructor loads the properties file
     * from.
     */
    private static Path configFileToPath(final Object $file) {
        Linkage linkage3 = TransportConfig.Linkage.cells.get(3);
        if (linkage3 == null) {
            try {
                linkage3 = TransportConfig.Linkage.keep(3, TransportConfig.Linkage.site(bootstrapHandle$(), MethodHandles.lookup(), "", objectToPathType(), ""), null);
            }
            catch (LinkageError error) {
                linkage3 = TransportConfig.Linkage.keep(3, null, error);
            }
        }
        try {
            return (Path)((CallSite)linkage3.get()).getTarget().invokeExact($file);
        }
        catch (Throwable thrown) {
            throw TransportConfig.Linkage.pass(thrown);
        }
    }
    
    /**
     * Shared by slots 3 and 7; sharing a type does not share a link, each slot resolves on its
     * own.
     */
    private static MethodType objectToPathType() {
        return MethodType.methodType(Path.class, Object.class);
    }
    
    /**
     * Slot 4 builds the default properties-file path from a home value and an array of parts.
     */
    private static Path configPath(final Object $home, final String[] $fileparts) {
        Linkage linkage4 = TransportConfig.Linkage.cells.get(4);
        if (linkage4 == null) {
            try {
                linkage4 = TransportConfig.Linkage.keep(4, TransportConfig.Linkage.site(bootstrapHandle$(), MethodHandles.lookup(), "", objectStringsToPathType(), ""), null);
            }
            catch (LinkageError error) {
                linkage4 = TransportConfig.Linkage.keep(4, null, error);
            }
        }
        try {
            return (Path)((CallSite)linkage4.get()).getTarget().invokeExact($home, $fileparts);
        }
        catch (Throwable thrown) {
            throw TransportConfig.Linkage.pass(thrown);
        }
    }
    
    /**
     * Shared by slots 4, 8, 17 and 19, the path builders taking a home value and a parts array.
     */
    private static MethodType objectStringsToPathType() {
        return MethodType.methodType(Path.class, Object.class, String[].class);
    }
    
    /**
     * Slot 5 turns the primitive refresh delay into a Long for the log call.
     */
    private static Long boxLong(final long $delay) {
        Linkage linkage5 = TransportConfig.Linkage.cells.get(5);
        if (linkage5 == null) {
            try {
                linkage5 = TransportConfig.Linkage.keep(5, TransportConfig.Linkage.site(bootstrapHandle$(), MethodHandles.lookup(), "", longToLongType(), ""), null);
            }
            catch (LinkageError error) {
                linkage5 = TransportConfig.Linkage.keep(5, null, error);
            }
        }
        try {
            return (Long)((CallSite)linkage5.get()).getTarget().invokeExact($delay);
        }
        catch (Throwable thrown) {
            throw TransportConfig.Linkage.pass(thrown);
        }
    }
    
    private static MethodType longToLongType() {
        return MethodType.methodType(Long.class, Long.TYPE);
    }
    
    /**
     * Slot 6 takes two Object arguments and returns bytes; any failure passes through pass to the
     * constructor's handlers.
     */
    private static byte[] readBytes(final Object $puzzleFile, final Object $utf8) {
        Linkage linkage6 = TransportConfig.Linkage.cells.get(6);
        if (linkage6 == null) {
            try {
                linkage6 = TransportConfig.Linkage.keep(6, TransportConfig.Linkage.site(bootstrapHandle$(), MethodHandles.lookup(), "", objectsToBytesType(), ""), null);
            }
            catch (LinkageError error) {
                linkage6 = TransportConfig.Linkage.keep(6, null, error);
            }
        }
        try {
            return (byte[])((CallSite)linkage6.get()).getTarget().invokeExact($puzzleFile, $utf8);
        }
        catch (Throwable thrown) {
            throw TransportConfig.Linkage.pass(thrown);
        }
    }
    
    private static MethodType objectsToBytesType() {
        return MethodType.methodType(byte[].class, Object.class, Object.class);
    }
    
    /**
     * Slot 7 has the same shape as slot 3 but links separately, for the explicit key-file
     * location.
     */
    private static Path keyFileToPath(final Object $file) {
        Linkage linkage7 = TransportConfig.Linkage.cells.get(7);
        if (linkage7 == null) {
            try {
                linkage7 = TransportConfig.Linkage.keep(7, TransportConfig.Linkage.site(bootstrapHandle$(), MethodHandles.lookup(), "", objectToPathType(), ""), null);
            }
            catch (LinkageError error) {
                linkage7 = TransportConfig.Linkage.keep(7, null, error);
            }
        }
        try {
            return (Path)((CallSite)linkage7.get()).getTarget().invokeExact($file);
        }
        catch (Throwable thrown) {
            throw TransportConfig.Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 8 builds the default key-file path from the home value and two parts.
     */
    private static Path keyPath(final Object $home, final String[] $fileparts) {
        Linkage linkage8 = TransportConfig.Linkage.cells.get(8);
        if (linkage8 == null) {
            try {
                linkage8 = TransportConfig.Linkage.keep(8, TransportConfig.Linkage.site(bootstrapHandle$(), MethodHandles.lookup(), "", objectStringsToPathType(), ""), null);
            }
            catch (LinkageError error) {
                linkage8 = TransportConfig.Linkage.keep(8, null, error);
            }
        }
        try {
            return (Path)((CallSite)linkage8.get()).getTarget().invokeExact($home, $fileparts);
        }
        catch (Throwable thrown) {
            throw TransportConfig.Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 9 wraps the raw key-file stream using the decoder; the stream returned is the one
     * loaded and closed by the constructor.
     */
    private static InputStream decodingStream(final Object $decoder, final Object $file) {
        Linkage linkage9 = TransportConfig.Linkage.cells.get(9);
        if (linkage9 == null) {
            try {
                linkage9 = TransportConfig.Linkage.keep(9, TransportConfig.Linkage.site(bootstrapHandle$(), MethodHandles.lookup(), "", objectsToStreamType(), ""), null);
            }
            catch (LinkageError error) {
                linkage9 = TransportConfig.Linkage.keep(9, null, error);
            }
        }
        try {
            return (InputStream)((CallSite)linkage9.get()).getTarget().invokeExact($decoder, $file);
        }
        catch (Throwable thrown) {
            throw TransportConfig.Linkage.pass(thrown);
        }
    }
    
    private static MethodType objectsToStreamType() {
        return MethodType.methodType(InputStream.class, Object.class, Object.class);
    }
    
    /**
     * Slot 10 loads the stream into the SecureProperties; the call has no result, so invokeExact
     * is used as a statement to match the void site type.
     */
    private static void loadFrom(final Object $puzzle, final Object $is) {
        Linkage linkage10 = TransportConfig.Linkage.cells.get(10);
        if (linkage10 == null) {
            try {
                linkage10 = TransportConfig.Linkage.keep(10, TransportConfig.Linkage.site(bootstrapHandle$(), MethodHandles.lookup(), "", objectsToVoidType(), ""), null);
            }
            catch (LinkageError error) {
                linkage10 = TransportConfig.Linkage.keep(10, null, error);
            }
        }
        try {
            ((CallSite)linkage10.get()).getTarget().invokeExact($puzzle, $is);
        }
        catch (Throwable thrown) {
            throw TransportConfig.Linkage.pass(thrown);
        }
    }
    
    /**
     * Shared by slots 10 and 12, the two-argument void calls.
     */
    private static MethodType objectsToVoidType() {
        return MethodType.methodType(Void.TYPE, Object.class, Object.class);
    }
    
    /**
     * Slot 11 closes the stream on the failure path; whatever it throws is caught by the
     * constructor and attached as suppressed.
     */
    private static void closeQuietly(final Object $is) {
        Linkage linkage11 = TransportConfig.Linkage.cells.get(11);
        if (linkage11 == null) {
            try {
                linkage11 = TransportConfig.Linkage.keep(11, TransportConfig.Linkage.site(bootstrapHandle$(), MethodHandles.lookup(), "", objectToVoidType(), ""), null);
            }
            catch (LinkageError error) {
                linkage11 = TransportConfig.Linkage.keep(11, null, error);
            }
        }
        try {
            ((CallSite)linkage11.get()).getTarget().invokeExact($is);
        }
        catch (Throwable thrown) {
            throw TransportConfig.Linkage.pass(thrown);
        }
    }
    
    /**
     * Shared by the one-argument void calls in slots 11, 13 and 14.
     */
    private static MethodType objectToVoidType() {
        return MethodType.methodType(Void.TYPE, Object.class);
    }
    
    /**
     * Slot 12 attaches the second throwable to the first as suppressed.
     */
    private static void addSuppressed(final Object $t, final Object $t2) {
        Linkage linkage12 = TransportConfig.Linkage.cells.get(12);
        if (linkage12 == null) {
            try {
                linkage12 = TransportConfig.Linkage.keep(12, TransportConfig.Linkage.site(bootstrapHandle$(), MethodHandles.lookup(), "", objectsToVoidType(), ""), null);
            }
            catch (LinkageError error) {
                linkage12 = TransportConfig.Linkage.keep(12, null, error);
            }
        }
        try {
            ((CallSite)linkage12.get()).getTarget().invokeExact($t, $t2);
        }
        catch (Throwable thrown) {
            throw TransportConfig.Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 13 closes the stream on the branch taken when no load failure was recorded.
     */
    private static void closeOnError(final Object $is) {
        Linkage linkage13 = TransportConfig.Linkage.cells.get(13);
        if (linkage13 == null) {
            try {
                linkage13 = TransportConfig.Linkage.keep(13, TransportConfig.Linkage.site(bootstrapHandle$(), MethodHandles.lookup(), "", objectToVoidType(), ""), null);
            }
            catch (LinkageError error) {
                linkage13 = TransportConfig.Linkage.keep(13, null, error);
            }
        }
        try {
            ((CallSite)linkage13.get()).getTarget().invokeExact($is);
        }
        catch (Throwable thrown) {
            throw TransportConfig.Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 14 closes the stream after a load that completed without throwing.
     */
    private static void close(final Object $is) {
        Linkage linkage14 = TransportConfig.Linkage.cells.get(14);
        if (linkage14 == null) {
            try {
                linkage14 = TransportConfig.Linkage.keep(14, TransportConfig.Linkage.site(bootstrapHandle$(), MethodHandles.lookup(), "", objectToVoidType(), ""), null);
            }
            catch (LinkageError error) {
                linkage14 = TransportConfig.Linkage.keep(14, null, error);
            }
        }
        try {
            ((CallSite)linkage14.get()).getTarget().invokeExact($is);
        }
        catch (Throwable thrown) {
            throw TransportConfig.Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 15 returns a String for one Object argument; getInstance uses it for the home
     * directory.
     */
    private static String property(final Object $prop) {
        Linkage linkage15 = TransportConfig.Linkage.cells.get(15);
        if (linkage15 == null) {
            try {
                linkage15 = TransportConfig.Linkage.keep(15, TransportConfig.Linkage.site(bootstrapHandle$(), MethodHandles.lookup(), "", objectToStringType(), ""), null);
            }
            catch (LinkageError error) {
                linkage15 = TransportConfig.Linkage.keep(15, null, error);
            }
        }
        try {
            return (String)((CallSite)linkage15.get()).getTarget().invokeExact($prop);
        }
        catch (Throwable thrown) {
            throw TransportConfig.Linkage.pass(thrown);
        }
    }
    
    private static MethodType objectToStringType() {
        return MethodType.methodType(String.class, Object.class);
    }
    
    /**
     * Slot 16 resolves the properties-file location from a name and a default value.
     */
    private static String findProperty(final Object $prop, final Object $home) {
        Linkage linkage16 = TransportConfig.Linkage.cells.get(16);
        if (linkage16 == null) {
            try {
                linkage16 = TransportConfig.Linkage.keep(16, TransportConfig.Linkage.site(bootstrapHandle$(), MethodHandles.lookup(), "", objectsToStringType(), ""), null);
            }
            catch (LinkageError error) {
                linkage16 = TransportConfig.Linkage.keep(16, null, error);
            }
        }
        try {
            return (String)((CallSite)linkage16.get()).getTarget().invokeExact($prop, $home);
        }
        catch (Throwable thrown) {
            throw TransportConfig.Linkage.pass(thrown);
        }
    }
    
    private static MethodType objectsToStringType() {
        return MethodType.methodType(String.class, Object.class, Object.class);
    }
    
    /**
     * Slot 17 builds the default properties-file location that getInstance turns into a String.
     */
    private static Path dirPath(final Object $home, final String[] $dirparts) {
        Linkage linkage17 = TransportConfig.Linkage.cells.get(17);
        if (linkage17 == null) {
            try {
                linkage17 = TransportConfig.Linkage.keep(17, TransportConfig.Linkage.site(bootstrapHandle$(), MethodHandles.lookup(), "", objectStringsToPathType(), ""), null);
            }
            catch (LinkageError error) {
                linkage17 = TransportConfig.Linkage.keep(17, null, error);
            }
        }
        try {
            return (Path)((CallSite)linkage17.get()).getTarget().invokeExact($home, $dirparts);
        }
        catch (Throwable thrown) {
            throw TransportConfig.Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 18 has the same shape as slot 16 but links separately, for the key-file location.
     */
    private static String lookupProperty(final Object $prop, final Object $home) {
        Linkage linkage18 = TransportConfig.Linkage.cells.get(18);
        if (linkage18 == null) {
            try {
                linkage18 = TransportConfig.Linkage.keep(18, TransportConfig.Linkage.site(bootstrapHandle$(), MethodHandles.lookup(), "", objectsToStringType(), ""), null);
            }
            catch (LinkageError error) {
                linkage18 = TransportConfig.Linkage.keep(18, null, error);
            }
        }
        try {
            return (String)((CallSite)linkage18.get()).getTarget().invokeExact($prop, $home);
        }
        catch (Throwable thrown) {
            throw TransportConfig.Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 19 builds the default key-file location.
     */
    private static Path filePath(final Object $home, final String[] $fileparts) {
        Linkage linkage19 = TransportConfig.Linkage.cells.get(19);
        if (linkage19 == null) {
            try {
                linkage19 = TransportConfig.Linkage.keep(19, TransportConfig.Linkage.site(bootstrapHandle$(), MethodHandles.lookup(), "", objectStringsToPathType(), ""), null);
            }
            catch (LinkageError error) {
                linkage19 = TransportConfig.Linkage.keep(19, null, error);
            }
        }
        try {
            return (Path)((CallSite)linkage19.get()).getTarget().invokeExact($home, $fileparts);
        }
        catch (Throwable thrown) {
            throw TransportConfig.Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 20 boxes the first presence flag for the trace log.
     */
    private static Boolean boxFirst(final boolean $configFilePresent) {
        Linkage linkage20 = TransportConfig.Linkage.cells.get(20);
        if (linkage20 == null) {
            try {
                linkage20 = TransportConfig.Linkage.keep(20, TransportConfig.Linkage.site(bootstrapHandle$(), MethodHandles.lookup(), "", booleanToBooleanType(), ""), null);
            }
            catch (LinkageError error) {
                linkage20 = TransportConfig.Linkage.keep(20, null, error);
            }
        }
        try {
            return (Boolean)((CallSite)linkage20.get()).getTarget().invokeExact($configFilePresent);
        }
        catch (Throwable thrown) {
            throw TransportConfig.Linkage.pass(thrown);
        }
    }
    
    private static MethodType booleanToBooleanType() {
        return MethodType.methodType(Boolean.class, Boolean.TYPE);
    }
    
    /**
     * Slot 21 returns a primitive boolean; the (boolean) cast makes the call shape match the site
     * type for invokeExact.
     */
    private static boolean testFirst(final Object $configFile) {
        Linkage linkage21 = TransportConfig.Linkage.cells.get(21);
        if (linkage21 == null) {
            try {
                linkage21 = TransportConfig.Linkage.keep(21, TransportConfig.Linkage.site(bootstrapHandle$(), MethodHandles.lookup(), "", objectToBooleanType(), ""), null);
            }
            catch (LinkageError error) {
                linkage21 = TransportConfig.Linkage.keep(21, null, error);
            }
        }
        try {
            return (boolean)((CallSite)linkage21.get()).getTarget().invokeExact($configFile);
        }
        catch (Throwable thrown) {
            throw TransportConfig.Linkage.pass(thrown);
        }
    }
    
    private static MethodType objectToBooleanType() {
        return MethodType.methodType(Boolean.TYPE, Object.class);
    }
    
    /**
     * Slot 22 boxes the second presence flag for the trace log.
     */
    private static Boolean boxSecond(final boolean $puzzleFilePresent) {
        Linkage linkage22 = TransportConfig.Linkage.cells.get(22);
        if (linkage22 == null) {
            try {
                linkage22 = TransportConfig.Linkage.keep(22, TransportConfig.Linkage.site(bootstrapHandle$(), MethodHandles.lookup(), "", booleanToBooleanType(), ""), null);
            }
            catch (LinkageError error) {
                linkage22 = TransportConfig.Linkage.keep(22, null, error);
            }
        }
        try {
            return (Boolean)((CallSite)linkage22.get()).getTarget().invokeExact($puzzleFilePresent);
        }
        catch (Throwable thrown) {
            throw TransportConfig.Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 23 tests the key file for the trace log only; the deciding check is slot 25.
     */
    private static boolean testSecond(final Object $puzzleFile) {
        Linkage linkage23 = TransportConfig.Linkage.cells.get(23);
        if (linkage23 == null) {
            try {
                linkage23 = TransportConfig.Linkage.keep(23, TransportConfig.Linkage.site(bootstrapHandle$(), MethodHandles.lookup(), "", objectToBooleanType(), ""), null);
            }
            catch (LinkageError error) {
                linkage23 = TransportConfig.Linkage.keep(23, null, error);
            }
        }
        try {
            return (boolean)((CallSite)linkage23.get()).getTarget().invokeExact($puzzleFile);
        }
        catch (Throwable thrown) {
            throw TransportConfig.Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 24 is the check that decides whether getInstance goes on; false leads to
     * IllegalStateException.
     */
    private static boolean checkFirst(final Object $configFile) {
        Linkage linkage24 = TransportConfig.Linkage.cells.get(24);
        if (linkage24 == null) {
            try {
                linkage24 = TransportConfig.Linkage.keep(24, TransportConfig.Linkage.site(bootstrapHandle$(), MethodHandles.lookup(), "", objectToBooleanType(), ""), null);
            }
            catch (LinkageError error) {
                linkage24 = TransportConfig.Linkage.keep(24, null, error);
            }
        }
        try {
            return (boolean)((CallSite)linkage24.get()).getTarget().invokeExact($configFile);
        }
        catch (Throwable thrown) {
            throw TransportConfig.Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 25 checks the key file; it runs only when slot 24 returned true.
     */
    private static boolean checkSecond(final Object $puzzleFile) {
        Linkage linkage25 = TransportConfig.Linkage.cells.get(25);
        if (linkage25 == null) {
            try {
                linkage25 = TransportConfig.Linkage.keep(25, TransportConfig.Linkage.site(bootstrapHandle$(), MethodHandles.lookup(), "", objectToBooleanType(), ""), null);
            }
            catch (LinkageError error) {
                linkage25 = TransportConfig.Linkage.keep(25, null, error);
            }
        }
        try {
            return (boolean)((CallSite)linkage25.get()).getTarget().invokeExact($puzzleFile);
        }
        catch (Throwable thrown) {
            throw TransportConfig.Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 26 returns the instance through a call with no arguments.
     */
    private static TransportConfig instance() {
        Linkage linkage26 = TransportConfig.Linkage.cells.get(26);
        if (linkage26 == null) {
            try {
                linkage26 = TransportConfig.Linkage.keep(26, TransportConfig.Linkage.site(bootstrapHandle$(), MethodHandles.lookup(), "", noArgsToConfigType(), ""), null);
            }
            catch (LinkageError error) {
                linkage26 = TransportConfig.Linkage.keep(26, null, error);
            }
        }
        try {
            return (TransportConfig)((CallSite)linkage26.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw TransportConfig.Linkage.pass(thrown);
        }
    }
    
    /**
     * The return type is this class itself, so site() accepts only a target producing a
     * TransportConfig.
     */
    private static MethodType noArgsToConfigType() {
        return MethodType.methodType(TransportConfig.class, new Class[0]);
    }
    
    /**
     * One cell per call site: a stored value is a CallSite, or the bootstrap handle for slot 1,
     * and a stored error is the LinkageError met while linking.
     */
    private static final class Linkage {
        /**
         * Sized 27 to cover slots 0 to 26; a larger index would throw out of range.
         */
        static final AtomicReferenceArray<Linkage> cells;
        final Object value;
        final LinkageError error;
        
        static {
            cells = new AtomicReferenceArray<>(27);
        }
        
        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        /**
         * The compare-and-set lets only the first writer win; a thread that loses gets the
         * winner's entry, so racing threads share one call site, or one failure, per slot.
         */
        static Linkage keep(final int cellIndex, final Object value, final LinkageError error) {
            Linkage.cells.compareAndSet(cellIndex, null, new Linkage(value, error));
            return Linkage.cells.get(cellIndex);
        }
        
        /**
         * A failed link rethrows the same error object on every call, so the failure never clears
         * for the life of the class.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * args[2] is the site's MethodType; the check ensures invokeExact on the target will match
         * the helper's call shape.
         */
        static Object site(final MethodHandle mh, final Object... args) {
            try {
                final Object cs = mh.invokeWithArguments(args);
                if (!(cs instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)cs).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return cs;
            }
            catch (Error e) {
                // Errors, including BootstrapMethodError from bootstrap, pass unchanged so callers
                // can store them as LinkageError.
                throw e;
            }
            catch (Throwable ex) {
                // Any other throwable, checked or not, is wrapped so the failure is always a
                // LinkageError that keep can store.
                throw new BootstrapMethodError(ex);
            }
        }
        
        /**
         * Requires a handle with at least two parameters whose first is a Lookup; the result is
         * run through an identity handle for the class in args[2], which casts it and wraps a
         * mismatch as BootstrapMethodError.
         */
        static Object constant(final MethodHandle mh, final Object... args) {
            try {
                if (mh.type().parameterCount() < 2 || mh.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)args[2]).invoke(mh.invokeWithArguments(args));
            }
            catch (Error e) {
                throw e;
            }
            catch (Throwable ex) {
                throw new BootstrapMethodError(ex);
            }
        }
        
        /**
         * Maps a reflective failure to the matching LinkageError so it can be stored; a
         * LinkageError already held as the cause is reused as is.
         */
        static LinkageError failure(final ReflectiveOperationException cause) {
            if (cause.getCause() instanceof LinkageError) {
                return (LinkageError)cause.getCause();
            }
            // The fallback for reflective failures not matched below; the three tests are on
            // disjoint types, so at most one replaces it.
            LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) {
                error = new IllegalAccessError(cause.getMessage());
            }
            if (cause instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(cause.getMessage());
            }
            if (cause instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(cause.getMessage());
            }
            // The new error gets the underlying cause when there is one, otherwise the reflective
            // exception itself, keeping the original trace reachable.
            error.initCause((cause.getCause() == null) ? cause : cause.getCause());
            return error;
        }
        
        /**
         * Same erasure trick as rethrow: the invoked target's throwables leave each helper
         * unchanged whether checked or not.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable thrown) throws T {
            throw (T)thrown;
        }
    }
}
