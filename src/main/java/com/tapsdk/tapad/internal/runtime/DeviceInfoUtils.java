/*
 * Gathers device, build, app and identifier details into JSON objects and a flat parameter map,
 * and most probes are wrapped so that a failure yields an empty string, zero or an empty object
 * instead of an exception. collectFullDeviceInfo runs collectIdentifiers first, which sets up and
 * initializes the OAID manager and stores the serial in DeviceIdStore. It then runs
 * collectRuntimeInfo, which reads that stored serial back. Finally it copies the four identifier
 * keys and the consent-dependent fields over the runtime defaults. Identifier access is gated by
 * flags from TapAdCustomController combined with RuntimeState checks. Shared static state is the
 * cached signature SHA-1 and two TaskDispatcher instances, one for the android_id lookup and one
 * for wx_installed_state.
 */
package com.tapsdk.tapad.internal.runtime;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.InstallSourceInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.tapsdk.tapad.TapAdCustomController;
import com.tapsdk.tapad.internal.oaid.OaidManager;
import com.tapsdk.tapad.internal.oaid.OaidAggregator;
import com.tapsdk.tapad.internal.oaid.OaidResult;
import com.tapsdk.tapad.internal.utils.AdnIdProvider;
import com.tapsdk.tapad.internal.utils.BrowserInfo;
import com.tapsdk.tapad.internal.utils.NetworkUtils;
import com.tapsdk.tapad.internal.utils.DeviceIdStore;
import com.tapsdk.tapad.internal.utils.DeviceIdentity;
import com.tapsdk.tapad.internal.utils.DeviceStateChecker;
import com.tapsdk.tapad.internal.utils.InstallRecord;

import java.io.File;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

import unnamed.DeviceInfoProvider;
import unnamed.MultiSourceAdapter;
import unnamed.SkipSilenceSetter;

public abstract class DeviceInfoUtils {
    /**
     * Filled by getAppSignatureSha1 under the class lock and volatile so the unlocked fast-path
     * read sees a fully published string. Null means not computed yet, while "" marks a lookup
     * that failed or found no signatures; that empty result is kept, so the digest is not retried
     * later in the process.
     */
    public static volatile String appSha1Cache;
    /**
     * Static, so every getCachedDeviceId call goes through this one dispatcher together with the
     * current RuntimeState.getKey().
     */
    public static final TaskDispatcher androidIdDispatcher = new TaskDispatcher();
    /**
     * Shared across collectFullDeviceInfo calls and used only when installed-package access is
     * enabled.
     */
    public static final TaskDispatcher wxInstalledDispatcher = new TaskDispatcher();

