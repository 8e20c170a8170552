/*
 * Wraps a TextView in a TextViewCompatDelegate, rejecting a null view with a message.
 */
package unnamed;

import android.widget.TextView;

public final class TextViewHolder {

    public final AudioHeaderParser2 delegate;

    public TextViewHolder(TextView view) {
        CoreUtils.checkNotNullWithMessage(view, "textView cannot be null");
        delegate = new TextViewCompatDelegate(view);
    }
}
