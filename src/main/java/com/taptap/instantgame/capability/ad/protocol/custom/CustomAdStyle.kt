/*
 * Describes a custom ad's position, width and fixed flag, and can build a copy whose positive
 * numbers are passed through toPixels.
 */
package com.taptap.instantgame.capability.ad.protocol.custom

import unnamed.ApiMarker
import unnamed.toPixels

@ApiMarker
data class CustomAdStyle(
    val left: Int?,
    val top: Int?,
    val width: Int? = -1,
    val fixed: Boolean? = false
) {
    /**
     * The fixed flag is copied untouched, and null or non-positive numbers, such as the width
     * default -1, stay as given.
     */
    fun convertToPixel(): CustomAdStyle {
        return CustomAdStyle(
            left = if (left != null && left > 0) left.toPixels() else left,
            top = if (top != null && top > 0) top.toPixels() else top,
            width = if (width != null && width > 0) width.toPixels() else width,
            fixed
        )
    }
}
