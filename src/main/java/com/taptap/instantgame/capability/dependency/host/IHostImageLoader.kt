/*
 * Host contract for image loading: one overload hands a String result to a callback, and the other
 * loads straight into an ImageView with placeholder, circle or corner-radius options.
 */
package com.taptap.instantgame.capability.dependency.host

import android.content.Context
import android.widget.ImageView
import androidx.annotation.DrawableRes

interface IHostImageLoader {
    fun loadImage(
        context: Context,
        url: String,
        callback: (String) -> Unit,
        isCircle: Boolean = false
    )

    fun loadImage(
        view: ImageView,
        url: String,
        @DrawableRes
        placeHolder: Int = 0,
        isCircle: Boolean = false,
        cornerRadius: Int? = null
    )

}
