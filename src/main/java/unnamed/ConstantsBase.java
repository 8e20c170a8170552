package unnamed;

/**
 * The base of BaseConstants; the first commit gives it no members.
 */
public abstract class ConstantsBase {
}
