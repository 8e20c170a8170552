/*
 * Sends analytics event batches and evaluation requests through an AppHost. Each send is guarded
 * under the host's lock by the cancelled flag, consent, and a check that the host's current config
 * still has the endpoint and key captured when the transport was built. post validates the payload
 * and snapshots the request tag and generation under the lock. It then builds the URL, posts
 * through AppHost, and maps the outcome to a TimedEvent: event results go through a native
 * classifier, while evaluation results are mapped in Java. cancelAll bumps the host generation and
 * cancels pending calls outside the lock.
 */
package unnamed;

import android.content.Context;

import com.taptap.lite.host.AppHost;
import com.taptap.lite.telemetry.TelemetryNative;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Each constructor gives source, state and host a different type. Each method casts them to the
 * types set by its matching constructor, so a method used on an instance built by another
 * constructor fails the cast. Its copies of library code (androidx.startup's initializer, media3's
 * loader, audio processors and loudness control, OkHttp's stream pair, Kotlin's regex groups and
 * line reader) are left out: only copies of those libraries built them.
 */
public final class TelemetryTransport implements TelemetryEndpoint {
    public final Object source;
    public Object state;

    public Object host;

    /**
     * Stores owner as source, context as host and name as state, with no checks.
     */
    public TelemetryTransport(RequestContext owner, Context context, String name) {
        this.source = owner;
        this.host = context;
        this.state = name;
    }

    /**
     * The layout indices hold: 0 kind, 1 enabled as 1 or 0, 2 and 3 the counts, then offset/length
     * pairs for head (4, 5), body (6, 7) and tail (8, 9). A null array throws on its length.
     */
    public TelemetryTransport(long firstValue, long secondValue, long thirdValue, int kind, boolean enabled,
                              int firstCount, int secondCount, byte[] head, byte[] body, byte[] tail) {
        this.source = new long[3];
        int[] layout = new int[10];
        this.state = layout;
        ((long[]) this.source)[0] = firstValue;
        ((long[]) this.source)[1] = secondValue;
        ((long[]) this.source)[2] = thirdValue;
        layout[0] = kind;
        layout[1] = enabled ? 1 : 0;
        layout[2] = firstCount;
        layout[3] = secondCount;
        // The three arrays are packed into one buffer; layout keeps each part's offset and length.
        byte[] combined = new byte[head.length + body.length + tail.length];
        this.host = combined;
        System.arraycopy(head, 0, combined, 0, head.length);
        layout[4] = 0;
        layout[5] = head.length;
        int offset = head.length;
        System.arraycopy(body, 0, combined, offset, body.length);
        layout[6] = offset;
        layout[7] = body.length;
        // Example: head 3 bytes, body 5, tail 2 gives a 10-byte buffer and layout[4..9] = 0, 3, 3,
        // 5, 8, 2.
        int tailOffset = offset + body.length;
        System.arraycopy(tail, 0, combined, tailOffset, tail.length);
        layout[8] = tailOffset;
        layout[9] = tail.length;
    }

    /**
     * Endpoint and configKey are read in one locked block, so both come from the same config.
     * matchesTarget later compares against this pair to notice a config change.
     */
    public TelemetryTransport(AppHost appHost) {
        this.host = appHost;
        synchronized (appHost.lock) {
            AnalyticsTarget config = appHost.getConfig();
            this.source = config.endpoint;
            this.state = config.configKey;
        }
    }

    @Override
    public void cancelAll() {
        ArrayList list;
        synchronized (((AppHost) this.host).lock)
        {
            // If the host now has another config, this transport returns without touching the
            // pending calls.
            if (!matchesTarget(((AppHost)this.host).getConfig())) {
                return;
            }
            AppHost appHost = ((AppHost)this.host);
            // post copies this counter into each request it sends. After the increment, requests
            // that started earlier carry an older value than ones started later.
            appHost.generation += 1;
            ((AppHost)this.host).getClass();
            // The calls are copied and cleared under the lock, so cancel runs without holding it
            // and calls added afterwards are left alone.
            list = new ArrayList(((AppHost)this.host).pendingCalls);
            ((AppHost)this.host).pendingCalls.clear();
        }
        int i = 0;
        int j = list.size();
        for (;;)
        {
            if (i >= j) {
                break;
            }
            Object item = list.get(i);
            i++;

            HttpResult call = (HttpResult) item;
            try
            {
                call.cancel();
            }
            catch (RuntimeException ignored) {}
        }
    }

