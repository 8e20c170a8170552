/*
 * Rebuilds a GameInfoDelegate from a parcel that holds one IRunningGameInfo, read with that
 * interface's class loader. A null entry throws through Intrinsics.checkNotNull instead of
 * producing a delegate that wraps null.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo;
import kotlin.jvm.internal.Intrinsics;

public final class RunningGameInfoCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        IRunningGameInfo runningGameInfo;
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        // API 33 and later reads through the typed readParcelable, while older releases use the untyped
        // readParcelable. Both paths use IRunningGameInfo's class loader.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Object gameInfo = parcel.readParcelable(IRunningGameInfo.class.getClassLoader(), IRunningGameInfo.class);
            Intrinsics.checkNotNull(gameInfo);
            runningGameInfo = (IRunningGameInfo) gameInfo;
        } else {
            Parcelable parcelable = parcel.readParcelable(IRunningGameInfo.class.getClassLoader());
            Intrinsics.checkNotNull(parcelable);
            runningGameInfo = (IRunningGameInfo) parcelable;
        }
        return new GameInfoDelegate(runningGameInfo);
    }

    @Override
    public final Object[] newArray(int size) {
        return new GameInfoDelegate[size];
    }
}
