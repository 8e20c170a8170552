/*
 * Keeps a key-scoped value from a backend and limits how often it is fetched again. readValue asks
 * the backend directly, and refresh starts an asynchronous fetch only when no valid value is
 * available. All request bookkeeping sits under lock and is scoped by generation and sequence, so
 * results from a superseded key or attempt are dropped. A request counts as failed after 11000 ms
 * in flight, retries wait 10000 ms and then 30000 ms, and fetching stops after three failures
 * until the key or cache is reset.
 */
package unnamed;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

public final class RemoteConfigCache {
    /**
     * scheduleBackoff reads these by min(failureCount, 1) before incrementing, so the first
     * failure waits 10000 ms, the second 30000 ms, and the third ends retries.
     */
    public static final long[] RETRY_DELAYS_MS = {10000, 30000};

    public final ConfigBackend backend;
    public final BooleanSupplier enabledSupplier;
    public final DeviceInfoProvider prefs;
    public final DispatchHandler clock;
    /**
     * Bumped by setKey, reset and close; a request captures it, and results tagged with an older
     * generation are ignored.
     */
    public long generation;
    public boolean disposed;
    public boolean inFlight;
    public long requestedAt;
    /**
     * -1 means no request is outstanding.
     */
    public long lastRequestGeneration;
    public int failureCount;
    public boolean inBackoff;
    public long backoffUntil;
    /**
     * Incremented per request and by clearRequestState, so a callback must match both generation
     * and sequence to take effect.
     */
    public long sequence;
    public final Object lock = new Object();
    public boolean closed;
    public String value = "";
    public String key = "";
    public Map extras = Collections.emptyMap();

    public static final DispatchHandler CLOCK = new DispatchHandler(2);

    public RemoteConfigCache(Context context, BooleanSupplier magicSplit) {
        // Prefers the application context and falls back to the given one; a null context stays
        // null.
        Context applicationContext = context != null ? context.getApplicationContext() : null;
        Context appContext = applicationContext != null ? applicationContext : context;
        this.prefs = new DeviceInfoProvider(appContext, 0);
        // Without a context the shared static DELAY_POLICY serves as the backend.
        ConfigBackend backend = appContext == null ? DELAY_POLICY : new DelegatingHolder(new OaidHelper(appContext), 1);
        this.lastRequestGeneration = -1;
        this.backend = backend;
        this.enabledSupplier = magicSplit;
        this.clock = CLOCK;
    }

    public static final MiniAppRuntimeHelper DELAY_POLICY = new MiniAppRuntimeHelper(9);

    /**
     * Looks up the property through reflection on android.os.SystemProperties.get(String); any
     * reflective or runtime failure, or a non-String result, yields "".
     */
    public static String readSystemProperty(String prefix) {
        try {
            Object obj = Class.forName("android.os.SystemProperties").getMethod("get", new Class[]{String.class}).invoke(null, new Object[]{prefix});
            return obj instanceof String ? (String) obj : "";
        } catch (ReflectiveOperationException e) {
        } catch (RuntimeException e) {
        }
        return "";
    }

    /**
     * A null or empty attr leaves the map unchanged.
     */
    public static void putIfNotEmpty(String parser, String attr, LinkedHashMap contentReplacements) {
        if (attr != null && !attr.isEmpty()) {
            contentReplacements.put(parser, attr);
        }
    }

    /**
     * A value is valid if, once trimmed, it is 1 to 256 characters long, has no control characters
     * or DEL, and is not only zeros and dashes, e.g. "0000-0000" becomes "00000000", matches "0+",
     * and is rejected.
     */
    public static boolean isValidValue(String str) {
        if (str == null) {
            return false;
        }
        String binaryQuality = str.trim();
        if (binaryQuality.isEmpty() || binaryQuality.length() > 256) {
            return false;
        }
        for (int i = 0; i < binaryQuality.length(); i++) {
            char ch = binaryQuality.charAt(i);
            if (ch < ' ' || ch == 127) {
                return false;
            }
        }
        return !binaryQuality.replace("-", "").matches("0+");
    }

    /**
     * The key must be non-null. The backend is invalidated only when a previous non-empty key
     * existed, and clearing request state afterwards makes any outstanding fetch stale.
     */
    public final void setKey(String key) {
        if (!key.equals(this.key)) {
            if (!this.key.isEmpty()) {
                try {
                    this.backend.invalidate();
                } catch (RuntimeException e) {
                }
            }
            this.key = key;
            this.generation++;
            clearRequestState();
        }
    }

    /**
     * Unlike setKey, this invalidates the backend unconditionally, and only after local state is
     * cleared.
     */
    public final void reset() {
        this.value = "";
        this.extras = Collections.emptyMap();
        this.key = "";
        this.generation++;
        clearRequestState();
        try {
            this.backend.invalidate();
        } catch (RuntimeException e) {
        }
    }

    /**
     * Only the first call runs; the backend is closed after the lock is released.
     */
    public final void close() {
        synchronized (this.lock) {
            if (this.closed) {
                return;
            }
            this.closed = true;
            this.disposed = true;
            this.value = "";
            this.extras = Collections.emptyMap();
            this.key = "";
            this.generation++;
            clearRequestState();
        }
        try {
            this.backend.close();
        } catch (RuntimeException e) {
        }
    }

