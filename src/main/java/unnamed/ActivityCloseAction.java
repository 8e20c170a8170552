/*
 * Wraps a close step for a scene activity as a no-argument Kotlin function: it reports the stored
 * request code with a false flag, then finishes the activity only when finishAfter is set.
 */
package unnamed;

import com.taptap.scegame.container.SceneActivityActions;
import kotlin.Unit;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

public final class ActivityCloseAction extends Lambda implements Function0 {
    public final boolean finishAfter;
    public final SceneActivityActions activity;
    public final int requestCode;

    public ActivityCloseAction(SceneActivityActions sCEDradaBexActivity, int requestCode, boolean finishAfter) {
        super(0);
        this.activity = sCEDradaBexActivity;
        this.requestCode = requestCode;
        this.finishAfter = finishAfter;
    }

    @Override
    public final Object invoke() {
        // The result is reported first, so it is handled before any finish() request.
        this.activity.handleActivityResult(this.requestCode, false);
        if (this.finishAfter) {
            this.activity.finish();
        }
        return Unit.INSTANCE;
    }
}
