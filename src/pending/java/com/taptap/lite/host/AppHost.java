package com.taptap.lite.host;

import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AccountSession;
import unnamed.ActiveFlow;
import unnamed.ApiException2;
import unnamed.Credential;
import unnamed.ErrorKinds;
import unnamed.FlowState;
import unnamed.HostBridge2;
import unnamed.NshConfig;
import unnamed.WebViewSession;

/**
 * The home app's account core: it signs the user in and out against the Lite API server, keeps the
 * MAC credential in the secure store, reads and edits the profile, teen mode and the real-name
 * certification, and sends the page's signed requests (lite.request). One instance a bridge; every
 * call that goes to the server runs on a worker thread and blocks until the answer.
 */
public final class AppHost {
    /** Setting that points the API origin at another base address (this machine in tests). */
    public static final String BASE_URL_SETTING = "lite.net.base";
    /** Largest answer read from the server. */
    public static final int MAX_RESPONSE_BYTES = 262144;

    public final NshConfig config;
    public final HostBridge2 store;
    public final HostBridge2 vault;
    public final VerificationManager verification;
    public final Object lock = new Object();

    // Handed in by the bridge once it has built them.
    public Object identityHook;
    public Object analyticsListener;
    public Object analyticsCallback;
    public CertSessionManager certSessionManager;
    public AliyunOneClickLogin oneClickLogin;
    public Object fpsMonitor;

    // The passport flow the page runs (lite.account passport / cancelPassport), under lock.
    public ActiveFlow activeFlow;
    public FlowState flowState;
    public boolean flowCancelled;

    // The signed-in user, under lock: credential and last profile the server returned.
    public Credential credential;
    public JSONObject profile;
    public boolean credentialLoaded;
    public Boolean minorMode;
    // How the user signed in this run (phone, email ...); unknown for a sign-in kept from before.
    public String loginMethod;
    public String sessionId = UUID.randomUUID().toString();
    public boolean closed;

    public AppHost(NshConfig config, Object requestContext, HostBridge2 store, HostBridge2 vault,
            VerificationManager verification) {
        this.config = config;
        this.store = store;
        this.vault = vault;
        this.verification = verification;
    }

    // ---- Sign-in (lite.account) ----

    /**
     * Runs one passport step (authenticate, bindPhone, register) with the phone or email method. A
     * step without a code asks the server to send one; a step the server accepts signs the user in
     * and the result carries "profile".
     */
    public final JSONObject login(LinkedHashMap<String, Object> payload) throws ApiException2 {
        boolean phone = "phone".equals(payload.get("method"));
        AccountRequest request = new AccountRequest(payload, phone);
        Object flowId = payload.get("flowId");
        ActiveFlow flow = null;
        if (flowId instanceof String) {
            flow = new ActiveFlow((String) flowId, request.fields.containsKey("phone_code")
                    || request.fields.containsKey("email_code") ? 2 : 1);
            synchronized (lock) {
                activeFlow = flow;
                flowState = new FlowState(flow.stage);
                flowCancelled = false;
            }
        }
        JSONObject body = new JSONObject();
        try {
            body.put("action", request.token);
            for (Object key : request.fields.keySet()) {
                body.put((String) key, request.fields.get(key));
            }
        } catch (JSONException e) {
            throw new ApiException2("\u767b\u5f55\u53c2\u6570\u65e0\u6548");
        }
        // register names the user the previous step signed in, so it goes signed.
        boolean register = "register".equals(request.token);
        JSONObject data = post("/v1/passport", body, register);
        if (flow != null) {
            synchronized (lock) {
                // A flow the page cancelled while the server answered is not signed in.
                if (flow.cancelled || flowCancelled) {
                    throw ApiException2.cancelled();
                }
            }
        }
        JSONObject result = new JSONObject();
        try {
            if (data.has("access_token")) {
                result.put("profile", signIn(data, (String) payload.get("method")));
            } else if (register && data.optJSONObject("profile") != null) {
                JSONObject user = data.optJSONObject("profile");
                synchronized (lock) {
                    profile = user;
                }
                result.put("profile", user);
            } else {
                Object retryAfter = data.opt("retry_after");
                result.put("codeSent", true);
                if (retryAfter != null) result.put("retry_after", retryAfter);
            }
        } catch (JSONException e) {
            throw new ApiException2("\u767b\u5f55\u8fd4\u56de\u65e0\u6548");
        }
        return result;
    }

