/*
 * Starts TapTap mini games on the instant, SCE/game-tool or H5 engine, and deletes a game's local
 * packages, caches and records. chooseGameEngineToStart tries preloaded start data first, then the
 * release row in the local database, then the /runtime/v2/start request, and passes the chosen
 * data to startGameWithCheckPlugin, which loads the engine plugin and starts the game. A delete is
 * claimed with claimMiniAppDelete, which marks the game disabled and snapshots its launch count.
 * deleteByMiniAppIdAndAwait then runs the delete in phases and stops as soon as isSuperseded
 * reports a launch in flight or a newer successful launch. Both sides share cleanupInProgress,
 * runningLaunches, launchCounts and the persisted authoritative_disabled_ flag, which makes a
 * launch skip both caches until the server answers again.
 */
package unnamed

import kotlin.jvm.internal.Ref

import android.app.Activity
import android.content.Context

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.taptap.game.launcher.GameEngineLauncherSDK
import com.taptap.game.launcher.bean.DeleteMiniAppResult
import com.taptap.game.launcher.bean.DeleteMiniAppStatus
import com.taptap.game.launcher.bean.InstalledMiniAppRecord
import com.taptap.game.launcher.bean.TapMiniAppInfo
import com.taptap.game.launcher.database.TapMiniAppDbInfo
import com.taptap.instantgame.capability.dependency.bean.MiniGameType
import com.taptap.instantgame.capability.dependency.bean.MiniGameTypeKt.mapTrackValue
import com.taptap.instantgame.capability.dependency.bean.runtime.RuntimeStartV2Response
import com.taptap.instantgame.capability.dependency.bean.runtime.SceEngineType
import com.taptap.instantgame.capability.dependency.controller.H5GameControllerProxy
import com.taptap.instantgame.capability.dependency.controller.InstantGameControllerProxy
import com.taptap.instantgame.capability.dependency.controller.SCEGameControllerProxy
import com.taptap.instantgame.capability.dependency.utils.DownloaderUtils
import com.taptap.instantgame.capability.dependency.utils.HostTrackerLogUtils
import com.taptap.instantgame.capability.dependency.utils.KVUtils
import com.taptap.instantgame.capability.dependency.utils.MD5Utils
import com.taptap.instantgame.capability.dependency.utils.TapEnvUtil
import com.taptap.instantgame.net.ClientHolder
import com.taptap.instantgame.net.TapHttpException
import com.taptap.instantgame.net.call.TapHttpCall
import com.taptap.instantgame.net.handler.TapHttpParser
import com.taptap.instantgame.net.handler.TapHttpRetry
import com.taptap.instantgame.net.json.TapJson
import com.taptap.instantgame.net.log.TapLogger

import java.io.File
import java.util.Collections
import java.util.LinkedHashMap
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap

import org.json.JSONObject

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * 封装Taptap小游戏启动与本地数据清理流程。
 */
object GameLaunchManager {

    val scope = MainScope()
    /**
     * Cleanup jobs run on IO under a SupervisorJob, so one failed delete coroutine does not cancel
     * the other deletes running in this scope.
     */
    private val cleanupScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * Holds the ids whose delete has been claimed and not yet finished; the value is always true.
     * claimMiniAppDelete adds an id atomically and the finally block of deleteByMiniAppIdAndAwait
     * removes it. chooseGameEngineToStart reads it to skip the caches.
     */
    internal val cleanupInProgress = ConcurrentHashMap<String, Boolean>()
    /**
     * Holds the ids that are inside startGameWithCheckPlugin right now. While an id is here,
     * isSuperseded returns true for it, so a delete that checks in the meantime gives way.
     */
    private val runningLaunches: MutableSet<String> = Collections.newSetFromMap(ConcurrentHashMap<String, Boolean>())

    /**
     * Counts successful launches per id, and the counter serves as the epoch a delete compares
     * against. The map is access-ordered, so a plain get also reorders its entries; this is why
     * reads, not only writes, run inside synchronized(launchCounts).
     */
    private val launchCounts = object : LinkedHashMap<String, Long>(64, 0.75f, true) {}

    /**
     * Works in two steps. First it deletes the directory of every stored row of this id with game
     * type "instant" and a non-blank dir. Then it deletes the per-app download directory. A
     * failure in one directory is logged and does not stop the others.
     */
    suspend fun deleteInstantPackageFiles(context: Context, miniAppId: String?) {
        val applicationContext = context.applicationContext
        // A null id is looked up as the empty string. This step still runs for such an id; only
        // the download-root step below refuses it.
        val instantApps = MiniAppRepository.listMiniAppsByGameId(miniAppId.orEmpty())
            .filter { it.gameType == "instant" && it.dir.isNotBlank() }

        instantApps.forEach { app ->
            runCatching {
                val dir = File(app.dir)
                if (dir.exists()) {
                    dir.deleteRecursively()
                }
            }.onFailure { throwable ->
                AppLog.w("GameLaunch", "deleteInstantPackageFiles failed for ${app.dir}: ${throwable.message}")
            }
        }

        // 只接受单级目录名，避免越出下载根目录
        if (!miniAppId.isNullOrBlank() && miniAppId != "." && miniAppId != ".." &&
            !miniAppId.contains('/') && !miniAppId.contains('\\') && !miniAppId.contains('\u0000')
        ) {
            runCatching {
                // Both paths are made canonical before they are compared, so symbolic links and
                // relative segments are resolved first. For example, id "abc" gives root/abc,
                // whose canonical parent is the canonical root, and that directory is deleted.
                val rootDir = DownloaderUtils.INSTANCE.getRootDir(applicationContext)
                val rootCanonicalFile = File(rootDir).canonicalFile
                val appRootDir = DownloaderUtils.INSTANCE.getAppRootDir(applicationContext, miniAppId)
                if (appRootDir != null && appRootDir.exists()) {
                    val appRootCanonicalFile = appRootDir.canonicalFile
                    // A directory whose canonical parent is not the download root itself is left
                    // on disk and only logged.
                    if (appRootCanonicalFile.parentFile == rootCanonicalFile) {
                        appRootCanonicalFile.deleteRecursively()
                    } else {
                        AppLog.w("GameLaunch", "deleteInstantPackageFiles skipped escaped path for $miniAppId")
                    }
                }
            }.onFailure { throwable ->
                AppLog.w("GameLaunch", "deleteInstantPackageFiles appRoot failed for $miniAppId: ${throwable.message}")
            }
        } else {
            AppLog.w("GameLaunch", "deleteInstantPackageFiles skipped unsafe miniAppId: $miniAppId")
        }
    }

