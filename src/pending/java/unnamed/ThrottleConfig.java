/*
 * Value object with field-by-field equality. toBuilder and the constructor copy the same five
 * fields, so a round trip gives an equal instance.
 */
package unnamed;

/**
 * Immutable five-value record built from a {@link ThrottleConfigBuilder};
 * {@link #toBuilder()} copies it back into a builder.
 */
public final class ThrottleConfig {

    public final long   timestampMs;
    public final long   durationMs;
    public final long   sequence;
    public final float  scaleX;
    public final float  scaleY;

    static {
        // Runs when the class is first loaded, so a failure in the builder or in Constants.toKey
        // surfaces as a class initialization error.
        new ThrottleConfigBuilder().build();
        Constants.toKey(0);
        Constants.toKey(1);
        Constants.toKey(2);
        Constants.toKey(3);
        Constants.toKey(4);
    }

    public ThrottleConfig(ThrottleConfigBuilder b) {
        this.timestampMs   = b.timestampMs;
        this.durationMs    = b.durationMs;
        this.sequence      = b.sequence;
        this.scaleX        = b.scaleX;
        this.scaleY        = b.scaleY;
    }

    public final ThrottleConfigBuilder toBuilder() {
        ThrottleConfigBuilder b = new ThrottleConfigBuilder(0);
        b.timestampMs   = this.timestampMs;
        b.durationMs    = this.durationMs;
        b.sequence      = this.sequence;
        b.scaleX        = this.scaleX;
        b.scaleY        = this.scaleY;
        return b;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ThrottleConfig)) return false;
        ThrottleConfig that = (ThrottleConfig) o;
        // Floats are compared with ==, so 0.0f and -0.0f count as equal.
        return this.timestampMs    == that.timestampMs
            && this.durationMs     == that.durationMs
            && this.sequence       == that.sequence
            && this.scaleX         == that.scaleX
            && this.scaleY         == that.scaleY;
    }

    @Override
    public final int hashCode() {
        int r = Long.hashCode(timestampMs);
        r = 31 * r + Long.hashCode(durationMs);
        r = 31 * r + Long.hashCode(sequence);
        // Both zeros hash to 0, matching equals; floatToIntBits alone would give -0.0f a different
        // hash.
        r = 31 * r + (scaleX != 0.0F ? Float.floatToIntBits(scaleX) : 0);
        r = 31 * r + (scaleY != 0.0F ? Float.floatToIntBits(scaleY) : 0);
        return r;
    }

}
