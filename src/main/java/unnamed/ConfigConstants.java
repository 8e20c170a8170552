/*
 * Holds process-wide startup state and sets up networking and page listeners. start stores the
 * bridge and config in atomic references that the network auth provider reads later. It
 * initialises the network kit only when the server host differs from the last one used, hands a
 * deferred startup task to a guard, and registers two page listener classes at most once per
 * process. initNetwork is a separate synchronized path that initialises the network kit once from
 * an NshConfig and fails fast when the config or games.serverHost is missing.
 */
package unnamed;

import kotlin.Pair;
import kotlin.Result;

import android.content.Context;
import android.os.Trace;
import android.util.Log;

import com.taptap.instantgame.capability.dependency.page.PageListenerManager;
import com.taptap.instantgame.net.GameEngineNetKit;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ResultKt;
import kotlin.text.StringsKt;

public final class ConfigConstants {
    public static volatile String lastGameId;
    /**
     * Set only after initNetwork's init call returns, so an init that throws leaves it false and a
     * later call tries again.
     */
    public static volatile boolean networkInitialized;
    /**
     * Server host that start last passed to the network kit; guarded by networkInitLock and
     * compared with each new config so repeated starts with the same host skip re-initialisation.
     */
    public static volatile String networkSigningKey;
    public static final ConfigConstants INSTANCE = new ConfigConstants();
    public static final RunOnceGuard deferred = new RunOnceGuard();
    /**
     * The auth provider receives these references, not their current values, so it sees whatever
     * the latest start call stored.
     */
    public static final AtomicReference<NativeBridge> bridgeRef = new AtomicReference<>(null);
    public static final AtomicReference<PackageInfoHolder> configRef = new AtomicReference<>(null);
    public static final Object networkInitLock = new Object();

    public static void start(Context context, final NativeBridge bridge, PackageInfoHolder config) {
        Object objM;
        Object objM2;
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(bridge, "bridge");
        Intrinsics.checkNotNullParameter(config, "config");
        // Falls back to the given context when no application context is returned; otherwise the
        // objects created below keep the application context rather than the caller's.
        Context appContext = context.getApplicationContext();
        if (appContext != null) {
            context = appContext;
        }
        // Stored before the network init so the auth provider built below can read them.
        bridgeRef.set(bridge);
        configRef.set(config);
        RuntimeHelpers.installBridge(bridge);
        synchronized (networkInitLock) {
            // Example: a first start with host A initialises and records A, a second start with A
            // skips this block, and a start with host B initialises again; with the key still
            // null, a null host also skips.
            if (!Intrinsics.areEqual(networkSigningKey, config.getServerHost())) {
                try {
                    // Wrapping the lookup means a throwing signature lookup does not abort
                    // startup.
                    objM2 = AppContextHolder.from(context).signature;
                } catch (Throwable th) {
                    objM2 = ResultKt.createFailure(th);
                }
                // A failed lookup is passed on as a missing value.
                if (objM2 instanceof Result.Failure) {
                    objM2 = null;
                }
                // The network init shows up in system traces under this section name.
                Trace.beginSection("lite.startup.deferred.signing");
                try {
                    // The server host is passed as both members of the pair.
                    GameEngineNetKit.INSTANCE.init(new AuthInfoProvider(bridgeRef, configRef, context), false, 0, new ResumeCallback(13), new Pair(config.getServerHost(), config.getServerHost()), new ConfigAction(config, (String) objM2, context, 3));
                } finally {
                    Trace.endSection();
                }
                // Recorded only after init returns, so if init throws the key stays unchanged and
                // a later start retries.
                networkSigningKey = config.getServerHost();
            }
        }
        deferred.runOnce(new StartupTaskRunner2(context, 9));
        try {
            // The flag is checked and set under the guard's own lock, so concurrent starts
            // register just once; it is set only after both adds succeed, so a throwing add leaves
            // it clear.
            RunOnceGuard runOnceGuard = PageListenerRegistry.registrationGuard;
            synchronized (runOnceGuard) {
                if (runOnceGuard.invoked) {
                    objM = false;
                } else {
                    PageListenerManager.Companion companion4 = PageListenerManager.Companion;
                    companion4.addPageListenerClz(HeartbeatPageListener.class);
                    companion4.addPageListenerClz(AntiAddictionPageListener.class);
                    runOnceGuard.invoked = true;
                    objM = true;
                }
            }
        } catch (Throwable th) {
            // A registration failure is only logged below, and startup still reports ready.
            objM = ResultKt.createFailure(th);
        }
        if (ResultWrapper.exceptionOrNull(objM) != null) {
            Log.w("NshGame", "page_listener_register_failed");
        }
        Log.i("NshGame", "sdk_ready");
    }

    /**
     * Synchronized on the instance, so concurrent calls initialise once; both validation failures
     * log and throw IllegalStateException before any init happens.
     */
    public final synchronized void initNetwork(Context context, NshConfig config) {
        Object objM;
        if (networkInitialized) {
            return;
        }
        if (!config.isComplete()) {
            Log.w("NshGame", "container_sdknet_missing:config");
            throw new IllegalStateException("container_sdknet_missing:config");
        }
        // optString returns an empty string for a missing key, which the blank check turns into
        // null; config.games must parse as JSON, or the JSONObject constructor throws.
        String serverHost = new JSONObject(config.games).optString("serverHost");
        Intrinsics.checkNotNull(serverHost);
        boolean blank = StringsKt.isBlank(serverHost);
        if (blank) {
            serverHost = null;
        }
        if (serverHost == null) {
            Log.w("NshGame", "container_sdknet_missing:games.serverHost");
            throw new IllegalStateException("container_sdknet_missing:games.serverHost");
        }
        // StartupGate.prepare() came here; that gate is not in the first commit.
        try {
            objM = config.liteApiScheme;
        } catch (Throwable th) {
            objM = ResultKt.createFailure(th);
        }
        // A failure result becomes null, so the cast below only ever sees a string or null.
        if (objM instanceof Result.Failure) {
            objM = null;
        }
        GameEngineNetKit.INSTANCE.init(new BridgeAdapter(new StartupTaskRunner2(context, 8), 10), false, 0, new ResumeCallback(13), new Pair(serverHost, serverHost), new ConfigAction(serverHost, (String) objM, 2, context));
        networkInitialized = true;
    }
}
