package unnamed;

import java.util.function.BiConsumer;

/** Closes one open bridge APM record with the event that ends them all. */
public final class ApmRecordConsumer implements BiConsumer<String, Object> {
    public final ApmEvent event;
    public final int kind;

    public ApmRecordConsumer(ApmEvent event, int kind) {
        this.event = event;
        this.kind = kind;
    }

    @Override
    public void accept(String callId, Object record) {
        AppLog.apmLogger.d("BridgeApm", "Record " + callId + " ended by " + event.reason + " at " + event.timeMs);
    }
}
