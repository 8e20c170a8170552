/*
 * A context element that swaps value into threadLocal. g0 saves the thread's current value, sets
 * this one and returns the old one. restoreValue puts the old value back, so each g0 call should
 * be followed by restoreValue with its result on the same thread. The element is keyed by an sw3
 * built from the ThreadLocal, which getKey, a0 and F use for lookup and removal.
 */
package unnamed;

public final class ThreadLocalContext implements ContextElement {

    public final Object value;
    public final ThreadLocal threadLocal;
    public final sw3 key;

    public ThreadLocalContext(Object value, ThreadLocal threadLocal) {
        this.value = value;
        this.threadLocal = threadLocal;
        this.key = new sw3(threadLocal);
    }

    @Override
    public final f60 F(ContextKey contextKey) {
        // Removing this element's key leaves om0.a; any other key leaves the element in place.
        return this.key.equals(contextKey) ? om0.a : this;
    }

    @Override
    public final f60 W(f60 context) {
        return CommonUtils3.plusContext(this, context);
    }

    // 恢复先前保存的线程本地值
    public final void restoreValue(Object oldValue) {
        this.threadLocal.set(oldValue);
    }

    @Override
    public final ContextEntry a0(ContextKey contextKey) {
        return this.key.equals(contextKey) ? this : null;
    }

    @Override
    public final Object g0(f60 context) {
        ThreadLocal threadLocal = this.threadLocal;
        Object oldValue = threadLocal.get();
        threadLocal.set(this.value);
        return oldValue;
    }

    @Override
    public final ContextKey getKey() {
        return this.key;
    }

    @Override
    public final Object t(Object initial, gy0 operation) {
        // Folds by applying operation once, to the initial value and this element.
        return operation.invoke(initial, this);
    }

    @Override
    public final String toString() {
        return "ThreadLocal(value=" + this.value + ", threadLocal = " + this.threadLocal + ")";
    }
}
