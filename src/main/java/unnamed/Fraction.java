/*
 * Holds a kind tag and two longs. Only kind 2 prints them as numerator/denominator, so 3 and 4
 * give "3/4".
 */
package unnamed;

public final class Fraction {
    public final int kind;
    public final long numerator;
    public final long denominator;

    public Fraction(int kind, long numerator, long denominator) {
        this.kind = kind;
        this.numerator = numerator;
        this.denominator = denominator;
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 2:
                return this.numerator + "/" + this.denominator;
            default:
                // Other kinds fall back to Object's default class-and-hash string.
                return super.toString();
        }
    }
}
