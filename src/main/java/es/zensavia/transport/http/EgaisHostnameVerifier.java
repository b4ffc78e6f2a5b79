/*
 * Narrows hostname checks for uploads: a host passes only when the default verifier accepts it and
 * it also matches the uploader's target.
 */
package es.zensavia.transport.http;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class EgaisHostnameVerifier implements HostnameVerifier
{
    private MultipartUploader uploader;
    
    EgaisHostnameVerifier(final MultipartUploader uploader) {
        this.uploader = uploader;
    }
    
    @Override
    public final boolean verify(final String hostName, final SSLSession session) {
        // Asked only when the certificate does not name the host: the default verifier then refuses.
        if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(hostName, session)) {
            return false;
        }
        if (this.uploader.endpoint != null) {
            return this.uploader.endpoint.contains(hostName);
        }
        // Without an endpoint, the host must equal the static default host exactly.
        return MultipartUploader.host.equals(hostName);
    }
}
