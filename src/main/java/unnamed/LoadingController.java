/*
 * Owns a lazily built loading view for a game layout and shows it, either in a generic requesting
 * state or in a requested state that carries the game name and icon URL.
 */
package unnamed;

import android.view.View;
import kotlin.jvm.internal.Intrinsics;
import android.app.Activity;
import android.os.Bundle;

import com.taptap.instantgame.capability.dependency.bean.LoadingUIBean;
import com.taptap.instantgame.capability.dependency.ui.loading.ILoadingView;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.internal.Intrinsics;

public final class LoadingController {
    public final Activity activity;
    public final GameLayout rootView;
    public final Object loadingView;

    public LoadingController(Activity activity, GameLayout rootView) {
        Intrinsics.checkNotNullParameter(rootView, "rootView");
        this.activity = activity;
        this.rootView = rootView;
        // LazyThreadSafetyMode.NONE does no locking, so the first getLoadingView call must not
        // race another thread; DispatchLambda supplies the view on that first call.
        this.loadingView = LazyKt.lazy(LazyThreadSafetyMode.NONE, new DispatchLambda(this, 0));
    }

    public final ILoadingView getLoadingView() {
        return (ILoadingView) ((Lazy) this.loadingView).getValue();
    }

    public final void showLoading(String gameName, String iconUrl) {
        LoadingUIBean bean;
        // Requesting is used only when both name and URL are null or empty; if either is present,
        // both are put in the bundle, and one may be null.
        if ((gameName == null || gameName.length() == 0) && (iconUrl == null || iconUrl.length() == 0)) {
            bean = LoadingUIBean.Requesting.INSTANCE;
        } else {
            Bundle data = new Bundle();
            data.putString("game_name", gameName);
            data.putString("icon_url", iconUrl);
            bean = new LoadingUIBean.Requested(data);
        }
        Intrinsics.checkNotNullParameter(bean, "ui");
        // The state is applied before the view is made visible, so the view never appears showing
        // a stale state.
        getLoadingView().setLoadingState(bean);
        getLoadingView().getView().setVisibility(View.VISIBLE);
    }
}
