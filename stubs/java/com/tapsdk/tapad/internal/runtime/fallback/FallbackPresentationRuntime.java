package com.tapsdk.tapad.internal.runtime.fallback;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the fallback presentation state machine of the Dirichlet core (native, not rebuilt).
 * A published payload renders the plain fallback view with its close button active at once; a
 * dismiss destroys it with close code 1 (closed by the user); poll, refresh and update keep it as
 * it is. No timer, no creative: the view stays until the user closes it.
 */
public final class FallbackPresentationRuntime {
    private static final int STATUS_RENDERING = 1;
    private static final int STATUS_DESTROYED = 2;
    private static final int COMMAND_DISMISS = 5;

    private FallbackPresentationRuntime() {
    }

    public static PresentationResult publish(long nowMs, int sessionId, int slotId, byte[] payload)
            throws FallbackDispatchException {
        if (payload == null || payload.length == 0) {
            throw new FallbackDispatchException(-2);
        }
        return new PresentationResult(STATUS_RENDERING, Collections.singletonList(new PresentationStep(2, 0)));
    }

    public static PresentationResult dispatch(int sessionId, int slotId, int command, int arg)
            throws FallbackDispatchException {
        if (command == COMMAND_DISMISS) {
            return new PresentationResult(STATUS_DESTROYED,
                    Collections.singletonList(new PresentationStep(3, CodeMapper.code(1))));
        }
        List<PresentationStep> none = Collections.emptyList();
        return new PresentationResult(STATUS_RENDERING, none);
    }

    public static boolean isValid(PresentationResult result) {
        return result != null && result.steps != null && result.status >= 0 && result.status <= 2;
    }
}
