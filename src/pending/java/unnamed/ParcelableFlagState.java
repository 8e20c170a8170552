/*
 * Saved state that adds a sessionRestored flag after the superclass state. It is written as an int
 * after the parent's data and read back in the same order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableFlagState extends i0 {
    public boolean sessionRestored;

    public ParcelableFlagState(Parcelable parcelable) {
        super(parcelable);
    }

    public ParcelableFlagState(Parcel parcel, ClassLoader loader) {
        super(parcel, loader);
        if (loader == null) {
            ParcelableFlagState.class.getClassLoader();
        }
        // Only the value 1 reads as true; any other int reads as false.
        this.sessionRestored = parcel.readInt() == 1;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeInt(this.sessionRestored ? 1 : 0);
    }

    public static final Parcelable.Creator<ParcelableFlagState> CREATOR = new h0(5);
}
