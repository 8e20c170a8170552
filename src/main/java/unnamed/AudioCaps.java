package unnamed;

/**
 * Stateless: every instance equals every other and hashes the same.
 */
public final class AudioCaps {
    @Override
    public final boolean equals(Object obj) {
        return this == obj || (obj instanceof AudioCaps);
    }

    @Override
    public final int hashCode() {
        return 1006203373;
    }

    @Override
    public final String toString() {
        return "AudioCaps()";
    }
}
