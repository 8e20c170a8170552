/*
 * Calls the delegate supplier once and caches its result with double-checked locking: the volatile
 * delegate is read without locking, and only while it is not SENTINEL does get lock, recheck and
 * compute.
 */
package unnamed;

public final class MemoizedSupplier implements Supplier2 {
    // Marks that the delegate has already been called and its result cached.
    public static final ConfigSupplier SENTINEL = new ConfigSupplier(4);
    public final Object lock = new Object();
    public Object value;
    public volatile Supplier2 delegate;

    public MemoizedSupplier(Supplier2 provider) {
        this.delegate = provider;
    }

    @Override
    public final Object get() {
        Supplier2 delegate = this.delegate;
        Object obj;
        if (delegate != SENTINEL) {
            obj = this.lock;
            synchronized (obj) {
                if (this.delegate != SENTINEL) {
                    // value is written before the volatile write of SENTINEL, so a thread seeing
                    // SENTINEL also sees value; if the delegate throws, delegate is unchanged and
                    // the next call retries.
                    Object result = this.value = this.delegate.get();
                    this.delegate = SENTINEL;
                    return result;
                }
            }
        }
        return this.value;
    }

    @Override
    public final String toString() {
        Object obj = this.delegate;
        if (obj == SENTINEL) {
            StringBuilder stringBuilder = new StringBuilder("<supplier that returned ");
            stringBuilder.append(this.value);
            stringBuilder.append(">");
            obj = stringBuilder.toString();
        }
        StringBuilder stringBuilder = new StringBuilder("Suppliers.memoize(");
        stringBuilder.append(obj);
        stringBuilder.append(")");
        return stringBuilder.toString();
    }
}
