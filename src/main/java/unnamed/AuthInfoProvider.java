/*
 * Supplies authorization fields for instant-game network requests. It reads a session, lifecycle
 * flags and a JSON credential string from the bridge held in a shared reference. Each getter calls
 * resolveAuth, which reuses a snapshot built within the last second when the bridge state behind
 * it is unchanged, and otherwise rebuilds it from the bridge's JSON. A missing bridge, missing
 * JSON or unparsable JSON yields no snapshot, and the getters turn that into empty strings.
 */
package unnamed;

import kotlin.Result;

import android.content.Context;
import android.os.SystemClock;

import com.taptap.instantgame.net.handler.IObtainAuthorization;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import kotlin.ResultKt;

/**
 * 暴露 auth 鉴权信息,取自 NativeBridge。
 *
 * Behavior:
 * - bridge = null → auth 字段返回空串
 */
public final class AuthInfoProvider implements IObtainAuthorization {
    /**
     * Last reusable snapshot. It is volatile so a value written by one thread's resolveAuth is
     * seen by the next caller on another thread.
     */
    public volatile AuthSnapshot cachedAuth;

    /**
     * Read on every lookup. Swapping the bridge here also invalidates the cache, because reuse
     * requires the same bridge instance.
     */
    public final AtomicReference<NativeBridge> bridgeRef;

    public final AtomicReference<PackageInfoHolder> configRef;

    public final Context context;

    public AuthInfoProvider(AtomicReference<NativeBridge> bridgeRef, AtomicReference<PackageInfoHolder> configRef, Context context) {
        super();
        this.bridgeRef = bridgeRef;
        this.configRef = configRef;
        this.context = context;
    }

    /**
     * 构建 auth 快照;bridge 状态未变且距上次不超过 1000ms 时复用缓存。
     */
    public final AuthSnapshot resolveAuth() {
        // With no bridge the old snapshot is discarded as well as not returned.
        NativeBridge bridge = (NativeBridge) bridgeRef.get();
        if (bridge == null) {
            cachedAuth = null;
            return null;
        }
        long now = SystemClock.elapsedRealtime();
        AuthCredential cachedCred = CommonUtils3.buildCredential(now);
        GameSdkLauncher instance2 = GameSdkLauncher.INSTANCE;
        Object sessionResult;
        // Each bridge call is wrapped so a throw becomes a fallback value instead of escaping: a
        // failed session read gives null and a failed login check gives false.
        try {
            sessionResult = bridge.getSession();
        } catch (Throwable t) {
            sessionResult = ResultKt.createFailure(t);
        }
        SessionFields session = (SessionFields) (sessionResult instanceof Result.Failure ? null : sessionResult);
        Object tickResult;
        try {
            bridge.onLifecycleTick();
            tickResult = Boolean.TRUE;
        } catch (Throwable t) {
            tickResult = ResultKt.createFailure(t);
        }
        // Evaluates to true both when the tick returns and when it throws.
        boolean lifecycleTicked = (Boolean) (tickResult instanceof Result.Failure ? Boolean.TRUE : tickResult);
        boolean privacyAccepted = CommonUtils2.isPrivacyAccepted(bridge);
        Object loggedInResult;
        try {
            loggedInResult = bridge.isLoggedIn();
        } catch (Throwable t) {
            loggedInResult = ResultKt.createFailure(t);
        }
        boolean loggedIn = (Boolean) (loggedInResult instanceof Result.Failure ? Boolean.FALSE : loggedInResult);
        // Stays false unless the hook call throws.
        Object hookResult = Boolean.FALSE;
        try {
            bridge.onLifecycleHook();
        } catch (Throwable t) {
            hookResult = ResultKt.createFailure(t);
        }
        boolean lifecycleHooked = (Boolean) (hookResult instanceof Result.Failure ? Boolean.TRUE : hookResult);
        AuthSnapshot prev = this.cachedAuth;
        // Reuse window example: a snapshot stamped 5000 is reused at now 5800 (a gap of 800), but
        // at 6001 the gap of 1001 forces a rebuild. A throwing hook skips reuse at any age.
        if (prev != null && (!lifecycleHooked && now - prev.timestamp <= 1000L)) {
            // Bridge and credential are compared by reference, and the flags and ids by value. A
            // null, invalid or not-ready session never reuses the cache.
            if (prev.bridge == bridge && prev.credential == cachedCred && prev.ticked == lifecycleTicked && prev.privacyAccepted == privacyAccepted && prev.loggedIn == loggedIn && session != null && session.valid && session.ready && session.gameId.equals(prev.gameId) && session.launchId.equals(prev.launchId)) {
                AuthCredential credential = cachedCred;
                // With no credential the state checks alone decide reuse. Otherwise the credential
                // must also confirm the session and login state, and a throw there counts as a
                // mismatch.
                if (credential == null) {
                    return prev;
                }
                Object matchResult;
                try {
                    matchResult = credential.matchesFields(session, loggedIn);
                } catch (Throwable t) {
                    matchResult = ResultKt.createFailure(t);
                }
                boolean credMatch = (Boolean) (matchResult instanceof Result.Failure ? Boolean.FALSE : matchResult);
                if (credMatch) {
                    return prev;
                }
                // fall through to recompute
            }
        }
        // Rebuild path: the bridge supplies the credential fields as a JSON string.
        String json = AppUtils.fetchHostFromBridge(bridge);
        if (json == null) {
            cachedAuth = null;
            return null;
        }
        Object parsed;
        try {
            parsed = new JSONObject(json);
        } catch (Throwable t) {
            parsed = ResultKt.createFailure(t);
        }
        JSONObject o = (JSONObject) (parsed instanceof Result.Failure ? null : parsed);
        if (o == null) {
            cachedAuth = null;
            return null;
        }
        // optString returns an empty string for an absent key, so missing fields do not fail the
        // rebuild.
        String authKeyId = o.optString("authKeyId");
        String authMacKey = o.optString("authMacKey");
        String authXUA = o.optString("authXUA");
        // Missing session ids are stored as empty strings so the snapshot never holds null ids.
        String gameIdSafe = session != null ? session.gameId : null;
        if (gameIdSafe == null) {
            gameIdSafe = "";
        }
        String launchIdSafe = session != null ? session.launchId : null;
        if (launchIdSafe == null) {
            launchIdSafe = "";
        }
        AuthSnapshot snapshot = new AuthSnapshot(bridge, cachedCred, gameIdSafe, launchIdSafe, lifecycleTicked, privacyAccepted, loggedIn, authKeyId, authMacKey, authXUA, now);
        // The new snapshot is returned either way. It is kept for reuse only when the hook did not
        // throw and the session is valid, ready and has a non-empty launch id.
        this.cachedAuth = !lifecycleHooked && session != null && session.valid && session.ready && (session.launchId.length() > 0) ? snapshot : null;
        return snapshot;
    }

