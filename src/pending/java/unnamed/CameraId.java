/*
 * Immutable pair of a camera id string and a ci config id. Both are required to be non-null, and
 * equality, hashing and the text form are built from the two fields.
 */
package unnamed;

public final class CameraId {
    public final String cameraIdString;
    public final ci cameraConfigId;

    public CameraId(String cameraIdString, ci cameraConfigId) {
        // The checks run in field order, so a null id is reported before the config id is looked
        // at.
        if (cameraIdString == null) {
            throw new NullPointerException("Null cameraIdString");
        } else {
            this.cameraIdString = cameraIdString;
            if (cameraConfigId == null) {
                throw new NullPointerException("Null cameraConfigId");
            } else {
                this.cameraConfigId = cameraConfigId;
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        boolean equal = false;
        if (obj == this) {
            return true;
        }
        if (obj instanceof CameraId) {
            CameraId other = (CameraId) obj;
            if (this.cameraIdString.equals(other.cameraIdString)) {
                equal = this.cameraConfigId.equals(other.cameraConfigId);
            }
        }
        return equal;
    }

    @Override
    public int hashCode() {
        // Mixes with the multiplier 1000003: the string hash XOR 1000003, times 1000003, XOR the
        // config hash; an overflowing product wraps around without error.
        return ((this.cameraIdString.hashCode() ^ 1000003) * 1000003) ^ this.cameraConfigId.hashCode();
    }

    @Override
    public String toString() {
        return "CameraId{cameraIdString=" + this.cameraIdString + ", cameraConfigId=" + this.cameraConfigId + "}";
    }
}
