/*
 * Stateless value: every instance equals every other, shares one fixed hash code and prints the
 * same text.
 */
package unnamed;

public final class StorageCaps {
    @Override
    public final boolean equals(Object obj) {
        return this == obj || (obj instanceof StorageCaps);
    }

    @Override
    public final int hashCode() {
        return 1550962648;
    }

    @Override
    public final String toString() {
        return "StorageCaps(resourceVerificationOwner=runtime)";
    }
}
