/*
 * Track selection whose choice never changes: updates are ignored and the index, reason and data
 * are constant.
 */
package unnamed;

import java.util.Comparator;
import java.util.List;

public final class FixedTrackSelection extends TrackSelection {
    /**
     * Empty on purpose of the contract shown: the selection stays at index 0 whatever the window,
     * bitrate or samples are.
     */
    @Override
    public final void updateSelection(long availableWindow, long maxBitrate, long remainingCapacity, List availableSamples, TimeRangeIterator[] sampleSelectionInfo) {
    }

    @Override
    public final int getSelectionReason() {
        return 0;
    }

    @Override
    public final int getSelectedIndex() {
        return 0;
    }

    @Override
    public final Object getSelectionData() {
        return null;
    }

    /**
     * Both constructors only forward their arguments to TrackSelection.
     */
    public FixedTrackSelection(int selectedIndex, SampleTable tracks, int[] selectedIndices) {
        super(selectedIndex, tracks, selectedIndices);
    }

    public FixedTrackSelection(SampleTable trackGroup, int[] tracks, Comparator comparator) {
        super(trackGroup, tracks, comparator);
    }
}
