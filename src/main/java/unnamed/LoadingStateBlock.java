package unnamed;

import android.os.Bundle;

import com.taptap.instantgame.capability.dependency.bean.LoadingUIBean;
import com.taptap.instantgame.capability.dependency.utils.ImageLoaderUtils;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * MakerLoadingView.setLoadingState's body, run in the view's IO scope (a detached view's update is
 * dropped with the scope): the view is changed on its own thread. A requested launch shows the
 * game's name, icon and ICP filing ("game_name", "icon_url", "icp_number", "icp_entity_name" as the
 * launch modes put them), a new request clears the progress, and the download and engine phases
 * show their fraction (0..1) as a percentage.
 */
public final class LoadingStateBlock extends SuspendLambda implements Function2<Object, Object, Object> {
    public final LoadingUIBean state;
    public final MakerLoadingView view;

    public LoadingStateBlock(LoadingUIBean state, MakerLoadingView view, Continuation continuation) {
        super(2, continuation);
        this.state = state;
        this.view = view;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new LoadingStateBlock(state, view, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((LoadingStateBlock) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        LoadingUIBean state = this.state;
        MakerLoadingView view = this.view;
        view.post(() -> {
            if (state instanceof LoadingUIBean.Requesting) {
                MakerLoadingView.resetProgress(view);
            } else if (state instanceof LoadingUIBean.Requested) {
                Bundle arguments = ((LoadingUIBean.Requested) state).getArguments();
                if (arguments == null) {
                    return;
                }
                view.titleView.setText(arguments.getString("game_name", ""));
                ImageLoaderUtils.INSTANCE.loadImage(view.iconView, arguments.getString("icon_url"), 0, true, null);
                MakerLoadingView.updateBottomTips(view, arguments.getString("icp_number"),
                        arguments.getString("icp_entity_name"), true);
            } else if (state instanceof LoadingUIBean.Downloading) {
                MakerLoadingView.updateProgress(view, (int) (((LoadingUIBean.Downloading) state).getPercent() * 100));
            } else if (state instanceof LoadingUIBean.EngineLoading) {
                MakerLoadingView.updateProgress(view, (int) (((LoadingUIBean.EngineLoading) state).getPercent() * 100));
            }
        });
        return Unit.INSTANCE;
    }
}
