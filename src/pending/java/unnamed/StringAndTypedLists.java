/*
 * Parcelable carrying a list of strings and a typed list, read back in the same order
 * writeToParcel writes them: names first, then items.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class StringAndTypedLists implements Parcelable {
    public static final Parcelable.Creator<StringAndTypedLists> CREATOR = new ParcelableCreator(2);
    public final ArrayList items;
    public final ArrayList names;

    public StringAndTypedLists(Parcel parcel) {
        this.names = parcel.createStringArrayList();
        // Each element is rebuilt by the CREATOR of androidx.fragment.app.b, so items holds only
        // that type.
        this.items = parcel.createTypedArrayList(androidx.fragment.app.b.CREATOR);
    }

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeStringList(this.names);
        parcel.writeTypedList(this.items);
    }
}
