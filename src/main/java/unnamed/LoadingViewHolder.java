/*
 * Shows a loading screen for a launching game inside an activity. A full-size, transparent loading
 * view is created on first use and cached. showLoading picks one of two UI states: a generic
 * "requesting" state, or a detailed state built from the game's name, icon, id and licensing
 * extras read from the activity's launch intent. It then applies the state and makes the view
 * visible.
 */
package unnamed;

import android.view.View;
import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.taptap.instantgame.capability.dependency.bean.LoadingUIBean;
import com.taptap.instantgame.capability.dependency.ui.loading.ILoadingView;
import com.taptap.instantgame.capability.dependency.utils.DialogUtils;
import kotlin.jvm.internal.Intrinsics;

public final class LoadingViewHolder {
    /**
     * Null until the first getLoadingView call; after that, the same view is reused for every
     * showLoading.
     */
    public ILoadingView loadingView;
    public final Activity activity;
    public final ContentRootView rootView;

    public LoadingViewHolder(Activity activity, ContentRootView rootView) {
        Intrinsics.checkNotNullParameter(rootView, "rootView");
        this.activity = activity;
        this.rootView = rootView;
    }

    /**
     * Lazily creates the view through DialogUtils with transparency on, sizes it to fill its
     * parent and caches it, so later calls return the same object.
     */
    public final ILoadingView getLoadingView() {
        ILoadingView loadingView = this.loadingView;
        if (loadingView != null) {
            return loadingView;
        }

        DialogUtils dialogUtils = DialogUtils.INSTANCE;
        Activity activity = this.activity;
        boolean isTransparent = true;
        ILoadingView loadingView2 = dialogUtils.generateLoadingView(activity, isTransparent);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        loadingView2.getView().setLayoutParams(params);
        loadingView = loadingView2;
        this.loadingView = loadingView2;
        return loadingView;
    }

    public final void showLoading(String gameName, String iconUrl, String miniAppId) {
        LoadingUIBean uiState;
        // Only when both the name and the icon URL are null or empty is the generic requesting
        // state used. One non-empty value is enough for the detailed state, which may then carry a
        // null for the other, e.g. name "Chess" with a null icon.
        if ((gameName == null || gameName.length() == 0) && (iconUrl == null || iconUrl.length() == 0)) {
            uiState = LoadingUIBean.Requesting.INSTANCE;
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("game_name", gameName);
            bundle.putString("icon_url", iconUrl);
            // The mini-app id is stored under the "game_type" key, not under an id key.
            bundle.putString("game_type", miniAppId);

            Activity activity = this.activity;
            // These values come from the activity's current intent; getStringExtra yields null
            // when an extra is absent, and the bundle then holds null.
            bundle.putString("icp_number", activity.getIntent().getStringExtra("icp_number"));
            bundle.putString("icp_entity_name", activity.getIntent().getStringExtra("icp_entity_name"));

            uiState = new LoadingUIBean.Requested(bundle);
        }

        Intrinsics.checkNotNullParameter(uiState, "ui");
        // Both getLoadingView calls return the same cached view, so the state and the visibility
        // change apply to one object.
        getLoadingView().setLoadingState(uiState);
        getLoadingView().getView().setVisibility(View.VISIBLE);
    }
}
