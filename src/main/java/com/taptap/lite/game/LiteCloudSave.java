/*
 * Runs cloud-save calls from the game page on a small background pool and reports each outcome
 * through the caller's callback. onCrossMethod matches the method name to a CloudOperation, parses
 * its JSON arguments, and queues a CloudSaveTask that carries the current generation and session
 * id. reportResult delivers either a success payload or an error. onInitCrossObject snapshots the
 * app id, session id, user id and authKeyId, then clears the invalidated flag and increments the
 * generation. Page destroy, reset and dispose invalidate, increment the generation again and
 * cancel the tracked sessions, and isSameAuth checks an identity against the snapshots and the
 * page's live session id.
 */
package com.taptap.lite.game;

import kotlin.ResultKt;
import kotlin.Result;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.JsonElement;
import com.taptap.instantgame.capability.utils.BridgeCallKtKt;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import unnamed.CallbackDispatcher2;
import unnamed.Checks;
import unnamed.CloudFailure;
import unnamed.CloudIdentity;
import unnamed.CloudOperation;
import unnamed.CloudOutcome;
import unnamed.CloudSaveTask;
import unnamed.CloudSuccess;
import unnamed.CloudSaveProtocol;
import unnamed.CloudSaveRuntime;
import unnamed.CrossResult;
import unnamed.CrossResultCompanion;
import unnamed.JsBoundObject;
import unnamed.JsonBuilder;
import unnamed.NamedThreadFactory;
import unnamed.GameHost;
import unnamed.RequestPayload;

/**
 * Lite 变体云存档插件：把跨端调用分派到后台执行器，并把结果回调给调用方。
 */
public final class LiteCloudSave extends JsBoundObject {

