package com.taptap.instantgame.capability.openapis.internal.bean

import com.google.gson.annotations.SerializedName

/**
 * The user API's answer to getUserInfo (/user/v1/tapsdk-encrypted-user), handed to the game as
 * it came. The encrypted fields are present only when credentials were asked for.
 */
data class WxUserInfoResult(
    @SerializedName("userInfo")
    val userInfo: UserInfo? = null,
    @SerializedName("rawData")
    val rawData: String? = null,
    @SerializedName("signature")
    val signature: String? = null,
    @SerializedName("encryptedData")
    val encryptedData: String? = null,
    @SerializedName("iv")
    val iv: String? = null,
) {
    data class UserInfo(
        @SerializedName("nickName")
        val nickName: String? = null,
        @SerializedName("avatarUrl")
        val avatarUrl: String? = null,
    )
}
