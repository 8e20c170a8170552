/*
 * Holds a required non-null Throwable; the static block builds and discards one instance.
 */
package unnamed;

import java.util.Objects;

public final class ResultFailure {
    public final Throwable failure;

    static {
        new ResultFailure(new p0());
    }

    public ResultFailure(Throwable th) {
        Objects.requireNonNull(th);
        this.failure = th;
    }
}
