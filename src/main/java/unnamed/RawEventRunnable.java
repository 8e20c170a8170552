package unnamed;

import com.tapsdk.tapad.internal.observability.TelemetryReporter;

import org.json.JSONObject;

/** Kind 0: sends a ready-made telemetry event from the runtime worker. */
public final class RawEventRunnable implements Runnable {
    public final JSONObject event;
    public final int kind;

    public RawEventRunnable(JSONObject event, int kind) {
        this.event = event;
        this.kind = kind;
    }

    @Override
    public void run() {
        TelemetryReporter.sendRawEvent(event);
    }
}
