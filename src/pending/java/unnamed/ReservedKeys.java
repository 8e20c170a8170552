/*
 * Holds a fixed, immutable list of five short key strings.
 */
package unnamed;

public abstract class ReservedKeys {
    public static final ImmutableStringList reservedKeys = ImmutableStringList.of("nm", "p", "s", "r", "hd");
}
