/*
 * Saved view state that carries one more nested Parcelable after the base state. writeToParcel
 * writes it last, and the Parcel constructor reads it back in the same order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableSavedState extends BaseSavedState {

    public static final Parcelable.Creator<ParcelableSavedState> CREATOR = new SavedStateCreators(6);

    public ParcelableSavedState(Parcelable parcelable) {
        super(parcelable);
    }

    public Parcelable savedState;

    public ParcelableSavedState(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
        classLoader =
                classLoader == null ? androidx.recyclerview.widget.e.class.getClassLoader() : classLoader;
        savedState = parcel.readParcelable(classLoader);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeParcelable(savedState, 0);
    }
}
