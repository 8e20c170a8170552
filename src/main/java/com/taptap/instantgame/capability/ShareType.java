package com.taptap.instantgame.capability;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A way of sharing as it crosses to the game process: the number of the host's share type (its
 * ordinal in dependency.share.ShareType, from 1).
 */
public final class ShareType implements Parcelable {
    public static final Creator<ShareType> CREATOR = new Creator<ShareType>() {
        @Override
        public ShareType createFromParcel(Parcel in) {
            ShareType shareType = new ShareType();
            shareType.type = in.readInt();
            return shareType;
        }

        @Override
        public ShareType[] newArray(int size) {
            return new ShareType[size];
        }
    };

    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
    }
}
