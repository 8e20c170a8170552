package unnamed;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import com.taptap.instantgame.capability.interf.IGameCapabilityDependency;

import java.util.List;

/**
 * The application context that Checks.init stores at start-up, and the helpers that the
 * generated binder and view binding classes share.
 */
public final class AppContextHolder2 {

    public static Context mApplicationContext;

    /** The flag the Application passes to Checks.init. */
    public static boolean debug;

    /** How many instant-game processes the pool uses; the manifest declares two, and the manager clamps it. */
    public static int maxGameProcessCount = 2;

    /** The capability dependency HostPorts installs; InstantGamePerformanceStatistics needs it set. */
    public static IGameCapabilityDependency containerDependency;

    private AppContextHolder2() {
    }

    /** Finds a view with the given id among the children of rootView (not rootView itself). */
    public static View findChildViewById(int id, View rootView) {
        if (!(rootView instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) rootView;
        int count = group.getChildCount();
        for (int i = 0; i < count; i++) {
            View found = group.getChildAt(i).findViewById(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> creator) {
        return parcel.readInt() != 0 ? creator.createFromParcel(parcel) : null;
    }

    public static <T extends Parcelable> void writeTypedObject(Parcel parcel, T value, int flags) {
        if (value != null) {
            parcel.writeInt(1);
            value.writeToParcel(parcel, flags);
        } else {
            parcel.writeInt(0);
        }
    }

    public static <T> T readParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
        return readTypedObject(parcel, creator);
    }

    public static void writeParcelableOrNull(Parcel parcel, Parcelable value, int flags) {
        writeTypedObject(parcel, value, flags);
    }

    /** A list of Parcelables as a count and each item in typed-object form; null is -1. */
    public static void writeList(Parcel parcel, List<? extends Parcelable> list) {
        if (list == null) {
            parcel.writeInt(-1);
            return;
        }
        parcel.writeInt(list.size());
        for (Parcelable item : list) {
            writeTypedObject(parcel, item, 0);
        }
    }
}
