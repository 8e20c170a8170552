/*
 * Capture-result predicate that accepts a result when no ResultFilter is set or when the filter
 * accepts it. On acceptance it stores the result in the delegate future. The constructor also
 * builds a sink from a DispatchingCallback bound to this instance.
 */
package unnamed;

import android.hardware.camera2.TotalCaptureResult;

/** A {@link CaptureResultPredicate} that adapts a {@link ResultFilter} predicate. */
public final class CaptureResultListener implements CaptureResultPredicate {
    public final ResultFilter filter;
    public final FutureSink sink;
    public ManualFuture delegate;

    @Override
    public final boolean matchesCapture(TotalCaptureResult captureResult) {
        CaptureResultListener captureResultListener = (CaptureResultListener) this;
        // A null filter matches every capture result.
        if (captureResultListener.filter != null && !captureResultListener.filter.accept(captureResult)) {
            return false;
        }

        // delegate must be assigned before the first match, because the constructor does not set
        // it.
        captureResultListener.delegate.set(captureResult);
        return true;
    }

    public CaptureResultListener(ResultFilter resultFilter) {
        this.sink = AppContextHolder2.wrapSink(new DispatchingCallback(this, 10));
        this.filter = resultFilter;
    }
}
