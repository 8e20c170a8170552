/*
 * Immutable value holding an audio state code, an amplitude and an optional error cause, with
 * value-based equality, hashing and text.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

public final class AudioStats {
    public final int audioState;
    /**
     * Compared by bit pattern in both equals and hashCode.
     */
    public final double audioAmplitude;
    public final Throwable errorCause;

    static {
        Collections.unmodifiableSet(new HashSet<>(Arrays.asList(new Integer[]{
            Integer.valueOf(2),
            Integer.valueOf(3),
            Integer.valueOf(4)
        })));
    }

    public AudioStats(int audioState, double audioAmplitude, Throwable errorCause) {
        this.audioState = audioState;
        this.audioAmplitude = audioAmplitude;
        this.errorCause = errorCause;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (obj instanceof AudioStats) {
            if (this.audioState == ((AudioStats) obj).audioState) {
                // Comparing bits makes NaN equal to NaN and keeps 0.0 and -0.0 apart, unlike ==.
                if (Double.doubleToLongBits(this.audioAmplitude) == Double.doubleToLongBits(((AudioStats) obj).audioAmplitude)) {
                    // A null cause matches only another null cause.
                    if (this.errorCause == null) {
                        return ((AudioStats)obj).errorCause == null;
                    } else {
                        return this.errorCause.equals(((AudioStats) obj).errorCause);
                    }
                }
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
    	// Each field is mixed in by XOR and then multiplied by 1000003, in the order state,
    	// amplitude, cause; int overflow wraps silently.
    	int state = (this.audioState ^ 1000003) * 1000003;
    	double amplitude = this.audioAmplitude;
    	long bits = Double.doubleToLongBits(amplitude);
    	// The 64-bit pattern folds to 32 bits by XORing its halves; for 1.0 the bits
    	// 0x3FF0000000000000 fold to 0x3FF00000.
    	int result = (state ^ (int) ((bits >>> 32) ^ bits)) * 1000003;
    	// A null cause contributes 0.
    	return result ^ (this.errorCause != null ? this.errorCause.hashCode() : 0);
    }

    @Override
    public String toString() {
        // The amplitude is printed under the label audioAmplitudeInternal.
        return "AudioStats{" +
                "audioState=" + this.audioState +
                ", audioAmplitudeInternal=" + this.audioAmplitude +
                ", errorCause=" + this.errorCause +
                "}";
    }
}
