/*
 * Represents one fixed SDK identity: every instance equals every other, all share one hash, and
 * toString prints the same runtime family, engine id and version.
 */
package unnamed;

public final class SdkIdentity {

    @Override
    public final boolean equals(Object o) {
        if (this != o) {
            // Null or any other type is unequal. Every SdkIdentity is equal because nothing can
            // differ between instances.
            if (!(o instanceof SdkIdentity)) return false;
            RuntimeFamily runtimeFamily = RuntimeFamily.DRADABEX;
        }
        // All instances describe the same runtime.
        return true;
    }

    @Override
    public final int hashCode() {
        // Built only from the fixed runtime family and constants, so every instance hashes alike,
        // as equals requires.
        return (RuntimeFamily.DRADABEX.hashCode() * 31 - 115879716) * 31 + 1446882114;
    }

    @Override
    public final String toString() {
        return "SdkIdentity(runtimeFamily=" + RuntimeFamily.DRADABEX + ", engineId=sce-dradabex, version=1.35.1)";
    }
}
