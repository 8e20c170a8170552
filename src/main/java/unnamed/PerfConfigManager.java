/*
 * Holds one process-wide performance-sampling config and decides whether a measurement is sampled.
 * The config starts from built-in defaults, is loaded from perf_config.v1.json by loadConfigFrom,
 * and is replaced by updateConfig, which first writes it to that directory when one is set. The
 * lock serializes changes to configFile, configLoaded and config; config is volatile, so getConfig
 * and the sampling methods read it without locking. Sampling hashes a seed key into one of 1000
 * buckets and compares the bucket with a permille rate.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public final class PerfConfigManager {
    public static final PerfConfigManager instance = new PerfConfigManager();
    public File configFile;
    public boolean configLoaded;
    public final Object lock = new Object();
    public volatile PerfConfig config = new PerfConfig(1000, 200, 200, 200, 1000, 3500, 1000, 50, 1500, 8000);

    public static PerfConfigManager getInstance() {
        return instance;
    }

    // Writes to a temporary file first and renames it, so the config file is replaced atomically.
    public static boolean writeConfigFile(File dir, PerfConfig config) {
        // mkdirs can fail when the directory appeared in the meantime, so isDirectory is checked
        // again.
        if (!dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory()) {
            return false;
        }
        File file = new File(dir, "perf_config.v1.json");
        File tmpFile = new File(dir, "perf_config.v1.json.tmp");
        byte[] bytes = config.toJson().toString().getBytes(StandardCharsets.UTF_8);
        try {
            try (FileOutputStream fileOutputStream = new FileOutputStream(tmpFile, false)) {
                fileOutputStream.write(bytes);
                fileOutputStream.flush();
                // Syncs before the rename so the published file holds fully written content.
                fileOutputStream.getFD().sync();
            }
            if (tmpFile.renameTo(file)) {
                return true;
            }
            tmpFile.delete();
            return false;
        } catch (IOException | RuntimeException e) {
            tmpFile.delete();
            return false;
        }
    }

    /**
     * Assumes min <= max; clamp(1200, 0, 1000) is 1000.
     */
    public static int clamp(int v, int min, int max) {
        if (v < min) {
            return min;
        }
        return v > max ? max : v;
    }

    /**
     * Reads key from source and bounds it to [min, max], else returns defaultValue: Integers are
     * clamped, Longs outside int range saturate to min or max, and other numbers count only when
     * finite and whole (250.0 gives 250, 250.5 gives the default); a missing key or a string such
     * as "250" also gives the default.
     */
    public static int readClampedInt(JSONObject source, int min, String key, int max, int defaultValue) {
        Object value = source.opt(key);
        if (value instanceof Integer) {
            return clamp(((Integer) value).intValue(), min, max);
        }
        if (value instanceof Long) {
            long longValue = ((Long) value).longValue();
            return longValue < -2147483648L ? min : longValue > 2147483647L ? max : clamp((int) longValue, min, max);
        }
        if (value instanceof Number) {
            boolean isBoolean = value instanceof Boolean;
            if (!isBoolean) {
                double doubleValue = ((Number) value).doubleValue();
                if (Double.isFinite(doubleValue) && doubleValue == Math.rint(doubleValue)) {
                    return doubleValue < ((double) min) ? min : doubleValue > ((double) max) ? max : (int) doubleValue;
                }
            }
        }
        return defaultValue;
    }

    public static SampleResult sampleBucket(int permilleRaw, String seedKey, boolean anomaly) {
        int permille = clamp(permilleRaw, 0, 1000);
        if (permille <= 0) {
            return null;
        }
        int bucket = -1;
        if (seedKey != null && !seedKey.isEmpty()) {
            // FNV-1a hash of the key, mapped to a bucket in [0, 1000)
            byte[] bytes = seedKey.getBytes(StandardCharsets.UTF_8);
            int hash = -2128831035;
            for (byte b : bytes) {
                hash = (hash ^ (b & 255)) * 16777619;
            }
            // Masking reads the hash as unsigned, so the remainder is never negative; one key
            // always maps to one bucket.
            bucket = (int) ((hash & 4294967295L) % 1000);
        }
        // No seed key means no sample, even for an anomaly.
        if (bucket < 0) {
            return null;
        }
        // With permille 200, bucket 150 returns unbiased with weight 200; bucket 700 returns
        // anomaly with weight 1000 if anomaly is set, and null otherwise.
        if (bucket < permille) {
            return new SampleResult("unbiased", permille);
        }
        if (anomaly) {
            return new SampleResult("anomaly", 1000);
        }
        return null;
    }

    public final JSONObject updateConfig(JSONObject jsonObj) {
        boolean persisted;
        PerfConfig parsed = PerfConfig.fromJson(jsonObj);
        synchronized (this.lock) {
            // With no directory yet, the config is kept only in memory and reported as persisted;
            // with one, it is adopted only after a successful write.
            if (this.configFile == null) {
                this.config = parsed;
                persisted = true;
            } else {
                persisted = writeConfigFile(this.configFile, parsed);
                if (persisted) {
                    this.config = parsed;
                    this.configLoaded = true;
                }
            }
        }
        // Read after the lock is released; after a failed write it is the previous config.
        PerfConfig currentConfig = this.config;
        JSONObject result = new JSONObject();
        try {
            result.put("config", currentConfig.toJson());
            result.put("persisted", persisted);
        } catch (JSONException e) {
        }
        return result;
    }

    public final void loadConfigFrom(File dir) {
        synchronized (this.lock) {
            File file = this.configFile;
            // Reload when the directory changes or nothing has been loaded yet; configFile is
            // updated either way.
            boolean reload = (file == null || !file.equals(dir)) || !this.configLoaded;
            this.configFile = dir;
            if (reload) {
                File configJson = new File(dir, "perf_config.v1.json");
                PerfConfig parsed = null;
                if (configJson.isFile()) {
                    try {
                        long length = configJson.length();
                        // Empty files, files over 4096 bytes, read errors and invalid JSON all
                        // leave the current config unchanged.
                        if (length > 0 && length <= 4096) {
                            byte[] bytes = readFileBytes(configJson);
                            if (bytes != null) {
                                parsed = PerfConfig.fromJson(new JSONObject(new String(bytes, StandardCharsets.UTF_8)));
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                if (parsed != null) {
                    this.config = parsed;
                }
                // Marked loaded even when parsing failed, so a later call with the same directory
                // does not retry.
                this.configLoaded = true;
            }
        }
    }

    public final PerfConfig getConfig() {
        return this.config;
    }

    public final SampleResult sampleSlowPath(long elapsedMs, String seedKey, boolean anomaly) {
        PerfConfig perfConfig = this.config;
        // An elapsed time above the slow threshold counts as an anomaly, so an unsampled bucket
        // still reports with weight 1000.
        return sampleBucket(perfConfig.slowSamplePermille, seedKey, anomaly || elapsedMs > perfConfig.slowThresholdMs);
    }

    public final SampleResult sampleFastPath(long elapsedMs, String seedKey, boolean anomaly) {
        PerfConfig perfConfig = this.config;
        return sampleBucket(perfConfig.fastSamplePermille, seedKey, anomaly || elapsedMs > perfConfig.fastThresholdMs);
    }

    // Reads at most 4096 bytes; returns null for empty or larger files.
    public static byte[] readFileBytes(File file) throws IOException {
        // Initial capacity is the file length bounded to 64..4096; the size cap is enforced on the
        // bytes actually read, not on the reported length.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream((int) Math.min(4096, Math.max(64L, file.length())));
        FileInputStream fileInputStream = new FileInputStream(file);
        try {
            byte[] buffer = new byte[4096];
            while (true) {
                int read = fileInputStream.read(buffer);
                if (read > 0) {
                    if (byteArrayOutputStream.size() + read > 4096) {
                        fileInputStream.close();
                        return null;
                    }
                    byteArrayOutputStream.write(buffer, 0, read);
                } else {
                    fileInputStream.close();
                    if (byteArrayOutputStream.size() == 0) {
                        return null;
                    }
                    return byteArrayOutputStream.toByteArray();
                }
            }
        } catch (Throwable th) {
            try {
                fileInputStream.close();
            } catch (Throwable closeError) {
                // A close failure is attached to the original error rather than replacing it.
                th.addSuppressed(closeError);
            }
            throw th;
        }
    }
}
