/*
 * Watches an EditText and asks the shared TextFormatter to format text as the user inserts it.
 * Depending on the formatter's mode, it either formats just the inserted range at once (mode 1) or
 * gives the formatter a span watcher bound to the EditText, created on first need (modes 0 and 3);
 * other modes do nothing. The static reformatText formats the whole text in one pass and then
 * restores the previous selection. Setting enabled to false stops all formatting on change.
 */
package unnamed;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.EditText;

public final class FormatTextWatcher implements TextWatcher {
    public final EditText editText;
    public boolean enabled;
    public WeakEditTextInitializer spanWatcher;

    public FormatTextWatcher(EditText editText) {
        this.editText = editText;
        this.enabled = true;
    }

    public static void reformatText(EditText editText, int i) {
        // Only i == 1 does anything, and only for an EditText that is attached to a window.
        if (i == 1) {
            if (editText == null || !editText.isAttachedToWindow()) {
                return;
            }
            Editable editableText = editText.getEditableText();
            int selectionStart = Selection.getSelectionStart(editableText);
            int selectionEnd = Selection.getSelectionEnd(editableText);
            TextFormatter textFormatter = TextFormatter.getInstance();
            int length = editableText == null ? 0 : editableText.length();
            textFormatter.format(editableText, 0, length);
            // Formatting can move the cursor, so the old bounds are put back; getSelectionStart
            // and getSelectionEnd return -1 when there is no selection, so only whichever bound is
            // valid is restored.
            if (selectionStart >= 0 && selectionEnd >= 0) {
                Selection.setSelection(editableText, selectionStart, selectionEnd);
            } else if (selectionStart >= 0) {
                Selection.setSelection(editableText, selectionStart);
            } else if (selectionEnd >= 0) {
                Selection.setSelection(editableText, selectionEnd);
            }
        }
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable editable) {
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        EditText editText = this.editText;
        // Deletions (before > count) and text that is not Spannable are skipped, as is any change
        // while no shared formatter instance exists.
        if (editText.isInEditMode() || !this.enabled || TextFormatter.instance == null || before > count || !(charSequence instanceof Spannable)) {
            return;
        }
        int mode = TextFormatter.getInstance().getMode();
        // Modes 0 and 3 fall through to attaching the watcher; mode 1 formats only [start, start +
        // count), so typing 2 chars at offset 5 formats 5..7.
        if (mode != 0) {
            if (mode != 1) {
                if (mode != 3) {
                    return;
                }
            } else {
                TextFormatter.getInstance().format((Spannable) charSequence, start, start + count);
                return;
            }
        }
        TextFormatter textFormatter = TextFormatter.getInstance();
        // The span watcher is created once and reused for later changes.
        if (this.spanWatcher == null) {
            this.spanWatcher = new WeakEditTextInitializer(editText);
        }
        textFormatter.attachWatcher(this.spanWatcher);
    }
}