    /**
     * Fire-and-forget delete. It returns at once when the claim is not Claimed, whether the id is
     * missing or a delete for it is already running. Otherwise it starts the full delete on
     * cleanupScope and does not wait for its result.
     */
    fun deleteByMiniAppId(context: Context, miniAppId: String?, gameType: String, userId: Long?) {
        val claim = claimMiniAppDelete(context, miniAppId, userId)
        if (claim !is Claimed) return

        try {
            cleanupScope.launch {
                deleteByMiniAppIdAndAwait(context, claim.claim, gameType)
            }
        } catch (throwable: Throwable) {
            val miniAppIdValue = claim.claim.targetId
            cleanupInProgress.remove(miniAppIdValue)
            AppLog.e("GameLaunch", "deleteByMiniAppId launch failed for $miniAppIdValue: ${throwable.message}")
        }
    }

    /**
     * Reserves the delete of one id. A Claimed result leaves the id in cleanupInProgress, and only
     * the finally block of deleteByMiniAppIdAndAwait, or the launch-failure catch in
     * deleteByMiniAppId, removes it. Every Claimed result must therefore be passed on to
     * deleteByMiniAppIdAndAwait.
     */
    fun claimMiniAppDelete(context: Context, miniAppId: String?, userId: Long?): Claim {
        if (miniAppId.isNullOrEmpty()) {
            return MissingMiniAppIdFailure()
        }

        // Stores the application context on first use only. The repository's copy is set under a
        // lock on the repository object and never overwritten.
        if (AppContextHolder.appContext == null) {
            AppContextHolder.appContext = context.applicationContext
            synchronized(MiniAppRepository) {
                if (MiniAppRepository.appContext == null) {
                    MiniAppRepository.appContext = context.applicationContext
                }
            }
        }
        // An explicit userId wins; for example, 42 becomes "42". Without one, the SDK's user id is
        // used if it is non-empty. Otherwise the string "default" is hashed, so userIdMd5 is never
        // null.
        val resolvedUserId = userId?.toString() ?: GameEngineLauncherSDK.getUserId().takeIf { !it.isNullOrEmpty() }
        val userIdMd5 = MD5Utils.md5(resolvedUserId ?: "default")

        // putIfAbsent is atomic, so of two concurrent claims for the same id exactly one gets null
        // back and proceeds. The other returns AlreadyDeleting and changes nothing.
        val alreadyDeleting = cleanupInProgress.putIfAbsent(miniAppId, true) != null
        if (alreadyDeleting) {
            AppLog.w("GameLaunch", "deleteByMiniAppId: miniAppId is already deleting, ignore duplicate call: $miniAppId")
            return AlreadyDeleting
        }

        // 先标记禁用，再读取启动计数快照
        markAuthoritativelyDisabled(miniAppId)

        // A launch that finishes after this read raises the count above the snapshot. For example,
        // with snapshot 3, a later successful launch makes the count 4, and every later
        // isSuperseded check aborts the delete.
        val epochSnapshot = synchronized(launchCounts) {
            launchCounts[miniAppId] ?: 0L
        }
        // The snapshot is 0 for an id that has never launched in this process.
        return Claimed(ClaimedMiniAppDelete(miniAppId, userIdMd5, epochSnapshot))
    }

    private fun markAuthoritativelyDisabled(miniAppId: String) {
        // The flag is persisted in KV storage, so a game whose delete did not finish is still
        // forced to the network after a restart.
        KVUtils.INSTANCE.setBoolean("authoritative_disabled_$miniAppId", true)
        AppLog.w("GameLaunch", "markAuthoritativelyDisabled miniAppId=$miniAppId")
    }

    private fun clearAuthoritativelyDisabled(miniAppId: String) {
        // The key is removed only if it is set. Ids that were never disabled cause no write and no
        // log line.
        if (KVUtils.INSTANCE.getBoolean("authoritative_disabled_$miniAppId", false)) {
            KVUtils.INSTANCE.removeValueForKey("authoritative_disabled_$miniAppId")
            AppLog.i("GameLaunch", "clearAuthoritativelyDisabled miniAppId=$miniAppId")
        }
    }

    // 正在启动或启动计数已变化，即视为被新的启动抢占
    private fun isSuperseded(snapshot: Long, miniAppId: String): Boolean {
        if (runningLaunches.contains(miniAppId)) {
            return true
        }
        val current = synchronized(launchCounts) {
            launchCounts[miniAppId] ?: 0L
        }
        // The launch count is compared for inequality with the snapshot. For example, snapshot 0
        // with no entry reads 0 and is not superseded, while snapshot 0 with an entry of 1 is.
        return current != snapshot
    }

    private val gameUrlRegex = Regex("(?:^|\\s)--?game_url=(\\S+)")

    private fun normalizeGameUrl(url: String?): String? {
        val trimmed = url?.trim() ?: return null
        if (trimmed.isEmpty()) return null
        if (trimmed.startsWith("http://") || trimmed.startsWith("https://")) {
            val path = trimmed.substringBefore('?').substringBefore('#').trimEnd(*charArrayOf())
            val lastSlash = path.lastIndexOf('/')
            if (lastSlash < 0 || lastSlash >= path.length - 1) return null
            return path.substring(lastSlash + 1).takeIf {
                it.isNotEmpty() &&
                    it != "." &&
                    it != ".." &&
                    !it.contains('/') &&
                    !it.contains('\\') &&
                    !it.contains('\u0000')
            }
        }
        // A value that is not an http(s) URL is kept whole, as long as it is a single non-empty
        // segment that is not "." or "..", has no slash or backslash, and has no NUL character.
        return trimmed.takeIf {
            it.isNotEmpty() &&
                it != "." &&
                it != ".." &&
                !it.contains('/') &&
                !it.contains('\\') &&
                !it.contains('\u0000')
        }
    }

