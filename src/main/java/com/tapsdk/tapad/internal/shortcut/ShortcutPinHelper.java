/*
 * Builds a launcher pin request for one shortcut and answers whether pinning is supported and
 * whether an id is already pinned. requestPinShortcut fills a ShortcutInfo.Builder from the data's
 * id, short label and a copy of its launch intent. It converts the icon through one of two private
 * createIcon overloads, adds the optional labels, then passes the built shortcut and the caller's
 * IntentSender to ShortcutManager. The two query methods turn any Throwable into false, while the
 * request method lets failures propagate to its caller.
 */
package com.tapsdk.tapad.internal.shortcut;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.text.TextUtils;

import unnamed.ShortcutBuilderCompat;

/**
 * 桌面快捷方式钉住请求辅助类。
 */
public abstract class ShortcutPinHelper {

    public static boolean isPinShortcutSupported(Context context) {
        try {
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            return shortcutManager != null && shortcutManager.isRequestPinShortcutSupported();
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static boolean requestPinShortcut(Context context, ShortcutData data, IntentSender resultIntent)
            throws PackageManager.NameNotFoundException {
        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        if (shortcutManager == null) {
            return false;
        }

        ShortcutBuilderCompat.prepare();
        ShortcutInfo.Builder builder = ShortcutBuilderCompat.newBuilder(context, data.shortcutId)
                .setShortLabel(data.shortLabel)
                .setIntent(new Intent(data.launchIntent));

        ShortcutIcon icon = data.icon;
        if (icon instanceof BitmapIcon) {
            builder.setIcon(createIcon((BitmapIcon) icon));
        } else if (icon instanceof ResourceIcon) {
            builder.setIcon(createIcon(context, (ResourceIcon) icon));
        } else {
            // Only bitmap and resource icons are accepted; any other subtype, or a null icon
            // (instanceof is false for null), fails here before the system is asked.
            throw new IllegalArgumentException("Unsupported shortcut icon type.");
        }

        if (!TextUtils.isEmpty(data.longLabel)) {
            ShortcutBuilderCompat.setLongLabel(builder, data.longLabel);
        }
        if (!TextUtils.isEmpty(data.disabledMessage)) {
            ShortcutBuilderCompat.setDisabledMessage(builder, data.disabledMessage);
        }
        // True means the system accepted the request; the IntentSender is fired later, and only if
        // the shortcut actually gets pinned.
        return shortcutManager.requestPinShortcut(builder.build(), resultIntent);
    }

    private static Icon createIcon(BitmapIcon icon) {
        return Icon.createWithBitmap(icon.bitmap);
    }

    private static Icon createIcon(Context context, ResourceIcon icon) throws PackageManager.NameNotFoundException {
        String packageName = icon.packageName;
        Context iconContext = context;
        // A null, empty or own package name keeps the caller's context; another package needs its
        // own context to resolve resId, and an unknown package throws NameNotFoundException up to
        // requestPinShortcut's caller.
        if (!TextUtils.isEmpty(packageName) && !packageName.equals(context.getPackageName())) {
            iconContext = context.createPackageContext(packageName, 0);
        }
        return Icon.createWithResource(iconContext, icon.resId);
    }

    public static boolean hasPinnedShortcut(Context context, String shortcutId) {
        try {
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            if (shortcutManager != null) {
                for (ShortcutInfo shortcut : shortcutManager.getPinnedShortcuts()) {
                    if (shortcutId.equals(shortcut.getId())) {
                        return true;
                    }
                }
            }
        } catch (Throwable ignored) {
            // ignored
        }
        return false;
    }
}
