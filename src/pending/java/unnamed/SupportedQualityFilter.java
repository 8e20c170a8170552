/*
 * Narrows a delegate ProfileSupport using device video-quality quirks. An id is supported only if
 * the delegate supports it and, when the id maps to a VideoQuality, no matching VideoQualityQuirk
 * rules that quality out for this camera. getProfile returns null for unsupported ids and
 * otherwise returns the delegate's profile.
 */
package unnamed;

import androidx.camera.core.internal.compat.quirk.SurfaceProcessingQuirk;
import androidx.camera.video.internal.compat.quirk.VideoQualityQuirk;

import java.util.ArrayList;
import java.util.HashMap;

public final class SupportedQualityFilter implements ProfileSupport {
    /**
     * Maps profile ids to the qualities checked against quirks; for example, 6 maps to FHD and 0
     * to LOWEST.
     */
    public static final HashMap QUALITY_BY_ID;
    public final ProfileSupport delegate;
    public final cv deviceInfo;
    public final QuirkRegistry quirks;

    static {
        HashMap map = new HashMap();
        QUALITY_BY_ID = map;
        map.put(1, VideoQuality.HIGHEST);
        map.put(8, VideoQuality.UHD);
        map.put(6, VideoQuality.FHD);
        map.put(5, VideoQuality.HD);
        map.put(4, VideoQuality.SD);
        map.put(0, VideoQuality.LOWEST);
    }

    public SupportedQualityFilter(cv cameraInfo, ProfileSupport profileSupport, QuirkRegistry quirkRegistry) {
        this.delegate = profileSupport;
        this.deviceInfo = cameraInfo;
        this.quirks = quirkRegistry;
    }

    @Override
    public final boolean isSupported(int id) {
        HashMap map = QUALITY_BY_ID;
        if (this.delegate.isSupported(id)) {
            VideoQuality videoQuality = (VideoQuality) map.get(Integer.valueOf(id));
            // Ids outside the map, such as 2, are accepted on the delegate's word alone, since
            // there is no quality to test.
            if (videoQuality == null) {
                return true;
            }
            ArrayList quirkList = this.quirks.collectInstances(VideoQualityQuirk.class);
            int size = quirkList.size();
            int index = 0;
            while (true) {
                if (index >= size) {
                    return true;
                }
                VideoQualityQuirk videoQualityQuirk = (VideoQualityQuirk) quirkList.get(index);
                index++;
                // Null entries are skipped. A quirk rules the quality out when a(deviceInfo,
                // quality) is true, unless it is a SurfaceProcessingQuirk whose c() is true. The
                // first such quirk ends the loop with false, and a full pass without one returns
                // true.
                if (videoQualityQuirk != null && videoQualityQuirk.a(this.deviceInfo, videoQuality)) {
                    // A quirk that surface processing works around does not rule the quality out.
                    if (!(videoQualityQuirk instanceof SurfaceProcessingQuirk)
                            || !((SurfaceProcessingQuirk) videoQualityQuirk).c()) {
                        break;
                    }
                }
            }
            return false;
        }
        return false;
    }

    @Override
    public final EncoderProfiles2 getProfile(int id) {
        // Checks support first, so the delegate is asked for a profile only for ids that pass the
        // quirk filter.
        if (!isSupported(id)) {
            return null;
        }
        return this.delegate.getProfile(id);
    }
}
