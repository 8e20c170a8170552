/*
 * Packs a case code, an int argument and a target object into one Runnable, so several unrelated
 * deferred calls share one class. run switches on the code and casts the target to the type that
 * case expects. Case 0 fires a scheduled outbox flush and may reschedule it. The other cases
 * forward the int to a toast, an action sheet, a hover view, an interstitial, a download
 * controller or a mediation bridge. Codes with no case do nothing.
 */
package unnamed;

import android.app.AlertDialog;

import com.u3d.webglhost.ui.Interaction;


import org.json.JSONObject;

public final class DispatchRunnable6 implements Runnable {
    public final int what;
    public final int arg;
    public final Object target;

    public DispatchRunnable6(int arg, Object target, int what) {
        this.what = what;
        this.arg = arg;
        this.target = target;
    }

    /**
     * Fills the same fields as the other constructor with target before arg, so both argument
     * orders build the same task.
     */
    public DispatchRunnable6(Object target, int arg, int what) {
        this.what = what;
        this.target = target;
        this.arg = arg;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The real type of the target depends on the code, so pairing a code with the wrong target
        // throws ClassCastException.
        switch (this.what) {
            case 0: {
                EventOutbox outbox = (EventOutbox) this.target;
                int token = this.arg;
                synchronized (outbox.stateLock) {
                    // A task whose token no longer equals the outbox's current schedule sequence
                    // does nothing, and so does any task after close. Clearing the schedule fields
                    // under the lock lets the next schedule call start over.
                    if (outbox.closed || token != outbox.scheduleSeq) {
                        return;
                    }
                    outbox.scheduledTask = null;
                    outbox.scheduledDeadline = 0L;
                    outbox.earliestDeadline = 0L;
                }
                // A nonzero flush deadline means work is still due, so scheduleFlush runs. If a
                // deadline remains, a timer is set for the later of it and retryNotBefore, but
                // only when that moment is still ahead. For example, deadline 1000 and
                // retryNotBefore 1500 at now 1200 set a timer at 1500.
                if (outbox.flushDeadline() != 0L) {
                    outbox.scheduleFlush();
                    long dueTime = outbox.flushDeadline();
                    if (dueTime != 0L) {
                        long max = Math.max(dueTime, outbox.retryNotBefore);
                        if (max - System.currentTimeMillis() > 0L) {
                            outbox.scheduleDeadline(max);
                        }
                    }
                }
                return;
            }
            case 6:
                Interaction.runShowToast(this.arg, (String) this.target);
                return;
            case 7:
                Interaction.runSelectActionSheetItem(this.arg, (AlertDialog) this.target);
                return;
            case 9: {
                HoverAreaView view = (HoverAreaView) this.target;
                // The gesture is reset only if the view's hover index still equals the index this
                // task carries, so a later hover is left alone.
                if (view.hoverIndex == this.arg) {
                    view.resetGesture();
                }
                return;
            }
            case 10:
                ((com.tapsdk.tapad.internal.PageCacheInterstitial) this.target).onSurfaceAttachFailed(this.arg);
                return;
            case 18:
                ((com.tapsdk.tapad.internal.runtime.plugin.download.WebViewDownloadController) this.target).resetIfCurrent(this.arg);
                return;
            case 20:
                com.tapsdk.tapad.internal.runtime.MediationRuntimeBridge.forwardControlEvent(this.arg, (JSONObject) this.target);
                return;
        }
    }
}
