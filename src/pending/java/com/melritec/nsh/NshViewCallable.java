/*
 * Holds a view and an x, y pair so a TestAgent call can run later: variant 0 calls dispatchKey,
 * any other variant pressKeyEvents, and the result is returned unchanged.
 */
package com.melritec.nsh;

import java.util.concurrent.Callable;

public final class NshViewCallable implements Callable<Object> {
    public final int variant;
    public final NshView view;
    public final int x;
    public final int y;

    public NshViewCallable(final NshView view, final int x, final int y, final int variant){
        this.variant = variant;
        this.view = view;
        this.x = x;
        this.y = y;
    }

    @Override
    public final Object call() {
        switch(variant) {
            case 0:
                return TestAgent.dispatchKey(view, x, y);
            default:
                return TestAgent.pressKeyEvents(view, x, y);
        }
    }
}
