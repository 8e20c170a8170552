package com.melritec.nsh;

/**
 * Generation counter for image loads.
 *
 * <p>{@link #invalidate} advances the generation; a result delivered under an older one is dropped.
 * The accept gate trails the generation: after an invalidation {@link #beginRequest} answers
 * {@link #BLOCKED} until {@link #resume} is called with the current generation.
 *
 * <p>{@link #deliver} runs its body while holding the monitor, so the generation cannot advance
 * mid-delivery.
 */
final class ImageLoadEpoch {

    /** Returned by {@link #beginRequest} while the gate is closed. */
    static final long BLOCKED = -1L;

    /**
     * Volatile so that isCurrent() can read it without the monitor.
     */
    private volatile long current = 0L;
    private long accepting = 0L;

    public ImageLoadEpoch() {}

    /** Retires every generation previously handed out. */
    public synchronized long invalidate() {
        // accepting is left behind, which closes the gate until resume().
        return ++current;
    }

    public boolean isCurrent(long point) {
        return point == current;
    }

    /** The generation a load may be requested under, or {@link #BLOCKED} while the gate is closed. */
    public synchronized long beginRequest() {
        return accepting == current ? current : BLOCKED;
    }

    /** Opens the gate for {@code point} - but only if that point is still current. */
    public synchronized void resume(long point) {
        // A stale point is ignored, and the gate stays closed.
        if (point == current) {
            accepting = point;
        }
    }

    /**
     * Delivers only if {@code point} is still current, holding the monitor for the whole body so
     * no invalidation can interleave with it.
     */
    public synchronized void deliver(long point, Runnable body) {
        if (point != current) {
            return;
        }
        // The monitor is reentrant, so the body may itself call invalidate() on this thread. A
        // slow body delays other threads' invalidations.
        body.run();
    }

}
