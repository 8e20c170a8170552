/*
 * Fans page events out to a per-manager list of listeners. The constructor instantiates every
 * class queued in the static pageListenerClzList, and registerListener appends further instances
 * after them. Each dispatch method walks the list in that order and wraps every callback in its
 * own try/catch, so a Throwable from one listener goes to ExceptionHandler.handleException and the
 * rest are still called. Lifecycle, game-start and load events reach every listener. Play-game,
 * report-scene and bootstrap events reach only listeners that also implement the matching
 * sub-interface, and a manager only picks up classes queued before it is constructed.
 */
package com.taptap.instantgame.capability.dependency.page;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.ExceptionHandler;
import kotlin.jvm.internal.Intrinsics;

/**
 * Description: 页面相关回调 [IGamePageHost] [IPageListener]
 */
public final class PageListenerManager {
    /**
     * Filled by the constructor and grown by registerListener; unlike the static class list, each
     * manager has its own.
     */
    private final List<IPageListener> pageListenerList;

    /**
     * Each queued class needs an accessible no-argument constructor, because Class.newInstance
     * propagates IllegalAccessException or InstantiationException and one bad class aborts
     * building the whole manager. A class queued twice yields two separate instances, and each of
     * them receives every event.
     */
    public PageListenerManager() throws IllegalAccessException, InstantiationException {
        List<IPageListener> tempList = new ArrayList<>();
        for (Class<? extends IPageListener> clazz : pageListenerClzList) {
            IPageListener pageListener = clazz.newInstance();
            Intrinsics.checkNotNullExpressionValue(pageListener, "newInstance(...)");
            tempList.add(pageListener);
        }
        pageListenerList = tempList;
    }


    public final void onClickExit() {
        for (IPageListener pageListener : pageListenerList) {
            try {
                pageListener.onClickExit();
            } catch (Throwable throwable) {
                // Catching Throwable rather than Exception keeps even an Error from one listener
                // from stopping the loop for the listeners after it.
                ExceptionHandler.handleException(throwable);
            }
        }
    }

    public final void onCreate(Bundle bundle) {
        // The enhanced for assigns each IPageListener to IActivityLifecycleListener without a
        // cast, which compiles only because IPageListener is a subtype of it; the game-start and
        // load loops below rely on the same subtyping.
        for (IActivityLifecycleListener lifecycleListener : pageListenerList) {
            try {
                lifecycleListener.onCreate(bundle);
            } catch (Throwable throwable) {
                ExceptionHandler.handleException(throwable);
            }
        }
    }

    public final void onStart() {
        for (IActivityLifecycleListener lifecycleListener : pageListenerList) {
            try {
                lifecycleListener.onStart();
            } catch (Throwable throwable) {
                ExceptionHandler.handleException(throwable);
            }
        }
    }

    public final void onResume() {
        for (IActivityLifecycleListener lifecycleListener : pageListenerList) {
            try {
                lifecycleListener.onResume();
            } catch (Throwable throwable) {
                ExceptionHandler.handleException(throwable);
            }
        }
    }

    public final void onPause() {
        for (IActivityLifecycleListener lifecycleListener : pageListenerList) {
            try {
                lifecycleListener.onPause();
            } catch (Throwable throwable) {
                ExceptionHandler.handleException(throwable);
            }
        }
    }

    public final void onStop() {
        for (IActivityLifecycleListener lifecycleListener : pageListenerList) {
            try {
                lifecycleListener.onStop();
            } catch (Throwable throwable) {
                ExceptionHandler.handleException(throwable);
            }
        }
    }

    public final void onDestroy() {
        for (IActivityLifecycleListener lifecycleListener : pageListenerList) {
            try {
                lifecycleListener.onDestroy();
            } catch (Throwable throwable) {
                ExceptionHandler.handleException(throwable);
            }
        }
    }

    public final void onNewIntent(Bundle bundle) {
        for (IActivityLifecycleListener lifecycleListener : pageListenerList) {
            try {
                lifecycleListener.onNewIntent(bundle);
            } catch (Throwable throwable) {
                ExceptionHandler.handleException(throwable);
            }
        }
    }

    public final void onRestartGame() {
        if (!pageListenerList.isEmpty()) {
            for (IGameStartListener gameStartListener : pageListenerList) {
                try {
                    gameStartListener.onRestartGame();
                } catch (Throwable throwable) {
                    ExceptionHandler.handleException(throwable);
                }
            }
        }
    }

    public final void onStartGameFailed(int code, String reason) {
        for (IGameStartListener gameStartListener : pageListenerList) {
            try {
                gameStartListener.onStartGameFailed(code, reason);
            } catch (Throwable throwable) {
                ExceptionHandler.handleException(throwable);
            }
        }
    }

    public final void onStartGameSuccess() {
        for (IGameStartListener gameStartListener : pageListenerList) {
            try {
                gameStartListener.onStartGameSuccess();
            } catch (Throwable throwable) {
                ExceptionHandler.handleException(throwable);
            }
        }
    }

