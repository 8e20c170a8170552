package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Kind 2: a timed event that fires goes to the launcher session's reducer. */
public final class TimerCallback implements Function1 {
    public final Object owner;
    public final int kind;

    public TimerCallback(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public Object invoke(Object event) {
        ((HomeLaunchManager) owner).dispatchEvent((ContainerEvent) event);
        return Unit.INSTANCE;
    }
}
