/*
 * An immutable value describing a game load, exposed through both the load-result and the
 * source-collection interfaces. The constructor stores nine values and the getters return them.
 * isLoadSuccess is fixed to true, so every instance reports success. equals and hashCode take all
 * nine fields in the same order. toString prints them next to a literal success flag and an error
 * code of 0.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import com.taptap.instantgame.capability.dependency.page.ISCEGameLoadResult;
import com.taptap.instantgame.capability.dependency.page.ISourceCollectionInfo;
import kotlin.jvm.internal.Intrinsics;

public final class TapGameLoadResult implements ISCEGameLoadResult, ISourceCollectionInfo {
    public final String launchParams;
    public final String tapTapGameId;
    public final String loadedGameName;
    public final String loadedGameIcon;
    /**
     * Boxed so it can be null; getVersionId turns null into 0.
     */
    public final Integer versionId;
    public final String versionName;
    public final String envType;
    public final String collectionAppId;
    public final String collectionAppName;

    public TapGameLoadResult(String launchParams, String tapTapGameId, String loadedGameName, String loadedGameIcon, Integer versionId, String versionName, String envType, String collectionAppId, String collectionAppName) {
        this.launchParams = launchParams;
        this.tapTapGameId = tapTapGameId;
        this.loadedGameName = loadedGameName;
        this.loadedGameIcon = loadedGameIcon;
        this.versionId = versionId;
        this.versionName = versionName;
        this.envType = envType;
        this.collectionAppId = collectionAppId;
        this.collectionAppName = collectionAppName;
    }

    @Override
    public final String getCollectionAppId() {
        return this.collectionAppId;
    }

    @Override
    public final String getCollectionAppName() {
        return this.collectionAppName;
    }

    @Override
    public final String getEnvType() {
        return this.envType;
    }

    @Override
    public final String getLaunchParams() {
        return this.launchParams;
    }

    @Override
    public final String getLoadedGameIcon() {
        return this.loadedGameIcon;
    }

    @Override
    public final String getLoadedGameName() {
        return this.loadedGameName;
    }

    @Override
    public final String getTapTapGameId() {
        return this.tapTapGameId;
    }

    @Override
    public final int getVersionId() {
        Integer num = this.versionId;
        // A null versionId reads as 0 here, so null and an explicit 0 look the same through this
        // getter, while equals still tells them apart. For example, 5 gives 5 and null gives 0.
        return num != null ? num.intValue() : 0;
    }

    @Override
    public final String getVersionName() {
        return this.versionName;
    }

    @Override
    public final boolean isLoadSuccess() {
        // No field records a failure; the result is constant.
        return true;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof TapGameLoadResult) {
                TapGameLoadResult tapGameLoadResult = (TapGameLoadResult) obj;
                // Every field except envType is compared through Intrinsics.areEqual, which
                // accepts nulls. envType is compared with String.equals on this instance's value,
                // so that value is dereferenced.
                if (Intrinsics.areEqual(this.launchParams, tapGameLoadResult.launchParams) && Intrinsics.areEqual(this.tapTapGameId, tapGameLoadResult.tapTapGameId) && Intrinsics.areEqual(this.loadedGameName, tapGameLoadResult.loadedGameName) && Intrinsics.areEqual(this.loadedGameIcon, tapGameLoadResult.loadedGameIcon) && Intrinsics.areEqual(this.versionId, tapGameLoadResult.versionId) && Intrinsics.areEqual(this.versionName, tapGameLoadResult.versionName) && this.envType.equals(tapGameLoadResult.envType) && Intrinsics.areEqual(this.collectionAppId, tapGameLoadResult.collectionAppId) && Intrinsics.areEqual(this.collectionAppName, tapGameLoadResult.collectionAppName)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // The seed is Boolean.hashCode(true) times 31, passed with 0 and 31 to
        // CommonUtils.hashWithInt. After that, each field is added and the sum multiplied by 31,
        // with a null field adding 0.
        int hashInts = CommonUtils.hashWithInt(0, Boolean.hashCode(true) * 31, 31);
        int hashCode = (hashInts + (this.launchParams == null ? 0 : this.launchParams.hashCode())) * 31;
        int hashCode2 = (hashCode + (this.tapTapGameId == null ? 0 : this.tapTapGameId.hashCode())) * 31;
        int hashCode3 = (hashCode2 + (this.loadedGameName == null ? 0 : this.loadedGameName.hashCode())) * 31;
        // versionId is added after loadedGameIcon's step has been multiplied by 31, which keeps
        // the field order the same as in equals.
        int hashCode4 = (this.versionId == null ? 0 : this.versionId.hashCode()) + ((hashCode3 + (this.loadedGameIcon == null ? 0 : this.loadedGameIcon.hashCode())) * 31);
        // versionName is folded in first, then envType goes through MiscUtils.hashMix together
        // with the running value.
        int hashMix = MiscUtils.hashMix(this.envType, ((hashCode4 * 31) + (this.versionName == null ? 0 : this.versionName.hashCode())) * 31, 31);
        int hashCode5 = (hashMix + (this.collectionAppId == null ? 0 : this.collectionAppId.hashCode())) * 31;
        return hashCode5 + (this.collectionAppName != null ? this.collectionAppName.hashCode() : 0);
    }

    public final String toString() {
        // The labels in the text differ from the field names (launchParam, tapAppId, gameName,
        // envVersion and so on), and success=true and errorCode=0 are fixed literals.
        StringBuilder newBuilderFive = MiscUtils.newBuilderFive("SCEGameLoadResult(success=true, errorCode=0, launchParam=", this.launchParams, ", tapAppId=", this.tapTapGameId, ", gameName=");
        CasKind.appendFour(newBuilderFive, this.loadedGameName, ", gameIcon=", this.loadedGameIcon, ", versionId=");
        newBuilderFive.append(this.versionId);
        newBuilderFive.append(", versionNameStr=");
        newBuilderFive.append(this.versionName);
        newBuilderFive.append(", envVersion=");
        CasKind.appendFour(newBuilderFive, this.envType, ", sourceCollectionAppId=", this.collectionAppId, ", sourceCollectionAppName=");
        // The string returned by CodeUtils.appendTwo, after it adds the last field and the closing
        // parenthesis, is the result.
        return CodeUtils.appendTwo(newBuilderFive, this.collectionAppName, ")");
    }
}
