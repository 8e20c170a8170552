/*
 * Runs one of five runtime tasks, chosen by variant: reporting a session start, a delayed
 * page-layout probe in a WebView, loading a released instant game, preloading a subpackage, or
 * collecting download state. The five slots text, state, primary, extra and callback are untyped,
 * and each task casts them to its own types, so the caller must fill them to match the variant.
 * When the object is invoked as a function, the scope is stored before run dispatches, so the
 * probe can fall back to it when state is null, as the secondary constructor arranges.
 */
package unnamed

import android.content.Context
import android.net.Uri
import com.taptap.game.launcher.bean.SubpackageRespBean
import com.taptap.game.launcher.bean.TapMiniAppInfo
import com.taptap.game.launcher.engine.instant.subpackage.SubpackageDownloadInfo
import com.taptap.h5game.container.H5GameActivity
import com.taptap.h5game.container.web.GameWebViewClient
import com.taptap.instantgame.capability.dependency.bean.runtime.RuntimeStartV2Response
import com.taptap.instantgame.capability.dependency.webview.IGameWebView
import java.io.File
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

internal class RuntimeLoadCoroutine(
    private val variant: Int,
    private val text: Any?,
    private val state: Any?,
    private val primary: Any?,
    private val extra: Any?,
    private val callback: Any?,
) : suspend (CoroutineScope) -> Unit {

    /**
     * The page check GameWebViewClient launches when a page finished (variant 1): the scope that
     * runs it is the one whose cancellation skips the check.
     */
    constructor(webView: IGameWebView, client: GameWebViewClient, url: String, snapshot: ViewSnapshot, continuation: Continuation<*>?) :
        this(1, url, null, webView, client, snapshot)

    /**
     * Set only by invoke; calling run directly leaves it null, so variant 1 then needs a non-null
     * state.
     */
    private var launchScope: CoroutineScope? = null

    override suspend fun invoke(scope: CoroutineScope) {
        launchScope = scope
        run()
    }

    /**
     * Any variant other than 0 to 3, including negatives, goes to collectDownloadState.
     */
    suspend fun run(): Any? = when (variant) {
        0 -> startSession()
        1 -> reportWebView()
        2 -> loadGame()
        3 -> preloadSubpackage()
        else -> collectDownloadState()
    }

    // Reports the session start and waits until the callback completes the deferred result.
    private suspend fun startSession(): Any? {
        val miniAppInfo = extra as TapMiniAppInfo
        val startResp = callback as RuntimeStartV2Response?
        val sessionId = miniAppInfo.ext.sessionId ?: ""
        // Prefers the app id from the start response, then the ext tapAppId, else an empty string.
        val appIdForReport =
            startResp?.miniApp?.appId ?: miniAppInfo.ext.tapAppId ?: ""
        // await suspends until something completes the deferred handed to ResultForwarder; if
        // nothing does, this coroutine stays suspended until it is cancelled.
        return CompletableDeferred<Pair<Boolean, String?>>().also { d ->
            (primary as ReportCallback).report(
                (text as String), sessionId, appIdForReport, ResultForwarder(d, 2), this,
            )
        }.await()
    }

    // After a short delay, inspects the page layout via JavaScript and hands the result to the diagnostic callback.
    private suspend fun reportWebView(): Any? {
        // state wins over launchScope; if both are null the cast fails.
        val scope = (state ?: launchScope) as CoroutineScope
        delay(1000)
        // delay already throws if this coroutine is cancelled; this check instead covers the scope
        // passed in, which may be a different one.
        if (scope.isActive) {
            val webView = primary as IGameWebView
            val activity = webView.context as? H5GameActivity
            // Precedence is activity == null || (!isFinishing && !isDestroyed), so the probe runs
            // for any context that is not an H5GameActivity, or for a live one.
            if (activity == null || !activity.isFinishing && !activity.isDestroyed) {
                // If document.body is null, getComputedStyle(body) throws before the null checks,
                // so the catch returns {error: ...} instead of the layout fields.
                webView.evaluateJavascript(
                    """
    (function() {
        try {
            var body = document.body;
            var html = document.documentElement;
            var bodyStyle = window.getComputedStyle(body);
            var htmlStyle = window.getComputedStyle(html);

            return JSON.stringify({
                bodyExists: !!body,
                bodyChildrenCount: body ? body.children.length : 0,
                bodyTextLength: body ? body.innerText.length : 0,
                bodyDisplay: bodyStyle.display,
                bodyVisibility: bodyStyle.visibility,
                bodyOpacity: bodyStyle.opacity,
                bodyWidth: bodyStyle.width,
                bodyHeight: bodyStyle.height,
                bodyBackgroundColor: bodyStyle.backgroundColor,
                bodyOverflow: bodyStyle.overflow,
                htmlDisplay: htmlStyle.display,
                htmlVisibility: htmlStyle.visibility,
                htmlOpacity: htmlStyle.opacity,
                htmlBackgroundColor: htmlStyle.backgroundColor,
                viewportWidth: window.innerWidth,
                viewportHeight: window.innerHeight,
                scrollHeight: body ? body.scrollHeight : 0,
                firstChildTag: body && body.firstElementChild ? body.firstElementChild.tagName : 'none',
                firstChildDisplay: body && body.firstElementChild ? window.getComputedStyle(body.firstElementChild).display : 'none'
            });
        } catch(e) {
            return JSON.stringify({error: e.toString()});
        }
    })()
    """.trimIndent(),
                    PageDiagnosticCallback(
                        (extra as GameWebViewClient),
                        webView, (text as String), (callback as ViewSnapshot), scope
                    ),
                )
            }
        }
        return Unit
    }

    // Loads the released instant game; yields null when it is missing, not an instant game, or fails to load.
    private suspend fun loadGame(): Any? {
        val miniAppInfo = primary as TapMiniAppInfo
        val startResp = callback as RuntimeStartV2Response?
        return kotlin.runCatching {
            val release =
                MiniAppRepository.getReleaseMiniApp(text as String) ?: return@runCatching null
            val loadedPackage = if (release.tapMiniApp.gameType == "instant") {
                // Domains from the start response replace the game info domains only when a
                // response exists and runtimeStartLoaded is set; otherwise the release is loaded
                // as stored.
                if (startResp != null && miniAppInfo.ext.runtimeStartLoaded) {
                    val domains = startResp.tapLaunchData?.domains
                    val dbInfo = release.tapMiniApp
                    TapMiniAppWithFullPackage(
                        dbInfo.copy(
                            gameInfo = dbInfo.gameInfo?.copy(domains = domains),
                        ),
                        release.fullPackages,
                    )
                } else release
            } else null
            loadedPackage?.let { pkg ->
                val res = RuntimeLoader.load(miniAppInfo, pkg)
                // A load result counts only when it reports success and has a non-empty game file
                // path; runCatching also turns any thrown exception, cast failures included, into
                // null.
                if (res != null && res.isLoadSuccess && !res.loadedGameFilePath.isNullOrEmpty()) res else null
            }
        }.getOrNull()
    }

    // Collects the download state; on failure resumes the waiting continuation with false once.
    private suspend fun collectDownloadState(): Any? {
        val continuity = primary as BooleanHolder
        @Suppress("UNCHECKED_CAST")
        val cont = extra as Continuation<Boolean>
        // continuity is shared with DownloadStateCollector, which receives the same continuation,
        // so the flag keeps cont from being resumed twice, which would throw
        // IllegalStateException.
        try {
            MiniAppDownloadManager.getDownloadState(state as VersionIdentifier).collect(
                DownloadStateCollector(
                    (callback as ProgressTracker),
                    (text as String),
                    continuity,
                    cont,
                    1,
                ),
            )
        } catch (e: Exception) {
            CommonUtils.logError("Error collecting download state: ", e.message, AppLog.logger, "OfflineTask")
            // Only the first failure resumes with false; if the collector already resumed, the
            // flag is set and this is skipped.
            if (!continuity.value) {
                continuity.value = true
                cont.resume(false)
            }
        }
        return Unit
    }

    // Downloads a subpackage ahead of time unless it already exists, then reports the result.
    private suspend fun preloadSubpackage(): Any? {
        val log = AppLog.logger
        val subPackage = state as SubpackageRespBean
        log.i("OfflineTask", "preload subPackage start, name: ${subPackage.name} ")
        val downloadBridge = primary as PackageDownloader
        val ctx = text as Context
        val offlineAccess = callback as ProgressTracker
        val cacheDir = extra as File?
        val ok = suspendCoroutine<Boolean> { continuation ->
            if (cacheDir == null) {
                continuation.resume(false)
                return@suspendCoroutine
            }
            val downloadUrl = subPackage.subpackage?.url
            if (downloadUrl.isNullOrEmpty()) {
                continuation.resume(false)
                return@suspendCoroutine
            }
            val md5 = subPackage.subpackage.md5
            if (md5.isNullOrEmpty()) {
                continuation.resume(false)
                return@suspendCoroutine
            }
            val gameDir = cacheDir.absolutePath + "/game"
            val fileName = subPackage.root ?: ""
            val realPath = Uri.parse(gameDir).path ?: ""
            val targetPath = File(realPath, fileName).absolutePath
            // The target is <cacheDir>/game/<root>; if that file exists the result is true without
            // downloading.
            if (File(targetPath).exists()) {
                log.i("OfflineTask", "subpacakge ${subPackage.name} exist, do not need download")
                continuation.resume(true)
                return@suspendCoroutine
            }
            val dir = Uri.parse(gameDir).path ?: ""
            // The zip goes beside the game dir. For example, cacheDir /data/c gives game dir
            // /data/c/game, parent /data/c and save path /data/c/<md5>.zip. The external-cache
            // path is used only when there is no parent.
            val packageCacheDir = File(dir).parent?.let { File(it) }
                ?: File(ctx.externalCacheDir, "/instantgame/predownload/")
            val saveFilePath = File(packageCacheDir, "$md5.zip").absolutePath
            val info = SubpackageDownloadInfo(downloadUrl, saveFilePath, md5)
            val downloadSuccess = BooleanHolder()
            // The download runs in the downloader's scope, not this coroutine's;
            // SubpackagePreloadTask gets the continuation, and suspendCoroutine waits until that
            // task resumes it.
            downloadBridge.scope.launch {
                SubpackagePreloadTask(
                    info, subPackage, gameDir, offlineAccess, downloadUrl, downloadSuccess, continuation,
                ).run()
            }
        }
        log.i("OfflineTask", "preload subPackage end, name: ${subPackage.name}, result:$ok")
        // markDone is called with the url and the outcome for every path, including the early
        // false returns.
        offlineAccess.markDone(subPackage.subpackage?.url, ok)
        return ok
    }
}
