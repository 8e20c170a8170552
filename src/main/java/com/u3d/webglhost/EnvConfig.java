/*
 * Reads key/value settings from a properties file in the app's assets and looks them up by key.
 * The file is loaded lazily on the first lookup. It is loaded again after selectEnv switches to a
 * different one of the four allowed environments, which points the asset path at
 * env_template/env.<name>. Both getProperty overloads check the same null-or-reload condition
 * before reading. A failed read surfaces as an unchecked exception to the caller.
 */
package com.u3d.webglhost;

import com.u3d.webglhost.util.AppContextHolder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class EnvConfig {
    /**
     * Volatile, so a map published by loadProperties on one thread is visible to getProperty on
     * another.
     */
    private static volatile Properties properties;

    /**
     * Asset path that loadProperties opens; it stays "env" until selectEnv accepts a name.
     */
    private static String envName = "env";
    private static boolean needsReload = false;
    private static final String[] envNames = new String[]{
            "hostminigame",
            "quickgame",
            "weixinminigame",
            "testscript",
    };

    private static synchronized void loadProperties() {
        Properties loaded = new Properties();
        try (InputStream inputStream = AppContextHolder.appContext.getAssets().open(envName);
             BufferedReader buffer = new BufferedReader(new InputStreamReader(inputStream))) {
            loaded.load(buffer);
            // Assigned only after load succeeds, so a failed read keeps any earlier map.
            properties = loaded;
            needsReload = false;
        } catch (IOException e) {
            // The IOException is rethrown unchecked, so getProperty callers see a
            // RuntimeException.
            throw new RuntimeException(e);
        }
    }

    public static void selectEnv(String evnName) {
        if (evnName == null) {
            return;
        }
        if (evnName.isEmpty()) {
            return;
        }
        // Unknown names are ignored silently and the current path is kept.
        for (String name : envNames) {
            if (name.equals(evnName)) {
                // Example: with path "env_template/env.quickgame", selecting "quickgame" ends with
                // it and causes no reload, while selecting "testscript" sets needsReload. The
                // default "env" ends with none of the four names.
                if (!envName.endsWith(evnName)) {
                    needsReload = true;
                }
                envName = "env_template/env." + evnName;
                return;
            }
        }
    }

    public static String getProperty(String key) {
        if (properties == null || needsReload)
            loadProperties();
        return properties.getProperty(key);
    }

    public static String getProperty(String key, String defVal) {
        if (properties == null || needsReload)
            loadProperties();
        return properties.getProperty(key, defVal);
    }
}