    /**
     * Finds a game id in launch parameters. A JSON object is searched first: project_id or
     * projectId, then game_url or gameUrl. A key whose value does not normalize falls through to
     * the next candidate. JSON that does not parse, or yields nothing, is then matched against
     * gameUrlRegex.
     */
    private fun extractGameId(launchParams: String): String? {
        val trimmed = launchParams.trim()
        if (trimmed.isEmpty()) return null
        if (trimmed.startsWith("{")) {
            // Parse errors are swallowed, and a JSON value that is not an object also counts as no
            // JSON.
            val jsonObject = runCatching { JsonParser.parseString(trimmed) }
                .getOrNull() as? JsonObject
            if (jsonObject != null) {
                (readJsonString(jsonObject, "project_id") ?: readJsonString(jsonObject, "projectId"))
                    ?.let(::normalizeGameUrl)
                    ?.let { return it }
                (readJsonString(jsonObject, "game_url") ?: readJsonString(jsonObject, "gameUrl"))
                    ?.let(::normalizeGameUrl)
                    ?.let { return it }
            }
        }
        return gameUrlRegex.find(trimmed)
            ?.groupValues
            ?.getOrNull(1)
            ?.takeIf { !it.isBlank() }
            ?.let { normalizeGameUrl(it.trim(*charArrayOf())) }
    }

    /**
     * Only primitive values count. A string, number or boolean is read as its trimmed string form,
     * for example 123 becomes "123". Nested objects, arrays, JSON null and blank strings give
     * null.
     */
    private fun readJsonString(jsonObject: JsonObject, key: String): String? {
        val value = jsonObject.get(key)
        return if (value is JsonPrimitive) {
            value.asString?.trim()?.takeIf { it.isNotEmpty() }
        } else {
            null
        }
    }

    /**
     * Lists every stored game once per pair of game type and id. Any exception from the repository
     * becomes a failed Result instead of being thrown.
     */
    suspend fun listInstalledMiniApps(): Result<List<InstalledMiniAppRecord>> {
        // Each group keeps the greatest row under the two InstalledRecordSelector comparisons,
        // applied in that order. A missing gameInfo or miniApp gives an empty name and icon URL.
        return runCatching { MiniAppRepository.listAllMiniApps() }.map { apps ->
            apps.groupBy { Pair(it.gameType, it.miniAppId) }
                .values
                .mapNotNull { group ->
                    group.maxWithOrNull(
                        compareBy<TapMiniAppDbInfo>(InstalledRecordSelector(0), InstalledRecordSelector(1))
                    )
                }
                .map {
                    InstalledMiniAppRecord(
                        it.miniAppId,
                        it.tapAppId,
                        it.versionId,
                        it.versionName,
                        it.minRuntimeVersion,
                        it.gameType,
                        it.dir,
                        it.gameInfo?.miniApp?.name ?: "",
                        it.gameInfo?.miniApp?.iconUrl ?: "",
                        it.sceEngineType,
                    )
                }
        }
    }

    /**
     * Turns the proxy's callback into a suspending call. If no callback arrives within 70 seconds,
     * the result is (false, "delete timeout"). A callback that arrives later completes the
     * deferred without effect, because nothing awaits it any more.
     */
    private suspend fun deleteSceCacheDir(context: Context, launchParams: String): Pair<Boolean, String?> {
        val deferred = CompletableDeferred<Pair<Boolean, String?>>()
        SCEGameControllerProxy.INSTANCE.deleteSCEOrDradaBexAppCacheByLaunchParams(context, launchParams) { success, error ->
            deferred.complete(Pair(success, error))
        }
        val result = withTimeoutOrNull(70000L) {
            deferred.await()
        }
        return result ?: Pair(false, "delete timeout")
    }

