/*
 * Serializable holder of three values with value-based equality, hashing and a "(first, second,
 * third)" string form.
 */
package unnamed;

import java.io.Serializable;

public final class Triple implements Serializable {
    public final Object first;
    public final Object second;
    public final Serializable third;

    public Triple(Object first, Object second, Serializable third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other instanceof Triple) {
            Triple triple = (Triple) other;
            // third must be non-null here and in hashCode, since its methods are called directly;
            // first and second are compared through rm1.f.
            return rm1.f(this.first, triple.first) && rm1.f(this.second, triple.second) && this.third.equals(triple.third);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        Object obj = this.first;
        // Computes (h1*31 + h2)*31 + h3 with null as 0; first null, second hash 1 and third hash 2
        // give 33.
        int hashCode = (obj == null ? 0 : obj.hashCode()) * 31;
        Object obj2 = this.second;
        return this.third.hashCode() + ((hashCode + (obj2 != null ? obj2.hashCode() : 0)) * 31);
    }

    @Override
    public final String toString() {
        return "(" + this.first + ", " + this.second + ", " + this.third + ")";
    }
}
