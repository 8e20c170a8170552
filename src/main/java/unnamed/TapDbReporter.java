/*
 * Drives TapDB through named static calls on reflectSdk, reading the privacy answer from
 * consentSdk. Two counters tie background work to the state that started it. dispatchEvent bumps
 * requestGeneration and queues a ConsentInitTask on executor, renewSession bumps
 * sessionGeneration, and fetchOaid checks isCurrentRequest and isCurrentValid before acting. User
 * binding and property registration call the SDK outside lock and record the outcome under it.
 * This class changes its mutable fields only while holding lock. logStatus writes a filtered
 * status line to the Android log.
 */
package unnamed;

import android.util.Log;

import com.tds.tapdb.sdk.TapDB;

import java.lang.reflect.Proxy;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class TapDbReporter {
    /**
     * Bumped by each dispatchEvent; any older request number fails isCurrentRequest.
     */
    public long requestGeneration;
    /**
     * Bumped by renewSession; isActive rejects any older session number.
     */
    public long sessionGeneration;
    public boolean stopped;
    public boolean disposed;
    public boolean started;
    public boolean reportPending;
    /** Work left for a final flush at shutdown; the reporter queues none itself, so it stays null. */
    public Object pending;
    /** Whether a flush runs; none does outside the shutdown flush. */
    public boolean flushing;
    public String userId;
    public boolean userBound;
    public boolean userUpdating;
    public final Object lock = new Object();
    /**
     * Status word for logs; set to failed when an SDK call throws and to no_consent when consent
     * is missing.
     */
    public String consentState = "off";
    /**
     * Sorted-map text of the last property set registered successfully; registerProperties skips
     * an identical set.
     */
    public String lastProperties = "";
    /**
     * Session number whose OAID fetch has started; Long.MIN_VALUE lets the first fetch of a
     * session through.
     */
    public long lastOaidToken = Long.MIN_VALUE;
    public final HostBridge2 consentSdk;
    public final HostBridge2 reflectSdk;
    public final TelemetryTransport eventSink;
    public final TypedComponent propertyProvider;
    public final ContextHolder contextHolder;
    public final OaidHelper oaidFetcher;
    public final boolean skipUserId;
    public final Executor executor;

    public TapDbReporter(HostBridge2 consentSdk, HostBridge2 reflectSdk, TelemetryTransport eventSink,
            TypedComponent propertyProvider, ContextHolder contextHolder, OaidHelper oaidFetcher, boolean skipUserId,
            ExecutorService executor) {
        this.consentSdk = consentSdk;
        this.reflectSdk = reflectSdk;
        this.eventSink = eventSink;
        this.propertyProvider = propertyProvider;
        this.contextHolder = contextHolder;
        this.oaidFetcher = oaidFetcher;
        this.skipUserId = skipUserId;
        this.executor = executor;
    }

    /**
     * Maps a state outside the five known words to off, and a non-null reason outside the ten
     * known words to unknown, so only fixed tokens reach the log. A null reason is left out.
     * Example: ("ready", "x") logs event=tapdb state=ready reason=unknown under tag nsh-lite.
     */
    public static void logStatus(String state, String reason) {
        String loggedState;
        if (!"off".equals(state) && !"no_consent".equals(state) && !"ready".equals(state) && !"missing_sdk".equals(state) && !"failed".equals(state)) {
            loggedState = "off";
        } else {
            loggedState = state;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("event=tapdb");
        sb.append(" state=");
        sb.append(loggedState);
        if (reason != null) {
            if (!"missing_sdk".equals(reason) && !"failed".equals(reason) && !"withdrawn".equals(reason) && !"stale".equals(reason) && !"bound".equals(reason) && !"cleared".equals(reason) && !"released".equals(reason) && !"closed".equals(reason) && !"charged".equals(reason) && !"charge_failed".equals(reason)) {
                reason = "unknown";
            }
            sb.append(" reason=");
            sb.append(reason);
        }
        // Logging failures are swallowed so a status line never breaks the caller.
        try {
            Log.i("nsh-lite", sb.toString());
        } catch (Throwable unused) {
        }
    }

    /**
     * Resolves the user id outside the lock. Then, under the lock, it issues a new request number
     * and queues a ConsentInitTask tagged with that number and the current session number.
     */
    public final void dispatchEvent(TlsProtocolUiProvider tlsProtocolUiProvider) {
        long sessionGen;
        String userIdToBind;
        String deviceId = null;
        boolean isPrivacyAccepted = this.consentSdk.isPrivacyAccepted();
        // With consent granted and skipUserId false, the id is the bridge's device id, or an empty
        // string if that is null or the lookup throws. Otherwise null means there is no user to
        // bind.
        if (isPrivacyAccepted && !this.skipUserId) {
            String idOrEmpty = "";
            try {
                HostBridge2 hostBridge2 = this.contextHolder.source.bridgeConfig;
                deviceId = hostBridge2.getDeviceId(hostBridge2.isPrivacyAccepted());
            } catch (Throwable unused) {
            }
            if (deviceId != null) {
                idOrEmpty = deviceId;
            }
            userIdToBind = idOrEmpty;
        } else {
            userIdToBind = null;
        }
        synchronized (this.lock) {
            if (this.disposed) {
                return;
            }
            if (!isPrivacyAccepted) {
                this.consentState = "no_consent";
            }
            // Bumping the counter makes any earlier queued task fail isCurrentRequest.
            long requestGen = this.requestGeneration + 1;
            this.requestGeneration = requestGen;
            sessionGen = this.sessionGeneration;
            ConsentInitTask consentInitTask = new ConsentInitTask(this, requestGen, sessionGen, userIdToBind);
            if (!this.disposed) {
                // A rejected submission is ignored; the request number stays bumped.
                try {
                    this.executor.execute(consentInitTask);
                } catch (Throwable unused2) {
                }
            }
        }
        if (!isPrivacyAccepted) {
            logStatus("no_consent", null);
        }
    }

    /**
     * Calls setUser outside the lock with userUpdating raised meanwhile. A throw sets the state to
     * failed and leaves userId unchanged; success stores the id and logs bound. newUserId must be
     * non-null, and an id equal to the current one does nothing.
     */
    public final void bindUser(String newUserId) {
        String currentUserId;
        synchronized (this.lock) {
            if (this.disposed || this.stopped) {
                return;
            }
            currentUserId = this.userId;
        }
        if (newUserId.equals(currentUserId)) {
            return;
        }
        synchronized (this.lock) {
            this.userUpdating = true;
        }
        try {
            this.reflectSdk.invokeStatic("setUser", new Class[]{String.class}, newUserId);
        } catch (Throwable unused) {
            synchronized (this.lock) {
                this.userUpdating = false;
                this.consentState = "failed";
            }
            logStatus("failed", "failed");
            return;
        }
        synchronized (this.lock) {
            this.userUpdating = false;
            this.userId = newUserId;
        }
        logStatus(getConsentState(), "bound");
    }

    /**
     * Calls clearUser and, on success, drops userId and userBound. On a throw it sets the state to
     * failed and returns false, leaving both as they were. Unlike withdrawUser, it does not check
     * disposed.
     */
    public final boolean unbindUser() {
        try {
            this.reflectSdk.invokeStatic("clearUser", new Class[0]);
        } catch (Throwable unused) {
            synchronized (this.lock) {
                this.consentState = "failed";
            }
            logStatus("failed", "failed");
            return false;
        }
        synchronized (this.lock) {
            this.userId = null;
            this.userBound = false;
        }
        return true;
    }

    public final void withdrawUser() {
        String currentUserId;
        synchronized (this.lock) {
            if (this.disposed) {
                return;
            }
            currentUserId = this.userId;
        }
        // With no id set there is nothing to clear in the SDK, so only the flag is reset.
        if (currentUserId == null) {
            synchronized (this.lock) {
                this.userBound = false;
            }
            return;
        }
        if (unbindUser()) {
            logStatus(getConsentState(), "withdrawn");
        }
    }

    /**
     * True only when the session number is still current and consent is granted; consent is asked
     * after the lock is released.
     */
    public final boolean isCurrentValid(long sessionGen) {
        synchronized (this.lock) {
            if (!isActive(sessionGen)) {
                return false;
            }
        }
        return this.consentSdk.isPrivacyAccepted();
    }

    /**
     * Reads the fields without locking, so callers hold lock, as isCurrentValid does.
     */
    public final boolean isActive(long sessionGen) {
        return (this.disposed || this.stopped || this.sessionGeneration != sessionGen) ? false : true;
    }

    public final boolean hasBoundUser() {
        boolean bound;
        synchronized (this.lock) {
            if (this.userBound && this.userId != null) {
                bound = true;
            } else {
                bound = false;
            }
        }
        return bound;
    }

    public final boolean isCurrentRequest(long requestGen) {
        synchronized (this.lock) {
            return requestGen == this.requestGeneration;
        }
    }

    /**
     * Starts a new session only with consent. It clears stopped, bumps sessionGeneration so older
     * work fails isActive, and lets fetchOaid run again. consentState off becomes no_consent and
     * any other value is kept, so ready stays ready.
     */
    public final void renewSession() {
        synchronized (this.lock) {
            if (!this.disposed) {
                if (!this.consentSdk.isPrivacyAccepted()) {
                    return;
                }
                this.stopped = false;
                this.sessionGeneration += 1L;
                this.lastOaidToken = Long.MIN_VALUE;
                this.consentState = !"off".equals(this.consentState) && !"no_consent".equals(this.consentState)
                        ? this.consentState : "no_consent";
            }
        }
    }

    /**
     * sessionGen is a session number and requestGen a request number, and both must still be
     * current. At most one fetch runs per session.
     */
    public final void fetchOaid(long sessionGen, long requestGen) {
        OaidHelper oaidHelper = this.oaidFetcher;
        if (oaidHelper != null && isCurrentValid(sessionGen) && isCurrentRequest(requestGen)) {
            synchronized (this.lock) {
                // A second call for the same session returns here even if the first later threw,
                // since the mark is set before the SDK call.
                if (this.lastOaidToken == sessionGen) {
                    return;
                }
                this.lastOaidToken = sessionGen;
            }
            HostBridge2 hostBridge2 = this.reflectSdk;
            OaidReceiver receiver = new OaidReceiver(this);
            try {
                // The handler is a dynamic proxy of TapDB.OaidHandler whose calls go to an
                // OaidReceiver through OaidHandlerProxy.
                Object handler = Proxy.newProxyInstance(TapDB.OaidHandler.class.getClassLoader(),
                        new Class[]{TapDB.OaidHandler.class}, new OaidHandlerProxy(receiver, 0));
                hostBridge2.invokeStatic("setExternalOaidHandler",
                        new Class[]{TapDB.OaidHandler.class, int.class, boolean.class}, handler, 5, Boolean.FALSE);
            } catch (Exception e) {
                // The reflective call may surface ClassNotFoundException without declaring it
                if (e instanceof ClassNotFoundException) {
                    throw new IllegalStateException("TapDB OAID handler is not callable", e);
                }
                throw e;
            } catch (LinkageError e) {
                throw new IllegalStateException("TapDB OAID handler is not callable", e);
            }
            // The latch goes to SignalTask with the request; the loop below ends once its count
            // reaches zero.
            CountDownLatch latch = new CountDownLatch(1);
            oaidHelper.submitRequest(sessionGen, new OaidReceiver(this), new SignalTask(latch, 9));
            long deadline = TimeUnit.MILLISECONDS.toNanos(5000L) + System.nanoTime();
            // Wait up to 5 s in 50 ms slices, stopping early once the session is no longer valid
            do {
                if (!isCurrentValid(sessionGen)) {
                    return;
                }
                long remaining = deadline - System.nanoTime();
                if (remaining <= 0L) {
                    return;
                }
                try {
                    // Example: with 120 ms left, the waits are 50, 50 and 20 ms before the
                    // deadline check returns.
                    latch.await(Math.min(remaining, TimeUnit.MILLISECONDS.toNanos(50L)), TimeUnit.NANOSECONDS);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the caller still sees the interruption.
                    Thread.currentThread().interrupt();
                    return;
                }
            } while (latch.getCount() != 0L);
        }
    }

    /**
     * Pushes the provider's tracking ids to the SDK as static properties, skipping the call when
     * the valid set is unchanged since the last success.
     */
    public final void registerProperties() {
        boolean isDisposed;
        synchronized (this.lock) {
            isDisposed = this.disposed;
        }
        if (isDisposed) {
            return;
        }
        LinkedHashMap<?, ?> map;
        try {
            map = this.propertyProvider.getTrackingIds();
        } catch (Throwable unused) {
            return;
        }
        if (map.isEmpty()) {
            return;
        }
        TreeMap<String, String> filtered = new TreeMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            // Keys and values are cast to String, so the provider must supply strings. Entries are
            // dropped if either part is empty, the key exceeds 64 chars or the value exceeds 512.
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            if (key != null && !key.isEmpty() && value != null && !value.isEmpty()
                    && (key.length() <= 64 && value.length() <= 512)) {
                filtered.put(key, value);
            }
        }
        if (filtered.isEmpty()) {
            return;
        }
        // TreeMap orders by key, so the same entries give the same text, such as {a=1, b=2},
        // whatever order the provider used.
        String snapshot = filtered.toString();
        synchronized (this.lock) {
            if (snapshot.equals(this.lastProperties)) {
                return;
            }
        }
        JSONObject object = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : filtered.entrySet()) {
                object.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException unused) {
            return;
        }
        try {
            // A failed registration leaves lastProperties unchanged, so the next call tries again.
            this.reflectSdk.invokeStatic("registerStaticProperties", new Class[]{JSONObject.class}, object);
        } catch (Throwable unused) {
            return;
        }
        synchronized (this.lock) {
            this.lastProperties = snapshot;
        }
    }

    public final String getConsentState() {
        synchronized (this.lock) {
            return this.consentState;
        }
    }
}
