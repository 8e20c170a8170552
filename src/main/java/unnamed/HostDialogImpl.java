/*
 * Implements the SDK's host dialog hooks by building one task object per request and handing it to
 * DialogHost.post. The common and permission dialogs share an AtomicBoolean between their cancel
 * callback and the posted task, and they fire that cancel path at once when they cannot show. The
 * alert simply returns in that case, and the full-package download request is answered with false
 * and no UI. showMakerErrorDialog builds its labels from string resources and forwards to
 * showCommonDialog.
 */
package unnamed;

import kotlin.Result;

import kotlin.jvm.internal.Intrinsics;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import com.taptap.instantgame.capability.dependency.host.IHostDialog;
import com.taptap.instantgame.capability.dependency.utils.DialogType;
import com.taptap.lite.R;

import java.util.concurrent.atomic.AtomicBoolean;
import kotlin.text.StringsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * SDK IHostDialog 的宿主实现
 * 对话框仅在主进程中经 DialogHost 展示
 */
public final class HostDialogImpl implements IHostDialog {

    /**
     * Shared instance; the class keeps no per-call fields, so each dialog's state lives only in
     * the objects built inside its call.
     */
    public static final HostDialogImpl INSTANCE = new HostDialogImpl();

    // 解析以 # 开头的颜色字符串，失败时返回 null
    public static Integer parseColorOrNull(String color) {
        // Only '#'-prefixed strings reach Color.parseColor, so a named color such as 'red' gives
        // null. '#FF0000' gives the packed int, and a malformed value like '#GG' throws inside the
        // try and also gives null.
        Object result;
        try {
            if (!StringsKt.startsWith(color, "#", false)) {
                color = null;
            }
            if (color != null) {
                result = Color.parseColor(color);
            } else {
                result = null;
            }
        } catch (Throwable t) {
            result = ResultKt.createFailure(t);
        }
        return (Integer) (!(result instanceof Result.Failure) ? result : null);
    }

    // =====================================================================
    // showCommonDialog
    // =====================================================================

    @Override
    public void showCommonDialog(
            Activity activity,
            String title,
            String content,
            boolean isEdit,
            String placeholderText,
            boolean showBack,
            String confirmText,
            String confirmColor,
            String cancelText,
            String cancelColor,
            Function1 onConfirm,
            Function0 onCancel
    ) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(content, "content");
        Intrinsics.checkNotNullParameter(placeholderText, "placeholderText");
        Intrinsics.checkNotNullParameter(confirmText, "confirmText");
        Intrinsics.checkNotNullParameter(confirmColor, "confirmColor");
        Intrinsics.checkNotNullParameter(cancelText, "cancelText");
        Intrinsics.checkNotNullParameter(cancelColor, "cancelColor");
        Intrinsics.checkNotNullParameter(onConfirm, "onConfirm");

        // The same flag object goes to both the cancel wrapper and the posted DialogInvoker, so
        // they work with one shared state.
        AtomicBoolean finished = new AtomicBoolean(false);
        AdDispatch markFinishedAndNotifyCancel = new AdDispatch(17, finished, onCancel);

        // 非主进程直接走取消
        if (!DialogHost.isMainProcess) {
            Log.d("NshGame", "sdk_dialog_skipped:common_main_process");
            // Runs on the caller's thread before returning, so the SDK gets its cancel without any
            // dialog being built.
            markFinishedAndNotifyCancel.invoke();
            return;
        }

