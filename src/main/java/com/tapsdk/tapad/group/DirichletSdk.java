/*
 * Public SDK entry points. init validates its arguments, records the application context the first
 * time, then runs the I/O part on a background executor. The result is reported through an
 * InitSession that wraps the listener on the main looper and holds the configured timeout.
 * isInitialized and preloadThirdPartyAdapters apply the same readiness test to the primary
 * snapshot of ConfigRegistry.store.
 */
package com.tapsdk.tapad.group;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tapsdk.tapad.group.ads.AdsContextHolder;
import com.tapsdk.tapad.group.config.AdNetworkInitializer;
import com.tapsdk.tapad.group.config.AdapterSet;
import com.tapsdk.tapad.group.config.ConfigRegistry;
import com.tapsdk.tapad.group.config.ConfigSnapshot;
import com.tapsdk.tapad.group.config.ConfigStore;
import com.tapsdk.tapad.group.config.SettingsHolder;
import com.tapsdk.tapad.internal.AppContextHolder;
import com.tapsdk.tapad.internal.observability.SdkDiagnostics;
import com.tapsdk.tapad.internal.utils.AdnIdProvider;
import com.tapsdk.tapad.internal.utils.ExecutorUtils;

public final class DirichletSdk {

    private DirichletSdk() {
    }

    public static String getVersionName() {
        return "5.3.4.5";
    }

    public static int getVersion() {
        return 50304005;
    }

    /**
     * 初始化 SDK
     */
    public static void init(Context context, DirichletAdConfig config, DirichletSdk.InitListener initListener) {
        // config may still be null here; checkArgs below reports that case.
        if (config != null) {
            SdkDiagnostics.setEnabled(config.mIsDebug);
        }
        // The listener is wrapped before validation, so argument errors also reach it through the
        // wrapper.
        InitListener safeListener = onMainThread(initListener);
        if (!DirichletAdManager.get().checkArgs(context, config, safeListener)) {
            return;
        }

        Handler h = new Handler(Looper.getMainLooper());
        // config is non-null here because checkArgs returned true.
        InitSession session = new InitSession(safeListener, config.initTimeoutMs, new MainHandlerPoster(h));

        // The first successful init wins; a later call with another context keeps the stored
        // application context.
        synchronized (AppContextHolder.class) {
            if (AppContextHolder.INSTANCE == null) {
                AppContextHolder.INSTANCE = context.getApplicationContext();
            }
        }
        // getApplicationContext can return null, and that ends init with a failure.
        if (AppContextHolder.INSTANCE == null) {
            session.finish(false, -1, "请使用 application context 初始化", SdkDiagnostics.Event.INIT_FAILURE);
            return;
        }
        Context appContext = AppContextHolder.INSTANCE;
        AdsContextHolder.INSTANCE.init(appContext);

        // If the executor does not take the task, the session finishes at once as busy.
        if (!ExecutorUtils.trySubmit(() -> runInit(session, appContext, config))) {
            session.finish(false, -1, "SDK 初始化任务繁忙", SdkDiagnostics.Event.INIT_FAILURE);
        }
    }

    /**
     * 广告 SDK 是否初始化成功
     */
    public static boolean isInitialized() {
        // True only when the store exists, its primary snapshot's version is current, and that
        // adapter set is non-empty with its epoch ready in the store (as the ad native checks
        // before a load). A missing store or stale version counts as empty.
        AdNetworkInitializer app = SettingsHolder.INSTANCE;
        ConfigStore store = ConfigRegistry.store;
        AdapterSet snapshot;
        if (store == null) {
            snapshot = AdapterSet.EMPTY;
        } else {
            ConfigSnapshot primary = store.primary;
            if (primary != null && primary.version != null && primary.isValid(primary.version)) {
                snapshot = primary.adapterSet;
            } else {
                snapshot = AdapterSet.EMPTY;
            }
        }
        return !snapshot.isEmpty() && store.isReady(snapshot.epoch);
    }

    private static void runInit(InitSession session, Context appContext, DirichletAdConfig config) {
        // The start event carries the time elapsed since the session began.
        SdkDiagnostics.emit(SdkDiagnostics.Event.INIT_IO_START, session.sessionId, 0, SystemClock.elapsedRealtime() - session.startMs, session.timeoutMs, 0);
        try {
            AdnIdProvider.INSTANCE.init(appContext);

            SettingsHolder.INSTANCE.initialize(session, appContext, config);

        } catch (Throwable th) {
            // This method finishes the session only when a Throwable escapes; initialize receives
            // the session for every other outcome.
            session.finish(false, -1, "SDK 初始化失败", SdkDiagnostics.Event.INIT_FAILURE);
        }
    }

    private static InitListener onMainThread(InitListener initListener) {
        // A null listener stays null, so checkArgs and the session see no listener at all.
        return initListener == null ? null : new MainThreadInitListener(initListener);
    }

    /**
     * 广告 SDK 第三方广告联盟初始化
     */
    public static void preloadThirdPartyAdapters(Context context) {
        AdNetworkInitializer app = SettingsHolder.INSTANCE;
        Context appContext = context;
        // A null context falls back to the stored application context. Nothing happens if neither
        // is set or the configuration is not ready.
        if (appContext == null) {
            appContext = AppContextHolder.INSTANCE;
        }
        if (appContext != null) {
            ConfigStore store = ConfigRegistry.store;
            AdapterSet snapshot;
            if (store == null) {
                snapshot = AdapterSet.EMPTY;
            } else {
                ConfigSnapshot primary = store.primary;
                if (primary != null && primary.version != null && primary.isValid(primary.version)) {
                    snapshot = primary.adapterSet;
                } else {
                    snapshot = AdapterSet.EMPTY;
                }
            }
            if (!snapshot.isEmpty() && store.isReady(snapshot.epoch)) {
                // Adapter initialisation is scheduled for the epoch of the snapshot that passed
                // the readiness check.
                app.scheduleAdapterInit(appContext, snapshot.epoch);
            }
        }
    }

    /**
     * 广告 SDK 对外开放设置相关接入参数
     */
    public static void putMediaGlobalSettings(String key, String value) {
        AdNetworkInitializer app = SettingsHolder.INSTANCE;
        // The key and value are forwarded unchanged, with no checks in this method.
        app.dispatchEvent(key, value);
    }

    public interface InitListener {
        void onInitSuccess();

        void onInitFail(int errCode, String errMsg);
    }
}
