/*
 * Measures the frame rate of a web-based game page, and only when the game runs in the develop
 * environment. onLoadEnd creates one FpsMonitor for the page's web view under this object's lock
 * and registers an FpsJsBridge holding it as the JavaScript object window.FpsJsBridge.
 * startMonitoring injects a script whose requestAnimationFrame loop reports a frame count to that
 * bridge about once a second, and stopMonitoring cancels the loop. Page callbacks set the order:
 * load end creates the monitor, first frame and resume start the loop, and pause stops it; the
 * other callbacks only forward to the interface defaults.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import android.os.Bundle;

import com.taptap.instantgame.capability.dependency.page.IGameLoadResult;
import com.taptap.instantgame.capability.dependency.page.IGamePageHost;
import com.taptap.instantgame.capability.dependency.page.IPageListener;
import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo;
import com.taptap.instantgame.capability.dependency.webview.IGameWebView;
import kotlin.jvm.internal.Intrinsics;

public final class FpsMonitorListener implements IPageListener {
    /**
     * Stays null until onLoadEnd sees a develop load that has a web view, and this class never
     * clears it once set. It is volatile so that a monitor published under the lock in onLoadEnd
     * is seen by start and stop without locking.
     */
    public volatile FpsMonitor fpsMonitor;

    public final ActivityLazyInit page;

    /**
     * Returns the current IRunningGameInfo when invoked. startMonitoring asks it on each call, so
     * the develop check follows the game running at that moment.
     */
    public final Function0 runningInfoProvider;

    public FpsMonitorListener(ActivityLazyInit activityLazyInit, Function0 ie) {
        this.page = activityLazyInit;
        this.runningInfoProvider = ie;
    }

    public final void startMonitoring() {
        LogChannel dependencyLog = AppLog.dependencyLog;
        // This develop test uses the running-game info, while creation in onLoadEnd uses the load
        // result's env type. For a non-develop game it stops any loop already injected.
        if (((IRunningGameInfo) runningInfoProvider.invoke()).isDevelop()) {
            if (this.fpsMonitor == null) {
                dependencyLog.error("H5GameFpsManager", "FPS monitors not initialized, cannot start monitoring");
            } else {
                // Reads the volatile field once into a local so the null check and the script call
                // use the same monitor.
                FpsMonitor fpsMonitor = this.fpsMonitor;
                if (fpsMonitor != null) {
                    // The script counts animation frames and, once at least 1000 ms have passed
                    // since the last report, passes the count to window.FpsJsBridge.onFps and
                    // resets. Example: 60 frames between two timestamps 1002 ms apart report 60,
                    // so the value is frames per window of one second or a little more. The
                    // __fpsMonitorInstalled flag makes a second start return 'already_installed'
                    // instead of running two loops. The script's return string goes to
                    // InstantGameLambdas.logFpsResult.
                    try {
                        ((IGameWebView) fpsMonitor.first).evaluateJavascript("\n        (function () {\n          if (window.__fpsMonitorInstalled) return 'already_installed';\n          window.__fpsMonitorInstalled = true;\n\n          var lastTime = performance.now();\n          var frameCount = 0;\n\n          function loop(now) {\n            frameCount++;\n\n            if (now - lastTime >= 1000) {\n              var fps = frameCount;\n              frameCount = 0;\n              lastTime = now;\n\n              if (window.FpsJsBridge && window.FpsJsBridge.onFps) {\n                try {\n                  window.FpsJsBridge.onFps(fps);\n                } catch (e) {}\n              }\n            }\n\n            if (window.__fpsMonitorInstalled) {\n              window.__fpsRafId = requestAnimationFrame(loop);\n            }\n          }\n\n          window.__fpsRafId = requestAnimationFrame(loop);\n          return 'success';\n        })();\n        ", (Function1) InstantGameLambdas.logFpsResult);
                        dependencyLog.info("JsFpsMonitor", "FPS monitor started");
                    } catch (Exception e) {
                        dependencyLog.error("JsFpsMonitor", "Failed to start FPS monitor", e);
                    }
                }
            }
            // Logged on every develop call, including when the monitor was missing and nothing was
            // injected.
            dependencyLog.info("FPS monitoring started");
            return;
        }
        stopMonitoring();
        dependencyLog.debug("H5GameFpsManager", "FPS monitoring not started for non-develop environment");
    }

    public final void stopMonitoring() {
        // Does nothing before a monitor exists. The script clears the installed flag, so a later
        // startMonitoring installs a fresh loop, and it cancels the queued animation frame; the
        // flag check inside the loop also ends it if a frame was already queued.
        FpsMonitor fpsMonitor = this.fpsMonitor;
        if (fpsMonitor != null) {
            LogChannel dependencyLog = AppLog.dependencyLog;
            try {
                ((IGameWebView) fpsMonitor.first).evaluateJavascript("\n        (function() {\n          if (window.__fpsMonitorInstalled) {\n            window.__fpsMonitorInstalled = false;\n            if (window.__fpsRafId) {\n              cancelAnimationFrame(window.__fpsRafId);\n              window.__fpsRafId = null;\n            }\n          }\n        })();\n        ", null);
                dependencyLog.info("JsFpsMonitor", "FPS monitor stopped successfully");
            } catch (Exception e) {
                dependencyLog.error("JsFpsMonitor", "Error stopping FPS monitor", e);
            }
        }
    }

    @Override // com.taptap.instantgame.capability.dependency.page.IPageListener
    public final void onClickExit() {
        IPageListener.DefaultImpls.onClickExit(this);
    }

    @Override // com.taptap.instantgame.capability.dependency.page.IPageListener
    public final void onCreate(Bundle bundle) {
        IPageListener.DefaultImpls.onCreate(this, bundle);
    }

    @Override // com.taptap.instantgame.capability.dependency.page.IPageListener
    public final void onDestroy() {
        IPageListener.DefaultImpls.onDestroy(this);
    }

    @Override // com.taptap.instantgame.capability.dependency.page.IPageListener
    public final void onFirstFrameRendered(IGamePageHost page) {
        Intrinsics.checkNotNullParameter(page, "page");
        IPageListener.DefaultImpls.onFirstFrameRendered(this, page);
        // If onLoadEnd has not yet created the monitor, startMonitoring only logs an error here.
        startMonitoring();
    }

    @Override // com.taptap.instantgame.capability.dependency.page.IPageListener
    public final void onLoadEnd(IGameLoadResult loadResult) {
        Intrinsics.checkNotNullParameter(loadResult, "loadResult");
        IPageListener.DefaultImpls.onLoadEnd(this, loadResult);
        ActivityLazyInit activityLazyInit = this.page;
        // Without a web view the method returns silently: no monitor is created and nothing is
        // logged.
        IGameWebView webView = activityLazyInit.activity.getWebView();
        if (webView == null) {
            return;
        }
        if (Intrinsics.areEqual(loadResult.getEnvType(), "develop")) {
            // The check and the creation happen under the lock, so repeated load-end calls create
            // and register at most one monitor and bridge.
            synchronized (this) {
                if (this.fpsMonitor == null) {
                    FpsMonitor fpsMonitor = new FpsMonitor(webView, new UiActionLambda2(2, this, webView), 10, false);
                    LogChannel dependencyLog = AppLog.dependencyLog;
                    try {
                        // The bridge wraps the new monitor, so onFps calls from the injected
                        // script reach it; the name must match window.FpsJsBridge in the script.
                        webView.addJavascriptInterface(new FpsJsBridge(fpsMonitor), "FpsJsBridge");
                        dependencyLog.info("JsFpsMonitor", "JS interface registered: FpsJsBridge");
                    } catch (Exception e) {
                        dependencyLog.error("JsFpsMonitor", "Failed to register JS interface", e);
                    }
                    // Published even when registering the interface failed; the injected script
                    // then finds no bridge and reports nothing.
                    this.fpsMonitor = fpsMonitor;
                }
            }
            AppLog.dependencyLog.info("FPS manager initialized and JS interface registered");
            return;
        }
        AppLog.dependencyLog.debug("H5GameFpsManager", "FPS monitoring not initialized for non-develop environment");
    }

    @Override // com.taptap.instantgame.capability.dependency.page.IPageListener
    public final void onLoadStart() {
        IPageListener.DefaultImpls.onLoadStart(this);
    }

    @Override // com.taptap.instantgame.capability.dependency.page.IPageListener
    public final void onNewIntent(Bundle bundle) {
        IPageListener.DefaultImpls.onNewIntent(this, bundle);
    }

    @Override // com.taptap.instantgame.capability.dependency.page.IPageListener
    public final void onPause() {
        IPageListener.DefaultImpls.onPause(this);
        // Pausing cancels the script loop; onResume injects it again.
        stopMonitoring();
    }

    @Override // com.taptap.instantgame.capability.dependency.page.IPageListener
    public final void onRestartGame() {
        IPageListener.DefaultImpls.onRestartGame(this);
    }

    @Override // com.taptap.instantgame.capability.dependency.page.IPageListener
    public final void onResume() {
        IPageListener.DefaultImpls.onResume(this);
        startMonitoring();
    }

    @Override // com.taptap.instantgame.capability.dependency.page.IPageListener
    public final void onStart() {
        IPageListener.DefaultImpls.onStart(this);
    }

    @Override // com.taptap.instantgame.capability.dependency.page.IPageListener
    public final void onStartGameFailed(int code, String msg) {
        IPageListener.DefaultImpls.onStartGameFailed(this, code, msg);
    }

    @Override // com.taptap.instantgame.capability.dependency.page.IPageListener
    public final void onStartGameSuccess() {
        IPageListener.DefaultImpls.onStartGameSuccess(this);
    }

    @Override // com.taptap.instantgame.capability.dependency.page.IPageListener
    public final void onStop() {
        IPageListener.DefaultImpls.onStop(this);
    }
}
