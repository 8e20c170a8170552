package unnamed;

/**
 * A unit of work with no arguments and no result.
 */
public interface Task {
    /**
     * Runs the task.
     */
    void run();
}
