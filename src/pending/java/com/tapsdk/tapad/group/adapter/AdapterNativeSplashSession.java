package com.tapsdk.tapad.group.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

/**
 * A splash ad a network delivers as native parts that the SDK lays out itself: it binds into the
 * SDK's container with the views it counts clicks and creatives on, and may let the SDK control
 * its video.
 */
public interface AdapterNativeSplashSession extends AdapterSplashSession {
    AdapterNativeSplashBinding bind(Activity activity, FrameLayout container, View mediaView, List<View> clickViews,
                                    List<View> creativeViews);

    /** Replaces the views the network counts interactions on; false when it refuses. */
    boolean updateSplashInteractionViews(List<View> clickViews, List<View> creativeViews, List<View> extraViews);

    boolean supportsVideoMuteControl();

    void setVideoMuted(boolean muted);

    boolean setVideoPaused(boolean paused);
}