    /**
     * Stops the SCE/game-tool game and then deletes each cached package of it. It returns
     * NO_TARGET when nothing matches, ABORTED_BY_LAUNCH as soon as a launch supersedes the claim,
     * FAILED on the first failed directory delete, and SUCCESS otherwise.
     */
    private suspend fun tryStopAndDeleteSCEGameCache(
        context: Context,
        miniAppId: String,
        gameType: String,
        epochSnapshot: Long,
    ): SceCacheDeleteStatus {
        val target = MiniAppRepository.listMiniAppsByGameId(miniAppId)
            .filter {
                // "unknown" matches rows of both empty and "game_tool" type. Any other gameType
                // matches nothing and ends in NO_TARGET.
                when (gameType) {
                    "game_tool" -> it.gameType == "game_tool"
                    "" -> it.gameType == ""
                    "unknown" -> it.gameType == "" || it.gameType == "game_tool"
                    else -> false
                }
            }

        if (target.isEmpty()) {
            AppLog.w("GameLaunch", "tryStopAndDeleteSCEGameCache: no target SCE/GAME_TOOL cache, miniAppId=$miniAppId, gameType=$gameType")
            return SceCacheDeleteStatus.NO_TARGET
        }

        // For these rows dir holds the launch parameters, as buildLaunchParams shows. Empty ones
        // are dropped, and identical parameters are deleted once.
        val targetList = target.filter { it.dir.isNotEmpty() }.distinctBy { it.dir }
        if (targetList.isEmpty()) {
            AppLog.w("GameLaunch", "tryStopAndDeleteSCEGameCache: launchParams is empty, miniAppId=$miniAppId, gameType=$gameType, targetCount=${target.size}")
            return SceCacheDeleteStatus.NO_TARGET
        }

        // 只要有一个目标缺少本地 SCE 引擎线索，就强制停止
        val needForceCallerStop = !targetList.all { item ->
            val sceEngineType = item.sceEngineType
            if (item.gameType != "game_tool" &&
                (sceEngineType == null || !sceEngineType.equals("", ignoreCase = true))
            ) {
                val launchParams = item.dir.trim()
                if (launchParams.isEmpty()) return@all false
                if (launchParams.contains("", ignoreCase = true)) return@all true
                if (launchParams.startsWith("{")) {
                    val jsonObject = runCatching { JsonParser.parseString(launchParams) }.getOrNull() as? JsonObject
                    if (jsonObject != null) {
                        val engineType = readJsonString(jsonObject, "engine_type")
                            ?: readJsonString(jsonObject, "engineType")
                        if ((engineType != null && engineType.equals("", ignoreCase = true)) ||
                            readJsonString(jsonObject, "project_id") != null ||
                            readJsonString(jsonObject, "projectId") != null ||
                            readJsonString(jsonObject, "game_url") != null ||
                            readJsonString(jsonObject, "gameUrl") != null
                        ) {
                            return@all true
                        }
                    }
                }
                // Launch parameters that are not JSON, or JSON without the engine or id keys,
                // count only if a game id can be extracted or a game_url flag appears anywhere in
                // them.
                extractGameId(launchParams) != null || gameUrlRegex.containsMatchIn(launchParams)
            } else {
                true
            }
        }

        AppLog.i("GameLaunch", "tryStopAndDeleteSCEGameCache miniAppId: $miniAppId, gameType=$gameType, targetCount=${targetList.size}, forceSCEStop=$needForceCallerStop")

        // Nothing has been stopped yet at this point, so an abort here leaves the running game and
        // all caches untouched.
        if (isSuperseded(epochSnapshot, miniAppId)) {
            AppLog.w("GameLaunch", "tryStopAndDeleteSCEGameCache: superseded by launch before stopSCEGame, abort. miniAppId=$miniAppId")
            return SceCacheDeleteStatus.ABORTED_BY_LAUNCH
        }

        SCEGameControllerProxy.INSTANCE.stopSCEGame(context, miniAppId, needForceCallerStop)
        // The second check comes after this one-second wait, so a launch that starts while the
        // stop takes effect still cancels the deletes.
        delay(1000L)

        if (isSuperseded(epochSnapshot, miniAppId)) {
            AppLog.w("GameLaunch", "tryStopAndDeleteSCEGameCache: superseded by launch after delay, abort delete loop. miniAppId=$miniAppId")
            return SceCacheDeleteStatus.ABORTED_BY_LAUNCH
        }

        // The check is repeated before each directory, so a launch in the middle of the loop keeps
        // the packages that have not been reached yet.
        targetList.forEach { item ->
            if (isSuperseded(epochSnapshot, miniAppId)) {
                AppLog.w("GameLaunch", "tryStopAndDeleteSCEGameCache: superseded by launch in delete loop, abort. miniAppId=$miniAppId, dir=${item.dir}")
                return SceCacheDeleteStatus.ABORTED_BY_LAUNCH
            }
            val launchParams = item.dir

            val (success, errorMessage) = deleteSceCacheDir(context, launchParams)
            if (!success) {
                AppLog.w("GameLaunch", "tryStopAndDeleteSCEGameCache: cache delete failed, keep DB record, miniAppId=$miniAppId, env=${item.env}, versionId=${item.versionId}, packageId=${item.packageId}, dbGameType=${item.gameType}, error=$errorMessage")
                // The loop stops at the first failure, and later directories are not attempted.
                // The caller then keeps the database rows.
                return SceCacheDeleteStatus.FAILED
            }
        }

        return SceCacheDeleteStatus.SUCCESS
    }

