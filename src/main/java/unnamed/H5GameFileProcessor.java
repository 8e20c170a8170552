/*
 * Supplies the H5 game variant of StoragePaths, in which every overridden getter returns a value
 * fixed in the constructor. getStorageRoot yields GameDirType.H5_GAME and getChannel yields the
 * class's own tag string. The three tapfile prefixes come from getSecret, getRegion and
 * getVersion.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import kotlin.jvm.internal.Intrinsics;

/**
 * Files for H5 games live under GameDirType.H5_GAME. getSecret returns the tmp prefix, getRegion
 * the store prefix, and getVersion the usr prefix.
 */
public final class H5GameFileProcessor extends StoragePaths {

    public final String tag;

    public final String secret;

    public final String region;

    public final String version;

    public final GameDirType storageRoot;

    public H5GameFileProcessor(Context context, String appId, String userIdMd5) {
        super(context, appId, userIdMd5);
        // These checks run only after the superclass constructor, so a null appId or userIdMd5
        // reaches the superclass before it is rejected.
        Intrinsics.checkNotNullParameter(appId, "appId");
        Intrinsics.checkNotNullParameter(userIdMd5, "userIdMd5");
        this.tag = "H5GameFileProcessor";
        this.secret = "tapfile://tmp";
        this.region = "tapfile://store";
        this.version = "tapfile://usr";
        this.storageRoot = GameDirType.H5_GAME;
    }

    @Override // unnamed.StoragePaths
    public final GameDirType getStorageRoot() {
        return this.storageRoot;
    }

    @Override // unnamed.StoragePaths
    public final String getChannel() {
        return this.tag;
    }

    @Override // unnamed.StoragePaths
    public final String getRegion() {
        return this.region;
    }

    @Override // unnamed.StoragePaths
    public final String getVersion() {
        return this.version;
    }

    @Override // unnamed.StoragePaths
    public final String getSecret() {
        return this.secret;
    }
}
