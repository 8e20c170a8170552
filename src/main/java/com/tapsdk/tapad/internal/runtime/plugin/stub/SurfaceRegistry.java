/*
 * Keeps a static table from positive host ids to weakly held SurfaceHost objects for inline
 * containers, so hosts can be found and closed by id from any thread. register creates the host
 * and tags the container with it. lookup, removeHost and register synchronize on surfaces,
 * detachHostView and closeById go through removeHost, and entries whose host has been collected
 * are dropped when met.
 */
package com.tapsdk.tapad.internal.runtime.plugin.stub;

import android.os.Looper;
import android.util.SparseArray;
import android.widget.FrameLayout;

import com.tapsdk.tapad.R;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.PluginActionRunnable;

public abstract class SurfaceRegistry {
    public static final AtomicInteger idGenerator = new AtomicInteger(1);
    public static final SparseArray surfaces = new SparseArray();

    /**
     * Returns -1 for a null container or mode 0, otherwise the new id.
     */
    public static int register(FrameLayout container, int mode) {
        if (container == null || mode == 0) {
            return -1;
        }
        do {
            int current = idGenerator.getAndIncrement();
            // skip non-positive ids once the counter has overflowed
            if (current <= 0) {
                // After MAX_VALUE is handed out the counter holds MIN_VALUE; that value is skipped
                // and the counter is reset to 1 unless another thread has already moved it.
                idGenerator.compareAndSet(current + 1, 1);
                continue;
            }

            SurfaceHost host = new SurfaceHost(current, container, mode);
            synchronized (surfaces) {
                // Each registration prunes entries whose host has been collected.
                for (int index = surfaces.size() - 1; index >= 0; index--) {
                    WeakReference<?> candidate = (WeakReference) surfaces.valueAt(index);
                    if (candidate == null || candidate.get() == null) {
                        surfaces.removeAt(index);
                    }
                }
                surfaces.put(current, new WeakReference(host));
            }
            container.setTag(R.id.tapad_dirichlet_inline_surface_host_tag, host);
            return current;
        } while (true);
    }

    public static SurfaceHost lookup(int container) {
        if (container <= 0) {
            return null;
        }
        synchronized (SurfaceRegistry.surfaces) {
            WeakReference<?> registry = (WeakReference) surfaces.get(container);
            SurfaceHost host = registry == null ? null : (SurfaceHost) registry.get();
            if (host == null) {
                surfaces.remove(container);
            }
            return host;
        }
    }

    public static FrameLayout detachHostView(final int containerId) {
        SurfaceHost host = SurfaceRegistry.removeHost(containerId);
        // The entry is removed on any thread, but the host is closed only on the main looper;
        // there the container stays in its parent and is returned.
        if (host == null || Looper.myLooper() != Looper.getMainLooper()) {
            return null;
        }
        host.closeSurface(false, true);
        return host.container;
    }

    public static void closeById(final int containerId) {
        SurfaceHost host = SurfaceRegistry.removeHost(containerId);
        if (host == null) {
            return;
        }
        // Off the main looper the close is posted to the container's queue.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            host.closeSurface(true, false);
            return;
        }
        host.container.post(new PluginActionRunnable(host, 4));
    }

    public static void closeHost(SurfaceHost host) {
        host.closeSurface(true, false);
    }

    public static SurfaceHost removeHost(int container) {
        synchronized (surfaces) {
            WeakReference<?> registry = (WeakReference) surfaces.get(container);
            surfaces.remove(container);
            return registry == null ? null : (SurfaceHost) registry.get();
        }
    }
}
