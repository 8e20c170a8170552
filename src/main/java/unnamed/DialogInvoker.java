/*
 * Builds and shows an Android AlertDialog from settings captured at construction and is run as a
 * no-argument Kotlin function that always returns Unit. When editable is set, a multi-line
 * EditText wrapped in a padded FrameLayout becomes the dialog's view and is passed to the
 * positive-button listener together with resultFlag and resultCallback. dismissCallback is shared
 * by the negative button, the dismiss listener and the failure path. Any exception thrown while
 * building or showing the dialog is caught as a Kotlin failure result, logged, and answered by
 * invoking dismissCallback directly.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.util.concurrent.atomic.AtomicBoolean;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class DialogInvoker implements Function0 {
    /**
     * When true, invoke adds an EditText to the dialog; when false the confirm listener receives
     * null instead of a field.
     */
    public final boolean editable;

    /**
     * Controls setCancelable and also decides whether a negative button exists at all.
     */
    public final boolean cancelable;

    public final String title;

    public final String message;

    public final Activity activity;

    public final AtomicBoolean resultFlag;

    public final Function1 resultCallback;

    /**
     * Shared by the negative button, the dismiss listener and the error path in invoke.
     */
    public final AdDispatch dismissCallback;

    /**
     * Handed with shownParam and cancelable to the show listener attached in invoke.
     */
    public final String shownTag;

    public final String shownParam;

    public final String positiveText;

    public final String negativeText;

    public final String hint;

    public DialogInvoker(boolean editable, Activity activity, String title, String message, boolean cancelable, String positiveText, String negativeText, String hint, AtomicBoolean resultFlag, Function1 resultCallback, AdDispatch dismissCallback, String shownTag, String shownParam) {
        super();
        this.editable = editable;
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.cancelable = cancelable;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.hint = hint;
        this.resultFlag = resultFlag;
        this.resultCallback = resultCallback;
        this.dismissCallback = dismissCallback;
        this.shownTag = shownTag;
        this.shownParam = shownParam;
    }

    @Override
    public final Object invoke() {
        final String title = this.title;
        final String message = this.message;
        final boolean cancelable = this.cancelable;
        final CharSequence positiveText = this.positiveText;
        final CharSequence negativeText = this.negativeText;
        final String hint = this.hint;
        final AtomicBoolean resultFlag = this.resultFlag;
        final Function1 resultCallback = this.resultCallback;
        final String shownTag = this.shownTag;
        final String shownParam = this.shownParam;
        final boolean editable = this.editable;
        final Context context = this.activity;
        final AdDispatch dismissCallback = this.dismissCallback;
        Object result;
        try {
            EditText editText;
            // The hint is applied and single-line mode is turned off, so the field accepts several
            // lines.
            if (editable) {
                editText = new EditText(context);
                editText.setHint(hint);
                editText.setSingleLine(false);
            } else {
                editText = null;
            }
            // An empty or null positiveText falls back to the platform's android.R.string.ok text;
            // the confirm listener gets the EditText, or null when not editable.
            AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                    .setCancelable(cancelable)
                    .setPositiveButton(StringUtils.isNullOrEmpty(positiveText) ? context.getText(android.R.string.ok) : positiveText,
                            new InputDialogConfirmListener(resultFlag, resultCallback, editText));
            // The negative button is added only for cancelable dialogs, with the same empty-text
            // fallback to android.R.string.cancel.
            if (cancelable) {
                builder.setNegativeButton(StringUtils.isNullOrEmpty(negativeText) ? context.getText(android.R.string.cancel) : negativeText,
                        new ClickDispatcher(dismissCallback, 0));
            }
            if (editText != null) {
                // Padding is given in dp and scaled by density: at density 2.0 the sides get 48 px
                // and the top 16 px; the bottom stays 0.
                float density = context.getResources().getDisplayMetrics().density;
                FrameLayout frameLayout = new FrameLayout(context);
                int horizontalPadding = (int) (24 * density);
                frameLayout.setPadding(horizontalPadding, (int) (8 * density), horizontalPadding, 0);
                frameLayout.addView(editText);
                builder.setView(frameLayout);
            }
            // Listeners are set on the created dialog rather than on the builder, and before
            // show(), so the show listener sees the first display.
            AlertDialog dialog = builder.create();
            dialog.setOnDismissListener(new DismissListener(dismissCallback, 0));
            dialog.setOnShowListener(new DialogShowListener(shownTag, cancelable, shownParam, dialog));
            dialog.show();
            result = Log.i("NshGame", "sdk_dialog_shown:common:editable=" + editable);
        } catch (Throwable failure) {
            result = kotlin.ResultKt.createFailure(failure);
        }
        Throwable failure = ResultWrapper.exceptionOrNull(result);
        // On failure dismissCallback is invoked directly, because a dialog that never showed will
        // not fire its dismiss listener.
        if (failure != null) {
            Log.w("NshGame", "sdk_dialog_failed:common:".concat(failure.getClass().getSimpleName()));
            dismissCallback.invoke();
        }
        return Unit.INSTANCE;
    }
}
