/*
 * Builds the privacy-check callback for one API. The returned suspend lambda ignores its first
 * argument, logs the API and privacy id, and shows the dialog on the main dispatcher. It yields
 * true only when the dialog returns 1.
 */
package unnamed

import android.content.Context
import com.taptap.instantgame.capability.dependency.bean.CommonErrorNum
import com.taptap.instantgame.capability.openapis.internal.bean.WxPrivacyBean
import com.taptap.instantgame.net.log.TapLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal fun showPrivacyDialog(
    apiName: String,
    context: Context,
): suspend (String, WxPrivacyBean) -> Boolean = { _, bean ->
    TapLogger.logi("showPrivacyDialog base, api = $apiName")

    TapLogger.logi(
        "showPrivacyDialog, privacy = " +
                bean.id
    )

    val errorNum = withContext(Dispatchers.Main) {
        showPrivacyDialog(bean, context)
    }
    errorNum == 1
}
