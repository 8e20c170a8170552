package unnamed;

/**
 * A callback that can be released or reset (ReleaseOrResetTask runs either later). The first
 * commit's Releasable is the launch handle, which is only released, so this one has its own name.
 */
public interface ResettableCallback {
    void release();

    void reset();
}