    /** Asks the server to text a sign-in code; the answer may carry retry_after in seconds. */
    public final JSONObject sendSmsCode(String phone, String countryCode) throws ApiException2 {
        JSONObject body = new JSONObject();
        try {
            body.put("phone_number", phone);
            body.put("country_code", countryCode);
        } catch (JSONException e) {
            throw new ApiException2("\u9a8c\u8bc1\u7801\u53d1\u9001\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
        }
        return post("/v1/passport/sms-code", body, false);
    }

    /** Signs in with a texted code and returns the user's profile. */
    public final JSONObject verifyPhoneCode(String phone, String countryCode, String code)
            throws ApiException2 {
        AccountRequest request = AccountRequest.createPhoneRequest("authenticate", phone, countryCode, code);
        JSONObject body = new JSONObject();
        try {
            body.put("action", request.token);
            for (Object key : request.fields.keySet()) {
                body.put((String) key, request.fields.get(key));
            }
        } catch (JSONException e) {
            throw new ApiException2("\u767b\u5f55\u53c2\u6570\u65e0\u6548");
        }
        JSONObject data = post("/v1/passport", body, false);
        if (!data.has("access_token")) {
            throw new ApiException2("\u767b\u5f55\u8fd4\u56de\u65e0\u6548");
        }
        return signIn(data, "phone");
    }

    /** The signed-in user's last profile, or null when nobody is signed in. */
    public final JSONObject getCurrentUser(Object unused) throws ApiException2 {
        synchronized (lock) {
            if (loadCredential() == null) return null;
            if (profile != null) return profile;
        }
        // Signed in from an earlier run: the profile is not kept on the device, so ask for it.
        return getProfile().optJSONObject("profile");
    }

    /** Ends the session on the server (best effort) and forgets the credential. */
    public final void logout() throws ApiException2 {
        boolean signedIn;
        synchronized (lock) {
            signedIn = loadCredential() != null;
        }
        if (signedIn) {
            try {
                post("/v1/passport/logout", new JSONObject(), true);
            } catch (ApiException2 ignored) {
                // The local sign-out happens whether or not the server heard of it.
            }
        }
        clearCredential();
    }

    /**
     * Reads the profile from the server. profile is JSON null when nobody is signed in;
     * needsRefresh tells the page that the stored profile was out of date.
     */
    public final JSONObject getProfile() throws ApiException2 {
        Credential current;
        JSONObject known;
        synchronized (lock) {
            current = loadCredential();
            known = profile;
        }
        JSONObject result = new JSONObject();
        try {
            if (current == null) {
                result.put("profile", JSONObject.NULL);
                result.put("needsRefresh", false);
                return result;
            }
            JSONObject fresh = post("/v1/profile", new JSONObject(), true).optJSONObject("profile");
            if (fresh == null) {
                throw new ApiException2("\u8d26\u53f7\u8d44\u6599\u6682\u4e0d\u53ef\u7528\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
            }
            synchronized (lock) {
                if (credential == current) profile = fresh;
            }
            result.put("profile", fresh);
            result.put("needsRefresh", known == null || !known.toString().equals(fresh.toString()));
        } catch (JSONException e) {
            throw new ApiException2("\u8d26\u53f7\u8d44\u6599\u6682\u4e0d\u53ef\u7528\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
        }
        return result;
    }

    /** Saves nickname and intro (either may be null, left as it is) and returns the profile. */
    public final JSONObject updateProfile(String nickname, String intro) throws ApiException2 {
        JSONObject body = new JSONObject();
        try {
            if (nickname != null) body.put("nickname", nickname);
            if (intro != null) body.put("intro", intro);
        } catch (JSONException e) {
            throw new ApiException2("\u8d44\u6599\u683c\u5f0f\u4e0d\u6b63\u786e");
        }
        JSONObject fresh = post("/v1/profile/update", body, true).optJSONObject("profile");
        if (fresh == null) {
            throw new ApiException2("\u8d26\u53f7\u8d44\u6599\u6682\u4e0d\u53ef\u7528\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
        }
        synchronized (lock) {
            profile = fresh;
        }
        return fresh;
    }

    // ---- Real-name certification ----

    /**
     * Opens the certification page the server names, waits until the user finishes or closes it,
     * then returns the profile as the server now has it.
     */
    public final JSONObject startCertification(boolean dark) throws ApiException2 {
        JSONObject body = new JSONObject();
        try {
            body.put("theme", dark ? "dark" : "light");
        } catch (JSONException e) {
            throw new ApiException2("\u5b9e\u540d\u8ba4\u8bc1\u6682\u4e0d\u53ef\u7528");
        }
        JSONObject data = post("/v1/certification", body, true);
        SecureUrlPolicy policy = SecureUrlPolicy.parseConfig(data.optJSONObject("config"),
                data.optString("url", null), data.optInt("version"), data.optString("app_id", ""),
                data.optString("env", "{}"));
        CertSessionManager manager = certSessionManager;
        if (manager == null) {
            throw new ApiException2("\u5b9e\u540d\u8ba4\u8bc1\u6682\u4e0d\u53ef\u7528");
        }
        long[] scope = new long[1];
        if (VerificationProtocolNative.certOpen(scope) != 0) {
            throw new ApiException2("\u5b9e\u540d\u8ba4\u8bc1\u6682\u4e0d\u53ef\u7528");
        }
        WebViewSession session = new WebViewSession(scope[0]);
        int generation;
        WebViewSession previous;
        synchronized (manager) {
            previous = manager.currentSession;
            manager.currentSession = session;
            generation = ++manager.state;
        }
        if (previous != null) {
            previous.readyLatch.countDown();
        }
        manager.activity.runOnUiThread(
                new unnamed.DispatchTask3(manager, session, generation, policy, this));
        try {
            session.readyLatch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            manager.finishSession(session, true);
            throw ApiException2.cancelled();
        }
        if (session.error != null) throw session.error;
        if (session.done) throw ApiException2.cancelled();
        return getProfile().optJSONObject("profile");
    }

    /**
     * The certificate the certification page asks for (getLoginCertificate): the server signs the
     * page's parameters for the signed-in user.
     */
    public final JSONObject buildLoginCertificate(LinkedHashMap<String, Object> params, String operation,
            SecureUrlPolicy policy) throws ApiException2 {
        JSONObject body = new JSONObject();
        try {
            body.put("params", new JSONObject(params == null ? new HashMap<>() : params));
            body.put("operation", operation);
            body.put("app_id", policy.appId);
        } catch (JSONException e) {
            throw new ApiException2("\u5b9e\u540d\u8ba4\u8bc1\u6682\u4e0d\u53ef\u7528");
        }
        return post("/v1/certification/certificate", body, true);
    }

    /** Reloads the profile after the page reports a certification step (verifySuccess). */
    public final void applyPolicy(SecureUrlPolicy policy, boolean force) throws ApiException2 {
        getProfile();
    }

    // ---- Teen mode ----

    public final Boolean isMinorModeEnabled() {
        synchronized (lock) {
            return minorMode;
        }
    }

    /**
     * Turns teen mode on or off ("enabled"), guarded by the four-digit PIN ("pin") set when it was
     * turned on and kept in the secure store; a payload without "enabled" reads the state. The
     * signed-in user's server record follows.
     */
    public final JSONObject updateMinorMode(LinkedHashMap<String, Object> payload) throws ApiException2 {
        Object enabled = payload == null ? null : payload.get("enabled");
        JSONObject result = new JSONObject();
        if (enabled instanceof Boolean) {
            Object pin = payload.get("pin");
            if (!(pin instanceof String) || !((String) pin).matches("[0-9]{4}")) {
                throw new ApiException2("\u8bf7\u8f93\u5165\u56db\u4f4d\u6570\u5b57\u5bc6\u7801");
            }
            byte[] pinBytes = ((String) pin).getBytes(StandardCharsets.UTF_8);
            if ((Boolean) enabled) {
                store.saveTeenPin(pinBytes);
            } else {
                // Only the PIN that turned teen mode on turns it off.
                if (!store.equalsFileData("teenPin", pinBytes)) {
                    throw new ApiException2("\u5bc6\u7801\u9519\u8bef");
                }
                store.removeEntry("teenPin");
            }
            boolean signedIn;
            synchronized (lock) {
                signedIn = loadCredential() != null;
            }
            if (signedIn) {
                JSONObject body = new JSONObject();
                try {
                    body.put("enabled", enabled);
                } catch (JSONException e) {
                    throw new ApiException2("\u9752\u5c11\u5e74\u6a21\u5f0f\u6682\u4e0d\u53ef\u7528");
                }
                post("/v1/teen-mode", body, true);
            }
            synchronized (lock) {
                minorMode = (Boolean) enabled;
            }
        }
        try {
            result.put("enabled", Boolean.TRUE.equals(isMinorModeEnabled()));
        } catch (JSONException e) {
            throw new ApiException2("\u9752\u5c11\u5e74\u6a21\u5f0f\u6682\u4e0d\u53ef\u7528");
        }
        return result;
    }

    // ---- Signed requests (lite.request) ----

    /**
     * Sends one page request (a path on the API origin, or an https URL) with the query added to
     * the URL and body as JSON, signed for the signed-in user, and returns the server's data.
     */
    public final JSONObject request(String path, String method, HashMap<String, Object> query,
            Map<String, Object> body, Object caller) throws ApiException2 {
        StringBuilder target = new StringBuilder(path.startsWith("https://") ? path : origin() + path);
        if (query != null && !query.isEmpty()) {
            target.append(target.indexOf("?") < 0 ? '?' : '&');
            boolean first = true;
            for (Map.Entry<String, Object> entry : query.entrySet()) {
                if (entry.getValue() == null) continue;
                if (!first) target.append('&');
                first = false;
                target.append(encode(entry.getKey())).append('=').append(encode(String.valueOf(entry.getValue())));
            }
        }
        JSONObject json = body == null ? new JSONObject() : new JSONObject(body);
        return send(target.toString(), method, json, true);
    }

    // ---- Session, for the bridge ----

    public final AccountSession currentSession() {
        synchronized (lock) {
            Credential current;
            try {
                current = loadCredential();
            } catch (ApiException2 e) {
                current = null;
            }
            boolean signedIn = current != null;
            JSONObject user = signedIn ? profile : null;
            return new AccountSession(sessionId, config.nshKey, signedIn, signedIn,
                    signedIn ? current.kid : "", defaultXua(),
                    user == null ? null : user.optString("id", null),
                    user == null ? null : user.optString("nickname", null),
                    user == null ? null : user.optString("avatar", null),
                    signedIn ? loginMethod : null);
        }
    }

    public final String currentSessionId() {
        synchronized (lock) {
            return sessionId;
        }
    }

    public final Credential storedCredential() throws ApiException2 {
        synchronized (lock) {
            return loadCredential();
        }
    }

    public final String defaultXua() {
        return config.xua;
    }

    /**
     * The privacy answers and preferences the page reads (lite.preferences): accepted, for which
     * version, personalised content, teen mode.
     */
    public final JSONObject privacyState() {
        JSONObject state = new JSONObject();
        try {
            state.put("privacyAccepted", store.isConsentAccepted(config.consentVersion));
            state.put("consentVersion", config.consentVersion);
            SharedPreferences preferences = (SharedPreferences) store.secondary;
            state.put("personalized", preferences == null || preferences.getBoolean("personalizedEnabled", true));
            state.put("teenMode", Boolean.TRUE.equals(isMinorModeEnabled()));
        } catch (JSONException ignored) {
        }
        return state;
    }

    public final void shutdown() {
        synchronized (lock) {
            closed = true;
            activeFlow = null;
            flowState = null;
        }
        AliyunOneClickLogin login = oneClickLogin;
        if (login != null) {
            login.cancel(null);
        }
    }

    // ---- Internals ----

    /** Stores the credential the server issued and returns the profile that came with it. */
    private JSONObject signIn(JSONObject data, String method) throws ApiException2 {
        Credential issued = new Credential(data.optString("kid", ""), data.optString("access_token", ""),
                data.optString("mac_key", ""), 1);
        JSONObject user = data.optJSONObject("profile");
        if (!issued.isValid() || user == null) {
            throw new ApiException2("\u767b\u5f55\u8fd4\u56de\u65e0\u6548");
        }
        store.saveUser(issued);
        synchronized (lock) {
            credential = issued;
            credentialLoaded = true;
            profile = user;
            loginMethod = method;
            sessionId = UUID.randomUUID().toString();
        }
        return user;
    }

    private void clearCredential() throws ApiException2 {
        store.removeEntry("lite-cn.user");
        synchronized (lock) {
            credential = null;
            credentialLoaded = true;
            profile = null;
            loginMethod = null;
            minorMode = null;
            sessionId = UUID.randomUUID().toString();
        }
    }

    /** Under lock. The stored credential is read once; a later sign-in or sign-out replaces it. */
    private Credential loadCredential() throws ApiException2 {
        if (!credentialLoaded) {
            credential = store.loadUser();
            credentialLoaded = true;
        }
        return credential;
    }

    private String origin() {
        String base = System.getProperty(BASE_URL_SETTING);
        if (base == null || base.isEmpty()) {
            String scheme = config.liteApiScheme == null ? "https" : config.liteApiScheme;
            int port = config.litePort;
            base = scheme + "://" + config.liteApiHost + (port > 0 ? ":" + port : "");
        }
        return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }

    private JSONObject post(String path, JSONObject body, boolean signed) throws ApiException2 {
        return send(origin() + path, "POST", body, signed);
    }

    /**
     * One blocking call. A signed call needs a credential; its MAC header comes from RequestSigner
     * (which signs https URLs only). The answer is the envelope {success, data}; a failure's data
     * is {code, msg, error, retry_after}.
     */
    private JSONObject send(String url, String method, JSONObject body, boolean signed) throws ApiException2 {
        String authorization = null;
        if (signed) {
            Credential current;
            synchronized (lock) {
                current = loadCredential();
            }
            if (current == null) {
                throw new ApiException2("\u8bf7\u5148\u767b\u5f55");
            }
            authorization = RequestSigner.signRequest(System.currentTimeMillis() / 1000L, url, method,
                    current.kid, current.macKey);
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod(method);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            String xua = defaultXua();
            if (xua != null && !xua.isEmpty()) connection.setRequestProperty("X-UA", xua);
            if (authorization != null) connection.setRequestProperty("Authorization", authorization);
            if (!"GET".equals(method)) {
                connection.setDoOutput(true);
                byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(bytes);
                }
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String text = in == null ? "" : new String(readLimited(in, MAX_RESPONSE_BYTES), StandardCharsets.UTF_8);
            JSONObject envelope;
            try {
                envelope = new JSONObject(text);
            } catch (JSONException e) {
                throw new ApiException2("\u670d\u52a1\u6682\u4e0d\u53ef\u7528\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5",
                        ErrorKinds.CODE_TRANSPORT, null);
            }
            JSONObject data = envelope.optJSONObject("data");
            if (status >= 200 && status < 300 && envelope.optBoolean("success")) {
                return data == null ? new JSONObject() : data;
            }
            if (data == null) data = new JSONObject();
            // A signed call the server no longer accepts ends the local sign-in.
            if (signed && status == 401) {
                clearCredential();
            }
            Object retryAfter = data.opt("retry_after");
            throw ApiException2.fromResponse(status, data.optString("msg", null), data.optString("error", null),
                    data.optString("detail", null),
                    "captcha_required".equals(data.optString("error")) ? ErrorKinds.CODE_CAPTCHA : ErrorKinds.CODE_FAILURE,
                    retryAfter instanceof Number ? ((Number) retryAfter).intValue() : null,
                    data.has("retryable") ? data.optBoolean("retryable") : null);
        } catch (IOException e) {
            throw new ApiException2("\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc",
                    ErrorKinds.CODE_TRANSPORT, null);
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private static byte[] readLimited(InputStream in, int limit) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            if (out.size() + read > limit) throw new IOException("response too large");
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static String encode(String value) {
        try {
            return java.net.URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
