package unnamed;

/**
 * The plain worker thread that ThreadFactorySelector's kind 0 hands out for a task.
 */
public final class WorkerThread extends Thread {
    public WorkerThread(Runnable task) {
        super(task);
    }
}
