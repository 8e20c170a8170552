/*
 * Coroutine scope over a fixed context that can also be closed as a resource. close passes that
 * context to MediaUtils.cancelJob, so try-with-resources or any Closeable cleanup ends the scope's
 * work. A null context is rejected at construction.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import java.io.Closeable;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

public final class ContextCloseable implements Closeable, CoroutineScope {
    public final CoroutineContext context;

    public ContextCloseable(CoroutineContext coroutineContext) {
        Intrinsics.checkNotNullParameter(coroutineContext, "context");
        this.context = coroutineContext;
    }

    @Override // java.io.Closeable, java.lang.AutoCloseable
    public final void close() {
        MediaUtils.cancelJob(this.context, null);
    }

    @Override // kotlinx.coroutines.CoroutineScope
    public final CoroutineContext getCoroutineContext() {
        return this.context;
    }
}
