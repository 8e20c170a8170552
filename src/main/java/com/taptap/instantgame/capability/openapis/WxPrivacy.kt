/*
 * Serves four privacy calls from the script side, routed by method name in onCrossMethod.
 * getPrivacySetting reads the stored status off the main thread and reports whether authorization
 * is still needed, along with the contract name. openPrivacyContract opens the stored contract url
 * in a web activity. requirePrivacyAuthorize runs the authorization flow through
 * PrivacyDispatcher. onNeedPrivacyAuthorization keeps the script's callback and installs a shared
 * customPopup that suspends until the script answers; dispose clears both.
 */
package com.taptap.instantgame.capability.openapis

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.taptap.instantgame.capability.dependency.bean.CommonErrorNum
import com.taptap.instantgame.capability.dependency.bean.ErrorInfo
import com.taptap.instantgame.capability.dependency.utils.MiniAppRouter
import com.taptap.instantgame.capability.openapis.internal.bean.WxPrivacyBean
import com.taptap.instantgame.capability.utils.success
import com.taptap.instantgame.net.extentions.runAsync
import com.taptap.instantgame.net.log.TapLogger
import com.taptap.instantgame.sdk.runtime.database.privacy.PrivacyDbInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import unnamed.CallbackDispatcher2
import unnamed.CrossResult
import unnamed.JsonArrayBuilder
import unnamed.JsonBuilder
import unnamed.JsonConverter
import unnamed.PrivacyDispatcher
import unnamed.RequestPayload
import unnamed.showPrivacyDialog
import unnamed.JsBoundObject

class WxPrivacy : JsBoundObject() {
    companion object {
        private val wxPrivacyGson = Gson()

        private const val M_GET_PRIVACY_SETTING = "getPrivacySetting"
        private const val M_OPEN_PRIVACY_CONTRACT = "openPrivacyContract"
        private const val M_REQUIRE_PRIVACY_AUTHORIZE = "requirePrivacyAuthorize"
        private const val M_ON_NEED_PRIVACY_AUTHORIZATION = "onNeedPrivacyAuthorization"

        private const val API_AGREE = "agree"
        private const val API_DISAGREE = "disagree"
        private const val API_EXPOSURE_AUTH = "exposureAuthorization"
    }

    /**
     * Set by doOnNeedPrivacyAuthorization and read by onCustomPopup; if it is null when a popup is
     * requested, nothing is sent and the coroutine waits until cancelled.
     */
    private var onNeedPrivacyAuthHandler: CallbackDispatcher2? = null

    private fun doGetPrivacySetting(param: JsonElement?, cb: CallbackDispatcher2?) {
        runAsync {
            val appId = page.appInfo.appId.orEmpty()
            val res: PrivacyDbInfo? = withContext(Dispatchers.IO) {
                PrivacyDispatcher.queryPrivacyStatus(appId)
            }
            val wxPrivacy = runCatching {
                wxPrivacyGson.fromJson(res?.jsonStr, WxPrivacyBean::class.java)
            }.getOrNull()

            // Any one of the three checks is enough: wxPrivacyStatus 0 with userStatus 1 gives
            // authorized true, so needAuthorization is reported as false.
            val authorized = if (res == null) {
                false
            } else {
                res.wxPrivacyStatus == 2 || res.wxPrivacyStatus == 1 || res.userStatus == 1
            }
            val privacySettingName = wxPrivacy?.name

            // Both a stored row and a non-empty name parsed from jsonStr are required; malformed
            // JSON becomes a null bean through runCatching and ends in INTERNAL_ERROR. Success is
            // delivered through reportError with an errno-0 message plus the data object.
            if (res != null && !privacySettingName.isNullOrEmpty()) {
                val rs = JsonObject().apply {
                    addProperty("needAuthorization", !authorized)
                    addProperty("privacyContractName", privacySettingName)
                }
                cb?.reportError(null, ErrorInfo.generateErrorMsgByErrNum(M_GET_PRIVACY_SETTING, 0), JsonBuilder(rs))
            } else {
                val info = ErrorInfo.generateErrorInfo(
                    M_GET_PRIVACY_SETTING,
                    CommonErrorNum.INTERNAL_ERROR.errno
                )
                cb?.reportError(info.errorNum, info.errorMsg)
            }

        }
    }

    private fun doOpenPrivacyContract(param: JsonElement?, cb: CallbackDispatcher2?) {

        runAsync {
            val appId = page.appInfo.appId.orEmpty()
            val privacyBean = PrivacyDispatcher.getBean(appId)
            val url = privacyBean?.url

            // A missing bean and an empty url are handled the same way, as INTERNAL_ERROR.
            if (url.isNullOrEmpty()) {
                val info = ErrorInfo.generateErrorInfo(
                    M_OPEN_PRIVACY_CONTRACT,
                    CommonErrorNum.INTERNAL_ERROR.errno
                )
                cb?.reportError(info.errorNum, info.errorMsg)
            } else {
                // Success is reported before the page is opened, so the caller sees success even
                // when the router lookup returns null.
                cb?.success(M_OPEN_PRIVACY_CONTRACT)
                withContext(Dispatchers.Main) {
                    val router = MiniAppRouter.INSTANCE.get()
                    router?.startWebActivity(page.activity, url)
                }

            }
        }
    }

