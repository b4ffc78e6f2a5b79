/*
 * Sends HTTP POST requests with Apache HttpClient (a file or a text as one multipart part, or a
 * request prepared by buildPost) and returns each response body read as UTF-8 text. It also turns
 * proxy host, port and credential settings into HttpClient route and credential objects, or into a
 * ProxyInfo. Much of the work is handed to private helpers, each owning one slot of the
 * CallSiteLinkage cache. On its first call a helper links a call site through bootstrap, which
 * finds the target method from an encoded argument; later calls reuse that site or rethrow the
 * cached linkage error. Each of the three request methods builds its own client, closes it before
 * returning, and rethrows any failure, checked or not, unchanged through rethrow.
 */
package es.zensavia.archive;

import es.zensavia.transport.monitoring.util.TextDecoder;

import es.zensavia.transport.StringDecoder;

import ru.branora.keytool.c.ProxySettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.net.ssl.SSLContext;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.DefaultProxyRoutePlanner;
import org.jivesoftware.smack.proxy.ProxyInfo;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MultipartClient {

    /**
     * Shared static logger: execute writes the request URI and the full response body at debug
     * level, buildPost logs its inputs, and applySettings reports proxy settings at info level.
     */
    public static final Logger logger = LoggerFactory.getLogger(MultipartClient.class);

    /**
     * Posts the file's whole content as one binary part named paramName, with the given fileName
     * and an octet-stream type, and returns the response body as UTF-8 text. The request goes
     * through the proxy from loadProxySettings when one is configured. A missing or unreadable
     * file surfaces as the original IOException, not wrapped, because the outer catch sends every
     * throwable through rethrow.
     */
    public static String uploadFile(File file, String uploadUrl, String paramName, String fileName) {
        try {
            HttpClientBuilder clientBuilder = HttpClientBuilder.create();
            // The SSL context comes from the slot 0 helper; if linking that slot failed, the
            // cached LinkageError is thrown here on this call and on every later one.
            clientBuilder.setSslcontext(createSslContext());

            // Null means host or port was blank, and the client then connects directly. Only the
            // route planner is taken from the settings here; no credentials provider is set on
            // this builder.
            ProxySettings batch = loadProxySettings();
            if( batch != null ) {
                // The slot 2 helper turns the settings object into the proxy host, and the route
                // planner then routes every request of this client through it.
                HttpHost proxy = toHttpHost(batch);
                DefaultProxyRoutePlanner routePlanner = new DefaultProxyRoutePlanner(proxy);
                clientBuilder.setRoutePlanner(routePlanner);
            }

            // The builder is read at build time, so any setting must be applied above this line to
            // affect the client.
            CloseableHttpClient client = clientBuilder.build();
            String responseData;
            try {
                HttpPost post = new HttpPost(uploadUrl);
                // RequestConfig.DEFAULT leaves the connect, request and socket timeouts undefined
                // (-1), so this config sets no timeout of its own.
                post.setConfig(RequestConfig.DEFAULT);
                MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                // The whole file is read into a byte array before the request is sent, so memory
                // use grows with file size; try-with-resources closes the file stream before the
                // upload starts.
                try (FileInputStream fileStream = new FileInputStream( file )) {
                    builder.addBinaryBody(paramName, IOUtils.toByteArray(fileStream),
                            ContentType.APPLICATION_OCTET_STREAM, fileName);
                }
                HttpEntity entity = builder.build();
                post.setEntity(entity);
                // The status code is never checked: whatever body the server returns, including an
                // error page, becomes the result.
                HttpResponse response = client.execute(post);
                HttpEntity responseEntity = response.getEntity();
                InputStream responseStream = responseEntity.getContent();
                // Closes the stream like try-with-resources, keeping a close failure as suppressed
                Throwable primary = null;
                try {
                    try {
                        // The body is decoded as UTF-8 whatever charset the response declares.
                        responseData = IOUtils.toString(responseStream, StandardCharsets.UTF_8);
                    } catch (Throwable readError) {
                        // Recording the read failure lets the outer handler attach a later failure
                        // from the stream helper to it instead of replacing it.
                        primary = readError;
                        throw readError;
                    }
                } catch (Throwable readError) {
                    if (responseStream != null) {
                        if (primary != null) {
                            try {
                                // The stream goes to the slot 3 helper; if that throws, the slot 4
                                // helper receives the read failure and the new throwable, and the
                                // read failure is still what gets rethrown below.
                                closeStream(responseStream);
                            } catch (Throwable closeError) {
                                addSuppressed(primary, closeError);
                            }
                        } else {
                            closeStreamAgain(responseStream);
                        }
                    }
                    // Rethrows the read failure itself, so the caller sees the first problem
                    // rather than one raised while handling the stream.
                    throw readError;
                }
                if (responseStream != null) {
                    // On the success path the stream goes to the slot 6 helper; if that throws,
                    // the failure propagates and the body already read is not returned.
                    closeStreamFinal(responseStream);
                }
            } finally {
                // Runs on every path. If close itself throws, that throwable leaves the method in
                // place of any earlier one, as Java finally semantics dictate.
                client.close();
            }
            return responseData;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Works like uploadFile but sends content as an in-memory part with a TEXT_PLAIN type. Its SSL
     * context comes from its own slot (7), no proxy is configured, and no RequestConfig is set on
     * the request.
     */
    public static String uploadText(String content, String uploadUrl, String paramName, String fileName) {
        try {
            HttpClientBuilder clientBuilder = HttpClientBuilder.create();
            // Slot 7 is linked on its own, separately from slot 0, so a linkage failure in one
            // slot does not affect the other.
            clientBuilder.setSslcontext(createSslContextAgain());

            CloseableHttpClient client = clientBuilder.build();
            String responseData;
            try {
                HttpPost post = new HttpPost(uploadUrl);
                MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                // The slot 8 helper converts the text to bytes using a decoded charset name. Its
                // Object result is cast to byte[], so any other result type fails with
                // ClassCastException before the request is built.
                builder.addBinaryBody(paramName, (byte[]) toBytes(content, StringDecoder.decode("")),
                        ContentType.TEXT_PLAIN, fileName);
                HttpEntity entity = builder.build();
                post.setEntity(entity);
                HttpResponse response = client.execute(post);
                HttpEntity responseEntity = response.getEntity();
                InputStream responseStream = responseEntity.getContent();
                // Same read-then-hand-off handling as uploadFile, but with this method's own
                // slots: 9 and 10 when reading fails, 12 on success.
                Throwable primary = null;
                try {
                    try {
                        responseData = IOUtils.toString(responseStream, StandardCharsets.UTF_8);
                    } catch (Throwable readError) {
                        primary = readError;
                        throw readError;
                    }
                } catch (Throwable readError) {
                    if (responseStream != null) {
                        if (primary != null) {
                            try {
                                closeStreamQuiet(responseStream);
                            } catch (Throwable closeError) {
                                addSuppressedAgain(primary, closeError);
                            }
                        } else {
                            closeStreamLast(responseStream);
                        }
                    }
                    throw readError;
                }
                if (responseStream != null) {
                    closeStreamTail(responseStream);
                }
            } finally {
                // The client is closed on every path, whether the request succeeds or fails.
                client.close();
            }
            return responseData;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Sends a request built by the caller, for example by buildPost, and returns its body as UTF-8
     * text. With non-null settings, the proxy from slot 13 is set on the builder. When slot 14
     * also returns true, the provider from slot 15 becomes the default credentials provider. A
     * null batch means a direct connection. The request's own config is used as given.
     */
    public static String execute(HttpPost httpPost, ProxySettings batch) {
        try {
            logger.debug(TextDecoder.decode(""));

            HttpClientBuilder builder = HttpClientBuilder.create();
            if( batch != null ) {
                builder.setProxy( toHttpHostFromBatch(batch) );
                if( requiresCredentials( batch ) ) {
                    builder.setDefaultCredentialsProvider( credentialsProvider(batch) );
                }
            }

            CloseableHttpClient client = builder.build();
            // primary records a failure from the request block, so that a failure while closing
            // the client is attached to it through slot 21 rather than replacing it.
            Throwable primary = null;
            String responseData;
            try {
                try {
                    // The URI is converted by the slot 16 helper before the logger checks the
                    // debug level, so that helper runs on every call even when debug logging is
                    // off.
                    logger.debug(TextDecoder.decode(""), uriString(httpPost.getURI()));

                    HttpResponse response = client.execute(httpPost);

                    HttpEntity responseEntity = response.getEntity();

                    InputStream responseStream = responseEntity.getContent();
                    // readFailure plays the same role for the response stream that primary plays
                    // for the client: slots 17 and 18 handle a read failure, and slot 20 handles
                    // success.
                    Throwable readFailure = null;
                    try {
                        try {
                            responseData = IOUtils.toString(responseStream, StandardCharsets.UTF_8);
                        } catch (Throwable readError) {
                            readFailure = readError;
                            throw readError;
                        }
                    } catch (Throwable readError) {
                        if (responseStream != null) {
                            if (readFailure != null) {
                                try {
                                    closeStreamAfter(responseStream);
                                } catch (Throwable closeError) {
                                    addSuppressedLater(readFailure, closeError);
                                }
                            } else {
                                closeStreamEnd(responseStream);
                            }
                        }
                        throw readError;
                    }
                    if (responseStream != null) {
                        // If the slot 20 helper throws here, the failure is caught below as a
                        // request failure and the client is still closed.
                        closeStreamDone(responseStream);
                    }
                } catch (Throwable requestError) {
                    // Any failure from sending, reading or handling the stream is recorded before
                    // it propagates to the client-closing handler.
                    primary = requestError;
                    throw requestError;
                }
            } catch (Throwable requestError) {
                if (client != null) {
                    if (primary != null) {
                        try {
                            client.close();
                        } catch (Throwable closeError) {
                            // A failure while closing the client is handed to slot 21 with the
                            // original failure, which stays the one rethrown.
                            addSuppressedClient(primary, closeError);
                        }
                    } else {
                        client.close();
                    }
                }
                throw requestError;
            }
            if (client != null) {
                // Close on the success path; if it throws, the failure propagates and the response
                // is neither logged nor returned.
                client.close();
            }
            // Logs the URI (through slot 22) and the entire response body at debug level.
            logger.debug(TextDecoder.decode(""), uriStringAgain(httpPost.getURI()), responseData);
            return responseData;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Builds a POST to uri but does not send it; pass the result to execute. Each header entry
     * becomes a request header and each parameter becomes one text part of a multipart body. Null
     * maps throw NullPointerException at the stream calls. Empty maps give a request with no extra
     * headers and a multipart body with no parts.
     */
    public static HttpPost buildPost(Map<String, String> parameters, Map<String, String> headers, String uri) {

        // Logs both maps in full through their toString at debug level.
        logger.debug(StringDecoder.decode(""), parameters, headers, uri);

        // setHeader in the loop below replaces any earlier header of the same name, so each map
        // key yields exactly one header.
        HttpPost httpPost = new HttpPost( uri );

        // Add headers
        headers.entrySet().stream()
                .forEach(stringStringEntry -> httpPost.setHeader(stringStringEntry.getKey(), stringStringEntry.getValue())
                );
        // Add parameters
        MultipartEntityBuilder meb = MultipartEntityBuilder.create();
        // Each value gets a content type built from a decoded MIME type name plus UTF-8, so
        // non-ASCII values are sent as UTF-8 bytes; parts follow the map's iteration order.
        parameters.entrySet().stream().forEach(stringStringEntry -> {
                    meb.addTextBody(stringStringEntry.getKey(),
                            stringStringEntry.getValue(),
                            ContentType.create(StringDecoder.decode(""), StandardCharsets.UTF_8)
                    );
                }
        );
        // The entity is built once, after every part has been added; parts added to the builder
        // later would not reach this request.
        httpPost.setEntity(meb.build());
        return httpPost;
    }

    /**
     * Builds proxy settings from four values returned by slots 23, 24, 26 and 27, each looked up
     * with a decoded key. Returns null unless host and port are both non-blank. Credentials are
     * added only when user and password are both non-blank, so a user without a password gives an
     * unauthenticated proxy.
     */
    public static ProxySettings loadProxySettings() {

        String proxyHost = proxyHostSetting(StringDecoder.decode(""));

        String proxyPort = proxyPortSetting(StringDecoder.decode(""));

        if( StringUtils.isNotBlank( proxyHost ) && StringUtils.isNotBlank( proxyPort ) ) {

            // The slot 25 helper converts the port text. For example, host h with port text 3128
            // gives an HttpHost for h on port 3128 with no scheme given, which HttpHost treats as
            // http.
            HttpHost httpHost = new HttpHost( proxyHost, parsePort(proxyPort) );
            ProxySettings batch = new ProxySettings();
            batch.setProxyHost( httpHost );

            String proxyUser = proxyUserSetting(StringDecoder.decode(""));
            String proxyPassword = proxyPasswordSetting(StringDecoder.decode(""));

            if( StringUtils.isNotBlank( proxyUser ) && StringUtils.isNotBlank( proxyPassword ) ) {
                // The credentials are scoped to an AuthScope for exactly this proxy host and port,
                // so they are offered only to that host.
                CredentialsProvider credsProvider = new BasicCredentialsProvider();
                credsProvider.setCredentials(
                        new AuthScope( httpHost ),
                        new UsernamePasswordCredentials( proxyUser, proxyPassword )
                );
                // The slot 28 helper attaches the provider to the settings object; execute later
                // asks slots 14 and 15 whether such credentials are present and reads them back.
                attachCredentials(batch, credsProvider);
            }

            return batch;
        }

        // Null tells uploadFile to skip the route planner and connect directly.
        return null;
    }

    /**
     * Reads proxy host, port, user and password from props through slots 29 to 32, each with a
     * decoded key. Nothing happens unless host and port are both non-empty. Unlike
     * loadProxySettings, this uses isEmpty, so a value of only spaces passes. The slot 33 to 36
     * helpers each get a decoded key with the host or port, and their String results are
     * discarded.
     */
    public static void applySettings(final Properties props) {

        String proxyHostProp = readHostProperty(props, StringDecoder.decode(""));
        String proxyPortProp = readPortProperty(props, StringDecoder.decode(""));
        String proxyUserProp = readUserProperty(props, StringDecoder.decode(""));
        String proxyPasswordProp = readPasswordProperty(props, StringDecoder.decode(""));

        if (!StringUtils.isEmpty(proxyHostProp) && !StringUtils.isEmpty(proxyPortProp)) {
            // Reports the host and port at info level before they are handed to the helpers below.
            logger.info(StringDecoder.decode(""),
                    proxyHostProp, proxyPortProp);

            logHost(StringDecoder.decode(""), proxyHostProp);
            logPort(StringDecoder.decode(""), proxyPortProp);
            logHostDetail(StringDecoder.decode(""), proxyHostProp);
            logPortDetail(StringDecoder.decode(""), proxyPortProp);

            // Both user and password must be non-empty; then slots 37 and 38 receive them, and
            // slot 39 receives a new Credentials object holding both.
            if (!StringUtils.isEmpty(proxyUserProp) && !StringUtils.isEmpty(proxyPasswordProp)) {
                logUser(StringDecoder.decode(""), proxyUserProp);
                logPassword(StringDecoder.decode(""), proxyPasswordProp);
                logger.info(StringDecoder.decode(""));
                storeCredentials(new Credentials(proxyUserProp, proxyPasswordProp));
            }
        }
    }

    /**
     * Uses the supplied property to extract proxy information. Both the host and a numeric port must be specified,
     * while the username and password for authentication is optional.
     *
     * @param props A reference to the properties required to extract the proxy data.
     * @return The proxy information, or no proxy when host or port is missing.
     */
    public static ProxyInfo toProxyInfo(final Properties props) {

        // These defaults stay in place when props is null, so the host check below fails and the
        // no-proxy result is returned.
        String proxyHost = "";
        String proxyPort = "";
        String proxyUsername = "";
        String proxyPassword = "";

        if (props != null) {
            // The four values come from slots 40 to 43, each looked up with a decoded key.
            proxyHost = readProxyHostProperty(props, TextDecoder.decode(""));
            proxyPort = readProxyPortProperty(props, TextDecoder.decode(""));
            proxyUsername = readProxyUserProperty(props, TextDecoder.decode(""));
            proxyPassword = readProxyPasswordProperty(props, TextDecoder.decode(""));
        }
        // StringUtils.isNumeric accepts digits only, so port text 8080 passes while -1, 80a or a
        // leading space give the no-proxy result. The text is converted by slot 45 and unboxed by
        // slot 44, then an HTTP ProxyInfo is built with the username and password as read.
        if (!StringUtils.isEmpty(proxyHost) && !StringUtils.isEmpty(proxyPort) && StringUtils.isNumeric(proxyPort)) {
            return new ProxyInfo(ProxyInfo.ProxyType.HTTP, proxyHost, unboxInt(parseInteger(proxyPort)), proxyUsername, proxyPassword);
        } else {
            return ProxyInfo.forNoProxy();
        }
    }

// -----------------------------------------------------------------------------------------------------------------------------------------

    // Links a call site: decodes owner class, method name and descriptor from the encoded argument,
    // keyed by the name argument, and binds the resolved method as a constant call site.
    private static Object bootstrap(Object lookup, Object name, Object type, Object encoded) {
        // The loop body runs at most once: attempt is set to 2 first, so the continue in the catch
        // ends the loop and reaches the BootstrapMethodError below.
        int attempt = 0;
        while (attempt == 0) {
            MethodHandle handle;
            try {
                // Setting attempt before any work means any exception later in this block ends
                // linking, with no retry.
                attempt = 2;
                int state0 = 0;
                int state1 = 0;
                int state2 = 0;
                int state3 = 0;
                // Four 32-bit words, built from the first eight characters of the name argument,
                // seed the keystream; a name shorter than eight characters throws an index
                // exception, and linking fails.
                int[] key = new int[4];
                char[] keyChars;
                try {
                    // The name may arrive as a char array or as a String; the ClassCastException
                    // from the cast selects the String path.
                    keyChars = (char[]) name;
                } catch (Exception e) {
                    keyChars = ((String) name).toCharArray();
                }
                // Each key word packs two characters, the higher index in the upper 16 bits. For
                // example, characters 0x61 at index 0 and 0x62 at index 1 give key[0] =
                // 0x00620061.
                key[0] = keyChars[1] << 16 | keyChars[0];
                key[1] = keyChars[3] << 16 | keyChars[2];
                key[2] = keyChars[5] << 16 | keyChars[4];
                key[3] = keyChars[7] << 16 | keyChars[6];
                char[] chars;
                try {
                    // The encoded argument is accepted the same two ways as the name. The array is
                    // decoded in place, so a char array passed in is changed by this call.
                    chars = (char[]) encoded;
                } catch (Exception e) {
                    chars = ((String) encoded).toCharArray();
                }
                int length = chars.length;
                for (int index = 0; index < length; index++) {
                    // The four state words are advanced by 48 rounds at the start of each block of
                    // eight characters and carry over between blocks, so the same key always
                    // yields the same keystream.
                    if (index % 8 == 0) {
                        for (int round = 0; round <= 47; round++) {
                            // Each round mixes one state word into its partner with shifts and the
                            // round's key word plus the round number; the int arithmetic wraps on
                            // overflow, which the keystream depends on.
                            state1 += state0 + (state0 << 6 ^ state0 >> 8) + (key[round % 4] + round);
                            state0 += state1 + (state1 << 6 ^ state1 >> 8) + (key[round % 4] + round);
                            state3 += state2 + (state2 << 6 ^ state2 >> 8) + (key[round % 4] + round);
                            state2 += state3 + (state3 << 6 ^ state3 >> 8) + (key[round % 4] + round);
                        }
                    }
                    // Within a block the state does not change, so positions 0 and 4, 1 and 5, 2
                    // and 6, and 3 and 7 are each XORed with the same 16-bit value.
                    switch (index % 8) {
                        case 0:
                            // Even positions use the upper 16 bits of state0 or state2 (shifted
                            // down); odd positions use the lower 16 bits of state1 or state3, kept
                            // by the char cast.
                            chars[index] = (char) (state0 >> 16 ^ chars[index]);
                            break;
                        case 1:
                            chars[index] = (char) (state1 ^ chars[index]);
                            break;
                        case 2:
                            chars[index] = (char) (state2 >> 16 ^ chars[index]);
                            break;
                        case 3:
                            chars[index] = (char) (state3 ^ chars[index]);
                            break;
                        case 4:
                            chars[index] = (char) (state0 >> 16 ^ chars[index]);
                            break;
                        case 5:
                            chars[index] = (char) (state1 ^ chars[index]);
                            break;
                        case 6:
                            chars[index] = (char) (state2 >> 16 ^ chars[index]);
                            break;
                        case 7:
                            chars[index] = (char) (state3 ^ chars[index]);
                            break;
                        default:
                            break;
                    }
                }
                // Decoded layout: chars[0] selects the lookup kind, chars[1] is the owner class
                // name's length, and the name starts at index 2. With chars[1] = 5, the owner name
                // occupies indexes 2 to 6 and index 7 holds the method name's length.
                Class<?> owner = Class.forName(new String(chars, 2, chars[1]));
                MethodHandle resolved;
                // Only one selector value leads to findStatic; every other value is treated as a
                // virtual method lookup.
                switch (chars[0]) {
                    case '\u00b8': // invokestatic
                        // Continuing the example, a method name length of 4 puts the name at
                        // indexes 8 to 11, and the descriptor starts at 5 + 4 + 3 = 12 and runs to
                        // the end of the array.
                        resolved = ((MethodHandles.Lookup) lookup)
                                .findStatic(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]),
                                MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3,
                                chars.length - (chars[1] + chars[chars[1] + 2] + 3)), MultipartClient.class.getClassLoader()));
                        break;
                    default:
                        resolved = ((MethodHandles.Lookup) lookup)
                                .findVirtual(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]),
                                MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3,
                                chars.length - (chars[1] + chars[chars[1] + 2] + 3)), MultipartClient.class.getClassLoader()));
                        break;
                }
                // asType adapts the found method to the call site's type, for example
                // (Object)String, and throws when no such conversion exists, which also ends
                // linking.
                handle = resolved.asType((MethodType) type);
            } catch (Exception e) {
                continue;
            }
            // A constant call site fixes the target for good, so every later call through the
            // cached site reaches the same method.
            return new ConstantCallSite(handle);
        }
        // Reached only after a failure; the original exception is not kept as the cause.
        throw new BootstrapMethodError();
    }

    /**
     * Throws x unchanged. Because T is erased, a checked exception passes through without being
     * declared or wrapped. The RuntimeException return type is never produced; it only lets
     * callers write throw rethrow(x) so the compiler sees that path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
        throw (T)x;
    }

    /**
     * Slot 0. On first use it links a call site of type ()SSLContext by invoking the bootstrap
     * handle with this class's lookup, a name and an encoded argument, then caches it. A
     * LinkageError from linking is cached instead, so every later call throws that same error. If
     * threads race, keep stores only the first result and all of them use it.
     */
    private static SSLContext createSslContext() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgSslContextType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's symbolic type, here ()SSLContext, set by the cast and
            // the empty argument list, to match the site exactly. CallSiteLinkage.site has already
            // checked that, and changing the cast would give WrongMethodTypeException.
            return (SSLContext) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            // pass rethrows whatever the target threw unchanged, checked exceptions included.
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 1 caches a handle to a static method of this class with bootstrap's type. If it fails,
     * that error is thrown to every helper still linking, and each helper then caches it in its
     * own slot as well.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(MultipartClient.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures become the matching LinkageError so that the cache can hold
                // them; the other slots catch only LinkageError.
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Four Object parameters and an Object result: lookup, name, type and encoded argument,
     * matching bootstrap's signature.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, Object.class, Object.class, Object.class, Object.class);
    }

    /**
     * The expected site type for slots 0 and 7; site rejects a linked target of any other type.
     */
    private static MethodType noArgSslContextType() {
        return MethodType.methodType(SSLContext.class);
    }

    /**
     * Slot 2: links a site of type (Object)HttpHost and passes the settings object from uploadFile
     * straight to its target.
     */
    private static HttpHost toHttpHost(Object batch) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToHttpHostType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (HttpHost) ((CallSite) linked.get()).getTarget().invokeExact(batch);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Call type shared by slots 2 and 13.
     */
    private static MethodType objectToHttpHostType() {
        return MethodType.methodType(HttpHost.class, Object.class);
    }

    /**
     * Slot 3: links a site of type (Object)void and passes the response stream to it when reading
     * in uploadFile has failed.
     */
    private static void closeStream(Object resource) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToVoidType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(resource);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Call type for every single-argument void slot: 3, 5, 6, 9, 11, 12, 17, 19, 20 and 39.
     */
    private static MethodType objectToVoidType() {
        return MethodType.methodType(void.class, Object.class);
    }

    /**
     * Slot 4: receives uploadFile's read failure first and the later failure second, and passes
     * both to its target in that order.
     */
    private static void addSuppressed(Object primary, Object suppressed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToVoidType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(primary, suppressed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Call type for the two-argument void slots 4, 10, 18, 21 and 28.
     */
    private static MethodType twoObjectsToVoidType() {
        return MethodType.methodType(void.class, Object.class, Object.class);
    }

    /**
     * Slot 5: same call type as slot 3, but it is reached only through the branch where no read
     * failure was recorded.
     */
    private static void closeStreamAgain(Object resource) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToVoidType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(resource);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 6: receives the response stream on uploadFile's success path, after the whole body has
     * been read.
     */
    private static void closeStreamFinal(Object resource) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(6,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToVoidType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(resource);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 7: same ()SSLContext type as slot 0, but linked and cached separately for uploadText.
     */
    private static SSLContext createSslContextAgain() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(7,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgSslContextType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (SSLContext) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 8: takes the text and a charset name and returns an Object, which uploadText casts to
     * byte[].
     */
    private static Object toBytes(Object text, Object charset) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(8,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToObjectType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(8, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(text, charset);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Call type for slot 8; the (Object) cast at the call keeps invokeExact's return type equal to
     * it.
     */
    private static MethodType twoObjectsToObjectType() {
        return MethodType.methodType(Object.class, Object.class, Object.class);
    }

    /**
     * Slot 9: uploadText's counterpart of slot 3, given the stream after a read failure.
     */
    private static void closeStreamQuiet(Object resource) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(9,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToVoidType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(9, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(resource);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 10: uploadText's counterpart of slot 4, with the read failure first and the later
     * failure second.
     */
    private static void addSuppressedAgain(Object primary, Object suppressed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(10,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToVoidType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(10, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(primary, suppressed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 11: uploadText's counterpart of slot 5.
     */
    private static void closeStreamLast(Object resource) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(11,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToVoidType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(11, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(resource);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 12: given the stream on uploadText's success path.
     */
    private static void closeStreamTail(Object resource) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(12,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToVoidType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(12, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(resource);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 13: turns the caller's settings into the proxy host that execute sets on its builder.
     */
    private static HttpHost toHttpHostFromBatch(Object batch) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(13,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToHttpHostType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(13, null, error);
            }
        }
        try {
            return (HttpHost) ((CallSite) linked.get()).getTarget().invokeExact(batch);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 14: returns the boolean that decides whether execute installs a credentials provider;
     * the (boolean) cast keeps the exact call type (Object)boolean.
     */
    private static boolean requiresCredentials(Object batch) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(14);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(14,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToBooleanType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(14, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(batch);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Call type for slot 14; a primitive boolean result, not Boolean, is what the site check
     * requires.
     */
    private static MethodType objectToBooleanType() {
        return MethodType.methodType(boolean.class, Object.class);
    }

    /**
     * Slot 15: returns the credentials provider execute installs, and is called only after slot 14
     * has returned true.
     */
    private static CredentialsProvider credentialsProvider(Object batch) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(15);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(15,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToCredentialsProviderType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(15, null, error);
            }
        }
        try {
            return (CredentialsProvider) ((CallSite) linked.get()).getTarget().invokeExact(batch);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType objectToCredentialsProviderType() {
        return MethodType.methodType(CredentialsProvider.class, Object.class);
    }

    /**
     * Slot 16: converts the request URI to text for execute's first debug message.
     */
    private static String uriString(Object uri) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(16);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(16,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(uri);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Call type for the single-argument String slots 16, 22, 23, 24, 26 and 27.
     */
    private static MethodType objectToStringType() {
        return MethodType.methodType(String.class, Object.class);
    }

    /**
     * Slot 17: execute's stream helper after a read failure; a failure it throws goes to slot 18.
     */
    private static void closeStreamAfter(Object resource) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(17);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(17,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToVoidType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(17, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(resource);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 18: receives execute's read failure and the failure from slot 17.
     */
    private static void addSuppressedLater(Object primary, Object suppressed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(18);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(18,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToVoidType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(18, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(primary, suppressed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 19: execute's stream helper in the branch with no recorded read failure.
     */
    private static void closeStreamEnd(Object resource) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(19);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(19,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToVoidType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(19, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(resource);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 20: execute's stream helper on success, before the client is closed.
     */
    private static void closeStreamDone(Object resource) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(20);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(20,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToVoidType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(20, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(resource);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 21: receives execute's request failure and a failure raised by client.close().
     */
    private static void addSuppressedClient(Object primary, Object suppressed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(21);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(21,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToVoidType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(21, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(primary, suppressed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 22: converts the URI for execute's final debug message; it is linked apart from slot 16
     * even though it has the same type.
     */
    private static String uriStringAgain(Object uri) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(22);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(22,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(22, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(uri);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 23: returns the proxy host text for the decoded key that loadProxySettings passes.
     */
    private static String proxyHostSetting(Object prefix) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(23);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(23,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(23, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(prefix);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 24: returns the proxy port text; loadProxySettings checks it for blankness before slot
     * 25 converts it.
     */
    private static String proxyPortSetting(Object prefix) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(24);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(24,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(24, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(prefix);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 25: converts port text to an int; the (int) cast keeps the exact call type (Object)int.
     */
    private static int parsePort(Object port) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(25);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(25,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToIntType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(25, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(port);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Call type for slots 25 and 44, which both return a primitive int.
     */
    private static MethodType objectToIntType() {
        return MethodType.methodType(int.class, Object.class);
    }

    /**
     * Slot 26: returns the proxy user text; it is read only after host and port have passed.
     */
    private static String proxyUserSetting(Object prefix) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(26);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(26,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(26, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(prefix);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 27: returns the proxy password text, read right after the user.
     */
    private static String proxyPasswordSetting(Object prefix) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(27);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(27,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(27, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(prefix);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 28: gets the settings object first and the credentials provider second.
     */
    private static void attachCredentials(Object batch, Object credentials) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(28);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(28,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToVoidType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(28, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(batch, credentials);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 29: reads the host value from props using the decoded key passed as the second
     * argument.
     */
    private static String readHostProperty(Object props, Object suffix) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(29);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(29,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToStringType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(29, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(props, suffix);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Call type for the two-argument String slots 29 to 38 and 40 to 43.
     */
    private static MethodType twoObjectsToStringType() {
        return MethodType.methodType(String.class, Object.class, Object.class);
    }

    /**
     * Slot 30: reads the port value from props for applySettings.
     */
    private static String readPortProperty(Object props, Object suffix) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(30);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(30,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToStringType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(30, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(props, suffix);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 31: reads the user value from props; it is read even when host or port is missing.
     */
    private static String readUserProperty(Object props, Object suffix) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(31);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(31,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToStringType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(31, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(props, suffix);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 32: reads the password value from props, also read before any check.
     */
    private static String readPasswordProperty(Object props, Object suffix) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(32);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(32,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToStringType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(32, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(props, suffix);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 33: gets a decoded key and the host text; applySettings discards its String result.
     */
    private static String logHost(Object prefix, Object host) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(33);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(33,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToStringType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(33, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(prefix, host);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 34: gets a decoded key and the port text; its result is also discarded.
     */
    private static String logPort(Object prefix, Object port) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(34);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(34,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToStringType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(34, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(prefix, port);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 35: a second call with the host text under another decoded key, linked in its own slot.
     */
    private static String logHostDetail(Object prefix, Object host) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(35);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(35,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToStringType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(35, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(prefix, host);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 36: a second call with the port text under another decoded key.
     */
    private static String logPortDetail(Object prefix, Object port) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(36);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(36,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToStringType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(36, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(prefix, port);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 37: gets a decoded key and the user text, only when user and password are both
     * non-empty.
     */
    private static String logUser(Object prefix, Object user) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(37);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(37,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToStringType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(37, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(prefix, user);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 38: gets a decoded key and the password text under the same condition as slot 37.
     */
    private static String logPassword(Object prefix, Object password) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(38);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(38,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToStringType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(38, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(prefix, password);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 39: receives the new Credentials object built by applySettings.
     */
    private static void storeCredentials(Object credentials) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(39);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(39,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToVoidType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(39, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(credentials);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 40: reads the host value for toProxyInfo; it is not called when props is null.
     */
    private static String readProxyHostProperty(Object props, Object suffix) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(40);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(40,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToStringType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(40, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(props, suffix);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 41: reads the port text, which toProxyInfo then checks for digits only.
     */
    private static String readProxyPortProperty(Object props, Object suffix) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(41);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(41,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToStringType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(41, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(props, suffix);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 42: reads the username that toProxyInfo passes on unchanged.
     */
    private static String readProxyUserProperty(Object props, Object suffix) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(42);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(42,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToStringType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(42, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(props, suffix);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 43: reads the password that toProxyInfo passes on unchanged.
     */
    private static String readProxyPasswordProperty(Object props, Object suffix) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(43);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(43,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToStringType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(43, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(props, suffix);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 44: turns slot 45's Integer result into the int ProxyInfo needs.
     */
    private static int unboxInt(Object value) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(44);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(44,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToIntType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(44, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 45: converts the digit-only port text to an Integer; the (Integer) cast keeps the exact
     * call type (Object)Integer.
     */
    private static Integer parseInteger(Object port) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(45);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(45,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToIntegerType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(45, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(port);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Call type for slot 45; its boxed result type differs from slot 25's int and is checked as
     * such.
     */
    private static MethodType objectToIntegerType() {
        return MethodType.methodType(Integer.class, Object.class);
    }

    // Caches each linked call site (or its linkage failure) by slot index
    private static final class CallSiteLinkage {
        /**
         * One cell for each helper slot, 0 to 45. A cell stays null until its slot is first linked
         * and never changes after that, because keep sets only null cells.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<CallSiteLinkage>(46);

        /**
         * Either the linked object (a CallSite or, for slot 1, a MethodHandle) with error null, or
         * null with the linkage failure.
         */
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet keeps only the first result stored for an index, so a thread that loses a
         * race gets the winner's entry back.
         */
        static CallSiteLinkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
            return cells.get(index);
        }

        /**
         * Throws the cached failure on every call, so a slot that failed to link keeps failing for
         * as long as the class stays loaded.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs a bootstrap handle with (lookup, name, type, encoded) and returns the call site it
         * produces, checked for kind and type.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object site = bootstrap.invokeWithArguments(args);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // args[2] is the expected MethodType. The target must match it exactly, because
                // callers use invokeExact with that type.
                if (!((CallSite) site).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                // Errors, including LinkageErrors, pass through unchanged; any other throwable is
                // wrapped so that callers catching LinkageError cache it.
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Checks that the bootstrap takes at least two parameters with a Lookup first, then runs
         * it and returns its result converted to the class given as args[2].
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                Object constant = bootstrap.invokeWithArguments(args);
                // The identity handle for the class in args[2] applies invoke's conversions to the
                // result; a result that cannot convert is wrapped below as a BootstrapMethodError.
                return MethodHandles.identity((Class<?>) args[2]).invoke(constant);
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective failure to the LinkageError the JVM would raise for the same problem,
         * for storage in a slot.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            // A LinkageError cause is returned as it stands, without wrapping.
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            // Later checks override earlier ones. For example, NoSuchMethodException becomes
            // NoSuchMethodError, and a reflective failure of any other kind stays
            // IncompatibleClassChangeError.
            if (e instanceof IllegalAccessException) {
                error = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(e.getMessage());
            }
            // The cause points at the underlying failure when there is one, otherwise at the
            // reflective exception itself.
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as rethrow: it lets each helper pass the target's throwable,
         * checked or not, to its caller unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable x) throws T {
            throw (T) x;
        }
    }
}
