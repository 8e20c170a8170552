/*
 * Static guards for Tencent's SDK activities. a(Activity) reports whether the activity was started
 * from outside the app: it returns false when AssistActivity is not exported, and otherwise
 * returns true unless the calling activity's package equals the app's own. a(Context) reads
 * AssistActivity's exported flag and treats a failed lookup as exported. a(Intent) clears the four
 * URI-permission grant flags in place.
 */
package com.tencent.connect.b;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.tencent.connect.common.AssistActivity;
import com.tencent.open.log.SLog;

/**
 * 检查Activity的合法性
 */
public abstract class b {
    /**
     * 检查Activity是否被外部调用.
     *
     * @param activity Activity实例。
     * @return boolean 是否被外部调用。
     */
    public static boolean a(Activity activity) {
        // 判断AssistActivity是否可以被其他app打开.
        if (!a((Context) activity)) {
            // An unexported AssistActivity cannot be started by other apps, so no caller can be
            // external.
            return false;
        }
        if (activity == null) {
            return true;
        }
        // 调用方与当前应用同包时视为内部调用
        ComponentName componentName = activity.getCallingActivity();
        // getCallingActivity is only non-null when the activity was started for a result. Without
        // it the caller is unknown and counts as external.
        if (componentName == null) {
            return true;
        }
        String callingPkg = componentName.getPackageName();
        if (callingPkg == null) {
            return true;
        }
        if (callingPkg.equals(activity.getPackageName())) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 判断AssistActivity是否可以被其他应用程序使用，依据其exported属性
     *
     * @param context Context
     * @return boolean
     */
    private static boolean a(Context context) {
        boolean exported = true;
        PackageManager pm = context.getPackageManager();
        ComponentName componentName = new ComponentName(context, AssistActivity.class);
        try {
            ActivityInfo info = pm.getActivityInfo(componentName, 0);
            // 获取Activity是否暴露
            exported = info.exported;
            SLog.i("openSDK_LOG.Activity", "activity exported: " + exported);
        } catch (PackageManager.NameNotFoundException e) {
            // 找不到组件时按已暴露处理
        }
        return exported;
    }

    /**
     * 从Intent上移除不安全的Flag.
     *
     * @param intent Intent实例.
     */
    public static void a(Intent intent) {
        if (intent == null) {
            return;
        }
        // 去掉URI读写授权、持久授权和前缀授权相关的Flag
        int flags = intent.getFlags();
        // This is a mask of everything except the grant bits. Flags of FLAG_ACTIVITY_NEW_TASK |
        // FLAG_GRANT_READ_URI_PERMISSION reduce to just FLAG_ACTIVITY_NEW_TASK, and all other bits
        // survive.
        int addFlags = ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
        flags = flags & addFlags;
        // setFlags replaces the whole flag set, so the masked value must contain every flag that
        // should remain.
        intent.setFlags(flags);
    }
}
