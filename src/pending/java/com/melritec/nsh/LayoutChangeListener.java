/*
 * Forwards a view's layout change to one of three ScrollBox handlers picked by kind: 0 calls
 * onLayoutChanged, 1 calls onChildLayoutChanged, and any other kind calls onParentLayoutChanged.
 */
package com.melritec.nsh;

import android.view.View;

public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    // Selects which call onLayoutChange() makes.
    public final int kind;
    public final ScrollBox box;

    public LayoutChangeListener(ScrollBox scrollBox, int i) {
        this.kind = i;
        this.box = scrollBox;
    }

    /**
     * The eight ints arrive in platform order, new left, top, right and bottom followed by the old
     * four, and are passed on in that order.
     */
    @Override
    public final void onLayoutChange(View view, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
        switch (this.kind) {
            case 0:
                ScrollBox.onLayoutChanged(this.box, view, i, i2, i3, i4, i5, i6, i7, i8);
                return;
            case 1:
                ScrollBox.onChildLayoutChanged(this.box, view, i, i2, i3, i4, i5, i6, i7, i8);
                return;
            default:
                ScrollBox.onParentLayoutChanged(this.box, view, i, i2, i3, i4, i5, i6, i7, i8);
                return;
        }
    }
}
