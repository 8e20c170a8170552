package unnamed;

import android.os.Parcel;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo;

/**
 * The API 33 calls that the nsh modal host and the game info wrapper make (the whole helper waits
 * in pending on the instant-game page types).
 */
public abstract class ParcelCompat {
    public static final void registerNshBackCallback(OnBackInvokedDispatcher onBackInvokedDispatcher, OnBackInvokedCallback backInvokedCallback) {
        onBackInvokedDispatcher.registerOnBackInvokedCallback(0, backInvokedCallback);
    }

    /** The typed read of API 33 and above. */
    public static final IRunningGameInfo readRunningGameInfo(Parcel parcel, ClassLoader loader) {
        return parcel.readParcelable(loader, IRunningGameInfo.class);
    }
}
