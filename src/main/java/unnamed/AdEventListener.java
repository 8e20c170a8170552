/*
 * Callbacks for an ad being shown or closed, a bar click, a skip and video completion.
 */
package unnamed;

public interface AdEventListener {
    void onAdClose();

    void onAdShow();

    void onAdVideoBarClick();

    void onSkippedVideo();

    void onVideoComplete();
}
