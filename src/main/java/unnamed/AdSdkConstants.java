package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/** What the mini-game ad wrappers share: the main-thread handler and their track ids. */
public final class AdSdkConstants {
    public static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private AdSdkConstants() {
    }

    /** A new id for one ad attempt, its kind as prefix ("mg", "mg-custom" ...). */
    public static String generateId(String prefix) {
        return prefix + "-" + UUID.randomUUID();
    }
}
