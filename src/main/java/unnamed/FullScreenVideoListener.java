/*
 * Callbacks for a full-screen video ad: the load result, cache completion with or without the ad,
 * and errors with a code and message.
 */
package unnamed;

public interface FullScreenVideoListener {

    void onError(int code, String message);

    void onFullScreenVideoAdLoad(FullScreenVideoAd ad);

    void onFullScreenVideoCached();

    void onFullScreenVideoCached(FullScreenVideoAd ad);
}
