/*
 * Reports crashes, hangs and custom errors through a native library, while the Java side resolves
 * a Context, builds a per-process permit string, tracks foreground state and runs a main-thread
 * heartbeat. InitThemis_v5 (and the private initAll) do the setup, load the library, call native
 * init and only then set THEMIS_INITED, which most public entry points check before reaching
 * native code. Native code calls back into onTDIDReady/onGidReady and into the ThemisCallBack
 * getters. Foreground state is guarded by FOREGROUND_LOCK and pushed to native through set_app_bg
 * once init is done. After initJava, the singleton instance is also the process-wide default
 * uncaught exception handler.
 */
package com.taptap.sdk.themis.lite;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.security.MessageDigest;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import unnamed.ForegroundTracker;
import unnamed.InitTask;
import unnamed.ScreenSettingsRunnable;
import unnamed.ThemisTaskRunner;

public class Themis implements Thread.UncaughtExceptionHandler {
    public native void handleException(Thread e, Throwable ex);

    /**
     * The handler that was installed before this one, kept so uncaughtException can restore it and
     * chain to it.
     */
    private volatile Thread.UncaughtExceptionHandler defaultHandler = null;
    public static final String TAG = "THEMIS-LITE";
    private static final Themis instance = new Themis();
    public static Context m_ctx = null;
    private static volatile ThemisCallBack m_callBack = null;
    private static volatile ThemisLiteCallback m_liteCallback = null;

    /**
     * Last ID values handed to the lite callback, read and written under ID_CALLBACK_LOCK so each
     * distinct value is delivered once.
     */
    private static String s_lastTdid = null;
    private static String s_lastGid = null;

    private static final Object ID_CALLBACK_LOCK = new Object();
    private static final long MAIN_THREAD_HEARTBEAT_INTERVAL_MS = 500L;

    /**
     * A heartbeat older than these limits counts as a blocked main thread: 2000 ms in the
     * foreground, 10000 ms in the background.
     */
    private static final long FOREGROUND_THRESHOLD = 2000L;
    private static final long BACKGROUND_THRESHOLD = 10000L;
    /**
     * Delay before InitTask(1) runs on the main thread after lifecycle callbacks are registered in
     * bootstrap.
     */
    private static final long FOREGROUND_RECHECK_DELAY_MS = 250L;
    private static final Object MAIN_THREAD_WATCH_LOCK = new Object();
    public static final Object FOREGROUND_LOCK = new Object();
    /**
     * Diagnostic text written by startMainThreadWatch and isMainThreadBlocked describing the last
     * watch result.
     */
    public static volatile String anrMessageString = "";
    /**
     * Uptime in ms, seeded in startMainThreadWatch; isMainThreadBlocked measures its age.
     */
    public static volatile long s_lastMainThreadHeartbeat = 0L;
    public static volatile boolean s_mainThreadWatchAvailable = false;
    private static volatile boolean isAppForeground = false;
    /**
     * Set only after native init returns without throwing.
     */
    private static volatile boolean THEMIS_INITED = false;
    /**
     * Set by onTDIDReady/onGidReady so GetGid/GetTDID may query native before THEMIS_INITED is
     * true.
     */
    private static volatile boolean NATIVE_ID_GETTERS_READY = false;

    /**
     * Copied from isPre in initJavaHandler; decides whether a crash is passed to the previous
     * handler or ends the process.
     */
    private volatile boolean mRethrow;

    /**
     * Built once in bootstrap unless setPermit already supplied it; added as the "permit" custom
     * field after init.
     */
    private static String permit = null;
    private static boolean s_activityRegistered = false;
    /**
     * Once true, syncAppForeground stops overwriting foreground state with the process importance
     * reading.
     */
    public static volatile boolean s_activityStartObserved = false;
    /**
     * Whether set_app_bg has reached native at least once; syncNativeBackgroundState uses it to
     * push a state recorded before init.
     */
    private static volatile boolean s_nativeBackgroundSynced = false;

    private Themis() {}

