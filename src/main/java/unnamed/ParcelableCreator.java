/*
 * createFromParcel builds the type chosen by index, and newArray allocates an array of that same
 * type. An index that is not listed throws IllegalStateException from both methods, so both
 * switches must list the same indices.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.taptap.game.launcher.bean.preload.PreloadLaunchResource;
import com.taptap.game.launcher.database.PreloadLaunchDbInfo;
import com.taptap.game.launcher.engine.instant.offline.OfflineTrackOptions;
import com.taptap.game.launcher.engine.instant.offline.bean.OfflineDownloadingBean;
import com.taptap.game.launcher.engine.instant.offline.database.LocalPathDbInfo;
import com.taptap.game.launcher.engine.instant.offline.database.ResourceDbInfo;
import com.taptap.instantgame.container.config.SubpackageInfo;

/**
 * One creator for several Parcelable types, chosen by index. Each case reads the fields in the
 * order its type's writeToParcel writes them.
 */
@SuppressWarnings("unchecked")
public final class ParcelableCreator<T> implements Parcelable.Creator<T> {
    public final int index;

    public ParcelableCreator(int index) {
        this.index = index;
    }

    @Override
    public T createFromParcel(Parcel source) {
        switch (index) {
            case 4:
                // Java evaluates arguments left to right, so the first readString fills the first
                // parameter; the argument order here is the wire order.
                return (T) new SubpackageInfo(source.readString(), source.readString());
            case 17:
                return (T) new LocalPathDbInfo(source.readString(), source.readString());
            case 21:
                // The boolean travels as an int, where any nonzero value is true. The float
                // follows it, then the long.
                return (T) new OfflineDownloadingBean(source.readInt() != 0, source.readFloat(), source.readLong());
            case 22:
                // Eight strings are read, in the order of the constructor's parameters.
                return (T) new OfflineTrackOptions(source.readString(), source.readString(), source.readString(), source.readString(),
                        source.readString(), source.readString(), source.readString(), source.readString());
            case 24: {
                String miniAppId = source.readString();
                // The resource follows only behind a 1 flag, as PreloadLaunchDbInfo writes it.
                PreloadLaunchResource resource = source.readInt() == 0 ? null : PreloadLaunchResource.CREATOR.createFromParcel(source);
                // The long is read after the optional resource. With flag 0 it follows the flag
                // directly; with flag 1 it follows the resource's own fields.
                return (T) new PreloadLaunchDbInfo(miniAppId, resource, source.readLong());
            }
            case 26:
                // Two strings are read, then an int, in the order of the constructor's parameters.
                return (T) new ResourceDbInfo(source.readString(), source.readString(), source.readInt());
            default:
                throw new IllegalStateException("no Parcelable type under index " + index);
        }
    }

    @Override
    public T[] newArray(int size) {
        switch (index) {
            case 4:
                return (T[]) new SubpackageInfo[size];
            case 17:
                return (T[]) new LocalPathDbInfo[size];
            case 21:
                return (T[]) new OfflineDownloadingBean[size];
            case 22:
                return (T[]) new OfflineTrackOptions[size];
            case 24:
                return (T[]) new PreloadLaunchDbInfo[size];
            case 26:
                return (T[]) new ResourceDbInfo[size];
            default:
                throw new IllegalStateException("no Parcelable type under index " + index);
        }
    }
}
