package com.taptap.instantgame.capability;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.ka0;
import unnamed.rm1;

/**
 * Parcelable value type. writeToParcel and the Parcel constructor must agree on field order.
 */
public final class ShareUserInfo implements Parcelable {
    public static final CREATOR CREATOR = new CREATOR(null);

    private final long id;
    private final String name;
    private final String avatar;

    private final int activityStatus;

    public ShareUserInfo() {
        // Mask 15 is 1+2+4+8, so all defaults apply: id 0, empty name and avatar, activityStatus
        // 0.
        this(0L, null, null, 0, 15, null);
    }

    public final int getActivityStatus() {
        return activityStatus;
    }

    public final String getAvatar() {
        return avatar;
    }

    public final long getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        rm1.q(parcel, "parcel");
        // Order is long, string, string, int, matching the reads in the Parcel constructor.
        parcel.writeLong(id);
        parcel.writeString(name);
        parcel.writeString(avatar);
        parcel.writeInt(activityStatus);
      }

    public ShareUserInfo(long id, String name, String avatar, int activityStatus) {
        rm1.q(name, "name");
        rm1.q(avatar, "avatar");
        this.id = id;
        this.name = name;
        this.avatar = avatar;
        this.activityStatus = activityStatus;
      }

    // Each set bit in mask replaces the matching argument with its default value
    public ShareUserInfo(long id, String name, String avatar, int activityStatus, int mask, ka0 defaultConstructorMarker) {
        // Example: mask 6 (2|4) empties name and avatar and keeps id and activityStatus.
        this((mask & 1) != 0 ? 0L : id, (mask & 2) != 0 ? "" : name, (mask & 4) != 0 ? "" : avatar, (mask & 8) != 0 ? 0 : activityStatus);
      }

    public ShareUserInfo(Parcel parcel) {
        // A null name or avatar read from the parcel becomes "" before reaching the main
        // constructor.
        this(parcel.readLong(), nullToEmpty(parcel.readString()), nullToEmpty(parcel.readString()), parcel.readInt());
        rm1.q(parcel, "parcel");
      }

    public static final class CREATOR implements Parcelable.Creator<ShareUserInfo> {
        private CREATOR() {
        }

        public /* synthetic */ CREATOR(ka0 defaultConstructorMarker) {
          this();
        }

        @Override
        public ShareUserInfo createFromParcel(Parcel parcel) {
            rm1.q(parcel, "parcel");
            return new ShareUserInfo(parcel);
          }

        @Override
        public ShareUserInfo[] newArray(int size) {
            return new ShareUserInfo[size];
          }
      }

    private static String nullToEmpty(String str) { return str == null ? "" : str;
      }
  }
