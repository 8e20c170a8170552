/*
 * Reformats an EditText once onInitialized fires, holding it only through a WeakReference so this
 * listener does not keep the view reachable.
 */
package unnamed;

import android.widget.EditText;

import java.lang.ref.WeakReference;

public final class WeakEditTextInitializer extends EmojiInitListener {
    public final WeakReference editTextRef;

    public WeakEditTextInitializer(EditText editText) {
        this.editTextRef = new WeakReference(editText);
    }

    @Override
    public final void onInitialized() {
        EditText editText = (EditText) this.editTextRef.get();
        FormatTextWatcher.reformatText(editText, 1);
    }
}
