/*
 * Dispatches on kind. Kinds 0 and 1 treat target as a Host.SurfaceCallback and call
 * invokeNotifyResult or invokeCompleteBootstrap respectively. Any other kind treats target as a
 * Host.WindowHandler and calls invokeApplyPending.
 */
package com.u3d.webglhost;

public final class HostTaskRunnable implements Runnable {
    public final Object target;
    public final int kind;

    public HostTaskRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                Host.SurfaceCallback.invokeNotifyResult((Host.SurfaceCallback) target);
                break;
            case 1:
                Host.SurfaceCallback.invokeCompleteBootstrap((Host.SurfaceCallback) target);
                break;
            // Reached for every kind other than 0 or 1, such as 2 or -1.
            default:
                Host.WindowHandler.invokeApplyPending((Host.WindowHandler) target);
        }
    }
}
