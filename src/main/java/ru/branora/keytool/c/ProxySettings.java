/*
 * Mutable holder for an optional proxy host and an optional credentials provider. Both start as
 * null and stay null until set, and hasCredentialsProvider reports only whether a non-null
 * provider is currently stored.
 */
package ru.branora.keytool.c;

import org.apache.http.HttpHost;
import org.apache.http.client.CredentialsProvider;

public final class ProxySettings {

    private org.apache.http.HttpHost proxyHost = null;
    private CredentialsProvider credentialsProvider = null;

    public CredentialsProvider getCredentialsProvider() {
        return credentialsProvider;
    }

    public void setCredentialsProvider(CredentialsProvider credentialsProvider) {
        this.credentialsProvider = credentialsProvider;
    }

    public org.apache.http.HttpHost getProxyHost() {
        return proxyHost;
    }

    public void setProxyHost(org.apache.http.HttpHost proxyHost) {
        this.proxyHost = proxyHost;
    }

    public boolean hasCredentialsProvider () {
        return this.credentialsProvider != null;
    }
}
