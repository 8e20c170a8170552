package com.taptap.instantgame.capability.utils

import com.taptap.instantgame.capability.dependency.bean.CommonErrorNum
import com.taptap.instantgame.capability.dependency.bean.ErrorInfo
import unnamed.CallbackDispatcher2
import unnamed.CrossResult
import unnamed.JsonBuilder

/**
 * Success goes through reportError with a null error and the OK errno, so callers get the same
 * message shape as failures.
 */
fun CallbackDispatcher2.success(
    method: String,
    result: CrossResult? = null
) {
    this.reportError(
        null,
        ErrorInfo.generateErrorMsgByErrNum(
            methodName = method,
            errorNum = CommonErrorNum.OK.errno
        ),
        // Only an object result carries data back; the message is added to it.
        result as? JsonBuilder
    )
}
