/*
 * Acts as the host-facing entry point for starting, deleting and listing mini-games, passing each
 * request on to GameLaunchManager. init must run first: it stores the permission manager and
 * user-info getter that getAuthorizeData, getUserId and getIMiniAppPermissionManager read,
 * registers a TapDB user-id provider, and gives MiniAppRepository an application context. The
 * start calls and the awaited delete are suspend functions, while the load calls return at once
 * and run their work in GameLaunchManager.scope.
 */
package com.taptap.game.launcher

import android.app.Activity
import android.content.Context
import com.taptap.game.launcher.bean.DeleteMiniAppResult
import com.taptap.game.launcher.bean.DeleteMiniAppStatus
import com.taptap.game.launcher.bean.InstalledMiniAppRecord
import com.taptap.game.launcher.bean.TapMiniAppInfo
import com.taptap.instantgame.capability.dependency.IMiniAppPermissionManager
import com.taptap.instantgame.capability.dependency.IUserInfoGetter
import com.taptap.instantgame.capability.dependency.bean.runtime.RuntimeStartV2Response
import com.taptap.instantgame.capability.dependency.tapdb.TapDBUserIdProviderRegistry
import kotlinx.coroutines.launch
import unnamed.AlreadyDeleting
import unnamed.AppContextHolder
import unnamed.AppLog
import unnamed.Claimed
import unnamed.MiniAppRepository
import unnamed.GameLaunchManager
import unnamed.LoadCallback
import unnamed.MissingMiniAppIdFailure
import unnamed.ReportCallback
import unnamed.UserInfoUserIdProvider

object GameEngineLauncherSDK {
    private const val TAG = "GameEngineLauncherSDK"

    /**
     * Stays null until the host calls setAppVersionCode.
     */
    var appVersionCode: Int? = null

    private var permissionManager: IMiniAppPermissionManager? = null

    private var userInfoGetter: IUserInfoGetter? = null

    var isDebug: Boolean = false

    /**
     * Volatile makes a write from one thread visible to reads on others. Every init call resets
     * this to false.
     */
    @Volatile
    var supports16KbPages: Boolean = false

    /**
     * Overwritten by every init call, so a later init replaces an earlier value.
     */
    var isOverseaLite = false

    init {
        // Also set in init(), so launcherProvider points at GameLaunchManager whether or not init
        // has run.
        AppContextHolder.launcherProvider = { GameLaunchManager }
    }

    /**
     *
     * @param activity Activity
     * @param info TapMiniAppInfo
     * @param reportCallback ReportCallback
     * @return whether the game was started
     */
    suspend fun chooseGameEngineToStart(
        activity: Activity,
        info: TapMiniAppInfo,
        reportCallback: ReportCallback
    ): Boolean {
        AppLog.d(TAG, "start Game :$info")
        return GameLaunchManager.chooseGameEngineToStart(activity, info, reportCallback)
    }

    /**
     * 使用外部已准备好的启动参数启动游戏，miniAppId 为空时返回 false。
     */
    suspend fun chooseGameEngineToStartWithResponse(
        activity: Activity,
        info: TapMiniAppInfo,
        response: RuntimeStartV2Response,
        reportCallback: ReportCallback
    ): Boolean {
        AppLog.d(TAG, "start Game with prepared response:$info")
        // The launch is skipped when id is null or empty: "" and null both return false without
        // touching GameLaunchManager.
        AppLog.i("GameLaunch", "startTapGameEngineWithResponse: miniAppId = ${info.id}")
        val id = info.id
        return if (!id.isNullOrEmpty()) {
            // The game type comes from the prepared response, not from info.
            GameLaunchManager.startGameWithCheckPlugin(
                activity,
                info,
                response.gameType,
                response,
                reportCallback
            )
        } else {
            false
        }
    }

    /**
     * 删除小游戏
     *
     * @param context    Context
     * @param miniAppId  String
     * @param gameType   String
     */
    @JvmStatic
    fun deleteMiniApp(context: Context, gameType: String, miniAppId: String?, version: Long?) {
        AppLog.d(TAG, "deleteMiniApp $miniAppId")
        // Unlike deleteMiniAppAndAwait, this is not a suspend call and gives the caller no result.
        GameLaunchManager.deleteByMiniAppId(context, miniAppId, gameType, version)
    }

