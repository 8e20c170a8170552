/*
 * Builds the full-screen root layout of a game page, stacks five full-size layers in it and
 * exposes each layer through a getter. A FrameLayout draws its children in insertion order, so the
 * error view sits at the bottom. Above it come the game container, the loading container and the
 * menu view, with topLayerContainer over all of them.
 */
package unnamed;

import android.content.Context;
import android.widget.FrameLayout;

import com.taptap.instantgame.capability.dependency.ui.error.IErrorView;
import com.taptap.instantgame.capability.dependency.ui.menu.IMenuView;

/**
 * 小游戏的最外层布局
 * <p>
 * GameLayout been used for general layout in game page
 *
 */
public final class GameLayout extends FrameLayout {
    public final FrameLayout gameContainer;
    public final FrameLayout loadingContainer;

    public final IMenuView menuView;
    public final IErrorView errorView;
    public final FrameLayout topLayerContainer;

    public GameLayout(Context context) {
        super(context);
        this.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // The error and menu views are created by ResourceUtils2.mUIProvider rather than here. The
        // -1 passed to addView is MATCH_PARENT for both width and height.
        final IErrorView errorView = ResourceUtils2.mUIProvider.createErrorView(context);
        this.errorView = errorView;
        this.addView(errorView.getView(), -1, -1);

        this.gameContainer = new FrameLayout(context);
        this.addView(this.gameContainer, -1, -1);
        this.loadingContainer = new FrameLayout(context);
        this.addView(this.loadingContainer, -1, -1);

        IMenuView menuView = ResourceUtils2.mUIProvider.createMenuView(context);
        this.menuView = menuView;
        this.addView(menuView.getView(), -1, -1);

        // Added last, so anything placed in it covers every other layer.
        this.topLayerContainer = new FrameLayout(context);
        this.addView(this.topLayerContainer, -1, -1);
    }

    public final IMenuView getMenuLayout() {
        return this.menuView;
    }

    public final IErrorView getErrorView() {
        return this.errorView;
    }

    public final FrameLayout getGameContainer() {
        return this.gameContainer;
    }

    public final FrameLayout getLoadingContainer() {
        return this.loadingContainer;
    }

    public final FrameLayout getTopLayerView() {
        return this.topLayerContainer;
    }
}
