/*
 * The task counts as cancelled exactly when the inherited field k holds an Outcome.
 */
package unnamed;

public final class CancellableTask extends a1 {
    @Override
    public final boolean isCancelled() {
        return this.k instanceof Outcome;
    }
}
