/*
 * Holds the string keys under which game launch, routing, debugging and tracking values are stored
 * and looked up. The class has only constants, and its private constructor and single INSTANCE
 * leave nothing to configure. Values mix camelCase and snake_case, and several constants share one
 * value. A writer and a reader must therefore agree on the string value rather than on the
 * constant name.
 */
package com.taptap.instantgame.capability.dependency.constant;

public final class GameRouterConstants {
    private GameRouterConstants() {}

    public static final GameRouterConstants INSTANCE = new GameRouterConstants();

    public static final String COLLECTION_APP_ID = "collection_app_id";

    /**
     * 收藏游戏的名称
     */
    public static final String COLLECTION_APP_NAME = "collection_app_name";
    /**
     * GAME_NAME through VERSION_ID use camelCase values, while most keys further down use
     * snake_case; only the string value decides which entry is read or written.
     */
    public static final String GAME_NAME = "gameName";
    public static final String TAP_APP_VERSION_CODE = "tapAppVersionCode";
    public static final String APP_ID = "appId";
    /**
     * The constant name differs from its value: the stored key is envType, the same as
     * LifecycleConst.KEY_ENV_TYPE, so data written under either constant is found by the other.
     */
    public static final String ENV_VERSION = "envType";
    /**
     * 本次 runtimeStart 请求的响应数据的 key
     */
    public static final String RUNTIME_START_RESP = "runtimeStartInfo";
    public static final String GAME_TYPE = "gameType";
    public static final String GAME_ICON = "gameIcon";
    public static final String PACKAGE_ID = "packageId";
    public static final String VERSION_ID = "versionId";

    public static final String ARTIFACT_ID = "artifact_id";
    public static final String DEBUGGABLE = "debuggable";
    public static final String CUSTOM_SCRIPT_PATH = "customScriptPath";
    public static final String TEST_TYPE = "test_type";
    public static final String IS_DEVELOP = "is_develop";

    /**
     * Distinct from APP_ID, whose value is appId, so the two name separate entries.
     */
    public static final String TAP_APP_ID = "tap_app_id";
    public static final String IS_ADULT = "is_adult";

    /**
     * 游戏入口场景
     */
    public static final String START_SCENE = "startScene";

    public static final String IS_AUTO_TEST = "is_auto_test";
    public static final String IS_LANDSCAPE = "is_landscape";

    public static final String AUTO_TEST_APP_ID = "auto_test_app_id";
    public static final String AUTO_TEST_TIME = "auto_test_time";

    public static final String RUNNING_PACKAGE_ID = "running_package_id";
    public static final String RUNNING_VERSION_ID = "running_version_id";

    public static final String UNITY_GAME_TYPE = "unity_game_type";
    /**
     * 本地快速加载的结果
     */
    public static final String FAST_LOCAL_LOAD_RESULT = "fast_local_load_result";

    public static final String GAME_INFO_TRACK_PARAMS = "game_info_track_params";
    public static final String MINI_APP_INFO = "mini_app_info";

    public static final String SCE_TEST_MODE = "sce_test_mode";
    public static final String IS_OVERSEA_LITE = "is_oversea_lite";

    public static final String CLEAN_PROFILE = "clean_profile";

    public static final String CLEAN_RESOURCE_CACHE = "clean_resource_cache";

    public static final String IS_DRADABEX_GAME = "is_dradabex_game";

    /**
     * Has the same value as CURRENT_MINI_APP_ID below, so both constants address one entry, and
     * writing under one replaces what was written under the other.
     */
    public static final String GAME_NAV_CURRENT_MINI_APP_ID = "mini_app_id";
    public static final String CURRENT_MINI_APP_ID = "mini_app_id";

    /**
     * Equal in value to IS_LANDSCAPE, so the two constants refer to the same key wherever both are
     * used on one container.
     */
    public static final String GAME_NAV_DIALOG_IS_LANDSCAPE = "is_landscape";

    /**
     * The plural key mini_app_ids, distinct from the singular mini_app_id used by the two
     * constants above.
     */
    public static final String GAME_NAV_DIALOG_APP_IDS = "mini_app_ids";

    /**
     * Same string as GAME_INFO_TRACK_PARAMS, so both constants share a single key for tracking
     * parameters.
     */
    public static final String GAME_NAV_GAME_INFO_TRACK_PARAMS = "game_info_track_params";

    /**
     * 小游戏动态 so 信息
     */
    public static final String INSTANT_GAME_DYNAMIC_SO = "instant_game_dynamic_so";
    public static final String IS_WORKSHOP_LEVEL = "isWorkshopLevel";
    /**
     * Stored under auth_data, without the tap prefix that the constant name carries.
     */
    public static final String TAP_AUTH_DATA = "auth_data";
    public static final String CURRENT_USER_ID = "current_user_id";
    public static final String GAME_DEBUG_LOG_FILE_PATHS = "game_debug_log_file_paths";
    public static final String GAME_DEBUG_EXTRA_DEVICE_INFO = "game_debug_extra_device_info";
    public static final String GAME_DEBUG_SCREENSHOT_IMAGE_PATH = "game_debug_screenshot_image_path";
    public static final String IS_GAME_TOOL = "is_game_tool";
    public static final String IS_GAME_DEBUG = "is_game_debug";
    public static final String IS_BACK_FROM_MAIN_PROCESS = "is_back_from_main_process";
    public static final String IS_FROM_SHARE_RETURN = "is_from_share_return";
    public static final String IGNORE_DOMAIN_WHITE_LIST = "ignore_domain_white_list";
    public static final String GAME_NAV_DATA = "game_nav_data";
    public static final String INSPECTOR_WAIT_ENABLE = "inspector_wait_enable";
    public static final String INSPECTOR_ENABLE = "inspector_enable";

    public static final String ORIGIN_TASK_ID = "origin_task_id";
    public static final String DEVICE_ORIENTATION = "device_orientation";
    public static final String VERSION_NAME = "versionName";

    /**
     * 是否强制请求 runtimeStart.
     */
    public static final String FORCE_REQUEST_RUNTIME_START = "force_request_runtime_start";
    /**
     * SCE 启动参数.
     */
    public static final String SCE_LAUNCH_PARAMS = "sce_launch_params";
    public static final String U4_LICENSE_KEY = "u4_license_key";

    /**
     * 是否预载了资源.
     */
    public static final String HAS_PRELOAD_RESOURCE = "ext_has_preload_resource";

    /**
     * H5 游戏的 url
     */
    public static final String H5_GAME_URL = "h5_game_url";

    /**
     * 游戏会话 id
     */
    public static final String SESSION_ID = "session_id";

    public static final String INSTANT_GAME_URL = "instant_game_url";

    public static final String SCENE_PARAM = "sceneParam";
}
