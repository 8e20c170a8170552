package unnamed;

/**
 * A gain entry decoded from a packed 16-bit word.
 */
public final class GainField {
    public final int name;
    public final int originator;
    public final float gain;

    public GainField(int name, int originator, float gain) {
        this.name = name;
        this.originator = originator;
        this.gain = gain;
    }

    /**
     * Bits 13-15 hold the name, bits 10-12 the originator, bit 9 the sign and
     * bits 0-8 the magnitude in tenths. Returns null when the name bits are zero.
     */
    public static GainField parseGainField(int input) {
        // Bits above 15 are ignored.
        int name = (input >> 13) & 0x07;
        if (name == 0) {
            return null;
        }
        // The sign multiplies the integer magnitude before dividing. A set sign bit with magnitude
        // 0 therefore still gives +0.0f.
        int sign = ((0x200 & input) != 0) ? -1 : +1;
        // For example, 0x6205 gives name 3, originator 0, sign bit set and magnitude 5, so gain is
        // -0.5. The largest magnitude, 511, gives ±51.1.
        return new GainField(name, ((input >> 10) & 0x7), sign * (0x1ff & input) / 10.0f);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GainField)) {
            return false;
        }
        GainField r = (GainField) o;
        return name == r.name && originator == r.originator && Float.compare(gain, r.gain) == 0;
    }

    @Override
    public int hashCode() {
        int result = name;
        result = 31 * result + originator;
        result = 31 * result + Float.hashCode(gain);
        return result;
    }

    @Override
    public String toString() {
        return "GainField{" + "name=" + name + ", originator=" + originator + ", gain=" + gain + '}';
    }
}
