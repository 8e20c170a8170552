/*
 * Lets one Runnable class stand in for several small callbacks, each a single call on target with
 * argument.
 */
package unnamed;

import android.os.IBinder;

import java.io.File;
import java.util.concurrent.CountDownLatch;

/**
 * Runs one of several fixed calls chosen by kind. target and argument are cast per case, so a
 * mismatched pair fails with ClassCastException only when run.
 */
public final class TaskDispatchRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public TaskDispatchRunnable(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // A kind with no case falls through the switch and does nothing, so an unknown kind is
        // silently ignored.
        switch (this.kind) {
            case 6:
                // Cases 6, 9 and 13 pass both objects to a static helper; the other cases call a
                // method on target.
                com.u3d.webglhost.audio.AudioFocusManager.bindAudioManager((com.u3d.webglhost.audio.AudioFocusManager) this.target, (CountDownLatch) this.argument);
                return;
            case 9:
                com.tapsdk.tapad.internal.oaid.OaidFetchTask.notifyResult((com.tapsdk.tapad.internal.oaid.OaidCallback) this.target,
                        (com.tapsdk.tapad.internal.util.OaidPair) this.argument);
                return;
            case 10:
                ((com.tapsdk.tapad.internal.runtime.plugin.download.WebViewDownloadController) this.target).onDownloadComplete((File) this.argument);
                return;
            case 11:
                ((com.tapsdk.tapad.internal.runtime.plugin.download.WebViewDownloadController) this.target)
                        .prepareTask((com.tapsdk.tapad.internal.runtime.plugin.download.TaskInfo) this.argument);
                return;
            case 12:
                ((com.tapsdk.tapad.oaid.OaidConnection) this.target).fetchOaid((IBinder) this.argument);
                return;
            case 13:
                com.u3d.webglhost.bus.LiveEventImpl.dispatchRemoveObservers((com.u3d.webglhost.bus.LiveEventImpl) this.target, (androidx.lifecycle.LifecycleOwner) this.argument);
                return;
            case 14:
                ((com.tapsdk.tapad.internal.RewardAdController) this.target).deliverLoaded((com.tapsdk.tapad.internal.RewardLoadCallback) this.argument);
                return;
            case 28:
                ((com.tapsdk.tapad.group.ads.WindowWatchManager) this.target).stopWatching((com.tapsdk.tapad.group.ads.AdData) this.argument);
                return;
        }
    }
}
