/*
 * Forwards snack bar, notification, toast and coach-mark requests to an IBaseUI that the host
 * supplies through init. Until init runs, every call does nothing, and a later init replaces the
 * earlier api for all callers.
 */
package com.taptap.instantgame.capability.dependency.utils

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import com.taptap.instantgame.capability.dependency.host.IBaseUI

object BaseUIUtils {
    private var baseUIApi: IBaseUI? = null

    fun init(api: IBaseUI) {
        baseUIApi = api
    }

    fun showSnackBar(
        context: Context,
        message: String,
        action: String?,
        onClick: (() -> Any?)?
    ) {
        baseUIApi?.showSnackBar(context, message, action, onClick)
    }

    /**
     * The arguments go to the host in declaration order. icon defaults to null and isSwitch to
     * true.
     */
    fun showNotification(
        context: Context,
        icon: Drawable? = null,
        title: String,
        message: String,
        linkText: String?,
        linkAction: (() -> Any?)?,
        circularIcon: Int?,
        backgroundColor: Int?,
        isSwitch: Boolean = true,
        closeAction: (() -> Any?)?
    ) {
        baseUIApi?.showNotification(
            context,
            icon,
            title,
            message,
            linkText,
            linkAction,
            circularIcon,
            backgroundColor,
            isSwitch,
            closeAction
        )
    }

    fun showToast(context: Context, message: String) {
        baseUIApi?.showToast(context, message)
    }

    /**
     * arrow defaults to "bottom" and is passed on unchanged, including an explicit null.
     */
    fun showCoachMsg(
        context: Context,
        rect: Rect,
        message: String,
        senderId: Int?,
        arrow: String? = "bottom"
    ) {
        baseUIApi?.showCoachMsg(context, rect, message, senderId, arrow)
    }
}
