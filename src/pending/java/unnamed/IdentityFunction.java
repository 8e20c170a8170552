/*
 * ObjectFunction returning its argument unchanged, null included.
 */
package unnamed;

public final class IdentityFunction implements ObjectFunction {
    @Override
    public final Object apply(Object obj) {
        return obj;
    }
}
