/*
 * Routes a TextView's caps, enabled flag, transformation method and input filters through an emoji
 * helper, but only once LibraryPreferences.instance is set; before that, calls pass values through
 * unchanged. setEnabled still records the flag while no instance exists, so isEnabled reports it
 * either way.
 */
package unnamed;

import android.text.InputFilter;
import android.text.method.TransformationMethod;
import android.widget.TextView;

public final class TextViewCompatDelegate extends AudioHeaderParser2 {
    public final TextViewEmojiHelper helper;

    public TextViewCompatDelegate(final TextView view) {
        this.helper = new TextViewEmojiHelper(view);
    }

    @Override
    public final void setAllCaps(final boolean b) {
        // With no instance, the caps setting is dropped rather than stored.
        if (LibraryPreferences.instance != null) {
            this.helper.setAllCaps(b);
        }
    }

    @Override
    public final void setEnabled(final boolean enabled) {
        if (LibraryPreferences.instance != null) {
            this.helper.setEnabled(enabled);
        }
        else {
            this.helper.enabled = enabled;
        }
    }

    @Override
    public final boolean isEnabled() {
        return this.helper.enabled;
    }

    @Override
    public final TransformationMethod wrapTransformationMethod(final TransformationMethod transformationMethod) {
        // With no instance, the caller's method comes back unchanged; getFilters does the same for
        // the filter array.
        if (LibraryPreferences.instance == null) {
            return transformationMethod;
        }
        return this.helper.wrapTransformationMethod(transformationMethod);
    }

    @Override
    public final InputFilter[] getFilters(final InputFilter[] array) {
        if (LibraryPreferences.instance == null) {
            return array;
        }
        return this.helper.getFilters(array);
    }
}