        // Confirm and cancel colors are passed on as raw strings; after posting, the outcome
        // reaches the SDK only through onConfirm and the cancel wrapper.
        DialogHost.post(new DialogInvoker(
                isEdit,
                activity,
                title,
                content,
                showBack,
                confirmText,
                cancelText,
                placeholderText,
                finished,
                onConfirm,
                markFinishedAndNotifyCancel,
                confirmColor,
                cancelColor
        ));
    }

    @Override
    public void showFullPackageDownloadDialog(
            Context context,
            String fileSizeStr,
            String paramStr,
            Long alreadyDownloadBytes,
            Bundle bundle, Function1 confirm
    ) {
        // Never shows UI: confirm is invoked at once with false, and the size, progress and bundle
        // arguments are ignored.
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(confirm, "confirm");
        Log.d("NshGame", "sdk_dialog_suppressed:full_package_download");
        confirm.invoke(Boolean.valueOf(false));
    }

    // =====================================================================
    // showMakerErrorDialog
    // =====================================================================

    @Override
    public void showMakerErrorDialog(
            Activity activity,
            String title,
            String content,
            boolean showBack,
            Function0 onRetry,
            Function0 onExit
    ) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(content, "content");
        Intrinsics.checkNotNullParameter(onRetry, "onRetry");
        Intrinsics.checkNotNullParameter(onExit, "onExit");

        // The retry label is used when showBack is true and the plain confirm label otherwise; the
        // exit label always fills the cancel slot.
        String confirmText = activity.getString(
                showBack ? R.string.ig_maker_retry : R.string.ig_maker_confirm
        );
        Intrinsics.checkNotNullExpressionValue(confirmText, "getString(...)");

        // Empty strings fill the placeholder and both colors because showCommonDialog null-checks
        // them. onExit serves directly as the cancel callback and, together with onRetry and
        // showBack, inside the ServiceInvoker used as onConfirm.
        String exitText = activity.getString(R.string.ig_maker_exit_game);
        Intrinsics.checkNotNullExpressionValue(exitText, "getString(...)");

        // 转发到 showCommonDialog
        this.showCommonDialog(
                activity,
                title,
                content,
                false,       // 不可编辑
                "",          // 无提示
                showBack,
                confirmText,
                "",          // confirmColor
                exitText,
                "",          // cancelColor
                new ServiceInvoker(showBack, onRetry, onExit),
                onExit
        );
    }

    // =====================================================================
    // showAlertDialog
    // =====================================================================

    @Override
    public void showAlertDialog(
            Context context,
            CharSequence title,
            CharSequence content,
            CharSequence confirmText,
            Function1 onConfirm,
            boolean showCancel,
            CharSequence cancelText,
            Function1 onCancel,
            CharSequence link,
            Function1 onLinkClick,
            String checkTitle
    ) {
        Intrinsics.checkNotNullParameter(context, "context");

        // 非主进程不执行
        if (!DialogHost.isMainProcess) {
            // Unlike the common and permission dialogs, no callback fires when the alert is
            // skipped, so the SDK hears nothing back.
            Log.d("NshGame", "sdk_dialog_skipped:alert_main_process");
            return;
        }

        // The posted task needs an Activity; when findActivity yields null the alert is dropped,
        // again with no callback.
        Activity activity = DialogHost.findActivity(context);
        if (activity == null) {
            Log.w("NshGame", "sdk_dialog_skipped:alert_no_activity");
            return;
        }

        DialogHost.post(new AlertDialogTask(
                activity,
                title,
                content,
                showCancel,
                confirmText,
                cancelText,
                onCancel,
                link,
                onConfirm,
                onLinkClick
        ));
    }

    // =====================================================================
    // showPermissionDialog
    // =====================================================================

    @Override
    public void showPermissionDialog(
            Context context,
            DialogType dialogType,
            CharSequence title,
            CharSequence message,
            Function1 onConfirm,
            Function1 onCancel
    ) {
        // noop is the argument given to the cancel wrapper on the skip paths, where no real dialog
        // exists.
        NoOpDialog noop = NoOpDialog.INSTANCE;
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(dialogType, "dialogType");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(message, "message");
        Intrinsics.checkNotNullParameter(onConfirm, "onConfirm");

        // notified is shared by onceCancel and the posted PermissionDialogTask, so both work with
        // the same flag.
        AtomicBoolean notified = new AtomicBoolean(false);
        OnceDialogCallback onceCancel = new OnceDialogCallback(notified, onCancel, 0);

        // 非主进程直接走取消
        if (!DialogHost.isMainProcess) {
            Log.d("NshGame", "sdk_dialog_skipped:permission_main_process");
            onceCancel.invoke(noop);
            return;
        }

        Activity activity = DialogHost.findActivity(context);
        if (activity == null) {
            Log.w("NshGame", "sdk_dialog_skipped:permission_no_activity");
            onceCancel.invoke(noop);
            return;
        }

        // 提取权限提示和复选框回调
        DialogType.ScopePrivacyTips scopePrivacyTips = null;
        Function1 onCheckChanged = null;

        // Only ScopeAndPrivacy dialogs carry privacy tips and a check callback; for any other type
        // both reach PermissionDialogTask as null.
        if (dialogType instanceof DialogType.ScopeAndPrivacy) {
            DialogType.ScopeAndPrivacy scopeAndPrivacy = (DialogType.ScopeAndPrivacy) dialogType;
            scopePrivacyTips = scopeAndPrivacy.getScopePrivacyTips();
            onCheckChanged = scopeAndPrivacy.getOnCheck();
        }

        DialogHost.post(new PermissionDialogTask(
                activity,
                title,
                message,
                scopePrivacyTips,
                notified,
                onConfirm,
                onceCancel,
                onCheckChanged
        ));
    }
}
