package com.taptap.instantgame.capability.dependency.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.taptap.instantgame.capability.dependency.host.IHostDialog
import com.taptap.instantgame.capability.dependency.host.IHostLoading
import com.taptap.instantgame.capability.dependency.ui.loading.ILoadingView

/**
 * Forwards dialogs and loading views to host implementations given to init.
 */
object DialogUtils {
    private var dialogApi: IHostDialog? = null
    private var loadingApi: IHostLoading? = null

    /**
     * Both hosts are replaced together; a later call overrides the earlier pair.
     */
    fun init(dialog: IHostDialog, loading: IHostLoading) {
        dialogApi = dialog
        loadingApi = loading
    }

    /**
     * Requires init first; before that this throws NullPointerException, unlike the other methods,
     * which silently do nothing.
     */
    fun generateLoadingView(context: Context): ILoadingView? {
        return loadingApi!!.generateLoadingView(context)
    }

    fun generateLoadingView(context: Context, flag: Boolean): ILoadingView? {
        // Same precondition as the overload without flag.
        return loadingApi!!.generateLoadingView(context, flag)
    }

    fun showAlertDialog(
        context: Context,
        title: CharSequence? = null,
        message: CharSequence? = null,
        positiveText: CharSequence? = null,
        onPositive: ((CharSequence) -> Unit)? = null,
        cancelable: Boolean = true,
        negativeText: CharSequence? = null,
        onNegative: ((CharSequence) -> Unit)? = null,
        neutralText: CharSequence? = null,
        onNeutral: ((CharSequence) -> Unit)? = null,
        style: String? = "default"
    ) {
        // Before init this returns without showing anything, and callbacks are never invoked.
        dialogApi?.showAlertDialog(
            context,
            title ?: "",
            message ?: "",
            positiveText,
            onPositive,
            cancelable,
            negativeText,
            onNegative,
            neutralText,
            onNeutral,
            style
        )
    }

    fun showFullPackageDownloadDialog(
        context: Context,
        title: String?,
        subTitle: String?,
        currentTime: Long?,
        extra:Bundle?,
        confirm: (Boolean) -> Unit,
    ) {
        dialogApi?.showFullPackageDownloadDialog(context, title ?: "", subTitle ?: "", currentTime, extra, confirm)
    }


    fun showCommonDialog(
        activity: Activity,
        title: String,
        content: String,
        isEdit: Boolean = false,
        placeholderText: String = "",
        hasCancel: Boolean = true,
        confirmText: String,
        confirmColor: String = "",
        cancelText: String,
        cancelColor: String = "",
        onConfirm: (String) -> Unit,
        cancelAction: (() -> Unit)? = null,
    ) {
        dialogApi?.showCommonDialog(
            activity,
            title,
            content,
            isEdit,
            placeholderText,
            hasCancel,
            confirmText,
            confirmColor,
            cancelText,
            cancelColor,
            onConfirm,
            cancelAction
        )
    }

    fun showLoadingDialog(
        context: Context,
        type: String = "loading",
        bubbleText: String? = null,
        title: String? = null,
        progress: Int? = null,
        timingToHide: Long = -1L
    ): Dialog? {
        // Returns null before init, or when the host returns none.
        return loadingApi?.showLoadingDialog(
            context,
            type,
            bubbleText,
            title,
            progress,
            timingToHide
        )
    }

    fun showMakerErrorDialog(
        activity: Activity,
        title: String,
        content: String,
        showBtnClose: Boolean,
        onRetry: () -> Unit,
        onExit: () -> Unit,
    ) {
        dialogApi?.showMakerErrorDialog(activity,title,content,showBtnClose,onRetry,onExit)
    }

    fun showPermissionDialog(
        context: Context, dialogType: DialogType, title: CharSequence,
        desc: CharSequence, onConfirm: (Boolean) -> Unit, onRefuse: ((Boolean) -> Unit)? = null
    ) {
        // Like the other dialog calls, skipped entirely when no host is set.
        dialogApi?.showPermissionDialog(context,dialogType,title,desc,onConfirm,onRefuse)
    }
}
