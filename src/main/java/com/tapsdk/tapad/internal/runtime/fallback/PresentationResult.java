package com.tapsdk.tapad.internal.runtime.fallback;

import java.util.List;

/** The presentation state (0 idle, 1 rendering, 2 destroyed) and the steps to apply in order. */
public final class PresentationResult {
    public final int status;
    public final List<PresentationStep> steps;

    public PresentationResult(int status, List<PresentationStep> steps) {
        this.status = status;
        this.steps = steps;
    }
}
