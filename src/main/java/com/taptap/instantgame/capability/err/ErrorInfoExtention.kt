/*
 * Maps a thrown error to the ErrorInfo that a JSAPI method reports, preferring codes the server
 * supplied over generic fallbacks; methodName is passed through to build the message.
 */
package com.taptap.instantgame.capability.err

import com.taptap.instantgame.capability.dependency.bean.CommonErrorNum
import com.taptap.instantgame.capability.dependency.bean.ErrorInfo
import com.taptap.instantgame.capability.dependency.bean.NetworkErrorCode
import com.taptap.instantgame.net.TapHttpException

/**
 * 将网络异常转换为 JSAPI 可识别的错误码与文案
 */
fun Throwable.toErrorInfo(methodName: String): ErrorInfo {
  return when (this) {
    is TapHttpException.ServerError -> {
      // A numeric jsapiErrcode wins: it becomes errorCode and shapes the message, while errorNum
      // stays the generic server-system value; a missing or non-numeric string is skipped.
      val jsapiErrcode =
        this.error.errorMetadata?.jsapiErrcode?.toIntOrNull()
      if (jsapiErrcode != null) {
        return ErrorInfo(
            errorMsg = ErrorInfo.generateErrorMsgByErrCode(methodName, jsapiErrcode),
            errorNum = CommonErrorNum.SERVER_SYSTEM_ERROR.errno,
            errorCode = jsapiErrcode
        )
      }

      // Checked only when no usable jsapiErrcode exists; a numeric jsapiErrno is expanded into a
      // full ErrorInfo by the shared generator.
      val jsapiErrno = this.error.errorMetadata?.jsapiErrno?.toIntOrNull()
      if (jsapiErrno != null) {
        return ErrorInfo.generateErrorInfo(methodName, jsapiErrno)
      }
      val code = this.error.code
      val msg = this.error.msg
      when {
        // A positive server code fills both numeric fields, e.g. code 4001 gives ErrorInfo(msg,
        // 4001, 4001); zero, negative or null codes fall through to the message check.
        code != null && code > 0 -> ErrorInfo(msg ?: CommonErrorNum.SERVER_SYSTEM_ERROR.errMsg, code, code)
        !msg.isNullOrEmpty() -> ErrorInfo(msg, code ?: CommonErrorNum.SERVER_SYSTEM_ERROR.errno, code?:CommonErrorNum.SERVER_SYSTEM_ERROR.errno)
        else -> ErrorInfo.generateErrorInfo(methodName, CommonErrorNum.SERVER_SYSTEM_ERROR.errno)
      }
    }

    is TapHttpException.NoServerError -> {
      ErrorInfo.generateErrorInfo(methodName, NetworkErrorCode.REQUEST_SYSTEM_ERROR.errno)
    }

    is TapHttpException.ParseDataError -> {
      ErrorInfo.generateErrorInfo(methodName, NetworkErrorCode.NETWORK_LOGIC_ERROR.errno)
    }

    else -> ErrorInfo.generateErrorInfo(methodName, CommonErrorNum.INTERNAL_ERROR.errno)
  }
}
