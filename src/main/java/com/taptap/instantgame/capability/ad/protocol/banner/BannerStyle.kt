/*
 * Describes a banner's position and size as nullable integers, and can build a copy in which only
 * positive values are passed through toPixels.
 */
package com.taptap.instantgame.capability.ad.protocol.banner

import unnamed.ApiMarker
import unnamed.toPixels

@ApiMarker
data class BannerStyle(
    val left: Int?,
    val top: Int?,
    val width: Int? = -1,
    val height: Int? = -2
) {
    /**
     * Returns a new instance: null, zero and negative values, such as the defaults -1 and -2, are
     * copied unchanged.
     */
    fun convertToPixel(): BannerStyle {
        return BannerStyle(
            left = if (left != null && left > 0) left.toPixels() else left,
            top = if (top != null && top > 0) top.toPixels() else top,
            width = if (width != null && width > 0) width.toPixels() else width,
            height = if (height != null && height > 0) height.toPixels() else height
        )
    }
}
