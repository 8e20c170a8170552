/*
 * Records a ScrollView's height and vertical padding plus its content view's height, so
 * matchesLayout can later tell whether any of these four values has changed.
 */
package unnamed;

import android.view.View;
import android.widget.ScrollView;

public final class ScrollSnapshot {
    public final int contentHeight;
    public final int paddingBottom;
    public final int paddingTop;
    public final int scrollHeight;

    public ScrollSnapshot(ScrollView scrollView, View view) {
        this.scrollHeight = scrollView.getHeight();
        this.contentHeight = view == null ? 0 : view.getHeight();
        this.paddingTop = scrollView.getPaddingTop();
        this.paddingBottom = scrollView.getPaddingBottom();
    }

    public final boolean matchesLayout(ScrollView target, View contentView) {
        if (this.scrollHeight == target.getHeight()) {
            // A null content view counts as height 0 both when captured and when compared.
            return (this.contentHeight == (contentView == null ? 0 : contentView.getHeight())) && this.paddingTop == target.getPaddingTop() && this.paddingBottom == target.getPaddingBottom();
        }
        return false;
    }
}
