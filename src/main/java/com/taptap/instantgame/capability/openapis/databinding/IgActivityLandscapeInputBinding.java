/*
 * Binds the views of the landscape input layout. inflate turns the layout resource into a view
 * tree and hands it to bind, which looks up four children under the root: the confirm button, the
 * content input, the input container and the keyboard area. The binding keeps the root as a
 * ConstraintLayout and exposes the four children as public final fields, so callers need no
 * lookups of their own. bind also works alone on a tree inflated elsewhere, and any absent child
 * makes it throw.
 */
package com.taptap.instantgame.capability.openapis.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.taptap.instantgame.capability.openapis.R;

import androidx.viewbinding.ViewBindings;

public final class IgActivityLandscapeInputBinding {
    public final TextView confirmBtn;
    public final EditText contentInput;
    public final ConstraintLayout inputContainer;
    public final View keyboardArea;
    private final ConstraintLayout rootView;

    private IgActivityLandscapeInputBinding(ConstraintLayout constraintLayout, TextView textView, EditText editText, ConstraintLayout constraintLayout2, View view) {
        this.rootView = constraintLayout;
        this.confirmBtn = textView;
        this.contentInput = editText;
        this.inputContainer = constraintLayout2;
        this.keyboardArea = view;
    }

    public ConstraintLayout getRootLayout() {
        return this.rootView;
    }

    public static IgActivityLandscapeInputBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * Passes the parent to the inflater with attachToRoot false, so layout params can come from
     * the parent without attaching. Attaching happens only through addView, which needs a non-null
     * parent when attachToParent is true.
     */
    public static IgActivityLandscapeInputBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View inflate = layoutInflater.inflate(R.layout.ig_activity_landscape_input, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public static IgActivityLandscapeInputBinding bind(View view) {
        View view2;
        // id holds the last looked-up view id, so the error names the missing view
        int id = R.id.confirm_btn;
        TextView textView = (TextView) ViewBindings.findChildViewById(view, id);
        if (textView != null) {
            id = R.id.content_input;
            EditText editText = (EditText) ViewBindings.findChildViewById(view, id);
            if (editText != null) {
                id = R.id.input_container;
                ConstraintLayout constraintLayout = (ConstraintLayout) ViewBindings.findChildViewById(view, id);
                // The assignment to id sits after the && inside the condition, so it runs only
                // when the container was found. When input_container is absent, id still names it
                // in the error.
                if (constraintLayout != null && (view2 = ViewBindings.findChildViewById(view, (id = R.id.keyboard_area))) != null) {
                    return new IgActivityLandscapeInputBinding((ConstraintLayout) view, textView, editText, constraintLayout, view2);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public View getRoot() {
        return getRootLayout();
    }
}
