package com.tapsdk.tapad.group.views;

import android.content.Context;
import android.widget.FrameLayout;

/** The full-size container a self-rendered ad replaces the host's content with. */
public class DirichletAdNativeContainer extends FrameLayout {
    public DirichletAdNativeContainer(Context context) {
        super(context);
    }
}
