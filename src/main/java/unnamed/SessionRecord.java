/*
 * Immutable record of one app session's state, converted to and from JSON. The constructor
 * normalises its inputs, and fromJson always goes through it. toJson leaves out fields that hold
 * no value: a null booth, an absent or empty native build, or an out-of-range rssKb. fromJson
 * supplies defaults for missing keys instead of failing.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class SessionRecord {
    public final String sessionId;
    public final String consentId;
    public final boolean foreground;
    public final boolean cleanExit;
    public final boolean crashed;
    public final String appVersion;
    public final String appBuild;
    public final String pageBuild;
    public final String lastBooth;
    public final int pid;
    public final String osVersion;
    public final JSONObject nativeBuild;
    public final long updatedAtMs;
    public final long watermarkExitTs;
    public final long rssKb;

    public SessionRecord(int pid, String sessionId, String consentId, boolean foreground, boolean cleanExit, boolean crashed, String appVersion, String appBuild, String pageBuild, String lastBooth, String osVersion, JSONObject nativeBuild, long updatedAtMs, long watermarkExitTs, long rssKb) {
        this.pid = pid;
        // Null strings become empty, so readers need no null checks. lastBooth instead goes
        // through ExitRecordUtils.sanitizeBooth.
        this.sessionId = sessionId != null ? sessionId : "";
        this.consentId = consentId != null ? consentId : "";
        this.foreground = foreground;
        this.cleanExit = cleanExit;
        this.crashed = crashed;
        this.appVersion = appVersion != null ? appVersion : "";
        this.appBuild = appBuild != null ? appBuild : "";
        this.pageBuild = pageBuild != null ? pageBuild : "";
        this.lastBooth = ExitRecordUtils.sanitizeBooth(lastBooth);
        this.osVersion = osVersion != null ? osVersion : "";
        this.nativeBuild = nativeBuild;
        // Negative timestamps are clamped to 0.
        this.updatedAtMs = Math.max(0L, updatedAtMs);
        this.watermarkExitTs = Math.max(0L, watermarkExitTs);
        // rssKb is kept only in 1..67108864. Anything else, including the fromJson default of -1,
        // becomes -1.
        this.rssKb = (rssKb <= 0 || rssKb > 67108864) ? -1L : rssKb;
    }

    /**
     * Returns null for null input. lastBooth defaults to null rather than an empty string and is
     * passed to sanitizeBooth as is.
     */
    public static SessionRecord fromJson(JSONObject jSONObject) {
        if (jSONObject == null) {
            return null;
        }
        return new SessionRecord(jSONObject.optInt("pid", 0), jSONObject.optString("sessionId", ""), jSONObject.optString("consentId", ""), jSONObject.optBoolean("foreground", false), jSONObject.optBoolean("cleanExit", false), jSONObject.optBoolean("crashed", false), jSONObject.optString("appVersion", ""), jSONObject.optString("appBuild", ""), jSONObject.optString("pageBuild", ""), jSONObject.optString("lastBooth", null), jSONObject.optString("osVersion", ""), jSONObject.optJSONObject("nativeBuild"), jSONObject.optLong("updatedAtMs", 0L), jSONObject.optLong("watermarkExitTs", 0L), jSONObject.optLong("rssKb", -1L));
    }

    public final JSONObject toJson() {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("pid", this.pid);
            jSONObject.put("sessionId", this.sessionId);
            jSONObject.put("consentId", this.consentId);
            jSONObject.put("foreground", this.foreground);
            jSONObject.put("cleanExit", this.cleanExit);
            jSONObject.put("crashed", this.crashed);
            jSONObject.put("appVersion", this.appVersion);
            jSONObject.put("appBuild", this.appBuild);
            jSONObject.put("pageBuild", this.pageBuild);
            String booth = this.lastBooth;
            // lastBooth holds whatever sanitizeBooth returned and may be null, in which case the
            // key is omitted.
            if (booth != null) {
                jSONObject.put("lastBooth", booth);
            }
            jSONObject.put("osVersion", this.osVersion);
            // An absent or empty nativeBuild is left out, and fromJson then reads it back as null.
            if (this.nativeBuild != null && this.nativeBuild.length() > 0) {
                jSONObject.put("nativeBuild", this.nativeBuild);
            }
            jSONObject.put("updatedAtMs", this.updatedAtMs);
            jSONObject.put("watermarkExitTs", this.watermarkExitTs);
            long rss = this.rssKb;
            // Mirrors the constructor's range check. The -1 marker is never written, and fromJson
            // restores it through its default.
            if (rss > 0 && rss <= 67108864) {
                jSONObject.put("rssKb", rss);
            }
            return jSONObject;
        } catch (JSONException e) {
            // a partly filled object is still returned
            return jSONObject;
        }
    }
}
