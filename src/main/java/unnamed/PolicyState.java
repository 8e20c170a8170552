package unnamed;

/**
 * The eight words of an analytics policy state, as the native policy core reads and writes them
 * (AnalyticsPolicy.applyPolicy). EMPTY is the all-zero state a missing source stands for.
 */
public final class PolicyState {
    public static final PolicyState EMPTY = new PolicyState(new long[8]);

    public final long part0;
    public final long part1;
    public final long part2;
    public final long part3;
    public final long part4;
    public final long part5;
    public final long part6;
    public final long part7;

    public PolicyState(long[] words) {
        this.part0 = words[0];
        this.part1 = words[1];
        this.part2 = words[2];
        this.part3 = words[3];
        this.part4 = words[4];
        this.part5 = words[5];
        this.part6 = words[6];
        this.part7 = words[7];
    }
}
