package unnamed;

/**
 * The base of DefaultFraction; the first commit gives it no members.
 */
public abstract class FractionBase {
}
