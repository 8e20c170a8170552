/*
 * Adapts an Android WebSettings to the instant-game IWebViewSettings interface. Every getter and
 * setter forwards straight to the wrapped object, with no caching or validation. Values read back
 * therefore reflect the live WebSettings, including changes made to it elsewhere.
 */
package unnamed;

import android.webkit.WebSettings;

import com.taptap.instantgame.capability.dependency.webview.IWebViewSettings;

public final class WebSettingsAdapter implements IWebViewSettings {

    /**
     * The wrapped settings. Changes made directly on this object are visible through the adapter
     * and the reverse.
     */
    public final WebSettings settings;

    public WebSettingsAdapter(WebSettings settings) {
        this.settings = settings;
    }

    @Override
    public final boolean getAllowFileAccess() {
        return settings.getAllowFileAccess();
    }

    @Override
    public final int getCacheMode() {
        // Cache mode values are the WebSettings LOAD_* constants, passed through unchanged.
        return settings.getCacheMode();
    }

    @Override
    public final boolean getDatabaseEnabled() {
        return settings.getDatabaseEnabled();
    }

    @Override
    public final boolean getDomStorageEnabled() {
        return settings.getDomStorageEnabled();
    }

    @Override
    public final boolean getJavaScriptEnabled() {
        return settings.getJavaScriptEnabled();
    }

    @Override
    public final boolean getLoadWithOverviewMode() {
        // Overview mode zooms out so content fits the screen width; it works together with the
        // wide viewport setting.
        return settings.getLoadWithOverviewMode();
    }

    @Override
    public final int getMixedContentMode() {
        // Mixed content mode takes the WebSettings MIXED_CONTENT_* constants unchanged.
        return settings.getMixedContentMode();
    }

    @Override
    public final boolean getSavePassword() {
        // savePassword is deprecated in WebSettings; it is forwarded only for interface
        // completeness.
        return settings.getSavePassword();
    }

    @Override
    public final int getTextZoom() {
        // Text zoom is a percentage; 100 keeps text at its default size and 150 enlarges it by
        // half.
        return settings.getTextZoom();
    }

    @Override
    public final boolean getUseWideViewPort() {
        // Wide viewport makes the WebView honour a page's viewport meta tag.
        return settings.getUseWideViewPort();
    }

    @Override
    public final void setAllowFileAccess(boolean allow) {
        settings.setAllowFileAccess(allow);
    }

    @Override
    public final void setCacheMode(int cacheMode) {
        settings.setCacheMode(cacheMode);
    }

    @Override
    public final void setDatabaseEnabled(boolean enabled) {
        settings.setDatabaseEnabled(enabled);
    }

    @Override
    public final void setDomStorageEnabled(boolean enabled) {
        settings.setDomStorageEnabled(enabled);
    }

    @Override
    public final void setJavaScriptEnabled(boolean enabled) {
        settings.setJavaScriptEnabled(enabled);
    }

    @Override
    public final void setLoadWithOverviewMode(boolean overview) {
        settings.setLoadWithOverviewMode(overview);
    }

    @Override
    public final void setMixedContentMode(int mode) {
        settings.setMixedContentMode(mode);
    }

    @Override
    public final void setSavePassword(boolean save) {
        settings.setSavePassword(save);
    }

    @Override
    public final void setTextZoom(int textZoom) {
        // No range check is done here; the value goes to WebSettings as given.
        settings.setTextZoom(textZoom);
    }

    @Override
    public final void setUseWideViewPort(boolean use) {
        settings.setUseWideViewPort(use);
    }
}
