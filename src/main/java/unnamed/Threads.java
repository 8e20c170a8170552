package unnamed;

/**
 * Named worker threads for the app's single-thread executors.
 */
public final class Threads {

    private Threads() {
    }

    /** A thread for an executor's factory; a daemon thread does not keep the process alive. */
    public static Thread newThread(Runnable runnable, String name, boolean daemon) {
        final Thread thread = new Thread(runnable, name);
        thread.setDaemon(daemon);
        return thread;
    }
}
