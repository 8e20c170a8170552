/*
 * Runnable that makes one call on task: a() when kind is 0, and b() for any other kind.
 */
package unnamed;

import com.tapsdk.tapad.group.T;

public final class TaskRunnable11 implements Runnable{
    public final int kind;
    public final T task;
    public TaskRunnable11(T taskManager, int type) {
        this.kind = type;
        this.task = taskManager;
    }
    @Override
    public final void run() {
        switch (kind) {
            case 0:
                task.a();
                return;
            default:
                task.b();
        }
    }
}
