/*
 * Frame with the id "PRIV" that holds an owner string and raw bytes. Equality and hashing use the
 * owner and the byte contents.
 */
package unnamed;

import java.util.Arrays;
import java.util.Objects;

public final class PrivFrame extends BaseException {
    public final String owner;

    public final byte[] data;

    public PrivFrame(String owner, byte[] data) {
        super("PRIV");
        this.owner = owner;
        this.data = data;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null && PrivFrame.class == obj.getClass()) {
            PrivFrame privFrame = (PrivFrame) obj;
            // Arrays.equals compares contents, so two frames with equal bytes in different arrays
            // are equal. Two null owners also match.
            return Objects.equals(this.owner, privFrame.owner) && Arrays.equals(this.data, privFrame.data);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        String str = this.owner;
        int i = 17 * 31;
        int hashCode = Arrays.hashCode(this.data);
        // Starts from 17 * 31 = 527, adds the owner's hash (0 when null), multiplies by 31 and
        // adds the content hash of data, which stays consistent with equals.
        return (i + (str != null ? str.hashCode() : 0)) * 31 + hashCode;
    }

    @Override
    public final String toString() {
        // Only the owner is printed; the bytes are left out.
        return id + ": owner=" + this.owner;
    }
}
