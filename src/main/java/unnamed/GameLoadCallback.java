/*
 * Acts as a one-argument callback whose behaviour depends on kind. With kind 0, loadThread is an
 * H5LoadProgressMonitor and the argument is a progress message; once a message shows progress, the
 * monitor's stored Function0 is run. With any other kind, loadThread is an SCEDradaBexActivity,
 * and a LoadResultHandler coroutine is launched on its main scope with the received load result
 * and endPositionMs.
 */
package unnamed;

import kotlin.text.StringsKt;

import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.BuildersKt;
import kotlin.coroutines.EmptyCoroutineContext;
import com.taptap.instantgame.capability.dependency.page.ISCEGameLoadResult;
import com.taptap.scegame.container.SCEDradaBexActivity;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

@SuppressWarnings("ALL")
public final class GameLoadCallback extends Lambda implements Function1 {
    public final int kind;
    public final Object loadThread;
    /**
     * Identifies the load this callback belongs to; with kind 0 it is compared with the monitor's
     * own endPositionMs.
     */
    public final long endPositionMs;


    public GameLoadCallback(Object loadThread, long endPositionMs, int kind) {
        super(1);
        this.kind = kind;
        this.loadThread = loadThread;
        this.endPositionMs = endPositionMs;
    }


    @Override
    public final Object invoke(Object progress) {
        switch (this.kind) {
            case 0:
                String message = (String) progress;
                Double progress_transform = null;
                H5LoadProgressMonitor monitor = ((H5LoadProgressMonitor) loadThread);
                // Messages are ignored unless the monitor is still active and on the same
                // endPositionMs, so callbacks from an older load do nothing.
                if (monitor.activeOrCanceled != false && endPositionMs == ((H5LoadProgressMonitor) loadThread).endPositionMs) {
                    double progressDouble = 0d;
                    // The message is trimmed, one pair of surrounding double quotes is stripped,
                    // and the rest is read as a number. A non-numeric or null message leaves
                    // progressDouble at 0. Example: "0.35" with spaces around it trims, loses its
                    // quotes and gives 0.35, which counts as progress, while "0" gives 0.
                    if (message != null) {
                        String value = StringsKt.trim((CharSequence) message).toString();
                        if (value != null) {
                            String next = StringsKt.removeSurrounding(value, "\"");
                            try {
                                if (StringsKt.toDoubleOrNull(next) != null) {
                                    progress_transform = Double.parseDouble(next);
                                }
                            } catch (NumberFormatException ignored) {
                            }
                            progressDouble = progress_transform != null ? progress_transform : 0;
                        }
                    }
                    // The callback fires at most once, because busy is set before invoking and
                    // later matches see it already true.
                    if ((Intrinsics.areEqual(message, "\"static_content\"") || progressDouble > 0) ) {
                        boolean next = monitor.busy;
                        monitor.busy = true;
                        if (!next) {
                            Function0 callback = (Function0) monitor.taskOrThread;
                            if (callback != null) {
                                callback.invoke();
                            }
                        }
                    }
                }
                return Unit.INSTANCE;
            default:
                // The work runs inside LoadResultHandler, launched with default start on the
                // activity's main scope, so invoke returns Unit without waiting for it.
                ISCEGameLoadResult loadResult = (ISCEGameLoadResult) progress;
                BuildersKt.launch(((SCEDradaBexActivity) this.loadThread).getMainScope(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new LoadResultHandler(endPositionMs, (SCEDradaBexActivity) this.loadThread, loadResult, null));
                return Unit.INSTANCE;
        }
    }
}