    public final void onLoadStart() {
        for (IGameLoadListener gameLoadListener : pageListenerList) {
            try {
                gameLoadListener.onLoadStart();
            } catch (Throwable throwable) {
                ExceptionHandler.handleException(throwable);
            }
        }
    }

    public final void onLoadEnd(IGameLoadResult loadResult) {
        // A null result is rejected here with an Intrinsics exception before any listener runs,
        // so, unlike failures inside listeners, it reaches the caller.
        Intrinsics.checkNotNullParameter(loadResult, "loadResult");
        for (IGameLoadListener gameLoadListener : pageListenerList) {
            try {
                gameLoadListener.onLoadEnd(loadResult);
            } catch (Throwable throwable) {
                ExceptionHandler.handleException(throwable);
            }
        }
    }

    public final void onFirstFrameRendered(IGamePageHost page) {
        // As in onLoadEnd, a null page throws before dispatch instead of being passed to the
        // listeners.
        Intrinsics.checkNotNullParameter(page, "page");
        for (IGameLoadListener gameLoadListener : pageListenerList) {
            try {
                gameLoadListener.onFirstFrameRendered(page);
            } catch (Throwable throwable) {
                ExceptionHandler.handleException(throwable);
            }
        }
    }

    public final void onPlayGameSuccess() {
        for (IPageListener pageListener : pageListenerList) {
            try {
                IInstantGamePageListener instantGamePageListener;
                // Listeners that do not implement IInstantGamePageListener are skipped without any
                // call; with three listeners of which one implements it, only that one receives
                // the event.
                if (pageListener instanceof IInstantGamePageListener) {
                    instantGamePageListener = (IInstantGamePageListener) pageListener;
                } else {
                    instantGamePageListener = null;
                }
                if (instantGamePageListener != null) {
                    instantGamePageListener.onPlayGameSuccess();
                }
            } catch (Throwable tr) {
                ExceptionHandler.handleException(tr);
            }
        }
    }

    public final void onPlayGameFailed(int code, String reason) {
        for (IPageListener pageListener : pageListenerList) {
            try {
                IInstantGamePageListener instantGamePageListener;
                if (pageListener instanceof IInstantGamePageListener) {
                    instantGamePageListener = (IInstantGamePageListener) pageListener;
                } else {
                    instantGamePageListener = null;
                }
                if (instantGamePageListener != null) {
                    instantGamePageListener.onPlayGameFailed(code, reason);
                }
            } catch (Throwable tr) {
                ExceptionHandler.handleException(tr);
            }
        }
    }

    public final void onReportScene(int scene) {
        for (IPageListener pageListener : pageListenerList) {
            try {
                IInstantGamePageListener instantGamePageListener;
                if (pageListener instanceof IInstantGamePageListener) {
                    instantGamePageListener = (IInstantGamePageListener) pageListener;
                } else {
                    instantGamePageListener = null;
                }
                if (instantGamePageListener != null) {
                    instantGamePageListener.onReportScene(scene);
                }
            } catch (Throwable tr) {
                ExceptionHandler.handleException(tr);
            }
        }
    }

    public final void onDradaBexBootstrapSuccess() {
        for (IPageListener pageListener : pageListenerList) {
            try {
                ISCEGamePageListener sceGamePageListener;
                // Only ISCEGamePageListener implementations are called here; every other listener
                // is passed over silently.
                if (pageListener instanceof ISCEGamePageListener) {
                    sceGamePageListener = (ISCEGamePageListener) pageListener;
                } else {
                    sceGamePageListener = null;
                }
                if (sceGamePageListener != null) {
                    sceGamePageListener.onDradaBexBootstrapSuccess();
                }
            } catch (Throwable tr) {
                ExceptionHandler.handleException(tr);
            }
        }
    }

    public final void registerListener(IPageListener pageListener) {
        Intrinsics.checkNotNullParameter(pageListener, "pageListener");
        // The instance is appended after the class-built listeners, so it is called last in each
        // dispatch. Adding the same instance twice makes it receive every event twice.
        pageListenerList.add(pageListener);
    }

    /**
     * Static and shared by every manager. CopyOnWriteArrayList lets classes be added from any
     * thread while a constructor iterates over its own snapshot.
     */
    private static List<Class<? extends IPageListener>> pageListenerClzList = new CopyOnWriteArrayList<>();

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            // The marker is ignored; it only provides a second constructor signature that forwards
            // to the private one.
            this();
        }

        private Companion() {
        }

        public final void addPageListenerClz(Class<? extends IPageListener> clz) {
            Intrinsics.checkNotNullParameter(clz, "clz");
            // Affects only managers constructed after this call; managers that already exist keep
            // the listeners they built.
            pageListenerClzList.add(clz);
        }
    }

    /**
     * Created once at class load, passing a null marker.
     */
    public static final PageListenerManager.Companion Companion = new PageListenerManager.Companion(null);

    /** The same, for Kotlin callers, which cannot reach the Companion field past the nested class. */
    public static void addPageListenerClz(Class<? extends IPageListener> clz) {
        Companion.addPageListenerClz(clz);
    }
}
