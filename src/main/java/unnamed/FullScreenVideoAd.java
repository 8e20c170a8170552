package unnamed;

import android.app.Activity;

import java.util.Map;

/**
 * full screen video ad interface
 */
public interface FullScreenVideoAd extends AdLifecycle
{

    /**
     * Set the download listener
     *
     * @param ttAppDownloadListener download listener
     */
    void setDownloadListener(DownloadListener ttAppDownloadListener);

    /**
     * Set the interactive listening of full-screen video ads
     *
     * @param interactionListener interaction listener
     */
    void setFullScreenVideoAdInteractionListener(AdEventListener interactionListener);

    /**
     * display full screen video ad
     *
     * @param activity activity
     */
    void showFullScreenVideoAd(Activity activity);
    
    /**
     * Extra media information for this ad as a raw Map, so callers cast keys and values
     * themselves.
     */
    Map getMediaExtraInfo();
    
    /**
     * Expiration time of this ad; the interface fixes no unit or clock.
     */
    long getExpirationTimestamp();
}
