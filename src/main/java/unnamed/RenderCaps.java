/*
 * Carries no state: every RenderCaps equals every other, hashCode is a constant, and toString
 * returns a fixed description of the surface capabilities.
 */
package unnamed;

public final class RenderCaps {
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof RenderCaps) {
            return true;
        }
        return false;
    }

    public final int hashCode() {
        return Boolean.hashCode(true) + 145245087;
    }

    public final String toString() {
        return "RenderCaps(surfaceOwner=container, reportsContainerFirstFrame=true)";
    }
}
