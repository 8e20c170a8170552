/*
 * Completes a ResultFuture once with a value: null is stored as NULL_VALUE so a set future can be
 * told from an unset one, and only the first compare-and-set from null wins.
 */
package unnamed;

public final class SettableResult extends ResultFuture {
    public SettableResult() {
    }

    public final boolean trySet(Object value) {
        Object result;
        if (value == null) {
            result = ResultFuture.NULL_VALUE;
        } else {
            result = value;
        }
        if (ResultFuture.helper.compareAndSetValue(this, null, result)) {
            ResultFuture.complete(this);
            return true;
        }
        return false;
    }

    @Override
    public final boolean tryFail(Throwable throwable) {
        throw null;
    }
}
