/*
 * Runs on the runtime activity's side and talks to SCEDradaBexMainService through the
 * RemoteService from the binding. onCreateClient must run first: it sets processName, appId and
 * launchToken, which the other calls read, and then binds. registerCallback passes those values
 * with the callback stub, and notifyAppIdChanged either caches a new app id before binding or asks
 * the service to accept it. Cleanup and slot release try the binder first and then fall back to a
 * one-shot bind; cleanPending can also fall back to a startService intent. A scheduled kill is
 * tracked under pendingLock and is either cancelled or carried out by killProcessIfPending.
 */
package unnamed;

import kotlin.Result;

import kotlin.jvm.internal.Intrinsics;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;

import com.taptap.scegame.container.SCEDradaBexActivity;
import com.taptap.scegame.container.SCEDradaBexActivity1;
import com.taptap.scegame.container.task.SCEDradaBexMainService;
import kotlin.Unit;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Binds the activity to SCEDradaBexMainService and tells it this runtime's process name, app id and
 * launch token. It also reports app id changes and releases or cleans its slot. bindLock guards
 * binding state; pendingLock guards the pending kill fields.
 */
public final class SceServiceClient {

    public final Activity activity;
    /**
     * Null until onCreateClient, which stores an empty string when the intent has no appId;
     * readers that need it throw Kotlin's uninitialized-property exception while it is still null.
     * Before binding, notifyAppIdChanged replaces it so registerCallback sends the newest id.
     */
    public volatile String appId;

    public final Object bindLock;
    public volatile IBinder binder;

    /**
     * True only after a bindService call returned true and before unbindMainService runs; guarded
     * by bindLock.
     */
    public volatile boolean bound;

    public final SceCallbackStub callbackStub;
    /**
     * -1 until onCreateClient records SystemClock.uptimeMillis; registerCallback sends it to the
     * service.
     */
    public long activityCreateTime;
    public volatile ServiceDeathRecipient deathRecipient;

    public final HandlerThread killThread;
    /**
     * Runs on killThread, which the constructor starts. pendingKillTask is queued on it and
     * removed from it in cancelPendingKill.
     */
    public final Handler killHandler;
    public String launchToken;
    public final Handler mainHandler;
    /**
     * pendingCleanup, pendingKillTask and pendingAppId describe one scheduled kill and are changed
     * together under pendingLock.
     */
    public volatile boolean pendingCleanup;
    public SceServiceClientTask pendingKillTask;
    public volatile String pendingAppId;

    public final Object pendingLock;
    public volatile int pendingState;
    public String processName;

    public final ServiceConnectionHandler serviceConnection;
    public volatile RemoteService service;
    /**
     * onCreateClient sets it false again; while it is true, bindMainService refuses to bind.
     */
    public volatile boolean released;

    public SceServiceClient(Activity activity) {
        this.activity = activity;
        this.bindLock = new Object();
        this.pendingLock = new Object();
        this.mainHandler = new Handler(Looper.getMainLooper());
        HandlerThread handlerThread = new HandlerThread("SCEKillProcess");
        // The thread must be started before getLooper, which returns null for a thread that isn't
        // started.
        handlerThread.start();
        this.killThread = handlerThread;
        this.killHandler = new Handler(killThread.getLooper());
        this.activityCreateTime = -1L;
        serviceConnection = new ServiceConnectionHandler(this, 1);
        callbackStub = new SceCallbackStub(this);
    }

    /**
     * Does nothing if service is null, and throws if appId was never set. If the remote call
     * fails, the client asks the service to drop its pending slot and finishes the activity.
     */
    public static final void registerCallback(SceServiceClient client) {
        Bundle extras = new Bundle();
        extras.putString("processName", client.getProcessName());
        extras.putLong("activityCreateTime", client.activityCreateTime);
        String appId = client.appId;
        if (appId == null) {
            Intrinsics.throwUninitializedPropertyAccessException("appId");
            throw null;
        }
        extras.putString("appId", appId);
        extras.putString("launchToken", client.launchToken);
        RemoteService remote = client.service;
        if (remote != null) {
            Object result;
            try {
                remote.registerCallback(client.callbackStub, extras);
                result = Unit.INSTANCE;
            } catch (Throwable e) {
                result = ResultWrapper.createFailure(e);}
            Throwable e = ResultWrapper.exceptionOf(result);
            if (e != null) {
                AppLog.dependencyLog.error("SCESPClient", "registerCallback failed: " + ((Object)e.getMessage()));
                client.cleanPending();
                client.activity.finish();
            }
        }
    }

