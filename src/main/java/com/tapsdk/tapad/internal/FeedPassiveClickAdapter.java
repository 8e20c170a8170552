/*
 * Turns passive ad callbacks into events sent through the feed ad. A creative click clears the
 * recorded clicked view and sends a click event tagged with role creative, and a passive show
 * sends a passive_show event.
 */
package com.tapsdk.tapad.internal;

import com.tapsdk.tapad.TapFeedAd;

import org.json.JSONObject;

public final class FeedPassiveClickAdapter implements TapFeedAd.AdClickPassiveListener {
    public final NativeFeedAd feedAd;

    public FeedPassiveClickAdapter(final NativeFeedAd feedAd) {
        this.feedAd = feedAd;
    }

    @Override
    public final void adCreativePassiveClick() {
        feedAd.clickedView = null;
        final JSONObject click = AdManager.createEvent("click");
        try { click.put("role", "creative"); } catch (final Throwable ignored) {}
        feedAd.sendEvent(click);
    }

    @Override
    public final void adPassiveShow() {
        feedAd.sendEvent(AdManager.createEvent("passive_show"));
    }
}
