/*
 * Holds a versioned set of path-to-route assignments, with a strict JSON reader and a matching
 * writer. parse checks the size, the exact key sets, a version of 1, a non-negative int
 * generation, a printable request name and up to 128 uniquely keyed entries, and returns null at
 * the first failure instead of throwing. toJson writes the same four-key shape back. parse also
 * re-serializes each plan it builds to confirm the output fits the same 16384-byte limit, and
 * plans from parse hold an unmodifiable map.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApiRoutePlan {

    /**
     * Exact top-level key set; parse requires all four keys and rejects any object whose key count
     * differs.
     */
    public static final String[] KEYS = {"version", "request", "generation", "entries"};

    /**
     * Exact key set of each entry object, checked the same way as the top-level keys.
     */
    public static final String[] ENTRY_KEYS = {"path", "route"};

    /**
     * Placeholder plan with generation 0, an empty request and no entries.
     */
    public static final ApiRoutePlan EMPTY = new ApiRoutePlan(0, "", Collections.EMPTY_MAP);

    public final String request;

    public final int generation;

    /**
     * Maps each path String to its ApiRouteKind; parse fills it in array order and rejects
     * duplicate paths.
     */
    public final Map entries;

    public ApiRoutePlan(int generation, String request, Map map) {
        this.request = request;
        this.generation = generation;
        this.entries = map;
    }

    /**
     * Accepts only boxed integral types, so a Double, Float, String or null gives null rather than
     * a rounded or parsed value; Integer 1 yields 1L, while Double 1.0 yields null.
     */
    public static Long asLong(Object value) {
        if (!(value instanceof Integer) && !(value instanceof Long) && !(value instanceof Short) && !(value instanceof Byte)) {
            return null;
        }
        long longValue = ((Number) value).longValue();
        return Long.valueOf(longValue);
    }

    // Parses a serialized plan; any missing, extra or invalid field yields null.
    public static ApiRoutePlan parse(String json) {
        // The cap is on UTF-8 bytes, not chars: 6000 three-byte characters make 18000 bytes and
        // are rejected.
        if (json != null && !json.isEmpty() && json.getBytes(StandardCharsets.UTF_8).length <= 16384) {
            JSONObject root;
            try {
                root = new JSONObject(json);
            } catch (JSONException e) {
                return null;
            }
            // A count of exactly four plus the presence loop below means no field can be missing
            // or extra.
            if (root.length() == 4) {
                for (int i = 0; i < 4; i++) {
                    if (!root.has(KEYS[i])) {
                        return null;
                    }
                }
                Long version = asLong(root.opt("version"));
                if (version != null && version.longValue() == 1L) {
                    Long generationValue = asLong(root.opt("generation"));
                    // Generation must fit a non-negative int, so the intValue call below cannot
                    // wrap.
                    if (generationValue != null && generationValue >= 0L && generationValue <= 2147483647L) {
                        Object requestValue = root.opt("request");
                        Object entriesValue = root.opt("entries");
                        if (requestValue instanceof String && entriesValue instanceof JSONArray) {
                            String requestName = (String) requestValue;
                            if (!isValidRequest(requestName)) {
                                return null;
                            }
                            JSONArray entryArray = (JSONArray) entriesValue;
                            // More than 128 entries fails before any entry is inspected.
                            if (entryArray.length() > 128) {
                                return null;
                            }
                            Map map = new LinkedHashMap<>();
                            for (int i = 0; i < entryArray.length(); i++) {
                                Object entryValue = entryArray.opt(i);
                                if (!(entryValue instanceof JSONObject)) {
                                    return null;
                                }
                                JSONObject entryObject = (JSONObject) entryValue;
                                if (entryObject.length() != 2) {
                                    return null;
                                }
                                for (int j = 0; j < 2; j++) {
                                    if (!entryObject.has(ENTRY_KEYS[j])) {
                                        return null;
                                    }
                                }
                                Object pathValue = entryObject.opt("path");
                                Object routeValue = entryObject.opt("route");
                                // An unknown route name or a non-string route leaves routeKind
                                // null; that rejection waits until after the path checks.
                                ApiRouteKind routeKind;
                                if (routeValue instanceof String) {
                                    String routeName = (String) routeValue;
                                    if ("directAccount".equals(routeName)) {
                                        routeKind = ApiRouteKind.DIRECT_ACCOUNT;
                                    } else if ("upstreamPendingLite".equals(routeName)) {
                                        routeKind = ApiRouteKind.UPSTREAM_PENDING_LITE;
                                    } else if ("liteBff".equals(routeName)) {
                                        routeKind = ApiRouteKind.LITE_BFF;
                                    } else {
                                        routeKind = null;
                                    }
                                } else {
                                    routeKind = null;
                                }
                                // Path must be absolute, normalized and without a trailing slash.
                                String path;
                                // For example, /a/b passes, while /a/, /a//b, /a/./b and /a/..
                                // fail; a lone / passes because the trailing-slash test applies
                                // only above length 1.
                                if (!(pathValue instanceof String) || (path = (String) pathValue).isEmpty() || path.length() > 128
                                        || path.charAt(0) != '/' || path.length() > 1 && path.charAt(path.length() - 1) == '/'
                                        || path.contains("//") || path.contains("/./") || path.endsWith("/.")
                                        || path.contains("/../") || path.endsWith("/..")) {
                                    return null;
                                }
                                for (int j = 0; j < path.length(); j++) {
                                    char c = path.charAt(j);
                                    // Rejects control characters, space, DEL and anything
                                    // non-ASCII, plus ?, #, double quote and backslash.
                                    if (c <= ' ' || c >= '\u007f' || c == '?' || c == '#'
                                            || c == '"' || c == '\\') {
                                        return null;
                                    }
                                }
                                // When a path repeats, put returns the earlier kind, so a
                                // duplicate path fails the whole parse.
                                if (routeKind == null || map.put(path, routeKind) != null) {
                                    return null;
                                }
                            }
                            ApiRoutePlan plan = new ApiRoutePlan(generationValue.intValue(), requestName, Collections.unmodifiableMap(map));
                            // The plan's own serialized form must also pass the size cap at the
                            // top of parse.
                            if (plan.toJson().getBytes(StandardCharsets.UTF_8).length > 16384) {
                                return null;
                            }
                            return plan;
                        }
                        return null;
                    }
                }
                return null;
            }
        }
        return null;
    }

    /**
     * Accepts printable ASCII from space through tilde, at most 64 chars; an empty string passes
     * and null fails. Unlike in paths, spaces are allowed here.
     */
    public static boolean isValidRequest(String str) {
        if (str != null && str.length() <= 64) {
            for (int i = 0; i < str.length(); i++) {
                char cCharAt = str.charAt(i);
                if (cCharAt < ' ' || cCharAt >= 127) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public final String toJson() {
        JSONObject json = new JSONObject();
        try {
            // Version is always written as 1, the only value parse accepts.
            json.put(KEYS[0], 1);
            json.put(KEYS[1], this.request);
            json.put(KEYS[2], this.generation);
            JSONArray jSONArray = new JSONArray();
            for (Map.Entry entry : (Set<Map.Entry>) this.entries.entrySet()) {
                JSONObject entryJson = new JSONObject().put(ENTRY_KEYS[0], entry.getKey());
                int ordinal = ((ApiRouteKind) entry.getValue()).ordinal();
                // Ordinals 0 and 1 become the first two names and any other ordinal becomes
                // liteBff. The names parse accepts come back out only while ApiRouteKind declares
                // DIRECT_ACCOUNT and UPSTREAM_PENDING_LITE first.
                String kindName = ordinal != 0 ? ordinal != 1 ? "liteBff" : "upstreamPendingLite" : "directAccount";
                jSONArray.put(entryJson.put(ENTRY_KEYS[1], kindName));
            }
            json.put(KEYS[3], jSONArray);
            return json.toString();
        } catch (JSONException unused) {
            return "{}";
        }
    }

    @Override
    public final String toString() {
        // Reports only the entry count and the generation, not the paths or the request.
        return CommonUtils.appendIntAndSuffix(this.generation, "}", new StringBuilder("ApiRoutePlan{entries=").append(this.entries.size()).append(",generation="));
    }
}
