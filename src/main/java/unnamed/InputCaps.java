/*
 * Immutable value with no fields. All instances are equal, share one hash and print touch and
 * surfaceCoordinates as true.
 */
package unnamed;

public final class InputCaps {

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof InputCaps)) return false;

        return true && true;
    }

    @Override
    public final int hashCode() {
        // Both parts hash true, which is 1231, so the result is always 1231 * 31 + 1231 = 39392.
        int result = Boolean.hashCode(true);
        result = result * 31 + Boolean.hashCode(true);
        return result;
    }

    @Override
    public final String toString() {
        return "InputCaps(touch=" + true + ", surfaceCoordinates=" + true + ")";
    }
}
