/*
 * Binds the menu dialog layout, whose root is a LinearLayout holding one required child, the share
 * container FrameLayout. inflate builds the tree from the layout resource and hands it to bind,
 * which looks up that child and wraps it with the root in the binding.
 */
package com.taptap.instantgame.capability.openapis.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.taptap.instantgame.capability.openapis.R;

import androidx.viewbinding.ViewBindings;

public final class IgLayoutMenuDialogBinding {
    public final FrameLayout flShareContainer;
    private final LinearLayout rootView;

    private IgLayoutMenuDialogBinding(LinearLayout linearLayout, FrameLayout frameLayout) {
        this.rootView = linearLayout;
        this.flShareContainer = frameLayout;
    }

    public LinearLayout getRootLayout() {
        return this.rootView;
    }

    public static IgLayoutMenuDialogBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * The parent only supplies layout params to the inflater. Attaching happens through addView
     * and needs a non-null parent when attachToParent is true.
     */
    public static IgLayoutMenuDialogBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View inflate = layoutInflater.inflate(R.layout.ig_layout_menu_dialog, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public static IgLayoutMenuDialogBinding bind(View view) {
        // With a single lookup, the id in the error message is always fl_share_container.
        int id = R.id.fl_share_container;
        FrameLayout frameLayout = (FrameLayout) ViewBindings.findChildViewById(view, id);
        if (frameLayout != null) {
            // The root is cast to LinearLayout only after the child was found, so a root of
            // another type throws ClassCastException instead of the missing-view error.
            return new IgLayoutMenuDialogBinding((LinearLayout) view, frameLayout);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public View getRoot() {
        return getRootLayout();
    }
}
