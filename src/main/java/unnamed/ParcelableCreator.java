package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.taptap.game.launcher.engine.instant.offline.database.LocalPathDbInfo;
import com.taptap.game.launcher.engine.instant.offline.database.ResourceDbInfo;

/**
 * One creator for several Parcelable types, chosen by index. Each case reads the fields in the
 * order its type's writeToParcel writes them.
 */
@SuppressWarnings("rawtypes")
public final class ParcelableCreator implements Parcelable.Creator {
    public final int index;

    public ParcelableCreator(int index) {
        this.index = index;
    }

    @Override
    public Object createFromParcel(Parcel source) {
        switch (index) {
            case 17:
                return new LocalPathDbInfo(source.readString(), source.readString());
            case 26:
                return new ResourceDbInfo(source.readString(), source.readString(), source.readInt());
            default:
                throw new IllegalStateException("no Parcelable type under index " + index);
        }
    }

    @Override
    public Object[] newArray(int size) {
        switch (index) {
            case 17:
                return new LocalPathDbInfo[size];
            case 26:
                return new ResourceDbInfo[size];
            default:
                throw new IllegalStateException("no Parcelable type under index " + index);
        }
    }
}
