/*
 * Pairs each share target with the icon drawable and label string for its entry, plus an optional
 * badge string. Icons come from this module's resources and labels from the com.taptap.lite
 * resources. Callers look entries up by ShareType.
 */
package com.taptap.instantgame.capability.share

import com.taptap.instantgame.capability.dependency.share.ShareType
import com.taptap.instantgame.capability.openapis.R

object TapShareConfig {
    /**
     * mapOf keeps insertion order, so iterating this map yields the targets in the order listed
     * here. A ShareType with no entry, which none of these eight lines rules out, gets null from a
     * lookup.
     */
    val sharePlatform: Map<ShareType, Config> = mapOf(
        ShareType.WEIXIN to Config(
            iconRes = R.drawable.ig_icon_share_new_wechat,
            labelRes = com.taptap.lite.R.string.ig_share_weixin,
            badgeRes = com.taptap.lite.R.string.ig_share_badge_recommended,
        ),
        ShareType.QQ to Config(
            iconRes = R.drawable.ig_icon_share_new_qq,
            labelRes = com.taptap.lite.R.string.ig_share_qq
        ),
        ShareType.WEIXIN_CIRCLE to Config(
            iconRes = R.drawable.ig_icon_share_new_wechat_circle,
            labelRes = com.taptap.lite.R.string.ig_share_weixin_circle
        ),
        ShareType.QZONE to Config(
            iconRes = R.drawable.ig_icon_share_new_qzone,
            labelRes = com.taptap.lite.R.string.ig_share_qzone
        ),
        ShareType.WEIBO to Config(
            iconRes = R.drawable.ig_icon_share_new_weibo,
            labelRes = com.taptap.lite.R.string.ig_share_weibo
        ),
        ShareType.SHARE_FRIEND to Config(
            iconRes = R.drawable.ig_icon_share_new_friend,
            labelRes = com.taptap.lite.R.string.ig_share_new_friend
        ),
        ShareType.SYSTEM to Config(
            iconRes = R.drawable.ig_icon_share_new_more,
            labelRes = com.taptap.lite.R.string.ig_more
        ),
        ShareType.COPY_LINK to Config(
            iconRes = R.drawable.ig_icon_share_copy_link,
            labelRes = com.taptap.lite.R.string.ig_copy_link
        ),
    )

    /**
     * badgeRes defaults to null, and every entry above keeps that default except WEIXIN.
     */
    data class Config(
        val iconRes: Int,
        val labelRes: Int,
        val badgeRes: Int? = null,
    )
}
