/*
 * Decides whether a launch command line gets " -force-gles31" appended. ChooseEngine builds a
 * GlInfo from the context and fills its manufacturer, Vulkan hardware version and x86 fields from
 * Build, the system feature list and the os.arch property. Along the way it runs a throwaway EGL
 * probe that creates, binds, unbinds and destroys a GLES2 pbuffer context. It then reads a
 * vulkan_remnant file from the app's data directory and passes its text to parseVulkanRemnant,
 * which combines it with the collected fields to make the final choice.
 */
package com.tds.themis;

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

public class PreEngineered {
    private static final String TAG = "[THEMIS]";
    private Context context;
    /**
     * Stays null until ChooseEngine assigns it, and parseVulkanRemnant dereferences it without a
     * check, so parseVulkanRemnant must only run after ChooseEngine has filled the fields.
     */
    private GlInfo collectUtil;

    public PreEngineered(Context context) {
        this.context = context;
    }

    /**
     * Appends with a leading space, so "-a" becomes "-a -force-gles31" and a null input becomes "
     * -force-gles31".
     */
    private String addCmdline(String cmdline) {
        if (cmdline != null) {
            cmdline += " -force-gles31";
        } else {
            cmdline = " -force-gles31";
        }
        return cmdline;
    }

    private String parseVulkanRemnant(String vulkanRemnantStr, String cmdline) {
        // Forces GLES 3.1 for x86, for manufacturers exactly "HUAWEI" or "HONOR", when no Vulkan
        // hardware version was found, or when the remnant text has at least two comma fields with
        // the first not "true" and the second "true". For example, "false,true" forces it but
        // "true,true" does not. A single field such as "false" is ignored, and " true" with a
        // space parses as false.
        if (collectUtil.isX86 || collectUtil.manufacturer.equals("HUAWEI") || collectUtil.manufacturer.equals("HONOR") || collectUtil.vulkanVersion == 0 ||
                (vulkanRemnantStr != null && vulkanRemnantStr.split(",").length >= 2 && !Boolean.parseBoolean(vulkanRemnantStr.split(",")[0]) && Boolean.parseBoolean(vulkanRemnantStr.split(",")[1]))) {
            cmdline = addCmdline(cmdline);
        }
        return cmdline;
    }

    /**
     * Returns null if the file is missing or any read fails. Otherwise it returns the lines joined
     * by the platform separator with no trailing separator, so an empty file gives "".
     */
    private String readFile(String path) {
        File vulkanRemnantFile = new File(path);
        if (!vulkanRemnantFile.exists()) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        try {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(vulkanRemnantFile), "UTF-8"));
            String lineString;
            String separator = "";
            while ((lineString = bufferedReader.readLine()) != null) {
                // Each line after the first is preceded by a separator, so the returned text
                // starts with the first line.
                builder.append(separator + lineString);
                separator = System.lineSeparator();
            }
            bufferedReader.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return builder.toString();
    }

    //选引擎方法
    public String ChooseEngine(String cmdline) {
        //判空
        if (context == null) {
            Log.d(TAG, "no  Context");
            return cmdline;
        }
        collectUtil = new GlInfo(context);
        //初始化
        if (collectUtil.context == null) {
            Log.d(TAG, "init failed");
            return cmdline;
        }
        collectUtil.packageName = collectUtil.context.getPackageName();
        try {
            PackageInfo packageInfo = collectUtil.context.getPackageManager().getPackageInfo(collectUtil.packageName, 0);
            int versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String model = Build.MODEL;
        collectUtil.manufacturer = Build.MANUFACTURER;
        System.getProperty("os.name");
        System.getProperty("os.version");
        int[] versions = new int[2];
        Object nativeDisplay = EGL10.EGL_DEFAULT_DISPLAY;
        // Calls eglGetConfigs twice: the first call with a null array only reports the count,
        // which sizes the array the second call fills.
        EGLDisplay display = collectUtil.egl.eglGetDisplay(nativeDisplay);
        collectUtil.egl.eglInitialize(display, versions);
        int[] numConfig = new int[1];
        collectUtil.egl.eglGetConfigs(display, null, 0, numConfig);
        EGLConfig[] configs = new EGLConfig[numConfig[0]];
        collectUtil.egl.eglGetConfigs(display, configs, configs.length, numConfig);

        final int[] configAttr = {
                EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL10.EGL_SURFACE_TYPE, EGL10.EGL_WINDOW_BIT,
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_DEPTH_SIZE, 16,
                EGL10.EGL_STENCIL_SIZE, 0,
                EGL10.EGL_NONE
        };
        EGLConfig[] eglConfigs = new EGLConfig[1];
        // Asks for a single config with 8 bits per RGBA channel, 16-bit depth and GLES2 window
        // rendering. If nothing matches, eglConfigs[0] stays null and the probe below is skipped.
        collectUtil.egl.eglChooseConfig(display, configAttr, eglConfigs, eglConfigs.length, numConfig);
        EGLConfig eglConfig = eglConfigs[0];
        if (eglConfig != null) {
            EGLSurface eglSurface = collectUtil.egl.eglCreatePbufferSurface(display, eglConfig, null);
            final int[] contextAttr = {
                    EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                    EGL14.EGL_NONE
            };
            EGLContext eglContext = collectUtil.egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, contextAttr);

            // The context must be current on this thread before glGetString can return anything.
            collectUtil.egl.eglMakeCurrent(display, eglSurface, eglSurface, eglContext);
            GLES10.glGetString(GLES10.GL_RENDERER);

            // Unbinds first so the context and surface are no longer current when they are
            // destroyed.
            collectUtil.egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);

            collectUtil.egl.eglDestroyContext(display, eglContext);
            collectUtil.egl.eglDestroySurface(display, eglSurface);
            collectUtil.egl.eglTerminate(display);
        }
        ActivityManager am = (ActivityManager) collectUtil.context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        int glEsVersion = info.reqGlEsVersion;

        //判断vulkan可用版本
        int vulkanVersion = 0;
        PackageManager manager = collectUtil.context.getPackageManager();
        if (manager != null) {
            FeatureInfo[] features = manager.getSystemAvailableFeatures();
            if (features != null) {
                // Stops at the first FEATURE_VULKAN_HARDWARE_VERSION entry. If none exists,
                // vulkanVersion stays 0, which parseVulkanRemnant treats as a reason to force
                // GLES.
                for (FeatureInfo feature : features) {
                    if (PackageManager.FEATURE_VULKAN_HARDWARE_VERSION.equals(feature.name)) {
                        vulkanVersion = feature.version;
                        break;
                    }
                }
            }
        }

        //Vulkan可用版本储存入收集对象
        collectUtil.vulkanVersion = vulkanVersion;

        String archStr = System.getProperty("os.arch");
        //判断x86架构
        if (archStr.startsWith("x")) {
            collectUtil.isX86 = true;
        }
        String dataDirStr = context.getFilesDir().toString();
        // Splits at the first "/file" with limit 2, so "/data/user/0/pkg/files" yields
        // "/data/user/0/pkg" and the file read is "/data/user/0/pkg/app_THEMIS/vulkan_remnant". If
        // there is no "/file", the whole path is kept.
        String[] curDataFile = dataDirStr.split("/file", 2);
        String vulkanRemnantStr = readFile(curDataFile[0] + "/app_THEMIS/vulkan_remnant");
        cmdline = parseVulkanRemnant(vulkanRemnantStr, cmdline);
        return cmdline;
    }
}
