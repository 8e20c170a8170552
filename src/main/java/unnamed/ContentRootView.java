package unnamed;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.taptap.instantgame.capability.dependency.ui.error.DefaultErrorView;
import com.taptap.instantgame.capability.dependency.ui.error.IErrorView;
import com.taptap.instantgame.capability.dependency.ui.menu.MenuLayout;

/**
 * The SCE activity's overlay, added over the engine's surface: the bottom, middle and top view
 * layers, the loading container, the error view (hidden until a load fails) and the menu button.
 * Built in code, since it holds only these views.
 */
public final class ContentRootView extends FrameLayout {
    public final FrameLayout bottomLayer;
    public final FrameLayout middleLayer;
    public final FrameLayout loadingContainer;
    public final IErrorView errorView;
    public final MenuLayout menuLayout;
    public final FrameLayout topLayer;

    public ContentRootView(Activity activity) {
        super(activity);
        bottomLayer = addLayer(activity);
        middleLayer = addLayer(activity);
        loadingContainer = addLayer(activity);
        errorView = new DefaultErrorView(activity);
        errorView.getView().setVisibility(View.GONE);
        addView(errorView.getView(), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        menuLayout = new MenuLayout(activity);
        addView(menuLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));
        // The top layer stays last, so the freeze frame and the back button cover the menu too.
        topLayer = addLayer(activity);
    }

    private FrameLayout addLayer(Activity activity) {
        FrameLayout layer = new FrameLayout(activity);
        addView(layer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return layer;
    }

    public FrameLayout getTopLayerView() {
        return topLayer;
    }
}
