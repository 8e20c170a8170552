/*
 * Carries out one account action named by the request map's "action" entry and resolves the reply
 * with a JSON result. run() asks AccountCore to classify the action and then routes it to an
 * AccountBridge method. Actions flagged for locking are serialized through the bridge's shared
 * busy flag, which is guarded by account.lock. For successful passport logins it may replay
 * analytics events. Before resolving, it refreshes the host session.
 */
package com.taptap.lite.host;

import com.melritec.nsh.NshHostReply;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiException2;
import unnamed.NativeBridge;

/** Runs one account action on the host and resolves the reply with its result. */
public final class AccountHostTask implements Runnable {
    public final NativeBridge host;
    public final Object request;
    public final NshHostReply reply;
    public final List analyticsTargets;
    public final Map params;
    public AccountHostTask(NativeBridge host, Object request, NshHostReply reply, List analyticsTargets, LinkedHashMap params) { this.host = host; this.request = request; this.reply = reply; this.analyticsTargets = analyticsTargets; this.params = params; }

    @Override public final void run() {
        AccountBridge account = host.eventBridge;
        JSONObject result;
        LinkedHashMap values = AccountCore.toStringKeyedMap(request);
        Object value = values == null ? null : values.get("action");
        // AccountCore.action fills this array. A kind of 0 is rejected, 1 goes straight to login,
        // and any other kind goes through the switch. A second entry of 1 asks for the busy guard.
        int[] action = new int[2];
        String name = value instanceof String ? (String) value : null;
        handled: {
            // A load failure or a nonzero status becomes an error result, and the labelled break
            // skips dispatch.
            try { AccountCore.ensureLoaded();
                if (AccountCore.action(name, action) != 0) throw new ApiException2("\u8d26\u53f7\u670d\u52a1\u6682\u4e0d\u53ef\u7528\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5"); } catch (ApiException2 error) { result = AccountBridge.errorResponse(error); break handled; }
            if (action[0] == 0) result = AccountBridge.errorResponse(new ApiException2("\u64cd\u4f5c\u65e0\u6548"));
            else if (action[0] == 1) { result = account.login(values); }
            else { boolean locked = action[1] == 1;
                // The flag is tested and set under the same lock, so two guarded actions cannot
                // overlap. A rejected second caller breaks out before the finally and leaves the
                // first caller's flag in place.
                if (locked) { synchronized (account.lock) {
                    if (account.busy) { result = AccountBridge.errorResponse(new ApiException2("\u8d26\u53f7\u64cd\u4f5c\u8fdb\u884c\u4e2d\uff0c\u8bf7\u7a0d\u5019")); break handled; }
                    account.busy = true; }}
                // A null or non-String action fails at this switch, inside the try. Like any
                // RuntimeException from a handler, it becomes the generic error result, and the
                // finally clears busy only when this call set it.
                try { switch ((String) value) { case "snapshot": result = account.getCurrentUser(); break; case "restore": result = account.getProfile(); break; case "login": result = account.verifyPhoneCode(values); break; case "passport": case "beginPassport": result = account.login(values); break; case "logout": result = account.logout(); break; case "sendCode": result = account.sendSmsCode(values); break;
                    case "certify": try { result = AccountBridge.wrapUser(AccountBridge.normalizeMap(AccountBridge.toMap(account.host.startCertification("dark".equals(values.get("theme")))))); } catch (ApiException2 e) { result = AccountBridge.errorResponse(e); } break;
                    case "saveProfile": result = account.updateProfile(values); break; default: result = AccountBridge.errorResponse(new ApiException2("\u64cd\u4f5c\u65e0\u6548")); } } catch (RuntimeException e) { result = AccountBridge.errorResponse(new ApiException2("\u8d26\u53f7\u670d\u52a1\u6682\u4e0d\u53ef\u7528\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5")); } finally { if (locked) { synchronized (account.lock) { account.busy = false; }}} }
        }
        // A oneClickFallback result skips analytics and the session refresh.
        if (result.optBoolean("oneClickFallback")) { reply.resolve(result); return; }
        if (!analyticsTargets.isEmpty()) { Object operation = params == null ? null : params.get("operation");
            // Replay qualifies only when the original params say "passport", operation is one of
            // NativeBridge.loginMethods, there is no String error, and the result carries a user
            // object.
            boolean loginSuccess = !(result.opt("error") instanceof String) && "passport".equals(params == null ? null : params.get("action")) && operation instanceof String && NativeBridge.loginMethods.contains(operation);
            boolean loginOk = loginSuccess && !result.optBoolean("oneClickFallback") && !result.optBoolean("socialCancelled") && result.opt("user") instanceof JSONObject;
            // analyticsCommitted is added only when replayEvents reports success. A JSONException
            // from put is ignored.
            boolean success = loginOk && host.replayEvents(analyticsTargets); if (success) try { result.put("analyticsCommitted", true); } catch (JSONException e) { }}
        boolean noError = !(result.opt("error") instanceof String);
        // The session refreshes after any success. After an error, it refreshes only if the
        // current session is not logged in.
        if (noError || !host.transport.currentSession().loggedIn) host.refreshSession(false, false);
        reply.resolve(result); }
}
