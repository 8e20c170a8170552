/*
 * Identifies the device's ROM vendor, version and ROM family, and answers vendor checks from that
 * result. getRomInfo computes one RomInfo on its first call and caches it. isHuawei, isVivo,
 * isXiaomi and similar checks read the cached name, while isBlackShark and isMeizu test Build
 * fields directly. Vendors are matched by substring of lowercased Build.BRAND and
 * Build.MANUFACTURER. Versions come from system properties, read through getprop,
 * /system/build.prop or reflection on android.os.SystemProperties, with Build.DISPLAY as the
 * fallback.
 */
package com.taptap.instantgame.capability.dependency.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Properties;

import unnamed.CodeUtils;

public final class RomUtils {
    private static final String BLACKSHARK = "blackshark";
    private static final String COLOR_OS = "color_os";
    private static final String EMUI = "emui";
    private static final String FUNTOUCHOS = "funtouch_os";
    private static final String HARMONY = "harmony";
    private static final String HISENSE = "hisense";
    private static final String HUAWEI = "huawei";
    private static final String KEY_COLOROS_ROM_VERSION = "ro.rom.different.version";
    private static final String KEY_COLOROS_THEME_VERSION = "ro.oppo.version";
    private static final String KEY_COLOROS_VERSION = "ro.oppo.theme.version";
    private static final String KEY_FUNTOUCHOS_BOARD_VERSION = "ro.vivo.board.version";
    private static final String KEY_FUNTOUCHOS_DISPLAY_ID = "ro.vivo.os.build.display.id";
    private static final String KEY_FUNTOUCHOS_OS_NAME = "ro.vivo.os.name";
    private static final String KEY_FUNTOUCHOS_OS_VERSION = "ro.vivo.os.version";
    private static final String KEY_FUNTOUCHOS_ROM_VERSION = "ro.vivo.rom.version";
    private static final String MEIZU = "meizu";
    private static final String MIUI = "miui";
    private static final String OPPO = "oppo";
    private static final String ORIGIN_OS = "origin_os";
    private static final String REALME = "realme";
    private static final String SMARTISAN = "smartisan";
    private static final String UNKNOWN = "unknown";
    private static final String VERSION_PROPERTY_HARMONY = "hw_sc.build.platform.version";
    private static final String VERSION_PROPERTY_HUAWEI = "ro.build.version.emui";
    private static final String VERSION_PROPERTY_OPPO = "ro.build.version.opporom";
    private static final String VERSION_PROPERTY_SMARTISAN = "ro.smartisan.version";
    private static final String VERSION_PROPERTY_VIVO = "ro.vivo.os.build.display.id";
    private static final String VERSION_PROPERTY_XIAOMI = "ro.build.version.incremental";
    private static final String VIVO = "vivo";
    private static final String XIAOMI = "xiaomi";
    /**
     * Cached result of getRomInfo. It is null until the first call and is never replaced
     * afterwards; it is only touched inside the synchronized getRomInfo.
     */
    private static RomInfo bean;

    private RomUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * Returns "unknown" when the brand is empty or cannot be read. Lowercasing lets isRightRom
     * match the lowercase vendor constants.
     */
    private static String getBrand() {
        try {
            String rom = Build.BRAND;
            if (!TextUtils.isEmpty(rom)) {
                return rom.toLowerCase();
            }
        } catch (Throwable th) {
        }
        return UNKNOWN;
    }

    private static String getManufacturer() {
        try {
            String rom = Build.MANUFACTURER;
            if (!TextUtils.isEmpty(rom)) {
                return rom.toLowerCase();
            }
        } catch (Throwable th) {
        }
        return UNKNOWN;
    }

