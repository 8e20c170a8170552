/*
 * Builds and shows the permission AlertDialog when invoked, and always returns Unit. Confirm
 * passes the shared flag and then onConfirm(TRUE). The cancel button goes through ClickDispatcher
 * to onCancel, and back goes through the cancel listener. With tips, a check box in a padded frame
 * is added, and the same box goes to OnShowEnabler with onCheckChanged. Any throw while building
 * or showing becomes a failure value, which is logged and answered through onCancel.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.taptap.instantgame.capability.dependency.utils.DialogType;
import com.taptap.lite.R;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Shows a game's permission prompt (HostDialogImpl.showPermissionDialog) on the main thread. With
 * privacy tips (a scope and privacy prompt) the player must tick the tips' check box before the
 * confirm button is enabled (OnShowEnabler); the tips' link opens through ActivityLinkSpan. The
 * shared flag lets only the first answer through: confirm gives onConfirm(true), the cancel button,
 * back or a failure to show reach onCancel.
 */
public final class PermissionDialogTask implements Function0 {
    public final Activity activity;
    public final CharSequence title;
    public final CharSequence message;
    public final DialogType.ScopePrivacyTips tips;
    public final AtomicBoolean answered;
    public final Function1 onConfirm;
    public final OnceDialogCallback onCancel;
    public final Function1 onCheckChanged;

    public PermissionDialogTask(Activity activity, CharSequence title, CharSequence message,
            DialogType.ScopePrivacyTips tips, AtomicBoolean answered, Function1 onConfirm, OnceDialogCallback onCancel,
            Function1 onCheckChanged) {
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.tips = tips;
        this.answered = answered;
        this.onConfirm = onConfirm;
        this.onCancel = onCancel;
        this.onCheckChanged = onCheckChanged;
    }

    @Override
    public Object invoke() {
        Object result;
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                    .setPositiveButton(R.string.ig_confirm, (dialog, which) -> {
                        // Only the first compareAndSet from false wins; a second tap, or any path
                        // that set the flag first, does nothing.
                        if (answered.compareAndSet(false, true)) {
                            onConfirm.invoke(Boolean.TRUE);
                        }
                    })
                    .setNegativeButton(R.string.ig_cancel, new ClickDispatcher(onCancel, 1))
                    .setOnCancelListener(dialog -> onCancel.invoke(dialog));
            // Without tips this stays null, and OnShowEnabler receives null.
            CheckBox checkBox = null;
            if (tips != null) {
                checkBox = new CheckBox(activity);
                // A null tips text is shown as an empty label.
                String text = tips.getText() == null ? "" : tips.getText();
                String url = tips.getUrl();
                // The span is applied only when both url and text are non-empty, and it covers the
                // whole text. LinkMovementMethod is what lets a tap on the label reach the span.
                if (url != null && url.length() > 0 && text.length() > 0) {
                    SpannableString linked = new SpannableString(text);
                    linked.setSpan(new ActivityLinkSpan(activity, url), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    checkBox.setText(linked);
                    checkBox.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    checkBox.setText(text);
                }
                float density = activity.getResources().getDisplayMetrics().density;
                FrameLayout frame = new FrameLayout(activity);
                // The frame's side and top padding are 24 and 8 dp turned into pixels. At density
                // 3 that is 72 px on each side and 24 px on top.
                int side = (int) (24 * density);
                frame.setPadding(side, (int) (8 * density), side, 0);
                frame.addView(checkBox);
                builder.setView(frame);
            }
            AlertDialog dialog = builder.create();
            // The listener is set between create and show so that it is in place when the dialog
            // appears.
            dialog.setOnShowListener(new OnShowEnabler(dialog, checkBox, onCheckChanged));
            dialog.show();
            result = Unit.INSTANCE;
        } catch (Throwable failure) {
            // Catching Throwable keeps the failure, even one from show(), out of the caller.
            result = ResultKt.createFailure(failure);
        }
        // exceptionOrNull is null when result is Unit.INSTANCE, so the cancel path runs only after
        // a failure.
        Throwable failure = ResultWrapper.exceptionOrNull(result);
        if (failure != null) {
            Log.w("NshGame", "sdk_dialog_failed:permission:".concat(failure.getClass().getSimpleName()));
            // The game still gets an answer when the prompt never appeared.
            onCancel.invoke(NoOpDialog.INSTANCE);
        }
        return Unit.INSTANCE;
    }
}
