/*
 * Declares the UI primitives the host must supply: a coach tip anchored to a Rect, a system
 * notification with optional action and dismiss callbacks, a toast, and a snackbar with an
 * optional action.
 */
package com.taptap.instantgame.capability.dependency.host

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable

interface IBaseUI {
    fun showCoachMsg(
        context: Context,
        anchor: Rect,
        title: String,
        step: Int?,
        tip: String?
    )

    /**
     * id, requestCode, actionText and both callbacks may be null; isAutoCancel is the only
     * parameter with a default, true.
     */
    fun showNotification(
        context: Context,
        icon: Drawable?,
        title: String,
        content: String,
        actionText: String?,
        onAction: (() -> Any?)?,
        id: Int?,
        requestCode: Int?,
        isAutoCancel: Boolean = true,
        onDismiss: (() -> Any?)?
    )
    fun showToast(context: Context, text: String)
    fun showSnackBar(context: Context, message: String, actionText: String?, onAction: (() -> Any?)?)
}
