package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import kotlin.jvm.internal.Intrinsics;

public final class InstantGameFileProcessor extends StoragePaths {
    public final GameDirType dirType;
    public final String tag;
    public final String tempUrl;
    public final String storeUrl;
    public final String usrUrl;

    public InstantGameFileProcessor(Context context, String appId, String userIdMd5) {
        // The super call must come first, so the superclass receives appId and userIdMd5 before
        // they are null-checked.
        super(context, appId, userIdMd5);
        Intrinsics.checkNotNullParameter(appId, "appId");
        Intrinsics.checkNotNullParameter(userIdMd5, "userIdMd5");
        this.tag = "InstantGameFileProcessor";
        this.tempUrl = "wxfile://tmp";
        this.storeUrl = "wxfile://store";
        this.usrUrl = "wxfile://usr";
        this.dirType = GameDirType.INSTANT_GAME;
    }

    @Override
    public final String getChannel() {
        // Returns the log tag "InstantGameFileProcessor", not a channel value.
        return this.tag;
    }

    @Override
    public final String getRegion() {
        return this.storeUrl;
    }

    @Override
    public final String getSecret() {
        return this.tempUrl;
    }

    @Override
    public final String getStorePath() {
        String rootPath = GameFileUtil.getRootPath(this.context);
        String dirName = this.dirType.dirName;
        String appId = this.appId;
        // The builder holds rootPath/dirName/userIdMd5. appendThree is then given "/", appId and
        // "/store".
        return CodeUtils.appendThree(new StringBuilder().append(rootPath).append("/").append(dirName).append("/").append(this.userIdMd5), "/", appId, "/store");
    }

    @Override
    public final GameDirType getStorageRoot() {
        return this.dirType;
    }

    @Override
    public final String getTempPath() {
        String rootPath = GameFileUtil.getRootPath(this.context);
        String dirName = this.dirType.dirName;
        String appId = this.appId;
        // Built the same way as the store path, but ends with "/temp". Note that the URL prefix is
        // "tmp" while the directory is "temp".
        return CodeUtils.appendThree(new StringBuilder().append(rootPath).append("/").append(dirName).append("/").append(this.userIdMd5), "/", appId, "/temp");
    }

    @Override
    public final String getUserDataPath() {
        String rootPath = GameFileUtil.getRootPath(this.context);
        String dirName = this.dirType.dirName;
        String appId = this.appId;
        String userDataPath = CodeUtils.appendThree(new StringBuilder().append(rootPath).append("/").append(dirName).append("/").append(this.userIdMd5), "/", appId, "/usr");
        // Every call logs the resolved path under this processor's tag.
        CommonUtils.logInfo("getUserDataPath: ", userDataPath, ContainerLog.logger, this.tag);
        return userDataPath;
    }

    @Override
    public final String getVersion() {
        return this.usrUrl;
    }
}
