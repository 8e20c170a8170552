/*
 * Forwards calls from this process to an IInstantGameCallTapService that is bound by class name
 * inside the app's own package. bindTapMainService stores the application context and the class
 * name, then binds the service. The ServiceConnection stores the interface, completes
 * boundDeferred, hands the relation binder to RelationServiceProxy, links to binder death and runs
 * queued actions on an IO coroutine scope. Disconnect or binder death clears the state and re-arms
 * boundDeferred, and death also triggers a rebind. While unbound, most calls return empty, null or
 * nothing; APM logs are queued and sendLog waits for the connection.
 */
package com.taptap.instantgame.capability

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.taptap.instantgame.capability.dependency.bean.ShortcutStatus
import com.taptap.instantgame.capability.relation.RelationServiceProxy
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import unnamed.AppLog

internal object MainProcessServiceProxy : IInstantGameCallTapService {

    private const val TAG = "MainProcessServiceProxy"
    /**
     * Upper bound for waitServiceConnected; after it, callers go on even though mService may still
     * be null.
     */
    private const val WAIT_CONNECTED_TIMEOUT_MS = 10_000L

    /**
     * Guards mService, mBound, boundDeferred and pendingServiceActions together, so the connection
     * callbacks and callers see one consistent snapshot of them.
     */
    private val serviceLock = Any()

    @Volatile
    private var mService: IInstantGameCallTapService? = null

    @Volatile
    private var mBound: Boolean = false
    /**
     * Completed with true on connect. On disconnect or death it is replaced only if already
     * completed, so coroutines still awaiting an uncompleted instance keep waiting on it. It is
     * not volatile and is read under serviceLock.
     */
    private var boundDeferred = CompletableDeferred<Boolean>()

    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * Filled only while mService is null and drained once when a non-null service connects.
     */
    private val pendingServiceActions = mutableListOf<() -> Unit>()

    @Volatile
    private var applicationContext: Context? = null

    @Volatile
    private var mainServiceClz: String? = null

    override fun asBinder(): IBinder? {
        return mService?.asBinder()
    }

    private val mainServiceConnection = object : ServiceConnection {
        // State and the queue snapshot are taken under the lock. Completion and the queued
        // callbacks run outside it, so actions that call back into this object do not hold the
        // lock. A null binder gives a null interface from asInterface, which leaves mBound false
        // and keeps the queue.
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            AppLog.logger.i(TAG, "MainProcessServiceProxy adn can call service")
            val service = IInstantGameCallTapService.Stub.asInterface(binder)
            val callbacks: List<() -> Unit>
            val deferred: CompletableDeferred<Boolean>
            synchronized(serviceLock) {
                mService = service
                mBound = service != null
                deferred = boundDeferred
                callbacks = if (service != null && pendingServiceActions.isNotEmpty()) {
                    // Copying and then clearing inside the lock makes each queued action run once,
                    // even if another connect arrives later.
                    pendingServiceActions.toList().also { pendingServiceActions.clear() }
                } else {
                    emptyList()
                }
            }
            if (service != null) {
                deferred.complete(true)
            }
            // The remote getter can throw; any failure attaches null to RelationServiceProxy
            // instead of aborting the connect.
            val relationBinder = runCatching {
                service?.relationService
            }.getOrNull()
            RelationServiceProxy.INSTANCE.attach(relationBinder)
            binder?.let {
                runCatching {
                    // The dead binder is passed on so onBinderDied can tell whether it is still
                    // the current connection.
                    it.linkToDeath({
                        onBinderDied(it)
                    }, 0)
                }
            }
            if (callbacks.isNotEmpty()) {
                // Runs the drained actions on the IO scope instead of the thread that delivers
                // ServiceConnection callbacks.
                scope.launch {
                    executeActions(callbacks)
                }
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            AppLog.logger.i(TAG, "onServiceDisconnected")
            val deferred: CompletableDeferred<Boolean>
            synchronized(serviceLock) {
                mService = null
                mBound = false
                deferred = boundDeferred
                // An uncompleted deferred is kept, so current waiters are not orphaned.
                if (deferred.isCompleted) {
                    boundDeferred = CompletableDeferred()
                }
            }
            RelationServiceProxy.INSTANCE.detach()
        }
    }

