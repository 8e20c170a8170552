/*
 * Carries the channel name read from the first argument of a result.
 */
package com.zaldetia.sdkbridge.shared

import androidx.annotation.Keep
import com.zaldetia.sdkbridge.ResultObject

@Keep
data class SharedMessageResult(
    var channel: String?,
) {

    companion object {

        fun obtain(result: ResultObject): SharedMessageResult {
            var channel: String? = null
            // Any failure while reading, such as a missing element, a non-object, or a non-string
            // channel, is printed and leaves channel null. So obtain returns an object even on bad
            // input.
            try {
                channel = result.argsArray
                    ?.get(0)
                    ?.asJsonObject
                    ?.get("channel")
                    ?.asString
            } catch (th: Throwable) {
                th.printStackTrace()
            }
            return SharedMessageResult(channel)
        }

    }
}
