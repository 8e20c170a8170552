package unnamed;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * A PreDownloadTaskStub state picked by kind: 1 the new task, 3 loading, 7 failed, 9 succeeded.
 * Starting the new task runs its download step (SubpackageLoad) on the task's scope; starting it
 * again while it loads, or once it has ended, does nothing.
 */
public final class TaskState implements PreDownloadState {
    public final PreDownloadTaskStub task;
    public final int kind;

    public TaskState(int kind) {
        this(null, kind);
    }

    public TaskState(PreDownloadTaskStub task, int kind) {
        this.task = task;
        this.kind = kind;
    }

    @Override
    public void start() {
        if (kind == 1 && task != null) {
            task.startTimeMillis = System.currentTimeMillis();
            task.changeState(new TaskState(task, 3));
            BuildersKt.launch(task.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                    (scope, continuation) -> SubpackageLoad.loadSubpackage(task, continuation));
        }
    }
}
