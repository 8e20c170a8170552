/*
 * One Parcelable creator for several saved-state classes, chosen by kind: 1 to 5 select specific
 * classes, 0 gives the shared empty state, and any other value gives ParcelableSavedState. Both
 * createFromParcel overloads use the same mapping; the one without a loader passes null, which
 * makes readParcelable use the default class loader. newArray mirrors the mapping, so the three
 * switches must change together.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class SavedStateCreators implements Parcelable.ClassLoaderCreator {
    public final int kind;

    public SavedStateCreators(int kind) {
        this.kind = kind;
    }

    @Override // android.os.Parcelable.ClassLoaderCreator
    public final Object createFromParcel(Parcel in, ClassLoader classLoader) {
        switch (this.kind) {
            case 0:
                // The empty base state must not hold a nested super state; any non-null one
                // throws, and the shared EMPTY_STATE singleton is returned.
                Parcelable superState = in.readParcelable(classLoader);
                if (superState != null) {
                    throw new IllegalStateException("superState must be null");
                }
                return AbsSavedState.EMPTY_STATE;
            case 1:
                return new SavedSearchState(in, classLoader);
            case 2:
                return new SavedCheckState(in, classLoader);
            case 3:
                return new SavedPickerState(in, classLoader);
            case 4:
                return new SavedTabState(in, classLoader);
            case 5:
                return new ParcelableFlagState(in, classLoader);
            default:
                return new ParcelableSavedState(in, classLoader);
        }
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        // Each array's element type matches the class the same kind builds in createFromParcel.
        switch (this.kind) {
            case 0:
                return new AbsSavedState[size];
            case 1:
                return new SavedSearchState[size];
            case 2:
                return new SavedCheckState[size];
            case 3:
                return new SavedPickerState[size];
            case 4:
                return new SavedTabState[size];
            case 5:
                return new ParcelableFlagState[size];
            default:
                return new ParcelableSavedState[size];
        }
    }

    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel in) {
        switch (this.kind) {
            case 0:
                // Same check as with an explicit loader, but the nested state is read with the
                // default class loader.
                Parcelable superState = in.readParcelable(null);
                if (superState != null) {
                    throw new IllegalStateException("superState must be null");
                }
                return AbsSavedState.EMPTY_STATE;
            case 1:
                return new SavedSearchState(in, null);
            case 2:
                return new SavedCheckState(in, null);
            case 3:
                return new SavedPickerState(in, null);
            case 4:
                return new SavedTabState(in, null);
            case 5:
                return new ParcelableFlagState(in, null);
            default:
                return new ParcelableSavedState(in, null);
        }
    }
}
