/*
 * Coroutine that passes each job exception, together with its context, to
 * MediaUtils.handleCoroutineException and then returns true to report it as handled.
 */
package unnamed;

public class ErrorForwarder extends AbstractJobCoroutine {
    public ErrorForwarder(JobContext parentContext, boolean active) {
        super(parentContext, active);
    }

    @Override
    public final boolean handleJobException(Throwable th) {
        MediaUtils.handleCoroutineException(context, th);
        return true;
    }
}
