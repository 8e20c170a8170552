package com.tapsdk.tapad.internal.selfrender;

import android.content.Context;
import android.widget.FrameLayout;

import com.tapsdk.tapad.internal.runtime.view.ContainerView;

/** The renderer's container for a self-rendered ad: children go into its content area. */
public final class SelfRenderView extends ContainerView {
    public final FrameLayout contentContainer;

    public SelfRenderView(Context context) {
        super(context);
        contentContainer = new FrameLayout(context);
        addView(contentContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
