package unnamed;

import android.widget.EditText;

/**
 * Holds the helper created for an {@link EditText}.
 */
public final class EditTextEmojiHelper {

  public final EditTextHelperInternal helper;

  public EditTextEmojiHelper(EditText editText) {
    // Fails fast on a null EditText, before the helper is built.
    CoreUtils.checkNotNullWithMessage(editText, "editText cannot be null");
    this.helper = new EditTextHelperInternal(editText);
  }
}
