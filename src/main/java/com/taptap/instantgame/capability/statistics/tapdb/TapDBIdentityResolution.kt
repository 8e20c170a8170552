/*
 * Picks the openid for reporting, or null when lifecycle and facade user ids disagree.
 */
package com.taptap.instantgame.capability.statistics.tapdb

object TapDBIdentityResolution {
    fun resolve(
        authorizedIdentity: TapDBIdentityResponse?,
        authorizedUserId: String?,
        lifecycleUserId: String? = null,
        facadeUserId: String? = lifecycleUserId,
    ): String? {
        if (lifecycleUserId != facadeUserId) return null
        return authorizedIdentity?.let { TapDBIdentityKt.toIdentity(it) }?.openid
    }
}
