/*
 * Track selection that never changes: it always reports index 0, reason 0 and no selection data,
 * and updateSelectedTrack does nothing. The group, track indices and comparator all go straight to
 * SelectionBase.
 */
package unnamed;

import java.util.Comparator;
import java.util.List;

public final class FixedTrackSelection2 extends SelectionBase {
   @Override
   public final int getSelectedIndex() {
      return 0;
   }

   @Override
   public final Object getSelectionData() {
      return null;
   }

   @Override
   public final int getSelectionReason() {
      return 0;
   }

   @Override
   public final void updateSelectedTrack(long playbackPositionUs, long bufferedDurationUs, long availableDurationUs, List queue, TimeRangeIterator[] iterators) {
   }

   public FixedTrackSelection2(SampleTable group, int[] tracks, Comparator comparator) {
      super(group, tracks, comparator);
   }
}
