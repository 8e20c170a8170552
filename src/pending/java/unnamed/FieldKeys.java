/*
 * Holds one shared immutable list of six short field key strings in a fixed order.
 */
package unnamed;

public abstract class FieldKeys {
    public static final ImmutableList keys = ImmutableList.of("nm", "c", "o", "fillEnabled", "r", "hd");
}
