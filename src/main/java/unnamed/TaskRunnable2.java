/*
 * Runs one deferred task chosen by kind, casting target and argument to the types that kind
 * expects; kinds other than 3, 4, 5, 7 and 19 do nothing. Kind 3 builds and shows a full-screen
 * dialog holding a WebView for a VerificationSession, and calls finish(null) on the session on
 * every exit before the page loads. Kinds 4, 5 and 7 hand their arguments to RewardExitGuard or
 * GameHostBridge. Kind 19 runs a deferred init, then always releases its CountDownLatch.
 */
package unnamed;

import android.view.Gravity;
import kotlin.jvm.internal.Ref;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.webkit.WebViewCompat;
import androidx.webkit.WebViewFeature;

import com.tapsdk.tapad.group.ads.RewardExitGuard;
import com.tapsdk.tapad.internal.runtime.WasmModule;
import com.taptap.lite.host.HostWebViewClient;
import com.taptap.lite.host.VerificationManager;
import com.taptap.lite.host.VerificationSession;
import com.taptap.lite.host.VerificationWebChromeClient;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;


public final class TaskRunnable2 implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public TaskRunnable2(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 3:
                VerificationManager manager = (VerificationManager) this.target;
                VerificationSession session = (VerificationSession) this.argument;
                // The session is finished with null rather than building UI for an activity that
                // is finishing or destroyed.
                if (manager.activity.isFinishing() || manager.activity.isDestroyed()) {
                    session.finish(null);
                    break;
                } else {
                    boolean stale;
                    // Only the check reads closed and session under stateLock, and the UI work
                    // below runs outside the lock. The session counts as stale when the manager is
                    // closed or a different session has replaced it.
                    synchronized (manager.stateLock) {
                        if (!manager.closed && manager.session == session) {
                            stale = false;
                        } else {
                            stale = true;
                        }
                    }
                    if (stale) {
                        session.finish(null);
                        break;
                    } else {
                        WebView wv;
                        try {
                            // If constructing the WebView throws a RuntimeException, the session
                            // is finished with null and nothing else is built.
                            wv = new WebView(manager.activity);
                        } catch (RuntimeException e) {
                            session.finish(null);
                            break;
                        }
                        WebSettings ws = wv.getSettings();
                        // JavaScript is on for the injected bridge, while DOM storage, databases,
                        // file and content access, extra windows and form saving are off.
                        ws.setJavaScriptEnabled(true);
                        ws.setDomStorageEnabled(false);
                        ws.setDatabaseEnabled(false);
                        ws.setAllowFileAccess(false);
                        ws.setAllowContentAccess(false);
                        ws.setSupportMultipleWindows(false);
                        ws.setJavaScriptCanOpenWindowsAutomatically(false);
                        ws.setMediaPlaybackRequiresUserGesture(true);
                        // Cache mode 2 is WebSettings.LOAD_NO_CACHE and mixed-content mode 1 is
                        // MIXED_CONTENT_NEVER_ALLOW, so the cache is not used and HTTP
                        // subresources are blocked on the HTTPS page.
                        ws.setCacheMode(2);
                        ws.setSaveFormData(false);
                        ws.setMixedContentMode(1);
                        wv.setBackgroundColor(0);
                        // The same https origin feeds both the location.origin test in the script
                        // and the allow-list for document-start injection.
                        String origin = "https://" + manager.origin;
                        // The bridge script only runs on the verification origin
                        StringBuilder sb = new StringBuilder("if(location.origin===");
                        sb.append(VerificationManager.quoteJs(origin));
                        sb.append("){");
                        String callbackJson = session.callbackName;
                        String[] actions = VerificationManager.BRIDGE_METHODS;
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append('[');
                        // Builds a JavaScript array literal from the first five BRIDGE_METHODS
                        // entries, each in single quotes; entries a, b, c, d, e give
                        // ['a','b','c','d','e'].
                        for (int i = 0; i < 5; i++) {
                            if (i > 0) {
                                sb2.append(',');
                            }
                            sb2.append('\'');
                            sb2.append(actions[i]);
                            sb2.append('\'');
                        }
                        sb2.append(']');
                        String actionList = sb2.toString();
                        StringBuilder sb3 = new StringBuilder();
                        // The script returns at once inside frames. Every api call, including
                        // closeWebView (which sends {} when given no params), is sent as JSON
                        // through window.prompt with the NSHC:: prefix, and any exception from
                        // prompt is swallowed.
                        sb3.append("(function(){if(window.top!==window)return;var post=function(action,params){try{window.prompt('NSHC::'+JSON.stringify({action:action,params:params}));}catch(e){}};var api=function(action,params){post(action,params);};api.actionList=function(){return JSON.stringify(");
                        // getCaptchaErrorMetadata returns session.callbackName quoted by quoteJs,
                        // getTheme always returns 'dark', and the finished api object is installed
                        // as a global on window.
                        sb3.append(actionList).append(")};api.getCaptchaErrorMetadata=function(){return ").append(VerificationManager.quoteJs(callbackJson)).append("};api.getTheme=function(){return 'dark'};api.closeWebView=function(params){post('closeWebView',params===undefined?{}:params)};api.tapEnv=function(){return JSON.stringify(").append(VerificationManager.quoteJs("")).append(")};window.TapTapAPI=api;})();");
                        String userScript = CodeUtils.appendTwo(sb, sb3.toString(), "}");
                        boolean observeScripts = WebViewFeature.isFeatureSupported(WebViewFeature.DOCUMENT_START_SCRIPT);
                        // Document-start injection, limited to the verification origin, happens
                        // only when the WebView supports document-start scripts. HostWebViewClient receives the same flag
                        // and script.
                        if (observeScripts) {
                            WebViewCompat.addDocumentStartJavaScript(wv, userScript, Collections.singleton(origin));
                        }
                        ViewGroup layout = new FrameLayout(manager.activity);
                        ProgressBar spinner = new ProgressBar(manager.activity);
                        FrameLayout.LayoutParams spinnerLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // The spinner is centred over the WebView, which fills the layout.
                        spinnerLp.gravity = Gravity.CENTER;
                        // FrameLayout draws later children above earlier ones, so adding the
                        // WebView first keeps the spinner visible over it.
                        layout.addView(wv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        layout.addView(spinner, spinnerLp);
                        Dialog dialog = new Dialog(manager.activity, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
                        dialog.setContentView(layout);
                        Window w = dialog.getWindow();
                        // A transparent background, cleared flag 2 (FLAG_DIM_BEHIND), zero decor
                        // padding and a -1 by -1 (MATCH_PARENT) layout make the dialog fill the
                        // screen with no dimming.
                        w.setBackgroundDrawable(new ColorDrawable(0));
                        w.clearFlags(2);
                        w.getDecorView().setPadding(0, 0, 0, 0);
                        w.setLayout(-1, -1);
                        // Outside touches do not dismiss the dialog; a cancel goes to a
                        // CancelListener holding this session.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setOnCancelListener(new CancelListener(session, 0));
                        // Both clients are installed before loadUrl, so the first navigation
                        // already passes through them.
                        wv.setWebViewClient(new HostWebViewClient(manager, session, observeScripts, userScript, spinner));
                        wv.setWebChromeClient(new VerificationWebChromeClient(manager, session));
                        // The dialog and WebView are stored on the session before show() and
                        // loadUrl, so both are already attached when either call fails and
                        // finish(null) runs.
                        session.dialog = dialog;
                        session.webView = wv;
                        try {
                            dialog.show();
                        } catch (RuntimeException e3) {
                            session.finish(null);
                            break;
                        }
                        try {
                            // A RuntimeException from loadUrl also finishes the session, though by
                            // then the dialog has been shown.
                            wv.loadUrl(session.url);
                        } catch (RuntimeException e2) {
                            session.finish(null);
                        }
                        break;
                    }
                }
            case 4:
                ((RewardExitGuard) this.target).prepareExitGuard((WasmModule) this.argument);
                break;
            case 5:
                ((RewardExitGuard) this.target).reportFailureNow((String) this.argument);
                break;
            case 7:
                LaunchEvent command = (LaunchEvent) this.target;
                List commands = (List) this.argument;
                GameHostBridge bridge = GameHostBridge.INSTANCE;
                // Hands the LaunchEvent and its command list to the static
                // GameHostBridge.dispatchControl.
                GameHostBridge.dispatchControl(command, commands);
                return;
            case 19:
                DispatchLambda init = (DispatchLambda) this.target;
                // adHolder.element holds the CountDownLatch that the finally block counts down.
                Ref.ObjectRef adHolder = (Ref.ObjectRef) this.argument;
                try {
                    init.invoke();
                } catch (Throwable e) {
                    // Init failures are only logged. If logging itself throws, that throwable goes
                    // to ResultKt.createFailure.
                    try {
                        Log.w("PermissionDB", "deferred_init_failed: " + e.getMessage());
                    } catch (Throwable e1) {
                        kotlin.ResultKt.createFailure(e1);
                    }
                } finally {
                    // Release the pending latch whether or not the deferred init succeeded
                    synchronized (DatabaseHolder.INSTANCE) {
                        // The identity check clears DatabaseHolder.initLatch only while it is
                        // still this task's latch, leaving in place a newer latch installed by
                        // another caller. The count-down follows outside the lock.
                        if (DatabaseHolder.initLatch == adHolder.element) {
                            DatabaseHolder.initLatch = null;
                        }
                    }
                    ((CountDownLatch) adHolder.element).countDown();
                }
                return;
        }
    }
}
