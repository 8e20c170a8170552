/*
 * Value holder for a directory list whose equals, hashCode and toString all delegate to that list,
 * so instances holding equal lists in the same order are equal.
 */
package unnamed;

import java.util.ArrayList;

public final

class PreScannedUserRoots {
    /**
     * Raw ArrayList: the element type is unchecked, and equality relies on the elements' own
     * equals.
     */
    public final ArrayList canonicalUserDirs;

    public PreScannedUserRoots(ArrayList canonicalUserDirs) {
        this.canonicalUserDirs = canonicalUserDirs;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof PreScannedUserRoots) && this.canonicalUserDirs.equals(((PreScannedUserRoots) obj).canonicalUserDirs);
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.canonicalUserDirs.hashCode();
    }

    @Override
    public final String toString() {
        return "PreScannedUserRoots(canonicalUserDirs=" + this.canonicalUserDirs + ")";
    }
}
