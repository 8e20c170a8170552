/*
 * Backs the H5 game engine with the platform WebView: it always reports itself ready as type
 * "system" and builds a GameWebViewImpl for each context. Cookie flushing and clearing go to the
 * process-wide CookieManager, so they affect every WebView in the app.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.taptap.instantgame.capability.dependency.webview.IGameWebView;
import com.taptap.instantgame.capability.dependency.webview.IWebViewProvider;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The web engine the H5 games run in (WebViewProviderUtils' provider): the system WebView, each
 * game's view a GameWebViewImpl as the startup's WebView step makes it ("system").
 */
public final class SystemWebViewProvider implements IWebViewProvider {

    @Override
    public boolean isEngineReady() {
        return true;
    }

    @Override
    public String getEngineType() {
        return "system";
    }

    @Override
    public String getEngineVersion() {
        PackageInfo info = WebView.getCurrentWebViewPackage();
        // The version is null when the platform has no current WebView package.
        return info != null ? info.versionName : null;
    }

    @Override
    public IGameWebView createWebView(Context context) {
        return new GameWebViewImpl(context);
    }

    @Override
    public void flushCookies() {
        CookieManager.getInstance().flush();
    }

    @Override
    public void removeAllCookies(Function0<Unit> callback) {
        // The callback runs once removal finishes, whether or not any cookie was removed; a null
        // callback is skipped.
        CookieManager.getInstance().removeAllCookies(removed -> {
            if (callback != null) {
                callback.invoke();
            }
        });
    }

    @Override
    public void setWebContentsDebuggingEnabled(boolean enabled) {
        WebView.setWebContentsDebuggingEnabled(enabled);
    }
}
