/*
 * Frame layout that inflates the debug tips layout into itself and sets the top margin of its
 * tv_text child to the status bar height, so the text sits below the status bar when the view is
 * pinned to the top of the screen. The height is read from the platform's status_bar_height
 * dimension resource, and is 0 when that resource is not found.
 */
package com.taptap.instantgame.capability.dependency.ui.developer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.taptap.instantgame.capability.dependency.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class MiniAppDebugView extends FrameLayout {

    @SuppressLint({"InternalInsetResource"})
    private final int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when no resource of this name exists, and the check below turns
        // that into a height of 0.
        int identifier = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (identifier > 0) {
            return context.getResources().getDimensionPixelSize(identifier);
        }
        return 0;
    }

    public MiniAppDebugView(Context context, AttributeSet attributeSet, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        // Default-argument bridge: when bit 2 of mask is set, attributeSet was left out, so null
        // is passed in its place.
        this(context, (mask & 2) != 0 ? null : attributeSet);
    }

    public MiniAppDebugView(Context context) {
        this(context, null, 2, null);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    public MiniAppDebugView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Intrinsics.checkNotNullParameter(context, "context");
        View.inflate(context, R.layout.minisdk_layout_debug_tips, this);
        View findViewById = findViewById(R.id.tv_text);
        ViewGroup.LayoutParams layoutParams = findViewById != null ? findViewById.getLayoutParams() : null;
        // Only margin-capable layout params can carry the offset; if tv_text is missing or its
        // params have no margins, no offset is applied.
        ViewGroup.MarginLayoutParams marginLayoutParams = layoutParams instanceof ViewGroup.MarginLayoutParams ? (ViewGroup.MarginLayoutParams) layoutParams : null;
        if (marginLayoutParams != null) {
            marginLayoutParams.topMargin = getStatusBarHeight(context);
        }
    }
}