    public final void bindMainService() {
        boolean bindFailed;
        synchronized (bindLock) {
            // Skips a second bind while one is active or a service is connected, and after
            // release.
            if (service != null || bound || released) {
                return;
            }
            Intent intent = new Intent(activity, SCEDradaBexMainService.class);
            // Stays true when binding throws, so the activity is torn down
            bindFailed = true;
            try {
                // BIND_AUTO_CREATE starts the service if it is not running. A false return means
                // no connection will be made, so bound stays false and the activity is torn down.
                boolean bindResult = activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                bound = bindResult;
                bindFailed = !bindResult;
                AppLog.dependencyLog.info("SCESPClient", "bindService result: " + bindResult);
            } catch (Exception e) {
                AppLog.dependencyLog.error("SCESPClient", "bindService failed: " + ((Object)e.getMessage()));
            }
        }

        // Cleanup and finish run after leaving bindLock.
        if (bindFailed) {
            cleanPending();
            activity.finish();
        }
    }

    /**
     * Cancels the scheduled kill only when it was for another app. Example: pending for "a" with
     * new id "b" cancels, new id "a" keeps it, and a null new id also cancels.
     */
    public final void clearPendingIfMismatch(String newAppId) {
        synchronized (pendingLock) {
            String pa = pendingAppId;
            if (pendingCleanup && pa != null && !pa.equals(newAppId)) {
                cancelPendingKill();
            }
        }
    }

    /**
     * Takes no lock itself; both callers shown hold pendingLock. Removing the runnable from
     * killHandler stops a kill task that is still queued before the fields are cleared.
     */
    public final void cancelPendingKill() {
        SceServiceClientTask pt = pendingKillTask;
        if (pt != null) {killHandler.removeCallbacks(pt);}
        pendingKillTask = null;
        pendingCleanup = false;
        pendingAppId = null;
    }


    public final void cleanPending() {
        AppLog log = AppLog.dependencyLog;
        // Returns without doing anything before onCreateClient has set both values, or when
        // processName is empty.
        if (this.processName == null || this.appId == null || getProcessName().length() == 0) {return;}

        String pn = getProcessName();
        String aid = this.appId;
        if (aid == null) {
            Intrinsics.throwUninitializedPropertyAccessException("appId");
            throw null;
        }
        String token = this.launchToken;
        RemoteService remote = this.service;
        if (remote != null) {
            Object result;
            try {
                remote.cleanPending(pn, aid, token);
                result = Unit.INSTANCE;
            } catch (Throwable e) {
                result = ResultWrapper.createFailure(e);}
            Throwable e = ResultWrapper.exceptionOf(result);
            if (e != null) {
                CommonUtils.logError("cleanPending via binder failed: ", e.getMessage(), log, "SCESPClient");
            }
            // Only a thrown exception falls through to the bind path; a successful binder call
            // ends here.
            if (!(result instanceof Result.Failure)) {return;}
        }

        // Binder call unavailable or failed: bind a one-shot connection instead
        Context context = activity.getApplicationContext();
        // With no connected service, or after the binder call threw, a separate
        // application-context binding is made through a connection built with the three values.
        CleanupServiceConnection conn = new CleanupServiceConnection(this, pn, aid, token, context);
        Object result;
        try {
            result = context.bindService(new Intent(context, SCEDradaBexMainService.class), conn, Context.BIND_AUTO_CREATE);
        } catch (Throwable e) {
            result = ResultWrapper.createFailure(e);}
        Throwable e = ResultWrapper.exceptionOf(result);
        if (e != null) {
            CommonUtils.logError("bind cleanPending service failed: ", e.getMessage(), log, "SCESPClient");
        }
        // bindService returning true ends here. False or an exception counts as failure and leads
        // to the startService fallback.
        if ((Boolean) (result instanceof Result.Failure ? Boolean.FALSE: result)) {
            return;
        }
        cleanPendingSlot(pn, aid, token);
    }

    public final String getProcessName() {
        String processName = this.processName;
        if (processName != null) {return processName;}
        Intrinsics.throwUninitializedPropertyAccessException("processName");
        throw null;
    }

    /**
     * A null newAppId counts as a match, so a pending kill with no recorded app id proceeds.
     * Returns false while this client has no appId yet.
     */
    public final boolean isSameApp(String newAppId) {
        if (newAppId == null) {return true;}
        if (appId == null) {return false;}
        String currentAppId = appId;
        if (currentAppId == null) {
            Intrinsics.throwUninitializedPropertyAccessException("appId");
            throw null;
        }

        return newAppId.equals(currentAppId);
    }

