/*
 * Mutable name and count pair that travels through a Parcel as a string followed by an int.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class NameCount implements Parcelable {
    public static final Parcelable.Creator<NameCount> CREATOR = new ParcelCreators(8);
    public String name;
    public int count;

    public NameCount(String name, int count) {
        this.name = name;
        this.count = count;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Any reader, CREATOR included, has to read back in this order: string first, then int.
        parcel.writeString(this.name);
        parcel.writeInt(this.count);
    }

    public NameCount() {}
}
