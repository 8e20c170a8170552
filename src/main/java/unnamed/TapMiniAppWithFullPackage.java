/*
 * Pairs a mini-app database record with its list of full-package records and carries both through
 * Parcels. findFullPackage picks the package that matches the app by version id, env and package
 * id. equals, hashCode and toString cover both fields. writeToParcel writes the app first, then
 * the list size, then each package, and a reader must consume them in that order.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.os.Parcel;
import android.os.Parcelable;

import com.taptap.game.launcher.database.FullPackageDBInfo;
import com.taptap.game.launcher.database.TapMiniAppDbInfo;

import java.util.Iterator;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class TapMiniAppWithFullPackage implements Parcelable {

    public static final Parcelable.Creator<TapMiniAppWithFullPackage> CREATOR = new ParcelCreator(7);

    public final TapMiniAppDbInfo tapMiniApp;

    public final List fullPackages;

    public TapMiniAppWithFullPackage(TapMiniAppDbInfo tapMiniApp, List fullPackages) {
        Intrinsics.checkNotNullParameter(tapMiniApp, "tapMiniApp");
        Intrinsics.checkNotNullParameter(fullPackages, "fullPackages");
        this.tapMiniApp = tapMiniApp;
        this.fullPackages = fullPackages;
    }

    /**
     * Returns the first match in list order, or null if none matches. env is compared null-safely
     * and the ids with ==. Every element must be a FullPackageDBInfo, or the cast throws.
     */
    public final FullPackageDBInfo findFullPackage() {
        Iterator<Object> iterator = ((Iterable) this.fullPackages).iterator();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            FullPackageDBInfo info = (FullPackageDBInfo) next;
            if (info.getVersionId() == this.tapMiniApp.getVersionId() &&
                    Intrinsics.areEqual(info.getEnv(), this.tapMiniApp.getEnv()) &&
                    info.getPackageId() == this.tapMiniApp.getPackageId()) {
                return (FullPackageDBInfo) next;
            }
        }
        return null;
    }

    public final int describeContents() {
        return 0;
    }

    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof TapMiniAppWithFullPackage)) {
            return false;
        }
        TapMiniAppWithFullPackage other = (TapMiniAppWithFullPackage) object;
        if (!Intrinsics.areEqual(tapMiniApp, other.tapMiniApp)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.fullPackages, other.fullPackages)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Uses the same two fields as equals: 31 times the app hash plus the list hash.
        return this.fullPackages.hashCode() + (this.tapMiniApp.hashCode() * 31);
    }

    public final String toString() {
        return "TapMiniAppWithFullPackage(tapMiniApp=" + this.tapMiniApp + ", fullPackages=" + this.fullPackages + ")";
    }

    public final void writeToParcel(Parcel parcel, int i) {
        Intrinsics.checkNotNullParameter(parcel, "dest");
        this.tapMiniApp.writeToParcel(parcel, i);
        List packages = this.fullPackages;
        // The count comes before the entries so a reader knows how many to read; an empty list
        // writes just 0.
        parcel.writeInt(packages.size());
        Iterator<FullPackageDBInfo> iterator = packages.iterator();
        while (iterator.hasNext()) {
            iterator.next().writeToParcel(parcel, i);
        }
    }
}