    /** 进程级单线程调度器。 */
    public static final ScheduledExecutorService scheduler =
            Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory(3));

    /**
     * 世代计数器：失效与初始化时递增；提交任务时随任务一并传入。
     */
    public final AtomicLong generation = new AtomicLong(0L);

    /** 懒建的任务执行器；dispose 时关闭。 */
    public volatile ThreadPoolExecutor executor;

    /**
     * Set by onInitCrossObject and cleared on page destroy and on dispose; currentSessionId reads
     * the live session id through it, so it yields null once this is cleared.
     */
    public volatile GameHost page;
    /** dispose 时清空。 */
    public volatile Context context;
    /** 进行中的会话；失效时统一取消。 */
    public final Set<LiteCloudSaveSession> activeSessions =
            Collections.synchronizedSet(new LinkedHashSet<>());
    /**
     * Stays empty when the host lookup fails or returns null; invalidateSessions writes its log
     * line only when this is non-empty.
     */
    public volatile String appId = "";
    /** 初始化时的 sessionId 快照；用于认证比对。 */
    public volatile String sessionId = "";
    /** 启动 Intent 中 current_user_id 的快照。 */
    public volatile String currentUserId = "";
    /** 启动 Intent 中 auth_data 的 authKeyId 快照。 */
    public volatile String authKeyId = "";
    /** 失效标志：失效时置真，初始化时清除。 */
    public volatile boolean invalidated;
    /**
     * Source of the random bytes for tempName.
     */
    public final SecureRandom secureRandom = new SecureRandom();
    /**
     * The runtime the game runs in (host version, the game's file roots), handed over by the game
     * host. Without it calls that move files cannot find the game's files.
     */
    public volatile CloudSaveRuntime runtime;

    public LiteCloudSave() { }

    /**
     * Always returns the empty result at once; the operation's outcome reaches the caller only
     * through the callback, either from the queued task or from reportResult here.
     */
    @Override
    public final CrossResult onCrossMethod(RequestPayload param) {
        String methodName = param.method;
        // A method name containing '#' is answered with the empty result and no callback at all.
        if (StringsKt.contains(methodName, "#", false)) {
            return CrossResultCompanion.EMPTY;
        }

        // Exact, case-sensitive match against CloudOperation.ALL; an unknown name also gets the
        // empty result and no callback.
        CloudOperation operation = null;
        Iterator iterator = CloudOperation.ALL.iterator();
        while (iterator.hasNext()) {
            CloudOperation candidate = (CloudOperation) iterator.next();
            if (candidate.name.equals(methodName)) {
                operation = candidate;
                break;
            }
        }
        if (operation == null) {
            return CrossResultCompanion.EMPTY;
        }

        // 解析入参：不记录 raw。
        Object rawJson;
        // Reading and parsing failures are swallowed: a missing element, unreadable JSON or a
        // non-object value leaves args null, and the task is still queued with null args.
        try {
            JsonElement element = param.getElement();
            rawJson = element != null ? element.toString() : null;
        } catch (Throwable e) {
            rawJson = ResultKt.createFailure(e);
        }
        String rawText = (String) (rawJson instanceof Result.Failure ? null : rawJson);
        JSONObject args = null;
        if (rawText != null) {
            Object parsedArgs;
            try {
                parsedArgs = new JSONObject(rawText);
            } catch (Throwable e) {
                parsedArgs = ResultKt.createFailure(e);
            }
            if (!(parsedArgs instanceof Result.Failure)) {
                args = (JSONObject) parsedArgs;
            }
        }

        CallbackDispatcher2 callback = param.parsedResult;
        // Checked before the pool is created, so an invalidated plugin answers with sessionExpired
        // and queues nothing.
        if (invalidated) {
            reportResult(operation, callback, CloudSaveProtocol.sessionExpired(operation));
            return CrossResultCompanion.EMPTY;
        }

        // Snapshots are taken at submit time; invalidateSessions and onInitCrossObject both
        // increment generation, so a task queued before either of them carries a value that no
        // longer equals generation.get().
        long taskGeneration = generation.get();
        String taskSessionId = sessionId;

        // 懒建 3 线程执行器：有界队列容量 6，空闲 30 秒后核心线程可回收。
        final ThreadPoolExecutor execRef;
        // Locked on this so that concurrent calls create only one pool; dispose shuts the pool
        // down under the same lock.
        synchronized (this) {
            ThreadPoolExecutor current = executor;
            if (current == null) {
                // At most 3 tasks run and 6 wait, so with nine operations already in flight the
                // tenth call is rejected.
                ThreadPoolExecutor asyncWorker = new ThreadPoolExecutor(
                        3, 3, 30L, TimeUnit.SECONDS,
                        new ArrayBlockingQueue<>(6),
                        new NamedThreadFactory(4));
                asyncWorker.allowCoreThreadTimeOut(true);
                executor = asyncWorker;
                execRef = asyncWorker;
            } else {
                execRef = current;
            }
        }
        try {
            execRef.execute(new CloudSaveTask(this, operation, args, callback, taskGeneration, taskSessionId));
        } catch (RejectedExecutionException rejected) {
            if (invalidated) {
                reportResult(operation, callback, CloudSaveProtocol.sessionExpired(operation));
            } else {
                Log.w("NshGame", "cloud_save_queue_full:" + operation.name);
                CloudFailure failed = new CloudFailure(
                        Integer.valueOf(400007), "不允许并发调用",
                        "adapter_refused"
                );
                reportResult(operation, callback, failed);
            }
        }
        return CrossResultCompanion.EMPTY;
    }


    /**
     * 将结果回调给调用方；失败（cancelled 除外）额外记日志。
     */
    public static void reportResult(
            CloudOperation operation,
            CallbackDispatcher2 callback,
            CloudOutcome outcome
    ) {
        // A success with no callback is dropped silently, while a failure is still logged even
        // when there is no callback.
        if (outcome instanceof CloudSuccess) {
            if (callback != null) {
                String payloadText = ((CloudSuccess) outcome).payload.toString();
                // The payload is serialized and parsed back; any parse result that is not a
                // JsonBuilder is replaced by an empty one, so the caller always receives an
                // object.
                CrossResult payload = CrossResultCompanion.parse(payloadText);
                BridgeCallKtKt.success(
                        callback,
                        operation.name,
                        payload instanceof JsonBuilder ? (JsonBuilder) payload : new JsonBuilder(0)
                );
            }
        } else if (outcome instanceof CloudFailure) {
            // 日志格式："cloud_save_failed:" + name + ":kind=" + kind + ",errno=" + errorCode。
            CloudFailure failure = (CloudFailure) outcome;
            Integer errorCode = failure.errorCode;
            String kind = failure.reason;
            // cancelled 只回调错误，不记日志
            if (!Checks.equalsNullSafe(kind, "cancelled")) {
                String logWord = "cloud_save_failed:";
                String separator = ":kind=";
                String fieldGap = ",errno=";
                // A missing error code is logged as -1 but passed to the callback as null.
                int codeValue = errorCode == null ? -1 : errorCode.intValue();
                Log.w("NshGame", logWord + operation.name + separator + kind + fieldGap + codeValue);
            }

            if (callback != null) {
                CallbackDispatcher2.reportError$default(callback, errorCode, failure.message, null, 4);
            }
        } else {
            // Any outcome other than CloudSuccess or CloudFailure throws.
            throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * 页面当前的 sessionId；不可用或为空时返回 null。
     */
    public final String currentSessionId() {
        // A throwing host lookup and an empty id both give null, which isSameAuth then compares
        // against the sessionId snapshot.
        Object maybeSessionId;
        try {
            GameHost currentPage = this.page;
            maybeSessionId = currentPage != null ? currentPage.getAppInfo().getSessionId() : null;
        } catch (Throwable e) {
            maybeSessionId = ResultKt.createFailure(e);
        }
        String value = (String) (maybeSessionId instanceof Result.Failure ? null : maybeSessionId);
        return value == null || value.isEmpty() ? null : value;
    }

    /** A fresh random name (32 hex digits) for a file a download writes into the game's data. */
    public final String tempName() {
        // Each of the 16 random bytes becomes two lowercase hex digits, high nibble first. The
        // mask after the shift drops sign extension, so byte 0xA3 (-93) gives 'a' then '3'.
        byte[] bytes = new byte[16];
        secureRandom.nextBytes(bytes);
        StringBuilder name = new StringBuilder(32);
        for (byte b : bytes) {
            name.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return name.toString();
    }

    /** TapCloudSave 初始化失败。 */
    public static CloudFailure initError(String message) {
        // A null message gives the bare text; otherwise the message is appended after a colon.
        String errMsg = message == null ? "TapCloudSave init failed" : "TapCloudSave init failed: " + message;
        return new CloudFailure(
                Integer.valueOf(400100),
                errMsg
        );
    }

    /**
     * 置失效标志、递增世代，并取消所有进行中的会话。
     */
    public final void invalidateSessions(String reason) {
        // The flag, the generation bump, the snapshot and the clear all happen under the set's own
        // lock, which the synchronized set's add also takes. A session added concurrently is
        // therefore either evicted here or added after the invalidation.
        List<LiteCloudSaveSession> evicted;
        synchronized (activeSessions) {
            invalidated = true;
            generation.incrementAndGet();
            evicted = CollectionsKt.toList(activeSessions);
            activeSessions.clear();
        }
        // Sessions are cancelled after the lock is released, so their cancel callbacks run without
        // holding it.
        for (LiteCloudSaveSession session : evicted) {
            session.cancel();
        }
        if (!appId.isEmpty()) {
            Log.i("NshGame", "cloud_save_invalidate:" + reason);
        }
    }

    @Override
    public final void onPageDestroy() {
        // Invalidation runs before page is cleared; the executor is left running.
        invalidateSessions("page_destroy");
        page = null;
    }

    @Override
    public final void reset() {
        // Leaves page and the pool in place; calls keep failing with sessionExpired until
        // onInitCrossObject clears the flag.
        invalidateSessions("reset");
    }

    @Override
    public final void onInitCrossObject(GameHost page) {
        super.onInitCrossObject(page);
        this.page = page;
        // Each host lookup is wrapped on its own, so one failure leaves only that field null or
        // empty instead of aborting initialization.
        Object maybeApp;
        try {
            maybeApp = page.getContext();
        } catch (Throwable e) {
            maybeApp = ResultKt.createFailure(e);
        }
        this.context = maybeApp instanceof Result.Failure ? null : (Context) maybeApp;

        Object maybeAppId;
        try {
            maybeAppId = page.getAppInfo().getAppId();
            if (maybeAppId == null) {
                maybeAppId = "";
            }
        } catch (Throwable e) {
            maybeAppId = ResultKt.createFailure(e);
        }
        this.appId = (String) (maybeAppId instanceof Result.Failure ? "" : maybeAppId);

        Object maybeSid;
        try {
            maybeSid = page.getAppInfo().getSessionId();
            if (maybeSid == null) {
                maybeSid = "";
            }
        } catch (Throwable e) {
            maybeSid = ResultKt.createFailure(e);
        }
        this.sessionId = (String) (maybeSid instanceof Result.Failure ? "" : maybeSid);

        // authKeyId 快照——无 Intent 或解析失败时为空串。
        Object maybeIntent;
        try {
            maybeIntent = page.getActivity().getIntent();
        } catch (Throwable e) {
            maybeIntent = ResultKt.createFailure(e);
        }
        Intent intent = (Intent) (maybeIntent instanceof Result.Failure ? null : maybeIntent);
        Object maybeAuthKeyId;
        // A missing auth_data parses as an empty string, which JSONObject rejects, so authKeyId
        // becomes empty; a JSON object without the key also yields empty through optString.
        try {
            String authData = intent != null ? intent.getStringExtra("auth_data") : null;
            maybeAuthKeyId = new JSONObject(authData == null ? "" : authData).optString("authKeyId");
        } catch (Throwable e) {
            maybeAuthKeyId = ResultKt.createFailure(e);
        }
        this.authKeyId = (String) (maybeAuthKeyId instanceof Result.Failure ? "" : maybeAuthKeyId);
        // currentUserId 快照——无 Intent 时为空串。
        String userId = intent != null ? intent.getStringExtra("current_user_id") : null;
        this.currentUserId = userId != null ? userId : "";

        // Runs only after all snapshots are taken; the increment makes the generation values
        // handed to earlier tasks stale.
        invalidated = false;
        generation.incrementAndGet();
    }

    @Override
    public final void dispose() {
        // Order matters here. Invalidating first makes calls rejected by the shut-down pool report
        // sessionExpired. shutdownNow interrupts running tasks and drops queued ones, and setting
        // executor to null lets a later call build a fresh pool.
        invalidateSessions("dispose");
        synchronized (this) {
            if (executor != null) {
                executor.shutdownNow();
            }
            executor = null;
        }
        page = null;
        context = null;
        super.dispose();
    }

    /**
     * 认证是否未变：authKeyId 与 currentUserId 基线均非空且与 identity 相同，
     * 且 sessionId 快照与页面当前值一致。
     */
    public final boolean isSameAuth(CloudIdentity identity) {
        // Returns false when the identity's user id or either baseline is empty, so a launch
        // without auth_data or current_user_id never matches. For example, baselines k1 and u1
        // with identity k1 and u1 still fail if the page's session id changed from s1 to s2.
        String currentUserId = (String) identity.currentUserId;
        if (currentUserId.length() == 0) {
            return false;
        }

        String baseAuthKeyId = authKeyId;
        String baseUserId = this.currentUserId;
        if (baseAuthKeyId.length() == 0 || baseUserId.length() == 0) {
            return false;
        }

        return baseAuthKeyId.equals((String) identity.authKeyId)
                && baseUserId.equals((String) identity.currentUserId)
                && Checks.equalsNullSafe(sessionId, currentSessionId());
    }
}
