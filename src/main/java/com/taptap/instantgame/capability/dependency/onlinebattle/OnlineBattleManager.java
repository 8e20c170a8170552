/*
 * Bridges page lifecycle callbacks to an online-battle controller. The controller is built lazily
 * through OnlineBattleUtil the first time any forwarding callback runs. The game-info supplier
 * passed to the constructor is handed to it, and every later callback reuses the same instance.
 * Pause, resume, destroy, restart and new-intent events are forwarded when the controller is
 * non-null. All other IPageListener callbacks are empty.
 */
package com.taptap.instantgame.capability.dependency.onlinebattle;

import kotlin.jvm.internal.Intrinsics;
import android.os.Bundle;

import com.taptap.instantgame.capability.dependency.page.IGameLoadResult;
import com.taptap.instantgame.capability.dependency.page.IGamePageHost;
import com.taptap.instantgame.capability.dependency.page.IPageListener;
import com.taptap.instantgame.capability.dependency.utils.OnlineBattleUtil;

import kotlin.jvm.internal.Lambda;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

public final class OnlineBattleManager implements IPageListener {

    /**
     * Holds the lazily created controller. Kotlin's lazy runs the factory once and caches the
     * result even when it is null, so a null controller stays null for this manager's lifetime.
     */
    private final Lazy onlineBattleControllerDelegate;
    /**
     * The supplier is passed unchanged to the controller factory and is never invoked by this
     * class.
     */
    private final Function0 getGameInfo;

    /**
     * The first call here triggers controller creation. The cast lets a null result through, which
     * is why every caller checks for null.
     */
    private IOnlineBattleController getOnlineBattleController() {
        return (IOnlineBattleController) this.onlineBattleControllerDelegate.getValue();

    }

    public OnlineBattleManager(Function0 getGameInfo) {
        // Throws Kotlin's null-parameter exception before any field is assigned.
        Intrinsics.checkNotNullParameter(getGameInfo, "getGameInfo");
        this.getGameInfo = getGameInfo;

        // A Function0 used as the lazy initializer. It reads getGameInfo from the enclosing
        // manager, which is assigned above before any callback can request the value.
        final class OnlineBattleControllerFactory extends Lambda implements Function0 {
            @Override
            public final IOnlineBattleController invoke() {
                return OnlineBattleUtil.INSTANCE.createOnlineBattleController(OnlineBattleManager.this.getGameInfo);
            }

            OnlineBattleControllerFactory() {
                // The arity passed to Lambda is zero, matching Function0's no-argument invoke.
                super(0);
            }
        }

        this.onlineBattleControllerDelegate = LazyKt.lazy(new OnlineBattleControllerFactory());
    }

    @Override
    public void onClickExit() {
    }

    @Override
    public void onCreate(Bundle bundle) {
    }

    @Override
    public void onPause() {
        // Fetching the controller here creates it if no earlier callback did, so a pause can be
        // the event that first builds it.
        IOnlineBattleController controller = this.getOnlineBattleController();
        if (controller != null) {
            controller.onPause();
        }
    }

    @Override
    public void onResume() {
        IOnlineBattleController controller = this.getOnlineBattleController();
        if (controller != null) {
            controller.onResume();
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        // Destroy also goes through the lazy getter. A manager that never received another
        // forwarding callback therefore builds a controller only to destroy it.
        IOnlineBattleController controller = this.getOnlineBattleController();
        if (controller != null) {
            controller.onDestroy();
        }
    }

    @Override
    public void onRestartGame() {
        IOnlineBattleController controller = this.getOnlineBattleController();
        if (controller != null) {
            controller.onRestartGame();
        }
    }


    /**
     * A new intent is forwarded to the controller as onRestartGame rather than as an event of its
     * own, and the Bundle is ignored.
     */
    @Override
    public void onNewIntent(Bundle bundle) {
        IOnlineBattleController controller = this.getOnlineBattleController();
        if (controller != null) {
            controller.onRestartGame();
        }
    }

    @Override
    public void onLoadStart() {
    }

    @Override
    public void onLoadEnd(IGameLoadResult loadResult) {
        // This only validates the argument; load results are not passed to the controller.
        Intrinsics.checkNotNullParameter(loadResult, "loadResult");
    }

    @Override
    public void onFirstFrameRendered(IGamePageHost page) {
        Intrinsics.checkNotNullParameter(page, "page");
    }

    @Override
    public void onStartGameSuccess() {
    }

    @Override
    public void onStartGameFailed(int code, String reason) {
    }
}