    private fun onBinderDied(binder: IBinder?) {
        AppLog.logger.i(TAG, "server binder died, re connect")
        synchronized(serviceLock) {
            // The identity check stops a death notice from an older binder from wiping a newer
            // connection.
            if (mService?.asBinder() === binder) {
                mService = null
                mBound = false
                if (boundDeferred.isCompleted) {
                    boundDeferred = CompletableDeferred()
                }
            }
        }
        // Rebinding uses the values from the last bindTapMainService call; if it was never called,
        // nothing is rebound.
        val context = applicationContext
        val clz = mainServiceClz
        if (context != null && clz != null) {
            bindTapMainService(context, clz = clz)
        }
    }

    fun bindTapMainService(context: Context, clz: String) {
        // The application context is stored so that onBinderDied can rebind later.
        val appContext = context.applicationContext
        applicationContext = appContext
        mainServiceClz = clz
        Intent().apply {
            component = ComponentName(appContext.packageName, clz)
        }.also {
            try {
                // BIND_AUTO_CREATE starts the service if needed. A thrown failure is only logged,
                // which leaves mService null, so waiters time out.
                appContext.bindService(it, mainServiceConnection, Context.BIND_AUTO_CREATE)
            } catch (e: Throwable) {
                AppLog.logger.e(TAG, "bindTapMainService failed", e)
            }
        }
    }

    override fun taptapLogin(callback: ILoginCallback?) {
        mService?.taptapLogin(callback)
    }

    override fun getOAId(): String {
        return mService?.oaId.orEmpty()
    }

    override fun getUserAvatar(): String? {
        // Although the return type is nullable, this returns "" when unbound or when the remote
        // value is null.
        return mService?.userAvatar.orEmpty()
    }

    override fun getUserNickName(): String? {
        return mService?.userNickName.orEmpty()
    }

    override fun getNetAuthMacKey(): String? {
        return mService?.netAuthMacKey.orEmpty()
    }

    override fun getNetAuthXUA(): String? {
        return mService?.netAuthXUA.orEmpty()
    }

    override fun getNetAuthKid(): String? {
        return mService?.netAuthKid.orEmpty()
    }

    override fun shareGameToFriends(
        friends: MutableList<ShareUserInfo>?,
        message: String?,
        type: String?,
        callback: IShareGameToFriendsCallback?
    ) {
        // Only a thrown remote failure reaches the callback, with false. When unbound, the call is
        // skipped and the callback is never invoked.
        try {
            mService?.shareGameToFriends(friends, message, type, callback)
        } catch (e: Throwable) {
            AppLog.logger.e(TAG, "shareGameToFriends error", e)
            callback?.onResult(false, "分享失败: ${e.message ?: "未知错误"}")
        }
    }

    override fun getClientLoginState(): String? {
        return mService?.clientLoginState.orEmpty()
    }

    override fun getRelationService(): IBinder? {
        return mService?.relationService
    }

    override fun getUrlResource(): IWebDependency? {
        // A remote failure yields null, the same as being unbound.
        return try {
            mService?.urlResource
        } catch (e: Throwable) {
            null
        }
    }

    override fun getSettingsManager(): ISettingsManager? {
        if (mService == null) {
            AppLog.logger.e(TAG, "getSettingsManager mService is null")
            return null
        }
        return mService?.settingsManager
    }

    override fun getShareableTypes(callback: IShareTypeCallback?) {
        try {
            mService?.getShareableTypes(callback)
        } catch (e: Throwable) {
            AppLog.logger.e(TAG, "getShareableTypes error", e)
            // 调用失败时返回默认的分享类型
            val defaultTypes = listOf(1, 2, 3, 4, 5, 6, 7).map { type ->
                ShareType().apply { this.type = type }
            }
            // This fallback list of type values 1 through 7 is sent only when the remote call
            // throws; when unbound, the callback gets nothing.
            callback?.onResult(defaultTypes)
        }
    }

