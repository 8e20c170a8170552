package com.taptap.instantgame.capability.dependency.host

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.taptap.instantgame.capability.dependency.utils.DialogType
import com.taptap.lite.R

/**
 * showCommonDialog defaults isCancelable to false, while showAlertDialog defaults it to true. In
 * showMakerErrorDialog the String passed to onConfirm is ignored in both branches.
 */
interface IHostDialog {
    /**
     * 显示提示框弹窗
     * @param context 上下文
     * @param title 标题
     * @param message 内容
     * @param positiveText 确认按钮文案
     * @param onPositive 点击确认
     * @param isCancelable 是否可以点击背景关闭
     * @param negativeText 取消按钮文案
     * @param onNegative 点击取消
     * @param neutralText 中间按钮文案
     * @param onNeutral 点击中间按钮
     * @param tag 弹窗tag
     */
    fun showAlertDialog(
        context: Context,
        title: CharSequence,
        message: CharSequence,
        positiveText: CharSequence? = null,
        onPositive: ((CharSequence) -> Unit)? = null,
        isCancelable: Boolean = true,
        negativeText: CharSequence? = null,
        onNegative: ((CharSequence) -> Unit)? = null,
        neutralText: CharSequence? = null,
        onNeutral: ((CharSequence) -> Unit)? = null,
        tag: String? = null
    )

    /**
     * 显示权限提示弹窗
     * @param context 上下文
     * @param type 弹窗类型
     * @param title 标题
     * @param message 内容
     * @param onConfirm 点击确认
     * @param onCancel 点击取消
     */
    fun showPermissionDialog(
        context: Context,
        type: DialogType,
        title: CharSequence,
        message: CharSequence,
        onConfirm: (Boolean) -> Unit,
        onCancel: ((Boolean) -> Unit)? = null
    )

    /**
     * 显示完整包下载提示弹窗
     */
    fun showFullPackageDownloadDialog(
        context: Context,
        title: String,
        message: String,
        time: Long?,
        extras: Bundle?,
        callback: (Boolean) -> Unit,
    )

    /**
     * 推荐使用 showMakerErrorDialog
     */
    fun showCommonDialog(
        activity: Activity,
        title: String,
        content: String,
        isCancelable: Boolean = false,
        hint: String = "",
        isConfirmVisible: Boolean = true,
        confirmText: String,
        subtitle: String = "",
        secondaryText: String,
        footer: String = "",
        onConfirm: (String) -> Unit,
        onSecondary: (() -> Unit)? = null,
    )

    /**
     * 游戏运行过程中，出现不可预期的错误，显示该 Dialog
     * @param title 标题
     * @param content 内容
     * @param showRetry 是否展示「重试」与「退出」按钮，false为用户不能重试，只能退出
     * @param onRetry 用户点击「重试」按钮后触发
     * @param onExit 用户点击「退出」或「确定」按钮
     */
    fun showMakerErrorDialog(
        activity: Activity,
        title: String,
        content: String,
        showRetry: Boolean,
        onRetry: () -> Unit,
        onExit: () -> Unit,
    ) {
        // With retry, the confirm button triggers onRetry and the secondary button triggers
        // onExit.
        if (showRetry) {
            showCommonDialog(
                activity = activity,
                title = title,
                content = content,
                confirmText = activity.getString(R.string.ig_maker_retry),
                secondaryText = activity.getString(R.string.ig_maker_exit_game),
                onConfirm = { onRetry.invoke() },
                onSecondary = onExit
            )
        } else {
            // Without retry, only the confirm button is shown; secondaryText is empty, onSecondary
            // stays null and the confirm callback routes to onExit.
            showCommonDialog(
                activity = activity,
                title = title,
                content = content,
                isConfirmVisible = true,
                confirmText = activity.getString(R.string.ig_maker_confirm),
                secondaryText = "",
                onConfirm = { onExit.invoke() }
            )
        }

    }

}
