/*
 * Exception carrying a key and a byte array. Two instances are equal only with the exact same
 * class, equal keys and equal array contents; array identity does not matter.
 */
package unnamed;

import java.util.Arrays;

public final class KeyedBytes extends BaseException {
    public final byte[] data;

    public KeyedBytes(String key, byte[] data) {
        super(key);
        this.data = data;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        KeyedBytes other = (KeyedBytes) o;
        return this.key.equals(other.key) && Arrays.equals(this.data, other.data);
    }

    @Override
    public final int hashCode() {
        int keyHash = HashHelper.combine(this.key, 527, 31);
        // The content hash of the bytes is added to a key-derived hash, which keeps hashCode
        // consistent with the content-based equals.
        return Arrays.hashCode(this.data) + keyHash;
    }
}
