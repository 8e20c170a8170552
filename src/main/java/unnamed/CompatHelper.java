package unnamed;

import android.media.AudioFocusRequest;

/**
 * API 26 helpers that the nsh views call (the whole helper waits in pending on the ad download
 * receiver); callers check the API level.
 */
public abstract class CompatHelper {
    public static AudioFocusRequest.Builder createFocusRequestBuilder() {
        // 1 is AudioManager.AUDIOFOCUS_GAIN.
        return new AudioFocusRequest.Builder(1);
    }
}
