/*
 * Runs one of two jobs, chosen by which constructor built it: mode 0 sends a control event
 * (process name plus two flags) to every container record in a list, and mode 1 applies that event
 * inside the current process. In mode 0, each failed delivery is logged, and a RemoteException
 * also drops that record's session from the shared GameHostBridge registry. In mode 1, cached ad
 * tokens are invalidated and a database task runs whose positive integer result is logged. Then
 * either the host is torn down and the process killed when privacy was cleared, or media settings
 * are applied and a daemon thread is started when the action flag is set.
 */
package unnamed;

import kotlin.Result;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.List;
import kotlin.Unit;
import kotlin.ResultKt;

public final class ActionTask implements Runnable {
    /**
     * Selects the branch in run: 0 comes from the list constructor, 1 from the stub constructor.
     * Any value other than 0 takes the mode 1 branch.
     */
    public final int mode;
    /**
     * Holds a List of ContainerRecord in mode 0 and a LiteGameContainerStub in mode 1. run casts
     * it by mode, so the two must match.
     */
    public final Object payload;
    public final String processName;
    public final boolean isPrivacyCleared;
    public final boolean actionFlag;

    public ActionTask(List containers, boolean isPrivacyCleared, boolean actionFlag, String processName) {
        this.mode = 0;
        this.payload = containers;
        this.processName = processName;
        this.isPrivacyCleared = isPrivacyCleared;
        this.actionFlag = actionFlag;
    }

    public ActionTask(String processName, LiteGameContainerStub liteGameContainerStub, boolean isPrivacyCleared, boolean actionFlag) {
        this.mode = 1;
        this.processName = processName;
        this.payload = liteGameContainerStub;
        this.isPrivacyCleared = isPrivacyCleared;
        this.actionFlag = actionFlag;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                List containers = (List) this.payload;
                String processName = this.processName;
                boolean isPrivacyCleared = this.isPrivacyCleared;
                boolean actionFlag = this.actionFlag;
                // Each endpoint is notified in its own try block, so a failure on one record does
                // not stop delivery to the rest.
                for (ContainerRecord entry : (List<ContainerRecord>) containers) {
                    Object value;
                    try {
                        ((ILiteGameContainer) entry.endpoint).notifyEvent(processName, isPrivacyCleared, actionFlag);
                        value = Unit.INSTANCE;
                    } catch (Throwable error) {
                        // The failure wrapper makes exceptionOrNull return the throwable, while
                        // the success value Unit gives null.
                        value = ResultKt.createFailure(error);
                    }
                    Throwable err = ResultWrapper.exceptionOrNull(value);
                    if (err != null) {
                        String processName2 = entry.processName;
                        Object token = entry.token;
                        Log.w("NshGame", "ads_control_deliver_failed:process=".concat(processName2));
                        // A dead remote endpoint is dropped from the registry.
                        if (err instanceof RemoteException) {
                            IBinder binder;
                            // Only a token that is an IBinder has its death recipient unlinked.
                            // The session is removed from the registry whatever the token's type.
                            if (token instanceof IBinder) {
                                binder = (IBinder) token;
                            } else {
                                binder = null;
                            }
                            if (binder != null) {
                                GameHostBridge.unlinkDeathRecipient(binder);
                            }
                            GameHostBridge.registry.removeSession(token);
                        }
                    }
                }
                return;
            }
            default: {
                String processName = this.processName;
                LiteGameContainerStub stub = (LiteGameContainerStub) this.payload;
                boolean isPrivacyCleared = this.isPrivacyCleared;
                boolean actionFlag = this.actionFlag;
                // A null or empty process name skips token invalidation and the database task, but
                // the privacy and action-flag steps below still run.
                if (processName != null && processName.length() != 0) {
                    Object value;
                    try {
                        TimerStore timerUtil = TimerUtil.instance;
                        if (processName.length() > 0) {
                            AdTokenCache.invalidate(processName);
                        }
                        TimerStore timerUtil2 = TimerUtil.instance;
                        timerUtil2.getClass();
                        value = timerUtil2.execute(new DatabaseTask(processName, 9));
                    } catch (Throwable error) {
                        value = ResultKt.createFailure(error);
                    }
                    Integer num = 0;
                    // A failed task counts as zero, and only a positive count is logged. For
                    // example, a task result of 3 logs count=3, while a failure logs nothing.
                    int mark = ((Number) (value instanceof Result.Failure ? num : value)).intValue();
                    if (mark > 0) {
                        Log.i("NshGame", "ad_attempts_revoked:count=" + mark);
                    }
                }
                // Privacy takes precedence: when this is set the process is killed and the method
                // returns, so the action-flag branch is never reached.
                if (isPrivacyCleared) {
                    // Privacy consent withdrawn: tear everything down and exit the process.
                    try {
                        com.taptap.lite.host.LiteHost liteHost = com.taptap.lite.host.LiteHost.instance;
                        if (liteHost != null) {
                            liteHost.shutdown();
                        }
                    } catch (Throwable error) {
                        ResultKt.createFailure(error);
                    }
                    try {
                        NshAdsManager manager = NshAdsManager.INSTANCE;
                        NshAdsManager.revokeAttempts();
                    } catch (Throwable error) {
                        ResultKt.createFailure(error);
                    }
                    ControllerAdapter h = InstantGameContainer.hostBridge;
                    // The activity is reached through a weak reference held by the host bridge. It
                    // is finished only if it is still alive and not already finishing or
                    // destroyed.
                    Activity holder = null;
                    if (h != null) {
                        holder = (Activity) ((WeakReference) h.value).get();
                    }
                    if (holder != null && !holder.isFinishing() && !holder.isDestroyed()) {
                        try {
                            holder.finishAndRemoveTask();
                        } catch (Throwable error) {
                            ResultKt.createFailure(error);
                        }
                    }
                    Log.i("NshGame", "container_control:process_exit_privacy_withdrawn");
                    android.os.Process.killProcess(android.os.Process.myPid());
                    return;
                }
                if (actionFlag) {
                    try {
                        NshAdsManager manager = NshAdsManager.INSTANCE;
                        NshAdsManager.applyMediaSettings();
                    } catch (Throwable error) {
                        ResultKt.createFailure(error);
                    }
                    Context appContext = InstantGameContainer.appContext;
                    if (appContext != null) {
                        // Runs only when an application context has been stored. The thread is a
                        // daemon, so it does not keep the JVM alive.
                        Thread thread = new Thread(new IndexedRunnable(6, appContext, stub), "lite-crash-owner");
                        thread.setDaemon(true);
                        thread.start();
                    }
                }
                return;
            }
        }
    }
}