    /**
     * Runs a claimed delete. Phase one is the first cleanup block. Phase two stops the engine and
     * deletes its caches by game type. Phase three notifies listeners, runs the second cleanup
     * block and clears the disabled flag. Every exit releases the claim in finally.
     */
    suspend fun deleteByMiniAppIdAndAwait(
        context: Context,
        claim: ClaimedMiniAppDelete,
        gameType: String,
    ): DeleteMiniAppResult {
        val miniAppId = claim.targetId
        val userIdMd5 = claim.userIdMd5
        val epochSnapshot = claim.epochSnapshot
        try {
            // The supersede check below comes only after this first block, so this block runs even
            // if a launch started after the claim.
            withContext(Dispatchers.IO, MiniAppCleanupBlock(miniAppId, null, 0))
            if (isSuperseded(epochSnapshot, miniAppId)) {
                AppLog.w("GameLaunch", "deleteByMiniAppId: superseded by launch, skip phase2/3 (container stop / cache / DB) miniAppId=$miniAppId")
                return DeleteMiniAppResult(DeleteMiniAppStatus.ABORTED_BY_LAUNCH, "superseded by launch")
            }

            // gameType selects which engines are stopped and cleaned. A NO_TARGET result from the
            // SCE step is treated as success and continues to phase three.
            when (gameType) {
                "instant" -> {
                    // The instant game is stopped before its files are deleted.
                    InstantGameControllerProxy.INSTANCE.stopInstantGame(context, miniAppId)
                    withContext(Dispatchers.IO, InstantCleanupBlock(0, null, context, miniAppId))
                }

                "game_tool", "" -> {
                    val status = tryStopAndDeleteSCEGameCache(context, miniAppId, gameType, epochSnapshot)
                    if (status == SceCacheDeleteStatus.ABORTED_BY_LAUNCH) {
                        AppLog.w("GameLaunch", "deleteByMiniAppId: SCE cache cleanup aborted by launch, skip phase3 miniAppId=$miniAppId, gameType=$gameType")
                        return DeleteMiniAppResult(DeleteMiniAppStatus.ABORTED_BY_LAUNCH, "superseded by launch")
                    }
                    if (status == SceCacheDeleteStatus.FAILED) {
                        // This sets the disabled flag again and returns before phase three, so the
                        // flag stays set. The next launch skips both caches and goes to the
                        // network.
                        markAuthoritativelyDisabled(miniAppId)
                        AppLog.w("GameLaunch", "deleteByMiniAppId: SCE cache delete failed, keep DB record, miniAppId=$miniAppId, gameType=$gameType")
                        return DeleteMiniAppResult(DeleteMiniAppStatus.FAILED, "SCE cache delete failed")
                    }
                }

                "" -> {
                    H5GameControllerProxy.INSTANCE.stopH5Game(context, miniAppId)
                    withContext(Dispatchers.IO, H5CleanupBlock(context, miniAppId, userIdMd5, null, 0))
                }

                else -> {
                    // 类型未知时依次清理 Instant、H5、SCE
                    InstantGameControllerProxy.INSTANCE.stopInstantGame(context, miniAppId)
                    // For an unknown type, engines are stopped and cleaned one after another. A
                    // supersede check between the steps means a launch in the meantime leaves the
                    // later engines untouched.
                    withContext(Dispatchers.IO, InstantCleanupBlock(1, null, context, miniAppId))
                    if (isSuperseded(epochSnapshot, miniAppId)) {
                        AppLog.w("GameLaunch", "deleteByMiniAppId UNKNOWN: superseded by launch after Instant cleanup, skip H5/SCE miniAppId=$miniAppId")
                        return DeleteMiniAppResult(DeleteMiniAppStatus.ABORTED_BY_LAUNCH, "superseded by launch")
                    }

                    H5GameControllerProxy.INSTANCE.stopH5Game(context, miniAppId)
                    withContext(Dispatchers.IO, H5CleanupBlock(context, miniAppId, userIdMd5, null, 1))
                    if (isSuperseded(epochSnapshot, miniAppId)) {
                        AppLog.w("GameLaunch", "deleteByMiniAppId UNKNOWN: superseded by launch after H5 cleanup, skip SCE miniAppId=$miniAppId")
                        return DeleteMiniAppResult(DeleteMiniAppStatus.ABORTED_BY_LAUNCH, "superseded by launch")
                    }

                    // "unknown" makes the SCE step target rows of both empty and "game_tool" type.
                    val status = tryStopAndDeleteSCEGameCache(context, miniAppId, "unknown", epochSnapshot)
                    if (status == SceCacheDeleteStatus.ABORTED_BY_LAUNCH) {
                        AppLog.w("GameLaunch", "deleteByMiniAppId UNKNOWN: SCE cache cleanup aborted by launch, skip phase3 miniAppId=$miniAppId")
                        return DeleteMiniAppResult(DeleteMiniAppStatus.ABORTED_BY_LAUNCH, "superseded by launch")
                    }
                    if (status == SceCacheDeleteStatus.FAILED) {
                        // When the SCE delete fails, this row cleanup still runs before the flag
                        // is set. The log line describes it as removing the H5 and Instant rows
                        // while keeping the SCE/GAME_TOOL rows.
                        withContext(Dispatchers.IO, MiniAppRowCleanupBlock(miniAppId, null, 2))
                        markAuthoritativelyDisabled(miniAppId)
                        AppLog.w("GameLaunch", "deleteByMiniAppId UNKNOWN: SCE cache delete failed, kept SCE/GAME_TOOL rows, removed H5/Instant rows, miniAppId=$miniAppId")
                        return DeleteMiniAppResult(DeleteMiniAppStatus.FAILED, "SCE cache delete failed")
                    }
                }
            }

            if (isSuperseded(epochSnapshot, miniAppId)) {
                AppLog.w("GameLaunch", "deleteByMiniAppId: superseded by launch, skip phase3 (DB / Resource / Download / KV) miniAppId=$miniAppId")
                return DeleteMiniAppResult(DeleteMiniAppStatus.ABORTED_BY_LAUNCH, "superseded by launch")
            }
            // Listeners learn about the deletion before the records are removed, and only when no
            // launch has superseded the claim.
            MiniAppChangeNotifier.notifyChanged(miniAppId, gameType, MiniAppChangeType.DELETED)
            withContext(Dispatchers.IO, MiniAppCleanupBlock(miniAppId, null, 1))
            // The flag is cleared only on full success. Aborted and failed deletes leave it set
            // until a later network start clears it.
            clearAuthoritativelyDisabled(miniAppId)
            return DeleteMiniAppResult(DeleteMiniAppStatus.SUCCESS)
        } catch (e: CancellationException) {
            // Cancellation is rethrown so structured concurrency still works. The finally block
            // still releases the claim.
            throw e
        } catch (throwable: Throwable) {
            AppLog.e("GameLaunch", "deleteByMiniAppIdAndAwait failed miniAppId=$miniAppId: ${throwable.message}")
            // Any other throwable becomes a FAILED result carrying its message, or "delete failed"
            // when it has none.
            return DeleteMiniAppResult(DeleteMiniAppStatus.FAILED, throwable.message ?: "delete failed")
        } finally {
            cleanupInProgress.remove(miniAppId)
        }
    }

    /**
     * Reads the game type from the local database without any network call. In the debug
     * environment it always answers "instant" without a lookup. Otherwise it returns null when no
     * release row exists; a null id is looked up as "".
     */
    private suspend fun quickFigureOutGameType(runtimeStartInfo: TapMiniAppInfo): QuickGameType? {
        if (runtimeStartInfo.env == "debug") {
            return QuickGameType("instant", null, null)
        }

        val latest = MiniAppRepository.getReleaseMiniApp(runtimeStartInfo.id ?: "") ?: return null
        val release = latest.tapMiniApp
        return QuickGameType(release.gameType, release.sceEngineType, buildLaunchParams(release))
    }

