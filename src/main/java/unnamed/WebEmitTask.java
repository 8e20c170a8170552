/*
 * Packs the arguments of one of two jobs into shared untyped fields, and run() casts them back
 * according to mode. For mode 0 the certificate is fetched on the thread that runs this task, and
 * only the finished result and failure flags go to the UI thread. Mode 1 simply replays its stored
 * values into runMount on the creative view.
 */
package unnamed;

import android.webkit.WebView;

import com.taptap.lite.host.AccountBridge;
import com.taptap.lite.host.AppHost;
import com.taptap.lite.host.CertCompleteTask;
import com.taptap.lite.host.CertSessionManager;
import com.taptap.lite.host.SecureUrlPolicy;

import java.util.HashSet;

import org.json.JSONObject;

// Mode 0 builds the login certificate script for a WebView and hands the outcome to the UI thread;
// mode 1 forwards its arguments to the ad web runtime.
public final class WebEmitTask implements Runnable {

    /**
     * The certificate constructor sets 0 and the ad constructor sets 1; run() treats any non-zero
     * value as the ad job.
     */
    public final int mode;
    /**
     * Like the fields below it, this holds a different type in each mode.
     */
    public final Object handler;
    public final Object callback;
    public final Object host;
    public final Object idSet;
    public final int requestId;
    public final Object result;
    public final String name;
    public final JSONObject params;

    /**
     * Field mapping: manager goes to host, appHost to handler, policy to idSet, webView to result
     * and session to callback.
     */
    public WebEmitTask(CertSessionManager manager, AppHost appHost, JSONObject callParams, String apiOp, SecureUrlPolicy appConfig, WebView webView, WebViewSession session, int requestId) {
        this.mode = 0;
        this.host = manager;
        this.handler = appHost;
        this.params = callParams;
        this.name = apiOp;
        this.idSet = appConfig;
        this.result = webView;
        this.callback = session;
        this.requestId = requestId;
    }

    /**
     * Here name carries the script content and callback carries the domain status string.
     */
    public WebEmitTask(com.tapsdk.tapad.internal.runtime.web.WebCreativeView host, int requestId, com.tapsdk.tapad.internal.runtime.web.CreativeArchive archive, JSONObject sourceParams, HashSet allowedDomains, JSONObject loadFlags, String scriptContent, String domainStatus) {
        this.mode = 1;
        this.host = host;
        this.requestId = requestId;
        this.handler = archive;
        this.params = sourceParams;
        this.idSet = allowedDomains;
        this.result = loadFlags;
        this.name = scriptContent;
        this.callback = domainStatus;
    }


    @Override
    public void run() {
        String str;
        switch (this.mode) {
            case 0:
                CertSessionManager manager = (CertSessionManager)this.host;
                AppHost appHost = (AppHost)this.handler;
                JSONObject callParams = this.params;
                String apiOp = this.name;
                SecureUrlPolicy appConfig = (SecureUrlPolicy)this.idSet;
                WebView webView = (WebView)this.result;
                WebViewSession session = (WebViewSession)this.callback;
                int p = this.requestId;

                boolean forbidden = false;
                String evalScript = null;
                try {
                    // The certificate is converted to a string and quoted as a JSON string
                    // literal, so quotes or backslashes in it cannot break the emitted script.
                    String jsonS1 = JSONObject.quote(appHost.buildLoginCertificate(AccountBridge.toMap(callParams), apiOp, appConfig).toString());
                    evalScript = "webviewEmit('getLoginCertificateSuccess'," + jsonS1 + ")";
                } catch (Exception e) {
                    // an HTTP 403 from the certificate request is reported separately
                    forbidden = e instanceof ApiException2 && ((ApiException2) e).httpStatus == 403;
                }
                // Success is derived from whether the script was built; any exception leaves it
                // null.
                boolean succeeded = evalScript != null;
                // The UI-thread task gets both flags, so it can tell a 403 apart from other
                // failures.
                manager.activity.runOnUiThread(new CertCompleteTask(manager, apiOp, webView, session, p, succeeded, evalScript, forbidden));
                return;

            default:
                com.tapsdk.tapad.internal.runtime.web.WebCreativeView loadFinishedPageName = (com.tapsdk.tapad.internal.runtime.web.WebCreativeView)this.host;
                com.tapsdk.tapad.internal.runtime.web.CreativeArchive fullPageName = (com.tapsdk.tapad.internal.runtime.web.CreativeArchive)this.handler;
                JSONObject normalizedParams = this.params;
                String appId = this.name;
                HashSet candidateStrategyIds = (HashSet)this.idSet;
                JSONObject context = (JSONObject)this.result;
                str = (String)this.callback;
                // The call order differs from the fields: the script held in name is passed after
                // context.
                loadFinishedPageName.runMount(this.requestId, fullPageName, normalizedParams, candidateStrategyIds, context, appId, str);
                return;
        }
    }
}
