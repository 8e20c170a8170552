/*
 * Adapts dialog and loading requests to the host's IHostDialog and IHostLoading implementations,
 * both set together by init. Most methods call through with ?. and silently do nothing before
 * init. The generateLoadingView overloads use !! and throw instead. Callers pass callbacks typed
 * with Any? parameters and results, and each method wraps them into the lambdas the host interface
 * expects.
 */
package com.taptap.instantgame.capability.dependency.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.taptap.instantgame.capability.dependency.host.IHostDialog
import com.taptap.instantgame.capability.dependency.host.IHostLoading
import com.taptap.instantgame.capability.dependency.ui.loading.ILoadingView

object DialogUtils {
    private var dialogApi: IHostDialog? = null
    private var loadingApi: IHostLoading? = null

    fun init(dialog: IHostDialog, loading: IHostLoading) {
        dialogApi = dialog
        loadingApi = loading
    }

    fun generateLoadingView(context: Context): ILoadingView? {
        // Throws a NullPointerException if init has not run.
        return loadingApi!!.generateLoadingView(context)
    }

    /**
     * Same as the single-argument overload, with flag passed to the host unchanged.
     */
    fun generateLoadingView(context: Context, flag: Boolean): ILoadingView? {
        return loadingApi!!.generateLoadingView(context, flag)
    }

    /**
     * A null title or message becomes an empty string. Button texts stay nullable, and each
     * callback is wrapped only if present, so the host receives null for a missing one.
     */
    fun showAlertDialog(
        context: Context,
        title: CharSequence? = null,
        message: CharSequence? = null,
        positiveText: CharSequence? = null,
        onPositive: ((Any?) -> Any?)? = null,
        cancelable: Boolean = true,
        negativeText: CharSequence? = null,
        onNegative: ((Any?) -> Any?)? = null,
        neutralText: CharSequence? = null,
        onNeutral: ((Any?) -> Any?)? = null,
        style: String? = "default"
    ) {
        // Before init this returns without showing anything, and callbacks are never invoked.
        // The host's callbacks are typed; the callers' untyped ones are wrapped to fit.
        dialogApi?.showAlertDialog(
            context,
            title ?: "",
            message ?: "",
            positiveText,
            onPositive?.let { f -> { v: CharSequence -> f(v); Unit } },
            cancelable,
            negativeText,
            onNegative?.let { f -> { v: CharSequence -> f(v); Unit } },
            neutralText,
            onNeutral?.let { f -> { v: CharSequence -> f(v); Unit } },
            style
        )
    }

    fun showFullPackageDownloadDialog(
        context: Context,
        title: String?,
        subTitle: String?,
        currentTime: Long?,
        extra:Bundle?,
        confirm: (Any?) -> Any?,
    ) {
        // A null title or subtitle becomes an empty string. confirm is wrapped in a new lambda
        // that forwards the host's argument to it.
        dialogApi?.showFullPackageDownloadDialog(context, title ?: "", subTitle ?: "", currentTime, extra, { confirm(it) })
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
        onConfirm: (Any?) -> Any?,
        cancelAction: (() -> Any?)? = null,
    ) {
        // If cancelAction is null, the host receives null. Otherwise it is wrapped so that the
        // host gets a lambda returning Unit.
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
            // A dialog without a text field confirms with null text, so the parameter takes null.
            { text: String? -> onConfirm(text) },
            cancelAction?.let { f -> { f(); Unit } }
        )
    }

    fun showLoadingDialog(
        context: Context?,
        type: String = "loading",
        bubbleText: String? = null,
        title: String? = null,
        progress: Int? = null,
        timingToHide: Long = -1L
    ): Dialog? {
        // A null context returns null before the host is touched. Before init, the ?. also yields
        // null. timingToHide defaults to -1 and is passed on unchanged.
        return loadingApi?.showLoadingDialog(
            context ?: return null,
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
        onRetry: () -> Any?,
        onExit: () -> Any?,
    ) {
        // Both callbacks are wrapped in new lambdas that call the caller's functions with no
        // arguments.
        dialogApi?.showMakerErrorDialog(activity,title,content,showBtnClose,{ onRetry() },{ onExit() })
    }

    fun showPermissionDialog(
        context: Context, dialogType: DialogType, title: CharSequence,
        desc: CharSequence, onConfirm: (Any?) -> Any?, onRefuse: ((Any?) -> Any?)? = null
    ) {
        // onConfirm is forwarded with the host's argument. onRefuse, if given, is wrapped to take
        // the host's Boolean and return Unit, and it is null otherwise.
        dialogApi?.showPermissionDialog(context,dialogType,title,desc,{ onConfirm(it) },onRefuse?.let { f -> { v: Boolean -> f(v); Unit } })
    }
}
