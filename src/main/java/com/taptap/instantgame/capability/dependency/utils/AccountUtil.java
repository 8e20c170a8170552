/*
 * Resolves the logged-in user's id. A value pushed in by initUserId wins; otherwise a
 * "get_user_id" call goes to the content provider whose URI comes from PluginWorkAround, and
 * "user_id" is read from the returned bundle. Every failure path falls back to the string
 * "default", which getUserIdMd5 then hashes like any other id.
 */
package com.taptap.instantgame.capability.dependency.utils;

import android.content.Context;
import android.net.Uri;
import android.os.BaseBundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import unnamed.AppLog;

public final class AccountUtil {

    public static final AccountUtil INSTANCE = new AccountUtil();
    private static final String TAG = "AccountUtil";

    /**
     * Only initUserId writes this field. getUserId never stores what the provider returns, so each
     * call made before initUserId repeats the provider query.
     */
    private static String userIdCache = null;

    private AccountUtil() {
    }

    /**
     * 获取当前登录用户 userId
     *
     * @return 获取失败时返回 default
     */
    @NonNull
    public final String getUserId(@Nullable Context context) {
        String cache = userIdCache;
        if (cache != null) {
            return cache == null ? "default" : cache;
        }
        if (context == null) {
            return "default";
        }

        Uri uri = Uri.parse(PluginWorkAround.INSTANCE.getContentProviderPrefix(context));
        String userId = "default";
        // Any exception from the provider call is caught and logged. A missing provider or a
        // failing query leaves userId as "default" instead of propagating.
        try {
            BaseBundle bundle = context.getContentResolver().call(
                    uri,
                    "get_user_id",
                    null,
                    null
            );
            if (bundle != null) {
                String origin = bundle.getString("user_id");
                if (origin != null) {
                    userId = origin;
                }
            }
            Log.i(TAG, "has get userId origin: " + userId);
        } catch (Exception e) {
            Log.i(TAG, "getUserId failed");
        }

        Log.i(TAG, "has get userId " + userId);
        return userId;
    }

    /**
     * 获取当前登录用户 userId 的 md5 值。等同于 md5(getUserId())
     */
    @NonNull
    public final String getUserIdMd5(@Nullable Context context) {
        return MD5Utils.INSTANCE.md5(getUserId(context));
    }

    /**
     * 主动初始化 userId。当调用 getUserId 时不再启动 contentProvider 获取
     */
    public final void initUserId(@NonNull String userId) {
        AppLog.DEFAULT.i(TAG, "initUserId: " + userId);
        userIdCache = userId;
    }
}
