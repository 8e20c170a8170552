/*
 * Declares how a rewarded video ad is created from an ad unit id and an optional config flag.
 */
package com.taptap.instantgame.capability.ad.protocol.rewarded

/**
 * 广告创建接口
 */
interface ICreateRewardedVideoAd {
    /**
     * [adUnitId] 广告单元 id
     * [adConfig]  广告配置
     * [adConfigExtra]额外广告配置
     */
    fun createRewardedVideoAd(adUnitId: String, adConfig: Boolean? = false): IRewardedVideoAd

    /**
     * By default this drops adConfigExtra and calls the two-argument overload.
     */
    fun createRewardedVideoAd(adUnitId: String, adConfig: Boolean?, adConfigExtra: String?): IRewardedVideoAd {
        return createRewardedVideoAd(adUnitId, adConfig)
    }
}