    public final void killProcessIfPending() {
        boolean doKill = false;
        synchronized (pendingLock) {
            // Example: pendingCleanup true with pendingAppId equal to appId, or null, leads to a
            // kill; any other state cancels the queued task.
            if (pendingCleanup && isSameApp(pendingAppId)) {
                pendingKillTask = null;
                pendingCleanup = false;
                pendingAppId = null;
                doKill = true;
            }else {
                cancelPendingKill();
            }
        }

        // The kill happens after leaving pendingLock and ends the current process, this code
        // included.
        if (doKill) {
            Process.killProcess(Process.myPid());
        }
    }

    public final void notifyAppIdIfChanged() {
        // Re-sends the current appId without finishing on rejection. Returns early before
        // onCreateClient has run or when processName is empty.
        if (this.processName == null || getProcessName().length() == 0 || this.appId == null) {return;}
        String currentAppId = this.appId;
        if (currentAppId == null) {
            Intrinsics.throwUninitializedPropertyAccessException("appId");
            throw null;
        }
        notifyAppIdChanged(currentAppId, false);
    }

    public final boolean notifyAppIdChanged(String newAppId, boolean finishOnRejected) {
        AppLog log = AppLog.dependencyLog;
        // getProcessName throws here if onCreateClient never ran, unlike in the guarded callers.
        if (getProcessName().length() == 0) {
            CommonUtils.logWarn("notifyAppIdChanged skipped: empty processName, newAppId=", newAppId, log, "SCESPClient");
            return false;
        }
        RemoteService remote = this.service;
        // Not yet connected: the id is stored locally and counts as accepted, so registerCallback
        // sends it later.
        if (remote == null) {
            log.warn("SCESPClient", "notifyAppIdChanged before bind: cache newAppId=" + newAppId + " for register");
            clearPendingIfMismatch(newAppId);
            this.appId = newAppId;
            return true;
        }
        Object result;
        try {
            result = remote.notifyAppIdChanged(getProcessName(), newAppId);
        } catch (Throwable e) {
            result = ResultWrapper.createFailure(e);}
        Throwable e = ResultWrapper.exceptionOf(result);
        if (e != null) {
            CommonUtils.logError("notifyAppIdChanged failed: ", e.getMessage(), log, "SCESPClient");
            // A failed remote call is treated as a rejection.
            result = Boolean.FALSE;
        }
        boolean accepted = (Boolean) result;
        // Only an accepted id replaces appId, and a pending kill for a different app is dropped
        // first.
        if (accepted) {
            clearPendingIfMismatch(newAppId);
            this.appId = newAppId;
        } else if (finishOnRejected) {
            CommonUtils.logWarn("notifyAppIdChanged rejected by main process, finish. newAppId=", newAppId, log, "SCESPClient");
            this.activity.finish();
        } else {
            CommonUtils.logWarn("notifyAppIdChanged rejected by main process, keep activity. newAppId=",newAppId, log, "SCESPClient");
        }
        return accepted;
    }

