/*
 * Page lifecycle listener that keeps a process-wide count of started pages in static fields and
 * derives a visible flag from it. Only onStart and onStop change state. The other callbacks either
 * do nothing or forward to IPageListener's default implementations. The shared instance is built
 * in the static initializer, which also sets visible to true at the start.
 */
package unnamed;

import android.os.Bundle;

import com.taptap.instantgame.capability.dependency.page.IGameLoadResult;
import com.taptap.instantgame.capability.dependency.page.IGamePageHost;
import com.taptap.instantgame.capability.dependency.page.IPageListener;

public final class PageVisibilityTracker implements IPageListener {

    /**
     * Net number of onStart calls minus onStop calls across every instance of this class. It can
     * go below zero if stops outnumber starts.
     */
    public static int startedCount;

    /**
     * Set to false when the count drops to zero or below, and set to true again once the count
     * rises above zero.
     */
    public static boolean visible;

    public static final PageVisibilityTracker instance;

    @Override
    public final void onClickExit() {
        IPageListener.DefaultImpls.onClickExit(this);
    }

    @Override
    public final void onCreate(Bundle bundle) {
    }

    @Override
    public final void onDestroy() {
    }

    @Override
    public final void onFirstFrameRendered(IGamePageHost host) {
        IPageListener.DefaultImpls.onFirstFrameRendered(this, host);
    }

    @Override
    public final void onLoadEnd(IGameLoadResult result) {
        IPageListener.DefaultImpls.onLoadEnd(this, result);
    }

    @Override
    public final void onLoadStart() {
        IPageListener.DefaultImpls.onLoadStart(this);
    }

    @Override
    public final void onNewIntent(Bundle bundle) {
        IPageListener.DefaultImpls.onNewIntent(this, bundle);
    }

    @Override
    public final void onPause() {
    }

    @Override
    public final void onRestartGame() {
        IPageListener.DefaultImpls.onRestartGame(this);
    }

    @Override
    public final void onResume() {
    }

    @Override
    public final void onStart() {
        startedCount++;
        // Example: from 0, one onStart makes the count 1 and sets visible to true if it was false.
        if (startedCount > 0 && !visible) {
            visible = true;
        }
    }

    @Override
    public final void onStartGameFailed(int code, String message) {
        IPageListener.DefaultImpls.onStartGameFailed(this, code, message);
    }

    @Override
    public final void onStartGameSuccess() {
        IPageListener.DefaultImpls.onStartGameSuccess(this);
    }

    @Override
    public final void onStop() {
        startedCount--;
        // With two started pages, the first onStop leaves the count at 1 and visible stays true.
        // The second leaves it at 0 and clears visible.
        if (startedCount <= 0 && visible) {
            visible = false;
        }
    }

    static {
        instance = new PageVisibilityTracker();
        // visible starts as true before any onStart, so a page reads as visible even while the
        // count is zero.
        visible = true;
    }
}
