package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

public final class BinnedSplitter implements SplitStrategy {

    public int sizeHint;
    public Object comparator;

    @Override
    public StreamSelection[] createSelectors(SplitInput[] groups, FrameTimer timer) {
        ArrayList selections = new ArrayList();
        for (int i3 = 0; i3 < groups.length; i3++) {
            SplitInput splitInput = groups[i3];
            // A null placeholder keeps list positions equal to group indices. Adaptive groups
            // start with a (0, 0) checkpoint.
            if (splitInput == null || splitInput.tracks.length <= 1) {
                selections.add(null);
            } else {
                ListBuilder rangeBuilder = ImmutableList2.builder();
                rangeBuilder.add(new SampleRange(0L, 0L));
                selections.add(rangeBuilder);
            }
        }
        long minTimeDiffUs = 25000;
        long bitrateEstimates[][] = new long[groups.length][];
        for (int i3 = 0; i3 < groups.length; i3++) {
            SplitInput splitInput = groups[i3];
            if (splitInput == null) {
                bitrateEstimates[i3] = new long[0];
            } else {
                bitrateEstimates[i3] = new long[splitInput.tracks.length];
                for (int i5 = 0; i5 < splitInput.tracks.length; i5++) {
                    long j = splitInput.group.formats[splitInput.tracks[i5]].bitrate;
                    // An unknown bitrate (-1) counts as 0. Sorting ascending puts each group's
                    // lowest bitrate at index 0.
                    bitrateEstimates[i3][i5] = j == -1 ? 0 : j;
                }
                Arrays.sort(bitrateEstimates[i3]);
            }
        }
        int[] groupBitrateInfo = new int[groups.length];
        long allocatedTimes[] = new long[groups.length];
        for (int i3 = 0; i3 < allocatedTimes.length; i3++) {
            // Every group starts at its lowest bitrate, and a group without tracks contributes 0.
            allocatedTimes[i3] = bitrateEstimates[i3].length == 0 ? 0L : bitrateEstimates[i3][0];
        }
        AdaptiveStreamSelection.addCheckpoints(selections, allocatedTimes);
        CollectChecks.checkNonnegative(2, "expectedValuesPerKey");
        // Group indices keyed by the relative position of each switch point in the group's log-bitrate range
        TreeMap fractionMap = new TreeMap(NaturalOrder.INSTANCE);
        ArrayListFactory listFactory = new ArrayListFactory();
        SortedListMultimap bitrateFractions = new SortedListMultimap(fractionMap);
        bitrateFractions.factory = listFactory;
        for (int i3 = 0; i3 < groups.length; i3++) {
            if (bitrateEstimates[i3].length > 1) {
                double[] logBitrates = new double[bitrateEstimates[i3].length];
                for (int i5 = 0; i5 < bitrateEstimates[i3].length; i5++) {
                    logBitrates[i5] = bitrateEstimates[i3][i5] == -1 ? 0.0D : Math.log(bitrateEstimates[i3][i5]);
                }
                int i5 = logBitrates.length - 1;
                double d = logBitrates[i5] - logBitrates[0];
                for (int i6 = 0; i6 < i5; i6++) {
                    double logMidpoint = (logBitrates[i6] + logBitrates[i6 + 1]) * 0.5d;
                    // For bitrates 100k, 200k and 800k the range is ln 8. The midpoints fall at
                    // fractions 0.5 ln 2 / ln 8 = 1/6 and 2 ln 2 / 3 ln 2 = 2/3. If all bitrates
                    // are equal, every fraction is 1.0.
                    Double fraction = d == 0.0d ? 1.0d : (logMidpoint - logBitrates[0]) / d;
                    Integer groupIndex = i3;
                    Map backingMap = bitrateFractions.map;
                    // This is a multimap put: a new key gets a fresh collection, and totalSize
                    // grows only when an add succeeds.
                    Collection existing = (Collection) backingMap.get(fraction);
                    if (existing == null) {
                        Collection created = bitrateFractions.createCollection();
                        if (!created.add(groupIndex)) {
                            throw new AssertionError("New Collection violated the Collection spec");
                        }
                        bitrateFractions.totalSize++;
                        backingMap.put(fraction, created);
                    } else if (existing.add(groupIndex)) {
                        bitrateFractions.totalSize++;
                    }
                }
            }
        }
        Collection fractionValues = bitrateFractions.valuesView;
        if (fractionValues == null) {
            fractionValues = new MultimapValues(bitrateFractions);
            bitrateFractions.valuesView = fractionValues;
        }
        // The values come out in the map's key order, which interleaves the groups' switch points
        // by fraction.
        ImmutableList2 orderedGroups = ImmutableList2.copyOf(fractionValues);
        for (int i = 0; i < orderedGroups.size(); i++) {
            int i3 = (Integer) orderedGroups.get(i);
            // Each occurrence moves that group to its next higher bitrate and adds a checkpoint. A
            // group with n tracks appears n - 1 times, so the index never passes n - 1.
            groupBitrateInfo[i3]++;
            allocatedTimes[i3] = bitrateEstimates[i3][groupBitrateInfo[i3]];
            AdaptiveStreamSelection.addCheckpoints(selections, allocatedTimes);
        }
        for (int i3 = 0; i3 < groups.length; i3++) {
            if (selections.get(i3) != null) {
                // The final checkpoint doubles the top bitrate of each group that has a selection
                // builder.
                allocatedTimes[i3] = 2 * allocatedTimes[i3];
            }
        }
        AdaptiveStreamSelection.addCheckpoints(selections, allocatedTimes);
        CollectionBuilder builder = ImmutableList2.builder();
        for (int i = 0; i < selections.size(); i++) {
            CollectionBuilder collectionBuilder = (CollectionBuilder) selections.get(i);
            if (collectionBuilder == null) {
                builder.add(DefaultValues2.EMPTY);
            } else {
                builder.add(collectionBuilder.build());
            }
        }
        DefaultValues2 groupTimes = builder.build();
        StreamSelection[] result = new StreamSelection[groups.length];
        for (int i = 0; i < groups.length; i++) {
            SplitInput splitInput = groups[i];
            if (splitInput != null) {
                if (splitInput.tracks.length != 0) {
                    if (splitInput.tracks.length == 1) {
                        BaseStreamSelection selection = new FixedStreamSelection(splitInput.group, new int[]{splitInput.tracks[0]}, BaseStreamSelection.DEFAULT);
                        result[i] = selection;
                    } else {
                        AdaptiveStreamSelection selection;
                        StreamGroup group = splitInput.group;
                        int[] groupTracks = splitInput.tracks;
                        ImmutableList2 groupTimesArr = (ImmutableList2) groupTimes.get(i);
                        // The same 25000 µs value is passed for both time arguments.
                        selection = new AdaptiveStreamSelection(group, groupTracks, timer, this.sizeHint, minTimeDiffUs, minTimeDiffUs, groupTimesArr, (Comparator) this.comparator);
                        result[i] = selection;
                    }
                }
            }
        }
        return result;
    }

    public BinnedSplitter() {
    }

    /**
     * The no-argument constructor leaves sizeHint at 0 and comparator null.
     */
    public BinnedSplitter(int sizeHint) {
        this.sizeHint = sizeHint;
        this.comparator = BaseStreamSelection.DEFAULT;
    }
}