    //initThemis with callback
    @SuppressLint("UnsafeDynamicallyLoadedCode")
    public static void InitThemis_v5(final Context ctx, final String key, final ThemisLiteCallback callback, final boolean isPre) {
        // Without a callback nothing is initialised, not even the Context.
        if (callback == null) return;
        // The loop body runs once; every path ends in the break after the try.
        do {
            try {
                m_ctx = ctx != null ? ctx.getApplicationContext() : null;
                // Falls back to the given context, then to the Application found by reflection, so
                // m_ctx may still be null.
                if (m_ctx == null) m_ctx = ctx != null ? ctx : getContext();
                // Runs before the library is loaded so the permit and foreground tracking exist
                // before native init.
                bootstrap(m_ctx, "init");
                LogUtil.init(m_ctx);
                startMainThreadWatch();
                Log.d("THEMIS","start init Themis by Java");
                System.loadLibrary("themis");
                // Set before native init so ID notifications raised during init reach this
                // callback.
                m_liteCallback = callback;
                try {
                    InitThemisByKeyEx(m_ctx, key, isPre);
                } catch (Throwable tr) {
                    // Cleared only if no concurrent call installed a different callback in the
                    // meantime.
                    if (m_liteCallback == callback) m_liteCallback = null;
                    throw tr;
                }
                // The flag must be set first, otherwise setAppBG inside syncNativeBackgroundState
                // returns without calling native.
                THEMIS_INITED = true;
                syncNativeBackgroundState();
                if (permit != null) addCustomField("permit", permit);
                initMappingUuid();
            } catch (Throwable t) {
                t.printStackTrace();
            }
            break;
        } while (true);
    }

    /**
     * Returns "" until either init finished or native signalled an ID is ready, and also when
     * native returns null.
     */
    public static String GetGid() {
        if (!THEMIS_INITED && !NATIVE_ID_GETTERS_READY) return "";
        String oneId = get_origin_oneid();
        return oneId != null ? oneId : "";
    }

    public static String GetTDID() {
        if (!THEMIS_INITED && !NATIVE_ID_GETTERS_READY) return "";
        String d = get_themis_oaid();
        return d != null ? d : "";
    }

    /**
     * Looks for an entry in the process error list with this process id and the NOT_RESPONDING
     * condition; a null list, a null m_ctx or any thrown error yields false.
     */
    public static boolean IsMainNotResPonding() {
        boolean ret = false;
        do {
            ret = false;
            try {
                ActivityManager am = (ActivityManager) m_ctx.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.ProcessErrorStateInfo> infos = am.getProcessesInErrorState();
                if (infos == null) break;
                Iterator<ActivityManager.ProcessErrorStateInfo> it = infos.iterator();
                do {
                    if (it.hasNext()) {
                        ActivityManager.ProcessErrorStateInfo info = it.next();
                        // Inside the do/while(true), continue jumps to the always-true condition,
                        // so the loop moves on to the next entry.
                        if (info.pid != android.os.Process.myPid() || info.condition != ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING)
                            continue;
                        ret = true;
                        break;
                    }
                    break;
                } while (true);
                break;
            } catch (Throwable t) {
                Log.d("THEMIS", "[IsMainNotResPonding] error : " + t.getMessage());
            }
            break;
        } while (true);
        return ret;
    }

    public static void ReportCustomException (final String name, final String reason, final String stack, final boolean isOpenness) {
        if (!THEMIS_INITED) return;
        // Custom reports pass 4 as the type argument, while ReportException passes 2.
        ReportExceptionEx(name, reason, stack, 4, isOpenness, null, 0);
    }

    public static void ReportCustomExceptionEx (final String name, final String reason, final String stack, final boolean isOpenness, final String filePath, final int errcode) {
        if (!THEMIS_INITED) return;
        ReportExceptionEx(name, reason, stack, 4, isOpenness, filePath, errcode);
    }

    public static void ReportException (final String name, final String reason, final String stack, final boolean isOpenness) {
        if (!THEMIS_INITED) return;
        ReportExceptionEx(name, reason, stack, 2, isOpenness, null, 0);
    }

    public static boolean ReportHangInfo(final long sleepTimeInMs) {
        if (!THEMIS_INITED) return false;
        return report_hang_info(sleepTimeInMs);
    }

