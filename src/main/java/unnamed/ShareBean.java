/*
 * Immutable pair of a share template code and scene parameters, with value equality over both
 * fields.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public
final class ShareBean {
    public final java.lang.String templateCode;
    public final java.lang.String sceneParams;
    public ShareBean(java.lang.String templateCode, java.lang.String sceneParams) {
        super();

        this.templateCode = templateCode;
        this.sceneParams = sceneParams;
    }


    @java.lang.Override() public boolean equals(java.lang.Object object) {
        if (this == object) return true;
        if (!(object instanceof ShareBean)) return false;

        ShareBean that = (ShareBean) object;
        // Intrinsics.areEqual treats two nulls as equal and never throws on a null field.
        if (!Intrinsics.areEqual(this.templateCode, that.templateCode)) return false;
        if (!Intrinsics.areEqual(this.sceneParams, that.sceneParams)) return false;
        return true;
    }
    @java.lang.Override() public int hashCode() {
        // A null field counts as 0. For example, a null templateCode with sceneParams "x" gives 31
        // * 0 + 120 = 120.
        int result = (templateCode != null ? templateCode.hashCode() : 0);
        result = 31 * result + (sceneParams != null ? sceneParams.hashCode() : 0);
        return result;
    }
    @java.lang.Override() public java.lang.String toString() {
        return MiscUtils.concatFive("ShareBean(templateCode=", this.templateCode, ", sceneParams=", this.sceneParams, ")");
    }
}
