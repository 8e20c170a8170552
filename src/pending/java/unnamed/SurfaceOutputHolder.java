/*
 * Holds a surface output's state for its owner: the current Surface, an executor with its
 * SurfaceCallback, a set of further listeners, and a lock object.
 */
package unnamed;

import android.view.Surface;

import java.util.HashSet;
import java.util.concurrent.Executor;

public final class SurfaceOutputHolder implements SurfaceOutputTarget {
    public Executor executor;
    public final HashSet listeners;
    public SurfaceCallback listener;
    public final SurfaceOutputOwner owner;
    public Surface surface;
    public final Object lock = new Object();

    public SurfaceOutputHolder(SurfaceOutputOwner owner) {
        this.owner = owner;
        this.listeners = new HashSet();
    }
}
