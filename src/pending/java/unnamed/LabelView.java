/*
 * Navigation node that, when inflated, first lets the parent read its attributes and then stores
 * the first LABEL_VIEW styled string in label.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

public final class LabelView extends NavigationNode implements LabeledNode {
    /** First styled attribute read on inflation, if set. */
    public String label;

    public LabelView(NavigatorState navigatorState) {
        super(navigatorState);
    }

    @Override
    public final void readAttributes(Context context, AttributeSet attributeSet) {
        super.readAttributes(context, attributeSet);
        TypedArray typedArray = context.getResources().obtainAttributes(attributeSet, Styleables.LABEL_VIEW);
        String value = typedArray.getString(0);
        // A missing attribute leaves any earlier label in place instead of nulling it.
        if (value != null) {
            label = value;
        }
        // The TypedArray is recycled once the value is read and must not be used after this.
        typedArray.recycle();
    }
}
