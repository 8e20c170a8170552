package unnamed;

public final class RuleSet {
    public final int[] ids;
    public final int[][][] matrix;
    public final int[] offsets;
    public final fy3[] rules;
    public final int size;
    public final fy3 fallback;

    public RuleSet(int[] ids, fy3[] rules, int[] offsets, int[][][] matrix, fy3 fallback) {
        this.ids     = ids;
        this.rules   = rules;
        this.matrix  = matrix;
        this.offsets = offsets;
        this.fallback = fallback;
        // The arrays are stored as given, not copied. A null ids throws NullPointerException here.
        this.size    = ids.length;
    }
}
