/*
 * Checks analytics event payloads and rules-sync responses against fixed key sets, entry counts
 * and length limits. sanitizeEventPayload is the main entry point: it checks the top-level keys
 * first, then builds a new object field by field. It hands nested parts to sanitizeArgs,
 * sanitizeSecondaryExposures, sanitizeStainStack and sanitizeObject, which return null on
 * rejection; the caller turns that null into an INVALID_PAYLOAD exception from ErrorFactory. The
 * helpers sanitizeString, isValidKey, allKeysIn and utf8Length supply the shared character and
 * length rules. validateRulesPayload applies similar checks to a rules document and returns the
 * same object when it passes.
 */
package unnamed;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract and holding only static members, so every check is a static call and no instance state
 * exists.
 */
public abstract class EventPayloadSanitizer {

    /**
     * Matches four year digits, two month digits and two day digits, then 'T', hours, minutes,
     * seconds, a dot, exactly three fraction digits and a trailing 'Z'. matches() requires the
     * whole string to fit, and digit values are not range-checked, so a month of 13 still passes.
     */
    private static final Pattern RULES_UPDATED_AT_PATTERN =
            Pattern.compile("\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}\\.\\d{3}Z");

    /**
     * Event names that isCustomEvent treats as built in. Each name appears bare and with a _v1
     * suffix, and none carries _v2.
     */
    public static final Set ALLOWED_EVENT_NAMES = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "page_view", "page_view_v1", "page_time", "page_time_v1", "click", "click_v1", "interaction", "interaction_v1",
            "feed_card_dwell", "feed_card_dwell_v1", "video_play", "video_play_v1", "view", "view_v1", "search_start",
            "search_start_v1", "search_input", "search_input_v1", "search_suggest_show", "search_suggest_show_v1",
            "search_suggest_click", "search_suggest_click_v1", "search_submit", "search_submit_v1", "search_results_shown",
            "search_results_shown_v1", "search_result_click", "search_result_click_v1", "search_abandon", "search_abandon_v1",
            "login_success", "login_success_v1", "login_out_success", "login_out_success_v1", "game_launch_requested",
            "game_launch_requested_v1", "game_launch_result", "game_launch_result_v1", "game_session_end",
            "game_session_end_v1", "network_request_failed", "network_request_failed_v1", "app_button_click",
            "app_button_click_v1", "mini_app_launch", "mini_app_launch_v1", "mini_app_start", "mini_app_start_v1",
            "mini_app_launch_result", "mini_app_launch_result_v1", "mini_app_duration_heartbeat",
            "mini_app_duration_heartbeat_v1", "gate_exposure", "gate_exposure_v1", "config_exposure", "config_exposure_v1",
            "layer_exposure", "layer_exposure_v1", "negative_feedback", "negative_feedback_v1", "ad_reward_requested",
            "ad_reward_requested_v1", "ad_reward_result", "ad_reward_result_v1"
    )));

    /**
     * Booth values under which a view_v2 or click_v2 keyword event counts as a search keyword
     * event in sanitizeEventPayload.
     */
    public static final LinkedHashSet searchBooths = linkedSetOf("search", "search_guide", "search_suggest", "search_mix_result");

    /**
     * Values of args.module that must also match for that search keyword case.
     */
    public static final LinkedHashSet searchModules = linkedSetOf(
            "search_history", "search_hot", "search_discovery", "search_suggestions", "search_guess");

    /**
     * The full set of keys allowed at the top of an event payload. sanitizeEventPayload rejects
     * the whole payload if any other key appears, and each key listed here is read by its own step
     * there.
     */
    public static final LinkedHashSet topLevelKeys = linkedSetOf(
            "action", "extra", "booth", "object_type", "ctx", "stain_stack", "via", "r_via", "r_ctx", "event_log",
            "secondary_exposures", "class_type", "class_id", "r_booth", "args", "booth_index", "keyword",
            "page_duration", "session_id", "object_id", "booth_id");

    static {
        // Built and discarded; the result is never stored.
        linkedSetOf("page_visit_id");
    }

    /**
     * Keys forbidden in both extra and args. A payload that names any of them is rejected
     * outright, not stripped.
     */
    public static final LinkedHashSet reservedExtraKeys = linkedSetOf(
            "consentVersion", "consent_version", "schemaVersion", "schema_version", "monotonicElapsedMs",
            "monotonic_elapsed_ms", "app_state", "app_state_seq", "vid");

    /**
     * The only three fields a secondary exposure entry may carry. They are also the fields
     * compared one by one when exposures appear both at the top level and inside args.
     */
    public static final LinkedHashSet gateFields = linkedSetOf("gate", "gate_value", "rule_id");

    /**
     * Keys allowed in each stain_stack entry. sanitizeStainStack rejects an entry that has any
     * other key.
     */
    public static final LinkedHashSet pageContextKeys = linkedSetOf("page", "page_ctx", "object_type", "object_id", "object_extra");

    public static final LinkedHashSet rulesRootKeys = linkedSetOf(
            "environment", "sinceRulesUpdatedAt", "fullChecksum", "previousDerivedFields", "hash");

    public static final LinkedHashSet environments = linkedSetOf("production", "staging", "development");
    /**
     * Accepted values of hashUsed in validateRulesPayload. The match is exact and case-sensitive.
     */
    public static final LinkedHashSet hashAlgorithms = linkedSetOf("djb2", "sha256", "none");

    /**
     * Returns true for a non-null name that is neither in ALLOWED_EVENT_NAMES nor ends in _new.
     * For example, click_v2 is custom because only click and click_v1 are listed, while
     * search_result_show_new is not; null is never custom.
     */
    public static boolean isCustomEvent(String eventName) {
        return eventName != null
                && !ALLOWED_EVENT_NAMES.contains(eventName)
                && !eventName.endsWith("_new");
    }

    /**
     * Only a payload whose action ends in _v2 and that has stain_stack is rebuilt without that
     * key. For a null payload, a missing stain_stack or any other action (a missing action reads
     * as ""), the same object is returned, not a new one.
     */
    public static JSONObject stripStainStack(JSONObject payload) throws AnalyticsException {
        if (payload == null || !payload.has("stain_stack") || !payload.optString("action").endsWith("_v2")) {
            return payload;
        }
        JSONObject withoutStain = new JSONObject();
        try {
            for (Iterator<String> keys = payload.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!"stain_stack".equals(key)) {
                    withoutStain.put(key, payload.opt(key));
                }
            }
            return withoutStain;
        } catch (JSONException e) {
            // A JSONException raised while copying surfaces as the same INVALID_PAYLOAD error used
            // everywhere else.
            throw ErrorFactory.newException("INVALID_PAYLOAD");
        }
    }

    /**
     * Returns a new object holding only checked values. action and extra are required, and every
     * other top-level key is optional and copied only after passing its own check. Any failed
     * check throws INVALID_PAYLOAD, so a caller gets either a fully checked payload or an
     * exception. Only two things are not copied as they stand: stain_stack on _v2 actions is left
     * out, and a top-level secondary_exposures is moved into args.
     */
    public static JSONObject sanitizeEventPayload(JSONObject payload) throws AnalyticsException {
        if (payload == null) {
            throw ErrorFactory.newException("INVALID_PAYLOAD");
        }
        // Runs before any field is read, so an unknown key fails the payload even when everything
        // else is valid.
        if (!allKeysIn(payload, topLevelKeys)) {
            throw ErrorFactory.newException("INVALID_PAYLOAD");
        }
        // action must be a string of 1 to 128 chars with no control characters. A number or a
        // missing action yields null here.
        String action = sanitizeString(1, 128, payload.opt("action"));
        if (action == null) {
            throw ErrorFactory.newException("INVALID_PAYLOAD");
        }
        JSONObject rawArgs = payload.optJSONObject("args");
        // toolId is args.event_name, or "" when args is absent or not an object. It only feeds the
        // two search flags below.
        String toolId = rawArgs == null ? "" : rawArgs.optString("event_name");
        // Matches v2 search result events identified by event_name. For example, action view_v2
        // with event_name search_result_show qualifies, as does click_v2 with search_play_ck.
        boolean searchNewEvent = ("view_v2".equals(action) && "search_result_show".equals(toolId))
                || ("click_v2".equals(action) && ("search_result_ck".equals(toolId) || "search_play_ck".equals(toolId)));
        String objectType = payload.optString("object_type");
        // True only when booth, args.module, action, event_name and object_type all fit one of two
        // shapes. For example, click_v2 at booth search, module search_hot, event_name
        // search_keyword_ck and object_type keyword_chip qualifies. The view_v2 shape instead
        // needs event_name search_keyword_show and object_type keyword.
        boolean searchKeywordEvent = rawArgs != null
                && searchBooths.contains(payload.optString("booth"))
                && searchModules.contains(rawArgs.optString("module"))
                && (("view_v2".equals(action) && "search_keyword_show".equals(toolId) && "keyword".equals(objectType))
                || ("click_v2".equals(action) && "search_keyword_ck".equals(toolId)
                && ("keyword".equals(objectType) || "keyword_chip".equals(objectType))));
        // In this method the flag has one effect: it raises the allowed length of a string
        // extra.isid from 1024 to 1058.
        boolean payloadFreeV2 = searchNewEvent || searchKeywordEvent
                || "search_result_show_v2".equals(action)
                || "search_result_ck_v2".equals(action)
                || "search_play_ck_v2".equals(action)
                || "search_result_show_new".equals(action)
                || "search_result_ck_new".equals(action)
                || "search_play_ck_new".equals(action)
                || "view".equals(action) || "view_v1".equals(action)
                || "click".equals(action) || "click_v1".equals(action)
                || "app_button_click".equals(action) || "app_button_click_v1".equals(action)
                || "mini_app_launch".equals(action) || "mini_app_launch_v1".equals(action)
                || "mini_app_launch_v2".equals(action) || "mini_app_start_v1".equals(action)
                || "mini_app_launch_result_v1".equals(action) || "game_launch_requested_v1".equals(action)
                || "game_launch_result_v1".equals(action);
        // A non-object or missing extra leaves rawExtra null, which keeps extra null and fails the
        // payload below, so extra is mandatory even when empty.
        JSONObject rawExtra = payload.opt("extra") instanceof JSONObject ? (JSONObject) payload.opt("extra") : null;
        JSONObject extra = null;
        if (rawExtra != null) {
            JSONObject next = new JSONObject();
            // count is raised before the checks, so the 33rd key fails and extra holds at most 32
            // entries.
            int count = 0;
            Iterator<String> keys = rawExtra.keys();
            boolean valid = true;
            // valid is tested in the loop condition as well as ended by break. That is why the
            // fallback branch and the catch below, which clear it without breaking, also stop the
            // loop.
            while (valid && keys.hasNext()) {
                String key = keys.next();
                count++;
                if (count > 32 || !isValidKey(key) || reservedExtraKeys.contains(key)) {
                    valid = false;
                    break;
                }
                Object value = rawExtra.opt(key);
                try {
                    // Only secondary_exposures may be an array here, and it is replaced by its
                    // rebuilt copy.
                    if ("secondary_exposures".equals(key)) {
                        JSONArray sanitized = sanitizeSecondaryExposures(value);
                        if (sanitized == null) {
                            valid = false;
                            break;
                        }
                        next.put(key, sanitized);
                    } else if (value instanceof Integer || value instanceof Long) {
                        long number = ((Number) value).longValue();
                        if (number < Integer.MIN_VALUE || number > Integer.MAX_VALUE) {
                            valid = false;
                            break;
                        }
                        next.put(key, (int) number);
                    } else if (value instanceof String) {
                        // Only isid under a payloadFreeV2 action gets the 1058 limit, and only
                        // there is the UTF-8 byte length checked as well. For example, 600
                        // two-byte chars pass the char check but fail at 1200 bytes. Elsewhere,
                        // the 1024 limit counts UTF-16 chars.
                        boolean payloadFreeIsid = payloadFreeV2 && "isid".equals(key);
                        int maxLength = payloadFreeIsid ? 1058 : 1024;
                        String sanitized = sanitizeString(0, maxLength, value);
                        if (sanitized == null || (payloadFreeIsid && utf8Length(sanitized) > maxLength)) {
                            valid = false;
                            break;
                        }
                        next.put(key, sanitized);
                    } else {
                        valid = false;
                    }
                } catch (JSONException e) {
                    valid = false;
                }
            }
            extra = valid ? next : null;
        }
        if (extra == null) {
            throw ErrorFactory.newException("INVALID_PAYLOAD");
        }
        JSONObject out = new JSONObject();
        try {
            out.put("action", action);
            out.put("extra", extra);
            // Only app_entry_v2 lets args carry raw_url and attribution under their own larger
            // limits.
            boolean trustedAppEntry = "app_entry_v2".equals(action);
            // A missing args becomes an empty object, but an args key holding a non-object fails
            // in sanitizeArgs.
            JSONObject args = payload.has("args") ? sanitizeArgs(payload.opt("args"), trustedAppEntry) : new JSONObject();
            if (args == null) {
                throw ErrorFactory.newException("INVALID_PAYLOAD");
            }
            // For _v2 actions, personalized must be a JSON boolean when present; the string "true"
            // fails.
            if (action.endsWith("_v2") && args.has("personalized") && !(args.opt("personalized") instanceof Boolean)) {
                throw ErrorFactory.newException("INVALID_PAYLOAD");
            }
            // The value is read from rawArgs and must be a number in (0, 1]. For example, 0.25 and
            // 1 pass, while 0, 1.5 and NaN fail. The BigDecimal test catches values just above 1,
            // such as 1.0000000000000000001, whose doubleValue rounds to 1.0.
            if (action.endsWith("_v2") && rawArgs != null && rawArgs.has("sampling_probability")) {
                Object rawProbability = rawArgs.opt("sampling_probability");
                if (!(rawProbability instanceof Number)) {
                    throw ErrorFactory.newException("INVALID_PAYLOAD");
                }
                double probability = ((Number) rawProbability).doubleValue();
                if (!(probability > 0) || !(probability <= 1)
                        || (rawProbability instanceof BigDecimal
                        && ((BigDecimal) rawProbability).compareTo(BigDecimal.ONE) > 0)) {
                    throw ErrorFactory.newException("INVALID_PAYLOAD");
                }
            }
            // A top-level secondary_exposures goes into args, never to the top of out. If args
            // already has its own list, the two must be equal in length and agree entry by entry
            // on gate, gate_value and rule_id. Otherwise the top-level list is added to args.
            if (payload.has("secondary_exposures")) {
                JSONArray topLevel = sanitizeSecondaryExposures(payload.opt("secondary_exposures"));
                if (topLevel == null) {
                    throw ErrorFactory.newException("INVALID_PAYLOAD");
                }
                if (args.has("secondary_exposures")) {
                    JSONArray argsExposures = sanitizeSecondaryExposures(args.opt("secondary_exposures"));
                    // argsExposures is rebuilt only for this comparison; args keeps the list as
                    // sanitizeArgs copied it.
                    if (argsExposures == null || argsExposures.length() != topLevel.length()) {
                        throw ErrorFactory.newException("INVALID_PAYLOAD");
                    }
                    for (int i = 0; i < argsExposures.length(); i++) {
                        JSONObject argsItem = argsExposures.optJSONObject(i);
                        JSONObject topItem = topLevel.optJSONObject(i);
                        if (argsItem == null || topItem == null) {
                            throw ErrorFactory.newException("INVALID_PAYLOAD");
                        }
                        for (String gateField : (LinkedHashSet<String>) gateFields) {
                            Object av = argsItem.opt(gateField);
                            Object tv = topItem.opt(gateField);
                            // Entries are compared by index, so two lists holding the same
                            // exposures in a different order fail.
                            if (av == null || tv == null || !av.equals(tv)) {
                                throw ErrorFactory.newException("INVALID_PAYLOAD");
                            }
                        }
                    }
                } else {
                    args.put("secondary_exposures", topLevel);
                }
            }
            // Checked again because adding secondary_exposures can lift an args of 32 keys to 33.
            if (args.length() > 32) {
                throw ErrorFactory.newException("INVALID_PAYLOAD");
            }
            out.put("args", args);

            // Each value is wrapped in a one-entry object and passed through sanitizeObject, so it
            // must be a string of at most 1024 chars, a boolean, an Integer, a Long or a finite
            // Double. The 1 there is the entry limit of that wrapper.
            String[] v2TopLevelKeys = new String[]{"booth_index", "keyword", "page_duration", "session_id", "object_id", "booth_id"};
            for (String key : v2TopLevelKeys) {
                if (payload.has(key)) {
                    JSONObject wrapped = sanitizeObject(new JSONObject().put(key, payload.opt(key)), 1, 1024, false);
                    if (wrapped == null) {
                        throw ErrorFactory.newException("INVALID_PAYLOAD");
                    }
                    Object value = wrapped.opt(key);
                    // For _v2 actions, booth_index must also be a whole, non-negative number no
                    // larger than Integer.MAX_VALUE, and it is stored as a long. For example, 3.0
                    // becomes 3, while 2.5 and -1 fail. For other actions, the value passed by
                    // sanitizeObject is kept, even a string.
                    if ("booth_index".equals(key) && action.endsWith("_v2")) {
                        if (!(value instanceof Number)) {
                            throw ErrorFactory.newException("INVALID_PAYLOAD");
                        }
                        double index = ((Number) value).doubleValue();
                        long integerIndex = (long) index;
                        if (index != integerIndex || integerIndex < 0 || integerIndex > Integer.MAX_VALUE) {
                            throw ErrorFactory.newException("INVALID_PAYLOAD");
                        }
                        value = integerIndex;
                    }
                    out.put(key, value);
                }
            }
            // stain_stack is copied only for actions not ending in _v2. For _v2 actions it is left
            // out without any check.
            if (!action.endsWith("_v2") && payload.has("stain_stack")) {
                JSONArray stainStack = sanitizeStainStack(payload.opt("stain_stack"));
                if (stainStack == null) {
                    throw ErrorFactory.newException("INVALID_PAYLOAD");
                }
                out.put("stain_stack", stainStack);
            }
            // object_type and booth must each be 1 to 64 chars, while class_type, class_id and
            // r_booth may be empty but not longer than 1024.
            if (payload.has("object_type")) {
                String sanitized = sanitizeString(1, 64, payload.opt("object_type"));
                if (sanitized == null) {
                    throw ErrorFactory.newException("INVALID_PAYLOAD");
                }
                out.put("object_type", sanitized);
            }
            if (payload.has("booth")) {
                String sanitized = sanitizeString(1, 64, payload.opt("booth"));
                if (sanitized == null) {
                    throw ErrorFactory.newException("INVALID_PAYLOAD");
                }
                out.put("booth", sanitized);
            }
            for (String key : new String[]{"class_type", "class_id", "r_booth"}) {
                if (payload.has(key)) {
                    String sanitized = sanitizeString(0, 1024, payload.opt(key));
                    if (sanitized == null) {
                        throw ErrorFactory.newException("INVALID_PAYLOAD");
                    }
                    out.put(key, sanitized);
                }
            }
            // ctx must be an object of at most 32 scalar entries whose strings are at most 256
            // chars.
            if (payload.has("ctx")) {
                if (!(payload.opt("ctx") instanceof JSONObject)) {
                    throw ErrorFactory.newException("INVALID_PAYLOAD");
                }
                JSONObject ctx = sanitizeObject(payload.opt("ctx"), 32, 256, false);
                if (ctx == null) {
                    throw ErrorFactory.newException("INVALID_PAYLOAD");
                }
                out.put("ctx", ctx);
            }
            // event_log values are not type-checked; only the number of top-level entries is
            // limited to 32. The stored value is a copy made by serializing and parsing again.
            if (payload.has("event_log")) {
                if (!(payload.opt("event_log") instanceof JSONObject)) {
                    throw ErrorFactory.newException("INVALID_PAYLOAD");
                }
                JSONObject rawLog = (JSONObject) payload.opt("event_log");
                JSONObject log;
                if (rawLog.length() <= 32) {
                    try {
                        log = new JSONObject(rawLog.toString());
                    } catch (JSONException e) {
                        log = null;
                    }
                } else {
                    log = null;
                }
                if (log == null) {
                    throw ErrorFactory.newException("INVALID_PAYLOAD");
                }
                out.put("event_log", log);
            }
            // via may be a string that passes the 1024-char check, or a flat object. Anything
            // else, including a string that is too long or has control characters, fails.
            if (payload.has("via")) {
                Object via = payload.opt("via");
                if (via instanceof String && sanitizeString(0, 1024, via) != null) {
                    out.put("via", via);
                } else if (via instanceof JSONObject) {
                    JSONObject rawVia = (JSONObject) via;
                    if (rawVia.length() > 32) {
                        throw ErrorFactory.newException("INVALID_PAYLOAD");
                    }
                    Iterator<String> keys = rawVia.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        Object value = rawVia.opt(key);
                        // Each via entry needs a key of 1 to 64 UTF-8 bytes and a scalar or null
                        // value whose text form is at most 1024 bytes. JSON null counts as the
                        // four-byte text "null".
                        if (utf8Length(key) == 0
                                || utf8Length(key) > 64
                                || (value != JSONObject.NULL && !(value instanceof String) && !(value instanceof Boolean) && !(value instanceof Number))
                                || value instanceof JSONObject
                                || value instanceof JSONArray
                                || utf8Length(String.valueOf(value)) > 1024) {
                            throw ErrorFactory.newException("INVALID_PAYLOAD");
                        }
                    }
                    // The parse of the serialized text gives out its own object rather than the
                    // input's.
                    JSONObject boundedVia = new JSONObject(rawVia.toString());
                    out.put("via", boundedVia);
                } else {
                    throw ErrorFactory.newException("INVALID_PAYLOAD");
                }
            }
            // r_via and r_ctx each accept either a string of up to 1024 chars or an object of up
            // to 32 scalar entries.
            for (String key : new String[]{"r_via", "r_ctx"}) {
                if (payload.has(key)) {
                    Object value = payload.opt(key);
                    if (value instanceof String) {
                        String sanitized = sanitizeString(0, 1024, value);
                        if (sanitized == null) {
                            throw ErrorFactory.newException("INVALID_PAYLOAD");
                        }
                        out.put(key, sanitized);
                    } else if (value instanceof JSONObject) {
                        JSONObject sanitized = sanitizeObject(value, 32, 1024, false);
                        if (sanitized == null) {
                            throw ErrorFactory.newException("INVALID_PAYLOAD");
                        }
                        out.put(key, sanitized);
                    } else {
                        throw ErrorFactory.newException("INVALID_PAYLOAD");
                    }
                }
            }
        } catch (JSONException e) {
            // A JSONException from any put above becomes the same INVALID_PAYLOAD error.
            throw ErrorFactory.newException("INVALID_PAYLOAD");
        }
        return out;
    }

    /**
     * Checks args without rewriting its values and returns a copy made by serializing and parsing,
     * or null on any failure. An ordinary value passes when its text form is at most 1024 UTF-8
     * bytes, so even a nested object is allowed if its JSON is short enough. With
     * allowAppEntryRawUrl set, raw_url may be a string of up to 65536 bytes without control
     * characters. attribution may be an object of at most 2048 bytes as JSON, 16 entries and
     * 256-char strings.
     */
    public static JSONObject sanitizeArgs(Object rawArgs, boolean allowAppEntryRawUrl) {
        if (!(rawArgs instanceof JSONObject)) {
            return null;
        }
        JSONObject args = (JSONObject) rawArgs;
        if (args.length() > 32) {
            return null;
        }
        for (Iterator<String> keys = args.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!isValidKey(key) || reservedExtraKeys.contains(key)) {
                return null;
            }
            Object value = args.opt(key);
            if ("secondary_exposures".equals(key)) {
                // The rebuilt array is discarded; this call only decides acceptance, so the copy
                // keeps the entries as given.
                if (sanitizeSecondaryExposures(value) == null) {
                    return null;
                }
            } else if (allowAppEntryRawUrl && "raw_url".equals(key)) {
                if (!(value instanceof String) || utf8Length((String) value) > 65536) {
                    return null;
                }
                // Rejects C0 control chars and DEL, the same rule that sanitizeString applies to
                // shorter strings.
                for (int i = 0; i < ((String) value).length(); i++) {
                    char c = ((String) value).charAt(i);
                    if (c < 0x20 || c == 0x7F) {
                        return null;
                    }
                }
            } else if (allowAppEntryRawUrl && "attribution".equals(key)) {
                if (!(value instanceof JSONObject) || utf8Length(value.toString()) > 2048) {
                    return null;
                }
                // The result only decides acceptance; the returned copy keeps attribution as
                // given.
                JSONObject attribution = sanitizeObject(value, 16, 256, false);
                if (attribution == null) {
                    return null;
                }
            } else if (value == null || utf8Length(String.valueOf(value)) > 1024) {
                return null;
            }
        }
        if (args.length() > 32) {
            return null;
        }
        // Return a detached copy of the validated arguments.
        try {
            return new JSONObject(args.toString());
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Builds a network_request_failed_v2 payload with an empty extra, so the object extra required
     * by sanitizeEventPayload is present. The caller's operation is stored as args.method and
     * reason as args.error_type, and http_status is added only when it is known.
     */
    public static JSONObject buildNetworkFailureEvent(
            String route,
            String operation,
            String reason,
            Integer httpStatus,
            long durationMs
    ) throws JSONException {
        JSONObject args = new JSONObject()
                .put("route", route)
                .put("method", operation)
                .put("error_type", reason);
        args.put("duration_ms", durationMs).put("event_kind", "request_result");
        if (httpStatus != null) {
            args.put("http_status", httpStatus);
        }
        return new JSONObject()
                .put("action", "network_request_failed_v2")
                .put("args", args)
                .put("extra", new JSONObject());
    }

    /**
     * hasUpdates must be a JSON boolean. When it is false, a new object with hasUpdates false is
     * returned, plus rulesUpdatedAt if present and valid, and every other field is ignored. When
     * it is true, the fields below are checked and the same rules object is returned, so fields
     * not named here pass through unchecked.
     */
    public static JSONObject validateRulesPayload(JSONObject rules) throws AnalyticsException {
        if (rules == null) {
            throw ErrorFactory.newException("INVALID_PAYLOAD");
        }
        Object rawHasUpdates = rules.opt("hasUpdates");
        if (!(rawHasUpdates instanceof Boolean)) {
            throw ErrorFactory.newException("INVALID_PAYLOAD");
        }
        boolean isUpToDate = Boolean.FALSE.equals(rawHasUpdates);
        if (isUpToDate) {
            JSONObject noUpdates = new JSONObject();
            try {
                noUpdates.put("hasUpdates", false);
                if (rules.has("rulesUpdatedAt")) {
                    String updatedAt = sanitizeString(1, 32, rules.opt("rulesUpdatedAt"));
                    if (updatedAt == null || !RULES_UPDATED_AT_PATTERN.matcher(updatedAt).matches()) {
                        throw ErrorFactory.newException("INVALID_PAYLOAD");
                    }
                    noUpdates.put("rulesUpdatedAt", updatedAt);
                }
                return noUpdates;
            } catch (JSONException e) {
                throw ErrorFactory.newException("INVALID_PAYLOAD");
            }
        }
        // Each read yields null when its field is missing or has the wrong type or size. The
        // single test below rejects any null, so the order of these reads does not matter.
        String rulesUpdatedAt = sanitizeString(1, 32, rules.opt("rulesUpdatedAt"));
        String hashUsed = sanitizeString(1, 16, rules.opt("hashUsed"));
        String fullChecksum = sanitizeString(1, 128, rules.opt("fullChecksum"));
        // featureGates, dynamicConfigs and layerConfigs must be objects with at most 100 top-level
        // keys; their contents are not inspected.
        JSONObject featureGates = asLimitedJsonObject(rules.opt("featureGates"));
        JSONObject dynamicConfigs = asLimitedJsonObject(rules.opt("dynamicConfigs"));
        JSONObject layerConfigs = asLimitedJsonObject(rules.opt("layerConfigs"));
        JSONObject evaluatedKeys = rules.optJSONObject("evaluatedKeys");
        if (rulesUpdatedAt == null || !RULES_UPDATED_AT_PATTERN.matcher(rulesUpdatedAt).matches()
                || hashUsed == null || !hashAlgorithms.contains(hashUsed)
                || fullChecksum == null
                || featureGates == null || dynamicConfigs == null || layerConfigs == null
                || evaluatedKeys == null || !evaluatedKeys.has("customIds")
                || !(evaluatedKeys.opt("customIds") instanceof JSONObject)) {
            throw ErrorFactory.newException("INVALID_PAYLOAD");
        }
        // derivedFields is optional and may be JSON null. Otherwise it must be an object of at
        // most 16 scalar entries with strings of up to 64 chars.
        if (rules.has("derivedFields") && !rules.isNull("derivedFields")
                && sanitizeObject(rules.opt("derivedFields"), 16, 64, false) == null) {
            throw ErrorFactory.newException("INVALID_PAYLOAD");
        }
        return rules;
    }

    /**
     * Rebuilds an array of at most 50 entries into new objects with exactly gate, gate_value and
     * rule_id. gate and rule_id must be 1 to 100 chars, and gate_value must be the string "true"
     * or "false", so a boolean true fails. Any bad entry rejects the whole array, while an empty
     * array passes.
     */
    public static JSONArray sanitizeSecondaryExposures(Object rawExposures) {
        if (!(rawExposures instanceof JSONArray) || ((JSONArray) rawExposures).length() > 50) {
            return null;
        }
        JSONArray rawArray = (JSONArray) rawExposures;
        JSONArray out = new JSONArray();
        for (int i = 0; i < rawArray.length(); i++) {
            Object raw = rawArray.opt(i);
            if (!(raw instanceof JSONObject) || !allKeysIn((JSONObject) raw, gateFields)) {
                return null;
            }
            JSONObject exposure = (JSONObject) raw;
            String gate = sanitizeString(1, 100, exposure.opt("gate"));
            // Lengths 1 to 5 cover both accepted words; the equals test below is what restricts
            // the value.
            String gateValue = sanitizeString(1, 5, exposure.opt("gate_value"));
            String ruleId = sanitizeString(1, 100, exposure.opt("rule_id"));
            if (gate == null || ruleId == null || (!"true".equals(gateValue) && !"false".equals(gateValue))) {
                return null;
            }
            try {
                out.put(new JSONObject()
                        .put("gate", gate)
                        .put("gate_value", gateValue)
                        .put("rule_id", ruleId));
            } catch (JSONException e) {
                return null;
            }
        }
        return out;
    }

    /**
     * Rebuilds up to 10 page entries, keeping their order. page is required at 1 to 64 chars.
     * page_ctx, object_type (1 to 64), object_id (1 to 256) and object_extra are copied only when
     * present. Any failure rejects the whole stack.
     */
    public static JSONArray sanitizeStainStack(Object rawStack) {
        if (!(rawStack instanceof JSONArray) || ((JSONArray) rawStack).length() > 10) {
            return null;
        }
        JSONArray rawArray = (JSONArray) rawStack;
        JSONArray out = new JSONArray();
        for (int i = 0; i < rawArray.length(); i++) {
            Object item = rawArray.opt(i);
            if (!(item instanceof JSONObject) || !allKeysIn((JSONObject) item, pageContextKeys)) {
                return null;
            }
            JSONObject raw = (JSONObject) item;
            String page = sanitizeString(1, 64, raw.opt("page"));
            if (page == null) {
                return null;
            }
            JSONObject sanitized = new JSONObject();
            try {
                sanitized.put("page", page);
                if (raw.has("page_ctx")) {
                    JSONObject pageCtx = sanitizeObject(raw.opt("page_ctx"), 16, 256, false);
                    if (pageCtx == null) {
                        return null;
                    }
                    sanitized.put("page_ctx", pageCtx);
                }
                if (raw.has("object_type")) {
                    String objectType = sanitizeString(1, 64, raw.opt("object_type"));
                    if (objectType == null) {
                        return null;
                    }
                    sanitized.put("object_type", objectType);
                }
                if (raw.has("object_id")) {
                    String objectId = sanitizeString(1, 256, raw.opt("object_id"));
                    if (objectId == null) {
                        return null;
                    }
                    sanitized.put("object_id", objectId);
                }
                if (raw.has("object_extra")) {
                    // Unlike page_ctx, object_extra keeps JSON null entries instead of rejecting
                    // the object.
                    JSONObject extra = sanitizeObject(raw.opt("object_extra"), 16, 256, true);
                    if (extra == null) {
                        return null;
                    }
                    sanitized.put("object_extra", extra);
                }
            } catch (JSONException e) {
                return null;
            }
            out.put(sanitized);
        }
        return out;
    }

    /**
     * Accepts a flat object whose keys pass isValidKey and whose values are strings of up to
     * maxStringLength chars, booleans, Integers, Longs or finite Doubles. It returns a new object
     * with those entries, or null. JSON null passes only when preserveNull is set, while nested
     * objects, arrays and other number types fail. For example, with maxEntries 1, {"a":1} passes
     * and {"a":1,"b":2} fails on the second key.
     */
    public static JSONObject sanitizeObject(
            Object rawObject,
            int maxEntries,
            int maxStringLength,
            boolean preserveNull
    ) {
        if (!(rawObject instanceof JSONObject)) {
            return null;
        }
        JSONObject raw = (JSONObject) rawObject;
        JSONObject out = new JSONObject();
        int count = 0;
        for (Iterator<String> keys = raw.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // count is raised before the test, so key number maxEntries + 1 is the first to fail.
            count++;
            if (count > maxEntries || !isValidKey(key)) {
                return null;
            }
            Object value = raw.opt(key);
            if (preserveNull && value == JSONObject.NULL) {
                try {
                    out.put(key, JSONObject.NULL);
                } catch (JSONException e) {
                    return null;
                }
                continue;
            }
            Object safe;
            if (value instanceof String) {
                String stringValue = sanitizeString(0, maxStringLength, value);
                if (stringValue == null) {
                    return null;
                }
                safe = stringValue;
            } else if (value instanceof Boolean || value instanceof Integer || value instanceof Long) {
                safe = String.valueOf(value);
            } else if (value instanceof Double) {
                double number = (Double) value;
                // NaN and infinities are rejected; any other Double passes unchanged.
                if (Double.isNaN(number) || Double.isInfinite(number)) {
                    return null;
                }
                safe = String.valueOf(value);
            } else {
                return null;
            }
            try {
                // Only strings are replaced by their sanitized form; other values are kept as they are.
                out.put(key, value instanceof String ? safe : value);
            } catch (JSONException e) {
                return null;
            }
        }
        return out;
    }

    /**
     * Returns the same object when it has at most 100 top-level keys, and null for a non-object or
     * more keys. Nested values are not inspected.
     */
    public static JSONObject asLimitedJsonObject(Object value) {
        if (!(value instanceof JSONObject)) {
            return null;
        }
        int count = 0;
        for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
            keys.next();
            count++;
            if (count > 100) {
                return null;
            }
        }
        return (JSONObject) value;
    }

    /**
     * True when every key is in allowed. An empty object gives true, and no key is required to be
     * present.
     */
    public static boolean allKeysIn(JSONObject object, Set allowed) {
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            if (!allowed.contains(keys.next())) {
                return false;
            }
        }
        return true;
    }

    /**
     * A key must be 1 to 64 UTF-16 chars with no char below 0x20 and no DEL. Any other Unicode is
     * allowed.
     */
    public static boolean isValidKey(String key) {
        if (key == null || key.isEmpty() || key.length() > 64) {
            return false;
        }
        for (int i = 0; i < key.length(); i++) {
            char c = key.charAt(i);
            if (c < 0x20 || c == 0x7F) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the input itself when it is a String whose UTF-16 length lies in [minLength,
     * maxLength] and has no char below 0x20 or DEL, and null otherwise. Nothing is trimmed or
     * replaced. A supplementary character counts as two chars here but four bytes in utf8Length.
     */
    public static String sanitizeString(int minLength, int maxLength, Object value) {
        if (!(value instanceof String)) {
            return null;
        }
        String text = (String) value;
        if (text.length() < minLength || text.length() > maxLength) {
            return null;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < 0x20 || c == 0x7F) {
                return null;
            }
        }
        return text;
    }

    /**
     * Counts encoded bytes, so "é" is 1 char but 2 bytes; a null argument throws
     * NullPointerException.
     */
    public static int utf8Length(String value) {
        return value.getBytes(StandardCharsets.UTF_8).length;
    }

    /**
     * Returns a new mutable set in insertion order; a repeated value is stored once.
     */
    public static LinkedHashSet linkedSetOf(String... values) {
        LinkedHashSet set = new LinkedHashSet();
        for (String value : values) {
            set.add(value);
        }
        return set;
    }
}
