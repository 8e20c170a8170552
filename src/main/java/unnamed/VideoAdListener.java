/*
 * Callbacks for a feed video ad's playback: load, start, pause, resume, progress, completion and
 * error events.
 */
package unnamed;

/**
 * 视频信息流回调
 */
public interface VideoAdListener {

    void onVideoLoad(FeedAd ad);

    /**
     * Reports the current playback position together with the total duration.
     */
    void onProgressUpdate(long position, long duration);

    void onVideoAdComplete(FeedAd ad);

    void onVideoAdPaused(FeedAd ad);

    void onVideoAdContinuePlay(FeedAd ad);

    void onVideoError(int code, int position);

    void onVideoAdStartPlay(FeedAd ad);
}
