/*
 * Suspend helpers for a mini-game launch flow: recording bridge calls for APM, running an action
 * with cleanup callbacks, deleting caches, waiting before a display step, answering an
 * NshHostReply, loading game info and reporting the load over IPC, batch processing, a delayed
 * offline check, main-package preloading and running work under a mutex. The object holds no
 * fields, so each method works only on its arguments and on shared singletons such as
 * ApmProcessor.records, MainProcessHolder, OfflineResManager and MiniAppDownloadManager. Several
 * methods move work onto another dispatcher or an outside scope, so a caller's cancellation does
 * not reach that work.
 */
package unnamed

import android.os.IBinder
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Deferred

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.melritec.nsh.NshHostReply
import com.taptap.game.launcher.bean.FullPackResponse
import com.taptap.game.launcher.mode.LoaderProviderImpl
import com.taptap.game.launcher.runtime.LoadResult
import com.taptap.instantgame.capability.dependency.load.ILoaderPage
import com.taptap.instantgame.capability.dependency.load.LoadedDataSource
import com.taptap.instantgame.capability.dependency.page.IGamePageHost
import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo
import com.taptap.instantgame.capability.openapis.internal.bean.WxScope
import com.taptap.instantgame.sdk.runtime.database.scope.ScopeDatabase
import com.taptap.instantgame.sdk.runtime.database.scope.ScopeDbInfo
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asContextElement
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers

object LaunchTaskCoroutine {

    /**
     * 记录同步调用信息，处理异步调用场景下的 callId 配对
     *
     * 逻辑流程：
     * 1. 校验 Session ID，无效则终止
     * 2. 若无参数（同步调用），记录成功并结束
     * 3. 若有参数，尝试提取回调 ID ("0.complete")，以此作为异步关联依据
     * 4. 若提取到 ID，缓存请求上下文 (AsyncCallInfo) 并注入 ID 到桥接数据中，等待后续回调匹配
     */
    suspend fun recordSyncCall(
        host: String,
        className: String,
        methodName: String,
        paramCount: Int,
        data: RequestPayload
    ) {
        // Every Exception thrown below is swallowed, so recording never fails the bridge call it
        // observes.
        try {
            // 1. 安全校验
            val sessionId = BridgeUtils.apmSessionId ?: return
            // Despite its name, this holds the current epoch milliseconds; it is both the start
            // time stored in AsyncCallInfo and the suffix of the callId.
            val duration = System.currentTimeMillis()

            // 2. 场景判定：同步调用 (无参数回调)
            if (data.valueMap.isEmpty()) {
                // With an empty valueMap the call is treated as synchronous and reported at once
                // through reportAsyncCallEnd, with -1L and two nulls for the values an async end
                // would supply.
                val status = "success"
                // 同步调用直接记录结果，无需维护上下文
                ApmReporter.reportAsyncCallEnd(
                    host,
                    className,
                    methodName,
                    status,
                    -1L,
                    null,
                    null
                )
                AppLog.apmLogger.d("BridgeApm", "Recorded SyncCall: $className.$methodName")
                // Nothing is cached for synchronous calls, so no later callback can be matched to
                // them.
                return
            }

            // 3. 场景判定：异步调用利用 ID 配对 (有参数回调)
            // 尝试提取回调 ID ("0.complete")
            val callId = data.valueMap["0.complete"]?.takeIf { it > 0 }?.let { id ->
                // 基于原始 ID 和当前时间戳生成 CallId
                "$id-$duration"
            } ?: return

            // 4. 缓存请求上下文
            // 将请求详细信息存入临时缓存，以便回调发生时进行关联
            val callInfo = AsyncCallInfo(
                paramCount,
                sessionId,
                host,
                duration,
                className,
                methodName
            )
            // The entry is cached before the id is written. If parsedResult is null, the entry
            // stays cached with no callId carried.
            ApmProcessor.records.put(callId, callInfo)
            // The callId has the form id-timestamp: a "0.complete" value of 42 read at 5000 ms
            // gives "42-5000". A missing, zero or negative value returns before anything is
            // cached.
            AppLog.apmLogger.d("BridgeApm", "AsyncCallStart: $className.$methodName, callId=$callId")

            // 5. 注入唯一标识
            // 将生成的 callId 注入到 BridgeMessageData 中，确保回调流程中能带回该 ID
            data.parsedResult?.callbackId = callId
            AppLog.apmLogger.d("BridgeApm", "Recorded AsyncCallStart: $className.$methodName, callId=$callId")

        } catch (e: Exception) {
            // 忽略异常，不中断主流程
        }
    }

