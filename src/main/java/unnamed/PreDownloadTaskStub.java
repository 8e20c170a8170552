/*
 * Serves one subpackage pre-download over Binder: transaction 3 starts it, and transactions 1 and
 * 2 register or unregister a remote callback. start passes to whichever PreDownloadState object is
 * current. The task ends through reportFailure or onSuccess. Each sets a terminal TaskState,
 * notifies local listeners first and remote callbacks second, and removes the request from the
 * shared registry while holding the registry's lock. broadcastToListeners is synchronized, so
 * broadcasts from the two end paths cannot interleave on the RemoteCallbackList.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.taptap.instantgame.capability.dependency.bean.GameInfo;
import com.taptap.instantgame.capability.dependency.bean.SubpackageReqInfo;
import com.taptap.instantgame.capability.dependency.launcher.PreDownloadListener;
import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;

/**
 * Binder-side task for one subpackage pre-download. Local listeners sit in a CopyOnWriteArrayList
 * and remote ones in a RemoteCallbackList. Success and failure both drop the task from
 * SubpackageTaskRegistry.tasks.
 */
public final class PreDownloadTaskStub extends Binder implements IPlayerService {

    /**
     * Coroutine scope whose context includes Dispatchers.IO.
     */
    public final CoroutineScope scope;
    public final SubpackageReqInfo reqInfo;
    public final IRunningGameInfo runningGameInfo;
    public final String taskKey;
    /**
     * Trace id passed to PreDownloadReporter when a failure is reported.
     */
    public final String traceId;
    public final String loadSubpackagePath;
    /**
     * Local PreDownloadListener instances; iteration works on a snapshot, so concurrent additions
     * or removals do not throw.
     */
    public final CopyOnWriteArrayList listeners;

    /**
     * Remote DownloadCallback objects, added through transaction 1 and removed through transaction
     * 2.
     */
    public final RemoteCallbackList callbackList;

    /**
     * Start time that reportFailure subtracts from the current time to report the elapsed
     * duration; it is 0 until something sets it.
     */
    public long startTimeMillis;
    /**
     * Download id sent with failure reports; null is sent as an empty string.
     */
    public String downloadId;

    /**
     * Current state object; start delegates to it, and the end paths replace it with TaskState(7)
     * or TaskState(9).
     */
    public PreDownloadState state;

    public PreDownloadTaskStub(SubpackageReqInfo reqInfo, GameInfo gameInfo, String taskKey) {
        // Binding the descriptor lets queryLocalInterface return this object to in-process callers
        // and lets onTransact check the caller's token.
        attachInterface(this, "com.taptap.game.launcher.engine.instant.subpackage.IPreloadDownTaskCross");
        this.reqInfo = reqInfo;
        this.runningGameInfo = gameInfo;
        this.taskKey = taskKey;
        this.scope = ThemisSdkUtils.wrapWithScope(
            CommonUtils3.combine(ResourceUtils2.createDefault(), Dispatchers.getIO()));
        this.listeners = new CopyOnWriteArrayList();
        // The initial state keeps a reference back to this task.
        this.state = new TaskState(this, 1);
        this.loadSubpackagePath = "/runtime/v1/load-subpackage";
        this.traceId = MiscUtils.saveWithNewId("toString(...)");
        this.callbackList = new RemoteCallbackList();
    }

    /**
     * Only swaps the reference and logs the new state's class name; no transition is checked.
     */
    public final void changeState(PreDownloadState newState) {
        ContainerLog.instance.d("PreDownloadTask", "change state " + newState.getClass().getSimpleName());
        state = newState;
    }

    @Override
    public final void start() {
        ContainerLog.instance.d("PreDownloadTask", "start pre download task");
        state.start();
    }

    /**
     * With reportEvent false only the reporter call is skipped; listeners, the remote broadcast
     * and registry removal still run.
     */
    public final void reportFailure(int errorNo, String recordMsg, boolean reportEvent) {
        ContainerLog.instance.e("PreDownloadTask", "pre download fail errorNo:" + errorNo + " recordMsg:" + recordMsg);
        changeState(new TaskState(7));
        if (reportEvent) {
            // Elapsed time since startTimeMillis; a task started at 1000 that fails at 4500
            // reports 3500 ms.
            long currentTimeMillis = System.currentTimeMillis() - startTimeMillis;
            String str = downloadId;
            if (str == null) {
                str = "";
            }
            PreDownloadReporter.report(runningGameInfo, reqInfo, str, false, traceId, currentTimeMillis, errorNo, recordMsg);
        }
        Iterator it = listeners.iterator();
        while (it.hasNext()) {
            ((PreDownloadListener) it.next()).onFail();
        }
        broadcastToListeners(new DismissListener(17));
        LinkedHashMap linkedHashMap = SubpackageTaskRegistry.tasks;
        SubpackageReqInfo request = reqInfo;
        // The registry map is shared, so removal holds its monitor; the request object is the key.
        synchronized (linkedHashMap) {
            SubpackageTaskRegistry.tasks.remove(request);
        }
    }

