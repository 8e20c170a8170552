package com.tapsdk.tapad.internal.runtime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The runtime's surfaces by id, the ids each instance created, and the callbacks of the views
 * that show them. Everything is guarded by lock.
 */
public final class SurfaceRegistry {
    public final Object lock = new Object();
    public int nextSurfaceId = 1;
    public final HashMap<Integer, SurfaceBinding> bindings = new HashMap<>();
    public final HashMap<Integer, List<Integer>> surfacesByInstance = new HashMap<>();
    public final HashMap<Integer, List<SurfaceCallback>> callbacks = new HashMap<>();

    public SurfaceBinding get(int surfaceId) {
        synchronized (lock) {
            return bindings.get(surfaceId);
        }
    }

    /** The instance's surfaces in creation order; ids whose surface is gone are skipped. */
    public ArrayList<SurfaceBinding> surfacesForInstance(int instanceId) {
        ArrayList<SurfaceBinding> result = new ArrayList<>();
        synchronized (lock) {
            List<Integer> ids = surfacesByInstance.get(instanceId);
            if (ids != null) {
                for (Integer id : ids) {
                    SurfaceBinding binding = bindings.get(id);
                    if (binding != null) {
                        result.add(binding);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Drops the surface and marks it released. With closeViews, the views still showing it are
     * closed too (the core destroyed it); without, their owner is already going away.
     */
    public SurfaceBinding remove(int surfaceId, boolean closeViews) {
        SurfaceBinding binding;
        List<SurfaceCallback> owners;
        synchronized (lock) {
            binding = bindings.remove(surfaceId);
            owners = callbacks.remove(surfaceId);
            if (binding != null) {
                List<Integer> ids = surfacesByInstance.get(binding.instanceId);
                if (ids != null) {
                    ids.remove(Integer.valueOf(surfaceId));
                    if (ids.isEmpty()) {
                        surfacesByInstance.remove(binding.instanceId);
                    }
                }
            }
        }
        if (binding != null) {
            synchronized (binding.lock) {
                binding.released = true;
            }
        }
        if (closeViews && owners != null) {
            for (SurfaceCallback owner : owners) {
                owner.closeOnMainThread();
            }
        }
        return binding;
    }

    /**
     * Closes one core surface: the overlays and videos bound to its renderer are released and the
     * views still showing it are closed.
     */
    public static void closeBinding(SurfaceBinding binding) {
        if (binding == null) {
            return;
        }
        DirichletRuntime runtime = DirichletRuntime.getInstance();
        SurfaceRenderer renderer = binding.getRenderer();
        if (runtime.surfaceRegistry.remove(binding.surfaceId, true) != null && runtime.hostApi != null) {
            runtime.hostApi.releaseOverlaysForSurface(binding.surfaceId, renderer);
            runtime.hostApi.releaseVideosForSurface(binding.surfaceId, renderer);
        }
    }

    public void addCallback(int surfaceId, SurfaceCallback callback) {
        synchronized (lock) {
            List<SurfaceCallback> list = callbacks.get(surfaceId);
            if (list == null) {
                list = new ArrayList<>();
                callbacks.put(surfaceId, list);
            }
            if (!list.contains(callback)) {
                list.add(callback);
            }
        }
    }

    public void removeCallback(int surfaceId, SurfaceCallback callback) {
        synchronized (lock) {
            List<SurfaceCallback> list = callbacks.get(surfaceId);
            if (list != null && list.remove(callback) && list.isEmpty()) {
                callbacks.remove(surfaceId);
            }
        }
    }

    /** Hands a core event for one surface to the views showing it; false when none shows it. */
    public boolean dispatch(int surfaceId, String event, String data) {
        List<SurfaceCallback> owners;
        synchronized (lock) {
            List<SurfaceCallback> list = callbacks.get(surfaceId);
            owners = list == null ? null : new ArrayList<>(list);
        }
        if (owners == null || owners.isEmpty()) {
            return false;
        }
        for (SurfaceCallback owner : owners) {
            owner.onSurfaceEvent(event, data);
        }
        return true;
    }
}
