package com.tapsdk.tapad.internal.runtime.view;

import android.content.Context;
import android.widget.FrameLayout;

/** A renderer view that lays its children out in an inner content area, not in itself. */
public abstract class ContainerView extends FrameLayout {
    protected ContainerView(Context context) {
        super(context);
    }
}
