/*
 * Builds the certification page for a CertSessionManager when run. It proceeds only if the given
 * WebViewSession is still the manager's current one, the state still equals code and the activity
 * is not finishing. It then creates a WebView in a full-screen Dialog, stores both on the session
 * and injects a JavaScript bridge limited to the SecureUrlPolicy's hosts. It wires
 * HostWebViewClient and CertPromptClient and loads policy.primaryUrl. Page code reaches the app by
 * calling window.prompt with a 'lite-cert:' prefix, which Android routes to the WebChromeClient. A
 * failed check, or a RuntimeException during setup, ends the session through
 * finishSession(session, true).
 */
package unnamed;

import android.app.Dialog;
import android.webkit.CookieManager;
import android.webkit.WebView;

import androidx.webkit.WebViewCompat;
import androidx.webkit.WebViewFeature;

import com.taptap.lite.host.AppHost;
import com.taptap.lite.host.CertPromptClient;
import com.taptap.lite.host.CertSessionManager;
import com.taptap.lite.host.HostWebViewClient;
import com.taptap.lite.host.SecureUrlPolicy;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One Runnable for four kinds; fields are untyped and cast in run by kind, so constructor
 * arguments must match those casts. Kind 0 opens the real-name certification page; the ad
 * runtime's kinds 1, 2 and the default, which nothing creates and whose types exist nowhere, are
 * left out (DROPPED-CASES).
 */
public final class CertificationPageTask implements Runnable {
    public final Object first;
    public final Object second;
    public final int code;
    public final Object third;
    public final int kind;
    public final Object target;

    /**
     * Slots: manager goes to target, session to first, policy to second and host to third; run
     * casts them back in that order, so kind 0 depends on this layout.
     */
    public CertificationPageTask(CertSessionManager manager, WebViewSession session, int code, SecureUrlPolicy policy, AppHost host) {
        this.kind = 0;
        this.target = manager;
        this.first = session;
        this.code = code;
        this.second = policy;
        this.third = host;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                CertSessionManager manager = (CertSessionManager) this.target;
                WebViewSession session = (WebViewSession) this.first;
                int id = this.code;
                SecureUrlPolicy policy = (SecureUrlPolicy) this.second;
                AppHost host = (AppHost) this.third;
                // The code captured at construction must still equal manager.state, so a task
                // created before the state changed builds nothing and only finishes the session.
                if (manager.currentSession == session && id == manager.state && !manager.activity.isFinishing()) {

                    try {
                        WebView webView = new WebView(manager.activity);
                        // The WebView and dialog go onto the session as soon as they exist, so
                        // they are reachable from it even when a later step throws.
                        session.webView = webView;
                        webView.getSettings().setJavaScriptEnabled(true);
                        webView.getSettings().setDomStorageEnabled(true);
                        webView.getSettings().setAllowFileAccess(false);
                        webView.getSettings().setAllowContentAccess(false);
                        // Mode 1 is WebSettings.MIXED_CONTENT_NEVER_ALLOW; the next line also
                        // refuses third-party cookies for this WebView.
                        webView.getSettings().setMixedContentMode(1);
                        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, false);
                        Dialog dialog = new Dialog(manager.activity, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
                        session.dialog = dialog;
                        dialog.setContentView(webView);
                        dialog.setOnDismissListener(new DismissListener2(0, manager, session));
                        // When the WebView supports document-start scripts the script is registered
                        // as one; it is always passed to HostWebViewClient as well.
                        boolean injectionSupported = WebViewFeature.isFeatureSupported(WebViewFeature.DOCUMENT_START_SCRIPT);
                        // The script does nothing outside the top frame, on non-https pages, on an
                        // explicit port or on hosts not in allowedHosts. policy.sessionKey is
                        // inserted unquoted as env, so it must already be JavaScript object text;
                        // getTheme reads its THEME field and tapEnv returns it serialised. appId
                        // is quoted with JSONObject.quote for getClientXUA. Methods that post
                        // return an empty string, getClientLoginState always returns '1', and
                        // unknown actions passed to the api function return ''.
                        String bridgeScript = String.format(
                                Locale.ROOT,
                                "(()=>{\n    const hosts = %s;\n    if (window.top !== window || location.protocol !== 'https:' || location.port ||\n        !hosts.includes(location.hostname)) return;\n    const post = (action, params) => {\n        window.prompt('lite-cert:' + JSON.stringify({action, params}), '');\n        return '';\n    };\n    const env = %s;\n    const methods = {\n        getLoginCertificate: p => post('getLoginCertificate', p),\n        closeWebView: () => post('closeWebView'),\n        getClientLoginState: () => '1',\n        getTheme: () => env.THEME,\n        tapEnv: () => JSON.stringify(env),\n        getClientXUA: () => %s,\n        verifySuccess: () => post('verifySuccess'),\n        showWeb: () => post('showWeb'),\n        openBrowser: url => post('openBrowser', url)\n    };\n    methods.actionList = () => JSON.stringify(Object.keys(methods));\n    const api = (action, params) => Object.prototype.hasOwnProperty.call(methods, action)\n        ? methods[action](params) : '';\n    window.TapTapAPI = Object.assign(api, methods);\n    window.urlResource = window.urlResource || {};\n    window.urlResource.TapTapAPI = api;\n})();\n",
                                new JSONArray(policy.allowedHosts), policy.sessionKey, JSONObject.quote(policy.appId));
                        if (injectionSupported) {
                            HashSet<String> hosts = new HashSet<>();
                            Iterator iterator = policy.allowedHosts.iterator();
                            while (iterator.hasNext()) {
                                hosts.add("https://" + (String) iterator.next());
                            }
                            WebViewCompat.addDocumentStartJavaScript(webView, bridgeScript, hosts);
                        }
                        webView.setWebViewClient(new HostWebViewClient(manager, policy, session, injectionSupported, bridgeScript));
                        webView.setWebChromeClient(new CertPromptClient(manager, session, policy, host));
                        dialog.show();
                        // -1 by -1 is MATCH_PARENT in both directions; it is applied after show
                        // and only when the dialog has a window.
                        if (dialog.getWindow() != null) {

                            dialog.getWindow().setLayout(-1, -1);
                        }


                        // Loaded last, after both clients are set, so the first page load already
                        // goes through them.
                        webView.loadUrl(policy.primaryUrl);
                    } catch (RuntimeException exception) {
                        // Only a RuntimeException lands here; the dialog may already be showing
                        // when a step after show throws.
                        manager.finishSession(session, true);
                    }
                } else {
                    manager.finishSession(session, true);
                }
                break;
            }
        }

    }
}
