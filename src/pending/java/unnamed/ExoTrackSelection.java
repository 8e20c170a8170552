/*
 * Contract for choosing one track among a group's formats during playback. It maps between
 * selection indices and group indices, exposes the selected format and the reason for the choice,
 * blacklists tracks for a time, and reacts to playback events.
 */
package unnamed;

import java.util.List;

public interface ExoTrackSelection {

    /**
     * Returns a boolean so callers can tell whether the blacklisting took effect. timeMs bounds
     * how long it lasts.
     */
    boolean blacklist(int index, long timeMs);

    boolean isBlacklisted(int index, long timeMs);

    int evaluateQueueSize(long positionUs, List queue);

    void updateSelectedTrack(long positionUs, long bufferedUs, long availableUs, List queue, TimeRangeIterator[] iterators);

    SampleTable getTrackGroup();

    int length();

    ChunkInfo getFormat(int index);

    int getIndexInTrackGroup(int index);

    int indexOf(int indexInTrackGroup);

    ChunkInfo getSelectedFormat();

    int getSelectedIndex();

    int getSelectedIndexInTrackGroup();

    int getSelectionReason();

    Object getSelectionData();

    void disable();

    void enable();

    void onDiscontinuity();

    void onPlayWhenReadyChanged(boolean playWhenReady);

    void setPlaybackSpeed(float speed);

    default void onRebuffer() {
    }

    default void onReset() {
    }

    /**
     * By default chunk loads are never cancelled, and rebuffer and reset events are ignored.
     */
    default boolean shouldCancelChunkLoad(long positionUs, MediaChunk mediaChunk, List queue) {
        return false;
    }
}
