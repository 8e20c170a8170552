package com.tapsdk.tapad.group.adapter;

import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

/** The media's layout for one native feed ad: its container, the views that click, the logo place. */
public interface AdapterNativeFeedBinding {
    FrameLayout getContainer();

    List<View> getClickViews();

    List<View> getCreativeViews();

    /** Takes the network's own container, which must stand between the media's views and the ad. */
    void installProviderContainer(FrameLayout providerContainer);

    FrameLayout.LayoutParams getLogoLayoutParams();

    boolean isSelfDoubleWindow();
}
