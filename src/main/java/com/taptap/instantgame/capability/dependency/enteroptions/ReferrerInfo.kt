package com.taptap.instantgame.capability.dependency.enteroptions

import com.google.gson.JsonObject

/**
 * 来源应用信息
 *
 * @property appId 来源 appId
 * @property extraData 来源传入的额外数据
 */
data class ReferrerInfo(
    val appId: String?,
    val extraData: JsonObject?
)