    /**
     * 执行 action：
     * 1. 返回 true 时执行 onTrue
     * 2. 返回 false 时执行 onFinally
     * 3. action 被取消时执行 onFinally 并继续抛出取消异常
     */
    suspend fun <T> guardedInvoke(
        action: suspend (T) -> Boolean,
        argument: T,
        onFinally: () -> Unit,    // 未通过或被取消时执行的清理逻辑
        onTrue: () -> Unit          // 通过时执行的逻辑
    ) {
        // 仅在 action 执行期间处理取消
        val permitted = try {
            // Only cancellation raised inside action reaches the catch below; any other exception
            // propagates without calling onFinally or onTrue.
            action(argument)
        } catch (th: CancellationException) {
            onFinally()
            // kotlinx.coroutines' CancellationException aliases this class, so coroutine
            // cancellation is caught, cleaned up and then rethrown so the caller still sees it.
            throw th
        }
        // When action returns normally, exactly one of onTrue or onFinally runs, chosen by its
        // Boolean result.
        if (permitted) {
            onTrue()
        } else {
            onFinally()
        }
    }

    /**
     * 根据给定的 miniAppId 删除缓存。
     * 遇到异常不抛出，仅记录日志以免阻塞上层流程。
     */
    suspend fun deleteByMiniAppId(
        context: Context,
        owner: Claimed,
        miniAppId: String
    ) {
        // The claim is read once, so the deletion call and the error log use the same value.
        val claim = owner.claim
        // runCatching turns any Throwable from the deletion into a log line, so the method always
        // returns normally.
        runCatching {
            GameLaunchManager.deleteByMiniAppIdAndAwait(context, claim, miniAppId)
        }.exceptionOrNull()?.let { error ->
            AppLog.logger2.e(
                "GameLaunch",
                "deleteByMiniAppId unexpected error for ${claim.targetId}: ${error.message}"
            )
        }
    }

    /**
     * 等待信号结束（忽略其异常）；
     * 若当前没有待处理的展示且协程仍处于活跃状态，则执行 ensureShowing 并返回其结果，否则返回 null
     */
    suspend fun waitForScope(
        holder: Ref.ObjectRef<Deferred<*>?>,
        state: AdDisplayState,
        ensureShowing: suspend () -> Any?
    ): Any? {
        // The signal is only waited for; if it fails, its result and exception are discarded, and
        // a null holder skips the wait entirely.
        holder.element?.let { signal -> runCatching { signal.await() } }

        // pendingCount is read under state.lock, and the lock is released before ensureShowing
        // runs, so the suspend call never runs while holding a monitor.
        val shouldSkipEnsure = synchronized(state.lock) { state.pendingCount > 0 }

        if (!shouldSkipEnsure) {
            // This checks the caller's job after the wait; if it was cancelled meanwhile, null is
            // returned instead of running ensureShowing.
            if (coroutineContext.isActive) {
                return ensureShowing.invoke()
            }
        }
        return null
    }

