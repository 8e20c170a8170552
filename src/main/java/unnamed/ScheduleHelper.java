package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/** Schedules ServiceBinder's IPC timeout on the main thread after the given delay in ms. */
public final class ScheduleHelper {
    public static final Function2<Runnable, Long, Unit> scheduleCallback = (runnable, delayMs) -> {
        EngineState.mainHandler().postDelayed(runnable, delayMs);
        return Unit.INSTANCE;
    };

    private ScheduleHelper() {
    }
}
