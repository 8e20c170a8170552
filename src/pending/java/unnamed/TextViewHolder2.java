/*
 * View holder whose item view is a single AppCompatTextView, kept in a field so callers can reach
 * it directly.
 */
package unnamed;

import androidx.appcompat.widget.AppCompatTextView;

public final class TextViewHolder2 extends androidx.recyclerview.widget.g {

    public final AppCompatTextView textView;

    public TextViewHolder2(AppCompatTextView textView) {
        super(textView);
        this.textView = textView;
    }
}
