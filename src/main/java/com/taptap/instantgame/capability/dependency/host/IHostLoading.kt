package com.taptap.instantgame.capability.dependency.host

import android.app.Dialog
import android.content.Context
import androidx.annotation.DrawableRes
import com.taptap.instantgame.capability.dependency.ui.loading.ILoadingView

/**
 * showLoadingDialog defaults title to "loading", tip, subtitle and icon to null, and timeout to
 * -1L.
 */
interface IHostLoading {
    /**
     * 生成进度 View
     */
    fun generateLoadingView(context: Context): ILoadingView

    /**
     * The default ignores isWhiteStyle and delegates to the single-argument overload, so hosts
     * without a white style need not override it.
     */
    fun generateLoadingView(context: Context, isWhiteStyle: Boolean): ILoadingView = generateLoadingView(context)

    /**
     * 显示loading dialog
     * @param context context
     * @param title 大标题
     * @param tip 小描述
     * @param icon loading 的icon
     */
    fun showLoadingDialog(
        context: Context,
        title: String = "loading",
        tip: String? = null,
        subtitle: String? = null,
        @DrawableRes icon: Int? = null,
        timeout: Long = -1L
    ): Dialog
}
