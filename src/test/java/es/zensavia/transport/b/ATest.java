package es.zensavia.transport.b;

import static org.junit.Assert.assertFalse;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import org.junit.Test;

public class ATest {

    /** The JDK asks the verifier only when the certificate does not name the host. */
    @Test
    public void certificateForAnotherHostIsRefused() throws Exception {
        SSLSession session = (SSLSession) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SSLSession.class}, (proxy, method, args) -> null);
        a client = new a();
        client.a("https://localhost:8443/upload");
        Field field = a.class.getDeclaredField("hostnameVerifier");
        field.setAccessible(true);
        assertFalse(((HostnameVerifier) field.get(client)).verify("localhost", session));
    }
}
