package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.tapsdk.tapad.group.DirichletAdConfig;
import com.tapsdk.tapad.group.DirichletAdManager;
import com.tapsdk.tapad.group.DirichletAdNative;
import com.tapsdk.tapad.group.DirichletSdk;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * The home app's ad manager: initializes the ad SDK once per attempt (DispatchTask6 kind 5 drives
 * the attempt, DispatchTask7 kind 3 is its watchdog), hands out the SDK's ad native to the
 * loaders, and keeps the privacy-consent gate: without consent there is no ad work at all (no
 * init, no load, no OAID, no user id).
 */
public final class NshAdsManager {
    public static final NshAdsManager INSTANCE = new NshAdsManager();

    // Guards the init state, its context, config, token and the queued init callbacks.
    public static final Object initLock = new Object();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    // Bit 0 is the consent; the bits above it are the consent session, which moves on with each
    // consent change, so a request started under an earlier session is no longer active.
    public static final AtomicLong sessionCounter = new AtomicLong();

    public static final List<ActionHolder> pendingInitCallbacks = new ArrayList<>();
    public static InitState initState = InitState.NOT_STARTED;
    public static Context appContext;
    public static AdsConfig adsConfig;
    public static long initToken;
    public static long initStartMs;
    public static int initRetryCount;
    public static long retryAtMillis;
    public static DispatchTask7 initTimeoutTask;

    // Set once an init attempt starts; the SDK's media settings are pushed only from then on.
    public static volatile boolean mediaSettingsEnabled;
    // Set while ad attempts stay revoked (consent withdrawn or not given yet, as the home screen
    // finds it on each foreground): the manager does no ad work until consent is given.
    public static volatile boolean released;

    // The signed-in user, read only when a request may carry the user id.
    public static volatile Function0 userInfoProvider;

    // The last session the loaders bound before a load.
    public static volatile String boundSessionId;
    public static volatile String boundSessionToken;

    private static final AtomicLong oaidRequests = new AtomicLong();
    private static OaidHelper oaidHelper;
    private static volatile String oaid = "";

    private NshAdsManager() {
    }

    public static boolean isConsentGranted() {
        return (sessionCounter.get() & 1L) != 0L;
    }

    /**
     * Why no ad may be loaded or shown now, or null when ads may go on: "released" after ad
     * attempts were revoked, "consent" without privacy consent, "missing" without an ads config.
     */
    public static String getNotReadyReason() {
        if (released) {
            return "released";
        }
        if (!isConsentGranted()) {
            return "consent";
        }
        synchronized (initLock) {
            if (adsConfig == null || appContext == null) {
                return "missing";
            }
        }
        return null;
    }

    /**
     * Drops what was gathered under consent: the OAID (and any request for it still running) and
     * the media settings pushed to the SDK.
     */
    public static void resetAdState() {
        OaidHelper helper;
        synchronized (initLock) {
            helper = oaidHelper;
        }
        oaid = "";
        if (helper != null) {
            helper.reset();
        }
        applyMediaSettings();
    }

    /**
     * Privacy consent given (the page's answer, or the stored consent found current at start; in a
     * game's process, the host's answer at its start): ad work may go on again and the consent bit
     * is set under a new session.
     */
    public static void grantConsent() {
        released = false;
        long current;
        do {
            current = sessionCounter.get();
            if ((current & 1L) != 0L) {
                return;
            }
        } while (!sessionCounter.compareAndSet(current, current + 1L));
    }

    /**
     * Privacy consent withdrawn: the consent is cleared under a new session, the init attempt and
     * its callbacks end as failed, and no ad work starts again until consent is given (grantConsent).
     */
    public static void revokeAttempts() {
        released = true;
        long current;
        do {
            current = sessionCounter.get();
            if ((current & 1L) == 0L) {
                break;
            }
        } while (!sessionCounter.compareAndSet(current, current + 1L));
        List<ActionHolder> callbacks;
        OaidHelper helper;
        synchronized (initLock) {
            if (initTimeoutTask != null) {
                mainHandler.removeCallbacks(initTimeoutTask);
                initTimeoutTask = null;
            }
            // Moving the token on makes a late SDK answer for the running attempt stale.
            initToken++;
            if (initState == InitState.INITIALIZING) {
                initState = InitState.FAILED;
            }
            callbacks = takePendingCallbacks();
            helper = oaidHelper;
            oaidHelper = null;
        }
        oaid = "";
        if (helper != null) {
            helper.close();
        }
        answer(callbacks, false, null);
    }

    public static boolean isSdkInitialized() {
        try {
            return DirichletSdk.isInitialized();
        } catch (Throwable th) {
            return false;
        }
    }

    public static void preloadAdapters(Context context) {
        if (getNotReadyReason() != null) {
            return;
        }
        try {
            DirichletSdk.preloadThirdPartyAdapters(context);
        } catch (Throwable th) {
            Log.w("NshAds", "sdk_preload_failed");
        }
    }

    /** Queues an init callback; called under initLock while an attempt runs. */
    public static void enqueueInit(Function1 callback) {
        pendingInitCallbacks.add(new ActionHolder(callback));
    }

