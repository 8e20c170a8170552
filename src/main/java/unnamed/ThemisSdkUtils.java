/*
 * Static helpers that share a few static fields. enableDebugLogIfDebuggable sets the flag that
 * gates logInfo and logError. addCustomField caches the Themis class for later reflective calls,
 * and clearCustomFieldsByJson sends each key through it. writePageMeta checks its inputs with
 * hasLineBreak and isProductPackageName before it writes anything. isEmulator adds up points from
 * system properties, sensors, installed packages and hardware features. getBootTimestamp stores a
 * boot time in shared preferences so it stays the same across calls.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.taptap.lite.host.AppHost;
import com.tds.themis.Themis;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

/**
 * Static helpers merged into one class: the Themis crash reporter's custom fields and debug log,
 * coroutine scopes, the heartbeat client, device checks. Its copies of library code (OkHttp,
 * media3, kotlinx-coroutines and Kotlin stdlib internals) are left out; their callers are copies
 * of those libraries, and the scope helpers call kotlinx-coroutines itself.
 */
public abstract class ThemisSdkUtils {

    /**
     * Set on the first addCustomField call that gets past the class lookup and reused after that;
     * volatile so other threads see the cached class.
     */
    public static volatile Class themisClassRef;
    public static String themisVersion;
    public static AudioManager audioManager;

    public static Class themisClass;
    public static Class themisClassAlt;
    public static Boolean themisFlag;

    /**
     * Only enableDebugLogIfDebuggable sets this, and only to true; nothing shown clears it.
     */
    public static boolean debugLogEnabled;

    // Writes the page metadata through a temporary file that is renamed into place.
    public static void writePageMeta(File directory, File file, String packageName, long stamp) {
        String path = file.getPath();
        long lastModified = file.lastModified();
        long length = file.length();
        // The record is newline-separated, so a line break in the path would shift its fields;
        // unknown timestamps, empty files and a non-positive stamp also stop the write before any
        // file is touched.
        if (lastModified <= 0 || length <= 0 || stamp <= 0 || hasLineBreak("nsh/product.nshpkg") || hasLineBreak(path)) return;
        if (!isProductPackageName(packageName)) return;
        StringBuilder sb = MiscUtils.buildLongString(lastModified, "1\n", "\n");
        sb.append(length);
        MiscUtils.appendLongPair(sb, "\n", stamp, "\n");
        String out = CodeUtils.appendThree(sb, packageName, "\nnsh/product.nshpkg\n", path);
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        // Records over 4096 bytes are dropped silently rather than cut short.
        if (bytes.length > 4096) return;
        File finalDest = new File(directory, "page-meta.v1");
        File temp = null;
        try {
            // The temporary file goes in the target directory so the later rename stays on one
            // file system.
            temp = File.createTempFile("page-meta-", ".tmp", directory);
            try (FileOutputStream output = new FileOutputStream(temp)) {
                output.write(bytes);
            }
            if (temp.renameTo(finalDest)) return;
            // If renaming onto an existing file fails, the old file is deleted and the rename is
            // tried once more; when that fails too, the temporary file is removed so no partial
            // copy remains.
            if (finalDest.delete()) {
                if (temp.renameTo(finalDest)) return;
            }
            temp.delete();
        } catch (IOException ignored) {
            if (temp != null) temp.delete();
        }
    }

    public static final CoroutineScope wrapWithScope(CoroutineContext context) {
        // A context without a job gets one added, so the returned scope always has one.
        return CoroutineScopeKt.CoroutineScope(context);
    }

