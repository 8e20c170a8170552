/*
 * Base class for sinks that wrap another rh3 and forward every operation to it. Subclasses may
 * override close, flush and d0, while timeout and toString are final and go to or describe the
 * delegate.
 */
package unnamed;

public abstract class DelegatingSink implements rh3 {
    public final rh3 delegate;

    public DelegatingSink(rh3 sink) {
        rm1.q(sink, "delegate");
        this.delegate = sink;
    }

    @Override
    public final jx3 timeout() {
        return this.delegate.timeout();
    }

    @Override
    public void close() {
        this.delegate.close();
    }

    @Override
    public void flush() {
        this.delegate.flush();
    }

    @Override
    public void d0(Buffer2 buffer, long j) {

        this.delegate.d0(buffer, j);
    }

    @Override
    public final String toString() {
        // For example, a subclass named Foo wrapping sink X prints as Foo(X).
        return getClass().getSimpleName() + '(' + this.delegate + ')';
    }
}
