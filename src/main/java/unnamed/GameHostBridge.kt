/*
 * Connects a host process with its game container processes over Binder. A shared SessionManager
 * holds one record per container, and every push, control and stop command picks its targets from
 * that table. Fan-out messages run in order on one background thread. Stop commands run on a small
 * pool, and timed control calls run in a coroutine with a time limit. A successful stop ack
 * decides whether a container's process is killed and its session finished. Container calls to the
 * host go through handleCommand, which serves ad-session binding under the AdSessionStore lock,
 * host user and privacy data, route policy and cloud identity checks, and pushes any invalidated
 * ad token back to all containers.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.os.IBinder
import android.os.Process
import android.os.RemoteException
import android.os.SystemClock
import android.util.Log
import com.taptap.lite.ads.LiteAdsCore
import com.taptap.lite.host.LiteHost
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withTimeoutOrNull

object GameHostBridge {

    /**
     * Name of the SharedPreferences file that holds the privacy flag. It is null until
     * isPrivacyAccepted or the adPublisherIdentity branch first resolves it from NshConfig, after
     * which both reuse this cached value instead of reloading assets.
     */
    @Volatile
    var prefsName: String? = null

    /**
     * The stub is attached to itself under the container-host descriptor, so an in-process
     * queryLocalInterface with that descriptor returns this object rather than a proxy.
     */
    @JvmField
    val hostBinder: GameHostStub =
        GameHostStub().also { it.attachInterface(it, "com.taptap.lite.game.ILiteGameHost") }
    /**
     * Shared session table behind every lookup, finish and removal here; findProcessId and
     * findProcessName read its sessions directly while holding its lock.
     */
    @JvmField
    val registry = SessionManager()
    /**
     * Set only by init; killProcess does nothing while this is still null.
     */
    @JvmField
    @Volatile var appContext: Context? = null

    /** 宿主隐私态读取器；未注入时读取本进程 SharedPreferences 中的隐私开关。 */
    @Volatile
    private var privacyCheck: (() -> Boolean)? = null

    /** 归属指纹读取器；未注入时回退到进程内 LiteHost 单例。 */
    @Volatile
    private var ownerFingerprintProvider: (() -> String?)? = null

    /**
     * Death recipients keyed by container binder; unlinkDeathRecipient takes the entry out before
     * unlinking, so each recipient is unlinked at most once.
     */
    @JvmField
    val deathRecipients: ConcurrentHashMap<IBinder, IBinder.DeathRecipient> =
        ConcurrentHashMap()

    /**
     * Hook that killProcess calls for each kill; the default ignores the context and kills the pid
     * directly.
     */
    @Volatile
    var processKiller: (Context, Int) -> Unit =
        { _, pid -> Process.killProcess(pid) }

    /**
     * Second kill hook, called only from killWithdrawnContainers and in addition to killProcess
     * for some records there.
     */
    @JvmField
    @Volatile
    var pidKiller: (Int) -> Unit = Process::killProcess

    /** 解析容器返回的控制回执。 */
    @Volatile
    var ackParser: (Bundle?) -> ControlAck =
        { bundle -> ControlAck.fromBundle(bundle) }

    val counter: AtomicInteger = AtomicInteger(0)
    /**
     * One worker thread, so pushes from dispatchToTargets and sendLaunchArm run one at a time in
     * the order they were queued.
     */
    @JvmField
    val executor: ExecutorService =
        Executors.newSingleThreadExecutor(NamedThreadFactory(5))
    /**
     * With an unbounded LinkedBlockingQueue a ThreadPoolExecutor only ever runs its core threads,
     * so stop tasks use at most two threads; core threads also end after 30 seconds idle.
     */
    val controlExecutor: ThreadPoolExecutor =
        ThreadPoolExecutor(
            2, // core
            4, // max
            30L,
            TimeUnit.SECONDS,
            LinkedBlockingQueue(),
            NamedThreadFactory(6)
        ).also { it.allowCoreThreadTimeOut(true) }

    /**
     * Each register method adds to its own registry collection and returns a ListenerRegistration
     * built from an int tag that differs per collection, the registry and the listener.
     */
    @JvmStatic
    fun registerConfigListener(listener: LaunchManagerTrimListener): ListenerRegistration {
        registry.configListeners += listener
        return ListenerRegistration(12, registry, listener)
    }

    @JvmStatic
    fun registerEventListener(listener: SessionEventListener): ListenerRegistration {
        registry.eventListeners += listener
        return ListenerRegistration(10, registry, listener)
    }

    @JvmStatic
    fun registerSessionObserver(observer: ReportSink): ListenerRegistration {
        registry.sessionObservers += observer
        return ListenerRegistration(13, registry, observer)
    }

    /**
     * Adds to the same stateListeners collection as registerPw; only the type of the returned
     * handle differs.
     */
    @JvmStatic
    fun registerStateListener(listener: ReportSink): ListenerRegistration {
        registry.stateListeners += listener
        return ListenerRegistration(11, registry, listener)
    }

    /** Adds the launch host's close listener; invoking the handle takes it out again. */
    @JvmStatic
    fun registerMw(listener: EventLogger): Function0<*> {
        registry.closeListeners.add(listener)
        return AdDispatch(10, registry, listener)
    }

    /** Adds the launch host's state listener; invoking the handle takes it out again. */
    @JvmStatic
    fun registerPw(listener: ReportSink): Function0<*> {
        registry.stateListeners.add(listener)
        return AdDispatch(13, registry, listener)
    }

    /**
     * Stores the application context rather than the caller's, so an Activity passed in is not
     * retained.
     */
    @JvmStatic
    fun init(context: Context) {
        appContext = context.applicationContext
    }

    /**
     * Passing null brings back the LiteHost fallback in the crashOwnerFingerprint branch.
     */
    @JvmStatic
    fun setOwnerFingerprintProvider(provider: (() -> String?)?) {
        ownerFingerprintProvider = provider
    }

    /**
     * Passing null brings back the SharedPreferences fallback in isPrivacyAccepted.
     */
    @JvmStatic
    fun setPrivacyCheck(check: (() -> Boolean)?) {
        privacyCheck = check
    }

    /** 向所有已登记容器推送（后台单线程执行）。 */
    @JvmStatic
    fun dispatchToTargets(
        token: String?,
        registerJobs: Boolean,
        retryQuestion: Boolean,
    ) {
        // token 为空且无其它标志时不下发
        if (!token.isNullOrEmpty() || registerJobs || retryQuestion) {
            // Sessions are snapshotted on the caller's thread, so a container that registers after
            // this call misses this push. handleCommand calls this with (token, false, false), so
            // an empty invalidated token sends nothing.
            val snapshot = registry.findSessions(null)
            executor.execute(
                ActionTask(snapshot, registerJobs, retryQuestion, token)
            )
        }
    }

    /**
     * Returns as soon as the task is queued; the target count in the log is taken before the
     * background loop runs.
     */
    @JvmStatic
    fun sendLaunchArm(game: String?, sessionId: String?, platform: String?) {
        // A null platform selects every session, which the log records as family=all.
        val targets = registry.findSessions(platform)
        Log.i("NshGame", "launch_arm_sent:family=" + (platform ?: "all") + ",targets=" + targets.size)
        // Each container gets the launch id and session through dispatchMessage; one that fails
        // is only logged.
        executor.execute {
            for (rec in targets) {
                // A failed cast is also caught here, so an endpoint that is not a container is
                // logged the same way and the loop moves on to the next record.
                try {
                    (rec.endpoint as ILiteGameContainer).dispatchMessage(game ?: "", sessionId ?: "")
                } catch (e: Exception) {
                    Log.w("NshGame", "launch_arm_failed:process=" + rec.processName)
                }
            }
        }
    }

    /** 向容器投递控制事件，最多等待 1500ms，超时返回 false。 */
    suspend fun dispatchWithTimeout(
        event: LaunchEvent,
        game: String?,
    ): Boolean {
        // game is the filter passed to findSessions, the same parameter that sendLaunchArm fills
        // with a platform.
        val targets = registry.findSessions(game)
        // Runs in its own IO scope, not the caller's, so a timeout or caller cancellation only
        // stops the wait. dispatchControl keeps going and may still kill a process or finish a
        // session afterwards.
        val pending = CoroutineScope(Dispatchers.IO).async { dispatchControl(event, targets) }
        // Example: a container that acks after 2000 ms makes this return false even if its ack
        // reported ok.
        return withTimeoutOrNull(1500L) {
            pending.await()
        } ?: false
    }

    /**
     * Tries records in list order and stops at the first ack the parser marks as matched,
     * returning its ok value. False means no container gave a matched ack.
     */
    @JvmStatic
    fun dispatchControl(
        event: LaunchEvent,
        list: List<ContainerRecord>,
    ): Boolean {
        for (rec in list) {
            val ack =
                try {
                    val container = rec.endpoint as ILiteGameContainer
                    container.launchGame(
                        event.op,
                        event.base.launchId,
                        event.base.mode,
                        event.base.sessionId,
                        event.base.requestToken,
                        event.epoch
                    )
                } catch (e: RemoteException) {
                    // A RemoteException means the container's binder is gone: its death recipient
                    // is unlinked, its session is removed, and the next record is tried.
                    Log.w("NshGame", "control_dispatch_dead:process=" + rec.processName + ",op=" + event.op)
                    // The record token is unlinked only when it is an IBinder; otherwise the
                    // session is still removed.
                    val bind = rec.token as? IBinder
                    if (bind != null) unlinkDeathRecipient(bind)
                    registry.removeSession(rec.token)
                    continue
                } catch (t: RuntimeException) {
                    // Other runtime failures, including a failed cast, skip the record but leave
                    // its session in the registry.
                    Log.w("NshGame", "control_dispatch_failed:process=" + rec.processName + ",op=" + event.op)
                    continue
                }
            // An ack the parser does not mark as matched is ignored, and the event goes to the
            // next container.
            val parsed = ackParser.invoke(ack)
            if (parsed.matched) {
                val ok = parsed.ok
                val reason = parsed.reason
                // Only a successful stop tears down: the process is killed (positive pid and
                // appContext set) and the session finished. Other ops, or ok=false, leave the
                // session as it is.
                if (ok && event.isStop()) {
                    if (rec.pid > 0) killProcess(rec.pid)
                    registry.finishSession(rec.token)
                }
                Log.i(
                    "NshGame",
                    "container_control_ack:process=${rec.processName},op=${event.op},ok=$ok,reason=$reason"
                )
                // Because the loop returns at the first matched ack, later containers in the list
                // never receive the event.
                return ok
            }
        }
        return false
    }

    /** 判定宿主隐私协议是否已接受；读取失败按未接受处理。 */
    @JvmStatic
    fun isPrivacyAccepted(context: Context?): Boolean {
        // An injected reader wins even when context is null. If it throws, the answer is false,
        // with no fallback to preferences.
        privacyCheck?.let {
            return runCatching { it.invoke() }.getOrDefault(false)
        }
        if (context == null) return false
        return runCatching {
            // Shares the prefsName cache with adPublisherIdentity. A failure loading the config, a
            // failed cast or a preferences error gives false and leaves prefsName unset.
            val key = prefsName ?: (NshConfig.loadFromAssets(context).secondary as NshConfig).nshKeyCopy.also { prefsName = it }
            context
                .getSharedPreferences(key, Context.MODE_PRIVATE)
                ?.getBoolean("privacyAccepted", false) ?: false
        }.getOrDefault(false)
    }

    /**
     * 合并 [snapshot] 与 registry 当前会话（按 token 去重），
     * 结束快照外的会话，并杀掉除本进程外的容器进程。
     */
    @JvmStatic
    fun killWithdrawnContainers(snapshot: List<ContainerRecord>) {
        // Snapshot tokens mark the records to keep; records found only in the registry have their
        // sessions finished.
        val snapshotTokens = HashSet<Any?>(snapshot.size)
        val current = registry.findSessions(null)
        val capacity = current.size + snapshot.size
        // Snapshot records go in first and putIfAbsent keeps them, so for a token in both lists
        // the snapshot's record and pid win. Example: snapshot {A pid 100} and registry {A pid
        // 200, B pid 300} give A→100, B→300.
        val merged = LinkedHashMap<Any?, ContainerRecord>(capacity)
        for (rec in snapshot) {
            snapshotTokens.add(rec.token)
            merged[rec.token] = rec
        }
        for (rec in current) {
            merged.putIfAbsent(rec.token, rec)
        }
        val list = merged.values.toList()
        if (list.isEmpty()) return
        // If myPid fails, -1 never equals a positive pid, so every positive pid is then treated as
        // another process.
        val self = runCatching { Process.myPid() }.getOrDefault(-1)
        for (rec in list) {
            // Continuing the example: B is outside the snapshot, so its session is finished and
            // pid 300 goes to both killProcess and pidKiller. A stays registered and pid 100 goes
            // to pidKiller only. Both are logged.
            val inSnapshot = rec.token in snapshotTokens
            if (!inSnapshot) {
                registry.finishSession(rec.token)
            }
            val pid = rec.pid
            if (pid > 0 && pid != self) {
                if (!inSnapshot) killProcess(pid)
                // pidKiller runs for every other process's pid whether or not its record is in the
                // snapshot, and its exceptions are swallowed.
                runCatching { pidKiller.invoke(pid) }
                Log.i(
                    "NshGame",
                    "container_killed_privacy_withdrawn:process=" + rec.processName + ",pid=" + pid
                )
            }
        }
    }

    /** 结束所有会话并杀掉除本进程外的容器进程，返回被清理的会话。 */
    @JvmStatic
    fun clearContainers(): List<ContainerRecord> {
        // The session list is read once; sessions registered while the loop runs are neither
        // finished nor returned.
        val list = registry.findSessions(null)
        val self = runCatching { Process.myPid() }.getOrDefault(-1)
        for (rec in list) {
            registry.finishSession(rec.token)
            val pid = rec.pid
            // This process is never killed, but its session is still finished; a pid of zero or
            // less is skipped.
            if (pid > 0 && pid != self) killProcess(pid)
        }
        return list
    }

    /**
     * Two passes under the registry lock. Example: with {g1/s1 pid 10, g1/s2 pid 20}, ("g1","s2")
     * gives 20, ("g1","") gives 10 by iteration order, and ("g1","s9") falls back to 10. An empty
     * game, no record or a non-positive pid gives -1.
     */
    @JvmStatic
    fun findProcessId(game: String, sessionId: String): Int {
        if (game.isEmpty()) return -1
        synchronized(registry.lock) {
            val sessions = registry.sessions.values
            val rec =
                sessions.firstOrNull { it.activeGameId == game && (sessionId.isEmpty() || it.activeSessionId == sessionId) }
                    ?: sessions.firstOrNull { it.activeGameId == game }
            return rec?.pid?.takeIf { it > 0 } ?: -1
        }
    }

    /**
     * Same two-pass match as findProcessId; a record with an empty processName is reported as
     * null.
     */
    @JvmStatic
    fun findProcessName(gameId: String, sessionId: String): String? {
        if (gameId.isEmpty()) return null
        synchronized(registry.lock) {
            val sessions = registry.sessions.values
            val rec =
                sessions.firstOrNull { it.activeGameId == gameId && (sessionId.isEmpty() || it.activeSessionId == sessionId) }
                    ?: sessions.firstOrNull { it.activeGameId == gameId }
            return rec?.processName?.takeIf { it.isNotEmpty() }
        }
    }

    /** 处理容器发来的宿主调用，按 [method] 返回结果；未知 method 返回 null。 */
    @JvmStatic
    fun handleCommand(context: Context, method: String, arg: String?, extras: Bundle?): Bundle? {
        // Every known method returns a fresh Bundle, even for a negative answer; only an unknown
        // method gets null, so callers can tell the two apart.
        when (method) {
            "gameAdsCurrent" -> {
                val result = Bundle()
                var current = false
                val token = arg ?: ""
                // All LiteAdsCore session calls in this method hold the AdSessionStore monitor, so
                // they are serialised with one another and with the token updates made inside
                // them.
                synchronized(AdSessionStore) {
                    val state = IntArray(1)
                    // True only when the call returns 0 and sets state[0] to 1; any other return
                    // code or state gives false. A null arg is checked as "".
                    if (LiteAdsCore.sessionIsCurrent(token, state) == 0 && state[0] == 1) {
                        current = true
                    }
                }
                result.putBoolean("current", current)
                return result
            }
            "hostUserInfo" -> {
                // Every field goes out as a string: isLoggedIn becomes "1" or "0", and the other
                // three are copied from hostUser as they are.
                val user = registry.hostUser
                val result = Bundle()
                val fields = mapOf(
                    "isLoggedIn" to (if (user.isLoggedIn) "1" else "0"),
                    "userId" to user.userId,
                    "nickName" to user.nickName,
                    "avatar" to user.avatar,
                )
                for ((key, value) in fields) {
                    result.putString(key, value)
                }
                return result
            }
            "privacyAccepted" -> {
                val result = Bundle()
                result.putBoolean("accepted", isPrivacyAccepted(context))
                return result
            }
            "gameAdsActivity" -> {
                val token = arg ?: ""
                val birthSession = extras?.getString("birthSession") ?: ""
                var invalidated: String? = null
                synchronized(AdSessionStore) {
                    // A fresh lowercase activity id and execution token are made on every call;
                    // the execution token becomes AdSessionStore.currentToken only when the call
                    // succeeds.
                    val activityId = UUID.randomUUID().toString().lowercase(Locale.ROOT)
                    val executionToken = UUID.randomUUID().toString().lowercase(Locale.ROOT)
                    val state = IntArray(1)
                    val out = arrayOfNulls<String>(1)
                    if (LiteAdsCore.sessionActivityCreated(token, birthSession, activityId, executionToken, state, out) == 0 &&
                        state[0] == 1
                    ) {
                        val issued = out[0]
                        // After a success, out[0] may still be null; then "current" is false even
                        // though currentToken was already replaced.
                        invalidated = issued
                        if (issued != null && issued.isNotEmpty()) {
                            AdTokenCache.invalidate(issued)
                        }
                        AdSessionStore.currentToken = executionToken
                    }
                }
                val result = Bundle()
                result.putBoolean("current", invalidated != null)
                if (invalidated != null) {
                    result.putString("invalidatedToken", invalidated)
                }
                // Example: if out[0] is "", current is true and invalidatedToken is "", but
                // dispatchToTargets("", false, false) sends nothing. A non-empty token is pushed
                // to every container.
                result.getString("invalidatedToken")?.let { dispatchToTargets(it, false, false) }
                return result
            }
            "adPublisherIdentity" -> {
                // Unlike isPrivacyAccepted, this lookup is not wrapped in runCatching, so a config
                // failure here propagates to the caller of handleCommand.
                val key = prefsName ?: (NshConfig.loadFromAssets(context).secondary as NshConfig).nshKeyCopy.also { prefsName = it }
                val publisherPrefs = HostBridge2(context, key)
                val accepted = isPrivacyAccepted(context)
                var personalized = false
                if (accepted) {
                    // A missing personalizedEnabled key counts as true, and so does a secondary
                    // that is not SharedPreferences; without privacy acceptance, personalized
                    // stays false.
                    val enabled =
                        try {
                            (publisherPrefs.secondary as SharedPreferences).getBoolean("personalizedEnabled", true)
                        } catch (e: ClassCastException) {
                            true
                        }
                    if (enabled) personalized = true
                }
                // Both ids are "" unless privacy is accepted. userId also needs a logged-in host
                // user, and a failing getDeviceId gives "".
                val userId =
                    if (accepted) registry.hostUser.takeIf { it.isLoggedIn }?.userId ?: "" else ""
                val installId =
                    if (accepted) runCatching { publisherPrefs.getDeviceId(true) }.getOrDefault("") else ""
                val result = Bundle()
                result.putString("userId", userId)
                result.putString("installId", installId)
                result.putBoolean("personalized", personalized)
                return result
            }
            "apiRoutePolicy" -> {
                // A plan is returned only when both ids are non-empty and equal the stored
                // routePolicy's ids. An empty plan is left out, so every miss gives an empty
                // Bundle.
                val gameId = arg ?: ""
                val sessionId = extras?.getString("sessionId") ?: ""
                var plan: String? = null
                if (gameId.isNotEmpty() && sessionId.isNotEmpty()) {
                    val policy = registry.routePolicy
                    if (policy != null && policy.gameId == gameId && policy.sessionId == sessionId) {
                        plan = policy.plan.takeIf { it.isNotEmpty() }
                    }
                }
                val result = Bundle()
                if (plan != null) {
                    result.putString("plan", plan)
                }
                return result
            }
            "crashOwnerFingerprint" -> {
                // Without privacy acceptance the fingerprint is "" and no provider is called. A
                // provider that throws gives "", and a null from either source becomes "".
                val fingerprint =
                    if (isPrivacyAccepted(context)) {
                        val provider = ownerFingerprintProvider
                        val value =
                            if (provider != null) {
                                runCatching { provider.invoke() }.getOrDefault("")
                            } else {
                                LiteHost.instance?.ownerFingerprint() ?: ""
                            }
                        value ?: ""
                    } else {
                        ""
                    }
                val result = Bundle()
                result.putString("ownerFingerprint", fingerprint)
                return result
            }
            "gameCloudIdentity" -> {
                // arg is trimmed before the lookup. A null, blank or unknown identity gives
                // cloudPresent false and no other keys.
                val identity =
                    arg?.trim()?.takeIf { it.isNotEmpty() }?.let { loadCloudIdentity(it) }
                val result = Bundle()
                result.putBoolean("cloudPresent", identity != null)
                if (identity != null) {
                    result.putString("cloudUser", identity.user)
                    result.putString("cloudSession", identity.session)
                    result.putString("cloudKid", identity.kid)
                    result.putString("cloudKey", identity.key)
                    result.putString("cloudXua", identity.xua)
                }
                return result
            }
            "gameCloudIdentityCurrent" -> {
                var current = false
                // Needs a non-empty arg, extras, and non-empty user, session, kid and keyFp;
                // deployment may be empty and is passed on as it is.
                if (!arg.isNullOrEmpty() && extras != null) {
                    val user = extras.getString("cloudUser") ?: ""
                    val session = extras.getString("cloudSession") ?: ""
                    val kid = extras.getString("cloudKid") ?: ""
                    val keyFp = extras.getString("cloudKeyFp") ?: ""
                    val deployment = extras.getString("cloudDeployment") ?: ""
                    // 仅当本进程云登录态与请求身份一致且仍有效时才判定为当前身份
                    val matches =
                        if (user.isNotEmpty() && session.isNotEmpty() && kid.isNotEmpty() && keyFp.isNotEmpty()) {
                            // A null or cleared login reference answers not current without
                            // running any check.
                            val login = cloudLoginRef?.get()
                            if (login != null) {
                                runCatching {
                                    // The checks run cheapest first. Login state must match before
                                    // refresh, validity is checked after it, and the lease is
                                    // checked before the stored identity is loaded. Any exception
                                    // counts as not current.
                                    val state = login.state()
                                    if (!state.loggedIn || !state.verified || state.user != user || state.session != session) {
                                        return@runCatching false
                                    }
                                    login.refresh()
                                    if (!isLoginUsable(login)) {
                                        return@runCatching false
                                    }
                                    if (!login.isValid()) {
                                        return@runCatching false
                                    }
                                    // The lease is requested with the monotonic elapsedRealtime
                                    // clock; a null lease counts as not covering the login state.
                                    val lease = acquireLease(SystemClock.elapsedRealtime())
                                    val covered = lease?.covers(state, true) ?: false
                                    if (!covered) {
                                        return@runCatching false
                                    }
                                    val identity = loadCloudIdentity(arg) ?: return@runCatching false
                                    // The final decision belongs to isCurrent, which gets arg
                                    // untrimmed, unlike the gameCloudIdentity branch.
                                    identity.isCurrent(arg, user, session, kid, keyFp, deployment)
                                }.getOrDefault(false)
                            } else {
                                false
                            }
                        } else {
                            false
                        }
                    if (matches) current = true
                }
                val result = Bundle()
                result.putBoolean("cloudCurrent", current)
                return result
            }
            "gameAdsRevoke" -> {
                val result = Bundle()
                var revoked = false
                val token = arg ?: ""
                // On a successful revoke, the token is dropped from the cache, currentToken is
                // cleared only if it was this token, and lastBinding is always cleared.
                synchronized(AdSessionStore) {
                    val state = IntArray(1)
                    if (LiteAdsCore.sessionRevoke(token, state) == 0 && state[0] == 1) {
                        AdTokenCache.invalidate(token)
                        if (AdSessionStore.currentToken == token) {
                            AdSessionStore.currentToken = null
                        }
                        AdSessionStore.lastBinding = null
                        revoked = true
                    }
                }
                // "current" reports whether the revoke took effect, not whether the token is still
                // current.
                result.putBoolean("current", revoked)
                return result
            }
            "gameAds", "gameAdsBind" -> {
                val token = arg ?: ""
                val birthSession = extras?.getString("birthSession") ?: ""
                val currentSession = extras?.getString("currentSession") ?: ""
                // An empty expectedExecution is treated as absent and passed to sessionBind as "".
                val expectedExecution = extras?.getString("expectedExecution")?.takeIf { it.isNotEmpty() }
                val bindResult: AdBindResult =
                    synchronized(AdSessionStore) {
                        val requestId = UUID.randomUUID().toString().lowercase(Locale.ROOT)
                        val executionToken = UUID.randomUUID().toString().lowercase(Locale.ROOT)
                        val state = IntArray(1)
                        val generation = IntArray(1)
                        val fields = arrayOfNulls<String>(6)
                        val invalidatedOut = arrayOfNulls<String>(1)
                        // Outcomes: a non-zero return gives Unbound. State 0 with fields that
                        // parse gives Match. State 0 with fields that do not parse, or state 1,
                        // gives Stale. Any other state gives Unbound.
                        if (LiteAdsCore.sessionBind(
                                token,
                                birthSession,
                                currentSession,
                                expectedExecution ?: "",
                                requestId,
                                executionToken,
                                state,
                                generation,
                                fields,
                                invalidatedOut
                            ) != 0
                        ) {
                            AdBindResult.Unbound
                        } else {
                            when (state[0]) {
                                0 -> {
                                    val binding = AdSessionStore.parseBinding(generation[0], fields)
                                    if (binding == null) {
                                        AdBindResult.Stale
                                    } else {
                                        val invalidated = invalidatedOut[0]?.takeIf { it.isNotEmpty() }
                                        // currentToken moves to the binding's token only when the
                                        // call also reports an invalidated token; a plain match
                                        // leaves currentToken unchanged.
                                        if (invalidated != null) {
                                            AdTokenCache.invalidate(invalidated)
                                            AdSessionStore.currentToken = binding.token
                                        }
                                        // On this path the match is always reported as exact.
                                        AdBindResult.Match(binding, true, invalidated)
                                    }
                                }
                                1 -> AdBindResult.Stale
                                else -> AdBindResult.Unbound
                            }
                        }
                    }
                // A Match copies the binding and placement into the Bundle, but the space pair and
                // the optional placement values are written only when present, so callers must
                // read missing keys as unset.
                val result =
                    when (bindResult) {
                        is AdBindResult.Match -> {
                            val bundle = Bundle()
                            bundle.putString("state", "match")
                            bundle.putBoolean("exact", bindResult.exact)
                            val binding = bindResult.binding
                            bundle.putString("token", binding.token)
                            bundle.putString("executionToken", binding.executionToken)
                            bundle.putString("executionBirthSession", binding.executionBirthSession)
                            bundle.putString("gameId", binding.gameId)
                            bundle.putString("sessionId", binding.sessionId)
                            bundle.putInt("pageGeneration", binding.pageGeneration)
                            bundle.putString("identitySession", binding.identitySession)
                            val config = binding.placement
                            val spaces = config.spaces
                            bundle.putBoolean("enabled", config.enabled)
                            bundle.putLong("minaId", config.minaId)
                            if (spaces != null) {
                                bundle.putLong("landscape", spaces.landscape)
                                bundle.putLong("portrait", spaces.portrait)
                            }
                            config.defaultSpaceId?.let { bundle.putLong("defaultSpaceId", it) }
                            config.runtimeOrientation?.let { bundle.putString("runtimeOrientation", it) }
                            config.engineType?.let { bundle.putString("engineType", it) }
                            bundle.putBoolean("explicitPlacements", config.explicitPlacements)
                            config.denialCode?.let { bundle.putInt("denialCode", it) }
                            bindResult.invalidatedToken?.let { bundle.putString("invalidatedToken", it) }
                            bundle
                        }
                        AdBindResult.Stale -> {
                            val bundle = Bundle()
                            bundle.putString("state", "stale")
                            bundle
                        }
                        AdBindResult.Unbound -> {
                            val bundle = Bundle()
                            bundle.putString("state", "unbound")
                            bundle
                        }
                    }
                // Same broadcast as gameAdsActivity; Stale and Unbound bundles carry no token, so
                // for them nothing is sent.
                result.getString("invalidatedToken")?.let { dispatchToTargets(it, false, false) }
                return result
            }
            else -> return null
        }
    }

    /**
     * Skipped for a non-positive pid or before init, and processKiller exceptions are swallowed,
     * so callers cannot tell whether the kill happened.
     */
    @JvmStatic
    fun killProcess(pid: Int) {
        if (pid <= 0) return
        val context = appContext ?: return
        runCatching { processKiller.invoke(context, pid) }
    }

    /**
     * Returns true once the stop is queued on controlExecutor, not when a container acknowledges
     * it. Returns false for an empty gameId or when no session matches.
     */
    @JvmStatic
    fun stopGame(family: String?, gameId: String, sessionId: String?): Boolean {
        if (gameId.isEmpty()) return false
        val targets = registry.findSessionsByGame(family, gameId, sessionId ?: "")
        if (targets.isEmpty()) return false
        val event = LaunchEvent(
            "stop",
            LaunchKey(gameId, sessionId ?: "", "", 0),
            UUID.randomUUID().toString()
        )
        controlExecutor.execute(TaskRunnable2(7, event, targets))
        return true
    }

    /** 仅当当前注册的读取器就是 [reader] 时才清空。 */
    @JvmStatic
    fun clearPrivacyReader(reader: () -> Boolean) {
        if (privacyCheck === reader) privacyCheck = null
    }

    /**
     * Same identity check as clearPrivacyReader: a caller can clear only the provider it installed
     * itself, not one that replaced it later.
     */
    @JvmStatic
    fun clearGameReader(reader: () -> String?) {
        if (ownerFingerprintProvider === reader) ownerFingerprintProvider = null
    }

    @JvmStatic
    fun unlinkDeathRecipient(bind: IBinder) {
        // Removing from the map first means a second call for the same binder finds nothing and
        // skips unlinkToDeath.
        val rec = deathRecipients.remove(bind)
        if (rec != null) {
            try {
                bind.unlinkToDeath(rec, 0)
            } catch (e: RuntimeException) {
                // 忽略解绑失败
            }
        }
    }
}