    /**
     * Ignored before init or for a null key; a null value is sent as "" and exceptions from native
     * are dropped.
     */
    public static void addCustomField(final String key, final String value) {
        if (!THEMIS_INITED || key == null) return;
        try {
            addCustomFieldNative(key, value != null ? value : "");
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Synchronized so concurrent init paths register lifecycle callbacks at most once.
     */
    public static synchronized void bootstrap(final Context host, final String eventKey) {
        Context app = host != null ? host.getApplicationContext() : null;
        // Prefers an Application; otherwise uses host when it is one, else the reflected
        // Application.
        if (!(app instanceof Application)) app = host instanceof Application ? host : getContext();
        if (permit == null) permit = buildPermit(app != null ? app : host);
        // Registration requires an Application; if none was found, a later call can still
        // register.
        if (!s_activityRegistered && app instanceof Application) {
            registerActivity((Application)app);
            s_activityRegistered = true;
            // Seeds foreground state from process importance right away, before any lifecycle
            // callback fires.
            syncAppForeground();
            Looper mainLooper = Looper.getMainLooper();
            if (mainLooper != null) new Handler(mainLooper).postDelayed(new InitTask(1), FOREGROUND_RECHECK_DELAY_MS);
        }
        Log.d(TAG, permit != null ? "permit done!" : "permit failed!");
    }

    /**
     * Hashes "firstInstallTime-pid" with MD5 and prefixes "v1-"; install time 1000 and pid 42 give
     * the hash of "1000-42", so the value differs per process. Returns null on any failure.
     */
    private static String buildPermit(final Context ctx) {
        if (ctx == null) return null;
        try {
            final PackageManager pm = ctx.getPackageManager();
            final PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
            final long installAt = pi.firstInstallTime;
            final int pid = android.os.Process.myPid();
            final String salt = installAt + "-" + pid;
            final MessageDigest md5 = MessageDigest.getInstance("MD5");
            final byte[] digest = md5.digest(salt.getBytes());
            return "v1-" + MD5Util.bytesToHexString(digest);
        } catch (Exception e) {
            Log.d(TAG, "buildPermit failed: " + e);
            return null;
        }
    }

    private static void dispatchTDIDReady() {
        // Read once into a local so a concurrent clear of m_liteCallback cannot cause a null call.
        final ThemisLiteCallback callback = m_liteCallback;
        if (callback == null) return;
        try {
            final String d = get_themis_oaid();
            final boolean notify;
            //notify only when tdid changes
            synchronized (ID_CALLBACK_LOCK) {
                // Null, empty or repeated IDs are skipped: receiving "a" twice notifies once, then
                // "b" notifies again.
                notify = (d != null && !d.isEmpty()) && !d.equals(s_lastTdid);
                if (notify) s_lastTdid = d;
            }
            // The callback runs outside the lock so a slow callback doesn't block the other
            // dispatcher.
            if (notify) callback.tdidCallback(d);
        } catch (Exception e) {
            Log.d(TAG, "onTDIDReady: " + e.getMessage());
        }
    }

    private static void dispatchGidReady() {
        final ThemisLiteCallback callback = m_liteCallback;
        if (callback == null) return;
        try {
            final String oneId = get_origin_oneid();
            final boolean notify;
            //notify only when oneid changes
            synchronized (ID_CALLBACK_LOCK) {
                notify = (oneId != null && !oneId.isEmpty()) && !oneId.equals(s_lastGid);
                if (notify) s_lastGid = oneId;
            }
            if (notify) callback.gidCallback(oneId);
        } catch (Exception e) {
            Log.d(TAG, "onGidReady: " + e.getMessage());
        }
    }

    /**
     * Uses reflection on ActivityThread.mActivities and returns the activity of the first record
     * whose paused field is false, in the map's iteration order; null when none is found or
     * reflection fails.
     */
    private static Activity getActivityFromContext(final Object context) {
        if (context instanceof Activity) return (Activity) context;
        try {
            final Class<?> cls = Class.forName("android.app.ActivityThread");
            final Object thread = cls.getMethod("currentActivityThread").invoke(null);
            final Field actsField = cls.getDeclaredField("mActivities");
            actsField.setAccessible(true);
            final Object acts = actsField.get(thread);
            if (acts == null) return null;
            final Collection<?> records = (Collection<?>) acts.getClass().getMethod("values").invoke(acts);
            for (final Object rec : records) {
                final Class<?> recCls = rec.getClass();
                final Field pausedField = recCls.getDeclaredField("paused");
                pausedField.setAccessible(true);
                final boolean paused = pausedField.getBoolean(rec);
                if (paused) continue;
                final Field actField = recCls.getDeclaredField("activity");
                actField.setAccessible(true);
                return (Activity) actField.get(rec);
            }
        } catch (Exception e) {
            Log.e(TAG, "getActivityFromContext failed: " + e.getMessage());
        }
        return null;
    }

    /**
     * Reads the hidden primaryCpuAbi field of ApplicationInfo; returns "" on any failure,
     * including a null m_ctx.
     */
    public static final String getCPUABI() {
        try {
            Class<?> appInfoClass = Class.forName("android.content.pm.ApplicationInfo");
            Field field = appInfoClass.getDeclaredField("primaryCpuAbi");
            if (field != null) {
                field.setAccessible(true);
                ApplicationInfo appInfo = m_ctx.getApplicationInfo();
                return (String) field.get(appInfo);
            } else {
                return "";
            }
        } catch (Exception e) {
            Log.d("THEMIS", "getCPUABI failed");
            e.printStackTrace();
            return "";
        }
    }

    // get process context
    @SuppressLint({"PrivateApi"})
    public static Context getContext() {
        // Stays null when the reflective lookup throws one of the caught exceptions; other
        // exceptions, such as a failed cast, propagate.
        Application application = null;
        try {
            // get activity thread
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            // get current activity threads
            Object currentActivityThread = activityThread.getMethod("currentActivityThread", new Class[0]).invoke(null, new Object[0]);
            // get application context
            application = (Application) activityThread.getMethod("getApplication", new Class[0]).invoke(currentActivityThread, (Object[]) null);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            e.printStackTrace();
        }
        return application;
    }

    /**
     * Forwards to the registered ThemisCallBack; returns null when none is set or it throws.
     */
    public static String getExceptionMessage() {
        try {
            if (m_callBack != null) {
                return m_callBack.getExceptionMessage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getExtraMessage() {
        try {
            if (m_callBack != null) {
                return m_callBack.getExtraMessage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getExtraMessageEx(String fieldName) {
        try {
            if (m_callBack != null) {
                return m_callBack.getExtraMessageEx(fieldName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Themis getInstance() {
        return instance;
    }

    @SuppressLint("UnsafeDynamicallyLoadedCode")
    private static void initAll(String verifyFile) {
        // Alternative init that picks a library by ABI and calls native init before bootstrap, the
        // reverse of InitThemis_v5.
        try {
            m_ctx = getContext();
            LogUtil.init(m_ctx);
            startMainThreadWatch();
            Log.d("THEMIS","start init Themis by Java");
            // An ABI outside these four loads nothing, so InitThemisByKey then throws and is
            // caught below, leaving THEMIS_INITED false.
            switch (getCPUABI()) {
                case "arm64-v8a":
                    System.loadLibrary("themis-slim-v8");
                    break;
                case "armeabi-v7a":
                    System.loadLibrary("themis-slim-v7");
                    break;
                case "x86":
                    System.loadLibrary("themis-slim-x86");
                    break;
                case "x86_64":
                    System.loadLibrary("themis-slim-x64");
                    break;
            }
            InitThemisByKey(verifyFile);
            bootstrap(m_ctx, "init");
            THEMIS_INITED = true;
            syncNativeBackgroundState();
            if (permit != null) addCustomField("permit", permit);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Installs the singleton as the default uncaught exception handler.
     */
    public static void initJava(boolean isPre) {
        Themis.getInstance().initJavaHandler(isPre);
    }

    /**
     * Reads the mapping UUID from an asset properties file and sends it as the "_mapping_uuid"
     * field; a missing asset or key is silently ignored.
     */
    private static void initMappingUuid() {
        if (m_ctx == null) return;
        InputStream is = null;
        try {
            is = m_ctx.getAssets().open("themis-debug-meta.properties");
            final Properties props = new Properties();
            props.load(is);
            final String uuid = props.getProperty("io.themis.mapping-uuid");
            if (uuid != null && !uuid.isEmpty()) addCustomField("_mapping_uuid", uuid);
        } catch (Exception ignored) {
        } finally {
            if (is != null) try { is.close(); } catch (Exception ignored) {}
        }
    }

    public static boolean isApplicationForeground() {
        return isAppForeground;
    }

    /**
     * Compares the heartbeat age with the threshold for the current state: an age of 2500 ms is
     * blocked in the foreground (above 2000) but not in the background (under 10000). Math.max
     * keeps the age from going negative.
     */
    public static boolean isMainThreadBlocked() {
        if (!s_mainThreadWatchAvailable) {
            anrMessageString = "main_thread_watch=unavailable";
            return false;
        }
        final long age = Math.max(0L, SystemClock.uptimeMillis() - s_lastMainThreadHeartbeat);
        final boolean foreground = isApplicationForeground();
        final long threshold = foreground ? FOREGROUND_THRESHOLD : BACKGROUND_THRESHOLD;
        anrMessageString = "main_thread_heartbeat_age_ms=" + age + ", foreground=" + foreground + ", threshold_ms=" + threshold;
        return age > threshold;
    }

    /**
     * Returns false when no unpaused activity is found or posting throws; otherwise queues
     * ScreenSettingsRunnable on that activity's UI thread and returns true.
     */
    public static boolean k7N4x2Lp(final boolean status) {
        Activity activity = getActivityFromContext(m_ctx);
        if (activity == null) return false;
        try {
            activity.runOnUiThread(new ScreenSettingsRunnable(activity, status));
        } catch (Exception e) {
            Log.e(TAG, "k7N4x2Lp exception: " + e.getMessage());
            return false;
        }
        return true;
    }

    public static void onGidReady() {
        // The flag is set before dispatch so GetGid works from inside the callback.
        NATIVE_ID_GETTERS_READY = true;
        dispatchGidReady();
    }

    /**
     * Always returns 0; callback errors are only printed.
     */
    public static int onHandleThemisState(int state, String dir) {
        try {
            if (m_callBack != null) m_callBack.onHandleThemisState(state, dir);
        } catch (Exception go) {
            go.printStackTrace();
        }
        return 0;
    }

    public static void onTDIDReady() {
        NATIVE_ID_GETTERS_READY = true;
        dispatchTDIDReady();
    }

    /**
     * Counts FOREGROUND or VISIBLE importance as foreground; if the query throws, the current
     * state is kept.
     */
    public static boolean readProcessForeground() {
        final ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        try {
            ActivityManager.getMyMemoryState(info);
        } catch (RuntimeException exp) {
            Log.w(TAG, "readProcessForeground failed", exp);
            return isAppForeground;
        }
        return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND || info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
    }

    public static native void EnableDebugMode(boolean isOpened);
    public static native void EventTracking(String eventKey);
    public static native void InitThemis(String data, int len, String key);
    public static native void InitThemisByKey(String key);
    private static native void InitThemisByKeyEx(Context ctx, String key, boolean isPre);
    public static native void ReportExceptionEx(String title, String msg, String data, int arg0, boolean arg1, String arg2, int arg3);
    public static native void ReportExceptionWithType(String title, String msg, String data, int arg0, boolean arg1);
    public static native void SetExceptionCallback(long n);
    public static native void SetExtraCallbackEx(long n);
    public static native void SetNativeCallback(long arg0, long arg1);
    public static native void SetUseExtendCallback(boolean enable);
    public static native void TMCR(String eventKey, boolean isAdd);
    public static native void TMInit(long reqMap);
    public static void WakeUpCallback() {}
    public static native void addCustomFieldNative(String fieldKey, String fieldValue);
    public static native String get_oneid_data();
    public static native String get_origin_oneid();
    public static native long get_proc_EnableDebugMode();
    public static native long get_proc_EventTracking();
    public static native long get_proc_InputData();
    public static native long get_proc_ReportExceptionEx();
    public static native long get_proc_ReportExceptionWithType();
    public static native long get_proc_addCustomField();
    public static native long get_proc_setGamePlayerName();
    public static native long get_proc_setGameScene();
    public static native String get_themis_heartbeat(int syncOrLoop, long loopTimeMs);
    public static native String get_themis_oaid();
    private static native boolean report_hang_info(long sleepTimeInMs);
    public static native void report_startup_plusin(String plusinName, String plusinVersion);
    public static native void setGamePlayerName(String sdkUid);
    public static native void setGameScene(int scene);
    public static native void set_app_bg(boolean isInBackground);
    public static native void set_engine(boolean isEnable, boolean isDebug);
    public static native void set_pre_oneid(String oneid);
    /**
     * Checked only against THEMIS_INITED, unlike GetGid, which also accepts
     * NATIVE_ID_GETTERS_READY.
     */
    public static String GetOneidData() {
        if (!THEMIS_INITED) return "";
        return get_oneid_data();
    }
    public static String GetOneID() {
        if (!THEMIS_INITED) return "";
        String oneId = get_origin_oneid();
        return oneId != null ? oneId : "";
    }
    /**
     * Adds a new ForegroundTracker on every call; bootstrap guards against repeats with
     * s_activityRegistered.
     */
    public static void registerActivity(Application application) {
        application.registerActivityLifecycleCallbacks(new ForegroundTracker());
    }
    /**
     * A no-op before init, which is why syncNativeBackgroundState replays the state afterwards.
     */
    public static void setAppBG(boolean isInBackground) {
        synchronized (FOREGROUND_LOCK) {
            if (!THEMIS_INITED) return;
            set_app_bg(isInBackground);
            s_nativeBackgroundSynced = true;
        }
    }
    public static void setCallback(ThemisCallBack callback) {
        m_callBack = callback;
    }
    public static final void setPermit(String p) {
        permit = p;
    }
    /**
     * Idempotent once a heartbeat has been posted; a failed attempt leaves the watch unavailable
     * so a later call retries.
     */
    private static void startMainThreadWatch() {
        synchronized (MAIN_THREAD_WATCH_LOCK) {
            if (s_mainThreadWatchAvailable) return;
            final Looper mainLooper = Looper.getMainLooper();
            if (mainLooper == null) {
                anrMessageString = "main_thread_watch=unavailable, reason=main_looper_null";
                Log.w(TAG, anrMessageString);
                return;
            }
            Handler mainHandler = new Handler(mainLooper);
            final ThemisTaskRunner heartbeat = new ThemisTaskRunner(mainHandler, 2);
            // Seeded before posting so the first age check does not measure from uptime zero.
            s_lastMainThreadHeartbeat = SystemClock.uptimeMillis();
            if (mainHandler.post(heartbeat)) {
                s_mainThreadWatchAvailable = true;
            } else {
                anrMessageString = "main_thread_watch=unavailable, reason=heartbeat_post_failed";
                Log.w(TAG, anrMessageString);
            }
            return;
        }
    }
    /**
     * Skipped once activity start events have been observed, so lifecycle-driven state wins over
     * the importance reading.
     */
    public static void syncAppForeground() {
        synchronized (FOREGROUND_LOCK) {
            if (s_activityStartObserved) return;
            updateAppForeground(readProcessForeground());
        }
    }
    /**
     * Pushes the state if no set_app_bg call has reached native yet, which covers foreground
     * changes made before init, when setAppBG returned early.
     */
    private static void syncNativeBackgroundState() {
        synchronized (FOREGROUND_LOCK) {
            if (!s_nativeBackgroundSynced && THEMIS_INITED) {
                setAppBG(!isAppForeground);
            }
        }
    }
    public static void updateAppForeground(boolean status) {
        synchronized (FOREGROUND_LOCK) {
            // Only actual changes reach native; the nested setAppBG re-enters FOREGROUND_LOCK,
            // which is allowed because Java monitors are reentrant.
            if (isAppForeground == status) return;
            isAppForeground = status;
            setAppBG(!status);
        }
    }

    public synchronized void initJavaHandler(boolean isPre) {
        mRethrow = isPre;
        Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Skipping itself prevents a repeated call from chaining this handler to itself.
        if (oldHandler != this) {
            defaultHandler = oldHandler;
        }
        try {
            Thread.setDefaultUncaughtExceptionHandler(this);
        } catch (Exception e) {
            Log.e(TAG, "Undertaker setDefaultUncaughtExceptionHandler failed\n");
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Restoring the previous handler first means a further uncaught exception goes there
        // instead of re-entering this handler.
        Thread.UncaughtExceptionHandler defaultHandler = this.defaultHandler;
        if (defaultHandler != null && defaultHandler != this) {
            Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
        }
        // Native errors are swallowed so the process still reaches the chain or exit below.
        try {
            handleException(thread, ex);
        } catch (Throwable th) {
        }
        // With isPre true and a distinct previous handler, the crash is passed on; otherwise the
        // process is killed and exits with code 10.
        if (mRethrow && defaultHandler != null && defaultHandler != this) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid()); //kill android process
            System.exit(10);
        }
    }
}
