/*
 * Holds id, offset, matrix and TrackGroupArray arrays plus a fallback TrackGroupArray. The arrays
 * are stored as given, not copied.
 */
package unnamed;

import androidx.media3.exoplayer.source.TrackGroupArray;

public final class RuleSet {
    public final int[] ids;
    public final int[][][] matrix;
    public final int[] offsets;
    public final TrackGroupArray[] rules;
    public final int size;
    public final TrackGroupArray fallback;

    public RuleSet(int[] ids, TrackGroupArray[] rules, int[] offsets, int[][][] matrix, TrackGroupArray fallback) {
        this.ids     = ids;
        this.rules   = rules;
        this.matrix  = matrix;
        this.offsets = offsets;
        this.fallback = fallback;
        // ids must be non-null here. size follows ids alone, so three ids give size 3 whatever the
        // length of rules.
        this.size    = ids.length;
    }
}
