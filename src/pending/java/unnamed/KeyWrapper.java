/*
 * Wraps a FlagKey for use as a key: equality goes through key.equals, while the hash uses only
 * key.flags.
 */
package unnamed;

public final class KeyWrapper {

    public final FlagKey key;

    public KeyWrapper(FlagKey key) {
        this.key = key;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (!(other instanceof KeyWrapper)) {
                return false;
            }
            KeyWrapper wrapper = (KeyWrapper) other;
            return key.equals(wrapper.key);

        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Agrees with equals as long as FlagKeys that are equal also have equal flags.
        return key.flags.hashCode();
    }
}
