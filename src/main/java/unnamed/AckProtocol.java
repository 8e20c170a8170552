/*
 * Checks and packs up to 20 snapshot frames into one upload body, and turns the server's reply
 * into either a list of per-stream results or a HeartbeatException. buildBatch checks the frame
 * count and UTF-8 sizes, then joins the frames' JSON. parseAck first looks for a heartbeat
 * rate-limit envelope. If there is none, it checks the envelope, the ack object and each result
 * entry, and throws code 18 with a reason string at the first mismatch. toSyncException reads a
 * reason and a retry-after from an error body and picks a code from the HTTP status. Every wait it
 * produces is in milliseconds.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Builds the snapshot upload body, validates the two-layer ack envelope and maps
 * non-ack HTTP responses to {@link HeartbeatException} codes.
 */
public abstract class AckProtocol {

    /**
     * Keys that the ack object inside "data" must have; containsAll is used, so extra keys are
     * accepted.
     */
    public static final HashSet ackKeys = new HashSet(Arrays.asList(
            new String[]{"ok", "server_time", "interval_seconds", "results"}));

    public static final HashSet envelopeKeys = new HashSet(Arrays.asList(
            new String[]{"code", "message", "data"}));

    /**
     * Keys that every result entry must have; "reason" is optional and is checked on its own.
     */
    public static final HashSet resultKeys = new HashSet(Arrays.asList(
            new String[]{"stream_id", "seq", "acked_seq", "total_foreground_duration_ms", "status"}));

    /**
     * matches() tests the whole string, so only a bare 8-4-4-4-12 hex id passes, in either letter
     * case.
     */
    public static final Pattern uuidPattern = Pattern.compile(
            "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}");

    /**
     * Accepts only UTC timestamps with exactly three fractional digits and a Z suffix; an offset
     * or any other precision fails.
     */
    public static final Pattern timestampPattern = Pattern.compile(
            "[0-9]{4}-[0-9]{2}-[0-9]{2}T[0-9]{2}:[0-9]{2}:[0-9]{2}\\.[0-9]{3}Z");

    /**
     * Needs at least one lowercase letter, digit, underscore or dot, so an empty reason does not
     * match.
     */
    public static final Pattern reasonPattern = Pattern.compile("[a-z0-9_.]+");

    /**
     * Throws code 17 with wait 0 unless there are 1 to 20 frames, no frame exceeds 2048 bytes and
     * the whole body stays within 65536 bytes. The body has the form {"snapshots":[f1,f2,...]}.
     */
    public static HostBridge2 buildBatch(ArrayList frames) throws HeartbeatException {
        String[] columns;
        if (frames.isEmpty()) {
            throw new HeartbeatException(17, 0L, "empty_batch");
        }
        if (frames.size() > 20) {
            throw new HeartbeatException(17, 0L, "too_many_snapshots");
        }
        StringBuilder json = new StringBuilder(1024);
        json.append("{\"snapshots\":[");
        for (int i = 0; i < frames.size(); i++) {
            PayloadFrame frame = (PayloadFrame) frames.get(i);
            // Counts UTF-8 bytes, not chars: 1000 three-byte characters are 3000 bytes and are
            // rejected.
            if (frame.json.getBytes(StandardCharsets.UTF_8).length > 2048) {
                throw new HeartbeatException(17, 0L, "snapshot_too_large");
            }
            if (i > 0) {
                json.append(',');
            }
            json.append(frame.json);
        }
        json.append("]}");
        if (json.toString().getBytes(StandardCharsets.UTF_8).length > 65536) {
            throw new HeartbeatException(17, 0L, "body_too_large");
        }
        columns = HostBridge2.COLUMNS;
        String body = json.toString();
        HostBridge2 batch = new HostBridge2();
        // Copies the caller's list before wrapping it, so later changes to frames do not reach the
        // batch.
        batch.primary = Collections.unmodifiableList(new ArrayList(frames));
        batch.secondary = body;
        return batch;
    }

