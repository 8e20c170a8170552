package com.taptap.lite.host;

import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AccountSession;
import unnamed.AnalyticsClient;
import unnamed.AnalyticsException;
import unnamed.AnalyticsListener;
import unnamed.ActiveFlow;
import unnamed.AdmissionResult;
import unnamed.AdmissionStatus;
import unnamed.ApiException2;
import unnamed.FormattedException;
import unnamed.LaunchAppInfo;
import unnamed.LaunchCheckException;
import unnamed.LaunchJsonParser;
import unnamed.LaunchRunnable;
import unnamed.AnalyticsTarget;
import unnamed.AuthCredential;
import unnamed.AuthSession;
import unnamed.CallbackAdapter2;
import unnamed.CallerInfo;
import unnamed.ConsentState;
import unnamed.Credential;
import unnamed.CredentialStore;
import unnamed.EndpointConfig;
import unnamed.ErrorKinds;
import unnamed.HostApiRequest;
import unnamed.FlowState;
import unnamed.HostBridge2;
import unnamed.HostConfig;
import unnamed.HostResponse;
import unnamed.HostUserIdException;
import unnamed.AppHttpResponse;
import unnamed.HttpResult;
import unnamed.IdentityStore;
import unnamed.IntegrityStatus;
import unnamed.NativeSigner;
import unnamed.NshConfig;
import unnamed.QiniuHostsInterceptor;
import unnamed.RequestContext;
import unnamed.RequestOutcome;
import unnamed.ResponseTooLargeException;
import unnamed.ServiceEndpoints;
import unnamed.SignerException;
import unnamed.TimedEvent;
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
    /** The setting that points the analytics target at another base address (this machine's). */
    public static final String ANALYTICS_BASE_SETTING = "lite.analytics.base";
    /** Largest answer read from the server. */
    public static final int MAX_RESPONSE_BYTES = 262144;

    public final NshConfig config;
    public final RequestContext requestContext;
    public final HostBridge2 store;
    public final HostBridge2 vault;
    public final VerificationManager verification;
    // The install's analytics key, from which an id for a user without an account id is derived.
    public final CredentialStore credentials;
    public final Object lock = new Object();
    // The analytics client takes its context under the same lock as the rest of the host state.
    public final Object configLock = lock;
    // Runs the host's own follow-up work (analytics host events) off the caller's thread.
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    // Handed in by the bridge once it has built them.
    public Object identityHook;
    public Object analyticsListener;
    public Object analyticsCallback;
    public CertSessionManager certSessionManager;
    public AliyunOneClickLogin oneClickLogin;
    public Object fpsMonitor;
    // The sign-in service session the page is waiting on, if any; cancelPassport ends it too.
    public volatile AuthSession authSession;
    // The HTTP engine the heartbeat goes out through (EndpointConfig.httpEngine): the configured
    // routes of the API and analytics hosts (ServiceEndpoints) go through the Ionia channel, the rest
    // straight out (QiniuHostsInterceptor).
    public Object httpEngine;
    // The device identity's uid (the heartbeat key's hash), which the analytics context and the
    // heartbeat snapshots carry as uid ("" where the Keystore gives none), and whether the page runs
    // and is in front; a game's credential is cleared only for this build and uid while it does.
    public String channel;
    // Read without a vid: the heartbeat's own store asks the analytics context for it.
    private final IdentityStore deviceIdentity = new IdentityStore(() -> "");
    public boolean started;
    public boolean paused;
    public final int versionCode;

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
    // Moves on with each analytics policy applied for a scope (sessionId:scopeRevision), under lock.
    public long scopeRevision;
    public boolean closed;

    // Analytics consent as the host last read it from the store, under lock: granted for the
    // current consent version; revoked once a granted consent is withdrawn in this run (it stays so).
    public boolean consentGranted;
    public boolean consentRevoked;
    // Moves on with each sign-in and sign-out: a signed call begun in one epoch is not finished in
    // another (ensureSession).
    public int sessionEpoch;
    // The calls under way (cancelAll cancels them) and their generation, which cancelAll moves on;
    // requestTag moves on with each consent change. A telemetry answer that comes back under
    // another generation or tag is not used. All under lock.
    public final ArrayList<HttpResult> pendingCalls = new ArrayList<>();
    public int generation;
    public int requestTag;
    // Set at shutdown: telemetry calls end as CANCELLED.
    public boolean cancelled;
    // The launched game's session credential (kind 5 of DispatchRunnable clears it), under lock.
    public AuthCredential gameCredential;

    // The cloud-save host state (CloudSaveTask kind 0), under stateLock.
    public final Object stateLock = new Object();
    public boolean released;
    public int activeRefCount;

    public AppHost(NshConfig config, RequestContext requestContext, HostBridge2 store, HostBridge2 vault,
            VerificationManager verification) {
        this.config = config;
        this.requestContext = requestContext;
        this.store = store;
        this.vault = vault;
        this.verification = verification;
        this.credentials = new CredentialStore(vault);
        int code = 0;
        try {
            code = requestContext == null ? 0 : Integer.parseInt(requestContext.versionCode);
        } catch (NumberFormatException ignored) {
        }
        this.versionCode = code;
        this.consentGranted = store.isConsentAccepted(config.consentVersion);
        this.httpEngine = new QiniuHostsInterceptor(ServiceEndpoints.create(origin(), getConfig().endpoint),
                new NativeSigner());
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
                new unnamed.CertificationPageTask(manager, session, generation, policy, this));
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
                // While teen mode is on, only the PIN that turned it on may set it again.
                if (Boolean.TRUE.equals(isMinorModeEnabled()) && !vault.equalsFileData("teenPin", pinBytes)) {
                    throw new ApiException2("\u5bc6\u7801\u9519\u8bef");
                }
                vault.saveTeenPin(pinBytes);
            } else {
                // Only the PIN that turned teen mode on turns it off.
                if (!vault.equalsFileData("teenPin", pinBytes)) {
                    throw new ApiException2("\u5bc6\u7801\u9519\u8bef");
                }
                vault.removeEntry("teenPin");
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
        return request(path, method, query, body, caller, true);
    }

    private JSONObject request(String path, String method, HashMap<String, Object> query,
            Map<String, Object> body, Object caller, boolean signed) throws ApiException2 {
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
        return send(target.toString(), method, json, signed);
    }

    /**
     * The server's admission of a launch of info's game in the session sessionKey, asked with the
     * entry admission request (LaunchRunnable.ENTRY_PATH): a ready admission gives status 1, or 2
     * with its remaining seconds; one blocked for play time gives 2 with none left; any other
     * answer refuses (status 0). A request or answer that fails refuses the launch.
     */
    public final AdmissionStatus checkAdmission(String sessionKey, LaunchAppInfo info) {
        AdmissionResult admission;
        try {
            JSONObject body = new JSONObject(LaunchJsonParser.buildEntryRequestJson(info.gameId, sessionKey, info.entryPoint));
            admission = LaunchJsonParser.parseAdmission(info.gameId, sessionKey, post(LaunchRunnable.ENTRY_PATH, body, true));
        } catch (ApiException2 | FormattedException | JSONException e) {
            throw new LaunchCheckException("\u9632\u6c89\u8ff7\u6821\u9a8c\u6682\u4e0d\u53ef\u7528\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
        }
        if (admission.allowed) {
            return admission.startBefore == null ? new AdmissionStatus(1, null)
                    : new AdmissionStatus(2, (int) Math.min(Integer.MAX_VALUE, admission.startBefore));
        }
        return "play_time_restricted".equals(admission.reason) ? new AdmissionStatus(2, 0) : new AdmissionStatus(0, null);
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
        boolean accepted = store.isConsentAccepted(config.consentVersion);
        synchronized (lock) {
            // The page reads this after each answer it records, so the host's consent follows it.
            if (accepted != consentGranted) {
                consentRevoked |= consentGranted;
                consentGranted = accepted;
                requestTag++;
            }
        }
        try {
            state.put("privacyAccepted", accepted);
            state.put("consentVersion", config.consentVersion);
            SharedPreferences preferences = (SharedPreferences) store.secondary;
            state.put("personalized", preferences == null || preferences.getBoolean("personalizedEnabled", true));
            state.put("teenMode", Boolean.TRUE.equals(isMinorModeEnabled()));
        } catch (JSONException ignored) {
        }
        return state;
    }

    /** The stored consent as analytics reads it: allowed once this consent version is accepted. */
    public final ConsentState consentState() {
        ConsentState state = new ConsentState(store);
        state.allowed = store.isConsentAccepted(config.consentVersion);
        return state;
    }

    /**
     * Applies an analytics policy for the scope the page read (policyScope). A new sign-in, sign-out
     * or another applied policy since then, or an analytics client whose analytics host or
     * environment is no longer this host's, makes the scope stale.
     */
    public final JSONObject applyScoped(String scope, CallbackAdapter2 client, CallbackAdapter2 apply)
            throws AnalyticsException {
        synchronized (lock) {
            if (closed) throw new AnalyticsException("CANCELLED");
            NshConfig clientConfig = (NshConfig) client.first;
            if (!scope.equals(sessionId + ":" + scopeRevision)
                    || !AnalyticsClient.equalsNullSafe(clientConfig.analyticsHost == null ? "" : clientConfig.analyticsHost,
                            config.analyticsHost == null ? "" : config.analyticsHost)
                    || !AnalyticsClient.equalsNullSafe((String) client.second, config.environment)) {
                throw new AnalyticsException("STALE_CONTEXT");
            }
            JSONObject result = apply.commit();
            if (result.optBoolean("persisted", false)) scopeRevision++;
            return result;
        }
    }

    public final void shutdown() {
        ArrayList<HttpResult> calls;
        synchronized (lock) {
            closed = true;
            cancelled = true;
            activeFlow = null;
            flowState = null;
            calls = new ArrayList<>(pendingCalls);
            pendingCalls.clear();
        }
        for (HttpResult call : calls) {
            try {
                call.cancel();
            } catch (RuntimeException ignored) {
            }
        }
        synchronized (stateLock) {
            released = true;
        }
        AliyunOneClickLogin login = oneClickLogin;
        if (login != null) {
            login.cancel(null);
        }
        executor.shutdown();
    }

    // ---- Signed calls and telemetry, for the heartbeat, analytics and game sessions ----

    /** The analytics target (endpoint and configuration key) the telemetry calls go to. Under lock. */
    public final AnalyticsTarget getConfig() {
        // NshConfig keeps each parsed origin (https://host[:port]) under its *Host name.
        String endpoint = System.getProperty(ANALYTICS_BASE_SETTING);
        endpoint = endpoint == null || endpoint.isEmpty() ? config.analyticsHost : trimSlash(endpoint);
        return new AnalyticsTarget(endpoint, config.nshKey);
    }

    /** The API settings the signed calls read: origin, configured port, user's MAC key. */
    public final HostConfig getHostConfig() {
        synchronized (lock) {
            Credential current;
            try {
                current = loadCredential();
            } catch (ApiException2 e) {
                current = null;
            }
            String accountId = profile == null ? "" : profile.optString("id", "");
            return new HostConfig(new EndpointConfig(origin(), config.litePort > 0 ? config.litePort : 443,
                    current == null || current.macKey == null ? "" : current.macKey, httpEngine),
                    config.environment,
                    "TapLiteCnTest".equals(config.environment) ? "TapLiteCnTest" : "TapLiteCn", accountId);
        }
    }

    /** The credential a heartbeat is signed with: the signed-in user's, or null. */
    public final Credential loadHeartbeatCredential(HostConfig hostConfig) throws ApiException2 {
        synchronized (lock) {
            return loadCredential();
        }
    }

    /** The X-UA the calls carry; the page's own when it set one. */
    public final String buildUserAgent(HostConfig hostConfig, boolean unused) {
        String xua = defaultXua();
        return xua == null ? "" : xua;
    }

    /** Headers every call to the API origin carries besides its own. */
    public final void addCommonHeaders(Map<String, String> headers, String url, HostConfig hostConfig) {
        if (!headers.containsKey("X-UA")) {
            String xua = buildUserAgent(hostConfig, false);
            if (!xua.isEmpty()) headers.put("X-UA", xua);
        }
    }

    /** The signing time in seconds (RequestSigner.signRequest). */
    public final long getSigningContext() {
        return System.currentTimeMillis() / 1000L;
    }

    /**
     * Fails a signed call as cancelled when the user signed in or out since it began (epoch), or
     * when the host shut down or the named passport flow was cancelled.
     */
    public final void ensureSession(int epoch, ActiveFlow flow) throws ApiException2 {
        synchronized (lock) {
            if (closed || sessionEpoch != epoch || (flow != null && (flow.cancelled || activeFlow != flow))) {
                throw ApiException2.cancelled();
            }
        }
    }

    /** Keeps a call that is under way so that cancelAll and shutdown can end it. */
    public final void trackCall(HttpResult call, Integer callGeneration) throws ApiException2 {
        boolean stale;
        synchronized (lock) {
            stale = cancelled || (callGeneration != null && callGeneration != generation);
            if (!stale) pendingCalls.add(call);
        }
        if (stale) {
            call.cancel();
            throw ApiException2.cancelled();
        }
    }

    public final void untrackCall(HttpResult call, Integer callGeneration) {
        if (call == null) return;
        synchronized (lock) {
            pendingCalls.remove(call);
        }
    }

    /** Remaining time before the deadline (System.nanoTime), in whole milliseconds, at least 1. */
    public static int checkDeadline(long deadline) throws ApiException2 {
        long left = deadline - System.nanoTime();
        if (left <= 0) {
            throw new ApiException2("\u8bf7\u6c42\u8d85\u65f6\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5",
                    ErrorKinds.CODE_TRANSPORT, null);
        }
        return (int) Math.max(1L, Math.min(Integer.MAX_VALUE, TimeUnit.NANOSECONDS.toMillis(left)));
    }

    /**
     * Retry-After in milliseconds: delay seconds or an HTTP date; 0 when absent or unreadable,
     * Long.MAX_VALUE when it is too large to hold.
     */
    public static long parseRetryAfter(String value) {
        if (value == null || value.trim().isEmpty()) return 0L;
        String text = value.trim();
        try {
            long seconds = Long.parseLong(text);
            if (seconds <= 0) return 0L;
            return seconds > Long.MAX_VALUE / 1000L ? Long.MAX_VALUE : seconds * 1000L;
        } catch (NumberFormatException notSeconds) {
            try {
                java.text.SimpleDateFormat format = new java.text.SimpleDateFormat(
                        "EEE, dd MMM yyyy HH:mm:ss zzz", java.util.Locale.US);
                long delay = format.parse(text).getTime() - System.currentTimeMillis();
                return Math.max(0L, delay);
            } catch (java.text.ParseException e) {
                return 0L;
            }
        }
    }

    public static void closeQuietly(AppHttpResponse response, HttpResult call) {
        if (response != null) {
            try {
                response.close();
            } catch (IOException | RuntimeException ignored) {
            }
        }
    }

    public static boolean sameValue(String first, String second) {
        return first == null ? second == null : first.equals(second);
    }

    /** Telemetry goes only to https URLs on the analytics origin. */
    public static boolean isAllowedUrl(AnalyticsTarget target, String url) {
        if (target.endpoint == null || url == null || !url.startsWith(target.endpoint + "/")) return false;
        // Telemetry goes to https, or to the base address the setting names on this machine.
        return url.startsWith("https://") || target.endpoint.equals(trimSlash(System.getProperty(ANALYTICS_BASE_SETTING, " ")));
    }

    public static RequestOutcome postEvents(AppHost host, AnalyticsTarget target, String url, byte[] payload,
            int requestTag, int generation) {
        return host.postTelemetry(url, payload, requestTag, generation);
    }

    public static RequestOutcome postEvaluations(AppHost host, AnalyticsTarget target, String url, byte[] payload,
            int requestTag, int generation) {
        return host.postTelemetry(url, payload, requestTag, generation);
    }

    /**
     * One telemetry POST. An answer that comes back after cancelAll, a consent change or shutdown
     * is not used (code 3, stale); a timeout is code 9 and any other failure to get an answer code
     * 2 (retry later).
     */
    private RequestOutcome postTelemetry(String url, byte[] payload, int requestTag, int generation) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            String xua = defaultXua();
            if (xua != null && !xua.isEmpty()) connection.setRequestProperty("X-UA", xua);
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(payload);
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] bytes;
            try {
                bytes = in == null ? new byte[0] : readLimited(in, MAX_RESPONSE_BYTES);
            } catch (ResponseTooLargeException e) {
                bytes = new byte[0];
            }
            long retryDelay = parseRetryAfter(connection.getHeaderField("Retry-After"));
            synchronized (lock) {
                if (cancelled || this.generation != generation || this.requestTag != requestTag) {
                    return new RequestOutcome(TimedEvent.fromCode(3), status, null, 0L);
                }
            }
            JSONObject body;
            try {
                body = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
            } catch (JSONException e) {
                body = null;
            }
            return new RequestOutcome(null, status, body, retryDelay);
        } catch (SocketTimeoutException e) {
            return new RequestOutcome(TimedEvent.fromCode(9), 0, null, 0L);
        } catch (IOException e) {
            return new RequestOutcome(TimedEvent.fromCode(2), 0, null, 0L);
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /** A path on the target's origin, as sendRequest takes it. */
    public static String buildUrl(AnalyticsTarget target, String path) {
        return trimSlash(target.endpoint == null ? "" : target.endpoint) + path;
    }

    /**
     * A call made for a game session (the session's revoke): query and body as JSON, signed for
     * the signed-in user when signed; the game credential names the session (game_id, session_id).
     */
    public final JSONObject sendRequest(AnalyticsTarget target, String url, String method, Map<String, Object> query,
            Map<String, Object> body, int kind, boolean signed, AuthCredential credential, Object caller)
            throws ApiException2 {
        HashMap<String, Object> params = new HashMap<>(query);
        if (credential != null) {
            params.put("game_id", credential.gameId);
            params.put("session_id", credential.sessionId);
        }
        return request(url, method, params, body, caller, signed);
    }

    /**
     * One call a host bridge makes for a page step (HostBridge3.sendRequest), signed for the
     * signed-in user; the call's id goes with it as X-Request-Id. Failures are answered, not thrown:
     * the status says whether the call was given up, timed out, found no connection, was refused
     * (with the server's error tag) or answered, and an answer's data is handed back as its bytes.
     */
    public final HostResponse dispatchRequest(HostApiRequest request, CallerInfo caller) {
        if (caller.isCancelled()) {
            return new HostResponse(HostResponse.CANCELLED, null, null, null);
        }
        String url = request.url.startsWith("https://") ? request.url : origin() + request.url;
        String method = request.method == 1 ? "GET" : "POST";
        String authorization;
        try {
            Credential current;
            synchronized (lock) {
                current = loadCredential();
            }
            if (current == null) {
                return new HostResponse(HostResponse.FAILED, null, "login_required", null);
            }
            authorization = RequestSigner.signRequest(getSigningContext(), url, method, current.kid, current.macKey);
        } catch (ApiException2 | RuntimeException e) {
            return new HostResponse(HostResponse.FAILED, null, "credential_unavailable", null);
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
            connection.setRequestProperty("Authorization", authorization);
            if (request.seq != null) connection.setRequestProperty("X-Request-Id", request.seq.toString());
            if (request.headers != null) {
                for (Object entry : request.headers.entrySet()) {
                    Map.Entry header = (Map.Entry) entry;
                    connection.setRequestProperty(String.valueOf(header.getKey()), String.valueOf(header.getValue()));
                }
            }
            if (request.body != null && request.method != 1) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request.body);
                }
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String text = in == null ? "" : new String(readLimited(in, MAX_RESPONSE_BYTES), StandardCharsets.UTF_8);
            if (caller.isCancelled()) {
                return new HostResponse(HostResponse.CANCELLED, status, null, null);
            }
            JSONObject envelope;
            try {
                envelope = new JSONObject(text);
            } catch (JSONException e) {
                return new HostResponse(HostResponse.UNREADABLE, status, "invalid_json", null);
            }
            JSONObject data = envelope.optJSONObject("data");
            if (status >= 200 && status < 300 && envelope.optBoolean("success")) {
                return new HostResponse(HostResponse.ANSWERED, status, null,
                        data == null ? null : data.toString().getBytes(StandardCharsets.UTF_8));
            }
            return new HostResponse(HostResponse.FAILED, status, data == null ? null : data.optString("error", null), null);
        } catch (SocketTimeoutException e) {
            return new HostResponse(HostResponse.TIMED_OUT, null, "timeout", null);
        } catch (IOException e) {
            return new HostResponse(HostResponse.NO_CONNECTION, null, "io", null);
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /** The launched game's session credential, or null. Under lock. */
    public final AuthCredential loadGameCredential() throws ApiException2 {
        return gameCredential;
    }

    public final void updateCredential(AuthCredential credential) throws ApiException2 {
        synchronized (lock) {
            gameCredential = credential;
        }
    }

    /** The signed-in user's account id as analytics reports it. */
    public final String resolveHostUserId(HostConfig hostConfig) throws HostUserIdException {
        if (hostConfig.accountId == null || hostConfig.accountId.isEmpty()) {
            throw new HostUserIdException("no account id");
        }
        return hostConfig.accountId;
    }

    /** The key of the current sign-in (it changes with each sign-in and sign-out). */
    public final String getUserKey() {
        synchronized (lock) {
            return sessionId;
        }
    }

    /**
     * The build the analytics context describes: the device identity's uid (primary label) and the
     * sign-in it is taken for (secondary label, getUserKey), checked again when the context is used.
     */
    public final IntegrityStatus getIntegrity() {
        String uid;
        try {
            uid = deviceIdentity.load().uid;
        } catch (SignerException e) {
            uid = "";
        }
        synchronized (lock) {
            channel = uid;
            return new IntegrityStatus(!closed, false, null, false, channel, sessionId,
                    config.analyticsHost, null, null, null);
        }
    }

    /** Whether the page's events are kept from analytics: without privacy consent they are. */
    public final Boolean isBlocked() {
        return !consentGranted || consentRevoked;
    }

    /** Hands a page event (its id as the action) to analytics. */
    public final void process(String eventId) {
        Object listener = analyticsListener;
        if (!(listener instanceof AnalyticsListener) || eventId == null || eventId.isEmpty()) return;
        JSONObject event = new JSONObject();
        try {
            event.put("action", eventId);
        } catch (JSONException e) {
            return;
        }
        ((AnalyticsListener) listener).client.scheduleEvent(event, System.currentTimeMillis());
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
        vault.saveUser(issued);
        synchronized (lock) {
            credential = issued;
            credentialLoaded = true;
            profile = user;
            loginMethod = method;
            sessionId = UUID.randomUUID().toString();
            sessionEpoch++;
        }
        return user;
    }

    private void clearCredential() throws ApiException2 {
        vault.removeEntry("lite-cn.user");
        synchronized (lock) {
            credential = null;
            credentialLoaded = true;
            profile = null;
            loginMethod = null;
            minorMode = null;
            sessionId = UUID.randomUUID().toString();
            sessionEpoch++;
        }
    }

    /** Under lock. The stored credential is read once; a later sign-in or sign-out replaces it. */
    private Credential loadCredential() throws ApiException2 {
        if (!credentialLoaded) {
            credential = vault.loadUser();
            credentialLoaded = true;
        }
        return credential;
    }

    private String origin() {
        String base = System.getProperty(BASE_URL_SETTING);
        if (base == null || base.isEmpty()) {
            // NshConfig keeps the parsed API origin (https://host[:port]) as liteApiHost.
            base = config.liteApiHost == null ? "" : config.liteApiHost;
        }
        return trimSlash(base);
    }

    private static String trimSlash(String base) {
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
            authorization = RequestSigner.signRequest(getSigningContext(), url, method,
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

    public static byte[] readLimited(InputStream in, int limit) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            if (out.size() + read > limit) throw new ResponseTooLargeException();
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
