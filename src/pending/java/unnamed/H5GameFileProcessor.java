package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import kotlin.jvm.internal.Intrinsics;

/**
 * Files for H5 games live under GameDirType.H5_GAME. getSecret2 returns the tmp prefix, getRegion2
 * the store prefix, and getVersion2 the usr prefix.
 */
public final class H5GameFileProcessor extends BaseFileProcessor {

    public final String tag;

    public final String secret;

    public final String region;

    public final String version;

    public final GameDirType storageRoot;

    public H5GameFileProcessor(Context context, String appId, String userIdMd5) {
        super(context, appId, userIdMd5);
        // These checks run only after the superclass constructor has already received both values.
        Intrinsics.checkNotNullParameter(appId, "appId");
        Intrinsics.checkNotNullParameter(userIdMd5, "userIdMd5");
        this.tag = "H5GameFileProcessor";
        this.secret = "tapfile://tmp";
        this.region = "tapfile://store";
        this.version = "tapfile://usr";
        this.storageRoot = GameDirType.H5_GAME;
    }

    @Override // unnamed.BaseFileProcessor
    public final GameDirType getStorageRoot2() {
        return this.storageRoot;
    }

    @Override // unnamed.BaseFileProcessor
    public final String getChannel2() {
        return this.tag;
    }

    @Override // unnamed.BaseFileProcessor
    public final String getRegion2() {
        return this.region;
    }

    @Override // unnamed.BaseFileProcessor
    public final String getVersion2() {
        return this.version;
    }

    @Override // unnamed.BaseFileProcessor
    public final String getSecret2() {
        return this.secret;
    }
}
