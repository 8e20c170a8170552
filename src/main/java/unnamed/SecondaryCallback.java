package unnamed;

/**
 * The second of the two callback types CompositeCallback joins; the first commit declares none of
 * its members.
 */
public interface SecondaryCallback {
}
