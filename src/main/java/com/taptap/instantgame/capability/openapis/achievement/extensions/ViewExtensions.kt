@file:JvmName("UIExtKt")

package com.taptap.instantgame.capability.openapis.achievement.extensions

import android.content.res.Resources
import android.view.View

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

/** A length in dp as whole pixels of the screen's density, rounded to the nearest. */
fun Float.toPx(): Int = (this * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

val View.isVisible: Boolean
    get() = visibility == View.VISIBLE
