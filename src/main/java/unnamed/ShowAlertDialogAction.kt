/*
 * Shows an alert dialog on the loader page's activity, turning a null title, message or confirm
 * text into an empty string. The user's response is passed to a MultiActionFunction built from the
 * scope and the callback.
 */
package unnamed

import com.taptap.instantgame.capability.dependency.load.ILoaderPage
import com.taptap.instantgame.capability.dependency.utils.DialogUtils
import kotlinx.coroutines.CoroutineScope

internal class ShowAlertDialogAction(
    private val scope: CoroutineScope,
    private val loaderPage: ILoaderPage,
    private val title: String?,
    private val message: String?,
    private val confirmText: String?,
    private val cancelable: Boolean,
    private val callback: IDialogCallback,
) {
    fun run() {
        val activity = loaderPage.getActivity()
        DialogUtils.showAlertDialog(
            activity,
            title.orEmpty(),
            message.orEmpty(),
            confirmText.orEmpty(),
            MultiActionFunction(scope, callback),
            cancelable,
        )
    }
}