    /**
     * The first matching branch wins: Harmony is tested before any brand, then Huawei, vivo,
     * Xiaomi, Oppo and Smartisan. bean is assigned before it is filled, but the method is
     * synchronized, so other callers wait until it is complete. A device that matches none gets
     * its lowercased manufacturer as name and Build.DISPLAY as version, and its romType stays
     * null.
     */
    public static synchronized RomInfo getRomInfo() {
        RomInfo romInfo = bean;
        if (romInfo != null) {
            return romInfo;
        }
        bean = new RomInfo();
        String brand = getBrand();
        String manufacturer = getManufacturer();
        if (isHarmonyOs()) {
            RomInfo.setName(bean, HARMONY);
            RomInfo.setVersion(bean, getSystemPropertyByReflect(VERSION_PROPERTY_HARMONY));
            RomInfo.setRomType(bean, HARMONY);
            return bean;
        } else if (isRightRom(brand, manufacturer, HUAWEI)) {
            RomInfo.setName(bean, HUAWEI);
            String version = getRomVersion(VERSION_PROPERTY_HUAWEI);
            // The part after the first underscore becomes the version; for example, "abc_10.0"
            // stores "10.0". A value without an underscore, including the "unknown" fallback, is
            // kept whole.
            String[] arr = version.split("_");
            if (arr.length > 1) {
                RomInfo.setVersion(bean, arr[1]);
            } else {
                RomInfo.setVersion(bean, version);
            }
            if (!(RomInfo.peekVersion(bean) == null || RomInfo.peekVersion(bean).isEmpty())) {
                RomInfo.setRomType(bean, EMUI);
            }
            return bean;
        } else if (isRightRom(brand, manufacturer, VIVO)) {
            RomInfo.setName(bean, VIVO);
            RomInfo.setVersion(bean, getRomVersion(VERSION_PROPERTY_VIVO));
            // Any one of the five vivo properties being non-empty sets the family. The display id
            // then chooses OriginOS when it contains "originos", and FuntouchOS otherwise.
            if (MemoryUtilsKt.isNotNullAndNotEmpty(getSystemProperty(KEY_FUNTOUCHOS_BOARD_VERSION)) || MemoryUtilsKt.isNotNullAndNotEmpty(getSystemProperty(KEY_FUNTOUCHOS_OS_NAME)) || MemoryUtilsKt.isNotNullAndNotEmpty(getSystemProperty(KEY_FUNTOUCHOS_OS_VERSION)) || MemoryUtilsKt.isNotNullAndNotEmpty(getSystemProperty(KEY_FUNTOUCHOS_DISPLAY_ID)) || MemoryUtilsKt.isNotNullAndNotEmpty(getSystemProperty(KEY_FUNTOUCHOS_ROM_VERSION))) {
                if (getSystemProperty(KEY_FUNTOUCHOS_DISPLAY_ID).toLowerCase().contains("originos")) {
                    RomInfo.setRomType(bean, ORIGIN_OS);
                } else {
                    RomInfo.setRomType(bean, FUNTOUCHOS);
                }
            }
            return bean;
        } else if (isRightRom(brand, manufacturer, XIAOMI)) {
            RomInfo.setName(bean, XIAOMI);
            RomInfo.setVersion(bean, getRomVersion(VERSION_PROPERTY_XIAOMI));
            if (!(RomInfo.peekVersion(bean) == null || RomInfo.peekVersion(bean).isEmpty())) {
                RomInfo.setRomType(bean, MIUI);
            }
            return bean;
        } else if (isRightRom(brand, manufacturer, OPPO)) {
            RomInfo.setName(bean, OPPO);
            RomInfo.setVersion(bean, getRomVersion(VERSION_PROPERTY_OPPO));
            // Any of the three ColorOS properties being non-empty sets the family; otherwise
            // romType stays null and getMOS reports "unknown".
            if (MemoryUtilsKt.isNotNullAndNotEmpty(getSystemProperty(KEY_COLOROS_VERSION)) || MemoryUtilsKt.isNotNullAndNotEmpty(getSystemProperty(KEY_COLOROS_THEME_VERSION)) || MemoryUtilsKt.isNotNullAndNotEmpty(getSystemProperty(KEY_COLOROS_ROM_VERSION))) {
                RomInfo.setRomType(bean, COLOR_OS);
            }
            return bean;
        } else if (isRightRom(brand, manufacturer, SMARTISAN)) {
            RomInfo.setName(bean, SMARTISAN);
            RomInfo.setVersion(bean, getRomVersion(VERSION_PROPERTY_SMARTISAN));
            return bean;
        }
        // Devices whose lowercased manufacturer is exactly "realme" or "hisense" land here, which
        // is the only way isRealme or isHisenseOS can be true.
        RomInfo.setName(bean, manufacturer);
        RomInfo.setVersion(bean, getRomVersion(""));
        return bean;
    }

