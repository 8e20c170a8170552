/*
 * Value type that wraps one int group id as a SpliceMarker. Two instances are equal exactly when
 * their ids match, and hashCode uses Integer.hashCode of the id, so equal instances hash alike.
 * toString prints the id after a fixed label.
 */
package unnamed;

/** Alternate group id of an MP4 track. */
public final class Mp4AlternateGroupId implements SpliceMarker {

    public final int groupId;

    public Mp4AlternateGroupId(int groupId) {
        this.groupId = groupId;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Mp4AlternateGroupId)) {
            return false;
        }
        Mp4AlternateGroupId that = (Mp4AlternateGroupId) other;
        return groupId == that.groupId;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(groupId);
    }

    @Override
    public final String toString() {
        return "Mp4AlternateGroup: " + groupId;
    }
}
