/*
 * Runnable that calls one of three methods on its target, chosen by the action code given at
 * construction.
 */
package unnamed;

import com.tapsdk.tapad.internal.selfrender.J_2;

public final class SelfRenderRunnable implements Runnable {
    public final int action;
    public final J_2 target;

    public SelfRenderRunnable(J_2 target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void run() {
        // 0 calls d() and 1 calls c(); every other value falls through to b().
        switch (this.action) {
            case 0: {
                this.target.d();
                return;
            }
            case 1: {
                this.target.c();
                return;
            }
        }

        this.target.b();
    }
}