    /**
     * Loads the engine plugin and starts the game, and counts the launch on success. The three
     * controller proxies are set up on every call, so launching does not depend on a delete having
     * run first.
     */
    internal suspend fun startGameWithCheckPlugin(
        activity: Activity,
        runtimeStartInfo: TapMiniAppInfo,
        gameType: String?,
        runtimeStartModel: RuntimeStartV2Response?,
        callback: ReportCallback,
    ): Boolean {
        // The engines' controller proxies, as the storage manager's delete sets them up; every launch
        // (with or without a prepared start response) may come before any delete.
        H5GameControllerProxy.INSTANCE.init(ControllerDelegates.h5)
        InstantGameControllerProxy.INSTANCE.init(ControllerDelegates.instantGame)
        SCEGameControllerProxy.INSTANCE.init(SceGameLauncher.INSTANCE)
        val miniAppId = runtimeStartInfo.id ?: ""
        if (miniAppId.isNotEmpty()) {
            // For the whole launch, from plugin load through start, this id counts as superseding
            // any delete that checks. An empty id is never tracked or counted.
            runningLaunches.add(miniAppId)
        }
        return try {
            // The plugin load is bounded at 120 seconds. A timeout gives null, which is handled as
            // a failed launch.
            val pluginResult = withTimeoutOrNull(120000L) {
                @Suppress("UNCHECKED_CAST")
                RuntimeLoadCoroutine(0, gameType, null, callback, runtimeStartInfo, runtimeStartModel).run() as Pair<Boolean, String?>
            }
            if (pluginResult == null) {
                AppLog.e("GameLaunch", "startGameWithCheckPlugin: pluginLoad timeout (120000ms), treat as failure. miniAppId=$miniAppId, gameType=$gameType")
                return false
            }
            val (loaded, tapAppId) = pluginResult
            if (!loaded) {
                AppLog.e("GameLaunch", "startGameWithCheckPlugin failed")
                return false
            }
            if (runtimeStartInfo.ext.tapAppId.isNullOrEmpty()) {
                // A tapAppId already present in the start info is kept. Only an empty one takes
                // the value reported by the plugin load.
                runtimeStartInfo.ext.tapAppId = tapAppId
                TapLogger.logi("GameLaunch", "startGameWithCheckPlugin update tapAppId = $tapAppId")
            }
            val result = startGame(activity, runtimeStartInfo, gameType, runtimeStartModel)
            if (result && miniAppId.isNotEmpty()) {
                // Incrementing only after a successful start makes this the epoch that outstanding
                // delete snapshots are compared with. For example, an absent entry becomes 1.
                synchronized(launchCounts) {
                    val current = launchCounts[miniAppId] ?: 0L
                    launchCounts[miniAppId] = current + 1L
                }
                // The game has launched: its privacy terms and scope answers come from the server.
                AfterGameLaunchedUtil.scope.launch { AfterGameLaunchedUtil.syncMiniAppPermissions(activity, miniAppId) }
            }
            result
        } finally {
            if (miniAppId.isNotEmpty()) {
                // This runs on every exit, including timeouts, failures and exceptions, so the id
                // never stays marked as launching.
                runningLaunches.remove(miniAppId)
            }
        }
    }

    /**
     * Routes to the starter for each game type. "instant" goes to MiniAppLauncher, "game_tool" and
     * the empty type go to the SCE starter, and any other type, including null, returns false
     * without starting.
     */
    private suspend fun startGame(
        activity: Activity,
        runtimeStartInfo: TapMiniAppInfo,
        gameType: String?,
        runtimeStartModel: RuntimeStartV2Response?,
    ): Boolean {
        return when (gameType) {
            "instant" -> MiniAppLauncher.startGame(activity, runtimeStartInfo, runtimeStartModel)

            "game_tool", "" -> SceGameStartCoroutine().startSceGame(activity, runtimeStartModel, runtimeStartInfo, Ref.ObjectRef())

            "" -> {
                AppLog.d("", "start Game miniAppId: ${runtimeStartInfo.id}, miniApp: $runtimeStartInfo, runtimeStartInfo: $runtimeStartModel")
                val miniAppId = runtimeStartInfo.id?.ifEmpty { null } ?: return false
                withContext(
                    Dispatchers.Main,
                    LaunchGameCoroutine(runtimeStartModel, activity, miniAppId, runtimeStartInfo, null) as suspend CoroutineScope.() -> Boolean,
                )
            }

            else -> {
                AppLog.e("GameLaunch", "cancel start because unknown game type")
                false
            }
        }
    }

    /**
     * Sends one APM event about a launch whose intent and actual game type disagree. Each launch
     * type collapses to "game_tool" or "miniapp". The develop and debug environments report
     * "develop", and every other environment, including null, reports "release".
     */
    private fun reportLaunchTypeMismatch(runtimeStartInfo: TapMiniAppInfo, gameId: String?, actualGameType: String?) {
        val expectedLaunchType = if (runtimeStartInfo.ext.isGameToolLaunch) "game_tool" else "miniapp"
        val actualLaunchType = if (actualGameType == "game_tool") "game_tool" else "miniapp"
        val startEnvType = if (runtimeStartInfo.env == "develop" || runtimeStartInfo.env == "debug") "develop" else "release"
        HostTrackerLogUtils.sendApmLos(
            JSONObject().apply {
                put("action", "miniAppRuntimeFailed")
                put("object_type", "app")
                put("object_id", gameId)
                put(
                    "action_args",
                    JSONObject().apply {
                        put("session_id", runtimeStartInfo.ext.sessionId)
                        put("start_type", runtimeStartInfo.ext.startScene)
                        put("start_env_type", startEnvType)
                        put("host_runtime_version", "2.19.0")
                    },
                )
                put(
                    "object_extra",
                    JSONObject().apply {
                        put("game_id", gameId)
                        put("mini_game_type", "taptap")
                        put("mini_game_id", runtimeStartInfo.id)
                        // Types that mapTrackValue does not map are reported under their raw name.
                        put("mini_game_engine_type", mapTrackValue(actualGameType) ?: actualGameType)
                        put("expected_launch_type", expectedLaunchType)
                        put("actual_launch_type", actualLaunchType)
                        put("reason", "launch_type_mismatch")
                    },
                )
            },
            "client_apm",
            false,
        )
    }

