/*
 * Int range compared only by its bounds: any range whose first value exceeds its last is empty,
 * and all empty ranges are equal and hash to -1.
 */
package unnamed;

/**
 * Integer range that is empty when its first value exceeds its last.
 */
public final class IntRange3 extends IntStepRange {
    public static final IntRange3 EMPTY = new IntRange3(1, 0, 1);

    public IntRange3(int first, int last, int step) {
        super(first, last, step);
    }

    public final boolean equals(Object obj) {
        if (obj instanceof IntRange3) {
            if (isEmpty() && ((IntRange3) obj).isEmpty()) {
                return true;
            }
            return this.first == ((IntRange3) obj).first
                    && this.last == ((IntRange3) obj).last;
        }
        return false;
    }

    public final int hashCode() {
        if (isEmpty()) {
            return -1;
        }
        // E.g. 2..5 hashes to 2*31+5 = 67.
        return last + (first * 31);
    }

    public final boolean isEmpty() {
        return this.first > this.last;
    }

    public final String toString() {
        // Empty ranges still print their raw bounds, e.g. EMPTY gives 1..0.
        return this.first + ".." + this.last;
    }
}
