package com.tapsdk.tapad.internal.runtime;

import java.lang.ref.WeakReference;

/**
 * One ad instance in the core module: created through the module's "ad_create_instance" export,
 * whose id the "ad_*_instance" exports take, and destroyed once through "ad_destroy_instance".
 * The runtime keeps the instance (callers hold it weakly) with the receiver of its callbacks until
 * it is released. The released flag is guarded by the instance's own lock.
 */
public final class CoreAdInstance {
    public final WasmModule module;
    public final int instanceId;
    public boolean released;

    private CoreAdInstance(WasmModule module, int instanceId) {
        this.module = module;
        this.instanceId = instanceId;
    }

    /** An empty reference when the module makes no instance. */
    public static WeakReference<CoreAdInstance> create(WasmModule module, CoreCallbackReceiver callback) {
        if (module == null || callback == null) {
            return new WeakReference<>(null);
        }
        int instanceId = module.postCallIntSync("ad_create_instance");
        if (instanceId <= 0) {
            return new WeakReference<>(null);
        }
        CoreAdInstance submission = new CoreAdInstance(module, instanceId);
        DirichletRuntime runtime = DirichletRuntime.getInstance();
        synchronized (runtime.activeInstances) {
            runtime.activeInstances.put(instanceId, submission);
        }
        runtime.putInstanceState(instanceId, callback);
        return new WeakReference<>(submission);
    }

    public static WeakReference<CoreAdInstance> submit(WasmModule module, CoreCallbackReceiver callback) {
        return create(module, callback);
    }

    /** Destroys the instance in the core and drops it from the runtime; later calls do nothing. */
    public void release() {
        synchronized (this) {
            if (released) {
                return;
            }
            released = true;
        }
        try {
            module.postVoidCall("ad_destroy_instance", Integer.valueOf(instanceId));
        } finally {
            DirichletRuntime.getInstance().releaseInstance(instanceId);
        }
    }

    public void cancel() {
        release();
    }
}
