/*
 * Packs one of four TestAgent operations into a Callable so it can run on another thread and hand
 * back a value. The kind picks the operation, and the two object slots carry its arguments.
 */
package com.melritec.nsh;

import android.graphics.Canvas;
import android.view.View;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

public final class CallableRouter implements Callable {
    // Selects which call call() makes.
    public final int kind;
    public final Object first;
    public final Object second;

    public CallableRouter(int i, Object obj, Object obj2) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public final Object call() {
        switch (this.kind) {
            case 0:
                return TestAgent.prepareScreenshot((NshView) this.first, (CountDownLatch[]) this.second);
            case 1:
                return TestAgent.drawLayer((Canvas) this.first, (TestAgent.Layer) this.second);
            case 2:
                // Case 2 reads the View from second and the NshView from first, the reverse of the
                // order passed to the two-argument constructor, which stores them accordingly.
                return TestAgent.drawViewTree((View) this.second, (NshView) this.first);
            default:
                return TestAgent.typeText((NshView) this.first, (String) this.second);
        }
    }

    public CallableRouter(View view, NshView nshView) {
        this.kind = 2;
        this.second = view;
        this.first = nshView;
    }
}
