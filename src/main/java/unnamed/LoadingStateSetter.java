/*
 * A Kotlin no-argument lambda. When invoked, it sets an engine-loading state with the captured
 * progress on the captured SCEDradaBexActivity's loading view and returns Unit.
 */
package unnamed;

import com.taptap.instantgame.capability.dependency.bean.LoadingUIBean;
import com.taptap.scegame.container.SCEDradaBexActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class LoadingStateSetter extends Lambda implements Function0 {
    public final SCEDradaBexActivity activity;
    public final float progress;

    public LoadingStateSetter(SCEDradaBexActivity activity, float progress) {
        // The Lambda superclass takes the function's arity, which is zero for a Function0.
        super(0);
        this.activity = activity;
        this.progress = progress;
    }

    @Override
    public final Object invoke() {
        SCEDradaBexActivity.Companion companion = SCEDradaBexActivity.Companion;
        LoadingViewHolder loadingHolder = this.activity.getLoadingHolder();
        LoadingUIBean.EngineLoading engineLoading = new LoadingUIBean.EngineLoading(this.progress);
        loadingHolder.getLoadingView().setLoadingState(engineLoading);
        return Unit.INSTANCE;
    }
}
