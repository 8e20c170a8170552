/*
 * Holds process-wide static sandbox and plugin package names, process names, the sandbox
 * PackageInfo and a Context, each null until assigned.
 */
package com.taptap.sdk.themis.lite;

import android.content.Context;
import android.content.pm.PackageInfo;

public class SandboxRuntimeInfo {
    public static String sandboxPackageName;
    public static String sandboxProcessName;
    public static String pluginPackageName;
    public static String pluginProcessName;
    public static PackageInfo sandboxPackageInfo;
    public static Context sandboxContext;
}
