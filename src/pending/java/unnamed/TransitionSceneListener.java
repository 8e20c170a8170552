/*
 * Transition listener that calls ep3.Y on the scene root, with true from e() and false from b()
 * and d(). d() also sets cancelled, which makes a later c() skip its own false call, and c()
 * always ends with transition.B(this).
 */
package unnamed;

import android.view.ViewGroup;

public final class TransitionSceneListener extends ez3 {
    public final ViewGroup sceneRoot;
    public boolean cancelled;

    public TransitionSceneListener(ViewGroup sceneRoot) {
        this.sceneRoot = sceneRoot;
        this.cancelled = false;
    }

    @Override
    public final void b() {
        ep3.Y(sceneRoot, false);
    }

    @Override
    public final void c(dz3 transition) {
        if (!this.cancelled) {
            ep3.Y(sceneRoot, false);
        }
        transition.B(this);
    }

    @Override
    public final void d() {
        ep3.Y(sceneRoot, false);
        this.cancelled = true;
    }

    @Override
    public final void e() {
        ep3.Y(sceneRoot, true);
    }
}
