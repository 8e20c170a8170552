/*
 * Combines PrimaryCallback and SecondaryCallback so that one object can be passed where either is
 * expected.
 */
package unnamed;

public interface CompositeCallback extends PrimaryCallback, SecondaryCallback {
}
