/*
 * Starts feed media presentation when the watched view is attached to a window. It shows the feed
 * ad's fallback image when useFallback is set, and its regular media otherwise; detachment is
 * ignored.
 */
package com.tapsdk.tapad.internal;

import android.view.View;
import android.widget.FrameLayout;

public final class FeedAttachStateListener implements View.OnAttachStateChangeListener {
    public final NativeFeedAd feedAd;
    public final FrameLayout container;

    public FeedAttachStateListener(final NativeFeedAd feedAd, final FrameLayout container) {
        this.feedAd = feedAd;
        this.container = container;
    }

    @Override
    public final void onViewAttachedToWindow(final View view) {
        if (feedAd.useFallback) {
            feedAd.showFallbackImage(container, false);
        } else {
            feedAd.presentFeedMedia(container);
        }
    }

    @Override
    public final void onViewDetachedFromWindow(final View view) {
    }
}
