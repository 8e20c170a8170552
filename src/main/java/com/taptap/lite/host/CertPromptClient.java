/*
 * Turns JavaScript prompt() calls whose message starts with "lite-cert:" into actions on the
 * current certification session. Each matching prompt is answered with an empty string, and its
 * JSON envelope is parsed. A native decision then picks one action: finish the session, start a
 * refresh task, show the WebView, open an external URI, or queue a certificate task on the
 * manager's executor. Prompts that arrive for a session other than the manager's current one are
 * acknowledged and otherwise ignored.
 */
package com.taptap.lite.host;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DeferredTask3;
import unnamed.WebEmitTask;
import unnamed.WebViewSession;

public final class CertPromptClient extends WebChromeClient {
    public final CertSessionManager manager;
    public final WebViewSession session;
    public final SecureUrlPolicy policy;
    public final AppHost host;

    public CertPromptClient(CertSessionManager manager, WebViewSession session, SecureUrlPolicy policy, AppHost host) {
        this.manager = manager;
        this.session = session;
        this.policy = policy;
        this.host = host;
    }

    @Override
    public final boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // Returning false hands other prompts to the WebView's default handling. Every prefixed
        // prompt returns true below, so the page gets no dialog for it.
        if (message == null || !message.startsWith("lite-cert:")) return false;
        // The prompt is confirmed before any check, so the page's prompt() call returns "" on
        // every path below, including the early returns.
        result.confirm("");
        // This client is bound to one session and does nothing once the manager has moved on or
        // finished that session.
        if (manager.currentSession != this.session) return true;
        JSONObject env;
        try {
            env = new JSONObject(message.substring("lite-cert:".length()));
        } catch (Exception ignored) {
            // A malformed envelope ends the session with cancelled set to true.
            manager.finishSession(this.session, true);
            return true;
        }
        // This is true only when the prompt comes from the URL the view currently shows. A frame
        // with a different URL, or a null url, gives false.
        boolean topLevel = url != null && url.equals(view.getUrl());
        String action = env.optString("action", "");
        // The native call fills this array: a non-zero value at index 1 drops the message, and
        // index 2 holds the action code checked below.
        int[] certDecision = new int[3];
        if (VerificationProtocolNative.certMessage(
                0, true, true, topLevel, this.policy.isAllowed(url),
                true, message.length(), 0, action, certDecision) != 0
                || certDecision[1] != 0) {
            return true;
        }
        int certAction = certDecision[2];
        if (certAction == 1) {
            // Action 1 ends the session as not cancelled.
            manager.finishSession(this.session, false);
            return true;
        }
        if (certAction == 2) {
            int[] refresh = new int[2];
            // The refresh is dispatched only when certRefreshStart returns 0 and leaves refresh[1]
            // at 0.
            if (VerificationProtocolNative.certRefreshStart(this.session.startTime, refresh) != 0
                    || refresh[1] != 0) return true;
            // startTime is read again here and passed to the task; finishSession sets it to 0 when
            // the session ends.
            long generation = this.session.startTime;
            manager.executor.execute(
                    new DeferredTask3(this.manager, this.session, this.host,
                            this.policy, generation, 0)
            );
            return true;
        }
        if (certAction == 3) {
            view.setVisibility(View.VISIBLE);
            return true;
        }
        if (certAction == 4) {
            Object paramsRaw = env.opt("params");
            if (paramsRaw instanceof String) {
                String uri = (String) paramsRaw;
                // Only URIs that parseUri accepts are launched. CATEGORY_BROWSABLE limits the
                // match to activities that take browsable intents.
                if (SecureUrlPolicy.parseUri(uri) != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    try {
                        manager.activity.startActivity(intent);
                    } catch (ActivityNotFoundException | SecurityException ignored) {
                        // 打开失败时静默忽略。
                    }
                }
            }
            return true;
        }
        // Action codes other than 1 to 5 are acknowledged and ignored.
        if (certAction != 5) return true;
        try {
            JSONObject params = null;
            Object paramsRaw = env.opt("params");
            if (paramsRaw instanceof String) {
                params = new JSONObject((String) paramsRaw);
            } else if (paramsRaw instanceof JSONObject) {
                // The params object is copied through its string form, so the put below does not
                // change the envelope.
                params = new JSONObject(paramsRaw.toString());
            }
            if (params != null) {
                // The page's own URL is stored as "uri" and replaces any "uri" value the page
                // sent.
                params.put("uri", url);
            }
            int[] certificate = new int[3];
            // The native side is told only whether params exist. certificate[2] is passed to the
            // task when the start succeeds.
            if (VerificationProtocolNative.certCertificateStart(
                    this.session.startTime, params != null, certificate) == 0
                    && certificate[1] == 0) {
                this.manager.executor.execute(
                        new WebEmitTask(
                                this.manager,
                                this.host,
                                params,
                                url,
                                this.policy,
                                view,
                                this.session,
                                certificate[2]
                        )
                );
            }
        } catch (JSONException ignored) {
            // 证书识别参数非法时静默丢弃本条消息。
        }
        return true;
    }
}
