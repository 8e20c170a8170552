package unnamed

import com.taptap.instantgame.capability.dependency.load.ILoaderPage
import com.taptap.instantgame.capability.dependency.utils.DialogUtils

/**
 * The loader process asks, through the page, whether to fetch a package the mini app needs:
 * autoConfirm answers yes at once, otherwise the page asks the user. The answer goes back over
 * the binder callback.
 */
internal fun showAlertDialog(
    loaderPage: ILoaderPage,
    miniAppId: String?,
    displayName: String?,
    title: String?,
    autoConfirm: Boolean,
    callback: IDialogCallback?
) {
    if (callback == null) return
    if (autoConfirm) {
        runCatching { callback.onConfirm() }
        return
    }
    val activity = loaderPage.activity
    if (activity.isFinishing || activity.isDestroyed) {
        runCatching { callback.onCancel() }
        return
    }
    AppLog.logger.i("LoadProxyStub", "request package of $miniAppId")
    DialogUtils.showAlertDialog(
        activity,
        title.orEmpty(),
        displayName.orEmpty(),
        activity.getString(android.R.string.ok),
        { runCatching { callback.onConfirm() } },
        false,
        activity.getString(android.R.string.cancel),
        { runCatching { callback.onCancel() } },
    )
}

/**
 * The loader process says the mini app's game is about to start. The page has no work of its own
 * for it in this build beyond noting it.
 */
internal suspend fun runMiniAppTask(miniAppId: String?, loaderPage: ILoaderPage) {
    AppLog.logger.i("LoadProxyStub", "game start: $miniAppId on ${loaderPage.activity.localClassName}")
}
