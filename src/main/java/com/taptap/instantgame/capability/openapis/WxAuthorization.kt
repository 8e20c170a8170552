/*
 * Handles the JS "authorize" call by requesting a permission scope for the current game.
 * onCrossMethod routes the method name to doAuthorize, which reads the "scope" string from the
 * payload inside runAsync. It then launches on mainScope, asks WxScopePrivacyManager for that
 * scope and reports the outcome through the callback dispatcher.
 */
package com.taptap.instantgame.capability.openapis

import android.content.Context
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.taptap.instantgame.capability.dependency.bean.CommonErrorNum
import com.taptap.instantgame.capability.dependency.bean.ErrorInfo
import com.taptap.instantgame.capability.entities.GameInfoWrapperV2
import com.taptap.instantgame.capability.openapis.internal.bean.WxScopeItem
import com.taptap.instantgame.net.extentions.runAsync
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import unnamed.CrossResult
import unnamed.CallbackDispatcher2
import unnamed.JsBoundObject
import unnamed.JsonConverter
import unnamed.RequestPayload
import unnamed.ThemisSdkUtils
import unnamed.WxScopePrivacyManager

class WxAuthorization : JsBoundObject() {

    /**
     * Scope that requestScope runs on; it is created once for each instance.
     */
    private val mainScope = ThemisSdkUtils.createMainScope()

    fun authorize(
        instantGameId: String,
        context: Context,
        scope: String,
        success: (Any?) -> Unit,
        fail: (Any?, Any?) -> Unit
    ) {
    }

    // The user-info scope is requested without showing the scope dialog.
    internal fun isShowScopeDialog(scopeName:String):Boolean{
        return scopeName != WxScopeItem.USER_INFO.str
    }

    private fun doAuthorize(data: JsonElement?, cb: CallbackDispatcher2?):Job{
        return runAsync {
            // If data is not a JsonObject, or "scope" is missing or fails conversion, scope
            // becomes "". Since "" differs from the user-info scope, the dialog is still shown.
            val scope = (if (data is JsonObject) {
                runCatching { JsonConverter.fromJson(data.get("scope"), String::class.java) }.getOrNull()
            } else null) ?: ""
            // The activity is read before the switch to mainScope, so the request uses the page's
            // activity at that moment.
            val curAty = page.activity
            mainScope.launch {
                val result = WxScopePrivacyManager.requestScope(
                    curAty,
                    GameInfoWrapperV2(page.getNavigation()),
                    scope,
                    isShowScopeDialog(scope)
                ) as CommonErrorNum
                // On success the error code is null, and the message is generated from errno 0. On
                // failure the code is mapped from result.errno and sent with the manager's errMsg.
                if(result.errno == CommonErrorNum.OK.errno){
                    cb?.reportError(null, ErrorInfo.generateErrorMsgByErrNum("authorize", 0))
                }else{
                    val errInfo =
                        ErrorInfo.generateErrorInfo("authorize", result.errno)
                    cb?.reportError(errInfo.errorNum,result.errMsg)
                }
            }
        }
    }

    override fun onCrossMethod(param: RequestPayload): CrossResult {
        when(param.method) {
            "authorize" -> {
               doAuthorize(param.getElement(), param.parsedResult)
            }
        }
        // Returns right away; the authorize result reaches the caller later through cb.
        return CrossResult.default()
    }

}
