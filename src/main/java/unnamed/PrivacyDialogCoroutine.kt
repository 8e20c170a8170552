/*
 * Wraps the callback-based privacy dialog in a suspending call that resumes with 1 from the first
 * callback and 0 from the second.
 */
package unnamed

import android.content.Context
import com.taptap.instantgame.capability.dependency.utils.DialogType
import com.taptap.instantgame.capability.dependency.utils.DialogUtils
import com.taptap.instantgame.capability.openapis.internal.bean.WxPrivacyBean
import com.taptap.lite.R
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

public suspend inline fun showPrivacyDialog(wxPrivacyBean: WxPrivacyBean, context: Context): Any? {
    // A missing popup or title falls back to the default string resource, and missing contents
    // show as an empty string.
    return suspendCancellableCoroutine<Any?> { continuation ->
        val title = wxPrivacyBean.popup?.title
            ?: context.getString(R.string.minisdk_privacy_title_default)
        val contents = wxPrivacyBean.popup?.contents ?: ""
        DialogUtils.showPermissionDialog(context, DialogType.Privacy.INSTANCE, title, contents, {
            continuation.resume(1)
        }, {
            continuation.resume(0)
        })
    }
}
