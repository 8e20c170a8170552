package unnamed;

import java.io.IOException;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuation state for VideoCacheLoader.load: it stores the resume result and re-enters load
 * with itself.
 */
public final class SuspendResultHolder extends ContinuationImpl {
    public int label;
    public Object result;
    public final VideoCacheLoader this$0;

    public SuspendResultHolder(VideoCacheLoader videoCacheLoader, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = videoCacheLoader;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit of label to mark this call as a resumption before load is re-entered.
        this.label |= Integer.MIN_VALUE;
        try {
            return this.this$0.load(null, this);
        } catch (Exception e) {
            // The unchecked generic throw lets checked exceptions such as IOException pass through
            // unwrapped.
            throw SuspendResultHolder.<RuntimeException>rethrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
