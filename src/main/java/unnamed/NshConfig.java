/*
 * Turns the bundled JSON asset into a typed backend configuration: loadFromAssets reads and parses
 * the file, jsonToMap and jsonToJava turn org.json values into plain maps, lists and scalars, and
 * fromMap checks each field and fills in defaults before calling the constructor. A missing or
 * unparsable asset does not throw; it falls back to the config that fromMap builds from an empty
 * map. Once built, the object is read through allowedHosts, isComplete and toJson. The fields are
 * final, but the games and ads maps are the ones fromMap built and are not copied.
 */
package unnamed;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class NshConfig {
    /**
     * The api fields come from the apiOrigin entry: HttpMessage.parse fills data, extra and count,
     * which become host, scheme and port.
     */
    public final String apiHost;
    public final String apiScheme;
    public final int apiPort;
    /**
     * Taken from liteApiOrigin when that key is present, even if the value is blank or not a
     * string, and from a built-in origin only when the key is absent.
     */
    public final String liteApiHost;
    public final String liteApiScheme;
    public final int litePort;
    public final String apiSecret;
    public final String xua;
    public final String environment;
    public final String captchaUrl;
    public final boolean deviceXua;
    public final Map games;
    public final Map ads;
    /**
     * Always nshKeyFor(environment, apiHost) when built through fromMap.
     */
    public final String nshKey;
    public final boolean tapdbEnabled;
    public final boolean crashEnabled;
    public final String analyticsHost;
    public final String analyticsScheme;
    public final int analyticsPort;
    /**
     * Empty when the configured value is rejected, and a built-in default when the analytics block
     * has no consentVersion key.
     */
    public final String consentVersion;
    /**
     * Set to the same reference as nshKey by the constructor.
     */
    public final String nshKeyCopy;

    /**
     * Stores every argument as given, with no checks; fromMap is the path that applies validation
     * and defaults.
     */
    public NshConfig(String apiHost,
                     String apiScheme,
                     int apiPort,
                     String liteApiHost,
                     String liteApiScheme,
                     int litePort,
                     String apiSecret,
                     String xua,
                     String environment,
                     String captchaUrl,
                     boolean deviceXua,
                     Map games,
                     Map ads,
                     String nshKey,
                     boolean tapdbEnabled,
                     boolean crashEnabled,
                     String analyticsHost,
                     String analyticsScheme,
                     int analyticsPort,
                     String consentVersion) {
        this.apiHost = apiHost;
        this.apiScheme = apiScheme;
        this.apiPort = apiPort;
        this.liteApiHost = liteApiHost;
        this.liteApiScheme = liteApiScheme;
        this.litePort = litePort;
        this.apiSecret = apiSecret;
        this.xua = xua;
        this.environment = environment;
        this.captchaUrl = captchaUrl;
        this.deviceXua = deviceXua;
        this.games = games;
        this.ads = ads;
        this.nshKey = nshKey;
        this.tapdbEnabled = tapdbEnabled;
        this.crashEnabled = crashEnabled;
        this.analyticsHost = analyticsHost;
        this.analyticsScheme = analyticsScheme;
        this.analyticsPort = analyticsPort;
        this.consentVersion = consentVersion;
        this.nshKeyCopy = nshKey;
    }

    /**
     * Recursively unwraps org.json values, so a nested object becomes a LinkedHashMap and an array
     * becomes an ArrayList of converted elements. Anything else is returned unchanged.
     */
    public static Object jsonToJava(Object value) {
        if (value instanceof org.json.JSONObject) {
            return jsonToMap((org.json.JSONObject) value);
        }
        if (value instanceof org.json.JSONArray) {
            org.json.JSONArray array = (org.json.JSONArray) value;
            ArrayList list = new ArrayList(array.length());
            for (int index = 0; index < array.length(); index = index + 1) {
                list.add(jsonToJava(array.opt(index)));
            }
            return list;
        }
        // JSONObject.NULL is a sentinel object, not Java null, so it is mapped to null here to
        // keep it out of later instanceof checks.
        if (value == org.json.JSONObject.NULL) {
            return null;
        }
        return value;
    }

    // Key is derived from "<environment>|<apiHost>" so each backend gets its own namespace.
    public static String nshKeyFor(String environment, String apiHost) {
        // An empty environment shares the "default" namespace. For example, environment "" with
        // apiHost "h" hashes "default|h", and a null apiHost contributes nothing after the bar. A
        // null environment is not handled and throws at isEmpty.
        String value = environment.isEmpty() ? "default" : environment;
        StringBuilder sb = new StringBuilder();
        sb.append(value);
        sb.append("|");
        sb.append(apiHost == null ? "" : apiHost);
        return "com.dirichlet.taptaplite.nsh." + com.taptap.lite.host.RequestSigner.md5Hex(sb.toString());
    }

    /**
     * Returns the parsed config together with the oneClickLogin.profiles object, which may be
     * null. A read failure or a JSON failure each give the empty-map config with null profiles.
     */
    public static HostBridge2 loadFromAssets(Context context) {
        String text;
        try {
            InputStream input = context.getAssets().open("nsh/lite-config.json");
            try {
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                while (true) {
                    int read = input.read(buffer);
                    // The loop ends on the first non-positive read, which marks end of stream. The
                    // whole asset is then decoded as UTF-8 in a single pass.
                    if (read > 0) {
                        output.write(buffer, 0, read);
                    } else {
                        text = new String(output.toByteArray(), StandardCharsets.UTF_8);
                        break;
                    }
                }
                if (input != null) {
                    input.close();
                }
            } catch (Throwable err) {
                if (input != null) {
                    try {
                        input.close();
                    } catch (Throwable err2) {
                        err.addSuppressed(err2);
                    }
                }
                throw err;
            }
        } catch (IOException | RuntimeException err) {
            // An IOException from open or read, or a RuntimeException, ends up here instead of
            // leaving the method.
            return new HostBridge2(fromMap(Collections.EMPTY_MAP), null);
        }

        try {
            org.json.JSONObject root = new org.json.JSONObject(text);
            // Profiles are passed on as the raw JSONObject, without conversion through jsonToMap.
            org.json.JSONObject oneClick = root.optJSONObject("oneClickLogin");
            org.json.JSONObject profiles = null;
            if (oneClick != null) {
                profiles = oneClick.optJSONObject("profiles");
            }
            return new HostBridge2(fromMap(jsonToMap(root)), profiles);
        } catch (org.json.JSONException | RuntimeException err) {
            return new HostBridge2(fromMap(Collections.EMPTY_MAP), null);
        }
    }

    /**
     * The map keeps the order in which root.keys() yields the keys.
     */
    public static LinkedHashMap jsonToMap(org.json.JSONObject root) {
        LinkedHashMap map = new LinkedHashMap();
        Iterator keys = root.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            map.put(key, jsonToJava(root.opt(key)));
        }
        return map;
    }

    /**
     * Numbers and booleans are turned into text, so a port given as 8080 becomes "8080". Maps,
     * lists and null give null.
     */
    public static String asString(Object value) {
        if (value instanceof String) {
            return (String) value;
        }
        if ((value instanceof Number) || (value instanceof Boolean)) {
            return String.valueOf(value);
        }
        return null;
    }

    /**
     * A null map is treated as empty, so every field falls back to its default.
     */
    public static NshConfig fromMap(Map map) {
        if (map == null) {
            map = Collections.EMPTY_MAP;
        }
        Map root = map;
        HttpMessage api = HttpMessage.parse(asString(root.get("apiOrigin")));
        HttpMessage lite;
        // containsKey is used rather than a null check, so an explicit blank or non-string value
        // parses null instead of taking the default origin.
        if (root.containsKey("liteApiOrigin")) {
            Object value = root.get("liteApiOrigin");
            String liteOrigin = value instanceof String ? ((String) value).trim() : null;
            if (liteOrigin != null && liteOrigin.isEmpty()) {
                liteOrigin = null;
            }
            lite = HttpMessage.parse(liteOrigin);
        } else {
            lite = HttpMessage.parse("https://lite-api.taptapdada.com");
        }
        String secret = asString(root.get("apiSecret"));
        String xua = asString(root.get("xua"));
        String environment = asString(root.get("environment"));
        // Normalised here so that the stored environment and the input to nshKeyFor agree.
        if (environment == null || environment.isEmpty()) {
            environment = "default";
        }
        String captchaUrl = asString(root.get("captchaUrl"));
        // The captcha URL is kept only if it uses https, has a non-empty host, and carries no user
        // info or fragment. A query string is allowed. A failing case, including a malformed URL,
        // yields null rather than an error.
        if (captchaUrl != null) {
            try {
                URL url = new URL(captchaUrl);
                if (!"https".equalsIgnoreCase(url.getProtocol())
                        || url.getHost() == null
                        || url.getHost().isEmpty()
                        || url.getUserInfo() != null
                        || url.getRef() != null) {
                    captchaUrl = null;
                }
            } catch (MalformedURLException err) {
                captchaUrl = null;
            }
        }
        Object deviceXua = root.get("deviceXua");
        // Only a real Boolean turns the flag on, so the string "true" leaves it off.
        boolean deviceXuaEnabled = deviceXua instanceof Boolean ? ((Boolean) deviceXua).booleanValue() : false;
        Map games = stringKeyMap(root.get("games"));
        Map ads = stringKeyMap(root.get("ads"));
        // Defaults to false unless tapdb is a map whose enabled entry is a Boolean.
        boolean tapdb = stringKeyMap(root.get("tapdb")).get("enabled") instanceof Boolean
                ? ((Boolean) stringKeyMap(root.get("tapdb")).get("enabled")).booleanValue()
                : false;
        // Crash reporting is on by default. Making crash anything other than a map, or giving
        // enabled a non-Boolean value, turns it off, while a map with no enabled key keeps it on.
        boolean crashEnabled = true;
        if (root.containsKey("crash")) {
            if (!(root.get("crash") instanceof Map)) {
                crashEnabled = false;
            } else {
                Map crash = stringKeyMap(root.get("crash"));
                if (crash.containsKey("enabled")) {
                    if (crash.get("enabled") instanceof Boolean) {
                        crashEnabled = ((Boolean) crash.get("enabled")).booleanValue();
                    } else {
                        crashEnabled = false;
                    }
                }
            }
        }
        // There are three cases: an absent key uses the empty map and therefore all defaults; a
        // present key that is not a map gives null, which leaves host and scheme null, the port at
        // 443 and the consent version empty; a map is read field by field.
        Map analytics = root.containsKey("analytics")
                ? (root.get("analytics") instanceof Map ? stringKeyMap(root.get("analytics")) : null)
                : Collections.EMPTY_MAP;
        String analyticsHost = null;
        String analyticsScheme = null;
        int analyticsPort = 443;
        String consentVersion = "";
        if (analytics != null) {
            // The built-in origin applies only when origin is absent. A blank or non-string origin
            // parses null instead.
            String analyticsOrigin = "https://lite-api.taptapdada.com";
            if (analytics.containsKey("origin")) {
                Object value = analytics.get("origin");
                if (value instanceof String) {
                    String trimmed = ((String) value).trim();
                    analyticsOrigin = trimmed.isEmpty() ? null : trimmed;
                } else {
                    analyticsOrigin = null;
                }
            }
            HttpMessage analyticsEndpoint = HttpMessage.parse(analyticsOrigin);
            if (analytics.containsKey("consentVersion")) {
                Object value = analytics.get("consentVersion");
                // A non-string value becomes null here and then "" in the else branch. A string
                // longer than 32 characters, or one holding a control character, is also reduced
                // to "".
                consentVersion = value instanceof String ? (String) value : null;
                if (consentVersion != null && !consentVersion.isEmpty()) {
                    if (consentVersion.length() > 32) {
                        consentVersion = "";
                    } else {
                        String candidate = consentVersion;
                        for (int index = 0; index < candidate.length(); index = index + 1) {
                            char character = candidate.charAt(index);
                            // Control characters are not accepted in the consent version.
                            if (character < 32 || character == 127) {
                                consentVersion = "";
                                break;
                            }
                        }
                    }
                } else {
                    consentVersion = "";
                }
            } else {
                consentVersion = "2026-11-02";
            }
            // When the origin parses to null, host and scheme stay null and the port stays 443.
            if (analyticsEndpoint != null) {
                analyticsHost = (String) analyticsEndpoint.data;
                analyticsScheme = (String) analyticsEndpoint.extra;
                analyticsPort = analyticsEndpoint.count;
            }
        }
        // A null api origin gives a null host and scheme and port 443, which makes isComplete
        // false.
        String apiHost = null;
        if (api != null) {
            apiHost = (String) api.data;
        }
        String apiScheme = null;
        if (api != null) {
            apiScheme = (String) api.extra;
        }
        int apiPort = 443;
        if (api != null) {
            apiPort = api.count;
        }
        String liteApiHost = null;
        if (lite != null) {
            liteApiHost = (String) lite.data;
        }
        String liteApiScheme = null;
        if (lite != null) {
            liteApiScheme = (String) lite.extra;
        }
        int litePort = 443;
        if (lite != null) {
            litePort = lite.count;
        }
        // A missing secret or xua becomes "" rather than null, and isComplete depends on this.
        String apiSecret = "";
        if (secret != null) {
            apiSecret = secret;
        }
        String xuaValue = "";
        if (xua != null) {
            xuaValue = xua;
        }
        // The namespace key is derived from the normalised environment and the parsed host, not
        // from the raw apiOrigin text.
        return new NshConfig(
                apiHost,
                apiScheme,
                apiPort,
                liteApiHost,
                liteApiScheme,
                litePort,
                apiSecret,
                xuaValue,
                environment,
                captchaUrl,
                deviceXuaEnabled,
                games,
                ads,
                nshKeyFor(environment, apiHost),
                tapdb,
                crashEnabled,
                analyticsHost,
                analyticsScheme,
                analyticsPort,
                consentVersion
        );
    }

    // Collects the lower-cased hosts named by the game's serverHost/webHost entries.
    public final Set allowedHosts() {
        // Hosts are collected in a set, so a serverHost and a webHost that name the same host
        // appear once.
        HashSet set = new HashSet();
        String[] keys = new String[]{"serverHost", "webHost"};
        int length = keys.length;
        int index;
        for (index = 0; index < length; index = index + 1) {
            String value = asString(games.get(keys[index]));
            String host = null;
            if (value != null) {
                String trimmed = value.trim();
                if (!trimmed.isEmpty()) {
                    // A value without a scheme is taken as a bare host. It is accepted only if it
                    // contains none of the four characters tested below, and it is lower-cased
                    // unchanged, port included.
                    if (!trimmed.contains("://")) {
                        if (trimmed.indexOf(47) < 0
                                && trimmed.indexOf(63) < 0
                                && trimmed.indexOf(35) < 0
                                && trimmed.indexOf(64) < 0) {
                            host = trimmed.toLowerCase(Locale.ROOT);
                        }
                    } else {
                        try {
                            URL url = new URL(trimmed);
                            if ("https".equalsIgnoreCase(url.getProtocol())
                                    && url.getHost() != null
                                    && !url.getHost().isEmpty()
                                    && url.getUserInfo() == null
                                    && url.getQuery() == null
                                    && url.getRef() == null) {
                                String path = url.getPath();
                                if (path == null || path.isEmpty()) {
                                    host = url.getHost().toLowerCase(Locale.ROOT);
                                } else {
                                    // Any path beyond a single slash rejects the entry.
                                    host = "/".equals(path) ? url.getHost().toLowerCase(Locale.ROOT) : null;
                                }
                            }
                        } catch (MalformedURLException err) {
                        }
                    }
                }
            }
            if (host != null) {
                set.add(host);
            }
        }
        // The returned set cannot be modified, and it is empty when games names neither key
        // validly.
        return Collections.unmodifiableSet(set);
    }

    public final boolean isComplete() {
        boolean valid;
        // The config counts as complete only with a parsed api host, a non-empty xua and a
        // non-empty secret. The isEmpty calls rely on fromMap never leaving these two as null.
        if (apiHost != null && !xua.isEmpty() && !apiSecret.isEmpty()) {
            valid = true;
        } else {
            valid = false;
        }
        return valid;
    }

    /**
     * Only games and ads are written back, and an empty map is left out entirely.
     */
    public final org.json.JSONObject toJson() {
        Map ads = this.ads;
        Map games = this.games;
        org.json.JSONObject root = new org.json.JSONObject();
        try {
            if (!games.isEmpty()) {
                root.put("games", new org.json.JSONObject(games));
            }
            if (!ads.isEmpty()) {
                root.put("ads", new org.json.JSONObject(ads));
            }
        } catch (org.json.JSONException err) {
        }
        // If a put throws JSONException, whatever was added before the failure is still returned.
        return root;
    }

    /**
     * Copies only the entries with String keys into a new LinkedHashMap, keeping the values as
     * they are. A non-map input yields the shared immutable empty map.
     */
    public static Map stringKeyMap(Object value) {
        if (!(value instanceof Map)) {
            return Collections.EMPTY_MAP;
        }
        Map raw = (Map) value;
        LinkedHashMap map = new LinkedHashMap();
        Iterator iterator = raw.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            if (entry.getKey() instanceof String) {
                map.put((String) entry.getKey(), entry.getValue());
            }
        }
        return map;
    }
}
