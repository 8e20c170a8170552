/*
 * Adapts a char test to ObjectPredicate by unboxing each argument as a Character.
 */
package unnamed;

public abstract class CharPredicate implements ObjectPredicate {
    public abstract boolean matches(char c);

    @Override
    public final boolean apply(Object obj) {
        return matches((Character) obj);
    }
}
