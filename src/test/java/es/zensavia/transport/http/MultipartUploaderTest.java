package es.zensavia.transport.http;

import static org.junit.Assert.assertFalse;

import java.lang.reflect.Proxy;

import javax.net.ssl.SSLSession;

import org.junit.Test;

public class MultipartUploaderTest {

    /** The JDK asks the verifier only when the certificate does not name the host. */
    @Test
    public void certificateForAnotherHostIsRefused() {
        MultipartUploader uploader = new MultipartUploader();
        SSLSession session = (SSLSession) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SSLSession.class}, (proxy, method, args) -> null);
        assertFalse(new EgaisHostnameVerifier(uploader).verify(MultipartUploader.host, session));
        uploader.setEndpoint("https://localhost:8443/upload");
        assertFalse(new EgaisHostnameVerifier(uploader).verify("localhost", session));
    }
}
