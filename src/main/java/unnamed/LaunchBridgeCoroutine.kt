/*
 * Running the object passes its captured status to notifyStatus. Separate suspend helpers record
 * the end of an async bridge call for APM, send #DISPOSE for a non-empty array, and decide whether
 * a launch may go ahead. resolveAdultStatus shares the session's lock, prefetched-check slot and
 * pending-future list. It consumes or cancels the prefetched check, may submit its own admission
 * task, resolves the user identity, and turns the admission status into an AdmissionDecision or a
 * LaunchCheckException.
 */
package unnamed

import android.os.SystemClock
import com.google.gson.JsonArray
import com.taptap.game.launcher.bean.InstalledMiniAppInfo
import com.taptap.game.launcher.database.TapMiniAppDbInfo
import com.taptap.instantgame.capability.dependency.page.ISCEGameLoadResult
import com.taptap.lite.host.AccountBridge
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.ArrayList
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.RejectedExecutionException
import kotlin.coroutines.Continuation
import kotlin.math.max

/**
 * Java launches this as a coroutine body with its arguments (MiniAppStatusNotifier: the mini-app id, the
 * status the main process heard of from a game process (MainProcessStub's onAppInstalled,
 * onAppCreate, onAppStart) and the game type); running it notifies that status.
 */
