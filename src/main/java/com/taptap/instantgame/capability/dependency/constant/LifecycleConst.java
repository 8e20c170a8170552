/*
 * Names the keys for values attached to lifecycle events, such as the reason, error info, log
 * context and game identity fields.
 */
package com.taptap.instantgame.capability.dependency.constant;

public final class LifecycleConst {
    private LifecycleConst() {}

    public static final LifecycleConst INSTANCE = new LifecycleConst();

    /**
     * 标记生命周期的原因
     */
    public static final String KEY_REASON = "reason";
    public static final String KEY_ERROR_INFO = "errorInfo";
    public static final String KEY_LOG_EXTRA = "logExtra";
    public static final String KEY_LOG_CTX = "logCtx";
    /**
     * 当前是否使用完整包的方式
     */
    public static final String KEY_FULL_PACKAGE = "isFullPackage";
    /**
     * 小游戏支持的离线能力的版本
     */
    public static final String KEY_OFFLINE_SUPPORT = "offlineSupported";
    /**
     * Shares the value appId with GameRouterConstants.APP_ID, and KEY_START_SCENE and KEY_ENV_TYPE
     * below likewise match START_SCENE and ENV_VERSION there.
     */
    public static final String KEY_APP_ID = "appId";
    public static final String KEY_MIN_APP_ID = "miniAppId";
    public static final String KEY_MIN_APP_VERSION = "miniAppVersion";
    public static final String KEY_MIN_APP_NAME = "miniAppName";
    public static final String KEY_REFER_TRACK_INFO = "referTrackInfo";
    public static final String KEY_START_SCENE = "startScene";
    public static final String KEY_ENV_TYPE = "envType";
    public static final String KEY_GAME_TYPE = "gameType";
    /**
     * Uses camelCase sessionId, unlike GameRouterConstants.SESSION_ID, whose value is session_id,
     * so the two keys do not match.
     */
    public static final String KEY_SESSION_ID = "sessionId";
}
