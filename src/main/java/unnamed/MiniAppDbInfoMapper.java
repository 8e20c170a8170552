/*
 * Checks the identifying inputs in a fixed order, then fills missing version name, title and
 * runtime version with empty strings so those three are never null in the stored record.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import com.taptap.game.launcher.database.GameInfo;
import com.taptap.game.launcher.database.TapMiniAppDbInfo;
import com.taptap.instantgame.capability.dependency.bean.MiniAppBean;
import com.taptap.instantgame.capability.dependency.bean.MiniAppVersionBean;
import com.taptap.instantgame.capability.dependency.bean.runtime.MiniAppDomainsBean;
import kotlin.jvm.internal.Intrinsics;

/**
 * Maps the capability-layer mini-app beans to a {@link TapMiniAppDbInfo} record.
 *
 * Returns null when a required field (app id, mini-app id or version data) is missing: no record
 * can be persisted without it.
 */
public final class MiniAppDbInfoMapper {
    public static TapMiniAppDbInfo create(String appId, String appTitle, MiniAppBean miniApp,
            MiniAppVersionBean miniAppVersion, String envVersion, String gameType, MiniAppDomainsBean domainBean,
            String versionId, String versionData) {
        // envVersion and gameType throw when null, whereas the inputs checked below cause a null
        // return instead.
        Intrinsics.checkNotNullParameter(envVersion, "envVersion");
        Intrinsics.checkNotNullParameter(gameType, "gameType");
        // All of these must hold: appId non-empty, miniApp present with a non-empty id,
        // miniAppVersion present, and a versionId of at least 0. For example, a versionId of -1
        // returns null even when every other field is set.
        if (appId != null && appId.length() > 0 && miniApp != null) {
            String miniAppId = miniApp.getId();
            if (miniAppId != null && miniAppId.length() > 0 && miniAppVersion != null) {
                int versionNumber = miniAppVersion.getVersionId();
                if (versionNumber >= 0) {
                    String version = miniAppVersion.getVersion();
                    String versionName = version == null ? "" : version;
                    String title = appTitle == null ? "" : appTitle;
                    String minRuntimeVersion = miniAppVersion.getMinRuntimeVersion();
                    String runtimeVersion = minRuntimeVersion == null ? "" : minRuntimeVersion;
                    int packageId = miniAppVersion.getPackageId();
                    GameInfo gameInfo = new GameInfo(miniApp, miniAppVersion, domainBean);
                    // versionId and versionData are passed through as given and may be null,
                    // unlike the three defaulted strings.
                    return new TapMiniAppDbInfo(miniAppId, versionNumber, envVersion, versionName, appId, title,
                            runtimeVersion, packageId, gameType, versionId, gameInfo, versionData);
                }
            }
        }
        return null;
    }
}
