/*
 * Holds the six inputs of one core start so they can be handed over as a single Runnable; nothing
 * runs until run is called, and the task keeps no state beyond these fields.
 */
package unnamed;

import com.tapsdk.tapad.group.DirichletAdConfig;
import com.tapsdk.tapad.internal.runtime.CoreInitializeCallback;
import com.tapsdk.tapad.internal.runtime.WasmModule;

import org.json.JSONObject;

/** Runs the core's initialization for a runtime start, on the runtime's worker. */
public final class CoreInitializeRunnable implements Runnable {
    public final WasmModule module;
    public final long startTime;
    public final DirichletAdConfig params;
    public final String origin;
    public final JSONObject requestJson;
    public final int moduleId;

    public CoreInitializeRunnable(WasmModule module, long startTime, DirichletAdConfig params, String origin,
                                  JSONObject requestJson, int moduleId) {
        this.module = module;
        this.startTime = startTime;
        this.params = params;
        this.origin = origin;
        this.requestJson = requestJson;
        this.moduleId = moduleId;
    }

    @Override
    public void run() {
        // Each field is passed unchanged and in constructor order; running the task twice repeats
        // the initialization.
        CoreInitializeCallback.initializeCore(module, startTime, params, origin, requestJson, moduleId);
    }
}
