/*
 * Stores a completed future into one of two slots on the owner and returns a fixed label. A
 * non-zero kind fills completer and returns "RequestCompleteFuture"; kind 0 fills pendingSender
 * and returns "CaptureCompleteFuture".
 */
package unnamed;

public final class CompleteFutureListener implements TorchCommandListener {
    public final int kind;
    public final CallbackCompleter owner;

    public CompleteFutureListener(CallbackCompleter callbackCompleter, int i) {
        this.kind = i;
        this.owner = callbackCompleter;
    }

    @Override
    public final Object onFutureCompleted(ManualFuture manualFuture) {
        if (this.kind != 0) {
            this.owner.completer = manualFuture;
            return "RequestCompleteFuture";
        }
        this.owner.pendingSender = manualFuture;
        return "CaptureCompleteFuture";
    }
}
