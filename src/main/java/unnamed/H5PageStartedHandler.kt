/*
 * Runs when the H5 game page starts loading. It resets the activity's pause and blank-screen state
 * and moves load progress to PAGE_LOAD. It then evaluates three bridge scripts from assets as a
 * chain, installs a requestAnimationFrame counter in the page, and reports FRAME_INIT_END. Each
 * script in the chain is injected only if the one before it loaded non-empty, and an exception
 * anywhere in the chain becomes a load failure on the activity's load job.
 */
package unnamed

import com.taptap.h5game.container.H5GameActivity
import com.taptap.instantgame.capability.dependency.statistics.LaunchOption
import com.taptap.instantgame.capability.dependency.webview.IGameWebView
import unnamed.AppLog as Logs
import unnamed.H5LoadProgressMonitor as LoadProgressTracker
import unnamed.LaunchStage as LoadStage

/**
 * H5GameActivity 的 onPageStarted 回调：注入 JS Bridge 脚本、
 * 安装早期渲染帧率钩子并上报 FRAME_INIT_END。
 */
class H5PageStartedHandler(
    private val activity: H5GameActivity,
    private val webView: IGameWebView,
) : Function2<IGameWebView, String?, Unit> {

    override fun invoke(startedView: IGameWebView, url: String?) {
        // These are reset together so that pause time from an earlier page load is not counted
        // against this one.
        activity.pendingStart = true
        activity.blankWatchPending = false
        activity.totalPausedTime = 0
        activity.pauseStartTime = 0
        activity.stopBlankScreenWatch()
        // Without a load job, progress is not reported; 20 is the progress value passed with
        // PAGE_LOAD.
        activity.loadJob?.let { loadManager ->
            Logs.app.i("H5LoadManager", "onPageStarted: ${url ?: ""}")
            (loadManager.progressMonitor as LoadProgressTracker).moveToStage(LoadStage.PAGE_LOAD, 20)
        }

        // Inject JavaScript Bridge scripts
        activity.webView?.let { wv ->
            try {
                val preInitScript =
                    JsAssetLoader.loadScript(activity, "bridge/pre-init.js")
                // An empty result counts as a missing asset, and none of the later scripts are
                // tried.
                if (preInitScript.isNotEmpty()) {
                    wv.evaluateJavascript(preInitScript, null)
                    // If entry.taph5a.js comes back empty, nothing is logged and progress stays at
                    // PAGE_LOAD.
                    val initValidationScript = JsAssetLoader.loadScript(activity, "bridge/entry.taph5a.js")
                    if (initValidationScript.isNotEmpty()) {
                        wv.evaluateJavascript(initValidationScript, null)
                        val initScript = JsAssetLoader.loadScript(activity, "bridge/init-validation.js")
                        if (initScript.isNotEmpty()) {
                            wv.evaluateJavascript(initScript, null)
                        } else {
                            Logs.app.e("H5GameActivity", "Failed to load init-validation.js from assets")
                        }
                        // This is reached even when init-validation.js was empty, so progress
                        // moves to FIRST_FRAME at 95 once the first two scripts have run.
                        Logs.app.d("H5GameActivity", "TapTap JavaScript API injected successfully")
                        activity.loadJob?.let { loadManager ->
                            Logs.app.i("H5LoadManager", "onJsInjectionCompleted")
                            (loadManager.progressMonitor as LoadProgressTracker).moveToStage(LoadStage.FIRST_FRAME, 95)
                        }
                    }
                } else {
                    Logs.app.e("H5GameActivity", "Failed to load pre-init.js from assets")
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logs.app.e("Failed to inject TapTap JavaScript API: ${e.message}")
                // Reports code -1 with the exception message (or a fallback text) and the result's
                // web URL (or an empty string).
                activity.loadJob?.onLoadFailed(
                    -1,
                    e.message ?: "JS injection failed",
                    activity.loadResult?.webUrl?.orEmpty().orEmpty(),
                )
            }
        }

        // 安装早期渲染钩子，统计 requestAnimationFrame 帧率
        try {
            // The script keeps its state on window.__tapH5BlankFps and returns early if that is
            // already set, so repeated page starts wrap requestAnimationFrame only once. Each
            // wrapped frame increments count. Once 1000 ms have passed since ts, lastFps takes the
            // count and the window restarts; for example, 58 frames in 1.02 s leaves lastFps at
            // 58. The script runs on the constructor's webView, not activity.webView.
            webView.evaluateJavascript(
                "(function() {\n  try {\n    if (window.__tapH5BlankFps || typeof window.requestAnimationFrame !== \"function\") return 1;\n    var h = {\n      orig: window.requestAnimationFrame.bind(window),\n      count: 0,\n      lastFps: 0,\n      ts: performance.now()\n    };\n    window.__tapH5BlankFps = h;\n    window.requestAnimationFrame = function(cb) {\n      return h.orig(function(t) {\n        h.count++;\n        if (t - h.ts >= 1000) {\n          h.lastFps = h.count;\n          h.count = 0;\n          h.ts = t;\n        }\n        return cb(t);\n      });\n    };\n    return 1;\n  } catch (e) {\n    return 0;\n  }\n})();",
                null,
            )
        } catch (e: Throwable) {
            // Throwable is caught so that a failing hook cannot stop the FRAME_INIT_END report
            // below.
            Logs.app.e("H5LoadProgressMonitor", "Failed to install early WebView render hook", e)
        }

        // FRAME_INIT_END：JS 注入已完成，帧初始化阶段结束
        H5GamePerformanceStats.INSTANCE.reportGameLaunch(activity, LaunchOption.FRAME_INIT_END)
    }
}
