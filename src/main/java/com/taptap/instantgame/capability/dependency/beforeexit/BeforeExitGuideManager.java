/*
 * Decides, when the player asks to leave a game, whether to show a before-exit dialog first or to
 * exit at once, and passes page lifecycle events on to a controller that owns that dialog.
 * checkToExitGame exits straight away in the oversea lite environment or when the current session
 * id is already marked in the shown map. Otherwise it asks the controller to show the dialog, and
 * it records the session only when the dialog actually appears. The controller is built lazily on
 * first use and receives a callback that runs confirmExitAndNotifyHost, so the dialog can finish
 * the exit later. Managers built through the four-argument constructor share one static map, so
 * each session is prompted at most once across all of them.
 */
package com.taptap.instantgame.capability.dependency.beforeexit;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.taptap.instantgame.capability.dependency.page.IGameLoadResult;
import com.taptap.instantgame.capability.dependency.page.IGamePageHost;
import com.taptap.instantgame.capability.dependency.page.IPageListener;
import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo;
import com.taptap.instantgame.capability.dependency.page.PageListenerManager;
import com.taptap.instantgame.capability.dependency.utils.BeforeExitGameUtil;
import com.taptap.instantgame.capability.dependency.utils.TapEnvUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.Lazy;
import unnamed.ContainerLog;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.LazyKt;

public final class BeforeExitGuideManager implements IPageListener {
    private static final String TAG = "BeforeExitGuideManager";
    public static final Companion Companion = new Companion(null);
    /**
     * Session id to "dialog already shown" record, shared by every manager created through the
     * four-argument constructor; the shown code only ever adds TRUE entries.
     */
    private static final Map<String, Boolean> dialogShowRecordMap = new LinkedHashMap();
    /**
     * Supplier whose result is cast to IRunningGameInfo to read the current session id.
     */
    private final Function0 getGameInfo;
    private final Function0 exitGame;
    private final PageListenerManager pageListenerManager;
    /**
     * Supplier of a Boolean checked on every exit request, so a change in environment takes effect
     * without rebuilding the manager.
     */
    private final Function0 isOverseaLite;
    private final Map<String, Boolean> dialogShownMap;
    private final Function1 log;
    /**
     * Holds the controller factory result, which may be null; every caller null-checks it before
     * use.
     */
    private final Lazy beforeExitControllerLazy;

    /**
     * Runs the host's exit first and then tells the optional listener manager that exit was
     * clicked; this is the only path in the shown code that calls exitGame, whether the exit is
     * immediate or confirmed from the dialog.
     */
    final void confirmExitAndNotifyHost() {
        this.exitGame.invoke();
        PageListenerManager listenerManager = this.pageListenerManager;
        if(listenerManager != null) {
            listenerManager.onClickExit();
        }

    }

    /**
     * The first call runs the factory, and Kotlin's lazy caches the result, including a null.
     * Because of this, any lifecycle method or exit check can be what creates the controller.
     */
    private final IBeforeExitController getBeforeExitController() {
        Object controller = this.beforeExitControllerLazy.getValue();
        //get controller
        return (IBeforeExitController)controller;
    }

    /**
     * Example: session "s1" has no entry, so the controller is asked and shows the dialog (true),
     * and s1 is recorded with the exit left to the dialog. A second call for s1 finds TRUE and
     * exits directly.
     */
    public final void checkToExitGame() {
        if(((Boolean)this.isOverseaLite.invoke()).booleanValue()) {
            this.log.invoke("oversea lite env, no need to show before exit dialog, exit game directly");
            this.confirmExitAndNotifyHost();
        } else {
            String sessionId = ((IRunningGameInfo)this.getGameInfo.invoke()).getSessionId();
            Boolean shownRecord = (Boolean)this.dialogShownMap.get(sessionId);
            // A missing entry counts as not shown.
            boolean shown = false;
            if(shownRecord != null) {
                shown = shownRecord.booleanValue();
            }

            if(shown) {
                this.log.invoke(" dialog has been shown for this sessionId=" + sessionId + ", return");
                this.confirmExitAndNotifyHost();
            } else {
                // Here `shown` is reused to mean "the dialog was displayed now"; a null controller
                // leaves it false, which makes the exit happen immediately.
                IBeforeExitController controller = this.getBeforeExitController();
                if(controller != null) {
                    shown = controller.checkToShowDialog();
                }

                if(!shown) {
                    this.confirmExitAndNotifyHost();
                } else {
                    // No exit here; the dialog's confirm callback calls confirmExitAndNotifyHost
                    // when the player confirms.
                    this.dialogShownMap.put(sessionId, Boolean.TRUE);
                }
            }
        }

    }

