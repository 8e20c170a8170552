/*
 * Builds a warning that a third-party ad network SDK version differs from the expected one and,
 * when enabled, shows it as a long toast on the main thread.
 */
package com.tapsdk.tapad.group.config;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.tapsdk.tapad.constants.TextConcat;
import com.tapsdk.tapad.group.AdNetworkType;

import unnamed.MiscUtils;
import unnamed.ShowToastTask;

public abstract class RegistryToasts {
    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showVersionMismatch(Context context,
                                           AdNetworkType type,
                                           String expectedVersion, String currentVersion,
                                           boolean enabled) {
        // Versions are trimmed, a blank one is replaced by a placeholder word, and a null or
        // unnamed network type falls back to a generic label.
        String message = TextConcat.appendAndBuild(MiscUtils.newBuilderPair((type == null || type.getName().isEmpty()) ? "第三方 ADN" : type.getName(),
                        " SDK 版本与预期版本不一致，当前版本：")
                .append(currentVersion.trim().isEmpty() ? "未知" : currentVersion.trim()).append("，预期版本："),
                !expectedVersion.trim().isEmpty() ? expectedVersion.trim() : "未知",
                "。将继续初始化，请尽快接入预期版本。");
        if (enabled && context != null) {
            Context applicationContext = context.getApplicationContext();
            // Falls back to the given context when it has no application context.
            if (applicationContext == null) {
                applicationContext = context;
            }
            Looper mainLooper = Looper.getMainLooper();
            if (mainLooper != null) {
                ShowToastTask task = new ShowToastTask(applicationContext, message, 1);
                // Toasts must be shown on the main thread.
                if (Looper.myLooper() == mainLooper) {
                    task.run();
                    return;
                }
                // From any other thread the toast task is posted to the main looper instead.
                new Handler(mainLooper).post(task);
            }
        }
    }
}
