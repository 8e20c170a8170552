/*
 * Gson-mapped openid and unionid, both nullable as received.
 */
package com.taptap.instantgame.capability.statistics.tapdb

import com.google.gson.annotations.SerializedName

data class TapDBIdentityResponse(
    @SerializedName("openid") val openid: String?,
    @SerializedName("unionid") val unionid: String?,
)
