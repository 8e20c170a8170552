/*
 * Builds the game WebView for one load attempt, then installs it or throws it away depending on
 * whether that attempt is still current. After creation it checks the load generation, the
 * coroutine scope and the activity state. A stale attempt silently destroys the new view, while a
 * failed creation sets the state to FAILED and reports the error. When no WebView is installed
 * yet, it attaches the view, wires the clients and JavaScript interfaces, and replaces the bridge
 * manager; if one is already installed, the new view is destroyed. Both of those paths end by
 * calling tryStartGame.
 */
package unnamed

import com.taptap.h5game.container.H5GameActivity
import com.taptap.h5game.container.web.GameWebChromeClient
import com.taptap.h5game.container.web.GameWebViewClient
import com.taptap.h5game.container.web.GameWebViewInterface
import com.taptap.instantgame.capability.dependency.webview.IWebViewSettings
import com.taptap.instantgame.capability.dependency.webview.WebViewCreation
import com.taptap.instantgame.capability.dependency.webview.WebViewProviderUtils
import com.taptap.lite.R
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

/** 创建并安装游戏 WebView，初始化桥接后尝试启动游戏；加载已过期时销毁新建的 WebView。 */
internal suspend fun H5GameActivity.runH5GameWebViewSetup(
    loadGeneration: Long,
    scope: CoroutineScope,
) {
    val state = activityState
    // The error code is -11 when creation throws and stays -10 when creation returns null.
    // Whichever value holds is passed to onStartGameFailed.
    var setupWebViewCreation: WebViewCreation?
    var setupFailureErrorCode = -10
    try {
        setupWebViewCreation = WebViewProviderUtils.createWebView(this, 5000L)
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the coroutine stops instead of being reported as an engine
        // failure.
        throw e
    } catch (t: Throwable) {
        setupWebViewCreation = null
        setupFailureErrorCode = -11
        LogFormat.warn("createWebView threw: ", t.message, AppLog.Logger2, "H5GameActivity")
    }
    // Checked after creation, since the generation, the scope or the state may have changed while
    // creation ran. Any mismatch abandons this attempt.
    if (loadGeneration != loadCounter.get() || !scope.isActive ||
        state.get() != ActivityState.ACQUIRING_WEBVIEW
    ) {
        // Errors from destroy are ignored, so the early return always happens.
        setupWebViewCreation?.webView?.let { runCatching { it.destroy() } }
        return
    }
    if (setupWebViewCreation == null) {
        state.set(ActivityState.FAILED)
        val msg = getString(R.string.ig_error_webview_engine_no_service)
        showError(msg)
        pageListeners.onStartGameFailed(setupFailureErrorCode, msg)
        return
    }
    if (webView == null) {
        webView = setupWebViewCreation.webView
        engineType = setupWebViewCreation.actualEngine
        gameLayout.getGameContainer().addView(setupWebViewCreation.webView.view)

        val wv = webView
        if (wv != null) {
            WebViewProviderUtils.providerOrNull?.setWebContentsDebuggingEnabled(
                loadResult?.envType != "release",
            )

            @Suppress("UNCHECKED_CAST")
            wv.configureSettings(InstantGameLambdas.configureWebSettings as IWebViewSettings.() -> Unit)

            wv.setWebViewClient(
                GameWebViewClient(
                    H5PageStartedHandler(this, wv),
                    ::handlePageFinished,
                    { err -> handleReceivedError(err, wv) },
                    coroutineScope,
                ),
            )

            wv.setWebChromeClient(
                GameWebChromeClient(
                    ::closeActivity,
                    ::handleJsAlert,
                    ConsoleLogFunction(this),
                    lazyWebViewRecovery.value::show,
                ),
            )

            wv.addJavascriptInterface(
                GameWebViewInterface(ActivityLazyInit(this, 1)),
                "H5GameAPI",
            )
            wv.addJavascriptInterface(
                lazyDeveloperHandler.value,
                "TapTapAPI",
            )
        }

        // The old manager is destroyed first, with errors ignored, before the fresh one takes its
        // place.
        bridgeManager?.runCatching { destroy() }
        val manager = FeatureFlags()
        bridgeManager = manager
        manager.attach(this, IgBridgeFeatureFactory(this, 21), null)

        val processType = if (loadResult?.envType == "develop") {
            ProcessConfig()
        } else {
            ProcessConfig()
        }
        IgBridgeHandlerFactory.configureApm(
            processType,
            sessionId,
            BridgeCallback(ActivityLazyInit(this, 8)),
        )
        logArrival("Bridge initialized", "bridgeManager ready")
    } else {
        // An already installed WebView is kept, and the newly created one is destroyed.
        runCatching { setupWebViewCreation.webView.destroy() }
    }
    // Reached only after installing or keeping a view, never after the stale or failed returns.
    tryStartGame()
}
