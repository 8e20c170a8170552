package unnamed;

/**
 * A node in a queue of waiting threads, linked through next.
 */
public final class ThreadQueueNode {
    /**
     * Built with the int constructor, so it never holds an owner thread.
     */
    public static final ThreadQueueNode SENTINEL = new ThreadQueueNode(0);
    public volatile Thread owner;
    public volatile ThreadQueueNode next;

    public ThreadQueueNode() {
        // Records the creating thread as owner through the shared atomic helper.
        ResolvableFutureBase.atomicHelper.putThread(this, Thread.currentThread());
    }

    // Builds a node without binding it to the current thread.
    public ThreadQueueNode(int i) {
    }
}