    public final void onCreateClient(Intent intent) {
        this.released = false;
        this.activityCreateTime = SystemClock.uptimeMillis();
        Class activityClass = this.activity.getClass();
        String runMode = "";
        // The two known runtime activities map to fixed process-name suffixes.
        if (activityClass.equals(SCEDradaBexActivity.class)) {runMode = ":dradabex_sce_runtime";}
        else if (activityClass.equals(SCEDradaBexActivity1.class)) {runMode = ":dradabex_sce_runtime1";}
        // Unknown activity: use the current process name, trimmed to its ":" suffix when present
        if (runMode.length() == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String runningProcessName = Application.getProcessName();
            Intrinsics.checkNotNull(runningProcessName);
            runMode = runningProcessName;

            // The substring keeps the colon. Example: "pkg:runtime2" becomes ":runtime2"; a name
            // with no colon is used whole.
            int splitIndex = StringsKt.indexOf(runningProcessName, ":", 0, false);
            if (splitIndex >= 0) {
                runMode = runningProcessName.substring(splitIndex);
                Intrinsics.checkNotNullExpressionValue(runMode, "substring(...)");
            }
        }

        // Below Android P an unknown activity leaves this empty, which aborts the bind below.
        this.processName = runMode;
        // A missing appId extra becomes an empty string, so appId is non-null from here on;
        // launchToken may stay null.
        this.appId = intent.getStringExtra("appId") != null ? intent.getStringExtra("appId") : "";
        this.launchToken = intent.getStringExtra("launchToken");
        LogChannel log = AppLog.dependencyLog;
        String currentProcess = getProcessName();
        String currentAppId = this.appId;
        if (currentAppId != null) {
            log.info("SCESPClient", CommonUtils.concatFour("onCreate processName ", currentProcess, ", appId ", currentAppId));
            if (getProcessName().length() == 0) {
                int pid = Process.myPid();
                String currentAppId2 = appId;
                if (currentAppId2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("appId");
                    throw null;
                }

                log.error("SCESPClient", "processName empty, abort bind. pid=" + pid + ", appId=" + currentAppId2);
                // An empty process name finishes the activity without binding.
                activity.finish();
            } else {
                bindMainService();
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("appId");
            throw null;
        }
    }

    /**
     * Uses the same early-return guards as cleanPending.
     */
    public final void releaseSlot() {
        AppLog log = AppLog.dependencyLog;
        if (this.processName == null || this.appId == null || getProcessName().length() == 0) {return;}

        String currentProcess = getProcessName();
        String aid = this.appId;
        if (aid == null) {
            Intrinsics.throwUninitializedPropertyAccessException("appId");
            throw null;
        }
        RemoteService remote = this.service;
        if (remote != null) {
            Object result;
            try {
                result = remote.releaseSlot(currentProcess, aid);
            } catch (Throwable e) {
                result = ResultWrapper.createFailure(e);}
            Throwable e = ResultWrapper.exceptionOf(result);
            if (e != null) {
                CommonUtils.logError("releaseSlot via binder failed: ", e.getMessage(), log, "SCESPClient");
            }
            // Unlike cleanPending, a false reply also falls through to the one-shot bind, not only
            // an exception.
            if ((Boolean) (result instanceof Result.Failure ? Boolean.FALSE : result)) {
                return;
            }
        }

        Context context = activity.getApplicationContext();
        ReleaseSlotConnection conn = new ReleaseSlotConnection(context, currentProcess, aid);
        Object result2;
        try {
            result2 = context.bindService(new Intent(context, SCEDradaBexMainService.class), conn, Context.BIND_AUTO_CREATE);
        } catch (Throwable e) {
            result2 = ResultWrapper.createFailure(e);}
        Throwable e = ResultWrapper.exceptionOf(result2);
        if (e != null) {
            CommonUtils.logError("bind releaseSlot service failed: ", e.getMessage(), log, "SCESPClient");
        }
        // Neither outcome triggers a further fallback; a thrown exception is only logged above.
        boolean success = (Boolean) (result2 instanceof Result.Failure ? Boolean.FALSE : result2);
    }

    /**
     * Last fallback for cleanPending: an explicit startService intent with the CLEAN_PENDING_SLOT
     * action and the three values as extras. An exception is logged and otherwise ignored.
     */
    public final void cleanPendingSlot(String processName, String appId, String launchToken) {
        Intent svcIntent = new Intent(activity.getApplicationContext(), SCEDradaBexMainService.class);
        svcIntent.setAction("com.taptap.scegame.container.CLEAN_PENDING_SLOT");
        svcIntent.putExtra("processName", processName);
        svcIntent.putExtra("appId", appId);
        svcIntent.putExtra("launchToken", launchToken);
        Object result;
        try {
            result = activity.getApplicationContext().startService(svcIntent);
        } catch (Throwable e) {
            result = ResultWrapper.createFailure(e);}
        Throwable e = ResultWrapper.exceptionOf(result);
        if (e != null) {
            AppLog log = AppLog.dependencyLog;
            CommonUtils.logError("cleanPendingSlot failed: ", e.getMessage(), log, "SCESPClient");
        }
    }

    /**
     * No-op when not bound. bound is cleared before unbinding, so a failed unbindService still
     * leaves the client marked unbound; service is not reset here.
     */
    public final void unbindMainService() {
        synchronized (bindLock) {
            if (!bound) {return;}
            bound = false;
            Object result;
            try {
                activity.unbindService(serviceConnection);
                result = Unit.INSTANCE;
            } catch (Throwable e) {
                result = ResultWrapper.createFailure(e);}
            Throwable e = ResultWrapper.exceptionOf(result);
            if (e != null) {
                AppLog.dependencyLog.error("SCESPClient", "unbindService failed: " + ((Object)e.getMessage()));
            }
        }
    }

    /**
     * Each field is read once into a local. Any unlink error is swallowed, and both fields are
     * cleared even when unlinking failed or nothing was linked.
     */
    public final void unlinkDeath() {
        IBinder ib = binder;
        ServiceDeathRecipient dr = deathRecipient;
        if (ib != null && dr != null) {
            try {
                ib.unlinkToDeath(dr, 0);
            } catch (Throwable e) {
                ResultWrapper.createFailure(e);}
        }
        this.binder = null;
        this.deathRecipient = null;
    }
}