    /**
     * 删除小游戏并同步等待实际删除结果。
     *
     * @param context Context
     * @param miniAppId String?
     * @param gameType String?
     * @return suspend 删除结果
     */
    suspend fun deleteMiniAppAndAwait(
        context: Context,
        gameType: String?,
        miniAppId: String?,
        version: Long?
    ): DeleteMiniAppResult {
        AppLog.d(TAG, "deleteMiniAppAndAwait $miniAppId type=$gameType")
        // The when covers all three claim results (Claim is open, so Claimed is the else). Only a
        // Claimed result goes on to an actual
        // delete. ALREADY_DELETING comes back without waiting for the delete already in progress.
        return when (val result = GameLaunchManager.claimMiniAppDelete(context, miniAppId, version)) {
            is MissingMiniAppIdFailure -> DeleteMiniAppResult(
                status = DeleteMiniAppStatus.FAILED,
                errorMessage = "miniAppId is empty"
            )

            AlreadyDeleting -> DeleteMiniAppResult(
                status = DeleteMiniAppStatus.ALREADY_DELETING,
                errorMessage = "already deleting"
            )

            else -> GameLaunchManager.deleteByMiniAppIdAndAwait(context, (result as Claimed).claim, gameType.orEmpty())
        }
    }

    /**
     * 用于外层sdk传递游戏版本号
     * @param value Int
     */
    @JvmStatic
    fun setAppVersionCode(value: Int) {
        appVersionCode = value
    }

    @JvmStatic
    fun init(
        context: Context,
        iPermissionManager: IMiniAppPermissionManager,
        userInfoGetter: IUserInfoGetter,
        isOverseaLite: Boolean = false
    ) {
        AppLog.d(TAG, "init")
        this.permissionManager = iPermissionManager
        this.userInfoGetter = userInfoGetter
        // Resets any earlier true value, so a caller must set the flag again after each init.
        this.supports16KbPages = false
        // The provider wraps the same getter stored above, so TapDB user IDs come from the host's
        // user info.
        TapDBUserIdProviderRegistry.INSTANCE.register(UserInfoUserIdProvider(userInfoGetter))
        this.isOverseaLite = isOverseaLite
        AppContextHolder.launcherProvider = { GameLaunchManager }
        // The launches look up stored packages in the launcher's database from the start
        if (MiniAppRepository.appContext == null) {
            // The first context stored here is kept, and later init calls do not replace it.
            MiniAppRepository.appContext = context.applicationContext
        }
    }

    fun getAuthorizeData(): String? {
        // Before init, this logs an error and returns null instead of throwing.
        if (userInfoGetter == null) {
            AppLog.e(TAG, "userInfoGetter is null")
            return null
        }
        return userInfoGetter?.getAuthorizeData()
    }

    fun getUserId(): String? {
        if (userInfoGetter == null) {
            AppLog.e(TAG, "userInfoGetter is null")
            return null
        }
        return userInfoGetter?.getUserId()
    }

    fun getIMiniAppPermissionManager(): IMiniAppPermissionManager {
        // Throws NullPointerException if init has not stored a permission manager.
        return permissionManager!!
    }

    @JvmStatic
    fun loadAllInstalledGameApp(context: Context, callback: LoadCallback?) {
        AppLog.d(TAG, "loadAllInstalledGameApp")
        // Returns before the listing finishes, because the work runs in GameLaunchManager.scope.
        GameLaunchManager.scope.launch {
            GameLaunchManager.listInstalledMiniApps()
        }
    }

    suspend fun loadAllInstalledGameRecords(context: Context): Result<List<InstalledMiniAppRecord>> {
        AppLog.d(TAG, "loadAllInstalledGameRecords")
        // AppContextHolder is filled only on the first call that finds it null, and
        // MiniAppRepository is filled in the same step.
        if (AppContextHolder.appContext == null) {
            AppContextHolder.appContext = context.applicationContext
            // The null check is repeated under the lock so that concurrent callers assign
            // MiniAppRepository.appContext only once.
            synchronized(MiniAppRepository) {
                if (MiniAppRepository.appContext == null) {
                    MiniAppRepository.appContext = context.applicationContext
                }
            }
        }
        return GameLaunchManager.listInstalledMiniApps()
    }

    @JvmStatic
    fun loadInstalledGameAppWithId(miniAppId: String?, callback: LoadCallback?) {
        AppLog.d(TAG, "loadMiniAppByMiniAppId $miniAppId")
        // A null or empty id launches nothing.
        if (!miniAppId.isNullOrEmpty()) {
            GameLaunchManager.scope.launch {
                GameLaunchManager.loadMiniAppByMiniAppId(miniAppId)
            }
        }
    }

    @JvmStatic
    fun loadInstalledGameWithType(context: Context, gameType: String, callback: LoadCallback?) {
        AppLog.d(TAG, "loadInstalledGameWithType type=$gameType")
        // Runs in GameLaunchManager.scope, so this returns before the load completes.
        GameLaunchManager.scope.launch {
            GameLaunchManager.loadMiniAppByGameType(context, gameType)
        }
    }
}
