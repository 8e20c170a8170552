package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Keeps a launch Bundle within what an activity start can carry: a parcelable goes in only if it
 * can be written, and the whole Bundle is checked against a size limit (a start Intent past the
 * binder transaction limit fails with TransactionTooLargeException).
 */
public final class RuntimeStartHelper {
    public static final RuntimeStartHelper INSTANCE = new RuntimeStartHelper();

    /** Bytes a launch Bundle may take when written; well below the 1 MB binder buffer. */
    public static final int MAX_BUNDLE_BYTES = 500 * 1024;

    private RuntimeStartHelper() {
    }

    /** Whether value writes to a Parcel, within the limit. */
    public final boolean canParcel(Parcelable value) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeParcelable(value, 0);
            return parcel.dataSize() <= MAX_BUNDLE_BYTES;
        } catch (RuntimeException e) {
            return false;
        } finally {
            parcel.recycle();
        }
    }

    /** Puts value under key when canParcel accepts it; returns whether it did. */
    public static boolean putParcelableChecked(Bundle bundle, String key, Parcelable value) {
        if (!INSTANCE.canParcel(value)) {
            return false;
        }
        bundle.putParcelable(key, value);
        return true;
    }

    /**
     * Whether the Bundle writes within the limit. The flags are the caller's default-argument
     * mask; every call uses the default limit.
     */
    public static boolean checkBundleSize(RuntimeStartHelper helper, Bundle bundle, int flags) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeBundle(bundle);
            return parcel.dataSize() <= MAX_BUNDLE_BYTES;
        } catch (RuntimeException e) {
            return false;
        } finally {
            parcel.recycle();
        }
    }
}
