package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The analytics observation a page attaches to one of its requests (lite.request "observation"):
 * the request, flow and operation ids and the analytics context they belong to. send reports one
 * step of the request (what was sent and how it went) while that context is still the sink's.
 */
public final class RequestSender {
    public final String requestId;
    public final String flowId;
    public final String operation;
    public final AnalyticsClient sink;
    public final String contextKey;

    public RequestSender(String requestId, String flowId, String operation, AnalyticsClient sink,
            String contextKey) {
        this.requestId = requestId;
        this.flowId = flowId;
        this.operation = operation;
        this.sink = sink;
        this.contextKey = contextKey;
    }

    public final void send(String target, String step) {
        // A context the page no longer has (signed out, consent withdrawn) takes no observation.
        if (!contextKey.equals(sink.getSessionKey())) {
            return;
        }
        JSONObject event = new JSONObject();
        try {
            event.put("action", "request_observation");
            event.put("requestId", requestId);
            if (flowId != null) event.put("flow", flowId);
            if (operation != null) event.put("operation", operation);
            event.put("target", target);
            event.put("step", step);
        } catch (JSONException e) {
            return;
        }
        sink.scheduleEvent(event, System.currentTimeMillis());
    }
}
