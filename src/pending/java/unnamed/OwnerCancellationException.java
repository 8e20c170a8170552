/*
 * Cancellation exception that records the job it came from; the transient reference is not
 * serialized.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public final class OwnerCancellationException extends CancellationException {
    public final transient CoroutineJob owner;

    public OwnerCancellationException(String message, CoroutineJob owner) {
        super(message);
        this.owner = owner;
    }
}
