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
 * The H5 game activity's content view, bottom to top: the game container (the WebView), the base
 * container (the inner page layer), the content container (the loading view), the error view
 * (hidden until a load fails), the menu button and the overlay container (the top page layer).
 * Built in code, since it holds only these views.
 */
public final class H5GameLayout extends FrameLayout {
    public final FrameLayout gameContainer;
    public final FrameLayout baseContainer;
    public final FrameLayout contentContainer;
    public final IErrorView errorView;
    public final MenuLayout menuLayout;
    public final FrameLayout overlayContainer;

    public H5GameLayout(Activity activity) {
        super(activity);
        gameContainer = addLayer(activity);
        baseContainer = addLayer(activity);
        contentContainer = addLayer(activity);
        errorView = new DefaultErrorView(activity);
        errorView.getView().setVisibility(View.GONE);
        addView(errorView.getView(), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        menuLayout = new MenuLayout(activity);
        addView(menuLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));
        overlayContainer = addLayer(activity);
    }

    /** The loading view sits in the content container, which resetGameView empties. */
    public FrameLayout getLoadingContainer() {
        return contentContainer;
    }

    private FrameLayout addLayer(Activity activity) {
        FrameLayout layer = new FrameLayout(activity);
        addView(layer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return layer;
    }
}
