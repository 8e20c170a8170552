/*
 * Dispatcher that casts each dispatched object to ResultHolder and queues it on the executor,
 * together with this dispatcher, as a TaskRunnable2 task; active starts true.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public final

class ExecutorDispatcher implements Dispatcher {
    public final AtomicBoolean active;
    public final Executor executor;
    public final ResultSink sink;

    public ExecutorDispatcher(Executor executor, ResultSink resultSink) {
        this.executor = executor;
        this.sink = resultSink;
        this.active = new AtomicBoolean(true);
    }

    @Override
    public final void dispatch(Object obj) {
        // A non-ResultHolder argument throws ClassCastException here, before anything is queued.
        ResultHolder result = (ResultHolder) obj;
        executor.execute(new TaskRunnable2(10, this, result));
    }
}
