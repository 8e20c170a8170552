/*
 * Bridges script calls for login and session checks to AuthRequest and reports each outcome back
 * to the caller. onCrossMethod sends "login" and "checkSession" to private handlers that answer
 * through a CallbackDispatcher2. Login first makes sure the host user is signed in, prompting if
 * needed, then requests a login code inside runAsync. The public checkSession, deleteSession and
 * login take Kotlin lambdas instead, run them through scope.launch, and turn every failure into
 * error number 22. All requests use the game id from page.appInfo.appId.
 */
package com.taptap.instantgame.capability.openapis

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.taptap.instantgame.capability.dependency.bean.CommonErrorNum
import com.taptap.instantgame.capability.dependency.bean.ErrorInfo
import com.taptap.instantgame.capability.dependency.utils.HostUserInfoUtils
import com.taptap.instantgame.capability.openapis.internal.bean.LoginResponseBean
import com.taptap.instantgame.capability.openapis.internal.callback.TapTapCallback
import com.taptap.instantgame.capability.openapis.internal.request.AuthRequest
import com.taptap.instantgame.net.extentions.runAsync
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import unnamed.CallbackDispatcher2
import unnamed.CrossResult
import unnamed.JsBoundObject
import unnamed.JsonBuilder
import unnamed.JsonConverter
import unnamed.RequestPayload

class WxLogin : JsBoundObject() {
    /**
     * MainScope runs on the main dispatcher, so the lambdas handed to the public methods are
     * invoked there rather than on the thread that delivers the AuthRequest callback.
     */
    val scope = MainScope()

    override fun onCrossMethod(param: RequestPayload): CrossResult {
        val handler = param.parsedResult
        // Other method names fall through and are ignored. checkSession runs only with a handler,
        // while login runs even without one and its result is then dropped. DEFAULT is returned at
        // once because results arrive later through the handler.
        when (param.method) {
            "login" -> doLogin(param.element, handler)
            "checkSession" -> if (handler != null) {
                doCheckSession(handler)
            }
            else -> {
            }
        }
        return CrossResult.DEFAULT
    }

    private fun doCheckSession(handler: CallbackDispatcher2): Job {
        return runAsync {
            AuthRequest.checkSession(
                    getInstantGameId(),
                    object : TapTapCallback<JsonObject> {
                        // Success is also sent through reportError, with error number 0 and the
                        // message generated for "checkSession" with number 0.
                        override fun onSuccess(result: JsonObject) {
                            handler.reportError(
                                    0, ErrorInfo.generateErrorMsgByErrNum("checkSession", 0)
                            )
                        }

                        override fun onFail(error: ErrorInfo) {
                            handler.reportError(error.errorNum, error.errorMsg)
                        }
                    }
            )
        }
    }

    /**
     * If the host is already signed in, callback runs synchronously. Otherwise the host login
     * prompt is shown and the page menu is dismissed once it answers. Only an explicit true counts
     * as success, so false or null reports a CANCEL error for "login".
     */
    private fun checkHostLogin(callback: () -> Unit, fail: (ErrorInfo) -> Unit) {
        if (HostUserInfoUtils.INSTANCE.isLogin) {
            callback.invoke()
        } else {
            HostUserInfoUtils.INSTANCE.requestLogin { success ->
                page.dismissMenu()
                if (success == true) {
                    callback.invoke()
                } else {
                    fail.invoke(ErrorInfo.generateErrorInfo("login", CommonErrorNum.CANCEL.errno))
                }
            }
        }
    }

    private fun doLogin(element: JsonElement?, handler: CallbackDispatcher2?) {
        // 检查host Login状态
        checkHostLogin(
                {
                    doLoginInner(element, handler)
                    return@checkHostLogin
                },
                fail@{ error ->
                    handler?.reportError(error.errorNum, error.errorMsg)
                    return@fail
                },
        )
    }

    /**
     * The timeout defaults to 0. For {"timeout": 5000} it becomes 5000L. If the key is absent, the
     * payload is not a JsonObject, or the conversion throws, it ends up as 0.
     */
    private fun doLoginInner(element: JsonElement?, handler: CallbackDispatcher2?): Job {
        return runAsync {
            var timeout: Int? = 0
            if (element is JsonObject) {
                timeout =
                        try {
                            JsonConverter.convert(element["timeout"], Int::class.javaObjectType) as Int?
                        } catch (_: Throwable) {
                            null
                        }
            }
            // Coerces a null from a failed or empty conversion back to 0 before the toLong call.
            timeout = timeout ?: 0
            AuthRequest.login(
                    getInstantGameId(),
                    timeout.toLong(),
                    object : TapTapCallback<LoginResponseBean> {
                        override fun onSuccess(result: LoginResponseBean) {
                            // A successful login returns {"code": result.code} as the payload,
                            // with a null error number and the message generated for number 0.
                            val resultJson = JsonObject()
                            resultJson.addProperty("code", result.code)
                            handler?.reportError(
                                    null,
                                    ErrorInfo.generateErrorMsgByErrNum("login", 0),
                                    JsonBuilder(resultJson)
                            )
                        }

                        override fun onFail(error: ErrorInfo) {
                            handler?.reportError(error.errorNum, error.errorMsg)
                        }
                    }
            )
        }
    }

    private fun getInstantGameId(): String {
        // A null appId becomes an empty string, so requests still go out without an id.
        return page.appInfo.appId ?: ""
    }

    fun checkSession(instantGameId: String,
                     success: () -> Unit,
                     fail: (Int, String) -> Unit,
                     complete: () -> Unit): Job {
        return runAsync() {
            AuthRequest.checkSession(instantGameId,
                    object : TapTapCallback<JsonObject> {
                        override fun onSuccess(result: JsonObject) {
                            // Each outcome runs complete right after success or fail in the same
                            // coroutine, so complete always follows the result callback.
                            scope.launch {
                                success.invoke()
                                complete.invoke()
                            }
                        }

                        override fun onFail(exception: ErrorInfo) {
                            scope.launch {
                                // Any failure is given the fixed number 22, and the message embeds
                                // the ErrorInfo's string form.
                                fail.invoke(22, "checkSession:error $exception")
                                complete.invoke()
                            }
                        }
                    }

            );
        };
    }

    /**
     * Unlike checkSession, this takes no complete callback, so only success or fail is invoked.
     */
    fun deleteSession(instantGameId: String,
                      success: () -> Unit,
                      fail: (Int, String) -> Unit,): Job {
        return runAsync() {
            AuthRequest.deleteSession(instantGameId,
                    object : TapTapCallback<JsonObject> {
                        override fun onSuccess(result: JsonObject) {
                            scope.launch {
                                success.invoke()
                            }
                        }

                        override fun onFail(exception: ErrorInfo) {
                            scope.launch {
                                fail.invoke(22, "deleteSession:error $exception")
                            }
                        }
                    }

            )
        }
    }

    fun login(instantGameId: String,
              timeout: Long,
              success: (Any?) -> Unit,
              fail: (Int, String) -> Unit): Job {
        return runAsync() {
            AuthRequest.login(instantGameId,
                    timeout,
                    object : TapTapCallback<LoginResponseBean> {
                        override fun onSuccess(result: LoginResponseBean) {
                            scope.launch {
                                // Only the login code from the response reaches success.
                                success.invoke(result.code)
                            }
                        }

                        override fun onFail(exception: ErrorInfo) {
                            scope.launch {
                                // The error details are discarded. Callers get number 22 and the
                                // fixed text "login:error" for every failure.
                                fail.invoke(22, "login:error")
                            }
                        }
                    }

            )
        }
    }
}
