/*
 * Builds the game's loading view lazily and sets its loading state from the game's name and icon.
 * getLoadingView creates the view through DialogUtils on first use and caches it in loadingView.
 * bindGameInfo goes through that getter, so binding also creates the view when needed. The
 * requested state also carries the ICP filing fields from the activity's launch intent.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.taptap.instantgame.capability.dependency.bean.LoadingUIBean;
import com.taptap.instantgame.capability.dependency.utils.DialogUtils;
import com.taptap.instantgame.capability.dependency.ui.loading.ILoadingView;

/** The H5 game's loading view: built once, placed in the layout's loading container. */
public final class LoadingViewController {
    public final Activity activity;
    public final H5GameLayout layout;
    public ILoadingView loadingView;

    public LoadingViewController(Activity activity, H5GameLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    public final ILoadingView getLoadingView() {
        // Created on the first call only; nothing here clears loadingView, so later calls return
        // the same view.
        if (loadingView == null) {
            ILoadingView view = DialogUtils.INSTANCE.generateLoadingView(activity, true);
            view.getView().setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            loadingView = view;
        }
        return loadingView;
    }

    /** Shows the game's name and icon; with neither known the view shows the requesting state. */
    public final void bindGameInfo(String gameName, String iconUrl) {
        LoadingUIBean state;
        // Null and empty count alike. The state is Requesting only when both are missing, so a
        // name with no icon still gives Requested with a null icon_url.
        if ((gameName == null || gameName.isEmpty()) && (iconUrl == null || iconUrl.isEmpty())) {
            state = LoadingUIBean.Requesting.INSTANCE;
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("game_name", gameName);
            bundle.putString("icon_url", iconUrl);
            bundle.putString("game_type", "h5");
            bundle.putString("icp_number", activity.getIntent().getStringExtra("icp_number"));
            bundle.putString("icp_entity_name", activity.getIntent().getStringExtra("icp_entity_name"));
            state = new LoadingUIBean.Requested(bundle);
        }
        getLoadingView().setLoadingState(state);
    }
}