    @Override
    public void onClickExit() {
        // Left to the interface's default behaviour, as are the other DefaultImpls delegations
        // below.
        IPageListener.DefaultImpls.onClickExit(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        IPageListener.DefaultImpls.onCreate(this, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        IBeforeExitController beforeExitController = this.getBeforeExitController();
        if(beforeExitController != null) {
            beforeExitController.onDestroy();
        }

    }

    @Override
    public void onFirstFrameRendered(IGamePageHost page) {
        // Throws NullPointerException when page is null, before anything is logged.
        Intrinsics.checkNotNullParameter(page, "page");
        Log.i("BeforeExitGuideManager", " onFirstFrameRendered");
        IBeforeExitController beforeExitController = this.getBeforeExitController();
        if(beforeExitController != null) {
            beforeExitController.onFirstFrameRendered();
        }

    }

    @Override
    public void onLoadEnd(IGameLoadResult result) {
        IPageListener.DefaultImpls.onLoadEnd(this, result);
    }

    @Override
    public void onLoadStart() {
        IBeforeExitController controller = this.getBeforeExitController();
        if(controller != null) {
            controller.onLoadStart();
        }

    }

    @Override
    public void onNewIntent(Bundle intentBundle) {
        // A new intent is treated as switching to another game, and the controller is told so.
        IBeforeExitController controller = this.getBeforeExitController();
        if(controller != null) {
            controller.onSwitchGame();
        }

    }

    @Override
    public void onPause() {
        IBeforeExitController controller = this.getBeforeExitController();
        if(controller != null) {
            controller.onPause();
        }

    }

    @Override
    public void onRestartGame() {
        IPageListener.DefaultImpls.onRestartGame(this);
    }

    @Override
    public void onResume() {
        IBeforeExitController controller = this.getBeforeExitController();
        if(controller != null) {
            controller.onResume();
        }

    }

    @Override
    public void onStart() {
        IPageListener.DefaultImpls.onStart(this);
    }

    @Override
    public void onStartGameFailed(int errCode, String errMsg) {
        IPageListener.DefaultImpls.onStartGameFailed(this, errCode, errMsg);
    }

    @Override
    public void onStartGameSuccess() {
        IPageListener.DefaultImpls.onStartGameSuccess(this);
    }

    @Override
    public void onStop() {
        IPageListener.DefaultImpls.onStop(this);
    }

    public BeforeExitGuideManager(Activity host, Function0 getGameInfo, final Function0 exitGame, PageListenerManager pageListenerManager, int $mask, DefaultConstructorMarker $constructor_marker) {
        // Bit 8 of the mask marks the fourth argument as omitted, which makes pageListenerManager
        // null; the other arguments are passed through unchanged.
        this(host, getGameInfo, exitGame, ($mask & 8) != 0 ? null : pageListenerManager);
    }

    /**
     * Production wiring: the environment check goes to TapEnvUtil, the static shared map is used,
     * messages are logged through ContainerLog, and the factory builds the controller through
     * BeforeExitGameUtil.
     */
    public BeforeExitGuideManager(final Activity host, Function0 getGameInfo, Function0 exitGame, PageListenerManager pageListenerManager) {
        // The null checks of getGameInfo and exitGame run in the constructor this delegates to.
        this(getGameInfo, exitGame, pageListenerManager, new Function0() {
            @Override
            public final Boolean invoke() {
                return TapEnvUtil.INSTANCE.isOverseaLite();
            }
        }, dialogShowRecordMap, new Function1() {
            @Override
            public Object invoke(Object msg) {
                // Adapts the untyped Function1 call to the String overload and returns Unit, as
                // Kotlin function types expect.
                invoke((String) msg);
                return Unit.INSTANCE;
            }

            public final void invoke(String msg) {
                Intrinsics.checkNotNullParameter(msg, "msg");
                ContainerLog.Logger2.d("BeforeExitGuideManager", msg);
            }
        }, new Function1() {
            @Override
            public Object invoke(Object onConfirmedExit) {
                return invoke((Function0) onConfirmedExit);
            }

            //new before exit controller
            public IBeforeExitController invoke(Function0 onConfirmedExit) {
                Intrinsics.checkNotNullParameter(onConfirmedExit, "onConfirmedExit");
                // The environment is checked again at creation, and null is returned for oversea
                // lite. The controller gets onConfirmedExit rather than the raw exitGame, so
                // confirming in the dialog also notifies pageListenerManager.
                return !TapEnvUtil.INSTANCE.isOverseaLite()?BeforeExitGameUtil.INSTANCE.createBeforeExitController(host, getGameInfo, onConfirmedExit):null;
            }
        });
    }

    /**
     * Injectable constructor; every argument except pageListenerManager must be non-null, and the
     * checks throw before any field is set.
     */
    public BeforeExitGuideManager(Function0 getGameInfo, Function0 exitGame, PageListenerManager pageListenerManager, Function0 isOverseaLite, Map<String, Boolean> dialogShownMap, Function1 log, Function1 createController) {
        Intrinsics.checkNotNullParameter(getGameInfo, "getGameInfo");
        Intrinsics.checkNotNullParameter(exitGame, "exitGame");
        Intrinsics.checkNotNullParameter(isOverseaLite, "isOverseaLite");
        Intrinsics.checkNotNullParameter(dialogShownMap, "dialogShownMap");
        Intrinsics.checkNotNullParameter(log, "log");
        Intrinsics.checkNotNullParameter(createController, "createController");
        this.getGameInfo = getGameInfo;
        this.exitGame = exitGame;
        this.pageListenerManager = pageListenerManager;
        this.isOverseaLite = isOverseaLite;
        this.dialogShownMap = dialogShownMap;
        this.log = log;
        // Deferred so that no controller exists until the first lifecycle event or exit check. The
        // callback it passes captures this manager.
        this.beforeExitControllerLazy = LazyKt.lazy(() -> {
            return (IBeforeExitController)createController.invoke((Function0)(new Function0() {
                @Override
                public Object invoke() {
                    BeforeExitGuideManager.this.confirmExitAndNotifyHost();
                    return Unit.INSTANCE;
                }
            }));
        });
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
