/*
 * Records how a mini game was launched: a scene number plus an optional query map, share ticket,
 * referrer, chat type and API category, serialized with Gson.
 */
package com.taptap.instantgame.capability.openapis.internal.bean

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.taptap.instantgame.capability.dependency.enteroptions.ReferrerInfo

data class WxLaunchBean(
    @Expose @SerializedName("scene") val scene: Int,
    @Expose @SerializedName("query") val query: Map<String, String>? = null,
    @Expose @SerializedName("shareTicket") val shareTicket: String? = null,
    @Expose @SerializedName("referrerInfo") val referrerInfo: ReferrerInfo? = null,
    @Expose @SerializedName("chatType") val chatType: Int? = null,
    @Expose @SerializedName("apiCategory") val apiCategory: String? = null
)