    /**
     * Returns true, after logging, reporting and showing a toast on the main thread, when a
     * game-tool launch gets a type other than "game_tool", or a normal launch gets "game_tool". A
     * null type counts as not "game_tool".
     */
    private suspend fun checkGameToolMismatch(
        activity: Activity,
        runtimeStartInfo: TapMiniAppInfo,
        gameType: String?,
        gameId: String?,
    ): Boolean {
        val isGameToolLaunch = runtimeStartInfo.ext.isGameToolLaunch
        return when {
            isGameToolLaunch && gameType != "game_tool" -> {
                AppLog.e("GameLaunch", "type mismatch: expected game_tool, actual: $gameType, miniAppId=${runtimeStartInfo.id}")
                reportLaunchTypeMismatch(runtimeStartInfo, gameId, gameType)
                withContext(Dispatchers.Main, MismatchToastCoroutine(activity, null, 0) as suspend CoroutineScope.() -> Unit)
                true
            }
            !isGameToolLaunch && gameType == "game_tool" -> {
                AppLog.e("GameLaunch", "type mismatch: game_tool cannot be launched via /miniapp URI, miniAppId=${runtimeStartInfo.id}")
                reportLaunchTypeMismatch(runtimeStartInfo, gameId, gameType)
                withContext(Dispatchers.Main, MismatchToastCoroutine(activity, null, 1) as suspend CoroutineScope.() -> Unit)
                true
            }
            else -> false
        }
    }

    /**
     * Picks the start data and starts the game. Preloaded data is tried first, then the local
     * release row, and last the server. The first two are skipped while a delete is in progress,
     * while the game is flagged disabled, and in the develop environment.
     */
    suspend fun chooseGameEngineToStart(activity: Activity, runtimeStartInfo: TapMiniAppInfo, callback: ReportCallback): Boolean {
        AppLog.i("GameLaunch", "startTapGameEngine: miniAppId = ${runtimeStartInfo.id}")
        val miniAppId = runtimeStartInfo.id ?: return false

        // A debug launch with empty game type skips every lookup. It passes the empty type, which
        // startGame routes to the SCE starter, with no start response.
        if (runtimeStartInfo.env == "debug" && runtimeStartInfo.gameType == "") {
            AppLog.i("GameLaunch", "startTapGameEngine: SCE game type, load SCE plugin directly")
            return startGameWithCheckPlugin(activity, runtimeStartInfo, "", null, callback)
        }

        val isCleanupInProgress = cleanupInProgress.containsKey(miniAppId)
        val isAuthoritativelyDisabled = KVUtils.INSTANCE.getBoolean("authoritative_disabled_$miniAppId", false)
        if (isCleanupInProgress || isAuthoritativelyDisabled) {
            AppLog.w("GameLaunch", "chooseGameEngineToStart: force network. miniAppId=$miniAppId, cleanupInProgress=$isCleanupInProgress, authoritativelyDisabled=$isAuthoritativelyDisabled")
        }

        // 清理中、已被禁用或 develop 环境时直接走网络
        if (!isCleanupInProgress && !isAuthoritativelyDisabled && runtimeStartInfo.env != "develop") {
            val runtimeStartInfoParam = PreloadManager.getRuntimeStartInfoFromPreload(activity, miniAppId).getOrNull()

            val isGameToolLaunch = runtimeStartInfo.ext.isGameToolLaunch
            val effectiveGameType = runtimeStartInfoParam?.gameType
            // For a normal launch, a preload of empty game type always bypasses the caches. Other
            // preloads bypass only in the Maker DradaBex case checked by shouldBypassCache.
            val bypassCache = if (!isGameToolLaunch && effectiveGameType == "") true else shouldBypassCache(
                effectiveGameType,
                runtimeStartInfoParam?.sparkLaunchData?.sceEngineType,
                runtimeStartInfoParam?.sparkLaunchData?.launchParams,
                isGameToolLaunch,
            )
            // 预加载数据与启动意图不一致时回退到网络
            if (runtimeStartInfoParam != null) {
                val gameType = runtimeStartInfoParam.gameType
                val isToolLaunch = runtimeStartInfo.ext.isGameToolLaunch
                val isLaunchMismatch = (isToolLaunch && gameType != "game_tool") ||
                    (!isToolLaunch && gameType == "game_tool")
                if (isLaunchMismatch) {
                    AppLog.w(
                        "GameLaunch",
                        "preload type=$gameType mismatch launch intent(isGameToolLaunch=${runtimeStartInfo.ext.isGameToolLaunch}), fallback to network. miniAppId=${runtimeStartInfo.id}",
                    )
                } else if (!bypassCache) {
                    // Only a preload that matches the launch intent and does not bypass is started
                    // directly, with the preloaded data as its start response.
                    return startGameWithCheckPlugin(activity, runtimeStartInfo, gameType, runtimeStartInfoParam, callback)
                } else if (gameType == "") {
                    AppLog.i("GameLaunch", "preload is H5, bypass cache and request latest runtime start. miniAppId=$miniAppId")
                } else {
                    AppLog.i("GameLaunch", "preload is Maker DradaBex, bypass cache and request latest runtime start. miniAppId=$miniAppId")
                }
            }

            // 先查本地 DB 缓存，命中则直接启动
            if (!bypassCache) {
                val quickCache = quickFigureOutGameType(runtimeStartInfo)
                if (quickCache != null) {
                    val gameType = quickCache.gameType
                    val isToolLaunch = runtimeStartInfo.ext.isGameToolLaunch
                    val isLaunchMismatch = (isToolLaunch && gameType != "game_tool") ||
                        (!isToolLaunch && gameType == "game_tool")
                    if (isLaunchMismatch) {
                        AppLog.w("GameLaunch", "quickFigureOutGameType cache type=$gameType mismatch launch intent(isGameToolLaunch=$isToolLaunch), fallback to network. miniAppId=${runtimeStartInfo.id}")
                    } else if (!shouldBypassCache(gameType, quickCache.sceEngineType, quickCache.launchParams, isToolLaunch)) {
                        // A database hit starts without a start response; only the cached game
                        // type is passed on.
                        return startGameWithCheckPlugin(activity, runtimeStartInfo, gameType, null, callback)
                    } else {
                        AppLog.i("GameLaunch", "DB cache is Maker DradaBex, bypass cache and request latest runtime start. miniAppId=$miniAppId")
                    }
                }
            }
        }

        // 回退到网络请求
        val networkResult = requestRuntimeStart(runtimeStartInfo, activity = activity)
        if (networkResult is ErrorFailure) {
            val statusCode = networkResult.httpCode
            val errorCode = networkResult.errorCode
            // Only server error code 1100016 or HTTP 404 end the launch here. Other failures reach
            // the data check below.
            val authoritativelyUnavailable = (errorCode != null && errorCode == 1100016) || (statusCode != null && statusCode == 404)
            if (authoritativelyUnavailable) {
                AppLog.e("GameLaunch", "chooseGameEngineToStart: authoritative unavailable, abort. miniAppId=${runtimeStartInfo.id}, errorCode=$errorCode, httpCode=$statusCode")
                return false
            }
        }
        val runtimeStartInfoResult = networkResult.data
        if (runtimeStartInfoResult == null) {
            AppLog.e("GameLaunch", "cancel start because cannot get game type")
            return false
        }
        val gameType = runtimeStartInfoResult.gameType
        val appId = runtimeStartInfoResult.miniApp.appId

        if (checkGameToolMismatch(activity, runtimeStartInfo, gameType, appId)) {
            return false
        }

        // A successful server answer lifts the flag left by an unfinished delete, so later
        // launches may use the caches again.
        clearAuthoritativelyDisabled(miniAppId)
        runtimeStartInfo.ext.runtimeStartLoaded = true
        return startGameWithCheckPlugin(activity, runtimeStartInfo, gameType, runtimeStartInfoResult, callback)
    }

