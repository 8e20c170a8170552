/*
 * Playback callbacks for decoder, load, frame, error, size, underrun and metadata events. Every
 * method has an empty default body, so an implementer overrides only what it needs and the rest do
 * nothing.
 */
package unnamed;

public interface PlaybackEventListener {
    default void onDecoderInitialized(ChunkInfo t, ResourceKey v) {}
    default void onPlayerError(Exception error) {}
    default void onRenderedFirstFrame(long rendererCount, Object renderersCount) {}
    default void onLoadCompleted(long rendererCount, long renderersCount, String t) {}
    default void onDecoderName(String rendererCount) {}
    default void onDroppedFrames(int rendererCount, long renderersCount) {}
    default void onDecoderEnabled(ChunkStats loadEventInfo) {}
    default void onDecoderDisabled(ChunkStats loadEventInfo) {}
    default void onVideoSizeChanged(VideoSizeInfo size) {}
    default void onAudioUnderrun(int rendererCount, long renderersCount) {}

    default void onMetadata(ImmutableMapHolder rendererCount) {}
}
