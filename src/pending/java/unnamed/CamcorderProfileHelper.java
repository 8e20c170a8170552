/*
 * Reads the camcorder encoder profiles for a camera and quality level and copies them into
 * MediaProfiles value objects. getAllProfiles fetches the platform EncoderProfiles. buildProfiles
 * converts the default duration, the file format and every audio and video profile, keeping list
 * order.
 */
package unnamed;

import android.media.CamcorderProfile;
import android.media.EncoderProfiles;

import java.util.ArrayList;
import java.util.List;

public abstract class CamcorderProfileHelper {
    /**
     * An empty audio or video list gives an empty list in the result, not null.
     */
    public static MediaProfiles buildProfiles(EncoderProfiles profiles) {
        int defaultDurationSeconds = profiles.getDefaultDurationSeconds();
        int recommendedFileFormat = profiles.getRecommendedFileFormat();
        //-----------------音频 profiles
        List<EncoderProfiles.AudioProfile> audioProfiles = profiles.getAudioProfiles();
        List<AudioProfileInfo> audioProfileInfoList = new ArrayList<>();
        for (EncoderProfiles.AudioProfile audioProfile : audioProfiles) {
            //音频编码信息
            audioProfileInfoList.add(new AudioProfileInfo(
                    audioProfile.getCodec(),
                    audioProfile.getMediaType(),
                    audioProfile.getBitrate(),
                    audioProfile.getSampleRate(),
                    audioProfile.getChannels(),
                    audioProfile.getProfile()));
        }
        //-----------------视频 profiles
        List<EncoderProfiles.VideoProfile> videoProfiles = profiles.getVideoProfiles();
        List<VideoProfileInfo> videoProfileInfoList = new ArrayList<>();
        // Every video entry gets the fixed trailing values 8, 0, 0, whatever the source profile
        // holds.
        for (EncoderProfiles.VideoProfile videoProfile : videoProfiles) {
            // 视频编码信息
            videoProfileInfoList.add(new VideoProfileInfo(
                    videoProfile.getCodec(),
                    videoProfile.getMediaType(),
                    videoProfile.getBitrate(),
                    videoProfile.getFrameRate(),
                    videoProfile.getWidth(),
                    videoProfile.getHeight(),
                    videoProfile.getProfile(),
                    8,
                    0,
                    0));
        }
        return MediaProfiles.create(
                defaultDurationSeconds, recommendedFileFormat,
                audioProfileInfoList, videoProfileInfoList);
    }

    /**
     * The argument order differs from the platform call: quality comes first here but cameraId
     * comes first in CamcorderProfile.getAll. That call may return null when no profile is
     * supported, and buildProfiles would then fail on it.
     */
    public static EncoderProfiles getAllProfiles(int quality, String cameraId) {
        return CamcorderProfile.getAll(cameraId, quality);
    }
}
