/*
 * Getter and setter pairs for web view settings such as JavaScript, storage, cache mode, mixed
 * content and zoom, reached through IGameWebView.configureSettings.
 */
package com.taptap.instantgame.capability.dependency.webview;

public interface IWebViewSettings {

    boolean getJavaScriptEnabled();

    void setJavaScriptEnabled(boolean enabled);

    int getCacheMode();

    void setCacheMode(int mode);

    boolean getDatabaseEnabled();

    void setDatabaseEnabled(boolean enabled);

    boolean getDomStorageEnabled();

    void setDomStorageEnabled(boolean enabled);

    void setAllowFileAccess(boolean allow);

    boolean getAllowFileAccess();

    int getMixedContentMode();

    void setMixedContentMode(int mode);

    boolean getSavePassword();

    void setSavePassword(boolean savePassword);

    int getTextZoom();

    void setTextZoom(int zoom);

    void setUseWideViewPort(boolean use);

    boolean getUseWideViewPort();

    void setLoadWithOverviewMode(boolean overview);

    boolean getLoadWithOverviewMode();

    /**
     * The interface constants and their Companion copies hold the same values, so changing one
     * without the other would give callers different numbers.
     */
    int LOAD_DEFAULT = -1;

    int MIXED_CONTENT_ALWAYS_ALLOW = 0;

    Companion Companion = IWebViewSettings.Companion.INSTANCE;

    /**
     * Kotlin-style companion singleton: the interface field Companion points at INSTANCE, and the
     * private constructor keeps INSTANCE the only one.
     */
    final class Companion {

        static final Companion INSTANCE = new Companion();

        public static final int MIXED_CONTENT_ALWAYS_ALLOW = 0;

        public static final int LOAD_DEFAULT = -1;

        private Companion() {
        }
    }

}