    private fun doRequirePrivacyAuthorize(param: JsonElement?, cb: CallbackDispatcher2?) {

        runAsync {
            val activity = page.activity
            val appId = page.appInfo.appId.orEmpty()
            // A popup registered by onNeedPrivacyAuthorization takes precedence; only when none is
            // set does the built-in dialog get used.
            val requestAuthorize = PrivacyDispatcher.requestAuthorize(
                null,
                appId = appId,
                showPrivacyDialog = PrivacyDispatcher.customPopup
                    ?: showPrivacyDialog(M_REQUIRE_PRIVACY_AUTHORIZE, activity)
            )

            // WX_PRIVACY_USAGE_NOT_ANNOUNCE is treated as success, like OK.
            if (requestAuthorize == CommonErrorNum.OK
                || requestAuthorize == CommonErrorNum.WX_PRIVACY_USAGE_NOT_ANNOUNCE
            ) {
                withContext(Dispatchers.Main) {
                    cb?.success(M_REQUIRE_PRIVACY_AUTHORIZE)
                }
            } else {
                withContext(Dispatchers.Main) {
                    val info = ErrorInfo.generateErrorInfo(
                        M_REQUIRE_PRIVACY_AUTHORIZE,
                        requestAuthorize.errno
                    )
                    // The message comes from requestAuthorize.errMsg, while the number comes from
                    // the generated info.
                    cb?.reportError(info.errorNum, requestAuthorize.errMsg)
                }

            }
        }
    }

    private suspend fun onCustomPopup(apiName: String?): Any? {
        TapLogger.logi(msg = "onCustomPopup, apiName = $apiName")
        // Suspends until the script calls the closure with "agree" (resumes true) or "disagree"
        // (resumes false). "exposureAuthorization" and unknown events return Success without
        // resuming, so the wait continues.
        return suspendCancellableCoroutine { co ->

            val jrArray = JsonArrayBuilder()

            val closure = createNativeSideClosure { request ->
                val json = (request as RequestPayload).element as? JsonObject
                val getEvent = json?.let {
                    runCatching {
                        JsonConverter.convert(
                            it["event"],
                            String::class.java
                        )
                    }.getOrNull()
                }
                TapLogger.logi(msg = "onCustomPopup, getEvent = $getEvent")
                when (getEvent) {
                    API_AGREE -> {
                        co.resume(true)
                    }
                    API_DISAGREE -> {
                        co.resume(false)
                    }
                    API_EXPOSURE_AUTH -> {
                    }
                }
                CrossResult.Success
            }
            // the closure is referenced by its handle: "$<js>", "$$<native>" or "$0"
            val closureId = when {
                closure == null -> null
                closure.jsHandle > 0L -> "\$${closure.jsHandle}"
                closure.nativeHandle > 0L -> "\$\$${closure.nativeHandle}"
                else -> "\$0"
            }
            // Argument order matters to the script side: the closure id comes first, then an
            // object whose referrer is the API that triggered the popup, or an empty string.
            jrArray.array.add(closureId)

            jrArray.addElement(
                JsonBuilder().apply {
                    putString("referrer", apiName.orEmpty())
                }
            )

            TapLogger.logi(msg = "onCustomPopup, ${if (onNeedPrivacyAuthHandler != null) "onNeedPrivacyAuthHandler" else "null"}.commonCallback(listener), jrObject = $jrArray")
            // This call only sends the request; resumption happens later, inside the closure.
            onNeedPrivacyAuthHandler?.invokeCallbackWithData("0", jrArray)
        }
    }

    private fun doOnNeedPrivacyAuthorization(param: JsonElement?, cb: CallbackDispatcher2?) {
        this.onNeedPrivacyAuthHandler = cb
        // The second lambda argument is ignored; the value returned to PrivacyDispatcher is the
        // Boolean that onCustomPopup resumes with.
        PrivacyDispatcher.customPopup = { apiName, _ ->
            onCustomPopup(apiName)
        }
    }

    /**
     * customPopup lives on the shared PrivacyDispatcher, so clearing it here makes later
     * authorization requests fall back to the built-in dialog.
     */
    override fun dispose() {
        super.dispose()
        PrivacyDispatcher.customPopup = null
        onNeedPrivacyAuthHandler = null
    }

    /**
     * Always returns Success at once, and unknown methods are ignored; results for known methods
     * reach the script later through the handler.
     */
    override fun onCrossMethod(param: RequestPayload): CrossResult {
        val thiz = this
        val handler = param.parsedResult;
        when (param.method) {
            M_GET_PRIVACY_SETTING -> {
                thiz.doGetPrivacySetting(param.element, handler)
            }

            M_OPEN_PRIVACY_CONTRACT -> {
                thiz.doOpenPrivacyContract(param.element, handler)
            }

            M_REQUIRE_PRIVACY_AUTHORIZE -> {
                thiz.doRequirePrivacyAuthorize(param.element, handler)
            }

            M_ON_NEED_PRIVACY_AUTHORIZATION -> {
                thiz.doOnNeedPrivacyAuthorization(param.element, handler)
            }
        }
        return CrossResult.Success

    }
}
