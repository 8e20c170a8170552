/*
 * Value object for a project's content-store metadata: its id, version and set of client hashes,
 * with equality, hash and text built from all three fields.
 */
package unnamed;

import java.util.LinkedHashSet;

public final class ProjectCasMetadata {
    public final String projectId;
    public final String version;
    /**
     * Compared with Set.equals, so two sets holding the same hashes in a different insertion order
     * are equal.
     */
    public final LinkedHashSet clientHashes;

    public ProjectCasMetadata(String projectId, String version, LinkedHashSet clientHashes) {
        Checks.checkParameterNotNull(version, "version");
        this.projectId = projectId;
        this.version = version;
        this.clientHashes = clientHashes;
    }

    @Override
    public final boolean equals(Object other) {
        if(this == other) 
            return true;
        else {
            if(other instanceof ProjectCasMetadata) {
                ProjectCasMetadata that = (ProjectCasMetadata)other;
                // projectId is dereferenced here and in hashCode, so it must be non-null for
                // either to work, while version is compared null-safely.
                if(projectId.equals(that.projectId) && Checks.equalsNullSafe(version, that.version)
                        && clientHashes.equals(that.clientHashes)) {
                    return true;
                }
            }

            return false;
        }
    }

    @Override
    public final int hashCode() {
        int result = projectId.hashCode() * 31;
        result = MiscUtils.hashMix(version, result, 31);
        return result + clientHashes.hashCode();
    }

    @Override
    public final String toString() {
        return MiscUtils.newBuilderFive("SceProjectCasMetadata(projectId=", projectId, ", version=", version,
                ", clientHashes=").append(clientHashes).append(")").toString();
    }
}