    override fun getShareUserList(type: Int, callback: IShareUserListCallback?) {
        try {
            mService?.getShareUserList(type, callback)
        } catch (e: Throwable) {
            AppLog.logger.e(TAG, "getShareUserList error", e)
            // 调用失败时返回空列表
            callback?.onResult(emptyList())
        }
    }

    override fun createShortCut(gameId: String?, cb: ICreateShortcutCallback?) {
        try {
            mService?.createShortCut(gameId, cb)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    override fun checkShortCutStatus(gameId: String?): String? {
        // When unbound, or when the remote returns null, a default ShortcutStatus is serialized
        // with toString.
        return mService?.checkShortCutStatus(gameId) ?: ShortcutStatus().toString()
    }

    override fun openGameAchievementPage(gameId: String?, achievementId: String?, properties: String?) {
        runCatching {
            mService?.openGameAchievementPage(gameId, achievementId, properties)
        }
    }

    override fun realNameAuth(resultCallBack: IRealNameAuthCallback?) {
        mService?.realNameAuth(resultCallBack)
    }

    override fun goFeedbackPage(info: String?) {
        mService?.goFeedbackPage(info)
    }

    override fun sendExceptionEvent(info: String?) {
        // Failures are ignored
        runCatching {
            mService?.sendExceptionEvent(info)
        }
    }

    override fun sendApmLog(
        action: String?,
        actionArgs: String?
    ) {
        // The lambda reads mService when it runs, so a queued call uses the service that is
        // connected at drain time.
        executeWithServiceOrQueue {
            mService?.sendApmLog(action, actionArgs)
        }
    }

    override fun sendApmLogs(
        logs: String?,
        logStoreName: String?,
        needSampling: Boolean
    ) {
        executeWithServiceOrQueue {
            mService?.sendApmLogs(logs, logStoreName, needSampling)
        }
    }

    override fun getRandomRecommendGame(tagId: String?, callback: IRandomRecommendGameCallback?) {
        if (mService == null) {
            AppLog.logger.e(TAG, "getRandomRecommendGame mService is null")
            return
        }
        try {
            mService?.getRandomRecommendGame(tagId, callback)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    override fun sendLog(jsonStr: String?) {
        try {
            // When unbound, the send is deferred for up to the wait timeout. If the service is
            // still absent after that, the log is dropped, because mService?. skips the call.
            if (mService == null) {
                scope.launch {
                    waitServiceConnected()
                    try {
                        mService?.sendLog(jsonStr)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
            } else {
               mService?.sendLog(jsonStr)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Wait for the Main Process IPC to be connected.
     */
    suspend fun waitServiceConnected() {
        val deferred: CompletableDeferred<Boolean>
        synchronized(serviceLock) {
            // A call returns at once if already bound; otherwise it captures the deferred under
            // the lock, so a concurrent re-arm cannot swap it mid-read.
            if (mBound) return
            deferred = boundDeferred
        }
        // withTimeoutOrNull gives null only on timeout; a completed deferred yields true.
        val result = withTimeoutOrNull(WAIT_CONNECTED_TIMEOUT_MS) { deferred.await() }
        if (result == null) {
            AppLog.logger.w(TAG, "waitServiceConnected timed out after ${WAIT_CONNECTED_TIMEOUT_MS}ms")
        }
    }

    private fun executeWithServiceOrQueue(action: () -> Unit) {
        // Checking and enqueuing under the same lock that onServiceConnected uses to drain means
        // an action is either queued before the drain or sees the service, so none is left
        // stranded in between.
        val shouldExecuteImmediately = synchronized(serviceLock) {
            if (mService != null) {
                true
            } else {
                pendingServiceActions.add(action)
                false
            }
        }
        if (shouldExecuteImmediately) {
            // Immediate execution happens outside the lock, and its failures are swallowed.
            runCatching {
                action.invoke()
            }
        }
    }

    private fun executeActions(callbacks: List<() -> Unit>) {
        // Each action has its own try, so one failure does not stop the rest.
        callbacks.forEach { callback ->
            try {
                AppLog.logger.i(TAG, "executePendingServiceActions")
                callback.invoke()
            } catch (e: Throwable) {
                AppLog.logger.e(TAG, "Failed to execute pending service action", e)
            }
        }
    }
}
