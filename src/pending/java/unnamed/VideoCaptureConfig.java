/*
 * Wraps an OptionsFactory holding CameraX video capture options and exposes it as the backing
 * store, after checking that a video output option is present.
 */
package unnamed;

public final class VideoCaptureConfig implements CaptureKeys, ImageKeys, DelegatingStore {
    public static final CameraOption VIDEO_OUTPUT;
    public static final CameraOption VIDEO_ENCODER_INFO_FINDER;
    public static final CameraOption FORCE_ENABLE_SURFACE_PROCESSING;


    public final OptionsFactory config;

    static {
        // Each key pairs an option id string with the type of value stored under it.
        VIDEO_OUTPUT = new CameraOption("camerax.video.VideoCapture.videoOutput", ResultHandler3.class, null);
        VIDEO_ENCODER_INFO_FINDER = new CameraOption("camerax.video.VideoCapture.videoEncoderInfoFinder", ObjectFunction.class, null);
        FORCE_ENABLE_SURFACE_PROCESSING = new CameraOption("camerax.video.VideoCapture.forceEnableSurfaceProcessing", Boolean.class, null);
    }

    public VideoCaptureConfig(OptionsFactory optionsFactory) {
        CameraOption videoOutput = VideoCaptureConfig.VIDEO_OUTPUT;
        // A factory without VIDEO_OUTPUT in its values is rejected through checkArgument before it
        // is stored.
        CoreUtils.checkArgument(optionsFactory.values.containsKey(videoOutput));
        this.config = optionsFactory;
    }

    @Override
    public final MergeableStore delegate() {
        return config;
    }

    @Override
    public final int getInputFormat() {
        // ImageFormat.PRIVATE
        return 34;
    }


}
