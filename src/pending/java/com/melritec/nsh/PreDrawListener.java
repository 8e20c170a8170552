/*
 * Hooks a ViewGroup into the pre-draw pass: kind 0 runs Box.takePicturesTask and any other kind
 * TextBox.runPlaceHandles, and returning false cancels the current draw, so the group must be a
 * Box or TextBox to match.
 */
package com.melritec.nsh;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    // Selects which call onPreDraw() makes.
    public final int kind;
    public final ViewGroup group;

    public PreDrawListener(ViewGroup viewGroup, int i) {
        this.kind = i;
        this.group = viewGroup;
    }

    @Override
    public final boolean onPreDraw() {
        switch (this.kind) {
            case 0:
                return Box.takePicturesTask((Box) this.group);
            default:
                return TextBox.runPlaceHandles((TextBox) this.group);
        }
    }
}
