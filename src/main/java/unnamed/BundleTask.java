/*
 * Wraps a loader, a request and an int mode in an Operation, so that a later call to run sends the
 * request to one of three loader methods and returns what that method returns.
 */
package unnamed;

import com.tapsdk.tapad.internal.runtime.bundle.Operation;
import com.tapsdk.tapad.internal.runtime.BundleStepRequest;
import com.tapsdk.tapad.internal.runtime.BundleStepLoader;

public final class BundleTask implements Operation {
    public final int mode;
    public final BundleStepLoader target;
    public final BundleStepRequest argument;

    public BundleTask(BundleStepLoader target, BundleStepRequest argument, int mode) {
        this.mode = mode;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final Object run() {
        BundleStepLoader loader = target;
        BundleStepRequest callback = argument;
        // Mode 0 calls e and mode 1 calls d. Every other value, negative ones included, falls
        // through to f.
        return switch (mode) {
            case 0 -> loader.e(callback);
            case 1 -> loader.d(callback);
            default -> loader.f(callback);
        };
    }
}
