package com.taptap.instantgame.capability.dependency.utils;

import androidx.annotation.NonNull;

import unnamed.AppLog;

/**
 * 获取授权信息的工具类，需要配合 AuthorizeData 使用
 */
public final class AuthorizeUtil {

    public static final AuthorizeUtil INSTANCE = new AuthorizeUtil();
    private static final String TAG = "AuthorizeUtil";

    /**
     * Stays null until init parses valid data; until then every getter returns an empty string.
     */
    private static AuthorizeData authorizeDataCache = null;

    private AuthorizeUtil() {
    }

    /**
     * 获取授权 KeyId
     * @return <br/>
     * - 如果缓存的授权数据中的 [authKeyId] 不为 null，返回该 [authKeyId] <br/>
     * - 否则返回空字符串
     */
    @NonNull
    public final String getAuthKeyId() {
        // The cache is read once into a local, so a concurrent init cannot swap it between the
        // null check and the field read.
        AuthorizeData data = authorizeDataCache;
        String authKeyId = data != null ? data.getAuthKeyId() : null;
        return authKeyId == null ? "" : authKeyId;
    }

    /**
     * 获取授权 MacKey
     * @return <br/>
     * - 如果缓存的授权数据中的 [authMacKey] 不为 null，返回该 [authMacKey] <br/>
     * - 否则返回空字符串
     */
    @NonNull
    public final String getAuthMacKey() {
        AuthorizeData data = authorizeDataCache;
        String authMacKey = data != null ? data.getAuthMacKey() : null;
        return authMacKey == null ? "" : authMacKey;
    }

    /**
     * 获取授权 XUA
     * @return <br/>
     * - 如果缓存的授权数据中的 [authXUA] 不为 null，返回该 [authXUA] <br/>
     * - 否则返回空字符串
     */
    @NonNull
    public final String getAuthXUA() {
        AuthorizeData data = authorizeDataCache;
        String authXUA = data != null ? data.getAuthXUA() : null;
        return authXUA == null ? "" : authXUA;
    }

    /**
     * 初始化 AuthorizeUtil
     * @param authData 授权数据
     */
    public final void init(@NonNull String authData) {

        AppLog log = AppLog.DEFAULT;

        // A failed parse keeps any earlier cache, so a bad init call never clears data that was
        // already valid.
        AuthorizeData jsonString = AuthorizeData.Companion.fromJsonString(authData);
        if (jsonString != null) {
            log.i(TAG, "Authorize data initialized successfully");
            authorizeDataCache = jsonString;
        } else {
            log.e(TAG, "Failed to parse authorize data");
        }
    }
}
