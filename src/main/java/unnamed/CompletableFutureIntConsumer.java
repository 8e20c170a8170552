/*
 * Adapts a CompletableFuture to IntConsumer: the first int accepted completes the future as a
 * boxed Integer, and later calls leave it unchanged.
 */
package unnamed;

import java.util.concurrent.CompletableFuture;
import java.util.function.IntConsumer;

public final class CompletableFutureIntConsumer implements IntConsumer {
    public final CompletableFuture future;

    public CompletableFutureIntConsumer(CompletableFuture future) {
        this.future = future;
    }

    @Override
    public final void accept(int i) {
        this.future.complete(Integer.valueOf(i));
    }
}
