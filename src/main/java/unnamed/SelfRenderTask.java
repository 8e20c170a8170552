/*
 * A Runnable that, when run, calls one method on renderer with the stored string: action 0 calls
 * f, action 1 calls d, and any other value calls e.
 */
package unnamed;

public final class SelfRenderTask implements Runnable {
    public final int action;
    public final com.tapsdk.tapad.internal.selfrender.f renderer;
    public final String argument;

    public SelfRenderTask(com.tapsdk.tapad.internal.selfrender.f renderer, String argument, int action) {
        this.action = action;
        this.renderer = renderer;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                this.renderer.f(this.argument);
                return;
            case 1:
                this.renderer.d(this.argument);
                return;
            default:
                this.renderer.e(this.argument);
        }
    }
}
