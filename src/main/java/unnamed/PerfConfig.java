package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The performance sampling settings the page sends through lite.analytics applyPerfConfig
 * (PerfConfigManager keeps them in perf_config.v1.json): sampling rates in permille and the
 * thresholds above which a measurement counts as an anomaly. The JSON keys are the field names.
 */
public final class PerfConfig {
    public final int perfStageSampling;
    public final int slowSamplePermille;
    public final int fastSamplePermille;
    public final int sampleBuckets;
    public final int value5;
    public final int slowThresholdMs;
    public final int fastThresholdMs;
    public final int maxHitchMsPerSec;
    // value5, value9 and value10 are read by no code in this tree; they are kept so a stored
    // config keeps what the page sent.
    public final int value9;
    public final int value10;

    public PerfConfig(int perfStageSampling, int slowSamplePermille, int fastSamplePermille, int sampleBuckets, int value5,
                      int slowThresholdMs, int fastThresholdMs, int maxHitchMsPerSec, int value9, int value10) {
        this.perfStageSampling = perfStageSampling;
        this.slowSamplePermille = slowSamplePermille;
        this.fastSamplePermille = fastSamplePermille;
        this.sampleBuckets = sampleBuckets;
        this.value5 = value5;
        this.slowThresholdMs = slowThresholdMs;
        this.fastThresholdMs = fastThresholdMs;
        this.maxHitchMsPerSec = maxHitchMsPerSec;
        this.value9 = value9;
        this.value10 = value10;
    }

    /** Each key missing or unreadable keeps its default; rates are held to 0..1000, times to 0..600000 ms. */
    public static PerfConfig fromJson(JSONObject json) {
        PerfConfig d = new PerfConfig(1000, 200, 200, 200, 1000, 3500, 1000, 50, 1500, 8000);
        if (json == null) {
            return d;
        }
        return new PerfConfig(
                PerfConfigManager.readClampedInt(json, 0, "perfStageSampling", 1000, d.perfStageSampling),
                PerfConfigManager.readClampedInt(json, 0, "slowSamplePermille", 1000, d.slowSamplePermille),
                PerfConfigManager.readClampedInt(json, 0, "fastSamplePermille", 1000, d.fastSamplePermille),
                PerfConfigManager.readClampedInt(json, 0, "sampleBuckets", 1000, d.sampleBuckets),
                PerfConfigManager.readClampedInt(json, 0, "value5", 600000, d.value5),
                PerfConfigManager.readClampedInt(json, 0, "slowThresholdMs", 600000, d.slowThresholdMs),
                PerfConfigManager.readClampedInt(json, 0, "fastThresholdMs", 600000, d.fastThresholdMs),
                PerfConfigManager.readClampedInt(json, 0, "maxHitchMsPerSec", 1000, d.maxHitchMsPerSec),
                PerfConfigManager.readClampedInt(json, 0, "value9", 600000, d.value9),
                PerfConfigManager.readClampedInt(json, 0, "value10", 600000, d.value10));
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("perfStageSampling", perfStageSampling);
            json.put("slowSamplePermille", slowSamplePermille);
            json.put("fastSamplePermille", fastSamplePermille);
            json.put("sampleBuckets", sampleBuckets);
            json.put("value5", value5);
            json.put("slowThresholdMs", slowThresholdMs);
            json.put("fastThresholdMs", fastThresholdMs);
            json.put("maxHitchMsPerSec", maxHitchMsPerSec);
            json.put("value9", value9);
            json.put("value10", value10);
        } catch (JSONException e) {
            // Only non-finite doubles fail; these are ints.
        }
        return json;
    }
}
