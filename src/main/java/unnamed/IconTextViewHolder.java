/*
 * Pairs an icon image view with a title text view. Both are final fields set once in the
 * constructor.
 */
package unnamed;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

public final class IconTextViewHolder {
    public final AppCompatImageView icon;
    public final AppCompatTextView title;

    public IconTextViewHolder(AppCompatImageView icon, AppCompatTextView title) {
        this.icon = icon;
        this.title = title;
    }
}
