/*
 * Calls one of two Host.SensorHandler methods depending on kind: 0 calls invokeNotifyOrientation,
 * and every other value calls invokeNotifyResult.
 */
package com.u3d.webglhost;

public final class HostActionRunnable implements Runnable {
    public final Host.SensorHandler target;
    public final int kind;

    public HostActionRunnable(Host.SensorHandler target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                Host.SensorHandler.invokeNotifyOrientation(target);
                break;
            default:
                Host.SensorHandler.invokeNotifyResult(target);
        }
    }
}
