/*
 * Sends one or more files as a multipart HTTP POST through Apache HttpClient and writes the
 * response body to a local file, with optional proxy and proxy credentials. The upload methods
 * call small private helpers that each read one slot of the shared CallSiteLink.cells array. On
 * first use a helper links its slot by running a bootstrap handle, and later calls reuse the
 * stored result. The bootstrap fx decodes a packed owner, name and descriptor, looks up the method
 * and wraps it in a ConstantCallSite. CallSiteLink stores each slot's outcome once, so concurrent
 * first calls agree on one result.
 */
package ru.branora.keytool.c;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.net.ssl.SSLContext;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpUploader {

    /**
     * Shared logger: the upload writes an error when a file cannot be read and a debug line with
     * the response status.
     */
    public static final Logger LOG = LoggerFactory.getLogger(HttpUploader.class);

    /**
     * Passes a fresh empty header map, so the header loop in the main overload sets nothing.
     */
    public static void upload(Map<String, File> files, String url, File bodyFile, ProxySettings proxySettings)
    {
        upload(files, url, bodyFile, new HashMap<>(), proxySettings);
    }

    /**
     * Both files and headers must be non-null because each is iterated with forEach. Any failure,
     * including checked I/O errors, leaves through rethrowUnchecked without being wrapped. An
     * existing bodyFile is overwritten.
     */
    public static void upload(Map<String, File> files, String url, File bodyFile, Map<String, String> headers, ProxySettings proxySettings)
    {
        // A new client is built on every call, so no connections are pooled between uploads.
        HttpClientBuilder builder = HttpClientBuilder.create();
        builder.setSslcontext(newSslContext());
        builder.setHostnameVerifier(new NoopHostnameVerifier());
        // With null settings the client connects directly, and a credentials provider is installed
        // only when usesAuth returns true.
        if (proxySettings != null) {
            builder.setProxy(toProxyHost(proxySettings));
            if (usesAuth(proxySettings))
                builder.setDefaultCredentialsProvider(credentialsOf(proxySettings));
        }

        // The response stream is read inside this block because closing the client also ends the
        // connection the stream depends on.
        try (CloseableHttpClient httpClient = builder.build()) {
            HttpPost httpPost = new HttpPost(url);
            // Each of the three timeouts is 300_000 ms, which is five minutes.
            RequestConfig config =
                    RequestConfig
                        .custom()
                        .setSocketTimeout(300_000)
                        .setConnectTimeout(300_000)
                        .setConnectionRequestTimeout(300_000)
                        .build();
            httpPost.setConfig(config);

            // setHeader replaces any earlier header with the same name, so map entries override
            // nothing the builder adds later.
            headers.forEach(httpPost::setHeader);
            MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
            // The map key becomes the form-part name. Each file is read wholly into memory before
            // sending, so a 200 MB file needs a 200 MB array.
            files.forEach((name, file) -> {
                try {
                    multipartEntityBuilder.addBinaryBody(
                            name, FileUtils.readFileToByteArray(file),
                            ContentType.APPLICATION_OCTET_STREAM, fileName(file)
                    );
                } catch (IOException e) {
                    // A read failure logs, prints a line to standard output, then throws
                    // IllegalStateException out of forEach. No request is sent in that case, and
                    // the outer catch rethrows the exception.
                    LOG.error(c$a.G(""), fileLabel(file));
                    printLine(System.out, builderToString(append(
                        appendText(new StringBuilder(c$a.G("")), fileNameOf(file)), c$a.G("")
                    )));
                    throw new IllegalStateException(e);
                }
            });
            // The entity is built only after every part has been added, because later additions
            // would not reach an entity that is already built.
            httpPost.setEntity(multipartEntityBuilder.build());
            // The status code does not decide what happens next: the body is copied to bodyFile
            // for any status.
            HttpResponse response = httpClient.execute(httpPost);
            // The status code is boxed through boxStatus so that it can be passed as a varargs
            // Object to the logger.
            LOG.debug(c$a.G(""),
                    response.getStatusLine().getProtocolVersion(), boxStatus(response.getStatusLine().getStatusCode()), response.getStatusLine().getReasonPhrase()
            );
            // FileOutputStream truncates bodyFile. Both streams close in reverse order when the
            // copy ends or fails.
            try (
                InputStream responseEntity = response.getEntity().getContent();
                FileOutputStream outputStream = new FileOutputStream(bodyFile)
            )
            {
                // Copies in buffered chunks, so the body is never held in memory as a whole.
                IOUtils.copy(responseEntity, outputStream);
            }
        }
        catch (Throwable e) {
            // Because rethrowUnchecked never returns, writing throw here satisfies the compiler
            // while the original Throwable passes through unchanged.
            throw rethrowUnchecked(e);
        }
    }

    // Invokedynamic bootstrap: decrypts the packed member reference and links it as a constant call site.
    @SuppressWarnings("unused")
    private static Object fx(Object methodHandles,
        Object keyRaw,
        Object methodType,
        Object methodRefRaw)
    {
        // Receives the lookup, a key, the expected call-site type and the packed reference, all
        // typed Object, as bootstrapType declares.
        MethodHandle methodHandle;
        try {
            // The key may arrive as a char[] or a String. Fewer than eight chars causes an index
            // error, which becomes a BootstrapMethodError.
            char[] key = keyRaw instanceof char[] ? (char[]) keyRaw : ((String) keyRaw).toCharArray();
            int s0 = 0, s1 = 0, s2 = 0, s3 = 0;
            int[] keyWords = new int[4];
            // Two chars form each 32-bit word, with the odd index in the high half: chars 0x0001
            // and 0x0002 give 0x00020001.
            keyWords[0] = key[1] << 16 | key[0];
            keyWords[1] = key[3] << 16 | key[2];
            keyWords[2] = key[5] << 16 | key[4];
            keyWords[3] = key[7] << 16 | key[6];
            char[] methodRef = methodRefRaw instanceof char[] ? (char[]) methodRefRaw : ((String) methodRefRaw).toCharArray();
            // The four state words start at zero and are never reset. They advance 48 rounds
            // before each block of eight chars, so every block is masked with new values.
            for (int i = 0, j = methodRef.length; i < j; i++) {
                if (i % 8 == 0) {
                    // Each round mixes in one key word plus the round number, cycling through the
                    // words: rounds 0, 4, 8 use word 0, and so on.
                    for (int round = 0; round <= 47; round++) {
                        int mix = keyWords[round % 4] + round;
                        s1 += s0 + (s0 << 6 ^ s0 >> 8) + mix;
                        s0 += s1 + (s1 << 6 ^ s1 >> 8) + mix;
                        s3 += s2 + (s2 << 6 ^ s2 >> 8) + mix;
                        s2 += s3 + (s3 << 6 ^ s3 >> 8) + mix;
                    }
                }
                // Even positions take the high half of a state word and odd positions take the
                // whole word. The compound ^= on a char keeps only the low 16 bits either way.
                switch (i % 8) {
                    case 0: methodRef[i] ^= s0 >> 16; break;
                    case 1: methodRef[i] ^= s1; break;
                    case 2: methodRef[i] ^= s2 >> 16; break;
                    case 3: methodRef[i] ^= s3; break;
                    case 4: methodRef[i] ^= s0 >> 16; break;
                    case 5: methodRef[i] ^= s1; break;
                    case 6: methodRef[i] ^= s2 >> 16; break;
                    case 7: methodRef[i] ^= s3; break;
                }
            }
            // Decoded layout: char 0 is a kind tag and char 1 is the owner length n, with the
            // owner in chars 2 to n+1. Char n+2 is the name length m and the name follows it. The
            // descriptor fills the rest. For n=5 and m=3 the name starts at 8 and the descriptor
            // at 11.
            Class<?> methodOwnerClass = Class.forName(String.valueOf(methodRef, 2, methodRef[1]));
            String methodName = String.valueOf(methodRef, methodRef[1] + 3, methodRef[methodRef[1] + 2]);
            // The descriptor is resolved with this class's loader, so every type it names must be
            // visible from that loader.
            MethodType mt = MethodType.fromMethodDescriptorString(String.valueOf(methodRef, methodRef[1] + methodRef[methodRef[1] + 2] + 3, methodRef.length - (methodRef[1] + methodRef[methodRef[1] + 2] + 3)), HttpUploader.class.getClassLoader());
            // Tag 0xb8 selects a static lookup, and every other tag selects a virtual one, whose
            // handle takes the receiver as its first argument.
            switch (methodRef[0]) {
                case 0xb8: methodHandle = ((MethodHandles.Lookup) methodHandles).findStatic(methodOwnerClass, methodName, mt); break;
                default: methodHandle = ((MethodHandles.Lookup) methodHandles).findVirtual(methodOwnerClass, methodName, mt); break;
            }
            // Adapting to the requested type lets the exact-type check in CallSiteLink.link
            // succeed.
            methodHandle = methodHandle.asType((MethodType) methodType);
        } catch (Exception ex) {
            // Any lookup or decoding failure is reported as a BootstrapMethodError without a
            // cause.
            throw new BootstrapMethodError();
        }
        return new ConstantCallSite(methodHandle);
    }

    /**
     * Slot 0 follows the pattern every helper uses: read the cell and, if it is empty, link and
     * store the outcome, including a failure. Later calls then rethrow the same LinkageError
     * instead of linking again.
     */
    private static SSLContext newSslContext()
    {
        CallSiteLink linked = CallSiteLink.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLink.keep(0, CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), "", sslContextType(), ""), null);
            } catch (LinkageError e) {
                linked = CallSiteLink.keep(0, null, e);
            }
        }
        try {
            // invokeExact needs the cast and the empty argument list to match sslContextType
            // exactly, or it throws WrongMethodTypeException.
            return (SSLContext) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) { throw CallSiteLink.passThrough(t); }
    }

    /**
     * Slot 1 holds the bootstrap handle that the other slots pass to CallSiteLink.link.
     */
    private static MethodHandle bootstrapHandle()
    {
        CallSiteLink linked = CallSiteLink.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLink.keep(1, MethodHandles.lookup().findStatic(HttpUploader.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                // Reflective lookup failures are converted so that the cell can store them as a
                // LinkageError.
                linked = CallSiteLink.keep(1, null, CallSiteLink.toLinkageError(e));
            } catch (LinkageError e) {
                linked = CallSiteLink.keep(1, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Four Object parameters returning Object, the same shape as fx's declaration.
     */
    private static MethodType bootstrapType() {return MethodType.methodType(Object.class, new Class<?>[] {Object.class, Object.class, Object.class, Object.class});}

    private static MethodType sslContextType() {return MethodType.methodType(SSLContext.class, new Class<?>[] {});}

    /**
     * The parameter is declared Object so that the exact call matches hostType, which is
     * (Object)HttpHost.
     */
    private static HttpHost toProxyHost(Object dc)
    {
        CallSiteLink linked = CallSiteLink.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLink.keep(2, CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), "", hostType(), ""), null);
            } catch (LinkageError e) {
                linked = CallSiteLink.keep(2, null, e);
            }
        }
        try {
            return (HttpHost) ((CallSite) linked.get()).getTarget().invokeExact(dc);
        } catch (Throwable t) { throw CallSiteLink.passThrough(t); }
    }

    private static MethodType hostType() {return MethodType.methodType(HttpHost.class, new Class<?>[] {Object.class});}

    /**
     * The primitive boolean cast keeps the exact call matching booleanType.
     */
    private static boolean usesAuth(Object dc)
    {
        CallSiteLink linked = CallSiteLink.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLink.keep(3, CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), "", booleanType(), ""), null);
            } catch (LinkageError e) {
                linked = CallSiteLink.keep(3, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(dc);
        } catch (Throwable t) { throw CallSiteLink.passThrough(t); }
    }

    private static MethodType booleanType() {return MethodType.methodType(boolean.class, new Class<?>[] {Object.class});}

    private static CredentialsProvider credentialsOf(Object dc)
    {
        CallSiteLink linked = CallSiteLink.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLink.keep(4, CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), "", credentialsType(), ""), null);
            } catch (LinkageError e) {
                linked = CallSiteLink.keep(4, null, e);
            }
        }
        try {
            return (CredentialsProvider) ((CallSite) linked.get()).getTarget().invokeExact(dc);
        } catch (Throwable t) { throw CallSiteLink.passThrough(t); }
    }

    private static MethodType credentialsType() {return MethodType.methodType(CredentialsProvider.class, new Class<?>[] {Object.class});}

    /**
     * Slots 5, 6, 8 and 11 share stringType but have separate cells, so each one is linked
     * independently.
     */
    private static String fileName(Object file)
    {
        CallSiteLink linked = CallSiteLink.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLink.keep(5, CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
            } catch (LinkageError e) {
                linked = CallSiteLink.keep(5, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(file);
        } catch (Throwable t) { throw CallSiteLink.passThrough(t); }
    }

    private static MethodType stringType() {return MethodType.methodType(String.class, new Class<?>[] {Object.class});}

    private static String fileLabel(Object file)
    {
        CallSiteLink linked = CallSiteLink.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLink.keep(6, CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
            } catch (LinkageError e) {
                linked = CallSiteLink.keep(6, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(file);
        } catch (Throwable t) { throw CallSiteLink.passThrough(t); }
    }

    /**
     * No cast is used because the exact call must return void to match voidPairType.
     */
    private static void printLine(Object out, Object msg)
    {
        CallSiteLink linked = CallSiteLink.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLink.keep(7, CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), "", voidPairType(), ""), null);
            } catch (LinkageError e) {
                linked = CallSiteLink.keep(7, null, e);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(out, msg);
        } catch (Throwable t) { throw CallSiteLink.passThrough(t); }
    }

    private static MethodType voidPairType() {return MethodType.methodType(void.class, new Class<?>[] {Object.class, Object.class});}

    private static String builderToString(Object builder)
    {
        CallSiteLink linked = CallSiteLink.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLink.keep(8, CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
            } catch (LinkageError e) {
                linked = CallSiteLink.keep(8, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable t) { throw CallSiteLink.passThrough(t); }
    }

    /**
     * Slots 9 and 10 share builderPairType but are linked separately.
     */
    private static StringBuilder append(Object builder, Object text)
    {
        CallSiteLink linked = CallSiteLink.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLink.keep(9, CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), "", builderPairType(), ""), null);
            } catch (LinkageError e) {
                linked = CallSiteLink.keep(9, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable t) { throw CallSiteLink.passThrough(t); }
    }

    private static MethodType builderPairType() {return MethodType.methodType(StringBuilder.class, new Class<?>[] {Object.class, Object.class});}

    private static StringBuilder appendText(Object builder, Object text)
    {
        CallSiteLink linked = CallSiteLink.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteLink.keep(10, CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), "", builderPairType(), ""), null);
            } catch (LinkageError e) {
                linked = CallSiteLink.keep(10, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable t) { throw CallSiteLink.passThrough(t); }
    }

    private static String fileNameOf(Object file)
    {
        CallSiteLink linked = CallSiteLink.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteLink.keep(11, CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
            } catch (LinkageError e) {
                linked = CallSiteLink.keep(11, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(file);
        } catch (Throwable t) { throw CallSiteLink.passThrough(t); }
    }

    /**
     * The int parameter must stay primitive to match boxType exactly.
     */
    private static Integer boxStatus(int v)
    {
        CallSiteLink linked = CallSiteLink.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteLink.keep(12, CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), "", boxType(), ""), null);
            } catch (LinkageError e) {
                linked = CallSiteLink.keep(12, null, e);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(v);
        } catch (Throwable t) { throw CallSiteLink.passThrough(t); }
    }

    private static MethodType boxType() {return MethodType.methodType(Integer.class, new Class<?>[] {int.class});}

    /**
     * The unchecked cast to T lets a checked Throwable be thrown from a method that declares no
     * checked exceptions.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable th) throws T
    {
        throw (T) th;
    }

    /**
     * Holds either a linked value or the LinkageError from a failed link, never replaced once
     * stored.
     */
    private static final class CallSiteLink
    {
        /**
         * Has 22 slots, of which the helpers here use 0 to 12.
         */
        static final AtomicReferenceArray<CallSiteLink> cells = new AtomicReferenceArray<> (22);
        final Object value;
        final LinkageError error;

        CallSiteLink(Object value, LinkageError error)
        {
            this.value = value;
            this.error = error;
        }

        static CallSiteLink keep(int slot, Object value, LinkageError error)
        {
            // The first writer wins, so a thread that loses a race discards its own result and
            // returns the stored one. All callers therefore share one call site per slot.
            cells.compareAndSet(slot, null, new CallSiteLink(value, error));
            return cells.get(slot);
        }

        Object get()
        {
            if (error != null) {
                // A stored failure is rethrown on every access, not only the first.
                throw error;
            }

            return value;
        }

        static Object link(MethodHandle bootstrap, Object ... args)
        {
            try {
                // The arguments are the lookup, a name, the expected type and the packed
                // reference. args[2] must be the MethodType the caller will invoke with.
                Object result = bootstrap.invokeWithArguments(args);

                if (!(result instanceof CallSite))
                    throw new ClassCastException();

                // The exact match is required because the helpers call the target with
                // invokeExact.
                if (!((CallSite) result).getTarget().type().equals(args[2]))
                    throw new WrongMethodTypeException();

                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object linkConstant(MethodHandle bootstrap, Object ... args)
        {
            try {
                // Requires at least two parameters with a Lookup first.
                if (
                    (bootstrap.type().parameterCount() < 2) ||
                    (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                ) {
                    throw new BootstrapMethodError();
                }

                // The identity handle for args[2] casts the bootstrap result to that class and
                // fails if the result does not fit it.
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * The cause is returned directly when it is already a LinkageError. Otherwise the later
         * instanceof checks override the default IncompatibleClassChangeError.
         */
        static LinkageError toLinkageError(ReflectiveOperationException e)
        {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }

            LinkageError error = new IncompatibleClassChangeError(e.getMessage());

            if (e instanceof IllegalAccessException) {
                error = new IllegalAccessError(e.getMessage());
            }

            if (e instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(e.getMessage());
            }

            if (e instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(e.getMessage());
            }

            // The cause is set to the inner cause when there is one, otherwise to the reflective
            // exception itself.
            error.initCause((e.getCause() == null) ? e : e.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as rethrowUnchecked, for the helpers' invokeExact failures.
         */
        static <T extends Throwable> RuntimeException passThrough(Throwable t) throws T
        {
            throw (T) t;
        }
    }
}
