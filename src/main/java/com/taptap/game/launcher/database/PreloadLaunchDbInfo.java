/*
 * Holds a preloaded launch resource for one mini app, together with a timestamp, and decides
 * whether that resource can still be used. It can also be written into a Parcel to pass between
 * processes. isNotExpired reads the expiry of the entry package inside the resource. writeToParcel
 * writes the app id, a presence flag, the optional resource and then the timestamp, in that order.
 */
package com.taptap.game.launcher.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.taptap.game.launcher.bean.preload.PreloadLaunchResource;
import com.taptap.instantgame.capability.dependency.bean.runtime.MiniAppEntryPackageBean;

import unnamed.ApiMarker;
import unnamed.AppLog;
import unnamed.ParcelableCreator;
import unnamed.PreloadLaunchDbInfoCompanion;
import kotlin.jvm.internal.Intrinsics;

@ApiMarker
public final class PreloadLaunchDbInfo implements Parcelable {

    public static final PreloadLaunchDbInfoCompanion Companion = new PreloadLaunchDbInfoCompanion();

    public static final Creator<PreloadLaunchDbInfo> CREATOR = new ParcelableCreator(24);
    private final String miniAppId;
    /**
     * May be null: isNotExpired treats a missing resource as expired, and writeToParcel writes
     * flag 0 in its place.
     */
    private final PreloadLaunchResource resource;
    private final long timestamp;

    public PreloadLaunchDbInfo(String miniAppId, PreloadLaunchResource resource, long timestamp) {
        // Only miniAppId is null-checked; resource may be null and timestamp is stored as given.
        Intrinsics.checkNotNullParameter(miniAppId, "miniAppId");
        this.miniAppId = miniAppId;
        this.resource = resource;
        this.timestamp = timestamp;
    }

    public final String getMiniAppId() {
        return this.miniAppId;
    }

    public final PreloadLaunchResource getResource() {
        return this.resource;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    /**
     * Checks run in this order. No resource means expired. A resource without launch data is
     * usable with no time check. Launch data without an entry package means expired.
     */
    public final boolean isNotExpired() {
        if (this.resource == null) {
            return false;
        }
        if (this.resource.getTapLaunchData() == null) {
            return true;
        }
        // Whole seconds since the epoch, and expiredTime is compared on that scale. Example: with
        // expiredTime 10000, nowTime 9400 returns true and 9401 returns false.
        long nowTime = System.currentTimeMillis() / 1000;
        MiniAppEntryPackageBean entryPackage = this.resource.getTapLaunchData().getEntryPackage();
        if (entryPackage == null) {
            return false;
        }
        long expiredTime = entryPackage.getExpiredTime();
        AppLog.logger.i("PreloadManager", "miniAppId: " + this.miniAppId + ", curTime: " + nowTime + ", expiredTime: " + expiredTime);
        // valid only until 600 seconds before the entry package expires
        if (nowTime <= expiredTime - 600) {
            return true;
        }
        return false;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        Intrinsics.checkNotNullParameter(dest, "dest");
        dest.writeString(this.miniAppId);
        // The 0/1 flag tells the reader whether resource bytes follow. The reading side must take
        // the string, the flag, the optional resource and then the long, in this same order.
        if (this.resource == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            this.resource.writeToParcel(dest, flags);
        }
        dest.writeLong(this.timestamp);
    }
}
