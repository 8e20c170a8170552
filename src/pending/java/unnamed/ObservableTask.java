/*
 * Exposes an already completed result as a TaskSource: the constructor wraps obj through
 * ShapeParser.completed and getTask returns that. addListener attaches listeners to it through a
 * CodeSwitchRunnable of kind 27 run on the given executor, and EMPTY wraps null.
 */
package unnamed;

import java.util.concurrent.Executor;

public final class ObservableTask implements TaskSource {
    public static final ObservableTask EMPTY = new ObservableTask(null);
    public final EmptyResult source;

    public ObservableTask(Object obj) {
        this.source = ShapeParser.completed(obj);
    }

    @Override // unnamed.TaskSource
    public final AdSource getTask() {
        return this.source;
    }

    @Override // unnamed.TaskSource
    public final void addListener(Executor executor, TaskListener taskListener) {
        this.source.addListener(new CodeSwitchRunnable(27, this, taskListener), executor);
    }

    @Override // unnamed.TaskSource
    public final void removeListener(TaskListener taskListener) {
    }
}
