/*
 * Declares a factory that returns IBannerAd from a unit id, an optional refresh interval and a
 * style.
 */
package com.taptap.instantgame.capability.ad.protocol.banner

interface ICreateBannerAd {

    fun createBannerAd(
        adUnitId: String,
        refreshInterval: Long? = null,
        style: BannerStyle
    ): IBannerAd

}
