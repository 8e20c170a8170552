/*
 * Margin layout parameters with an added decor inset rectangle and two flags. Each of the five
 * constructors passes its arguments to the matching MarginLayoutParams constructor. Each then
 * gives the instance its own empty Rect, isValid true and isChanged false, whatever the source
 * held.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class RecyclerLayoutParams extends ViewGroup.MarginLayoutParams {
    public androidx.recyclerview.widget.g owner;
    public final Rect decorInsets;
    public boolean isValid;
    public boolean isChanged;

    public RecyclerLayoutParams(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.decorInsets = new Rect();
        this.isValid = true;
        this.isChanged = false;
    }

    /**
     * The cast selects the LayoutParams overload, which copies only width and height. The source's
     * margins, owner, insets and flags are not carried over.
     */
    public RecyclerLayoutParams(RecyclerLayoutParams layoutParams) {
        super((ViewGroup.LayoutParams) layoutParams);
        this.decorInsets = new Rect();
        this.isValid = true;
        this.isChanged = false;
    }

    public RecyclerLayoutParams(int i, int i2) {
        super(i, i2);
        this.decorInsets = new Rect();
        this.isValid = true;
        this.isChanged = false;
    }

    public RecyclerLayoutParams(ViewGroup.LayoutParams layoutParams) {
        super(layoutParams);
        this.decorInsets = new Rect();
        this.isValid = true;
        this.isChanged = false;
    }

    public RecyclerLayoutParams(
            ViewGroup.MarginLayoutParams marginLayoutParams) {
        super(marginLayoutParams);
        this.decorInsets = new Rect();
        this.isValid = true;
        this.isChanged = false;
    }
}