class LaunchBridgeCoroutine(
    private val miniAppId: String,
    private val status: MiniAppStatus,
    gameType: String,
    // Java's lambda form passes a completion (null); the launching builder gives its own.
    completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        notifyStatus(status, miniAppId)
    }

    /**
     * Matches the start record stored under the callback id in ApmProcessor.records. Removing that
     * record means each id is reported at most once. A null result counts as success. Calls
     * without an id are skipped, and any exception is swallowed.
     */
    suspend fun endAsyncCall(request: CallbackDispatcher2, result: Int?, message: String?) {
        try {
            val callId = request.callbackId
            if (callId != null) {
                val endTime = System.currentTimeMillis()
                val pending = ApmProcessor.records.remove(callId) as AsyncCallInfo?

                if (pending != null) {
                    val duration = endTime - pending.startTime
                    val success = result == null
                    ApmReporter.reportAsyncCallEnd(
                        pending.category,
                        pending.className,
                        pending.methodName,
                        if (success) "success" else "fail",
                        duration,
                        result,
                        message,
                    )
                } else {
                    AppLog.apmLogger.w("BridgeApm", "No matching async call start for callId=$callId")
                }

                AppLog.apmLogger.d("BridgeApm", "Recorded AsyncCallEnd: callId=$callId, success=${result == null}")
            }
        } catch (e: Exception) {
            // APM recording failures are ignored
        }
    }

    suspend fun disposeArray(array: JsonArray, bridge: JsonSender) {
        try {
            // Empty arrays are not sent, and send failures are ignored.
            if (array.size() > 0) {
                bridge.send(3L, "#DISPOSE", array.toString())
            }
        } catch (e: Throwable) {
        }
    }

    suspend fun resolveAdultStatus(
        holder: GameLaunchController,
        sessionKey: String,
        miniAppInfo: LaunchAppInfo,
    ): AdmissionDecision {
        val minigameCore = holder.session
        val cachedSubjectId: String = minigameCore.currentSession().accountId.orEmpty()
        val now: Long = SystemClock.elapsedRealtime()
        var oldCheckFuture: Future<*>? = null

        // The prefetched check is taken out under the lock and its slot cleared in every branch,
        // so only one launch can consume it.
        synchronized(minigameCore.lock) {
            val cachedTask: TimedPair? = minigameCore.prefetchedCheck
            minigameCore.prefetchedCheck = null

            // The check is reused only when the session is not released, the account id is
            // non-empty and equals the check's id, and the check is under 10 s old. For example, a
            // check stamped at 5,000 ms is reused at 14,000 ms, but at 15,000 ms it is cancelled
            // and removed from pendingFutures.
            when {
                cachedTask == null || minigameCore.released || cachedSubjectId.isEmpty() ->
                    cachedTask?.let {
                        (it.second as Future<*>).cancel(false)
                        minigameCore.pendingFutures.remove(it.second as Future<*>)
                    }
                !cachedSubjectId.equals(cachedTask.first as String) -> {
                    (cachedTask.second as Future<*>).cancel(false)
                    minigameCore.pendingFutures.remove(cachedTask.second as Future<*>)
                }
                now - cachedTask.timestamp < 10_000L -> oldCheckFuture = cachedTask.second as Future<*>
                else -> {
                    (cachedTask.second as Future<*>).cancel(false)
                    minigameCore.pendingFutures.remove(cachedTask.second as Future<*>)
                }
            }
        }

        // A new admission task is submitted unless a reused check has already finished. Submission
        // happens under the lock and yields null after release or on rejection; in those cases
        // admission is fetched directly further down.
        val ownedFuture: Future<*>? =
            if (oldCheckFuture == null || !oldCheckFuture.isDone) {
                val alertTask = AdmissionCheckTask(
                    minigameCore,
                    sessionKey,
                    miniAppInfo,
                )

                synchronized(minigameCore.lock) {
                    if (!minigameCore.released) {
                        try {
                            minigameCore.executor.submit(alertTask).also { future ->
                                minigameCore.pendingFutures.add(future)
                            }
                        } catch (e: RejectedExecutionException) {
                            null
                        }
                    } else {
                        null
                    }
                }
            } else {
                null
            }

        // Cancels and releases the freshly submitted check when the launch is refused early
        fun cancelOwnedFuture() {
            ownedFuture?.let {
                it.cancel(true)
                minigameCore.releaseFuture(it)
            }
        }

        // A reused check supplies the identity through awaitIdentity; otherwise the current user
        // is fetched. On failure, the task submitted above is cancelled before the exception is
        // rethrown.
        val identity: JSONObject? = try {
            if (oldCheckFuture != null) {
                minigameCore.awaitIdentity(oldCheckFuture)
            } else {
                minigameCore.api.getCurrentUser(null)
            }
        } catch (e: LaunchCheckException) {
            cancelOwnedFuture()
            throw e
        } catch (e: RuntimeException) {
            cancelOwnedFuture()
            throw e
        }
        if (identity == null) {
            cancelOwnedFuture()
            throw LaunchCheckException("需要先登录 TapTap 账号")
        }
        // An "unverified" age group refuses the launch with code 1 and "certify", and "adult" sets
        // the first field of the decision.
        val accountStatus = AccountBridge.getAgeGroup(AccountBridge.toMap(identity))

        if ("unverified" == accountStatus) {
            cancelOwnedFuture()
            throw LaunchCheckException("需要先完成实名认证", 1, "certify")
        }

        val confirmResponse: AdmissionStatus
        var elapsedMs = 0L

        if (ownedFuture != null) {
            try {
                // Blocks until the task ends. elapsedMs counts from the task's startedAt and is
                // clamped at zero. An ExecutionException is unwrapped to its launch or runtime
                // cause, and other causes become a generic error. Interruption restores the
                // thread's interrupt flag. The finally block releases the future in every case.
                val confirmResult = ownedFuture.get() as TimedAdmissionResult
                confirmResponse = confirmResult.result
                elapsedMs = max(0L, SystemClock.elapsedRealtime() - confirmResult.startedAt)
            } catch (e: ExecutionException) {
                when (val cause = e.cause) {
                    is LaunchCheckException -> throw cause
                    is RuntimeException -> throw cause
                    else -> throw LaunchCheckException("防沉迷校验暂不可用，请稍后重试")
                }
            } catch (e: InterruptedException) {
                ownedFuture.cancel(true)
                Thread.currentThread().interrupt()
                throw LaunchCheckException.interrupted()
            } catch (e: CancellationException) {
                throw LaunchCheckException.interrupted()
            } finally {
                minigameCore.releaseFuture(ownedFuture)
            }
        } else {
            confirmResponse = minigameCore.api.checkAdmission(sessionKey, miniAppInfo)
        }

        // Status 2 with a null or non-positive value refuses the launch. Only statuses 1 and 2 get
        // past the next check.
        if (confirmResponse.status == 2 &&
            ((confirmResponse.value as Int?) == null || confirmResponse.value != null && (confirmResponse.value as Int) <= 0)
        ) {
            throw LaunchCheckException("当前不在防沉迷政策允许游玩时间内", 1, "play_time_restricted")
        }

        if (confirmResponse.status != 1 && confirmResponse.status != 2) {
            throw LaunchCheckException("游戏准入信息暂不可用")
        }

        // The window is value seconds in milliseconds, minus elapsedMs. For example, value 300
        // with 1,500 ms elapsed gives 298,500; a window used up by the check refuses the launch.
        // Status 1 gives 0.
        val launchWindowSeconds = if (confirmResponse.status == 2) {
            val freshWindowMillis =
                Math.multiplyExact((confirmResponse.value as Int).toLong(), 1000L)
            val remainingWindowMillis = freshWindowMillis - elapsedMs
            if (remainingWindowMillis <= 0L) {
                throw LaunchCheckException("当前不在防沉迷政策允许游玩时间内", 1, "play_time_restricted")
            }
            remainingWindowMillis
        } else {
            0L
        }

        return AdmissionDecision(
            "adult" == accountStatus,
            launchWindowSeconds,
        )
    }

    /**
     * Each known status is only logged while no lifecycle listener is registered. If any listener
     * is registered, the iterator goes to ListenerErrors.unexpectedListener and its result is
     * thrown. Any other subtype throws NoWhenBranchMatchedException.
     */
    suspend fun notifyStatus(status: MiniAppStatus, sessionKey: String) {
        AppLog.logger.d("MiniAppLifecycle#notifyStatus $sessionKey, $status")
        when (status) {
            is MiniAppLaunched -> {
                val iterator = MiniAppLifecycleListeners.listeners.iterator()
                if (iterator.hasNext()) {
                    throw ListenerErrors.unexpectedListener(iterator)
                }
            }

            is MiniAppExited -> {
                val iterator = MiniAppLifecycleListeners.listeners.iterator()
                if (iterator.hasNext()) {
                    throw ListenerErrors.unexpectedListener(iterator)
                }
            }

            is MiniAppForeground -> {
                val iterator = MiniAppLifecycleListeners.listeners.iterator()
                if (iterator.hasNext()) {
                    throw ListenerErrors.unexpectedListener(iterator)
                }
            }

            is MiniAppBackground -> {
                val iterator = MiniAppLifecycleListeners.listeners.iterator()
                if (iterator.hasNext()) {
                    throw ListenerErrors.unexpectedListener(iterator)
                }
            }

            else -> throw NoWhenBranchMatchedException()
        }
    }
}
