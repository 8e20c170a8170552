package unnamed;

import com.tapsdk.tapad.internal.observability.TelemetryReporter;
import com.tapsdk.tapad.internal.runtime.CoreMediationEvents;
import com.tapsdk.tapad.internal.runtime.MediationRuntimeBridge;
import com.tapsdk.tapad.internal.telemetry.DeliveryCallback;
import com.tapsdk.tapad.internal.telemetry.FieldFilter;

import org.json.JSONObject;

import java.util.Map;

/**
 * The telemetry reporter's hooks by kind: 10 the core's facts, 11 its ready-made events, 12 its
 * named events, 13 the field enrichment of a raw event, 14 the delivery answer to the core.
 */
public final class TelemetryHook implements CoreMediationEvents.FactHook, CoreMediationEvents.RawEventHook,
        CoreMediationEvents.EventHook, FieldFilter, DeliveryCallback {
    public final int kind;

    public TelemetryHook(int kind) {
        this.kind = kind;
    }

    @Override
    public void onFact(int factCode, Map<String, Object> fields) {
        TelemetryReporter.enqueueFact(factCode, fields);
    }

    @Override
    public boolean onRawEvent(JSONObject event) {
        return TelemetryReporter.sendRawEvent(event);
    }

    @Override
    public void onEvent(String eventName, Map<String, Object> fields) {
        TelemetryReporter.trackEvent(eventName, fields);
    }

    @Override
    public Map apply(Map fields) {
        return TelemetryReporter.enrichFields(fields);
    }

    /** The core learns whether the event it handed over with this token was queued (control event 10). */
    @Override
    public void onDeliveryResult(String deliveryToken, boolean accepted) {
        try {
            MediationRuntimeBridge.reportControlEvent(10,
                    new JSONObject().put("delivery_token", deliveryToken).put("accepted", accepted));
        } catch (Throwable ignored) {
        }
    }
}