    @Override
    public String getAuthKeyId() {
        // Each getter runs its own resolveAuth, so reading all three fields rebuilds up to three
        // times when the snapshot is not kept.
        AuthSnapshot v = resolveAuth();
        String authKeyId = v != null ? v.authKeyId : null;
        return authKeyId == null ? "" : authKeyId;
    }

    @Override
    public String getAuthMacKey() {
        AuthSnapshot v = resolveAuth();
        String authMacKey = v != null ? v.authMacKey : null;
        return authMacKey == null ? "" : authMacKey;
    }

    @Override
    public String getAuthXUA() {
        AuthSnapshot v = resolveAuth();
        String authXUA = v != null ? v.authXUA : null;
        return authXUA == null ? "" : authXUA;
    }

    /**
     * Builds the sign secret from the context, the current XUA value (whose getter runs
     * resolveAuth again) and a pending-task value that stays null in this method.
     */
    @Override
    public String getSignSecretKey() {
        NativeBridge bridge = (NativeBridge) bridgeRef.get();
        String xua = getAuthXUA();
        String pendingTask = null;
        if (bridge != null) {
            Object raw;
            try {
                // The bridge host's pending task is named nowhere else in the first commit; with no
                // sign-secret algorithm there (ErrorFactory.buildSignSecret) none is read.
                raw = null;
            } catch (Throwable t) {
                raw = ResultKt.createFailure(t);
            }
            pendingTask = (String) (raw instanceof Result.Failure ? null : raw);
        }
        return ErrorFactory.buildSignSecret(context, xua, pendingTask);
    }

    /**
     * Returns a fixed version string.
     */
    @Override
    public String getInstantGameVersion() {
        PackageInfoHolder cfg = (PackageInfoHolder) configRef.get();
        return "2.19.0";
    }
}
