/*
 * The handled flag is stored as a volatile int so that markHandled can succeed for exactly one
 * caller across threads.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

/**
 * 异常结果——包装异常，并带有一个可原子设置的“已处理”标记。
 */
public class ExceptionResult2 {
    public static final AtomicIntegerFieldUpdater handledUpdater;
    public final Throwable cause;
    private volatile int _handled$volatile;
    /**
     * Returns true only when it changes the flag from 0 to 1. Later calls return false, and so
     * does every call on an object constructed with handled set to true.
     */
    public final boolean markHandled() {
        return handledUpdater.compareAndSet(this, 0, 1);
    }
    @Override
    public final String toString() {
        return getClass().getSimpleName() + '[' + this.cause + ']';
    }
    static {
        handledUpdater = AtomicIntegerFieldUpdater.newUpdater(ExceptionResult2.class, "_handled$volatile");
    }

    public ExceptionResult2(Throwable cause, boolean handled) {
        this.cause = cause;
        this._handled$volatile = handled ? 1 : 0;
    }

    public ExceptionResult2(Throwable cause) {
        this(cause, false);
    }
}
