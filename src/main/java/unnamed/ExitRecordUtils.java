package unnamed;

import java.util.Iterator;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Field rules of the abnormal-exit ledger and its reports: which texts, booths and build records
 * may be stored or sent, and the key that tells one build from another.
 */
public final class ExitRecordUtils {
    /**
     * A reason subcode is reported only when the whole string is a short token.
     */
    public static final Pattern SUBCODE_PATTERN = Pattern.compile("[A-Za-z0-9_.:-]{1,64}");
    /**
     * A booth (the page's scene name) is a short identifier; anything else is not stored.
     */
    public static final Pattern BOOTH_PATTERN = Pattern.compile("[A-Za-z0-9_.:/-]{1,64}");

    private ExitRecordUtils() {
    }

    /**
     * The native part of the build record: every field except the page builds, which the ledger
     * keeps on their own. An empty result gives null.
     */
    public static JSONObject extractNativeBuild(JSONObject buildInfo) {
        if (buildInfo == null || buildInfo.length() == 0) {
            return null;
        }
        JSONObject result = new JSONObject();
        Iterator<String> keys = buildInfo.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if ("bundled_page_build".equals(key) || "active_page_build".equals(key)) {
                continue;
            }
            try {
                result.put(key, buildInfo.opt(key));
            } catch (JSONException ignored) {
            }
        }
        return result.length() == 0 ? null : result;
    }

    /**
     * The ledger key of one build: version, build id and the native commits and digests. An
     * empty version or build id gives an empty key, which the collector treats as unknown.
     */
    public static String buildKey(String appVersion, String appBuild, JSONObject nativeBuild) {
        if (appVersion == null || appVersion.isEmpty() || appBuild == null || appBuild.isEmpty()) {
            return "";
        }
        StringBuilder key = new StringBuilder(appVersion).append('|').append(appBuild);
        if (nativeBuild != null) {
            key.append('|').append(nativeBuild.optString("client_commit", ""))
                    .append('|').append(nativeBuild.optString("runtime_commit", ""))
                    .append('|').append(nativeBuild.optString("runtime_artifact_sha256", ""));
        }
        return key.toString();
    }

    /**
     * Null for a missing, empty or over-long text or one holding control characters.
     */
    public static String sanitizeText(int maxLength, String text) {
        if (text == null || text.isEmpty() || text.length() > maxLength) {
            return null;
        }
        for (int i = 0; i < text.length(); i++) {
            if (Character.isISOControl(text.charAt(i))) {
                return null;
            }
        }
        return text;
    }

    /**
     * A build record is sent only when it holds at least one field.
     */
    public static boolean isReportable(JSONObject build) {
        return build != null && build.length() > 0;
    }

    public static String sanitizeBooth(String booth) {
        if (booth == null) {
            return null;
        }
        String value = booth.trim();
        return BOOTH_PATTERN.matcher(value).matches() ? value : null;
    }

}
