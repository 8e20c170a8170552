/*
 * One Comparator class that serves many unrelated sort orders; kind is fixed at construction and
 * picks which rule compare applies. Each case casts both arguments to the type its rule expects,
 * so mixing element types throws ClassCastException. Kinds 0 to 12 each have their own rule and
 * every other value goes to RuntimeOrders.compare. Most cases compute the order inline, while
 * kinds 9 and 12 and the default delegate to static helpers on other classes.
 */
package unnamed;

import android.util.Size;

import com.tapsdk.tapad.internal.runtime.RuntimeEntry;
import com.tapsdk.tapad.internal.runtime.RuntimeOrders;
import com.u3d.webglhost.runtime.TJGameHandle;
import com.u3d.webglhost.script.GameCacheEntry;
import com.u3d.webglhost.script.GamePackageManager;

import java.io.File;
import java.util.Comparator;
import java.util.List;

public final class SwitchComparator implements Comparator {
    public final int kind;

    public SwitchComparator(int i) {
        this.kind = i;
    }

    @Override // java.util.Comparator
    public final int compare(Object first, Object second) {
        Object left = first;
        Object right = second;
        switch (this.kind) {
            case 0:
                Integer num = (Integer) left;
                Integer num2 = (Integer) right;
                // Orders by descending count of set bits because the second argument's count comes
                // first; compare(7, 8) gives 1 - 3 = -2, so 7 sorts first. Counts lie between 0
                // and 32, so the subtraction cannot overflow.
                int m = Integer.bitCount(num2.intValue());
                return m - Integer.bitCount(num.intValue());
            case 1:
                SpannedLayoutHolder spanEntry = (SpannedLayoutHolder) left;
                SpannedLayoutHolder spanEntry2 = (SpannedLayoutHolder) right;
                // Arguments are swapped, so higher spanFlags sort first.
                return Integer.compare(spanEntry2.spanFlags, spanEntry.spanFlags);
            case 2:
                List<? extends ProcessorItem> items1 = (List) left;
                List<? extends ProcessorItem> items2 = (List) right;
                // Only the first item of each list is read, so an empty list makes get(0) throw
                // IndexOutOfBoundsException.
                return Integer.compare(((ProcessorItem) items1.get(0)).priority, ((ProcessorItem) items2.get(0)).priority);
            case 3:
                TrackScore track1 = (TrackScore) left;
                TrackScore track2 = (TrackScore) right;
                boolean limits1 = track1.withinLimits;
                boolean limits2 = track2.withinLimits;
                // Criteria are applied in the order written, starting with withinLimits and ending
                // with hasExactMatch.
                final ComparisonBuilder dCompare = ComparisonBuilder.start.compareFlags(limits1, limits2);
                return dCompare.compareUsing(track1.primaryRank, track2.primaryRank, DefaultOrdering.INSTANCE)
                        .compare(track1.primaryScore, track2.primaryScore)
                        .compare(track1.secondaryScore, track2.secondaryScore)
                        .compareUsing(track1.secondaryRank, track2.secondaryRank, DefaultOrdering.INSTANCE)
                        .compareFlags(track1.defaultFlag, track2.defaultFlag)
                        .compare(track1.tertiaryScore, track2.tertiaryScore)
                        .compareFlags(track1.capable, track2.capable)
                        .compareFlags(track1.supported, track2.supported)
                        .compareFlags(track1.preferred, track2.preferred)
                        .compareUsing(track1.typeRank, track2.typeRank, DefaultOrdering.INSTANCE)
                        .compareFlags(track1.hasMatch, track2.hasMatch)
                        .compareFlags(track1.hasExactMatch, track2.hasExactMatch)
                        .result();
            case 4:
                TrackScore track3 = (TrackScore) left;
                TrackScore track4 = (TrackScore) right;
                final int quality = track3.qualityValue;
                // The direction for size and quality depends only on the first argument: ascending
                // when track3 is both supported and within limits, inverted otherwise. Swapping
                // the arguments can therefore change the direction used.
                SortableComparator ordering = (track3.supported && track3.withinLimits) ? BufferSink.defaultOrdering : BufferSink.defaultOrdering.inverted();
                ActiveComparisonBuilder start = ComparisonBuilder.start;
                // When track3's settings prioritize the index, quality is compared first, in
                // inverted order, before any other criterion.
                ComparisonBuilder chain = (track3.settings.prioritizeIndex
                        ? start.compareUsing(Integer.valueOf(quality), Integer.valueOf(track4.qualityValue), BufferSink.defaultOrdering.inverted())
                        : start)
                        .compareFlags(track3.auxiliaryFlag, track4.auxiliaryFlag)
                        .compareUsing(track3.sizeValue, track4.sizeValue, ordering);
                // The matchScore step is added only when track3 has both a match and an exact
                // match.
                return (track3.hasMatch && track3.hasExactMatch ? chain.compare(track3.matchScore, track4.matchScore) : chain)
                        .compareFlags(track3.extraFlag, track4.extraFlag)
                        .compareUsing(quality, track4.qualityValue, ordering)
                        .result();
            case 5:
                byte[] bytes1 = (byte[]) left;
                byte[] bytes2 = (byte[]) right;
                // A shorter array always sorts first, whatever its contents; for example, {9}
                // comes before {0, 0}.
                if (bytes1.length != bytes2.length) {
                    return bytes1.length - bytes2.length;
                }
                int pos = 0;
                while (pos < bytes1.length) {
                    byte byte1 = bytes1[pos];
                    byte byte2 = bytes2[pos];
                    if (byte1 != byte2) {
                        // Bytes are signed, so for {1, 2} and {1, -1} the result is 2 - (-1) = 3
                        // and {1, -1} sorts first. Byte differences lie between -255 and 255, so
                        // the subtraction cannot overflow.
                        return byte1 - byte2;
                    }
                    pos++;
                }
                return 0;
            case 6:
                KeyedEntry entry1 = (KeyedEntry) left;
                KeyedEntry entry2 = (KeyedEntry) right;
                return entry1.key.compareTo(entry2.key);
            case 7:
                Size size = (Size) left;
                Size size2 = (Size) right;
                // Areas are multiplied as long because 50000 × 50000 = 2.5e9 overflows int. signum
                // then reduces the difference to -1, 0 or 1.
                return Long.signum((((long) size.getWidth()) * ((long) size.getHeight())) - (((long) size2.getWidth()) * ((long) size2.getHeight())));
            case 8:
                CameraOption cameraOption = (CameraOption) left;
                CameraOption cameraOption2 = (CameraOption) right;
                return cameraOption.value.compareTo(cameraOption2.value);
            case 9:
                return TJGameHandle.compareByLastModified((File) left, (File) right);
            case 10:
                RuntimeBinding runtimeBinding = (RuntimeBinding) left;
                RuntimeBinding runtimeBinding2 = (RuntimeBinding) right;
                // Ascending by the bound target's index; Integer.compare avoids the overflow that
                // subtraction could cause.
                return Integer.compare(runtimeBinding.target.index, runtimeBinding2.target.index);
            case 11:
                TimedInfo td1 = (TimedInfo) left;
                TimedInfo td2 = (TimedInfo) right;
                // Ascending by start time; Long.compare is used because subtracting two
                // millisecond values could overflow.
                return Long.compare(td1.startMillis, td2.startMillis);
            case 12:
                return GamePackageManager.compareByLastUsed((GameCacheEntry) left, (GameCacheEntry) right);
            default:
                return RuntimeOrders.compare((RuntimeEntry) left, (RuntimeEntry) right);
        }
    }
}
