package com.tapsdk.tapad.lib_tapadadapter;

import com.tapsdk.tapad.TapFeedAd;

/**
 * A bound feed session's video listener. The session's event sink takes a video's completion
 * only, which the feed ad's video events do not report, so none of them goes on.
 */
public final class FeedVideoAdListener implements TapFeedAd.VideoAdListener {
    public final TapFeedSessionAdapter session;

    public FeedVideoAdListener(TapFeedSessionAdapter session) {
        this.session = session;
    }

    @Override
    public void onVideoStart(TapFeedAd ad) {
    }

    @Override
    public void onVideoPause(TapFeedAd ad) {
    }

    @Override
    public void onVideoPrepared(TapFeedAd ad) {
    }

    @Override
    public void onVideoError(TapFeedAd ad, int code, String message) {
    }

    @Override
    public void onVideoVolumeOpen(TapFeedAd ad) {
    }

    @Override
    public void onVideoVolumeClose(TapFeedAd ad) {
    }
}
