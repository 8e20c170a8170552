/*
 * Immutable value holding a size in bytes together with two last-modified times in milliseconds,
 * one for a directory and one for a game directory; equals, hashCode and toString cover all three
 * fields, so two instances match only when the size and both times match.
 */
package unnamed;

public final class CachedReleasePackageSize {

    public final long bytes;

    public final long dirLastModifiedMs;

    public final long gameDirLastModifiedMs;

    public CachedReleasePackageSize(long bytes, long dirLastModifiedMs, long gameDirLastModifiedMs) {
        this.bytes = bytes;
        this.dirLastModifiedMs = dirLastModifiedMs;
        this.gameDirLastModifiedMs = gameDirLastModifiedMs;
    }

    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof CachedReleasePackageSize)) return false;
        CachedReleasePackageSize that = (CachedReleasePackageSize) obj;
        if (bytes != that.bytes) return false;
        if (dirLastModifiedMs != that.dirLastModifiedMs) return false;
        return gameDirLastModifiedMs == that.gameDirLastModifiedMs;
    }

    /**
     * Combines as (hash(bytes) * 31 + hash(dirLastModifiedMs)) * 31 + hash(gameDirLastModifiedMs),
     * so swapping the two timestamps usually changes the hash.
     */
    public final int hashCode() {
        int h = Long.hashCode(bytes) * 31;
        return (h + Long.hashCode(dirLastModifiedMs)) * 31 + Long.hashCode(gameDirLastModifiedMs);
    }

    public final String toString() {
        return MiscUtils.buildLongString(bytes, "CachedReleasePackageSize(bytes=", ", dirLastModifiedMs=").toString()
                + dirLastModifiedMs + ", gameDirLastModifiedMs=" + gameDirLastModifiedMs + ")";
    }
}
