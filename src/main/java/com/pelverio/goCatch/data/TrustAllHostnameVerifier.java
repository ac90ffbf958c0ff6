package com.pelverio.goCatch.data;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public class TrustAllHostnameVerifier implements HostnameVerifier {

    @Override
    public boolean verify(String s, SSLSession sslSession) {
        // checks the host name against the server certificate
        return okhttp3.internal.tls.OkHostnameVerifier.INSTANCE.verify(s, sslSession);
    }
}
