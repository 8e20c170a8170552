/*
 * Function3 callback whose kind decides both the type of target and how the three arguments are
 * used; every path returns Unit.
 */
package unnamed;

import java.util.Iterator;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.Unit;

public final class ThreeArgAction implements Function3 {
    public final int kind;
    public final Object target;

    /**
     * Fixes kind 1 for a ContinuationCallback target; extra is not stored.
     */
    public ThreeArgAction(ContinuationCallback target, OwnedContinuation extra) {
        this.kind = 1;
        this.target = target;
    }

    @Override
    public final Object invoke(Object first, Object second, Object third) {
        switch (this.kind) {
            case 0:
                // Kind 0 passes only the Throwable to the target and ignores the other two
                // arguments.
                Function1 function = (Function1) this.target;
                Throwable error = (Throwable) first;
                ExecutionContext context = (ExecutionContext) third;
                function.invoke(error);
                break;
            case 1:
                ContinuationCallback holder = (ContinuationCallback) this.target;
                Throwable error2 = (Throwable) first;
                Unit unit = (Unit) second;
                ExecutionContext context2 = (ExecutionContext) third;
                // Clears the recorded owner before unlock(null) releases the holder.
                ContinuationCallback.OWNER_UPDATER.set(holder, null);
                holder.unlock(null);
                break;
            default:
                PackageDownloader downloader = (PackageDownloader) this.target;
                // The casts throw if the arguments are not a Float, a Long and a Long; the third
                // is unboxed and then dropped.
                float progress = ((Float) first).floatValue();
                long total = ((Long) second).longValue();
                ((Long) third).longValue();
                // Pushes progress to every listener before storing it, then stores the second
                // argument in startTimeMillis.
                Iterator iterator = downloader.completionListeners.iterator();
                while (iterator.hasNext()) {
                    ((ProgressCallback) iterator.next()).setProgress(progress);
                }
                downloader.progress = progress;
                downloader.startTimeMillis = total;
                break;
        }
        return Unit.INSTANCE;
    }

    /**
     * General form: target must match kind, or the cast in invoke fails.
     */
    public ThreeArgAction(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
