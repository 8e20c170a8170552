package com.tapsdk.tapad.internal.network.utils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

/**
 * The hostname verifier the SDK's HTTPS connections use: the platform's own, which checks the
 * certificate's names against the host.
 */
public final class HostnameVerifiers {
    public static final HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    private HostnameVerifiers() {
    }
}
