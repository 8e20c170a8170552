/*
 * Builds and shows an alert dialog when invoked as a Kotlin Function0, and wires each button to a
 * callback that receives the button's displayed text. Any exception while building or showing the
 * dialog is wrapped as a Kotlin Result failure, logged with its class name and then swallowed, so
 * invoke always returns Unit.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import com.taptap.lite.R;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Shows a game's alert dialog (HostDialogImpl.showAlertDialog) on the main thread: a confirm button,
 * and a cancel and a middle button when their text is given. Each button hands its own text to its
 * callback; isCancelable lets a tap beside the dialog or back close it without an answer. A failure
 * to show is logged.
 */
public final class AlertDialogTask implements Function0 {
    public final Activity activity;
    public final CharSequence title;
    public final CharSequence message;
    public final boolean cancelable;
    public final CharSequence positiveText;
    public final CharSequence negativeText;
    public final Function1 onNegative;
    public final CharSequence neutralText;
    public final Function1 onPositive;
    public final Function1 onNeutral;

    /**
     * The parameter order differs from the button order: onNegative follows negativeText, while
     * onPositive and onNeutral come after neutralText, so callers must pass them in exactly this
     * order.
     */
    public AlertDialogTask(Activity activity, CharSequence title, CharSequence message, boolean cancelable,
            CharSequence positiveText, CharSequence negativeText, Function1 onNegative, CharSequence neutralText,
            Function1 onPositive, Function1 onNeutral) {
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.cancelable = cancelable;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.onNegative = onNegative;
        this.neutralText = neutralText;
        this.onPositive = onPositive;
        this.onNeutral = onNeutral;
    }

    @Override
    public Object invoke() {
        Object result;
        try {
            // A null or empty positive text falls back to the ig_confirm string, and onPositive
            // then receives that fallback text, not the empty one.
            CharSequence confirm = positiveText == null || positiveText.length() == 0
                    ? activity.getText(R.string.ig_confirm) : positiveText;
            AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                    .setCancelable(cancelable)
                    .setPositiveButton(confirm, (dialog, which) -> answer(onPositive, confirm));
            // The negative and neutral buttons are added only when their text is non-empty, so
            // their callbacks can never fire otherwise.
            if (negativeText != null && negativeText.length() > 0) {
                builder.setNegativeButton(negativeText, (dialog, which) -> answer(onNegative, negativeText));
            }
            if (neutralText != null && neutralText.length() > 0) {
                builder.setNeutralButton(neutralText, (dialog, which) -> answer(onNeutral, neutralText));
            }
            builder.show();
            result = Unit.INSTANCE;
        } catch (Throwable failure) {
            result = ResultKt.createFailure(failure);
        }
        // The failure is read back out of the Result so that only failures are logged; a
        // successful show writes no log line.
        Throwable failure = ResultWrapper.exceptionOrNull(result);
        if (failure != null) {
            Log.w("NshGame", "sdk_dialog_failed:alert:".concat(failure.getClass().getSimpleName()));
        }
        return Unit.INSTANCE;
    }

    /**
     * With a null callback, the button only closes the dialog.
     */
    private static void answer(Function1 callback, CharSequence buttonText) {
        if (callback != null) {
            callback.invoke(buttonText);
        }
    }
}
