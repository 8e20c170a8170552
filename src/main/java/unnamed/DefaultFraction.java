/*
 * An empty final subclass of FractionBase that adds no members of its own.
 */
package unnamed;

public final class DefaultFraction extends FractionBase {
}
