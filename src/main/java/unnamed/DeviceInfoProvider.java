/*
 * Gathers device facts into an ordered string map: OS and build fields, an emulator flag and the
 * CPU hardware name from /proc/cpuinfo. When a Context is present it also adds the Android ID,
 * total RAM, total data storage and a vendor ROM name and version. Each probe that can fail is
 * wrapped, so a failure only drops that key. read() serves the loader interface and picks between
 * two DeviceInfoUtils lookups by classId.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.LinkedHashMap;
import java.util.Locale;

public final class DeviceInfoProvider implements com.tapsdk.tapad.internal.runtime.TaskDispatcher.Loader {
    public final int classId;

    /**
     * May be null; buildDeviceInfo then reports only the build and cpuinfo fields.
     */
    public final Context context;

    public DeviceInfoProvider(Context context, int classId) {
        this.classId = classId;
        this.context = context;
    }

    public LinkedHashMap buildDeviceInfo() {
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        RemoteConfigCache.putIfNotEmpty("os", "ANDROID", linkedHashMap);
        RemoteConfigCache.putIfNotEmpty("sv", Build.VERSION.RELEASE, linkedHashMap);
        RemoteConfigCache.putIfNotEmpty("dv", Build.MANUFACTURER, linkedHashMap);
        String model = Build.MODEL;
        RemoteConfigCache.putIfNotEmpty("md", model, linkedHashMap);
        String[] abis = Build.SUPPORTED_ABIS;
        // SUPPORTED_ABIS is ordered by preference, so the first entry is reported as cpu. For
        // example {"arm64-v8a","armeabi-v7a"} gives cpu "arm64-v8a" and supported_abis
        // "arm64-v8a,armeabi-v7a".
        if (abis != null && abis.length > 0) {
            RemoteConfigCache.putIfNotEmpty("cpu", abis[0], linkedHashMap);
            RemoteConfigCache.putIfNotEmpty("supported_abis", TextUtils.join(",", abis), linkedHashMap);
        }
        String fingerprint = Build.FINGERPRINT;
        String hardware = Build.HARDWARE;
        // Missing build fields become empty strings, so the checks below never hit null.
        // Lower-casing with Locale.ROOT keeps the matches independent of the device locale.
        String lowerFingerprint = fingerprint != null ? fingerprint.toLowerCase(Locale.ROOT) : "";
        String lowerModel = model != null ? model.toLowerCase(Locale.ROOT) : "";
        String lowerHardware = hardware != null ? hardware.toLowerCase(Locale.ROOT) : "";
        // A single match is enough to mark an emulator: a fingerprint starting with "generic", a
        // model containing one of the listed names, or hardware exactly "goldfish" or "ranchu".
        boolean emulator = lowerFingerprint.startsWith("generic") || lowerModel.contains("sdk_gphone")
                || lowerModel.contains("emulator") || lowerModel.contains("android sdk built for")
                || "goldfish".equals(lowerHardware) || "ranchu".equals(lowerHardware);
        if (!emulator) {
            RemoteConfigCache.putIfNotEmpty("emulator", "0", linkedHashMap);
        } else {
            RemoteConfigCache.putIfNotEmpty("emulator", "1", linkedHashMap);
        }
        // Falls back to Build.HARDWARE when cpuinfo has no usable Hardware line or cannot be read.
        String cpuHardware = Build.HARDWARE;
        try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            try {
                int lineCount = 0;
                while (true) {
                    // Stops after 128 lines or at the first "Hardware" entry with a non-empty
                    // value; for example "Hardware\t: Qualcomm" yields "Qualcomm".
                    if (lineCount < 128) {
                        String readLine = bufferedReader.readLine();
                        if (readLine == null) {
                            break;
                        }
                        // Splits at the first colon and matches the trimmed key
                        // case-insensitively; lines without a colon are skipped.
                        int indexOf = readLine.indexOf(58);
                        if (indexOf >= 0 && "hardware".equalsIgnoreCase(readLine.substring(0, indexOf).trim())) {
                            String trim = readLine.substring(indexOf + 1).trim();
                            if (!trim.isEmpty()) {
                                cpuHardware = trim;
                                break;
                            }
                        }
                        lineCount++;
                    } else {
                        break;
                    }
                }
                bufferedReader.close();
            } catch (Throwable th) {
                try {
                    bufferedReader.close();
                } catch (Throwable closeError) {
                    th.addSuppressed(closeError);
                }
                throw th;
            }
        } catch (Exception ignored) {
        }
        RemoteConfigCache.putIfNotEmpty("hardware", cpuHardware, linkedHashMap);
        Context context = this.context;
        if (context != null) {
            try {
                RemoteConfigCache.putIfNotEmpty("android_id", Settings.Secure.getString(context.getContentResolver(), "android_id"), linkedHashMap);
            } catch (RuntimeException ignored) {
            }
            try {
                ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
                if (activityManager != null) {
                    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                    activityManager.getMemoryInfo(memoryInfo);
                    long totalMem = memoryInfo.totalMem;
                    if (totalMem > 0) {
                        RemoteConfigCache.putIfNotEmpty("ram", Long.toString(totalMem), linkedHashMap);
                    }
                }
            } catch (RuntimeException ignored) {
            }
            try {
                long totalBytes = new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
                if (totalBytes > 0) {
                    RemoteConfigCache.putIfNotEmpty("rom", Long.toString(totalBytes), linkedHashMap);
                }
            } catch (RuntimeException ignored) {
            }
            // A non-empty platform version property goes straight to the harmony branch below.
            String harmonyVersion = RemoteConfigCache.readSystemProperty("hw_sc.build.platform.version");
            if (harmonyVersion.isEmpty()) {
                String osBrand = "";
                try {
                    // Reflection probe for the OS brand; where the class or method is absent the
                    // exception is swallowed and osBrand stays empty.
                    Object invoke = Class.forName("com.huawei.system.BuildEx").getMethod("getOsBrand", null).invoke(null, null);
                    if (invoke instanceof String) {
                        osBrand = (String) invoke;
                    }
                } catch (ReflectiveOperationException | RuntimeException ignored) {
                }
                if (!"harmony".equalsIgnoreCase(osBrand)) {
                    // Checked in this order, and only the first property with a non-empty value is
                    // reported. A device exposing several therefore gets the earliest listed ROM
                    // name, and the method returns at once.
                    for (String[] romProperty : new String[][]{new String[]{"emui", "ro.build.version.emui"}, new String[]{"miui", "ro.miui.ui.version.name"}, new String[]{"coloros", "ro.build.version.opporom"}, new String[]{"originos", "ro.vivo.os.version"}, new String[]{"magicui", "ro.build.version.magic"}}) {
                        String romVersion = RemoteConfigCache.readSystemProperty(romProperty[1]);
                        if (!romVersion.isEmpty()) {
                            RemoteConfigCache.putIfNotEmpty("mos", romProperty[0], linkedHashMap);
                            // "EmotionUI_" is ten characters, so for example "EmotionUI_10.1.0" is
                            // reported as "10.1.0".
                            if (romVersion.startsWith("EmotionUI_")) {
                                romVersion = romVersion.substring(10);
                            }
                            RemoteConfigCache.putIfNotEmpty("mosv", romVersion, linkedHashMap);
                            return linkedHashMap;
                        }
                    }
                    return linkedHashMap;
                }
            }
            // Reached when either the platform version or the reflected brand indicates harmony;
            // in the brand case harmonyVersion is the empty string read above.
            RemoteConfigCache.putIfNotEmpty("mos", "harmony", linkedHashMap);
            RemoteConfigCache.putIfNotEmpty("mosv", harmonyVersion, linkedHashMap);
            try {
                // A pure_mode_state of 0, or a missing setting through the default of 0, records
                // moss as "pure".
                if (Settings.Secure.getInt(context.getContentResolver(), "pure_mode_state", 0) == 0) {
                    RemoteConfigCache.putIfNotEmpty("moss", "pure", linkedHashMap);
                }
            } catch (RuntimeException ignored) {
            }
        }
        return linkedHashMap;
    }

    /**
     * classId 1 returns the device state flag, and every other value returns the Android ID.
     */
    @Override
    public Object read() {
        switch (this.classId) {
            case 1:
                return com.tapsdk.tapad.internal.runtime.DeviceInfoUtils.getDeviceStateFlag(this.context);
            default:
                return com.tapsdk.tapad.internal.runtime.DeviceInfoUtils.getAndroidId(this.context);
        }
    }
}