    /**
     * Mirrors the failure path with TaskState(9) and DismissListener(18), and makes no reporter
     * call.
     */
    public final void onSuccess() {
        ContainerLog.instance.i("PreDownloadTask", "pre download success");
        changeState(new TaskState(9));
        Iterator it = listeners.iterator();
        while (it.hasNext()) {
            ((PreDownloadListener) it.next()).onSuccess();
        }
        broadcastToListeners(new DismissListener(18));
        LinkedHashMap linkedHashMap = SubpackageTaskRegistry.tasks;
        SubpackageReqInfo request = reqInfo;
        synchronized (linkedHashMap) {
            SubpackageTaskRegistry.tasks.remove(request);
        }
    }

    /**
     * A RemoteCallbackList allows only one broadcast at a time. finishBroadcast runs on both the
     * normal path and the rethrow path, so the list is never left mid-broadcast.
     */
    public final synchronized void broadcastToListeners(Function1 action) {
        int beginBroadcast = callbackList.beginBroadcast();
        for (int i = 0; i < beginBroadcast; i++) {
            try {
                DownloadCallback listener = (DownloadCallback) callbackList.getBroadcastItem(i);
                action.invoke(listener);
            } catch (Throwable e) {
                // A failing remote listener is skipped; any other error ends the broadcast.
                if (!(e instanceof RemoteException)) {
                    callbackList.finishBroadcast();
                    throw e;
                }
            }
        }
        callbackList.finishBroadcast();
    }

    @Override
    public final void onRelease(DownloadCallback cb) {
        callbackList.register(cb);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final void onProgress(DownloadCallback cb) {
        callbackList.unregister(cb);
    }

    // ---- onTransact: dispatch IPC transactions ----
    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Only user call codes must carry the interface token; system codes skip the check.
        if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
            data.enforceInterface("com.taptap.game.launcher.engine.instant.subpackage.IPreloadDownTaskCross");
        }
        // This code answers a descriptor query by writing the interface name, without calling any
        // method.
        if (code == 1598968902) {
            reply.writeString("com.taptap.game.launcher.engine.instant.subpackage.IPreloadDownTaskCross");
            return true;
        }
        switch (code) {
            case 1: {
                // A binder from this process yields its local DownloadCallback directly; a binder
                // from elsewhere is wrapped in a PreDownloadListenerProxy that keeps it.
                IBinder binder = data.readStrongBinder();
                DownloadCallback listener = null;
                if (binder != null) {
                    IInterface local = binder.queryLocalInterface(
                        "com.taptap.game.launcher.engine.instant.subpackage.PreDownloadListenerCross");
                    if (local instanceof DownloadCallback) {
                        listener = (DownloadCallback) local;
                    } else {
                        PreDownloadListenerProxy proxy = new PreDownloadListenerProxy();
                        listener = proxy;
                        proxy.remote = binder;
                    }
                }
                this.onRelease(listener);
                reply.writeNoException();
                return true;
            }
            case 2: {
                IBinder binder = data.readStrongBinder();
                DownloadCallback listener = null;
                if (binder != null) {
                    IInterface local = binder.queryLocalInterface(
                        "com.taptap.game.launcher.engine.instant.subpackage.PreDownloadListenerCross");
                    if (local instanceof DownloadCallback) {
                        listener = (DownloadCallback) local;
                    } else {
                        PreDownloadListenerProxy proxy = new PreDownloadListenerProxy();
                        listener = proxy;
                        proxy.remote = binder;
                    }
                }
                this.onProgress(listener);
                reply.writeNoException();
                return true;
            }
            case 3: {
                // Transaction 3 starts the task through the current state.
                this.start();
                reply.writeNoException();
                return true;
            }
            default: {
                // Any other code goes to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
