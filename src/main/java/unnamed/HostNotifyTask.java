/*
 * Packs one deferred call as a Runnable so it can be posted and run later. The opcode given at
 * construction picks a static target, and run hands arg to that target. Both fields are final, so
 * an instance makes the same call every time it runs.
 */
package unnamed;

import com.tapsdk.tapad.internal.runtime.plugin.stub.BaseAdActivity;
import com.u3d.webglhost.HostManager;

/**
 * Runs one call chosen by opcode, passing arg unchanged. Opcode 0 goes to BaseAdActivity, 1 to 22
 * go to HostManager's answers to the game (the WebGL host posts these as lambdas). Every other
 * value, negatives included, goes to MediationRuntimeBridge.onRequestTimeout.
 */
public final class HostNotifyTask implements Runnable {
    public final int opcode;
    public final int arg;

    /**
     * Parameter order differs from field order: the first argument becomes arg and the second
     * picks the call. For example, new HostNotifyTask(42, 7) later runs
     * notifyInvalidArgumentValue(42).
     */
    public HostNotifyTask(int requestId, int opcode) {
        this.opcode = opcode;
        this.arg = requestId;
    }

    @Override
    public final void run() {
        // Each case returns right after its single call, so exactly one target runs each time;
        // opcode 12 with arg 5 calls notifyBLESuccess(5) and nothing else.
        switch (this.opcode) {
            case 0:
                BaseAdActivity.requestRuntimeTrim(this.arg);
                return;
            case 1:
                HostManager.notifyStartGyroscopeFail(this.arg);
                return;
            case 2:
                HostManager.notifyStartGyroscopeOk(this.arg);
                return;
            case 3:
                HostManager.notifyInternalError(this.arg);
                return;
            case 4:
                HostManager.notifyOperationNotPermittedPlainCode(this.arg);
                return;
            case 5:
                HostManager.notifyStartAccelerometerFail(this.arg);
                return;
            case 6:
                HostManager.notifyStartAccelerometerOk(this.arg);
                return;
            case 7:
                HostManager.notifyInvalidArgumentValue(this.arg);
                return;
            case 8:
                HostManager.notifySetDeviceOrientationOk(this.arg);
                return;
            case 9:
                HostManager.notifyInvalidArgument(this.arg);
                return;
            case 10:
                HostManager.notifySuccessWithoutMessage(this.arg);
                return;
            case 11:
                HostManager.notifyOperationNotPermittedBle(this.arg);
                return;
            case 12:
                HostManager.notifyBLESuccess(this.arg);
                return;
            case 13:
                HostManager.notifyFailureWithoutMessage(this.arg);
                return;
            case 14:
                HostManager.notifyOperationNotPermittedCode(this.arg);
                return;
            case 15:
                HostManager.notifyStartCompassFail(this.arg);
                return;
            case 16:
                HostManager.notifyStartCompassOk(this.arg);
                return;
            case 17:
                HostManager.notifyBLEPeripheralServerCreated(this.arg);
                return;
            case 18:
                HostManager.notifyCreateBLEPeripheralServerFail(this.arg);
                return;
            case 19:
                HostManager.notifyStartDeviceMotionFail(this.arg);
                return;
            case 20:
                HostManager.notifyStartDeviceMotionOk(this.arg);
                return;
            case 21:
                HostManager.notifyPermissionDenied(this.arg);
                return;
            case 22:
                HostManager.notifyOperationNotPermittedGyroscope(this.arg);
                return;
            // Reached for opcodes outside 0..22, for example -1 or 23; the same arg goes in as the
            // value passed to onRequestTimeout.
            default:
                com.tapsdk.tapad.internal.runtime.MediationRuntimeBridge.onRequestTimeout(this.arg);
                return;
        }
    }
}
