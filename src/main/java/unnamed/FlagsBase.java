package unnamed;

/**
 * The base class of ConstantFlags; the first commit gives it no members.
 */
public abstract class FlagsBase {
}
