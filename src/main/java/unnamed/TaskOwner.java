package unnamed;

/**
 * The owner whose pending work ScheduledTask runs on the adapter's executor; once closed, its
 * pending work is skipped.
 */
public abstract class TaskOwner {
    public volatile boolean closed;

    public abstract void runPending();
}
