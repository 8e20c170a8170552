package com.tapsdk.tapad.lib_tapadadapter;

import android.view.View;
import android.widget.FrameLayout;

import com.tapsdk.tapad.TapFeedAd;

/**
 * A bound feed session's interaction listener: the ad's clicks and its show go to the session's
 * event sink, the show with the container the media bound. The sink has no event for a distinct or
 * valid show or a download confirmation, so those end here.
 */
public final class FeedInteractionListener implements TapFeedAd.AdInteractionListener {
    public final TapFeedSessionAdapter session;
    public final FrameLayout container;

    public FeedInteractionListener(TapFeedSessionAdapter session, FrameLayout container) {
        this.session = session;
        this.container = container;
    }

    @Override
    public void onAdClicked(View view, TapFeedAd ad) {
        session.eventSink.onClick(view);
    }

    @Override
    public void onAdCreativeClick(View view, TapFeedAd ad) {
        session.eventSink.onClick(view);
    }

    @Override
    public void onAdShow(TapFeedAd ad) {
        session.eventSink.onShow(container);
    }

    @Override
    public void onDistinctAdShow(TapFeedAd ad) {
    }

    @Override
    public void onAdValidView(TapFeedAd ad) {
    }

    @Override
    public void onDownloadWindowConfirm(TapFeedAd ad) {
    }
}
