/*
 * Describes a successfully loaded web game and the collection it came from, in the shape the
 * host's load-result and collection-details interfaces expect. The URL, game id, icon, version,
 * environment and orientation are fixed at construction. The game name and the two collection
 * fields stay assignable, so callers can fill them in after creating the object.
 */
package unnamed;

import com.taptap.instantgame.capability.dependency.page.IH5GameLoadResult;
import com.taptap.instantgame.capability.dependency.page.ISourceCollectionDetails;

public final class GameLoadResult implements IH5GameLoadResult, ISourceCollectionDetails {
    /**
     * Left null by the constructor; only direct assignment sets this and the collection name.
     */
    public String collectionAppId;
    public String collectionAppName;
    public final String deviceOrientation;
    public final String envType;
    public final String loadedGameIcon;
    public String loadedGameName;
    public final String tapTapGameId;
    public final Integer versionId;
    public final String versionName;
    public final String webUrl;

    public GameLoadResult(
            String webUrl,
            String tapTapGameId,
            String loadedGameName,
            String loadedGameIcon,
            Integer versionId,
            String versionName,
            String envType,
            String deviceOrientation) {
        this.webUrl = webUrl;
        this.tapTapGameId = tapTapGameId;
        this.loadedGameName = loadedGameName;
        this.loadedGameIcon = loadedGameIcon;
        this.versionId = versionId;
        this.versionName = versionName;
        this.envType = envType;
        this.deviceOrientation = deviceOrientation;
    }

    @Override
    public String getCollectionAppId() {
        return this.collectionAppId;
    }

    @Override
    public String getCollectionAppName() {
        return this.collectionAppName;
    }

    @Override
    public String getDeviceOrientation() {
        return this.deviceOrientation;
    }

    @Override
    public String getEnvType() {
        return this.envType;
    }

    @Override
    public String getLoadedGameIcon() {
        return this.loadedGameIcon;
    }

    @Override
    public String getLoadedGameName() {
        return this.loadedGameName;
    }

    @Override
    public String getTapTapGameId() {
        return this.tapTapGameId;
    }

    /**
     * A null version id is reported as 0, so an object built without a version and one built with
     * 0 look the same here.
     */
    @Override
    public int getVersionId() {
        Integer num = this.versionId;
        if (num != null) {
            return num.intValue();
        }
        return 0;
    }

    @Override
    public String getVersionName() {
        return this.versionName;
    }

    @Override
    public String getWebUrl() {
        return this.webUrl;
    }

    /**
     * Always true: this type only models a successful load.
     */
    @Override
    public boolean isLoadSuccess() {
        return true;
    }

    /**
     * The success flag and error code are written as fixed text. The raw versionId is printed, so
     * a missing one shows as "null" rather than the 0 returned by getVersionId. The collection
     * fields are left out.
     */
    @Override
    public String toString() {
        String str = this.loadedGameName;
        StringBuilder sb =
                new StringBuilder("H5GameLoadResult(success=true, errorCode=0, gameUrl=")
                        .append(this.webUrl)
                        .append(",tapAppId=")
                        .append(this.tapTapGameId)
                        .append(", gameName=");
        sb.append(str)
                .append(", gameIcon=")
                .append(this.loadedGameIcon)
                .append(", versionId=")
                .append(this.versionId)
                .append(", versionNameStr=")
                .append(this.versionName)
                .append(",envVersion=")
                .append(this.envType)
                .append(", orientation=")
                .append(this.deviceOrientation)
                .append(" ");
        return sb.toString();
    }
}
