/*
 * Declares camera lookups that report and fetch a CamcorderProfile per camera and quality.
 */
package unnamed;

import android.media.CamcorderProfile;

public interface CamcorderProfileProvider {
    public boolean isCamcorderProfileSupported(int cameraId, int quality);

    public CamcorderProfile getCamcorderProfile(int cameraId, int quality);
}
