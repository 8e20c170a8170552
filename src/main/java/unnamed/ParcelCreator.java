/*
 * Rebuilds TapMiniAppWithFullPackage records. Index 7 is the only case; any other index throws
 * IllegalStateException from both methods.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.taptap.game.launcher.database.FullPackageDBInfo;
import com.taptap.game.launcher.database.TapMiniAppDbInfo;

import java.util.ArrayList;

/**
 * Creator of the launcher's relation records, chosen by index. Reads in the order their
 * writeToParcel writes.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class ParcelCreator implements Parcelable.Creator {
    public final int index;

    public ParcelCreator(int index) {
        this.index = index;
    }

    @Override
    public Object createFromParcel(Parcel source) {
        switch (index) {
            case 7: {
                // The app record comes first, then a count, then that many full-package records,
                // each read with FullPackageDBInfo's creator.
                TapMiniAppDbInfo tapMiniApp = TapMiniAppDbInfo.CREATOR.createFromParcel(source);
                // A count of zero gives an empty list; a negative count makes the ArrayList
                // constructor throw IllegalArgumentException.
                int size = source.readInt();
                ArrayList fullPackages = new ArrayList(size);
                for (int i = 0; i < size; i++) {
                    fullPackages.add(FullPackageDBInfo.CREATOR.createFromParcel(source));
                }
                return new TapMiniAppWithFullPackage(tapMiniApp, fullPackages);
            }
            default:
                throw new IllegalStateException("no Parcelable type under index " + index);
        }
    }

    @Override
    public Object[] newArray(int size) {
        switch (index) {
            case 7:
                // Has to match the type that createFromParcel returns for the same index.
                return new TapMiniAppWithFullPackage[size];
            default:
                throw new IllegalStateException("no Parcelable type under index " + index);
        }
    }
}
