/*
 * Forwards update-state changes to a registered UpdateStateListener. A change is forwarded only
 * while the LaunchTaskBinder host is not destroyed and still maps the binder to a record whose
 * forwarder is this instance. The liveness check runs under the host's binderRecords lock, and the
 * listener call runs after the lock is released. If the listener throws, this forwarder
 * unregisters itself from the host for that binder.
 */
package unnamed;

import android.os.IBinder;

import com.taptap.instantgame.capability.dependency.launcher.IUpdateState;
import kotlin.Unit;
import kotlin.Result.Failure;
import kotlin.ResultKt;

public final class StateChangeForwarder implements IUpdateState {
    public final UpdateStateListener callback;
    public final IBinder binder;
    public final LaunchTaskBinder host;

    @Override
    public final void onUpdateStateChanged(boolean success) {
        boolean isAlive;
        // Only the check is locked; the listener call below runs without holding the host's lock.
        synchronized (this.host.binderRecords) {
            if (!this.host.destroyed) {
                BinderRecord record = (BinderRecord) this.host.binderRecords.get(this.binder);
                // Identity comparison: once another forwarder is registered for the same binder,
                // this one is stale and stays silent.
                isAlive = (record != null ? record.forwarder : null) == this ? true : false;
            } else {
                isAlive = false;
            }
        }
        if (isAlive) {
            Object outcome;
            UpdateStateListener callback = this.callback;
            try {
                callback.onUpdateStateChanged(success);
                outcome = Unit.INSTANCE;
            } catch (Throwable th) {
                // A throwing listener is treated as dead: the failure is captured rather than
                // rethrown and leads to unregistration below.
                outcome = ResultKt.createFailure(th);
            }
            if (outcome instanceof Failure) {
                this.host.unregisterCallback(this.binder, this);
            }
        }
    }

    public StateChangeForwarder(LaunchTaskBinder launchTaskBinder, IBinder iBinder, UpdateStateListener updateStateListener) {
        this.host = launchTaskBinder;
        this.binder = iBinder;
        this.callback = updateStateListener;
    }
}
