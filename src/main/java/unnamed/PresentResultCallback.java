/*
 * Binds a controller to one ad instance and module, so the runtime's integer result of a present
 * call can be delivered later through ResultCallback.
 */
package unnamed;

import com.tapsdk.tapad.internal.RewardAdController;
import com.tapsdk.tapad.internal.runtime.CoreAdInstance;
import com.tapsdk.tapad.internal.runtime.ResultCallback;
import com.tapsdk.tapad.internal.runtime.WasmModule;

/** Kind 12: the result of a rewarded ad's present call goes to its controller. */
public final class PresentResultCallback implements ResultCallback {
    public final RewardAdController controller;
    public final CoreAdInstance instance;
    public final WasmModule module;
    public final int kind;

    public PresentResultCallback(RewardAdController controller, CoreAdInstance instance, WasmModule module, int kind) {
        this.controller = controller;
        this.instance = instance;
        this.module = module;
        this.kind = kind;
    }

    @Override
    public void onResult(int result) {
        // The result is passed through unchanged, paired with the instance and module captured at
        // construction.
        controller.onAdReadyChanged(instance, module, result);
    }
}
