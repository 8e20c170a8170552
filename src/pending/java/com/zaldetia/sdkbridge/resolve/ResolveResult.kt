package com.zaldetia.sdkbridge.resolve

import androidx.annotation.Keep
import com.zaldetia.sdkbridge.ResultObject
import com.zaldetia.sdkbridge.utils.BridgeJsonUtil

@Keep
data class ResolveResult(
    var disposed: Boolean,
    var nativeHandle: Long,
    var jsHandle: Long,
    var className: String?,
) {

    companion object {

        fun obtainResult(
            index: Int,
            result: ResultObject
        ): ResolveResult? {
            // When argsArray is null, null goes to fromJson.
            val jsonInfo = result.argsArray?.get(index)?.asJsonObject?.toString()
            return BridgeJsonUtil.INSTANCE.fromJson(jsonInfo, ResolveResult::class.java)
        }

    }

}
