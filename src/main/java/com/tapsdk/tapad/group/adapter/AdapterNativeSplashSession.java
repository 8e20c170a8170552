package com.tapsdk.tapad.group.adapter;

import android.view.View;

import java.util.List;

/**
 * A splash ad a network delivers as native parts that the SDK lays out itself, like a native feed
 * ad: it binds into the SDK's layout. A network that cannot take changed interaction views or
 * control its video says so (false).
 */
public interface AdapterNativeSplashSession extends AdapterNativeFeedSession, AdapterSplashSession {
    /** Replaces the views the network counts interactions on; false when it refuses. */
    default boolean updateSplashInteractionViews(List<View> clickViews, List<View> creativeViews,
                                                 List<View> extraViews) {
        return false;
    }

    default boolean supportsVideoMuteControl() {
        return false;
    }

    default void setVideoMuted(boolean muted) {
    }

    default boolean setVideoPaused(boolean paused) {
        return false;
    }
}
