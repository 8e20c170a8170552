/*
 * Holds what one runtime launch produced (admission, launch info, credentials, route plan, start
 * response and tokens), and isValid decides whether the session can still be used. isValid runs
 * three injected checks in a fixed order, then compares two time limits with
 * SystemClock.elapsedRealtime; it returns false at the first one that fails. The grant fields are
 * not set by the constructor; they are public fields read through the short accessors.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.os.SystemClock;

import com.taptap.instantgame.capability.dependency.bean.runtime.RuntimeStartV2Response;
import kotlin.Result.Failure;
import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;

public final class RuntimeLaunchSession {
    public final AdmissionResult admission;
    /**
     * An optional second limit on the elapsedRealtime clock; null means only deadlineMillis
     * applies. The field is not final, so it can change after construction.
     */
    public Long notAfterMillis;
    public final ApiRoutePlan apiPlan;
    public final LaunchCredentials origin;
    public final CachePolicy config;
    public final LaunchInfo runtime;
    public final RuntimeStartV2Response startResponse;
    public final String sessionId;
    public final AdDispatch preCheck;
    public final DispatchTask6 fallbackCheck;
    public final AdDispatch readyCheck;
    /**
     * Milliseconds on the SystemClock.elapsedRealtime clock, which counts from boot, so a
     * wall-clock time stored here would compare wrongly.
     */
    public final long deadlineMillis;
    public final String requestToken;
    public final int ttl;
    // What the grant carries for the launch beyond its checks: the user's profile, the ad media and
    // ads key its ads run under, and the account it was issued for. Null where the grant has none.
    public GrantProfile profile;
    public AdsConfig adsConfig;
    public String adsKey;
    public IdentitySnapshot account;

    /**
     * Only admission, runtime, sessionId, requestToken, origin and apiPlan are checked for null;
     * the other references are stored as given.
     */
    public RuntimeLaunchSession(AdmissionResult admission, LaunchInfo runtime, String sessionId, String requestToken, int ttl, long deadlineMillis, Long notAfterMillis, CachePolicy config, LaunchCredentials origin, AdDispatch readyCheck, ApiRoutePlan apiPlan, RuntimeStartV2Response startResponse, AdDispatch preCheck, DispatchTask6 fallbackCheck) {
        Intrinsics.checkNotNullParameter(admission, "admission");
        Intrinsics.checkNotNullParameter(runtime, "runtime");
        Intrinsics.checkNotNullParameter(sessionId, "sessionId");
        Intrinsics.checkNotNullParameter(requestToken, "requestToken");
        Intrinsics.checkNotNullParameter(origin, "origin");
        Intrinsics.checkNotNullParameter(apiPlan, "apiPlan");
        this.admission = admission;
        this.runtime = runtime;
        this.sessionId = sessionId;
        this.requestToken = requestToken;
        this.ttl = ttl;
        this.deadlineMillis = deadlineMillis;
        this.notAfterMillis = notAfterMillis;
        this.config = config;
        this.origin = origin;
        this.readyCheck = readyCheck;
        this.apiPlan = apiPlan;
        this.startResponse = startResponse;
        this.preCheck = preCheck;
        this.fallbackCheck = fallbackCheck;
    }

    public final GrantProfile profile() {
        return this.profile;
    }

    public final AdsConfig adsConfig() {
        return this.adsConfig;
    }

    public final String adsKey() {
        return this.adsKey;
    }

    public final IdentitySnapshot account() {
        return this.account;
    }

    public final AdmissionResult getAdmission() {
        return this.admission;
    }

    public final Long getNotAfterMillis() {
        return this.notAfterMillis;
    }

    public final ApiRoutePlan getApiPlan() {
        return this.apiPlan;
    }

    public final LaunchCredentials getOrigin() {
        return this.origin;
    }

    public final CachePolicy getConfig() {
        return this.config;
    }

    public final LaunchInfo getRuntime() {
        return this.runtime;
    }

    public final RuntimeStartV2Response getStartResponse() {
        return this.startResponse;
    }

    public final String getSessionId() {
        return this.sessionId;
    }

    public final boolean isValid() {
        Object readyValue;
        Boolean falseValue = Boolean.FALSE;
        // A true preCheck makes the session invalid. Unlike the next two checks it is not wrapped,
        // so an exception from it reaches the caller.
        if (((Boolean) this.preCheck.invoke()).booleanValue()) {
            return false;
        }
        Object fallbackOk;
        // A throwing check is caught as a Result failure and counted as false, so an exception in
        // fallbackCheck makes the session invalid instead of propagating.
        try {
            fallbackOk = (Boolean) this.fallbackCheck.invoke();
        } catch (Throwable e) {
            fallbackOk = ResultKt.createFailure(e);
        }
        Object fallbackValue;
        if (fallbackOk instanceof Failure) {
            fallbackValue = falseValue;
        } else {
            fallbackValue = fallbackOk;
        }
        if (!((Boolean) fallbackValue).booleanValue()) {
            return false;
        }
        Object readyOk;
        try {
            // Same handling as fallbackCheck: a throw means invalid.
            readyOk = (Boolean) this.readyCheck.invoke();
        } catch (Throwable e) {
            readyOk = ResultKt.createFailure(e);
        }
        if (readyOk instanceof Failure) {
            readyValue = falseValue;
        } else {
            readyValue = readyOk;
        }
        if (!((Boolean) readyValue).booleanValue()) {
            return false;
        }
        long elapsed = SystemClock.elapsedRealtime();
        // A deadline equal to now already counts as expired: with deadlineMillis 5000 and elapsed
        // 5000 the result is false.
        if (this.deadlineMillis <= elapsed) {
            return false;
        }
        Long notAfter = this.notAfterMillis;
        // This limit is strict too: elapsed 4999 with notAfter 5000 passes, while 5000 fails; a
        // null notAfter always passes.
        if (notAfter == null || notAfter.longValue() > elapsed) {
            return true;
        }
        return false;
    }
}