    public static final CoroutineScope createMainScope() {
        // A supervisor job keeps one failed task from cancelling the others. The dispatcher is the
        // main one (MainScope): callers build and show dialogs in it.
        return CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getMain()));
    }

    public static void addCustomField(String key, String value) {
        // An empty value is allowed on purpose, since clearCustomFieldsByJson clears fields by
        // sending "".
        if (TextUtils.isEmpty(key) || value == null) return;
        try {
            if (themisClassRef == null) {
                // Reading a static field initializes the SDK class
                Themis instance = Themis.instance;
                themisClassRef = Themis.class;
            }
            // addCustomField is looked up again on every call and invoked with a null receiver, so
            // it must be static; any failure, including a missing method, is caught and only
            // logged.
            themisClassRef.getMethod("addCustomField", String.class, String.class)
                    .invoke(null, key, value);
            CommonUtils3.logInfo("invoke themis sdk [addCustomField] success : " + key);
        } catch (Exception e) {
            CommonUtils3.logInfo("invoke themis sdk [addCustomField] fail " + e.getMessage());
        }
    }

    public static void clearCustomFieldsByJson(JSONObject json) {
        if (json == null) return;
        try {
            // Only the keys are read; the JSON values are ignored.
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                addCustomField(keys.next(), "");
            }
        } catch (Exception e) {
            CommonUtils3.logInfo("clearCustomFieldByJson fail error = " + e.getMessage());
        }
    }

    public static void cancelScope(CoroutineScope scope) {
        // Throws when the scope has no job. Scopes built by wrapWithScope always have one.
        CoroutineScopeKt.cancel(scope, null);
    }

    public static boolean hasLineBreak(String str) {
        // A null string counts as containing a break, so callers treat null as invalid; for
        // example "a\rb" returns true.
        return str == null || str.indexOf('\n') >= 0 || str.indexOf('\r') >= 0;
    }

    public static HeartbeatClient createHeartbeatClient(Context context, AnalyticsClient ref, AppHost host) {
        // A missing host does not stop the build; only a missing context or client returns null.
        if (context == null || ref == null) return null;
        File baseDir = context.getFilesDir();
        File heartbeatDir = new File(baseDir, "heartbeat");
        // A client whose key matches the default for its config and environment writes straight
        // into "heartbeat"; any other pair gets its own subdirectory, so their files stay apart.
        if (!ref.baseKey.equals(AnalyticsClient.buildKey(ref.config, ref.environment))) {
            String subDir = ref.buildCacheFileName(ref.config, ref.environment);
            heartbeatDir = new File(heartbeatDir, subDir);
        }
        HeartbeatTransport transport;
        if (host == null) {
            // Without a host, the transport is built from a failed status, so heartbeats have
            // nowhere to be delivered.
            StatusResult status = new StatusResult(false, "no accepted heartbeat transport");
            transport = new MultiCallback(status, 21);
        } else {
            // The host's heartbeat sender (HostBridge2) with the device identity the snapshots carry.
            transport = new HostBridge2(new IdentityStore(() -> ref.buildContext().userId), host, true);
        }
        IdentityBridge factory = new IdentityBridge(ref);
        String sdkVersion = SdkInfo.version;
        Clock clock = new Clock();
        // Uses elapsedRealtime, which counts from boot and does not jump when the wall clock
        // changes.
        clock.startedAt = SystemClock.elapsedRealtime();
        return new HeartbeatClient(factory, sdkVersion, heartbeatDir, clock, transport);
    }

    public static boolean isEmulator(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }
        // Each probe yields state 0 (no value), 1 (emulator marker found) or 2 (no marker)
        String hardware = Checks.getSystemProperty("ro.hardware");
        DetectionResult hardwareResult;
        if (hardware == null) {
            hardwareResult = new DetectionResult(0);
        } else {
            int level;
            // The hardware value must equal a listed name exactly, while the later probes match
            // substrings.
            switch (hardware.toLowerCase(Locale.US)) {
                case "cancro":
                case "vbox86":
                case "nox":
                case "ttvm":
                case "vbox":
                case "intel":
                case "android_x86":
                    level = 1;
                    break;
                default:
                    level = 2;
                    break;
            }
            hardwareResult = new DetectionResult(level);
        }
        // A missing hardware value starts the count at 1. Any probe that finds a marker returns
        // true at once and skips every later check.
        int scoreCounter;
        if (hardwareResult.state == 0) {
            scoreCounter = 1;
        } else if (hardwareResult.state == 1) {
            return true;
        } else {
            scoreCounter = 0;
        }

        String flavor = Checks.getSystemProperty("ro.build.flavor");
        DetectionResult flavorResult;
        if (flavor == null) {
            flavorResult = new DetectionResult(0);
        } else {
            String lower2 = flavor.toLowerCase(Locale.US);
            flavorResult = new DetectionResult(lower2.contains("vbox") || lower2.contains("sdk_gphone") ? 1 : 2);
        }
        if (flavorResult.state == 0) {
            scoreCounter++;
        } else if (flavorResult.state == 1) {
            return true;
        }

        String model = Checks.getSystemProperty("ro.product.model");
        DetectionResult modelResult;
        if (model == null) {
            modelResult = new DetectionResult(0);
        } else {
            String lower3 = model.toLowerCase(Locale.US);
            modelResult = new DetectionResult(lower3.contains("google_sdk") || lower3.contains("emulator")
                    || lower3.contains("android sdk built for x86") ? 1 : 2);
        }
        if (modelResult.state == 0) {
            scoreCounter++;
        } else if (modelResult.state == 1) {
            return true;
        }

        String mfr = Checks.getSystemProperty("ro.product.manufacturer");
        DetectionResult mfrResult;
        if (mfr == null) {
            mfrResult = new DetectionResult(0);
        } else {
            String lower4 = mfr.toLowerCase(Locale.US);
            mfrResult = new DetectionResult(lower4.contains("genymotion") || lower4.contains("netease") ? 1 : 2);
        }
        if (mfrResult.state == 0) {
            scoreCounter++;
        } else if (mfrResult.state == 1) {
            return true;
        }

        String board = Checks.getSystemProperty("ro.product.board");
        DetectionResult boardResult;
        if (board == null) {
            boardResult = new DetectionResult(0);
        } else {
            String lower5 = board.toLowerCase(Locale.US);
            boardResult = new DetectionResult(lower5.contains("android") || lower5.contains("goldfish") ? 1 : 2);
        }
        if (boardResult.state == 0) {
            scoreCounter++;
        } else if (boardResult.state == 1) {
            return true;
        }

        String platform = Checks.getSystemProperty("ro.board.platform");
        DetectionResult platformResult;
        if (platform == null) {
            platformResult = new DetectionResult(0);
        } else {
            platformResult = new DetectionResult(platform.toLowerCase(Locale.US).contains("android") ? 1 : 2);
        }
        if (platformResult.state == 0) {
            scoreCounter++;
        } else if (platformResult.state == 1) {
            return true;
        }

        String baseband = Checks.getSystemProperty("gsm.version.baseband");
        DetectionResult basebandResult;
        if (baseband == null) {
            basebandResult = new DetectionResult(0);
        } else {
            // Unlike the other probes, the baseband check is case-sensitive, and a missing value
            // adds two points.
            basebandResult = new DetectionResult(baseband.contains("1.0.0.0") ? 1 : 2);
        }
        if (basebandResult.state == 0) {
            scoreCounter += 2;
        } else if (basebandResult.state == 1) {
            return true;
        }

        SensorManager sm = (SensorManager) context.getSystemService("sensor");
        // Type -1 lists all sensors; seven or fewer adds a point.
        if (sm.getSensorList(-1).size() <= 7) scoreCounter++;

        String packages = ResourceUtils2.execShell("pm list package -3");
        // Splitting keeps the leading empty piece: "package:a\npackage:b" gives ["", "a\n", "b"],
        // a count of 3. So a count of five or less means at most four listed packages. Empty or
        // null output counts as 0.
        int packageCount = TextUtils.isEmpty(packages) ? 0 : packages.split("package:").length;
        if (packageCount <= 5) scoreCounter++;

        if (!context.getPackageManager().hasSystemFeature("android.hardware.camera.flash")) scoreCounter++;
        if (!context.getPackageManager().hasSystemFeature("android.hardware.camera.any")) scoreCounter++;
        if (!context.getPackageManager().hasSystemFeature("android.hardware.bluetooth")) scoreCounter++;

        SensorManager sm2 = (SensorManager) context.getSystemService("sensor");
        // In the Android Sensor constants, type 5 is the light sensor, so the point is added when
        // there is no light sensor.
        boolean hasMag = sm2.getDefaultSensor(5) != null;
        if (!hasMag) scoreCounter++;

        // Only whether the command returned anything is checked; the cgroup text itself is not
        // inspected.
        DetectionResult cgroupResult = ResourceUtils2.execShell("cat /proc/self/cgroup") == null
                ? new DetectionResult(0) : new DetectionResult(2);
        if (cgroupResult.state == 0) scoreCounter++;

        // With no markers, four or more points are needed. For example, a missing baseband (2)
        // plus no flash (1) and no bluetooth (1) makes 4, which returns true. The highest possible
        // score is 15.
        return scoreCounter > 3;
    }

    public static long getBootTimestamp(Context context) {
        if (context == null) return 0;
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + "_tapdb_boot_timestamp", Context.MODE_PRIVATE);
        long lastBoot = prefs != null ? prefs.getLong("last_boot_timestamp", 0) : 0;
        // Wall-clock time minus uptime gives the boot moment. It drifts by a few milliseconds
        // between calls because the two clocks are read at different instants.
        long currentBoot = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        long diff = currentBoot - lastBoot;
        // A stored value less than a second older than the new estimate is returned unchanged, so
        // calls within one boot agree. For example, stored 1000000 and estimate 1000400 give a
        // difference of 400, so 1000000 is returned. After a reboot the difference is large, or
        // zero or negative, so the new estimate is saved and returned.
        if (diff < 1000L && diff > 0) return lastBoot;
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("last_boot_timestamp", currentBoot);
            editor.apply();
        }
        return currentBoot;
    }

    public static void logError(String message) {
        if (debugLogEnabled) Log.e("Themis.java", message);
    }

    public static void enableDebugLogIfDebuggable(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        // The context must not be null. The flag is raised only for debuggable builds.
        if (info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            debugLogEnabled = true;
        }
    }

    public static final boolean isScopeActive(CoroutineScope scope) {
        return CoroutineScopeKt.isActive(scope);
    }

    // Accepts names of the form product-<digits>-<digits>.nshpkg
    public static boolean isProductPackageName(String str) {
        if (str == null || !str.startsWith("product-") || !str.endsWith(".nshpkg")) return false;
        // The search starts at index 8, right after "product-", so the dash found is the one that
        // ends the first digit run.
        int dashIndex = str.indexOf('-', 8);
        // Seven characters are taken off the end, so endIndex is where ".nshpkg" begins.
        int endIndex = str.length() - 7;
        // These tests reject an empty first digit run and a dash that leaves no room for the
        // second run. For example, "product--3.nshpkg" fails here, and so does "product-.nshpkg",
        // where the search finds no dash and returns -1.
        if (dashIndex <= 8 || dashIndex >= endIndex - 1 || 8 >= dashIndex) return false;
        for (int i = 8; i < dashIndex; i++) {
            char c = str.charAt(i);
            if (c < '0' || c > '9') return false;
        }
        int start = dashIndex + 1;
        if (start >= endIndex) return false;
        // A further dash falls in this run and is rejected. For example, "product-12-3.nshpkg"
        // (endIndex 12, dash at 10) passes, but "product-1-2-3.nshpkg" fails.
        for (int i = start; i < endIndex; i++) {
            char c = str.charAt(i);
            if (c < '0' || c > '9') return false;
        }
        return true;
    }

    public static void logInfo(String message) {
        if (debugLogEnabled) Log.i("Themis.java", message);
    }
}