    /**
     * Returns android_id, serial, oaid and oaid_manufacturer. A null context, or one with no
     * application context, gives an empty object, and a failure midway keeps whatever keys were
     * already put.
     */
    public static JSONObject collectIdentifiers(TapAdCustomController tapAdCustomController, Context context) {
        Context applicationContext = context != null ? context.getApplicationContext() : null;
        JSONObject jSONObject = new JSONObject();
        if (applicationContext != null) {
            String str = "";
            String serial = str;
            boolean phoneStateAllowed;
            try {
                // A null controller or a throwing callback counts as no phone-state consent.
                phoneStateAllowed = tapAdCustomController != null && tapAdCustomController.isCanUsePhoneState();
            } catch (Throwable ignored) {
                phoneStateAllowed = false;
            }
            try {
                Context applicationContext2 = applicationContext.getApplicationContext();
                String androidId;
                if (applicationContext2 == null) {
                    androidId = str;
                } else {
                    boolean phoneStateEnabled;
                    try {
                        phoneStateEnabled = tapAdCustomController != null && tapAdCustomController.isCanUsePhoneState();
                    } catch (Throwable ignored) {
                        phoneStateEnabled = false;
                    }
                    // The OAID manager is told the phone-state consent before initOaid runs, so
                    // initialization sees the current setting.
                    OaidManager.instance.setOaidEnabled(phoneStateEnabled);
                    try {
                        OaidManager.instance.initOaid(tapAdCustomController, applicationContext2);
                    } catch (Throwable ignored) {
                    }
                    boolean androidIdAllowed = false;
                    try {
                        androidIdAllowed = RuntimeState.isAllowed(tapAdCustomController != null && tapAdCustomController.isCanUseAndroidId());
                    } catch (Throwable ignored) {
                    }
                    // Goes through the shared dispatcher rather than reading Settings directly;
                    // see getCachedDeviceId.
                    androidId = getCachedDeviceId(applicationContext2, androidIdAllowed);
                }
                JSONObject put = jSONObject.put("android_id", androidId);
                if (hasPhoneStatePermission(applicationContext, phoneStateAllowed)) {
                    try {
                        // Build.getSerial is used from API 26 and the static Build.SERIAL before
                        // that; any exception, such as a denied permission, leaves serial empty.
                        String valueOrDefault = valueOrDefault(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Build.getSerial() : Build.SERIAL, "");
                        // Empty values and the placeholder "unknown" in any case are dropped, so
                        // only a real serial reaches DeviceIdStore, where collectRuntimeInfo reads
                        // it back.
                        if (!valueOrDefault.isEmpty() && !"unknown".equalsIgnoreCase(valueOrDefault)) {
                            DeviceIdStore.getInstance(applicationContext).saveSerial(valueOrDefault);
                            serial = valueOrDefault;
                        }
                    } catch (Throwable ignored) {
                    }
                }
                // The OAID values are read after initOaid above, so even the first call in a
                // process queries an initialized manager.
                put.put("serial", serial).put("oaid", getOaid()).put("oaid_manufacturer", getOaidManufacturer());
            } catch (Throwable ignored) {
            }
        }
        return jSONObject;
    }

