package com.tapsdk.tapad.internal.runtime.fallback;

/** One step of a presentation answer: 1 schedule next (ms), 2 render (close delay ms), 3 close (code). */
public final class PresentationStep {
    public final int type;
    public final int value;

    public PresentationStep(int type, int value) {
        this.type = type;
        this.value = value;
    }
}
