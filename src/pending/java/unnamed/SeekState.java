/*
 * Mutable holder for a time, a float value and a duration; the two constructors differ only in the
 * starting values.
 */
package unnamed;

public final class SeekState {
    public long timeUs;
    public float value;
    public long durationUs;

    public SeekState() {
        // These are Long.MIN_VALUE + 1 and -Float.MAX_VALUE; the int constructor ignores its
        // argument and leaves all three fields at zero.
        this.timeUs = -9223372036854775807L;
        this.value = -3.4028235E38f;
        this.durationUs = -9223372036854775807L;
    }

    public SeekState(int i) {
    }
}