    suspend fun notifyNsh(
        reply: NshHostReply,
        cache: GameCacheManager,
        request: Any?
    ) {
        try {
            // handleAction's result is passed to resolve only when it completes without throwing;
            // each catch below rejects with a fixed or derived message instead.
            reply.resolve(cache.handleAction(request))
        } catch (th: CleanupPendingException) {
            reply.reject("清理尚未完成，请稍后重新统计")
        } catch (th: CancellationException) {
            // CancellationException subclasses Exception, so this clause must stay above the
            // generic one. The cancellation ends as a rejection ("storage operation cancelled")
            // and is not rethrown.
            reply.reject("存储操作已取消")
        } catch (th: Exception) {
            // The exception's own message is used when present, otherwise a generic "operation
            // failed, please retry".
            reply.reject(
                th.message ?: "操作失败，请重试"
            )
        }
    }

    /**
     * 完成加载
     */
    suspend fun finishLoader(
        source: LoadedDataSource,
        appId: String,
        loadResult: LoadResult,
        listener: LaunchArgs
    ) {
        AppLog.logger2.d("InstantGameLaunch", "LaunchGameUtils.finishLoader: Finishing load. miniAppId: $appId, success: ${loadResult.success} loadedDataSource: $source")
        val gameType = loadResult.gameType
        val success = loadResult.success
        AppLog.logger2.d("InstantGameLaunch", "MainProcessHolder.onAppStart: Triggering IPC. miniAppId: $appId, isSucceed: $success")
        // 通过 IPC 通知主进程
        withContext(Dispatchers.Default) {
            // The remote onAppStart call runs on Dispatchers.Default; withContext waits for it
            // before the listener is notified back on the caller's context.
            MainProcessHolder.callRemote { service -> service.onAppStart(appId, gameType, success) }
        }
        // The listener receives the data source's name, not the enum itself, together with the
        // same LoadResult sent over IPC.
        listener.onLoadResult(source.name, loadResult)
    }

    /**
     * 加载游戏信息
     */
    suspend fun loadGameInfo(
        loaderPage: ILoaderPage,
        proxy: LoaderProviderImpl,
        launchIntent: Intent
    ) {

        // The loader's scope is a main one; binding waits for the connection, which the main thread delivers.
        val service = withContext(Dispatchers.IO) { MainProcessHolder.instance.getMainProcessSync() }
        // With no remote service, the page gets a failed result tagged NETWORK and no launch task
        // is started.
        if (service == null) {
            AppLog.logger2.e("InstantGameLaunch", "LoaderProviderImpl.loadGameInfo Failed to get remote LaunchService")
            loaderPage.onLoadResultReturn(
                LoadedDataSource.NETWORK,
                LoadResult(
                    success = false
                )
            )
            return
        }
        // If startLaunchTask throws, a failed NETWORK load is reported and linkToDeath is skipped.
        runCatching {
            // A successful call may still store null; the safe calls on the linkToDeath line then
            // skip registration.
            proxy.miniAppService = service.startLaunchTask(
                launchIntent,
                LoadProxyStub(proxy, launchIntent, loaderPage)
            )
        }.onFailure { error ->
            AppLog.logger2.e("InstantGameLaunch", "LoaderProviderImpl.loadGameInfo startLaunchTask failed: ${error.message}")
            loaderPage.onLoadResultReturn(
                LoadedDataSource.NETWORK,
                LoadResult(
                    success = false
                )
            )
            // onFailure is inline, so this return leaves loadGameInfo itself, not only the lambda.
            return
        }
        // 绑定 Binder Death Recipient
        proxy.miniAppService?.asBinder()?.linkToDeath(proxy.deathRecipientLazy.value as IBinder.DeathRecipient, 0)
    }

    /**
     * 不超过 500 条时一次处理，否则按批次分别处理
     */
    suspend fun forEachChunk(items: ArrayList<Any?>, processor: BatchProcessor) {
        val chunkSize = 500
        // Inputs of 500 items or fewer go to one call; for example, 500 items give a single
        // process call, while 1200 go through splitBatches.
        if (items.size <= chunkSize) {
            processor.process(items)
            return
        }

        // 分批处理
        for (chunk in splitBatches(items)) {
            processor.process(chunk)
        }
    }

