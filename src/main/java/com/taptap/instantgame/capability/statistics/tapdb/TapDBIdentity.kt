/*
 * Holds the openid and optional unionid of a resolved identity.
 */
package com.taptap.instantgame.capability.statistics.tapdb

data class TapDBIdentity(
    val openid: String,
    val unionid: String?,
)
