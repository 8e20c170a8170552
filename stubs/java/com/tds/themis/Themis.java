package com.tds.themis;

import android.os.Build;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the TDS platform SDK's crash reporter (com.tds.themis.Themis), which no registry
 * serves and whose native library and report server are not rebuilt: only the members the app
 * calls. It keeps what it is handed (the server address, app id and custom fields) and reports
 * nothing anywhere.
 */
public final class Themis {
    public static final Themis instance = new Themis();
    /** Set by ThemisProvider at start-up. */
    public static String sessionId;

    private static final Map<String, String> customFields = new LinkedHashMap<>();
    private static String host;
    private static int port;
    private static String appId;

    private Themis() {
    }

    /** The ABI the SDK picks its native library for. */
    public static String getCPUABI() {
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    public static synchronized void initAll(String host, int port, String appId) {
        Themis.host = host;
        Themis.port = port;
        Themis.appId = appId;
    }

    public static synchronized void addCustomField(String key, String value) {
        customFields.put(key, value);
    }
}