    /**
     * 不超过 500 条时一次处理，否则按批次分别处理
     */
    suspend fun processInBatches(items: List<Any?>, handler: BatchHandler) {
        // This is the same threshold and flow as forEachChunk, but for a read-only List and a
        // BatchHandler.
        val chunkSize = 500
        if (items.size <= chunkSize) {
            handler.handle(items)
            return
        }

        // 分批处理
        for (chunk in splitBatches(items)) {
            handler.handle(chunk)
        }
    }

    // 等待 5 秒后，在离线资源管理器的作用域中针对当前游戏启动检查
    suspend fun launchWithDelay(
        activity: Activity,
        info: IRunningGameInfo,
        dialog: GameLaunchHelper,
        manager: IGamePageHost
    ) {
        // delay is cancellable, so if the caller is cancelled within these 5 seconds, no check is
        // started.
        delay(5 * 1000L)

        // A null appId becomes an empty string, so the list always has one element.
        val launchParams = listOf(info.appId ?: "")
        val offlineTip = OfflineTipAction(
            dialog,
            activity,
            manager,
            info
        )
        // The monitor covers only the launch call, which returns at once; the coroutine then runs
        // in OfflineResManager.scope and is not cancelled with the caller.
        synchronized(OfflineResManager.INSTANCE) {
            OfflineResManager.scope.launch {
                OfflineManagerBase.collectDownloadStates(OfflineResManager.resolveProxy(), launchParams, offlineTip)
            }
        }

    }

    /**
     * 静默预加载主包，并通过 callback 回传结果
     */
    suspend fun preloadMain(
        appKey: String,
        entity: FullPackResponse,
        downloader: PackageDownloader,
        callback: ProgressTracker,
    ): Boolean {
        val packVersion = entity.miniApp
        val safeEntry = entity.safeEntryPackage
        val version = entity.version
        val domains = entity.domains
        val appId = entity.miniApp.appId ?: entity.miniApp.appId ?: ""
        val envVersion = entity.envVersion

        MiniAppDownloadManager.submitDownloadTaskNow(
            packVersion,
            safeEntry,
            // PackageDownloader preloads the main package only when the response has a version.
            version!!,
            domains,
            appId,
            envVersion,
            5,
            entity.forceUpgrade
        )
        AppLog.logger2.i("OfflineTask", "preload main package start")
        // A missing version yields versionId -1 and packageId 0 in the identifier.
        val id = VersionIdentifier(
            appKey,
            entity.version?.versionId ?: -1,
            entity.envVersion,
            entity.version?.packageId ?: 0,
        )
        // downloadState is set before preload starts, so the downloader already holds this
        // identifier when preload runs.
        downloader.downloadState = id
        val url = entity.safeEntryPackage.url ?: ""
        // The caller suspends until downloader.preload resumes this continuation; suspendCoroutine
        // is not cancellable, so cancelling the caller does not end the wait.
        val preloadResult = suspendCoroutine<Boolean> { continuation ->
            val preloadState = BooleanHolder()
            downloader.scope.launch {
                downloader.preload(id, preloadState, continuation, callback, url)
            }
        }
        AppLog.logger2.i("OfflineTask", "preload main package end, result:$preloadResult")
        // 回传预加载结果
        callback.markDone(entity.entryPackage?.url, preloadResult)
        return preloadResult
    }

    /**
     * 持有锁时在新的协程作用域中执行 action
     */
    suspend fun runLocked(mutex: Mutex, action: suspend CoroutineScope.() -> Unit) {
        // coroutineScope waits for every child coroutine that action launches, so the mutex stays
        // held until all of them finish, not just until action returns.
        mutex.withLock {
            coroutineScope { action() }
        }
    }
}