    /**
     * Ends the init attempt with this token for this context. A stale answer (another attempt,
     * another context, or no attempt running) changes nothing. A failure allows a retry after a
     * backoff that grows with each failed attempt.
     */
    public static void onInitFinished(Context context, long token, boolean ok) {
        List<ActionHolder> callbacks;
        synchronized (initLock) {
            if (initState != InitState.INITIALIZING || appContext != context || initToken != token) {
                return;
            }
            if (initTimeoutTask != null) {
                mainHandler.removeCallbacks(initTimeoutTask);
                initTimeoutTask = null;
            }
            if (ok) {
                initState = InitState.READY;
                initRetryCount = 0;
                retryAtMillis = 0L;
            } else {
                initState = InitState.FAILED;
                initRetryCount++;
                retryAtMillis = SystemClock.elapsedRealtime() + Math.min(60000L, 5000L << Math.min(initRetryCount - 1, 4));
            }
            callbacks = takePendingCallbacks();
        }
        Log.i("NshAds", "sdk_init_done:ok=" + ok + " ms=" + (SystemClock.elapsedRealtime() - initStartMs));
        if (ok) {
            INSTANCE.fetchOaid();
            preloadAdapters(context);
        }
        answer(callbacks, ok, context);
    }

    // Called under initLock: takes the queued callbacks and removes their fallback actions.
    private static List<ActionHolder> takePendingCallbacks() {
        List<ActionHolder> callbacks = new ArrayList<>(pendingInitCallbacks);
        pendingInitCallbacks.clear();
        for (ActionHolder holder : callbacks) {
            if (holder.pendingAction != null) {
                mainHandler.removeCallbacks(holder.pendingAction);
            }
        }
        return callbacks;
    }

    // Each holder is claimed under the lock, so none is answered twice.
    private static void answer(List<ActionHolder> callbacks, boolean ok, Context context) {
        for (ActionHolder holder : callbacks) {
            boolean claimed = false;
            synchronized (initLock) {
                if (!holder.pending) {
                    holder.pending = true;
                    claimed = true;
                }
            }
            if (claimed) {
                holder.callback.invoke(ok && initState == InitState.READY && appContext == context
                        && getNotReadyReason() == null);
            }
        }
    }

    public static DirichletAdConfig buildAdConfig(AdsConfig config) {
        return new DirichletAdConfig.Builder()
                .withMediaId(config.mediaId)
                .withMediaName(config.mediaName)
                .withMediaKey(config.mediaKey)
                .withTapClientId(config.clientId)
                .build();
    }

    /** The SDK's ad native for a load, or null while ads may not go on or the SDK is not ready. */
    public static DirichletAdNative getAdNative(Context context) {
        if (getNotReadyReason() != null || !isSdkInitialized()) {
            return null;
        }
        return DirichletAdManager.get().createAdNative(context);
    }

    public static void bindSession(String sessionId, String sessionToken) {
        boundSessionId = sessionId;
        boundSessionToken = sessionToken;
    }

    public static void runOnMainThread(Function0 action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.invoke();
        } else {
            mainHandler.post(new InvokeRunnable(9, action));
        }
    }

    /**
     * Pushes the media settings to the SDK once an init attempt started: the media's own settings
     * for the ad service (its config's), and ads are personalized only with consent.
     */
    public static void applyMediaSettings() {
        if (!mediaSettingsEnabled) {
            return;
        }
        try {
            AdsConfig config;
            synchronized (initLock) {
                config = adsConfig;
            }
            if (config != null) {
                for (Map.Entry<String, String> setting : config.settings.entrySet()) {
                    DirichletSdk.putMediaGlobalSettings(setting.getKey(), setting.getValue());
                }
            }
            DirichletSdk.putMediaGlobalSettings("personalized_ads", isConsentGranted() && !released ? "1" : "0");
        } catch (Throwable th) {
            Log.w("NshAds", "sdk_media_settings_failed");
        }
    }

    /** Asks for the OAID under the current consent session; nothing without consent. */
    public final void fetchOaid() {
        if (getNotReadyReason() != null || oaid.length() > 0) {
            return;
        }
        OaidHelper helper;
        synchronized (initLock) {
            if (oaidHelper == null && appContext != null) {
                oaidHelper = new OaidHelper(appContext);
            }
            helper = oaidHelper;
        }
        if (helper == null) {
            return;
        }
        long session = sessionCounter.get() >>> 1;
        long seq = oaidRequests.incrementAndGet();
        helper.submitRequest(session, new MultiCallback(0), new ResultCallback7(this, helper, session, seq));
    }

    /** Keeps the OAID only from the current helper, session and request, and only with consent. */
    public static void onOaidResult(OaidHelper helper, long session, long seq, String value) {
        synchronized (initLock) {
            if (helper != oaidHelper || seq != oaidRequests.get()) {
                return;
            }
        }
        if (!isConsentGranted() || session != sessionCounter.get() >>> 1 || value == null) {
            return;
        }
        oaid = value;
    }

    public static String getOaid() {
        return isConsentGranted() ? oaid : "";
    }

    /** A request carries the user id only with consent and a signed-in user to read it from. */
    public static boolean isUserIdEnabled() {
        return getNotReadyReason() == null && userInfoProvider != null;
    }
}
