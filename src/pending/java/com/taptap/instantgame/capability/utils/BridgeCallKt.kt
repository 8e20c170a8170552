package com.taptap.instantgame.capability.utils

import com.taptap.instantgame.capability.dependency.bean.CommonErrorNum
import com.taptap.instantgame.capability.dependency.bean.ErrorInfo

/**
 * Success goes through reportError with a null error and the OK errno, so callers get the same
 * message shape as failures.
 */
fun CallbackDispatcher2.success(
    method: String,
    build: (JsonBuilder.() -> Unit)? = null
) {
    this.reportError(
        null,
        ErrorInfo.generateErrorMsgByErrNum(
            methodName = method,
            errNum = CommonErrorNum.OK.errno
        ),
        build
    )
}