    /**
     * Returns the validated results or throws HeartbeatException: code 4 for a heartbeat rate
     * limit, code 18 for any malformed ack. minDelay is combined with milliseconds, so it is taken
     * as milliseconds.
     */
    public static BridgeAdapter parseAck(long minDelay, String body) {
        try {
            HeartbeatException rateLimited = null;
            // A heartbeat rate-limit envelope is reported as its own error before ack validation.
            rateLimit:
            {
                // An empty body skips the rate-limit check and goes straight to the main parse.
                if (!body.isEmpty()) {
                    Map envelope;
                    try {
                        envelope = SimpleJsonParser.parse(body);
                    } catch (RuntimeException e) {
                        // On a parse failure rateLimited stays null, so the main parse below
                        // reports it as unparsable_ack.
                        break rateLimit;
                    }
                    if (envelope.keySet().containsAll(envelopeKeys) && "rate_limited".equals(envelope.get("code"))
                            && envelope.get("message") instanceof String && envelope.get("data") instanceof Map) {
                        Map data = (Map) envelope.get("data");
                        Object status = data.get("status");
                        // All three must hold: status is the Long 429, the reason is
                        // heartbeat_rate_limited, and retryable is true.
                        if (status instanceof Long && ((Long) status).longValue() == 429L
                                && "heartbeat_rate_limited".equals(data.get("reason"))
                                && Boolean.TRUE.equals(data.get("retryable"))) {
                            Object code = data.get("code");
                            if (code == null || "rate_limited".equals(code)) {
                                Object retryAfterRaw = data.get("retryAfterSeconds");
                                long retryAfterSeconds;
                                long retryAfterMs;
                                // Values above Long.MAX_VALUE / 1000 are clamped to Long.MAX_VALUE
                                // so the multiply cannot overflow. A missing, zero or negative
                                // value gives 0.
                                if (retryAfterRaw instanceof Long && (retryAfterSeconds = (Long) retryAfterRaw) > 0L) {
                                    retryAfterMs = retryAfterSeconds > 9_223_372_036_854_775L
                                            ? Long.MAX_VALUE : retryAfterSeconds * 1000L;
                                } else {
                                    retryAfterMs = 0L;
                                }
                                // Example: minDelay 2000 and retryAfterSeconds 5 give max(2000,
                                // 5000) = 5000 ms. A negative minDelay counts as 0.
                                long wait = Math.max(Math.max(0L, minDelay), retryAfterMs);
                                rateLimited = new HeartbeatException(4, wait, "heartbeat_rate_limited");
                            }
                        }
                    }
                }
            }
            // Thrown inside the outer try, so it leaves through sneakyThrow like every other
            // failure here.
            if (rateLimited != null) {
                throw rateLimited;
            }
            Map envelope;
            try {
                envelope = SimpleJsonParser.parse(body);
            } catch (RuntimeException e) {
                throw new HeartbeatException(18, 0L, "unparsable_ack");
            }
            // The code must be exactly the string "OK"; a missing message or a non-string message
            // also fails here.
            if (!envelope.keySet().containsAll(envelopeKeys) || !(envelope.get("code") instanceof String)
                    || !(envelope.get("message") instanceof String) || !"OK".equals(envelope.get("code"))) {
                throw new HeartbeatException(18, 0L, "code_not_ok");
            }
            Object dataRaw = envelope.get("data");
            if (!(dataRaw instanceof Map)) {
                throw new HeartbeatException(18, 0L, "missing_data");
            }
            Map ack = (Map) dataRaw;
            if (!ack.keySet().containsAll(ackKeys)) {
                throw new HeartbeatException(18, 0L, "missing_ack_key");
            }
            if (!Boolean.TRUE.equals(ack.get("ok"))) {
                throw new HeartbeatException(18, 0L, "ok_not_true");
            }
            Object serverTime = ack.get("server_time");
            if (!(serverTime instanceof String) || !timestampPattern.matcher((String) serverTime).matches()) {
                throw new HeartbeatException(18, 0L, "bad_server_time");
            }
            Object intervalRaw = ack.get("interval_seconds");
            // The interval must be exactly 30; any other value, or a non-Long, is rejected.
            if (!(intervalRaw instanceof Long) || ((Long) intervalRaw).longValue() != 30L) {
                throw new HeartbeatException(18, 0L, "bad_interval");
            }
            Object resultsRaw = ack.get("results");
            if (!(resultsRaw instanceof List)) {
                throw new HeartbeatException(18, 0L, "missing_results");
            }
            List results = (List) resultsRaw;
            // Between 1 and 20 entries are allowed, the same bound buildBatch puts on frames.
            if (results.isEmpty() || results.size() > 20) {
                throw new HeartbeatException(18, 0L, "results_out_of_range");
            }
            ArrayList entries = new ArrayList(results.size());
            HashSet seen = new HashSet();
            for (Object entryRaw : results) {
                if (!(entryRaw instanceof Map)) {
                    throw new HeartbeatException(18, 0L, "bad_result");
                }
                Map entry = (Map) entryRaw;
                if (!entry.keySet().containsAll(resultKeys)) {
                    throw new HeartbeatException(18, 0L, "bad_result_keys");
                }
                try {
                    String streamId = getStringField("stream_id", entry);
                    if (!uuidPattern.matcher(streamId).matches()) {
                        throw new HeartbeatException(18, 0L, "bad_result_field");
                    }
                    long seq = getLongField("seq", entry);
                    long ackedSeq = getLongField("acked_seq", entry);
                    long duration = getLongField("total_foreground_duration_ms", entry);
                    // 9007199254740991 is 2^53 - 1, the largest integer a JSON double holds
                    // exactly; seq must be at least 1, the others at least 0.
                    if (seq < 1L || seq > 9007199254740991L || ackedSeq < 0L || ackedSeq > 9007199254740991L
                            || duration < 0L || duration > 9007199254740991L) {
                        throw new HeartbeatException(18, 0L, "bad_result_field");
                    }
                    Object reasonRaw = entry.get("reason");
                    String reason = reasonRaw instanceof String ? (String) reasonRaw : "";
                    // A reason that is present but not a string becomes "", which fails
                    // reasonPattern and gives bad_reason. An absent reason passes on as "".
                    if (entry.containsKey("reason") && (reason.length() > 64 || !reasonPattern.matcher(reason).matches())) {
                        throw new HeartbeatException(18, 0L, "bad_reason");
                    }
                    // Only a repeated stream_id and seq pair counts as a duplicate; the same
                    // stream with another seq is accepted.
                    if (!seen.add(streamId + "/" + seq)) {
                        throw new HeartbeatException(18, 0L, "duplicate_result");
                    }
                    entries.add(new EntryInfo(AtomicHelpers.statusFromString(getStringField("status", entry)),
                            seq, streamId, reason));
                } catch (HeartbeatException e) {
                    throw e;
                } catch (RuntimeException e) {
                    throw new HeartbeatException(18, 0L, "bad_result_field");
                }
            }
            return new BridgeAdapter(entries);
        } catch (Throwable thrown) {
            // Rethrows unchanged, letting HeartbeatException leave a method with no throws clause.
            throw AckProtocol.<RuntimeException>sneakyThrow(thrown);
        }
    }