    /**
     * Collects static hardware, build and app facts. The two size arrays are read before the try
     * so their own zero fallbacks apply, and any failure while building returns an empty object
     * rather than a partial one.
     */
    public static JSONObject collectDeviceInfo(Context context) {
        Context applicationContext = context != null ? context.getApplicationContext() : null;
        if (applicationContext == null) {
            return new JSONObject();
        }
        long[] diskSizes = getDiskSizes();
        long[] memorySizes = getMemorySizes(applicationContext);
        try {
            String updateMarkValue;
            int availableProcessors;
            String model = valueOrDefault(Build.MODEL, "");
            String brand = valueOrDefault(Build.MANUFACTURER, "");
            // Model and brand are cut to 40 characters, so a 52-character model keeps its first
            // 40. os_type is fixed at 1, and supported_abis is the array rendered as "[a, b]".
            JSONObject put = new JSONObject().put("model", model.length() > 40 ? model.substring(0, 40) : model).put("brand", brand.length() > 40 ? brand.substring(0, 40) : brand).put("os_type", 1).put("os_version", valueOrDefault(Build.VERSION.RELEASE, "unknown")).put("fingerprint", valueOrDefault(Build.FINGERPRINT, "")).put("product", valueOrDefault(Build.PRODUCT, "")).put("manufacturer", valueOrDefault(Build.MANUFACTURER, "")).put("device_name", valueOrDefault(Build.DEVICE, "")).put("hardware", valueOrDefault(Build.HARDWARE, "")).put("board", valueOrDefault(Build.BOARD, "")).put("supported_abis", Arrays.toString(Build.SUPPORTED_ABIS)).put("build_time", Build.TIME);
            long currentTimeMillis = System.currentTimeMillis();
            long elapsedRealtime = SystemClock.elapsedRealtime();
            // Approximate boot time as wall clock minus uptime
            JSONObject put2 = put.put("boot_mark", (elapsedRealtime < 0 || currentTimeMillis <= elapsedRealtime) ? "" : String.valueOf(currentTimeMillis - elapsedRealtime));
            try {
                long lastModified = new File("/system/build.prop").lastModified();
                // File.lastModified returns 0 when the file is missing or unreadable, so 0 falls
                // back to Build.TIME, and a non-positive Build.TIME gives "".
                updateMarkValue = lastModified > 0 ? String.valueOf(lastModified) : Build.TIME > 0 ? String.valueOf(Build.TIME) : "";
            } catch (SecurityException unused) {
                updateMarkValue = Build.TIME > 0 ? String.valueOf(Build.TIME) : "";
            }
            JSONObject put3 = put2.put("update_mark", updateMarkValue).put("android_api_version", Build.VERSION.SDK_INT);
            try {
                File[] listFiles = new File("/sys/devices/system/cpu/").listFiles(new CpuFileFilter());
                // Counts the entries under the CPU sysfs directory that CpuFileFilter accepts; a
                // null or empty listing, or an exception, falls back to the runtime's processor
                // count.
                availableProcessors = listFiles == null || listFiles.length == 0 ? Runtime.getRuntime().availableProcessors() : listFiles.length;
            } catch (Throwable unused2) {
                availableProcessors = Runtime.getRuntime().availableProcessors();
            }
            // Index 1 of getDiskSizes is total disk bytes, but index 0 of getMemorySizes is total
            // memory, because the two arrays order available and total the other way round.
            // runtime_environment is 1 only when the system property flag_running_in_sandbox
            // exists.
            return put3.put("cpu_count", availableProcessors).put("system_disk_size", diskSizes[1]).put("system_memory_size", memorySizes[0]).put("package_name", getPackageName(applicationContext)).put("app_version", getAppVersionName(applicationContext)).put("app_sha1", getAppSignatureSha1(applicationContext)).put("process_name", getProcessName(applicationContext)).put("runtime_environment", System.getProperties().get("flag_running_in_sandbox") != null ? 1 : 0).put("sdk_version_code", 50304005).put("sdk_version_name", valueOrDefault("5.3.4.5", ""));
        } catch (Throwable unused4) {
            return new JSONObject();
        }
    }

    /**
     * Stays "" unless RuntimeState.isOaidAllowed() holds; otherwise it is the manufacturer from
     * the manager's gmsSource, with null or exceptions mapped to "".
     */
    public static String getOaidManufacturer() {
        String str = "";
        try {
            OaidAggregator oaidManager = OaidManager.instance;
            str = valueOrDefault(!RuntimeState.isOaidAllowed() ? "" : oaidManager.gmsSource.getManufacturer(), "");
        } catch (Throwable unused) {
        }
        return str;
    }

    /**
     * Any exception during the checks gives false.
     */
    public static boolean isTablet(Context context) {
        try {
            // The low four bits of screenLayout hold the size class, and large or extra-large (3
            // or more) counts as a tablet without looking at density.
            if ((context.getResources().getConfiguration().screenLayout & 15) >= 3) {
                return true;
            }
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            float xdpi = displayMetrics.xdpi;
            // Zero or negative densities would make the inch sizes meaningless, so they answer
            // false.
            if (xdpi <= 0.0f || displayMetrics.ydpi <= 0.0f) {
                return false;
            }
            // Example: 1200 px at 200 xdpi is 6 in, and 1920 px at 200 ydpi is 9.6 in. The
            // diagonal is about 11.3 in, which is at least 7, so true.
            double widthInches = displayMetrics.widthPixels / xdpi;
            double heightInches = displayMetrics.heightPixels / displayMetrics.ydpi;
            // Screen diagonal in inches
            return Math.sqrt((widthInches * widthInches) + (heightInches * heightInches)) >= 7.0d;
        } catch (Throwable unused) {
            return false;
        }
    }

