/*
 * Page listener for an SCEDradaBexActivity that acts on two events only. A successful game start
 * hides the activity's loading view, and a game restart shows it again. Every other page callback
 * does nothing. The loading view is reached through the activity's loading holder each time, not
 * kept in a field.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import com.taptap.instantgame.capability.dependency.page.IGameLoadResult;
import com.taptap.instantgame.capability.dependency.page.IGamePageHost;
import com.taptap.instantgame.capability.dependency.page.IPageListener;
import com.taptap.scegame.container.SCEDradaBexActivity;

/**
 * The SCE activity's own page listener: the loading view covers the engine until the start
 * succeeds, and comes back when the game is restarted.
 */
public final class SCEPageLifecycleListener implements IPageListener {
    public final SCEDradaBexActivity activity;

    public SCEPageLifecycleListener(SCEDradaBexActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onStartGameSuccess() {
        // GONE rather than INVISIBLE, so the hidden loading view also takes no layout space over
        // the engine.
        activity.getLoadingHolder().getLoadingView().getView().setVisibility(View.GONE);
    }

    @Override
    public final void onRestartGame() {
        // The view stays visible from here until the next onStartGameSuccess hides it.
        activity.getLoadingHolder().getLoadingView().getView().setVisibility(View.VISIBLE);
    }

    @Override
    public final void onClickExit() {
    }

    @Override
    public final void onCreate(Bundle bundle) {
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onResume() {
    }

    @Override
    public final void onPause() {
    }

    @Override
    public final void onStop() {
    }

    @Override
    public final void onDestroy() {
    }

    @Override
    public final void onNewIntent(Bundle bundle) {
    }

    @Override
    public final void onLoadStart() {
    }

    /**
     * The end of loading leaves the loading view as it is. Only onStartGameSuccess hides it.
     */
    @Override
    public final void onLoadEnd(IGameLoadResult result) {
    }

    @Override
    public final void onFirstFrameRendered(IGamePageHost host) {
    }

    /**
     * A failed start changes nothing here, so the loading view keeps the visibility it had.
     */
    @Override
    public final void onStartGameFailed(int code, String reason) {
    }
}
