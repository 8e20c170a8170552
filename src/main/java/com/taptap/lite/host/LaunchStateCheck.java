/*
 * Reports whether a launch operation counts as running, from its native state and its gate.
 */
package com.taptap.lite.host;

import unnamed.CallbackAdapter2;
import unnamed.LaunchTask;

public final class LaunchStateCheck {
    public final LaunchTask request;
    public final CallbackAdapter2 gate;

    public LaunchStateCheck(LaunchTask request, CallbackAdapter2 gate) {
        this.request = request;
        this.gate = gate;
    }

    public final boolean isRunning() {
        int[] state = new int[4];
        // The operation reads as not running only when the lookup fails or state[3] is 0, and the
        // gate is missing or succeeded. A failed gate keeps it reported as running.
        if (GameAdmissionNative.opGet(request.handle, request.opId, state) != 0
                || state[3] == 0) {
            CallbackAdapter2 currentGate = this.gate;
            if (currentGate == null || currentGate.checkSuccess()) return false;
        }
        return true;
    }
}
