/*
 * A zero-argument Kotlin function object that, when invoked, switches the held activity to the
 * stored scene index with the flag true and returns Unit.
 */
package unnamed;

import com.taptap.scegame.container.SceneActivityActions;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class ActivitySceneTask extends Lambda implements Function0 {
    public final SceneActivityActions activity;
    public final int sceneIndex;

    public ActivitySceneTask(SceneActivityActions activity, int sceneIndex) {
        // Arity 0 matches Function0.
        super(0);
        this.activity = activity;
        this.sceneIndex = sceneIndex;
    }

    @Override
    public final Object invoke() {
        int index = this.sceneIndex;
        this.activity.switchScene(index, true);
        return Unit.INSTANCE;
    }
}
