/*
 * Decides whether to append -force-gles31 to a game's command-line arguments. ChooseEngine fills a
 * GlInfo with the manufacturer, the Vulkan feature version and an x86 flag, and probes a GLES 2
 * context through EGL. It then reads a vulkan_remnant record under the app's data directory and
 * passes it to parseVulkanRemnant, which makes the final choice. parseVulkanRemnant reads the
 * collectUtil fields set by ChooseEngine, so it is only reached through that method.
 */
package com.taptap.sdk.themis.lite;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.opengl.EGL14;
import android.opengl.GLES10;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import unnamed.GlInfo;

/**
 * @ Description : 根据设备信息和 vulkan_remnant 文件记录, 选择游戏渲染引擎参数
 */
public class PreEngineered {
    private static final String TAG = "[THEMIS]";
    private Context context;
    private GlInfo collectUtil;

    public PreEngineered(Context context) {
        this.context = context;
    }

    /**
     * The flag is appended with a leading space, so "-a" becomes "-a -force-gles31", and a null
     * input yields " -force-gles31" with the space kept.
     */
    private String addCmdline(String original) {
        if (original != null) {
            return original.concat(" -force-gles31");
        } else {
            return " -force-gles31";
        }
    }
    private String parseVulkanRemnant(String vulkanRemnant, String commandLineArgs) {
        // The device checks come before the file record, so on a HUAWEI device the flag is added
        // even if the record reads true,true. The manufacturer match is exact and case-sensitive,
        // so "Huawei" does not match.
        if (collectUtil.isX86 || collectUtil.manufacturer.equals("HUAWEI") || collectUtil.manufacturer.equals("HONOR") || collectUtil.vulkanVersion == 0) {
            return addCmdline(commandLineArgs);
        }

        if (vulkanRemnant != null) { // 查看vulkan文件记录，格式为 forced_vulkan,force_vulkan
            String[] parts = vulkanRemnant.split(",");
            // A record without a comma, such as "true", leaves the arguments unchanged. Parts are
            // not trimmed, and parseBoolean treats anything other than case-insensitive "true" as
            // false, so "false, true" with a space does not add the flag.
            if (parts.length >= 2) {
                boolean forcedVulkan = Boolean.parseBoolean(parts[0]); // 判断"forced_vulkan"是否为true
                boolean forceVulkan = Boolean.parseBoolean(parts[1]);  // 判断"force_vulkan"是否为true
                if (!forcedVulkan && forceVulkan) { // 规则为(false, true)时追加 -force-gles31 启动参数，其他情况保持不变
                    return addCmdline(commandLineArgs);
                }
            }

        }
        return commandLineArgs;
    }

