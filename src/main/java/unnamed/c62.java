package unnamed;

/** The task type IndexedActionRunnable is: one run() step. */
public interface c62 {
    void run();
}
