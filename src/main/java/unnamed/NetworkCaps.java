package unnamed;

/**
 * Stateless: every instance equals every other and hashes the same.
 */
public final class NetworkCaps {
    @Override
    public final boolean equals(Object obj) {
        return this == obj || (obj instanceof NetworkCaps);
    }

    @Override
    public final int hashCode() {
        return -1224377391;
    }

    @Override
    public final String toString() {
        return "NetworkCaps()";
    }
}
