/*
 * Holds stream-sharing camera options and exposes the wrapped options factory as its delegate
 * store.
 */
package unnamed;

import java.util.List;

public final class StreamSharingConfig implements CaptureKeys, ImageKeys, DelegatingStore {

    /**
     * A List-valued option key for capture types.
     */
    public static final CameraOption CAPTURE_TYPES =
            new CameraOption("camerax.core.streamSharing.captureTypes", List.class, null);
    public final OptionsFactory config;

    public StreamSharingConfig(OptionsFactory config) {
        this.config = config;
    }

    @Override
    public final MergeableStore delegate() {
        return config;
    }
}
