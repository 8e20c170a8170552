/*
 * Immutable value record describing one versioned descriptor: its text, its SHA-256 string, a
 * numeric version id, a version name and an environment name. Equality and hashing cover all five
 * fields. The text form also prints two artifact coordinates that are fixed literals in toString,
 * not stored fields.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class Evidence {
    public final String descriptor;
    public final String descriptorSha256;
    public final String env;
    public final int versionId;
    public final String versionName;

    @Override
    public final boolean equals(Object o) {
        if (this != o) {
            if (o instanceof Evidence) {
                Evidence evidence = (Evidence) o;
                // Identity short-circuits to true above. Fields are compared in this order and
                // stop at the first mismatch; only env goes through the null-tolerant
                // Intrinsics.areEqual.
                return this.descriptor.equals(evidence.descriptor) && this.descriptorSha256.equals(evidence.descriptorSha256) && this.versionId == evidence.versionId && this.versionName.equals(evidence.versionName) && Intrinsics.areEqual(this.env, evidence.env);
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds descriptor, descriptorSha256, versionId, versionName and env with multiplier 31,
        // then mixes in two constant terms, so equal records hash equally.
        return ((this.env.hashCode() + MiscUtils.hashString(this.versionName, CommonUtils.hashWithInt(this.versionId, MiscUtils.hashString(this.descriptorSha256, this.descriptor.hashCode() * 31, 31), 31), 31)) * 31 + 1419758422) * 31 + 638842747;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Evidence(descriptor=");
        sb.append(this.descriptor);
        sb.append(", descriptorSha256=");
        sb.append(this.descriptorSha256);
        sb.append(", versionId=");
        sb.append(this.versionId);
        sb.append(", versionName=");
        sb.append(this.versionName);
        sb.append(", env=");
        // The containerArtifact and engineArtifact text is constant, so two unequal records differ
        // only in the field part of their strings.
        return CodeUtils.appendTwo(sb, this.env, ", containerArtifact=lite.local.instantgame:container-sce:2.19.0-litelocal.3, engineArtifact=com.taptap.thirdLib:sce-dradabex:1.35.1)");
    }

    public Evidence(int versionId, String descriptor, String descriptorSha256, String versionName, String env) {
        // Only env is null-checked here, and a null env throws at once; the parameter order, with
        // versionId first, differs from the field order.
        Intrinsics.checkNotNullParameter(env, "env");
        this.descriptor = descriptor;
        this.descriptorSha256 = descriptorSha256;
        this.versionId = versionId;
        this.versionName = versionName;
        this.env = env;
    }
}
