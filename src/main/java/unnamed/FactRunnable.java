/*
 * Holds a fact code and field map for a worker thread to send later via
 * TelemetryReporter.sendFactNow.
 */
package unnamed;

import com.tapsdk.tapad.internal.observability.TelemetryReporter;

import java.util.Map;

/** Kind 19: sends a fact from the runtime worker. */
public final class FactRunnable implements Runnable {
    public final int factCode;
    public final Map<String, Object> fields;
    public final int kind;

    public FactRunnable(int factCode, Map<String, Object> fields, int kind) {
        this.factCode = factCode;
        this.fields = fields;
        this.kind = kind;
    }

    @Override
    public void run() {
        // The caller's map is kept, not copied, so edits made before run are sent.
        TelemetryReporter.sendFactNow(factCode, fields);
    }
}