    /**
     * Maps DeviceStateChecker's result to 1 or 0, and an exception also yields 0.
     */
    public static Integer getDeviceStateFlag(Context context) {
        try {
            return DeviceStateChecker.check(context) ? 1 : 0;
        } catch (Throwable unused) {
            return 0;
        }
    }

    /**
     * Reads the Settings.Secure android_id and stores a non-empty value in DeviceIdStore only when
     * RuntimeState.isAllowed() holds. The value is returned either way, and exceptions are not
     * caught here.
     */
    public static String getAndroidId(Context context) {
        DeviceIdStore instance = DeviceIdStore.getInstance(context);
        String valueOrDefault = valueOrDefault(Settings.Secure.getString(context.getContentResolver(), "android_id"), "");
        if (!valueOrDefault.isEmpty() && RuntimeState.isAllowed()) {
            instance.saveAndroidId(valueOrDefault);
        }
        return valueOrDefault;
    }

    /**
     * Returns {total, available} memory bytes clamped at zero; a missing ActivityManager or any
     * exception gives {0, 0}.
     */
    public static long[] getMemorySizes(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager == null) {
                return new long[]{0, 0};
            }
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            return new long[]{Math.max(0L, memoryInfo.totalMem), Math.max(0, memoryInfo.availMem)};
        } catch (Throwable unused) {
            return new long[]{0, 0};
        }
    }

    public static String getPackageName(Context context) {
        try {
            return valueOrDefault(context.getPackageName(), "");
        } catch (Throwable unused) {
            return "";
        }
    }

    /**
     * On API 28+ it returns Application.getProcessName directly, even if empty. Older versions
     * scan running processes for this pid. If the scan finds nothing or throws, the application
     * info's processName is used, and a null context gives "".
     */
    public static String getProcessName(Context context) {
        if (context != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    return valueOrDefault(Application.getProcessName(), "");
                }
                int myPid = android.os.Process.myPid();
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager == null ? null : activityManager.getRunningAppProcesses();
                if (runningAppProcesses != null) {
                    for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
                        if (runningAppProcessInfo != null && runningAppProcessInfo.pid == myPid) {
                            return valueOrDefault(runningAppProcessInfo.processName, "");
                        }
                    }
                }
            } catch (Throwable unused2) {
            }
            try {
                return valueOrDefault(context.getApplicationInfo().processName, "");
            } catch (Throwable unused3) {
                return "";
            }
        }
        return "";
    }

    /**
     * First asks the reflectively loaded profile class for the current profile and reads "openid"
     * from its JSON string. A missing class, a null profile or non-string JSON leave the result
     * empty.
     */
    public static String getTapOpenId(Context context) {
        String openId;
        String sdkOpenId = "";
        try {
            Class<?> cls = Class.forName("com.taptap.sdk.Profile");
            Method getCurrentProfile = cls.getDeclaredMethod("getCurrentProfile", new Class[0]);
            getCurrentProfile.setAccessible(true);
            Object profile = getCurrentProfile.invoke(null, new Object[0]);
            String profileOpenId = "";
            if (profile != null) {
                Method toJsonString = cls.getDeclaredMethod("toJsonString", new Class[0]);
                toJsonString.setAccessible(true);
                Object profileJson = toJsonString.invoke(profile, new Object[0]);
                profileOpenId = "";
                if (profileJson instanceof String) {
                    profileOpenId = valueOrDefault(new JSONObject((String) profileJson).optString("openid", ""), "");
                }
            }
            sdkOpenId = profileOpenId;
        } catch (Throwable unused) {
        }
        openId = sdkOpenId;
        if (sdkOpenId.isEmpty()) {
            // Fall back to the account cached by the TapTap SDK
            try {
                // An absent preference yields "", which makes the JSONObject constructor throw, so
                // that case also ends as "" through the catch.
                openId = valueOrDefault(new JSONObject(context.getSharedPreferences("taptap_sharepreference", Context.MODE_PRIVATE).getString("taptap_account", "")).optString("openid", ""), "");
            } catch (Throwable unused2) {
                openId = "";
            }
        }
        return openId;
    }

    /**
     * The context must be non-null, since getApplicationContext is called on it unchecked; the
     * application context is used when present.
     */
    public static HashMap getBaseParams(Context context) {
        HashMap hashMap = new HashMap<>();
        Context applicationContext = context.getApplicationContext();
        if (applicationContext != null) {
            context = applicationContext;
        }
        String processName = getProcessName(context);
        hashMap.put("sdk_version", "5.3.4.5");
        hashMap.put("sdk_version_code", 50304005);
        hashMap.put("os_type", 1);
        hashMap.put("app_package", getPackageName(context));
        hashMap.put("app_version", getAppVersionName(context));
        DeviceIdentity identity = DeviceIdentity.getInstance(context);
        // First install time is taken from the cached field, then the install record, then the
        // "fInstall" preference, and stays 0 if every source fails.
        Long cachedInstallTime = identity.firstInstallTime;
        long firstInstallTime = 0L;
        if (cachedInstallTime != null && cachedInstallTime > 0L) {
            firstInstallTime = cachedInstallTime;
        } else if (identity.context != null) {
            long recordInstallTime = 0L;
            try {
                InstallRecord installRecord = identity.readInstallRecord();
                if (installRecord != null) {
                    recordInstallTime = installRecord.firstInstallTime;
                }
            } catch (Throwable ignored) {
            }
            if (recordInstallTime > 0L) {
                firstInstallTime = recordInstallTime;
            } else {
                try {
                    SharedPreferences sharedPreferences = identity.context.getSharedPreferences("tapad_device_info", Context.MODE_PRIVATE);
                    long storedInstallTime = sharedPreferences.getLong("fInstall", 0L);
                    // A missing or non-positive preference makes initFirstInstallTime write one,
                    // and the value is read again with the current time as default if the key is
                    // still absent. The value is cached on the identity, and a positive cached
                    // value takes the first branch next time.
                    if (storedInstallTime <= 0L) {
                        identity.initFirstInstallTime();
                        storedInstallTime = sharedPreferences.getLong("fInstall", System.currentTimeMillis());
                    }
                    identity.firstInstallTime = storedInstallTime;
                    firstInstallTime = storedInstallTime;
                } catch (Throwable ignored) {
                }
            }
        }
        hashMap.put("sdk_first_install_time", firstInstallTime);
        // These Build fields go in without the valueOrDefault guard used elsewhere in this class.
        hashMap.put("device_brand", Build.BRAND);
        hashMap.put("device_manufacturer", Build.MANUFACTURER);
        hashMap.put("device_model", Build.MODEL);
        hashMap.put("os_version", Build.VERSION.RELEASE);
        hashMap.put("android_api_version", Build.VERSION.SDK_INT);
        hashMap.put("process_name", processName);
        // Same value under both keys.
        hashMap.put("current_process_name", processName);
        hashMap.put("process_id", android.os.Process.myPid());
        return hashMap;
    }

    /**
     * versionName of this package; null, empty or any lookup failure gives "".
     */
    public static String getAppVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo == null ? "" : valueOrDefault(packageInfo.versionName, "");
        } catch (Throwable unused) {
            return "";
        }
    }

    /**
     * Order matters: collectIdentifiers initializes the OAID manager and stores the serial before
     * collectRuntimeInfo reads them. The loop then overwrites the four identifier keys with the
     * collectIdentifiers values, and a missing key becomes "".
     */
    public static JSONObject collectFullDeviceInfo(TapAdCustomController tapAdCustomController, Context context) {
        JSONObject identifiers = collectIdentifiers(tapAdCustomController, context);
        JSONObject runtimeInfo = collectRuntimeInfo(tapAdCustomController, context);
        if (context != null) {
            try {
                String[] keys = {"android_id", "serial", "oaid", "oaid_manufacturer"};
                for (int i = 0; i < 4; i++) {
                    String key = keys[i];
                    runtimeInfo.put(key, identifiers.optString(key, ""));
                }
                boolean installedPackagesEnabled = RuntimeState.allowInstalledPackages();
                // Replaces the false defaults written by collectRuntimeInfo with the RuntimeState
                // answers.
                runtimeInfo.put("can_use_location", RuntimeState.allowLocation()).put("media_enable_installed_packages", installedPackagesEnabled);
                if (installedPackagesEnabled) {
                    // The dispatcher result is cast to Integer and null becomes 0; when
                    // installed-package access is off, the 0 default from collectRuntimeInfo
                    // stays.
                    Integer wxInstalledState = (Integer) wxInstalledDispatcher.dispatch(new MultiSourceAdapter(5), RuntimeState.getKey(), new DeviceInfoProvider(context, 1));
                    runtimeInfo.put("wx_installed_state", wxInstalledState != null ? wxInstalledState.intValue() : 0);
                }
            } catch (Throwable ignored) {
            }
        }
        return runtimeInfo;
    }

    /**
     * From API 30 the initiating installer from InstallSourceInfo is preferred. When that is empty
     * or throws, the older getInstallerPackageName is asked, and an empty package name or a null
     * PackageManager gives "".
     */
    public static String getInstallerPackageName(Context context) {
        Context applicationContext = context.getApplicationContext();
        String installer = "";
        try {
            PackageManager packageManager = (applicationContext != null ? applicationContext : context).getPackageManager();
            String packageName = getPackageName(applicationContext != null ? applicationContext : context);
            boolean initiatingSourceAvailable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
            if (packageManager != null && !packageName.isEmpty()) {
                String initiatingPackage = installer;
                if (initiatingSourceAvailable) {
                    try {
                        InstallSourceInfo installSourceInfo = packageManager.getInstallSourceInfo(packageName);
                        if (installSourceInfo != null) {
                            initiatingPackage = valueOrDefault(installSourceInfo.getInitiatingPackageName(), "");
                        }
                    } catch (Throwable th) {
                        initiatingPackage = "";
                    }
                }
                installer = initiatingPackage;
                if (initiatingPackage.isEmpty()) {
                    try {
                        installer = valueOrDefault(packageManager.getInstallerPackageName(packageName), "");
                    } catch (Throwable th) {
                    }
                }
            }
            return installer;
        } catch (Throwable th) {
            return "";
        }
    }

    /**
     * Returns {available, total} bytes of the data partition, the reverse order of getMemorySizes,
     * clamped at zero and {0, 0} on failure. Example: 1,000 available blocks of 4,096 bytes give
     * 4,096,000.
     */
    public static long[] getDiskSizes() {
        try {
            StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            long blockSizeLong = statFs.getBlockSizeLong();
            return new long[]{Math.max(0L, statFs.getAvailableBlocksLong() * blockSizeLong), Math.max(0L, blockSizeLong * statFs.getBlockCountLong())};
        } catch (Throwable unused) {
            return new long[]{0, 0};
        }
    }

    /**
     * True only when both RuntimeState.isAllowed(callerAllowed) and RuntimeState.isAllowed() are
     * true.
     */
    public static boolean isOaidAllowed(boolean callerAllowed) {
        return RuntimeState.isAllowed(callerAllowed) && RuntimeState.isAllowed();
    }

    public static boolean hasPhoneStatePermission(Context context, boolean phoneStateAllowed) {
        // The consent flag is checked first, so no permission query happens without it.
        if (!phoneStateAllowed) {
            return false;
        }
        try {
            // API 29+ checks the privileged phone-state permission, and earlier versions check the
            // normal one.
            return context.checkCallingOrSelfPermission(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? "android.permission.READ_PRIVILEGED_PHONE_STATE" : "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED;
        } catch (Throwable unused) {
            return false;
        }
    }

    /**
     * Double-checked locking: an unlocked read of the volatile cache, then a recheck under the
     * class lock, so only one thread computes the digest.
     */
    public static String getAppSignatureSha1(Context context) {
        String str = appSha1Cache;
        if (str != null) {
            return str;
        }
        synchronized (DeviceInfoUtils.class) {
            String str2 = appSha1Cache;
            if (str2 != null) {
                return str2;
            }
            try {
                // The flag asks PackageManager to fill the signatures array read below.
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 64);
                Signature[] signatureArr = packageInfo == null ? null : packageInfo.signatures;
                if (signatureArr != null && signatureArr.length != 0) {
                    // Only the first signature is hashed.
                    byte[] digest = MessageDigest.getInstance("SHA1").digest(signatureArr[0].toByteArray());
                    // Colon-separated upper-case hex, e.g. "AB:CD:..."
                    StringBuilder sb = new StringBuilder((digest.length * 3) - 1);
                    // For a 20-byte SHA-1 the builder needs 20 × 3 − 1 = 59 characters, two hex
                    // digits per byte plus a colon between bytes.
                    for (int i = 0; i < digest.length; i++) {
                        if (i > 0) {
                            sb.append(':');
                        }
                        byte b = digest[i];
                        // Masking with 0xff before the shift stops negative bytes from
                        // sign-extending. Example: byte 0xAB gives 'A' from high nibble 10 and 'B'
                        // from low nibble 11.
                        sb.append("0123456789ABCDEF".charAt((b & 0xff) >>> 4));
                        sb.append("0123456789ABCDEF".charAt(b & 15));
                    }
                    appSha1Cache = sb.toString();
                    return appSha1Cache;
                }
                // A package with no signatures also caches "".
                appSha1Cache = "";
                return "";
            } catch (Throwable unused) {
                appSha1Cache = "";
                return "";
            }
        }
    }

    /**
     * When OAID is allowed, the manager first caches its source value. The returned string comes
     * from the manager's getOaid either way, and null or exceptions give "".
     */
    public static String getOaid() {
        String str = "";
        try {
            OaidAggregator oaidManager = OaidManager.instance;
            if (RuntimeState.isOaidAllowed()) {
                oaidManager.cacheSourceOaid();
                OaidResult ids = oaidManager.cachedIds.get();
            }
            str = valueOrDefault(oaidManager.getOaid(), "");
        } catch (Throwable unused) {
        }
        return str;
    }

    /**
     * Null and empty both map to the default, while whitespace-only strings are kept.
     */
    public static String valueOrDefault(String value, String defaultValue) {
        if (value != null && value.length() != 0) {
            return value;
        }
        return defaultValue;
    }

    /**
     * Returns runtime and locale facts with consent-gated identifiers. It writes fixed defaults
     * for wx_installed_state, can_use_location and media_enable_installed_packages, which
     * collectFullDeviceInfo overwrites.
     */
    public static JSONObject collectRuntimeInfo(TapAdCustomController tapAdCustomController, Context context) {
        Context applicationContext = context != null ? context.getApplicationContext() : null;
        if (applicationContext == null) {
            return new JSONObject();
        }
        boolean isAllowed = false;
        try {
            isAllowed = RuntimeState.isAllowed(tapAdCustomController != null && tapAdCustomController.isCanUseAndroidId());
        } catch (Throwable ignored) {
        }
        boolean phoneStateEnabled;
        try {
            phoneStateEnabled = tapAdCustomController != null && tapAdCustomController.isCanUsePhoneState();
        } catch (Throwable ignored) {
            phoneStateEnabled = false;
        }
        OaidManager.instance.setOaidEnabled(phoneStateEnabled);
        DisplayMetrics displayMetrics = applicationContext.getResources().getDisplayMetrics();
        // Negative sizes clamp to zero, and the longer side always goes first, so a 1080 x 2400
        // portrait screen reports width 2400 and height 1080.
        int width = Math.max(0, displayMetrics.widthPixels);
        int height = Math.max(0, displayMetrics.heightPixels);
        int[] screenSize = width >= height ? new int[]{width, height} : new int[]{height, width};
        long[] diskSizes = getDiskSizes();
        long[] memorySizes = getMemorySizes(applicationContext);
        Locale locale = Locale.getDefault();
        try {
            // Index 0 of the disk array and index 1 of the memory array are both the available
            // amounts.
            JSONObject jSONObject = new JSONObject().put("schema_version", 1).put("screen_width", screenSize[0]).put("screen_height", screenSize[1]).put("device_type", isTablet(applicationContext) ? 2 : 1).put("system_available_size", diskSizes[0]).put("system_memory_available_size", memorySizes[1]);
            // The controller flag has already passed through RuntimeState.isAllowed once and
            // passes through again here. android_id is then taken from DeviceIdStore, not from
            // Settings.
            boolean androidIdAllowed = RuntimeState.isAllowed(isAllowed);
            String androidId = "";
            if (androidIdAllowed) {
                try {
                    androidId = valueOrDefault(DeviceIdStore.getInstance(applicationContext).getAndroidId(), "");
                } catch (Throwable ignored) {
                }
            }
            // serial comes from DeviceIdStore, which collectIdentifiers fills, rather than from
            // Build, and imei is always "".
            JSONObject put = jSONObject.put("android_id", androidId).put("serial", hasPhoneStatePermission(applicationContext, phoneStateEnabled) ? DeviceIdStore.getInstance(applicationContext).getSerial() : "").put("imei", "").put("oaid", getOaid()).put("oaid_manufacturer", getOaidManufacturer()).put("connect_type", NetworkUtils.getNetworkType(applicationContext, phoneStateEnabled)).put("runtime_environment", System.getProperties().get("flag_running_in_sandbox") != null ? 1 : 0).put("country", valueOrDefault(locale.getCountry(), "")).put("language", valueOrDefault(locale.getLanguage(), "")).put("time_zone", valueOrDefault(TimeZone.getDefault().getID(), "")).put("browser_user_agent", valueOrDefault(BrowserInfo.userAgent, ""));
            String adnDid = "";
            try {
                adnDid = valueOrDefault(DeviceIdStore.getInstance(applicationContext).getAdnDid(), "");
            } catch (Throwable ignored) {
            }
            JSONObject put2 = put.put("adn_did", adnDid);
            String appInstallId = "";
            try {
                appInstallId = valueOrDefault(DeviceIdentity.getInstance(applicationContext).getAppInstallId(), "");
            } catch (Throwable ignored) {
            }
            JSONObject put3 = put2.put("app_install_id", appInstallId).put("tap_open_id", getTapOpenId(applicationContext));
            String localAdnId = "";
            try {
                AdnIdProvider adnIdProvider = AdnIdProvider.INSTANCE;
                // init runs on every collection before getAdnId, and any failure leaves the field
                // "".
                adnIdProvider.init(applicationContext);
                localAdnId = valueOrDefault(adnIdProvider.getAdnId(), "");
            } catch (Throwable ignored) {
            }
            return put3.put("local_adn_id", localAdnId).put("wx_installed_state", 0).put("can_use_location", false).put("media_enable_installed_packages", false);
        } catch (Throwable unused) {
            return new JSONObject();
        }
    }

    /**
     * Dispatches the lookup with the consent flag wrapped in SkipSilenceSetter and the current
     * RuntimeState key; a null or empty result becomes "".
     */
    public static String getCachedDeviceId(Context context, boolean androidIdAllowed) {
        return valueOrDefault((String) androidIdDispatcher.dispatch(new SkipSilenceSetter(androidIdAllowed), RuntimeState.getKey(), new DeviceInfoProvider(context, 2)), "");
    }
}
