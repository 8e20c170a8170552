/*
 * Implements the game page's listener interface for the H5 activity. Only a successful or failed
 * game start does anything: each writes one line to the container log under the tag
 * "H5GameLifecycle". Every other callback, from restart and exit through the activity lifecycle to
 * loading and the first frame, has an empty body.
 */
package unnamed;

import android.os.Bundle;

import com.taptap.instantgame.capability.dependency.page.IGameLoadResult;
import com.taptap.instantgame.capability.dependency.page.IGamePageHost;
import com.taptap.instantgame.capability.dependency.page.IPageListener;
import com.taptap.h5game.container.H5GameActivity;

/**
 * The H5 activity's own page listener: it logs how the game's start ends. The activity itself shows
 * and hides the loading and error views.
 */
public final class H5GameLifecycleListener implements IPageListener {
    public final H5GameActivity activity;

    public H5GameLifecycleListener(H5GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onStartGameSuccess() {
        // Success goes out at info level with no detail.
        ContainerLog.channel.i("H5GameLifecycle", "start succeeded");
    }

    @Override
    public final void onRestartGame() {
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

    @Override
    public final void onLoadEnd(IGameLoadResult result) {
    }

    @Override
    public final void onFirstFrameRendered(IGamePageHost host) {
    }

    @Override
    public final void onStartGameFailed(int code, String reason) {
        // Failure goes out at warning level with the code and reason joined by ", ". For example,
        // code 3 and reason "timeout" give "start failed: 3, timeout". A null reason prints as
        // "null".
        ContainerLog.channel.w("H5GameLifecycle", "start failed: " + code + ", " + reason);
    }
}
