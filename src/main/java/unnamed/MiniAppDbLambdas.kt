@file:JvmName("MiniAppDbLambdas")

package unnamed

import com.taptap.game.launcher.database.FullPackageDBInfo
import com.taptap.game.launcher.database.PreloadLaunchDbInfo
import com.taptap.game.launcher.database.ServerVersionDBInfo
import com.taptap.game.launcher.database.TapMiniAppDbInfo
import com.taptap.instantgame.net.log.TapLogger
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope

/*
 * The suspend blocks that TapMiniAppDatabaseStub runs on its binder thread. Each takes the stub,
 * its arguments, an unused completion and the index of the call it serves, and hands the work to
 * the query classes beside it.
 */

/** Runs block on the calling binder thread until it completes and returns its result. */
fun runBlockingEventLoop(context: CoroutineContext, block: suspend (CoroutineScope) -> Any?): Any? =
    kotlinx.coroutines.runBlocking(context) { block(this) }

fun runBlocking(block: suspend (CoroutineScope) -> Any?): Any? = runBlockingEventLoop(EmptyCoroutineContext, block)

/** 0, 1, 2, 3: delete the preload launch, server version, full packages, mini app rows of appId; 4, 5, 6: load server version, mini apps, preload launch. */
class DatabaseQueryLambda(
    private val stub: TapMiniAppDatabaseStub,
    private val appId: String,
    completion: Continuation<*>?,
    private val index: Int,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        val query = DatabaseQueryCoroutine(stub, appId)
        return when (index) {
            0 -> query.deletePreloadLaunchByMiniAppId()
            1 -> query.deleteServerVersion()
            2 -> query.deleteFullPack()
            3 -> query.deleteMiniAppInfoByMiniAppId()
            4 -> query.getServerVersion()
            5 -> query.loadMiniAppInfoByAppId()
            else -> query.loadPreloadLaunch()
        }
    }
}

/** 0: the newest mini app of packageName in channel, else the same with its full packages. */
class LoadLatestMiniAppLambda(
    private val stub: TapMiniAppDatabaseStub,
    private val packageName: String,
    private val channel: String?,
    completion: Continuation<*>?,
    private val index: Int,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        val query = LoadLatestMiniAppCoroutine(stub, packageName, channel)
        return if (index == 0) query.loadLatestMiniAppInfo() else query.loadLatestMiniAppWithFullPackage()
    }
}

/** The index is loadAllCoroutine's query type. */
class LoadAllCoroutine(
    private val stub: TapMiniAppDatabaseStub,
    completion: Continuation<*>?,
    private val index: Int,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? = loadAllCoroutine(stub, index)
}

/** The index is MiniAppInfoDbAction's variant: 0 deletes info, 1 saves it. */
class MiniAppInfoDbLambda(
    private val stub: TapMiniAppDatabaseStub,
    private val info: TapMiniAppDbInfo,
    completion: Continuation<*>?,
    private val index: Int,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? = MiniAppInfoDbAction(index, stub, info).run()
}

/** The index is PreloadLaunchDbOperation's operation: 0 deletes info, 1 saves it. */
class PreloadLaunchDbLambda(
    private val stub: TapMiniAppDatabaseStub,
    private val info: PreloadLaunchDbInfo,
    completion: Continuation<*>?,
    private val index: Int,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? = PreloadLaunchDbOperation(index, stub, info).run()
}

/**
 * The stub's saves, under the indices of the merged lambda they share with other coroutines:
 * 9 a server version, 10 a full package, 11 a list of preload launches. Failures are logged.
 */
class LauncherDbSaveLambda(
    private val stub: TapMiniAppDatabaseStub,
    private val value: Any,
    completion: Continuation<*>?,
    private val index: Int,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? = when (index) {
        9 -> try {
            stub.database.getServerVersionDao().insert(value as ServerVersionDBInfo)
        } catch (e: Throwable) {
            TapLogger.loge("RelationQuery", "insertServerVersion failed ", e)
        }
        10 -> runCatching { stub.database.getLaunchInfoDao().insert(value as FullPackageDBInfo) }
            .onFailure { TapLogger.loge("FullPackageDatabase", "saveFullPackageInfo failed ", it) }
        else -> runCatching { (value as List<*>).forEach { stub.database.getPackageDao().insert(it as PreloadLaunchDbInfo) } }
            .onFailure { TapLogger.loge("RelationQuery", "savePreloadLaunches failed ", it) }
    }
}

/**
 * Looks up one package by its four-column key (package, version, channel, sdk version as
 * packageId): 0 its full package row, 1 its mini app row, 2 the row with its full packages. A null
 * channel is "release"; failures are logged and give null.
 */
class QueryMiniAppCoroutine(
    private val stub: TapMiniAppDatabaseStub,
    private val packageName: String,
    private val versionCode: Int,
    private val channel: String?,
    private val sdkVersion: Int,
    completion: Continuation<*>?,
    private val index: Int,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        val env = channel ?: "release"
        return try {
            when (index) {
                0 -> stub.database.getLaunchInfoDao().loadByKey(packageName, versionCode, env, sdkVersion)
                1 -> stub.database.getMiniAppDao().loadMiniAppInfo(packageName, versionCode, env, sdkVersion)
                else -> stub.database.getMiniAppDao().loadMiniAppWithFullPackage(packageName, versionCode, env, sdkVersion)
            }
        } catch (t: Throwable) {
            TapLogger.loge("TapMiniAppDatabase", "queryMiniApp failed ", t)
            null
        }
    }
}
