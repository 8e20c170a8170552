package unnamed;

/**
 * Shared no-op handle: disposing does nothing, and the filter rejects every throwable.
 */
public final class NonDisposableHandle implements DisposableHandle, ThrowableFilter {

    public static final NonDisposableHandle INSTANCE = new NonDisposableHandle();

    @Override
    public final boolean test(Throwable cause) {
        return false;
    }

    @Override
    public final void dispose() {
    }

    @Override
    public final String toString() {
        return "NonDisposableHandle";
    }
}
