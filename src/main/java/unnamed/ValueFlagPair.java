/*
 * Immutable int and boolean pair with value equality; DEFAULT holds 0 and false.
 */
package unnamed;

public final class ValueFlagPair {
    public static final ValueFlagPair DEFAULT = new ValueFlagPair(0, false);
    public final boolean flag;
    public final int value;

    public ValueFlagPair(int value, boolean flag) {
        this.value = value;
        this.flag = flag;
    }

    @Override
    public final boolean equals(Object o) {
        ValueFlagPair pair;
        if (this == o) {
            return true;
        }
        // Requires the same class and both fields equal.
        if (o == null || ValueFlagPair.class != o.getClass() || this.value != (pair = (ValueFlagPair) o).value || this.flag != pair.flag) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Packs the flag into the low bit: (3, true) gives 7 and (3, false) gives 6; the top bit
        // of value is shifted out, so values differing only there collide.
        return (this.value << 1) + (this.flag ? 1 : 0);
    }
}