    /** The stored packages of one game, every env and version. */
    suspend fun loadMiniAppByMiniAppId(miniAppId: String): List<TapMiniAppDbInfo> =
        MiniAppRepository.listMiniAppVersions(miniAppId)

    /** The installed games of one type, as the installed-games list shows them. */
    suspend fun loadMiniAppByGameType(context: Context, gameType: String): Result<List<InstalledMiniAppRecord>> =
        listInstalledMiniApps().map { records -> records.filter { it.gameType == gameType } }

    // A stored SCE or game-tool package keeps its launch parameters where an instant game keeps its
    // directory.
    private fun buildLaunchParams(release: TapMiniAppDbInfo): String? =
        release.dir.takeIf { release.gameType != MiniGameType.INSTANT && it.isNotEmpty() }

    // A Maker DradaBex game (a DradaBex SCE game launched from a maker project) always asks the
    // server for its latest start data instead of starting from a cache.
    private fun shouldBypassCache(
        gameType: String?,
        sceEngineType: String?,
        launchParams: String?,
        isGameToolLaunch: Boolean,
    ): Boolean =
        !isGameToolLaunch &&
            gameType == MiniGameType.SCE &&
            SceEngineType.DRADABEX.equals(sceEngineType, ignoreCase = true) &&
            !launchParams.isNullOrEmpty() &&
            extractGameId(launchParams) != null

    /**
     * Asks the mini-game server how to start the game (/runtime/v2/start). A failure keeps the
     * HTTP status and the server's error code, from which the caller tells a removed game.
     */
    private suspend fun requestRuntimeStart(runtimeStartInfo: TapMiniAppInfo, activity: Activity? = null): StartResult {
        // An empty or missing id fails at once with code -1, without a request.
        val miniAppId = runtimeStartInfo.id?.ifEmpty { null } ?: return ErrorFailure(null, -1, "Invalid miniApp id")
        AppLog.i("GameLaunch", "requestRuntimeStart miniAppId=$miniAppId, env=${runtimeStartInfo.env}, hasActivity=${activity != null}")
        return try {
            val body = JSONObject()
            val artifactId = runtimeStartInfo.artifactId
            val versionId = runtimeStartInfo.versionId
            // artifactId takes precedence over versionId. When both are null, neither is sent.
            if (artifactId != null) {
                body.put("artifactId", artifactId)
            } else if (versionId != null) {
                body.put("versionId", versionId)
            }
            // The "debug" environment is requested as "local"; release is the server's default.
            val type = if (runtimeStartInfo.env == "debug") "local" else runtimeStartInfo.env
            // A null environment and "release" both leave type out of the body.
            if (type != null && type != "release") {
                body.put("type", type)
            }
            runtimeStartInfo.ext.devParams?.takeIf { it.isNotEmpty() }?.let { body.put("devParams", it) }
            body.put("runtimeVersion", "2.19.0")
            val param = ClientHolder.INSTANCE.getApi(miniAppId, null)
                .postJson("${TapEnvUtil.INSTANCE.requestUriPrefix}/runtime/v2/start")
            param.addBody(body)
            val data = TapHttpCall(
                param,
                TapHttpParser.SdkDefaultParser<RuntimeStartV2Response> { json ->
                    json?.let { TapJson.json.fromJson(it, RuntimeStartV2Response::class.java) }
                },
                TapHttpRetry.SdkDefault(param.backoffHandler),
            ).enqueue()
            StartSuccess(data)
        } catch (e: CancellationException) {
            throw e
        } catch (e: TapHttpException.ServerError) {
            // Server errors keep their HTTP status and the server's own error code, which
            // chooseGameEngineToStart checks. Other HTTP and parse errors use -3.
            ErrorFailure(e.httpCode, e.error.code, e.message ?: "Request failed")
        } catch (e: TapHttpException.NoServerError) {
            ErrorFailure(e.httpCode, -3, e.message ?: "Request failed")
        } catch (e: TapHttpException.ParseDataError) {
            ErrorFailure(e.httpCode, -3, e.message ?: "Request failed")
        } catch (e: Throwable) {
            AppLog.e("GameLaunch", "/runtime/v2/start failed: ${e.message}")
            // Any other throwable is logged and reported with no HTTP status and code -3, so it
            // never counts as the game being unavailable.
            ErrorFailure(null, -3, e.message ?: "Request failed")
        }
    }
}