    /**
     * The property is read only for a non-empty key. When the value is empty or "unknown",
     * lowercased Build.DISPLAY is used instead, and if that is also empty the result is "unknown",
     * so it is never empty.
     */
    private static String getRomVersion(String key) {
        String version = "";
        if (!TextUtils.isEmpty(key)) {
            version = getSystemProperty(key);
        }
        if ((TextUtils.isEmpty(version) || version.equals(UNKNOWN))) {
            try {
                String rom = Build.DISPLAY;
                if (!TextUtils.isEmpty(rom)) {
                    version = rom.toLowerCase();
                }
            } catch (Throwable th) {
            }
        }
        return !TextUtils.isEmpty(version) ? version : UNKNOWN;
    }

    /**
     * If SystemProperties.getBoolean cannot be reached or the call throws, the result is false
     * regardless of defaultValue.
     */
    private static boolean getSystemBooleanPropertyByReflect(String key, boolean defaultValue) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getDeclaredMethod("getBoolean", new Class[]{String.class, Boolean.TYPE});
            if (get != null) {
                return ((Boolean) get.invoke(null, new Object[]{key, Boolean.valueOf(defaultValue)})).booleanValue();
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * getprop is tried first, then build.prop. From API 28 (P) the build.prop result is returned
     * even when empty, so reflection is only used on older releases.
     */
    private static String getSystemProperty(String key) {
        String shellValue = getSystemPropertyByShell(key);
        if (!TextUtils.isEmpty(shellValue)) {
            return shellValue;
        }
        String streamValue = getSystemPropertyByStream(key);
        if (!TextUtils.isEmpty(streamValue) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return streamValue;
        }
        return getSystemPropertyByReflect(key);
    }

    private static String getSystemPropertyByReflect(String key) {
        try {
            Class cls = Class.forName("android.os.SystemProperties");
            // get is static, so the receiver passed to invoke is ignored. An unset key yields the
            // "" default, and any reflective failure also yields "".
            return (String) cls.getMethod("get", new Class[]{String.class, String.class}).invoke(cls, new Object[]{key, ""});
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Only the first output line of getprop is kept, and no output or an IOException gives "". The
     * finally block closes the reader and destroys the process on every path, including the early
     * returns.
     */
    private static String getSystemPropertyByShell(String key) {
        BufferedReader bufferedReader = null;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("getprop " + key);
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            String line = bufferedReader.readLine();
            if (line != null) {
                return line;
            }
            return "";
        } catch (IOException e) {
            return "";
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
    }

    private static String getSystemPropertyByStream(String key) {
        try {
            Properties prop = new Properties();
            // The whole build.prop under the system root directory is parsed on each call; a
            // missing or unreadable file gives "".
            try (FileInputStream fis = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"))) {
                prop.load(fis);
            }
            return prop.getProperty(key, "");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Substring test on both Build fields, independent of the cached RomInfo.
     */
    public static boolean isBlackShark() {
        if (Build.BRAND.toLowerCase().contains(BLACKSHARK) || Build.MANUFACTURER.toLowerCase().contains(BLACKSHARK)) {
            return true;
        }
        return false;
    }

    /**
     * True only when this class can be loaded in the current process; any exception means false.
     */
    public static boolean isHarmonyOs() {
        try {
            Class.forName("ohos.utils.system.SystemCapability");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isHisenseOS() {
        return HISENSE.equals(RomInfo.peekName(getRomInfo()));
    }

    public static boolean isHuawei() {
        return HUAWEI.equals(RomInfo.peekName(getRomInfo()));
    }

    /**
     * False on anything not detected as Xiaomi. The default for the boolean lookup is true unless
     * ro.miui.cts is "1", so an unset persist.sys.miui_optimization counts as on for non-CTS
     * builds.
     */
    public static boolean isMIUIOptimizationOpen() {
        boolean defaultValue = false;
        if (!isXiaomi()) {
            return false;
        }
        String ctsProp = getSystemPropertyByReflect("ro.miui.cts");
        String miuiProp = "persist.sys.miui_optimization";
        if (!"1".equals(ctsProp)) {
            defaultValue = true;
        }
        return getSystemBooleanPropertyByReflect(miuiProp, defaultValue);
    }

    public static boolean isMeizu() {
        if (Build.BRAND.toLowerCase().contains(MEIZU) || Build.MANUFACTURER.toLowerCase().contains(MEIZU)) {
            return true;
        }
        return false;
    }

    public static boolean isOppo() {
        return OPPO.equals(RomInfo.peekName(getRomInfo()));
    }

    public static boolean isRealme() {
        return REALME.equals(RomInfo.peekName(getRomInfo()));
    }

    /**
     * Returns true on the first name found as a substring of either string. Both inputs are
     * lowercased by their getters.
     */
    private static boolean isRightRom(String brand, String manufacturer, String... romName) {
        for (String roName : romName) {
            if (brand.contains(roName) || manufacturer.contains(roName)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSmartisan() {
        return SMARTISAN.equals(RomInfo.peekName(getRomInfo()));
    }

    public static boolean isVivo() {
        return VIVO.equals(RomInfo.peekName(getRomInfo()));
    }

    public static boolean isXiaomi() {
        return XIAOMI.equals(RomInfo.peekName(getRomInfo()));
    }

    /**
     * Returns 1 when not on Harmony, when context is null, or when reading the secure setting
     * throws. Otherwise it returns the pure_mode_state setting, defaulting to 0 when absent;
     * getMOSS treats 0 as pure mode.
     */
    public static int readPureModeState(Context context) {
        if (!isHarmonyOs() || context == null) {
            return 1;
        }
        try {
            return Settings.Secure.getInt(context.getContentResolver(), "pure_mode_state", 0);
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }
    }

    /**
     * Holds the detection result. Fields are written only through the static setters, which take
     * the instance as a parameter, and read through the getters or the static peek methods.
     */
    public static class RomInfo {
        private String name;
        private String romType;
        private String version;

        public static String peekName(RomInfo romInfo) {
            return romInfo.name;
        }

        public static String peekVersion(RomInfo romInfo) {
            return romInfo.version;
        }

        public static void setName(RomInfo romInfo, String name) {
            romInfo.name = name;
        }

        public static void setRomType(RomInfo romInfo, String romType) {
            romInfo.romType = romType;
        }

        public static void setVersion(RomInfo romInfo, String version) {
            romInfo.version = version;
        }

        /**
         * Smartisan and fallback devices never get a type, so they report "unknown" here.
         */
        public String getMOS() {
            String romType = this.romType;
            if (romType == null || romType.isEmpty()) {
                return "unknown";
            }
            return this.romType;
        }

        /**
         * Returns "pure" only when the detected name is harmony and readPureModeState returns 0;
         * every other case gives null.
         */
        public String getMOSS(Context context) {
            if (!RomUtils.HARMONY.equals(this.name) || RomUtils.readPureModeState(context) != 0) {
                return null;
            }
            return "pure";
        }

        public String getName() {
            return this.name;
        }

        public String getRomType() {
            return this.romType;
        }

        public String getVersion() {
            return this.version;
        }

        @Override
        public String toString() {
            // romType is left out of this text.
            return CodeUtils.appendTwo(new StringBuilder("RomInfo{name=").append(this.name).append(", version="), this.version, "}");
        }
    }

}
