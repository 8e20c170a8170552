/*
 * An immutable major.minor.patch value that orders, hashes and prints by its three parts. It
 * round-trips through a Parcel in the same part order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class Version implements Comparable, Parcelable {
    public static final Parcelable.Creator<Version> CREATOR = new ParcelableCreator(1);
    public final int major;
    public final int minor;
    public final int patch;

    static {
        // The returned keys are discarded; the calls simply run once when the class loads.
        Constants.keyFor(0);
        Constants.keyFor(1);
        Constants.keyFor(2);
    }

    /**
     * Major is always 0 with this constructor; m becomes the minor part and m2 the patch part.
     */
    public Version(int m, int m2) {
        this.major = 0;
        this.minor = m;
        this.patch = m2;
    }

    /**
     * Compares major, then minor, then patch, each by subtraction. For example, 0.2.3 against
     * 0.3.0 gives -1 from the minor parts.
     */
    @Override
    public final int compareTo(Object obj) {
        Version version2 = (Version) obj;
        int i = this.major - version2.major;
        if (i == 0) {
            int i2 = this.minor - version2.minor;
            if (i2 == 0) {
                return this.patch - version2.patch;
            }
            return i2;
        }
        return i;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null && Version.class == obj.getClass()) {
            Version version = (Version) obj;
            if (this.major != version.major || this.minor != version.minor || this.patch != version.patch) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // For example, 0.2.3 hashes to (0*31+2)*31+3 = 65.
        return (((this.major * 31) + this.minor) * 31) + this.patch;
    }

    @Override
    public final String toString() {
        return this.major + "." + this.minor + "." + this.patch;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int m) {
        // The write order must match the read order in the Parcel constructor.
        parcel.writeInt(this.major);
        parcel.writeInt(this.minor);
        parcel.writeInt(this.patch);
    }

    public Version(Parcel parcel) {
        this.major = parcel.readInt();
        this.minor = parcel.readInt();
        this.patch = parcel.readInt();
    }
}
