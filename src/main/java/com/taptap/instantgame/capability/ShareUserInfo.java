/*
 * Carries a user's numeric id, name, avatar string and an activity-status int as an immutable
 * value that can be written to and rebuilt from an Android Parcel. The four-argument constructor
 * is the one place that stores fields and rejects null strings; the other constructors route
 * defaults or Parcel data through it. The Parcel write and read sequences must stay in the same
 * order: long, string, string, int.
 */
package com.taptap.instantgame.capability;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ShareUserInfo implements Parcelable {
    public static final CREATOR CREATOR = new CREATOR(null);

    private final long id;
    private final String name;
    private final String avatar;

    private final int activityStatus;

    public ShareUserInfo() {
        // Mask 15 sets all four bits, so id becomes 0L, name and avatar become empty strings and
        // activityStatus becomes 0.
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
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        parcel.writeLong(id);
        parcel.writeString(name);
        parcel.writeString(avatar);
        parcel.writeInt(activityStatus);
      }

    public ShareUserInfo(long id, String name, String avatar, int activityStatus) {
        // Only the two strings are checked; the long and int cannot be null.
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(avatar, "avatar");
        this.id = id;
        this.name = name;
        this.avatar = avatar;
        this.activityStatus = activityStatus;
      }

    // Each set bit in mask replaces the matching argument with its default value
    public ShareUserInfo(long id, String name, String avatar, int activityStatus, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        // For example, mask 6 (bits 2 and 4) blanks name and avatar while keeping the given id and
        // status.
        this((mask & 1) != 0 ? 0L : id, (mask & 2) != 0 ? "" : name, (mask & 4) != 0 ? "" : avatar, (mask & 8) != 0 ? 0 : activityStatus);
      }

    public ShareUserInfo(Parcel parcel) {
        // A null name or avatar in the Parcel becomes an empty string, so reading never fails the
        // null checks of the main constructor.
        this(parcel.readLong(), nullToEmpty(parcel.readString()), nullToEmpty(parcel.readString()), parcel.readInt());
        Intrinsics.checkNotNullParameter(parcel, "parcel");
      }

    public static final class CREATOR implements Parcelable.Creator<ShareUserInfo> {
        private CREATOR() {
        }

        public /* synthetic */ CREATOR(DefaultConstructorMarker defaultConstructorMarker) {
          this();
        }

        @Override
        public ShareUserInfo createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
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
