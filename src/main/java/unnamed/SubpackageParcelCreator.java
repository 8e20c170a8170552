/*
 * Rebuilds one of three subpackage beans from a Parcel, picked by the index fixed at construction:
 * 2 gives a SubpackageBean, 3 a SubpackageDownloadInfo, 5 a SubpackageRespBean. Fields are read
 * strictly in the order they were written, so reordering any read shifts every later one.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.taptap.game.launcher.engine.instant.subpackage.SubpackageBean;
import com.taptap.game.launcher.engine.instant.subpackage.SubpackageDownloadInfo;
import com.taptap.game.launcher.engine.instant.subpackage.SubpackageRespBean;

/**
 * Creator of the subpackage beans, chosen by index. Optional values come behind a 0/1 flag, as
 * their writeToParcel writes them.
 */
@SuppressWarnings("rawtypes")
public final class SubpackageParcelCreator implements Parcelable.Creator {
    public final int index;

    public SubpackageParcelCreator(int index) {
        this.index = index;
    }

    @Override
    public Object createFromParcel(Parcel source) {
        switch (index) {
            case 2: {
                String md5 = source.readString();
                // A flag of 0 leaves the size null and reads no long; any other flag value means a
                // long follows.
                Long sizeBytes = source.readInt() == 0 ? null : source.readLong();
                return new SubpackageBean(md5, sizeBytes, source.readString());
            }
            case 3:
                return new SubpackageDownloadInfo(source.readString(), source.readString(), source.readString());
            case 5: {
                String root = source.readString();
                // The nested bean is read inline from the same parcel position, right after its
                // presence flag and the root string.
                SubpackageBean subpackage = source.readInt() == 0 ? null : (SubpackageBean) SubpackageBean.CREATOR.createFromParcel(source);
                return new SubpackageRespBean(root, subpackage);
            }
            default:
                // Only indexes 2, 3 and 5 are handled; any other index throws here and in newArray
                // alike.
                throw new IllegalStateException("no Parcelable type under index " + index);
        }
    }

    @Override
    public Object[] newArray(int size) {
        switch (index) {
            case 2:
                return new SubpackageBean[size];
            case 3:
                return new SubpackageDownloadInfo[size];
            case 5:
                return new SubpackageRespBean[size];
            default:
                throw new IllegalStateException("no Parcelable type under index " + index);
        }
    }
}
