package unnamed

import com.taptap.h5game.container.web.GameWebViewClient
import com.taptap.instantgame.capability.dependency.webview.IGameWebView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

/**
 * The answer of the page check script that RuntimeLoadCoroutine runs after a page finished: the
 * client reads it as DomInfo (null when the script failed) and reports the page load with the view
 * state taken at page finish. A check whose job was cancelled meanwhile (a new page started)
 * reports nothing.
 */
class PageDiagnosticCallback(
    private val client: GameWebViewClient,
    private val webView: IGameWebView,
    private val url: String,
    private val snapshot: ViewSnapshot,
    private val scope: CoroutineScope,
) : (String?) -> Unit {

    override fun invoke(result: String?) {
        if (!scope.isActive) return
        val domInfo = if (result == null) null else client.parseDOMInfo(result)
        client.reportPageLoad(webView, url, domInfo, snapshot)
    }
}
