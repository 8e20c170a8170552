package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Kind 0: once the container of a torn-down launch has stopped (its stop job completed, whatever
 * the cause), the launcher session ends the launch.
 */
public final class LaunchStopCallback implements Function1<Throwable, Unit> {
    public final HomeLaunchManager owner;
    public final long id;
    public final int kind;

    public LaunchStopCallback(HomeLaunchManager owner, long id, int kind) {
        this.owner = owner;
        this.id = id;
        this.kind = kind;
    }

    @Override
    public Unit invoke(Throwable cause) {
        // The job may complete on any thread; the reducer runs on the main thread.
        owner.runOnMain(() -> {
            owner.dispatchEvent(new LaunchFailedEvent(id));
            return Unit.INSTANCE;
        });
        return Unit.INSTANCE;
    }
}
