package unnamed;

import com.taptap.instantgame.capability.dependency.launcher.IUpdateState;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One update callback of a game as the main-process launch task holds it: the task calls the
 * binder, which passes the state on while the callback is still registered (active).
 */
public final class UpdateStateHost {
    public final IUpdateState listener;
    public final AtomicBoolean active = new AtomicBoolean(true);
    public final UpdateStateBinder binder;

    public UpdateStateHost(IUpdateState listener) {
        this.listener = listener;
        this.binder = new UpdateStateBinder(this);
    }
}