    @Override
    public boolean available()
    {
        // True only when the config still matches and canSend accepts the endpoint with the host's
        // consent and cancelled flags, all read under one lock.
        synchronized (((AppHost) this.host).lock)
        {
            AnalyticsTarget config = ((AppHost)this.host).getConfig();
            if (matchesTarget(config))
            {
                if (TelemetryEndpoint.canSend(config.endpoint, ((AppHost)this.host).consentGranted, ((AppHost)this.host).cancelled)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only the two known paths are accepted, and any other path throws UNSUPPORTED. Both branches
     * check the payload, lock and check state, build the URL, then post.
     */
    @Override
    public TimedEvent post(String path, String contentType, final byte[] payload) throws AnalyticsException {
        AnalyticsTarget config;
        JSONObject body;
        int requestTag;
        int generation;
        if ("/v1/events".equals(path))
        {
            // The payload must be 1 to 262144 bytes; null or empty also gives INVALID_PAYLOAD.
            if ((payload == null) || (payload.length == 0) || (payload.length > 262144L)) {
                throw ErrorFactory.error("INVALID_PAYLOAD");
            }
            // The order of checks sets which error wins: cancelled before missing consent, then a
            // changed config, which is also reported as CANCELLED.
            synchronized (((AppHost) this.host).lock)
            {
                if (((AppHost)this.host).cancelled) {
                    throw ErrorFactory.error("CANCELLED");
                }
                if (!((AppHost)this.host).consentGranted) {
                    throw ErrorFactory.error("CONSENT_REQUIRED");
                }
                config = ((AppHost)this.host).getConfig();
                if (!matchesTarget(config)) {
                    throw ErrorFactory.error("CANCELLED");
                }

                if (!TelemetryEndpoint.canSend(config.endpoint, ((AppHost)this.host).consentGranted, ((AppHost)this.host).cancelled)) {
                    throw ErrorFactory.error(((AppHost)this.host).consentGranted ? "UNSUPPORTED" : "CONSENT_REQUIRED");
                }
                // The tag and generation are copied while still locked, so the request matches the
                // state that passed the checks.
                requestTag = ((AppHost)this.host).requestTag;
                generation = ((AppHost)this.host).generation;
            }
            // The URL is the endpoint followed by the path, e.g. endpoint E gives E/v1/events. It
            // must also pass isAllowedUrl for this config.
            path = CodeUtils.appendTwo(new StringBuilder(), config.endpoint, "/v1/events");
            if (!AppHost.isAllowedUrl(config, path)) {
                throw ErrorFactory.error("UNSUPPORTED");
            }
            ((AppHost)this.host).getClass();
            ((AppHost)this.host).getClass();

            RequestOutcome outcome = AppHost.postEvents((AppHost)this.host, config, path, payload, requestTag, generation);

            // A ready-made result from AppHost is returned as is, and the status is not examined.
            if (outcome.result != null) {
                return outcome.result;
            }
            int status = outcome.status;
            body = outcome.body;
            boolean accepted;
            Object code;
            JSONObject data;
            // Accepted needs all of: status 200, body code exactly "OK", a string message, and
            // data.accepted equal to Boolean.TRUE. Any other shape sets it false, but the status
            // still goes to the classifier.
            if (status == 200 && body != null && (code = body.opt("code")) instanceof String && "OK".equals(code)
                    && body.opt("message") instanceof String && (data = body.optJSONObject("data")) != null
                    && Boolean.TRUE.equals(data.opt("accepted"))) {
                accepted = true;
            } else {
                accepted = false;
            }

            status = outcome.status;

            long retryDelay = outcome.retryDelay;
            // The native library is loaded before the call. analyticsClassify writes a kind into
            // out[0] and a value into out[1], which becomes the TimedEvent's long field.
            TelemetryNative.ensureLoaded();
            final long[] out = new long[2];
            TimedEvent result;
            int k = TelemetryNative.analyticsClassify(status, accepted, retryDelay, out);
            // A nonzero return, like any kind outside 0 to 4, yields code 8.
            if (k != 0) {
                result = TimedEvent.fromCode(8);
            } else {
                // Kinds 0 to 4 map to codes 1, 2, 5, 6 and 8, e.g. kind 1 with out[1] = 3000 gives
                // TimedEvent(2, 3000, null).
                int kind = (int)out[0];
                if (kind == 0)
                    result = new TimedEvent(1, out[1], null);
                else if (kind == 1)
                    result = new TimedEvent(2, out[1], null);
                else if (kind == 2)
                    result = new TimedEvent(5, out[1], null);
                else if (kind == 3)
                    result = new TimedEvent(6, out[1], null);
                else if (kind == 4)
                    result = new TimedEvent(8, out[1], null);
                else
                    result = TimedEvent.fromCode(8);
            }
            // On success the long value is dropped and the full response body is carried instead.
            if (result.code == 1)
                return new TimedEvent(result.code, 0L, outcome.body);
            return result;
        }

        if (!"/v1/evaluations".equals(path)) {
            throw ErrorFactory.error("UNSUPPORTED");
        }

        if ((payload == null) || (payload.length == 0) || (payload.length > 262144L)) {
            throw ErrorFactory.error("INVALID_PAYLOAD");
        }
        synchronized (((AppHost) this.host).lock)
        {
            if (((AppHost)this.host).cancelled) {
                throw ErrorFactory.error("CANCELLED");
            }
            if (!((AppHost)this.host).consentGranted) {
                throw ErrorFactory.error("CONSENT_REQUIRED");
            }
            config = ((AppHost)this.host).getConfig();
            if (!matchesTarget(config)) {
                throw ErrorFactory.error("CANCELLED");
            }

            if (!TelemetryEndpoint.canSend(config.endpoint, ((AppHost)this.host).consentGranted, ((AppHost)this.host).cancelled)) {
                throw ErrorFactory.error(((AppHost)this.host).consentGranted ? "UNSUPPORTED" : "CONSENT_REQUIRED");
            }
            requestTag = ((AppHost)this.host).requestTag;
            generation = ((AppHost)this.host).generation;
        }
        path = CodeUtils.appendTwo(new StringBuilder(), config.endpoint, "/v1/evaluations");
        if (!AppHost.isAllowedUrl(config, path)) {
            throw ErrorFactory.error("UNSUPPORTED");
        }

        RequestOutcome outcome = AppHost.postEvaluations((AppHost)this.host, config, path, payload, requestTag, generation);

        if (outcome.result != null) {
            return outcome.result;
        }

        int status = outcome.status;
        body = outcome.body;
        long retryDelay = outcome.retryDelay;
        // A 200 succeeds only with code "OK", a string message and a data object; the result then
        // carries just data. Any other 200 body gives code 7.
        if (status == 200)
        {
            if (body != null)
            {
                if (!"OK".equals(body.opt("code"))) {
                    return TimedEvent.fromCode(7);
                }

                if (!(body.opt("message") instanceof String)) {
                    return TimedEvent.fromCode(7);
                }
                JSONObject data = body.optJSONObject("data");
                if (data != null) {
                    return new TimedEvent(1, 0L, data);
                }

                return TimedEvent.fromCode(7);
            }

            return TimedEvent.fromCode(7);
        }

        // Status mapping: 400 and 415 give 5, 401 and 403 give 3, 408 gives 9, 413 gives 6, 429 or
        // any 5xx gives 2 with the server's retryDelay, and anything else gives 7. For example,
        // 503 yields TimedEvent(2, retryDelay, null).
        if (status == 400) {
            return TimedEvent.fromCode(5);
        }
        if (status == 401) {
            return TimedEvent.fromCode(3);
        }
        if (status == 415) {
            return TimedEvent.fromCode(5);
        }
        if (status == 403) {
            return TimedEvent.fromCode(3);
        }
        if (status == 408) {
            return TimedEvent.fromCode(9);
        }
        if (status == 413) {
            return TimedEvent.fromCode(6);
        }
        if ((status == 429) || ((status >= 500) && (status <= 599))) {
            return new TimedEvent(2, retryDelay, null);
        }

        return TimedEvent.fromCode(7);
    }

    /**
     * Casts source and state to String, so this only works on instances from the AppHost
     * constructor. Both must equal the config's endpoint and configKey by AppHost.sameValue.
     */
    public boolean matchesTarget(AnalyticsTarget config)
    {
        return AppHost.sameValue((String) this.source, config.endpoint)
                && AppHost.sameValue((String) this.state, config.configKey);
    }
}
