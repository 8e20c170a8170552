/*
 * Receives verification-page messages sent as JavaScript prompts carrying a fixed prefix. A
 * message takes effect only if it comes from the session's own WebView and an allowed origin,
 * parses as JSON, and its action maps to code 4. In that case the session is finished with the
 * token or with null.
 */
package com.taptap.lite.host;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

public final class VerificationWebChromeClient extends WebChromeClient {
    public final VerificationManager manager;
    public final VerificationSession session;

    public VerificationWebChromeClient(VerificationManager m, VerificationSession s) {
        this.manager = m;
        this.session = s;
    }

    // 校验页通过带 "NSHC::" 前缀的 prompt 回传消息
    @Override
    public final boolean onJsPrompt(WebView vw, String url, String message, String defaultValue, JsPromptResult result) {
        if (message == null || !message.startsWith("NSHC::")) {
            return false;
        }
        // The prompt is confirmed before any check, so every prefixed prompt is closed for the
        // page even when it is then ignored.
        result.confirm("");
        VerificationManager m = this.manager;
        VerificationSession s = this.session;
        // 6 is the length of the prefix.
        String payload = message.substring(6);
        if (s.webView != vw || !m.isOriginAllowed(url)) return true; // 非当前会话或来源不符：忽略
        JSONObject json;
        try { json = new JSONObject(payload); } catch (JSONException e) { return true; }
        String action = json.optString("action", "");
        // Only native action code 4 leads to an answer; other actions are consumed without effect.
        if (VerificationProtocolNative.humanAction(action) == 4) {
            Object params = json.opt("params");
            int[] decision = new int[2];
            if (VerificationProtocolNative.humanAnswer(
                    s.sessionId, s.mode, params instanceof String, decision) == 0) {
                // A token passes only when params is a string and decision[1] is 0. Otherwise, if
                // humanAnswer returned 0, the session still ends with null; e.g. object params end
                // it without a token.
                String token = (decision[1] == 0 && params instanceof String) ? (String) params : null;
                s.finish(token);
            }
        }
        return true;
    }
}