    /**
     * Returns null when the file is missing or unreadable. Lines are joined with the platform
     * line separator.
     */
    private String readFile(String filePath) {
        String line;
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            while ((line = reader.readLine()) != null) {
                // The check is on builder length, not on line count, so leading empty lines
                // disappear without separators: a file holding "\n\nx" returns "x".
                stringBuilder.append(stringBuilder.length() > 0 ? System.lineSeparator() + line : line);
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return stringBuilder.toString();
    }

    /**
     * When the field context or GlInfo's context is null, the arguments come back unchanged.
     * Otherwise the result comes from parseVulkanRemnant.
     */
    public String ChooseEngine(String commandLineArgs) {
        if (context == null) {
            Log.d(TAG,"no  Context");
            return commandLineArgs;
        }
        collectUtil = new GlInfo(context);
        Context appContext = collectUtil.context;
        if (appContext == null) {
            Log.d(TAG,"init failed");
            return commandLineArgs;
        }
        collectUtil.packageName = appContext.getPackageName();
        try {
            PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(collectUtil.packageName, 0);
            int versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String model = Build.MODEL;
        String manufacturer = Build.MANUFACTURER;
        collectUtil.manufacturer = manufacturer;
        String os = System.getProperty("os.name");
        String os_version = System.getProperty("os.version");
        int[] eglVersion = new int[2];
        EGLDisplay eglDisplay = collectUtil.egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        collectUtil.egl.eglInitialize(eglDisplay, eglVersion);
        int[] configsCount = new int[1];
        // The first call passes a null array only to learn the number of configs, which then sizes
        // the array for the second call.
        collectUtil.egl.eglGetConfigs(eglDisplay, null, 0, configsCount);
        int configSize = configsCount[0];
        collectUtil.egl.eglGetConfigs(eglDisplay, new EGLConfig[configSize], configSize, configsCount);
        // The attribute list holds key-value pairs ended by EGL_NONE. It asks for an ES 2,
        // window-capable config with 8 bits per RGBA channel, 16-bit depth and no stencil.
        int[] configSpec = {
                EGL10.EGL_RENDERABLE_TYPE,
                EGL14.EGL_OPENGL_ES2_BIT,
                EGL10.EGL_SURFACE_TYPE,
                EGL10.EGL_WINDOW_BIT,
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_DEPTH_SIZE, 16,
                EGL10.EGL_STENCIL_SIZE, 0,
                EGL10.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        collectUtil.egl.eglChooseConfig(eglDisplay, configSpec, configs, 1, configsCount);
        EGLConfig config = configs[0];
        // glGetString needs a context that is current on the pbuffer surface. Afterwards the
        // context is unbound first, then the context and surface are destroyed and the display
        // terminated.
        if (config != null) {
            EGLSurface surface = collectUtil.egl.eglCreatePbufferSurface(eglDisplay, config,
                    null);
            int[] contextAttrs = {
                    EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                    EGL10.EGL_NONE
            };
            EGLContext context = collectUtil.egl.eglCreateContext(eglDisplay, config,
                    EGL10.EGL_NO_CONTEXT, contextAttrs);
            collectUtil.egl.eglMakeCurrent(eglDisplay, surface, surface, context);
            String renderer = GLES10.glGetString(GLES10.GL_RENDERER);
            collectUtil.egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE
                    , EGL10.EGL_NO_CONTEXT);
            collectUtil.egl.eglDestroyContext(eglDisplay, context);
            collectUtil.egl.eglDestroySurface(eglDisplay, surface);
            collectUtil.egl.eglTerminate(eglDisplay);
        }
        ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo deviceConfig = activityManager.getDeviceConfigurationInfo();
        int glEs_version = deviceConfig.reqGlEsVersion;
        int vulkan_version = 0;
        PackageManager pm = appContext.getPackageManager();
        FeatureInfo[] featureInfos;
        if (pm != null) {
            featureInfos = pm.getSystemAvailableFeatures();
            if (featureInfos != null) {
                // The loop stops at the first feature with the Vulkan name and keeps its version
                // field. If no such feature is listed, 0 remains, which parseVulkanRemnant treats
                // as a device without Vulkan.
                for (FeatureInfo f : featureInfos) {
                    String VULKAN_FEATURE = "android.hardware.vulkan.version";
                    if (VULKAN_FEATURE.equals(f.name)) {
                        vulkan_version = f.version;
                        break;
                    }

                }
            }
        }
        collectUtil.vulkanVersion = vulkan_version;
        String support_str = System.getProperty("os.arch");
        // Any os.arch value starting with lowercase "x", such as "x86" or "x86_64", marks the
        // device as x86.
        if (support_str.startsWith("x")) {
            collectUtil.isX86 = true;
        }
        // The files directory path is split at the first "/file". For /data/user/0/pkg/files the
        // prefix is /data/user/0/pkg, so the record is read from
        // /data/user/0/pkg/app_THEMIS/vulkan_remnant.
        String[] directorys = context.getFilesDir().toString().split("/file", 2);
        String filename = directorys[0] + "/app_THEMIS/vulkan_remnant";
        String vulkanRemnant = readFile(filename);
        return parseVulkanRemnant(vulkanRemnant, commandLineArgs);
    }
}
