package unnamed;

/**
 * Handle that cancels a scheduled TimeoutTask by removing it from its owner's handler queue.
 * Disposing after the task has run leaves the queue unchanged.
 */
public final class RemovableCallback implements DisposableHandle {
    public final CoroutineContext2 owner;
    public final TimeoutTask runnable;

    public RemovableCallback(CoroutineContext2 coroutineContext2, TimeoutTask timeoutTask) {
        this.owner = coroutineContext2;
        this.runnable = timeoutTask;
    }

    @Override
    public final void dispose() {
        TimeoutTask timeoutTask = this.runnable;
        this.owner.handler.removeCallbacks(timeoutTask);
    }
}