    /**
     * Builds, but does not throw, an exception for a response that is not an ack. minRetryAfter is
     * compared with retryAfterSeconds before the multiply by 1000, so it is taken as seconds.
     */
    public static HeartbeatException toSyncException(int statusCode, long minRetryAfter, String body) {
        long wait;
        String code = "";
        long retryAfter = -1;
        if (!body.isEmpty()) {
            try {
                Map json = SimpleJsonParser.parse(body);

                // When the body is an envelope with a map under "data", reason and retry fields
                // are read from inside data.
                if (json.containsKey("code") && json.get("data") instanceof Map) {
                    json = (Map) json.get("data");
                }
                Object reasonRaw = json.get("reason");
                String reason = reasonRaw instanceof String ? (String) reasonRaw : "";

                // Falls back to the "code" string when there is no non-empty reason.
                if (reason.isEmpty()) {
                    Object codeRaw = json.get("code");
                    reason = codeRaw instanceof String ? (String) codeRaw : "";
                }
                if (json.containsKey("retryAfterSeconds")) {
                    // A non-Long retryAfterSeconds throws, and the catch keeps the defaults;
                    // because code is set after this line, code then stays "" too.
                    retryAfter = getLongField("retryAfterSeconds", json);
                }
                code = reason;
            } catch (RuntimeException e) {
                // keep defaults
            }
        }
        // Example: minRetryAfter 0 and retryAfterSeconds 12 give 12000 ms. With no retry field, -1
        // loses to minRetryAfter, and a result of 0 or less gives no wait.
        long max = Math.max(minRetryAfter, retryAfter);
        if (max <= 0L) {
            wait = 0L;
        } else if (max > 9_223_372_036_854_775L) {
            wait = Long.MAX_VALUE;
        } else {
            wait = max * 1000L;
        }
        int noError = HeartbeatException.NO_ERROR;

        switch (statusCode) {
            case 200:
                // A plain 200 reaching here means the body did not parse as an ack, so it shares
                // code 18 with malformed acks.
                return new HeartbeatException(18, 0L, "not_an_ack");
            case 202:
            case 204:
                return new HeartbeatException(18, 0L, "no_ack");
            case 400:
                return new HeartbeatException(11, 0L, code);
            case 401:
                return new HeartbeatException(7, 0L, code);
            case 403:
                // Only a captcha 403 carries a wait; consent and other 403s get distinct codes
                // with no wait.
                if ("captcha_required".equals(code)) {
                    return new HeartbeatException(9, wait, code);
                }
                if ("consent_required".equals(code)) {
                    return new HeartbeatException(8, 0L, code);
                }
                return new HeartbeatException(10, 0L, code);
            case 404:
                return new HeartbeatException(12, 0L, code);
            case 408:
                return new HeartbeatException(3, wait, code);
            case 413:
                return new HeartbeatException(13, 0L, code);
            case 415:
                return new HeartbeatException(14, 0L, code);
            case 422:
                return new HeartbeatException(15, 0L, code);
            case 426:
                return new HeartbeatException(16, 0L, code);
            case 429:
                return new HeartbeatException(4, wait, code);
            case 503:
                return new HeartbeatException(5, wait, code);
            default:
                // Unlisted statuses of 500 and above become code 6 with a wait; any other status,
                // such as 302, is treated like 400.
                if (statusCode >= 500) {
                    return new HeartbeatException(6, wait, code);
                } else {
                    return new HeartbeatException(11, 0L, code);
                }
        }
    }

    /**
     * Only a Long passes; an absent key or any other value type throws IllegalArgumentException.
     */
    public static long getLongField(String key, Map map) {
        Object value = map.get(key);
        if (value instanceof Long) return (Long) value;
        throw new IllegalArgumentException("missing integer " + key);
    }

    public static String getStringField(String key, Map map) {
        Object value = map.get(key);
        if (value instanceof String) return (String) value;
        throw new IllegalArgumentException("missing string " + key);
    }

    public static void appendLongField(long value, String key, StringBuilder out) {
        // Assumes the builder starts with "{": at length 1 no comma is added, and after '{"a":1'
        // one is added before the next field.
        if (out.length() > 1) out.append(',');

        out.append(SimpleJsonParser.quote(key));
        out.append(':');
        out.append(value);
    }

    public static void appendStringField(StringBuilder out, String key, String value) {
        if (out.length() > 1) out.append(',');

        out.append(SimpleJsonParser.quote(key));
        out.append(':');
        out.append(SimpleJsonParser.quote(value));
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
