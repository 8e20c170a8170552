package unnamed;

/**
 * Wraps a Task with a TaskQueue as a QueuedTask.
 */
public final class QueuedTask extends QueuedTask2 {

    public final Task task;
    public final TaskQueue queue;

    /**
     * Constructor.
     *
     * @param name  a descriptive name for the Task.
     * @param task  the Task to be wrapped.
     * @param queue the TaskQueue to which to add the results.
     */
    public QueuedTask(String name, Task task, TaskQueue queue) {
        super(name, true);
        this.task = task;
        this.queue = queue;
    }

    @Override
    public final long execute() {
        TaskResult taskResult;

        try {
            // Any Throwable, Errors included, becomes a result with code 2, so a failing task
            // still produces a result.
            taskResult = task.run();
        } catch (Throwable e) {
            taskResult = new TaskResult(task, e, 2);
        }

        // Results are delivered only while the task is still listed as pending. Otherwise the
        // result is dropped.
        if (queue.pending.contains(task)) {
            try {
                queue.results.put(taskResult);
            } catch (Throwable e) {
                // Whatever put throws is rethrown unchanged, checked or not, without wrapping.
                throw QueuedTask.<RuntimeException>sneakyThrow(e);
            }
        }

        return -1;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
