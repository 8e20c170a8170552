package unnamed;

import org.json.JSONObject;

/**
 * One telemetry call's answer (AppHost.postEvents / postEvaluations): the HTTP status, the parsed
 * body (null when it was not JSON) and the Retry-After delay in milliseconds; or, when the call
 * never got an answer or was overtaken (cancelled, timed out, network down), the result to report
 * as it is.
 */
public final class RequestOutcome {
    public final TimedEvent result;
    public final int status;
    public final JSONObject body;
    public final long retryDelay;

    public RequestOutcome(TimedEvent result, int status, JSONObject body, long retryDelay) {
        this.result = result;
        this.status = status;
        this.body = body;
        this.retryDelay = retryDelay;
    }
}