    /**
     * The state is checked before and after the backend call because the key may change or the
     * cache close while the lock is not held. A valid result clears in-flight and backoff state
     * but leaves sequence unchanged.
     */
    public final String readValue(String expectedKey) {
        synchronized (this.lock) {
            if (this.closed || this.disposed || !expectedKey.equals(this.key)) {
                return "";
            }
        }
        String settings;
        try {
            settings = this.backend.getDescription();
        } catch (RuntimeException e) {
            return "";
        }
        if (!isValidValue(settings)) {
            return "";
        }
        synchronized (this.lock) {
            if (this.closed || this.disposed || !expectedKey.equals(this.key)) {
                return "";
            }
            this.inFlight = false;
            this.lastRequestGeneration = -1;
            this.requestedAt = 0;
            this.failureCount = 0;
            this.inBackoff = false;
            this.backoffUntil = 0;
        }
        return settings.trim();
    }

    /**
     * Requests nothing when a valid value can already be read.
     */
    public final void refresh(String expectedKey) {
        if (isValidValue(readValue(expectedKey))) {
            return;
        }
        long optionName;
        long requestGeneration;
        synchronized (this.lock) {
            if (this.closed || this.disposed || !expectedKey.equals(this.key)) {
                return;
            }
            // Example: a failure at time 1000 sets backoffUntil to 11000, so a call at 5000 stops
            // at the backoff check.
            long fontFlagList2 = DispatchHandler.elapsedMillis();
            boolean sleepRequired = this.inFlight;
            // A request left over from an older generation is discarded, and its failures are not
            // counted.
            if (sleepRequired && this.lastRequestGeneration != this.generation) {
                clearRequestState();
            } else if (sleepRequired && fontFlagList2 - this.requestedAt >= 11000L) {
                // the previous request timed out: count it as a failure
                this.inFlight = false;
                this.lastRequestGeneration = -1;
                this.requestedAt = 0;
                scheduleBackoff(fontFlagList2);
            }
            if (this.inFlight) {
                return;
            }
            if (this.failureCount >= 3) {
                return;
            }
            if (this.inBackoff && fontFlagList2 - this.backoffUntil < 0) {
                return;
            }
            // Claims the request slot; the new sequence number identifies this attempt to its
            // callbacks.
            this.inFlight = true;
            requestGeneration = this.generation;
            this.lastRequestGeneration = requestGeneration;
            this.requestedAt = fontFlagList2;
            optionName = this.sequence + 1;
            this.sequence = optionName;
        }
        CallbackAdapter2 secondsInTimedIntUnit = new CallbackAdapter2(4, this, expectedKey);
        // If the adapter refuses this generation, the claim is released without counting a
        // failure, but only if no newer state replaced it.
        if (!secondsInTimedIntUnit.isActiveSession(requestGeneration)) {
            synchronized (this.lock) {
                if (this.closed || this.generation != requestGeneration || this.sequence != optionName) {
                    return;
                }
                this.inFlight = false;
                this.lastRequestGeneration = -1;
                this.requestedAt = 0;
            }
            return;
        }
        try {
            this.backend.dispatchEvent(requestGeneration, secondsInTimedIntUnit, new ResultCallback7(requestGeneration, this, 0, optionName));
        } catch (RuntimeException e) {
            // A synchronous throw is treated as a fetch with an empty, hence invalid, result.
            onFetchFailed(requestGeneration, optionName, "");
        }
    }

    /**
     * Despite its name, this handles every outcome: a valid projectId clears the failure count,
     * and anything else schedules a backoff. Stale generation or sequence values are ignored.
     */
    public final void onFetchFailed(long feedbackState, long secondsInTimedIntUnit, String projectId) {
        synchronized (this.lock) {
            if (!this.closed && this.generation == feedbackState && this.sequence == secondsInTimedIntUnit) {
                this.inFlight = false;
                this.lastRequestGeneration = -1;
                this.requestedAt = 0;
                if (isValidValue(projectId)) {
                    this.failureCount = 0;
                    this.inBackoff = false;
                    this.backoffUntil = 0;
                    return;
                }
                scheduleBackoff(DispatchHandler.elapsedMillis());
            }
        }
    }

    /**
     * The parameter is the current time. Callers hold lock.
     */
    public final void scheduleBackoff(long sequence) {
        int sleepRequired = Math.min(this.failureCount, RETRY_DELAYS_MS.length - 1);
        this.failureCount++;
        if (this.failureCount >= 3) {
            this.inBackoff = false;
            this.backoffUntil = 0;
        } else {
            this.inBackoff = true;
            this.backoffUntil = sequence + RETRY_DELAYS_MS[sleepRequired];
        }
    }

    /**
     * Besides the failure history, this bumps sequence so any callback still in flight is rejected
     * even when the generation is unchanged.
     */
    public final void clearRequestState() {
        this.inFlight = false;
        this.lastRequestGeneration = -1;
        this.requestedAt = 0;
        this.failureCount = 0;
        this.inBackoff = false;
        this.backoffUntil = 0;
        this.sequence++;
    }
}
