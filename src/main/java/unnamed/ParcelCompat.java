/*
 * Static wrappers over Android APIs that take a class or priority argument: typed Parcel and
 * Bundle reads, and OnBackInvokedDispatcher registrations. These typed overloads and the
 * dispatcher exist only on recent Android releases. Three of the four register methods pass
 * priority 0, which is PRIORITY_DEFAULT, and the overlay one passes PRIORITY_OVERLAY.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo;
import com.u3d.webglhost.runtime.MiniGameLaunchOption;

public abstract class ParcelCompat {
    /**
     * Reads the next parcelable, resolving its class with the given loader, and requires it to be
     * a GameInfoParcelable.
     */
    public static final Object readTypedParcelable(Parcel parcel, ClassLoader classLoader) {
        return parcel.readParcelable(classLoader, GameInfoParcelable.class);
    }

    public static final void registerBackCallback(OnBackInvokedDispatcher onBackInvokedDispatcher, OnBackInvokedCallback backCallback) {
        onBackInvokedDispatcher.registerOnBackInvokedCallback(0, backCallback);
    }

    /**
     * Looks up the key "gameLaunchOption" and asks for a MiniGameLaunchOption; a missing key gives
     * null.
     */
    public static final Object getGameLaunchOption(Bundle bundle) {
        return bundle.getParcelable("gameLaunchOption", MiniGameLaunchOption.class);
    }

    /**
     * Same as readTypedParcelable, but the expected class is IRunningGameInfo.
     */
    public static final Object readRunningGameInfo(Parcel parcel, ClassLoader classLoader) {
        return parcel.readParcelable(classLoader, IRunningGameInfo.class);
    }

    public static final void registerDefaultBackCallback(OnBackInvokedDispatcher onBackInvokedDispatcher, OnBackInvokedCallback backCallback) {
        onBackInvokedDispatcher.registerOnBackInvokedCallback(0, backCallback);
    }

    public static final void registerOverlayBackCallback(OnBackInvokedDispatcher onBackInvokedDispatcher, OnBackInvokedCallback callback) {
        // PRIORITY_OVERLAY makes this callback run before callbacks registered at
        // default priority.
        onBackInvokedDispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_OVERLAY, callback);
    }

    public static final void registerNshBackCallback(OnBackInvokedDispatcher onBackInvokedDispatcher, OnBackInvokedCallback backInvokedCallback) {
        onBackInvokedDispatcher.registerOnBackInvokedCallback(0, backInvokedCallback);
    }
}
