/*
 * Pairs an int sequence with a long timestamp; the three-argument constructor passes j >= 0 to
 * mk.m for every kind except 2, and readFrom builds with kind 2 from values taken from scratch.
 */
package unnamed;

public final class TimedSequence {
    public final long timestamp;
    public final int sequence;

    public TimedSequence(int i, long j) {
        this.timestamp = j;
        this.sequence = i;
    }

    public TimedSequence(int i, long j, int kind) {
        switch (kind) {
            case 2:
                this.sequence = i;
                this.timestamp = j;
                break;
            default:
                mk.m(j >= 0);
                this.sequence = i;
                this.timestamp = j;
                break;
        }
    }

    public static TimedSequence readFrom(wq0 input, up2 scratch) {
        input.a(0, 8, scratch.a);
        scratch.M(0);
        return new TimedSequence(scratch.m(), scratch.q(), 2);
    }
}
