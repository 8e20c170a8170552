/*
 * Turns a view into a user-info button. Once a success callback is registered, a click checks the
 * user-info permission through the host, shows a loading dialog, requests user info inside
 * runAsync, and then reports the outcome. onTap stores the two callbacks that the click listener
 * reads at click time. offTap clears only the success callback, so later clicks do nothing. show,
 * hide and destroy only change the view's visibility or detach it from its parent.
 */
package com.taptap.instantgame.capability.openapis.internal.widget

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import com.taptap.instantgame.capability.dependency.bean.CommonErrorNum
import com.taptap.instantgame.capability.dependency.utils.DialogUtils
import com.taptap.instantgame.capability.entities.GameInfoWrapperV2
import com.taptap.instantgame.capability.err.toErrorInfo
import com.taptap.instantgame.capability.openapis.internal.bean.WxScopeItem
import com.taptap.instantgame.capability.openapis.internal.bean.WxUserInfoResult
import com.taptap.instantgame.capability.openapis.internal.request.UserInfoRequest
import com.taptap.instantgame.net.TapHttpException
import com.taptap.instantgame.net.extentions.runAsync
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.GameInfoParcelable
import unnamed.HostBridge

internal class UserInfoButtonImpl(
    val view: View,
    val gameInfo: GameInfoParcelable,
    var withCredentials: Boolean? = null,
    var lang: String? = null
) : IUserInfoButton {

    private var tapCallback: ((Any?) -> Unit)? = null
    /**
     * Unlike tapCallback, this is kept after offTap and is invoked without switching to the main
     * dispatcher.
     */
    private var failCallback: ((Any?) -> Unit)? = null

    init {
        view.setOnClickListener {
            // With no success callback, a click skips the permission check and the request
            // entirely.
            if (tapCallback == null) return@setOnClickListener

            val context = it.context
            runAsync {

                val checkResult = HostBridge.checkPermission(
                    context,
                    GameInfoWrapperV2(gameInfo),
                    WxScopeItem.USER_INFO.str
                )
                // A non-OK permission result reports its errno and returns before any dialog is
                // shown or request is made.
                if (checkResult != CommonErrorNum.OK) {
                    failCallback?.invoke(checkResult.errno)
                    return@runAsync
                }

                //需要显示 loading弹窗，直到请求结束
                var dialog: Dialog? = null
                // The dialog is created and dismissed on the main dispatcher and is always
                // dismissed before either callback fires.
                withContext(Dispatchers.Main) {
                    dialog = DialogUtils.showLoadingDialog(context)
                }
                val result = requestUserInfo()
                withContext(Dispatchers.Main) {
                    dialog?.dismiss()
                }
                // Failures are handled in three ways: a server error whose error field is
                // "invalid_scope" becomes INTERNAL_ERROR, any other exception goes through
                // toErrorInfo, and a missing value with no exception also becomes INTERNAL_ERROR.
                if (result.isFailure || result.getOrNull() == null) {
                    val exception = result.exceptionOrNull()
                    if (exception != null) {
                        val serverError = exception as? TapHttpException.ServerError
                        if (serverError?.error?.error == "invalid_scope") {
                            failCallback?.invoke(CommonErrorNum.INTERNAL_ERROR.errno)
                            return@runAsync
                        }
                        failCallback?.invoke(
                            exception.toErrorInfo("createUserInfoButton").errorNum
                        )
                        return@runAsync
                    }
                    failCallback?.invoke(CommonErrorNum.INTERNAL_ERROR.errno)
                    return@runAsync
                }
                withContext(Dispatchers.Main) {
                    // getOrThrow cannot throw here, because every failure returned above.
                    tapCallback?.invoke(result.getOrThrow())
                }
            }
        }
    }

    override fun show() {
        view.visibility = View.VISIBLE
    }

    override fun hide() {
        view.visibility = View.GONE
    }

    override fun destroy() {
        (view.parent as? ViewGroup)?.removeView(view)
    }

    override fun onTap(success: (Any?) -> Unit, fail: (Any?) -> Unit) {
        this.tapCallback = success
        this.failCallback = fail
    }

    override fun offTap() {
        this.tapCallback = null
    }

    /**
     * compatibility defaults to false, so the scope argument is null unless a caller passes true.
     * runCatching turns any exception from the request into a failed Result.
     */
    private suspend fun requestUserInfo(compatibility: Boolean = false): Result<WxUserInfoResult> {
        return runCatching {
            val result = UserInfoRequest.getUserInfoInner(
                gameInfo.appId ?: "",
                withCredentials,
                lang,
                if (compatibility) WxScopeItem.USER_INFO.str else null
            )
            result
        }
    }
}
