/*
 * Wraps a value with a fresh ConsentState and a pending flag. mDispatchPendingValue delivers the
 * value to an observer once while it is pending. Equality and hash code depend only on the wrapped
 * value.
 */
package unnamed;

public final class PendingValue<T> {
    public boolean dispatched;
    public ConsentState state;
    public boolean mPending;
    public final T mValue;

    public PendingValue(T t) {
        this.mValue = t;
        this.state = new ConsentState();
    }

    public static void mDispatchPendingValue(PendingValue<?> pendingValue, Observer observer) {
        pendingValue.dispatched = true;
        // dispatched is set even when no observer is given or nothing is pending. The flag is
        // cleared before delivery, so a second dispatch delivers nothing until mPending is set
        // again.
        if (observer != null && pendingValue.mPending) {
            pendingValue.mPending = false;
            observer.deliver(pendingValue.mValue, pendingValue.state.snapshot());
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return this.mValue.equals(((PendingValue) obj).mValue);
    }

    @Override
    public int hashCode() {
        return this.mValue.hashCode();
    }
}
