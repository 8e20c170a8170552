/*
 * Coroutine job that owns a buffered channel and forwards sending, closing and iteration to it.
 * The job's outcome closes the channel: success closes it with no cause, and failure closes it
 * with the cause. The cause reaches the context's exception handler only when that close reports
 * false and the failure was not already handled. Cancelling closes the channel in cancel mode and
 * then finishes the job's own cancellation.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public final class ChannelCoroutine extends AbstractJobCoroutine implements SendChannel, Channel {
    public final BufferedChannel channel;

    public ChannelCoroutine(CoroutineContext parentContext, BufferedChannel channel) {
        super(parentContext, true);
        this.channel = channel;
    }

    @Override
    public final Object send(Object element, SuspendContinuation10 continuation) {
        return this.channel.send(element, continuation);
    }

    @Override
    public final void onFailure(Throwable cause, boolean handled) {
        if (!this.channel.closeInternal(cause, false) && !handled) {
            MediaUtils.handleCoroutineException(this.context, cause);
        }
    }

    @Override
    public final void onSuccess(Object value) {
        this.channel.close(null);
    }

    @Override
    public final boolean close(Throwable cause) {
        return this.channel.closeInternal(cause, false);
    }

    @Override
    public final void cancel(CancellationException cancellationException) {
        Object state = Deferred.stateUpdater.get(this);
        // A job already completed exceptionally, or one whose incomplete state is no longer
        // active, is left alone, so a repeated cancel does nothing.
        if ((state instanceof ExceptionResult2) || ((state instanceof IncompleteState) && !((IncompleteState) state).isActive())) {
            return;
        }
        if (cancellationException == null) {
            // A null cause is replaced by a JobCancellationException built from this job's cancel
            // message, with this job as its owner.
            cancellationException = new JobCancellationException(cancelMessage(), null, this);
        }
        cancelInternal(cancellationException);
    }

    @Override
    public final Object trySend(Object element) {
        return this.channel.trySend(element);
    }

    @Override
    public final ChannelIterator iterator() {
        BufferedChannel bufferedChannel = this.channel;
        bufferedChannel.getClass();
        return new ChannelIterator(bufferedChannel);
    }

    @Override
    public final void cancelInternal(CancellationException cause) {
        // The channel is closed with the cancel flag set before the job's own cancellation is
        // finished.
        this.channel.closeInternal(cause, true);
        finishCancel(cause);
    }
}
