/*
 * Rebuilds a UrlDownloadState from a Parcel with one readString and two readLong calls. These
 * reads must match the order in which the fields were written, or the values land in the wrong
 * fields.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.taptap.game.launcher.engine.instant.downloader.UrlDownloadState;

/** Creator of a url's download progress: url, total bytes, then bytes so far. */
@SuppressWarnings("unchecked")
public final class UrlDownloadStateCreator<T> implements Parcelable.Creator<T> {
    public final int index;

    public UrlDownloadStateCreator(int index) {
        this.index = index;
    }

    @Override
    public T createFromParcel(Parcel source) {
        return (T) new UrlDownloadState(source.readString(), source.readLong(), source.readLong());
    }

    @Override
    public T[] newArray(int size) {
        // The array is always a UrlDownloadState array, whatever T is.
        return (T[]) new UrlDownloadState[size];
    }
}
