/*
 * Admits and dispatches game launches through a native admission core that is held as a numeric
 * handle. startLaunch validates its inputs, acquires admission and begins an operation on the
 * core, publishes the task as the single pending launch under lock, and hands a request body to a
 * worker. Each operation end goes through settleLaunch, which settles on the core, releases held
 * handles, clears the pending slot and reports only when the core issues a ticket. bindOwner and
 * unbindOwner swap or reset the owner and handle, and they cancel whatever launch is pending.
 * Environment resolution and account signing are standalone helpers.
 */
package com.taptap.lite.host;

import android.os.SystemClock;
import android.util.Log;

import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;

import unnamed.AdmittedLaunch;
import unnamed.AdmissionResult;
import unnamed.AtomicHelpers;
import unnamed.LaunchCredentials;
import unnamed.DelayedCall;
import unnamed.WindowLease;
import unnamed.FormattedException;
import unnamed.GameLaunchController;
import unnamed.HostBridge3;
import unnamed.LaunchInfo;
import unnamed.LaunchJsonParser;
import unnamed.LaunchRunnable;
import unnamed.CallbackAdapter2;
import unnamed.MiscUtils;
import unnamed.Releasable;
import unnamed.ResourcePool;
import unnamed.DirectHandlerExecutor;
import unnamed.LaunchReportTarget;
import unnamed.LaunchTask;

/**
 * 游戏启动准入：宿主句柄绑定、启动令牌登记、准入结算与运行时派发。
 */
public abstract class GameLauncher {
    /** 当前准入宿主；null 表示游戏启动不可用。 */
    public static volatile HostBridge3 owner;

    /** 准入内核句柄；0 表示内核不可用，此时启动一律本地拒绝。 */
    public static volatile long ownerHandle;

    /** 进行中的唯一启动令牌。 */
    public static volatile LaunchTask pendingLaunch;

    /** 保护 owner / ownerHandle / pendingLaunch 的锁。 */
    public static final Object lock = new Object();

    /**
     * Runtime that receives admitted launches. onRuntimeReady reads it once per dispatch, and a
     * null value there settles the launch as runtime_consumer_unbound.
     */
    public static volatile GameLaunchController runtime;

    /**
     * 校验入参，向内核申请准入并登记操作，然后在后台线程发起启动请求。
     */
    public static void startLaunch(
            String gameId,
            String pageType,
            String launchSig,
            String sessionHandle,
            String launchIdRaw,
            int callbackId,
            LaunchCredentials source,
            CallbackAdapter2 reply,
            ThreadPoolExecutor worker,
            DirectHandlerExecutor main,
            LaunchReportTarget holder) {
        // All input checks run before the core is touched, so a rejected launch never acquires
        // admission or begins an operation. That is why these failures use reportFailure rather
        // than settleLaunch.
        if (!LaunchJsonParser.isValidGameEntry(gameId, pageType)) {
            reportFailure(
                    main,
                    holder,
                    "game_launch_invalid_response",
                    "\u7f3a\u5c11\u6e38\u620f\u76ee\u6807\uff0c\u6682\u4e0d\u53ef\u542f\u52a8");
            return;
        }
        String launchId = launchIdRaw;
        if (launchId.isEmpty()) {
            reportFailure(
                    main,
                    holder,
                    "game_launch_not_ready",
                    "\u542f\u52a8\u6807\u8bb0\u7f3a\u5931\uff0c\u6682\u4e0d\u53ef\u542f\u52a8");
            return;
        }
        // A null session handle is allowed and only drops the session part from the binding key; a
        // non-null one must pass the parser's session check.
        if (sessionHandle != null && !LaunchJsonParser.isValidSessionId(sessionHandle)) {
            reportFailure(
                    main,
                    holder,
                    "game_launch_invalid_response",
                    "\u542f\u52a8\u4f1a\u8bdd\u65e0\u6548\uff0c\u6682\u4e0d\u53ef\u542f\u52a8");
            return;
        }
        // Owner and handle are read once into locals. The handle is compared with ownerHandle
        // again under lock after the operation begins, so a rebind in between is caught there.
        HostBridge3 ownerSnapshot = owner;
        long handle = ownerHandle;
        if (ownerSnapshot == null || handle == 0L) {
            reportFailure(
                    main,
                    holder,
                    "game_launch_not_ready",
                    "\u6e38\u620f\u51c6\u5165\u6682\u4e0d\u53ef\u7528\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
            return;
        }

        // 准入申请：以启动参数拼出的绑定键向内核登记
        String base =
                launchId
                        + ":"
                        + callbackId
                        + ":"
                        + gameId
                        + ":"
                        + source.getNativeIdentityKey()
                        + ":"
                        + launchSig;
        // The binding key joins launch id, callback id, game id, the source's identity key and the
        // signature with colons, and appends a colon and the session handle when one is given;
        // e.g. L, 7, G, K, S gives L:7:G:K:S.
        String bindingKey =
                sessionHandle == null ? base : MiscUtils.concatTriple(base, ":", sessionHandle);
        // A fresh random UUID is passed as two longs, most significant first, so each attempt
        // carries its own intent id.
        UUID intentId = UUID.randomUUID();
        // The core fills this out-array. Index 0 becomes the intent handed to the runnable, and
        // index 1 becomes the session id stored in the task and placed in the request body; index
        // 2 is not read here.
        String[] admission = new String[3];
        int code =
                GameAdmissionNative.attemptAcquire(
                        handle,
                        bindingKey,
                        launchSig,
                        sessionHandle,
                        intentId.getMostSignificantBits(),
                        intentId.getLeastSignificantBits(),
                        admission);
        // Code -1 has its own branch; any other nonzero code, or a missing intent or session slot,
        // falls to the generic not-ready report.
        if (code == -1) {
            reportFailure(
                    main,
                    holder,
                    "game_launch_not_ready",
                    "\u542f\u52a8\u6807\u8bb0\u7f3a\u5931\uff0c\u6682\u4e0d\u53ef\u542f\u52a8");
            return;
        }
        if (code != 0
                || admission[0] == null
                || admission[1] == null) {
            reportFailure(
                    main,
                    holder,
                    "game_launch_not_ready",
                    "\u6e38\u620f\u51c6\u5165\u6682\u4e0d\u53ef\u7528\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
            return;
        }
        long[] opHandle = new long[1];
        // Begins an operation keyed by callback id. opHandle[0] receives the operation id that
        // later opCheck, opCancel, opSettle and opRelease calls use.
        int opCode = GameAdmissionNative.opBegin(handle, callbackId, opHandle);
        // -8 gets its own message and other nonzero codes get the generic one; both return before
        // a task exists, so nothing needs settling.
        if (opCode == -8) {
            reportFailure(
                    main,
                    holder,
                    "game_launch_not_ready",
                    "\u542f\u52a8\u53c2\u6570\u4e0d\u5b8c\u6574\uff0c\u8bf7\u8fd4\u56de\u91cd\u8bd5");
            return;
        }
        if (opCode != 0) {
            reportFailure(
                    main,
                    holder,
                    "game_launch_not_ready",
                    "\u6e38\u620f\u51c6\u5165\u6682\u4e0d\u53ef\u7528\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
            return;
        }
        // 操作登记时刻的单调时钟读数
        long deadlineBase = SystemClock.elapsedRealtime();
        // The task carries the core handle and operation id, so later settlement targets the
        // handle that was current here even if the owner is rebound afterwards.
        LaunchTask task =
                new LaunchTask(
                        gameId,
                        launchId,
                        callbackId,
                        admission[1],
                        source,
                        handle,
                        opHandle[0],
                        deadlineBase);

        String captured = admission[1];
        String intent = admission[0];
        // Dispatcher, holder and gate are set before the task is published, because once another
        // thread can see pendingLaunch it may cancel the task, and settleLaunch reads dispatcher
        // and holder to report.
        task.dispatcher = main;
        task.holder = holder;
        task.gate = reply;
        boolean owned;
        LaunchTask displaced;
        // The task is published only while ownerHandle still equals the handle used above. The
        // previous pending task is taken out in the same critical section, so at most one launch
        // is pending.
        synchronized (lock) {
            owned = ownerHandle == handle;
            displaced = owned ? pendingLaunch : null;
            if (owned) pendingLaunch = task;
        }
        if (!owned) { // 内核句柄已更换：按取消结算
            settleLaunch(
                    task,
                    "game_launch_cancelled",
                    "\u542f\u52a8\u5df2\u53d6\u6d88");
            return;
        }
        // The displaced launch is cancelled after the lock is released, so its native cancel and
        // its report run without holding the lock.
        if (displaced != null) cancelLaunch(displaced);
        String body;
        // The task is already published, so a FormattedException here is settled, which clears
        // pendingLaunch and releases the operation.
        try {
            body = LaunchJsonParser.buildEntryRequestJson(gameId, captured, pageType);
        } catch (FormattedException invalidGameId) {
            settleLaunch(
                    task,
                    "game_launch_invalid_response",
                    "\u542f\u52a8\u53c2\u6570\u65e0\u6548");
            return;
        }
        // The request is sent off the calling thread, and the task stays pending until something
        // settles or cancels it.
        worker.execute(
                new LaunchRunnable(
                        task,
                        ownerSnapshot,
                        body,
                        intent,
                        reply,
                        worker,
                        main,
                        holder));
    }

    /** 绑定新的准入宿主并打开内核句柄；进行中的启动被取消，旧句柄关闭。 */
    public static void bindOwner(HostBridge3 host) {
        // fresh stays 0 when the native library cannot load. Owner then becomes null, so
        // startLaunch rejects locally.
        long fresh = 0L;
        try {
            GameAdmissionNative.ensureLoaded();
            fresh = GameAdmissionNative.ownerOpen();
        } catch (UnsatisfiedLinkError unavailable) {
            // 内核不可用：零句柄，之后的启动一律本地拒绝
            Log.e("NshGame", "game_admission_core_unavailable");
        }
        LaunchTask inFlight;
        long previous;
        synchronized (lock) {
            // Rebinding the same host keeps the existing handle and pending launch, and the handle
            // just opened is closed so it does not outlive this call.
            if (owner == host) {
                if (fresh != 0L) closeOwner(fresh);
                return;
            }
            inFlight = pendingLaunch;
            pendingLaunch = null;
            previous = ownerHandle;
            ownerHandle = fresh;
            // Owner is null whenever the new handle is zero, so startLaunch's null-or-zero check
            // catches both cases at once.
            owner = fresh == 0L ? null : host;
        }
        // The pending launch is cancelled before the old handle is closed, so its opCancel and
        // opSettle still reach an open handle.
        if (inFlight != null) cancelLaunch(inFlight);
        closeOwner(previous);
    }

    /** 重置当前宿主的内核状态并取消进行中的启动。 */
    public static void unbindOwner(HostBridge3 host) {
        // Only the current owner can reset. Unlike bindOwner, this keeps owner and handle in place
        // and resets the core state under the lock.
        if (host == null) return;
        LaunchTask inFlight;
        synchronized (lock) {
            if (owner != host) return;
            inFlight = pendingLaunch;
            pendingLaunch = null;
            long handle = ownerHandle;
            if (handle != 0L) GameAdmissionNative.ownerReset(handle);
        }
        if (inFlight != null) cancelLaunch(inFlight);
    }

    /** 取消一次启动并按取消结算。 */
    public static void cancelLaunch(LaunchTask task) {
        if (task == null) return;
        // The order is cancel on the core, drop held handles and the pending slot, then settle.
        // The report still depends on the ticket from opSettle.
        GameAdmissionNative.opCancel(task.handle, task.opId, new int[1]);
        releaseHandles(task);
        synchronized (lock) {
            if (pendingLaunch == task) pendingLaunch = null;
        }
        settleLaunch(
                task,
                "game_launch_cancelled",
                "\u542f\u52a8\u5df2\u53d6\u6d88");
    }

    public static void releaseHandles(LaunchTask task) {
        // Each slot is emptied with getAndSet before release, so a handle is released at most once
        // even when cancel and settle race on one task.
        Releasable a = (Releasable) task.releaseA.getAndSet(null);
        if (a != null) a.release();
        Releasable b = (Releasable) task.releaseB.getAndSet(null);
        if (b != null) b.release();
    }

    public static void closeOwner(long handle) {
        // Zero is the no-handle value throughout, so it is never passed to the core.
        if (handle == 0L) return;
        GameAdmissionNative.ownerClose(handle);
    }

    /** 在主线程上报启动失败。 */
    public static void reportFailure(
            DirectHandlerExecutor main, LaunchReportTarget holder, String category, String message) {
        // The last argument is 1 here and 0 in settleLaunch. In this class this path is used only
        // before an operation exists.
        main.execute(new DelayedCall(holder, category, message, 1));
    }

    // ---- 运行时就绪：校验响应、检查时限，向内核认领派发后交给运行时 ----

    public static void onRuntimeReady(
            LaunchTask task,
            LaunchInfo info,
            AdmissionResult resolved,
            WindowLease res,
            CallbackAdapter2 reply) {
        // The response must match the task's game id and the admission's runtime type before any
        // time check; each mismatch settles as an invalid response.
        if (!task.gameId.equals(info.miniappId)) {
            settleLaunch(task, "game_launch_invalid_response", "\u8fd0\u884c\u65f6\u54cd\u5e94\u4e0e\u672c\u6b21\u4f1a\u8bdd\u4e0d\u7b26");
            return;
        }
        if (!resolved.runtimeType.equals(info.packageType)) {
            settleLaunch(task, "game_launch_invalid_response", "\u8fd0\u884c\u65f6\u7c7b\u578b\u4e0e\u51c6\u5165\u4e0d\u7b26");
            return;
        }
        // 时限只按本地单调时钟判断
        long cum = SystemClock.elapsedRealtime();
        // expiresAt must be on the elapsedRealtime clock, and equality counts as expired; e.g.
        // expiresAt 5000 with now 5000 settles as expired.
        if (res.expiresAt <= cum) {
            settleLaunch(task, "game_launch_expired", "\u51c6\u5165\u5df2\u8fc7\u671f\uff0c\u8bf7\u91cd\u8bd5");
            return;
        }
        // playLimit is optional. Null skips the check; otherwise it is compared against the same
        // monotonic now.
        Long playLimitEpoch = (Long) res.playLimit;
        if (playLimitEpoch != null && playLimitEpoch <= cum) {
            settleLaunch(task, "game_launch_expired", "\u53ef\u73a9\u65f6\u957f\u5df2\u7528\u5c3d");
            return;
        }
        GameLaunchController dispatchTo = runtime;
        if (dispatchTo == null) {
            settleLaunch(
                    task,
                    "runtime_consumer_unbound",
                    "\u5f53\u524d\u7248\u672c\u6682\u4e0d\u652f\u6301\u8be5\u6e38\u620f\u8fd0\u884c\u65f6");
            return;
        }
        long seedTick = res.startTime;
        long seedDeadline = res.expiresAt;
        Long creditPeriod = (Long) res.playLimit;
        // The dispatched flag flips before the claim, so a second call for the same task returns
        // silently without claiming or settling.
        if (!task.dispatched.compareAndSet(false, true)) return;
        int[] decision = new int[1];
        // The core decides whether this launch may run. Code 0 with decision 0 means it was
        // already consumed and settles as cancelled, while a nonzero code settles as not ready.
        int code =
                GameAdmissionNative.windowClaimDispatch(
                        task.handle, resolved.token, decision);
        if (code != 0 || decision[0] == 0) {
            settleLaunch(
                    task,
                    code == 0
                            ? "game_launch_cancelled"
                            : "game_launch_not_ready",
                    code == 0
                            ? "\u8be5\u6b21\u542f\u52a8\u5df2\u6d88\u8d39\uff0c\u8bf7\u91cd\u65b0\u53d1\u8d77"
                            : "\u6e38\u620f\u51c6\u5165\u6682\u4e0d\u53ef\u7528\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
            return;
        }
        // A RuntimeException from the runtime is settled as unbound. On success this method leaves
        // the task unsettled.
        try {
            dispatchTo.launchGame(
                    info,
                    resolved,
                    task.sessionId,
                    task.launchId,
                    task.callbackId,
                    seedTick,
                    seedDeadline,
                    creditPeriod,
                    task.source,
                    new LaunchStateCheck(task, reply),
                    new AdmittedLaunch(task, resolved, info, seedDeadline, creditPeriod));
        } catch (RuntimeException throwAcrossLane) {
            settleLaunch(
                    task,
                    "runtime_consumer_unbound",
                    "\u5f53\u524d\u7248\u672c\u6682\u4e0d\u652f\u6301\u8be5\u6e38\u620f\u8fd0\u884c\u65f6");
        }
    }

    // ---- 启动请求失败的结算 ----

    public static void handleResponse(LaunchTask task, ResourcePool outcome) {
        // payload holds the status code and lock holds the error tag. A missing tag becomes
        // game_launch_not_ready.
        Integer status = (Integer) outcome.payload;
        String signalExtra = (String) outcome.lock;
        String category =
                signalExtra != null
                        ? signalExtra
                        : "game_launch_not_ready";
        // Either the tag upgrade_required or status 426 settles as upgrade_required, whatever the
        // other fields hold.
        boolean upgrade =
                "upgrade_required".equals(category)
                        || Integer.valueOf(426).equals(status);
        if (upgrade) {
            settleLaunch(
                    task,
                    "upgrade_required",
                    LaunchJsonParser.buildLaunchReasonTag("upgrade_required"));
            return;
        }
        // A tag gets its own message only with status 200, type 5 or 6, and a non-empty tag other
        // than OK. For example, tag quota_x gets a reason built from quota_x, while a listed parse
        // tag such as invalid_json falls through to the generic message.
        if (Integer.valueOf(200).equals(status)
                && (outcome.type == 6 || outcome.type == 5)
                && signalExtra != null
                && !signalExtra.isEmpty()
                && !"OK".equals(signalExtra)) {
            // 已知的响应解析错误走通用提示，其余错误码生成专门提示
            switch (signalExtra) {
                case "envelope":
                case "trailing_data":
                case "not_object":
                case "io":
                case "wire":
                case "empty":
                case "invalid_data":
                case "invalid_json":
                case "invalid_utf8":
                case "oversize":
                    break;
                default:
                    settleLaunch(
                            task,
                            category,
                            LaunchJsonParser.buildLaunchReasonTag(signalExtra));
                    return;
            }
        }
        // Every remaining case settles with the chosen category and the generic message.
        settleLaunch(task, category, "\u6e38\u620f\u51c6\u5165\u6682\u4e0d\u53ef\u7528\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
    }

    /**
     * 结算一次启动操作：向内核结算、回收句柄、释放操作；仅当内核判定本次结算有效时才在主线程上报结果。
     */
    public static void settleLaunch(LaunchTask task, String category, String message) {
        // Settling comes first so its ticket can decide the report. Handles and pendingLaunch are
        // cleared and the operation is released whatever the code, and a report goes out only for
        // code 0 with a nonzero ticket.
        int[] ticket = new int[1];
        int code = GameAdmissionNative.opSettle(task.handle, task.opId, ticket);
        releaseHandles(task);
        synchronized (lock) {
            if (pendingLaunch == task) pendingLaunch = null;
        }
        GameAdmissionNative.opRelease(task.handle, task.opId);
        if (code != 0 || ticket[0] == 0) return;
        DirectHandlerExecutor main = task.dispatcher;
        LaunchReportTarget holder = task.holder;
        // If dispatcher or holder is null, nothing is reported.
        if (main != null && holder != null) {
            main.execute(new DelayedCall(holder, category, message, 0));
        }
    }

    /** 把句柄放入槽位；槽位已占用或操作已失效时立即释放句柄。 */
    public static void finishStep(
            AtomicReference<Releasable> slot, Releasable step, LaunchTask task) {
        // step is stored only into an empty slot. If another step already holds the slot, this one
        // is released at once.
        if (!AtomicHelpers.casInitReference(slot, step)) {
            step.release();
            return;
        }
        // After storing, the operation is checked again. If it is no longer valid, the step is
        // taken back only if it is still in the slot, since a concurrent releaseHandles may
        // already have emptied and released it.
        if (!checkAdmission(task)) {
            if (AtomicHelpers.casClearReference(slot, step)) step.release();
        }
    }

    /** 向内核确认操作仍然有效。 */
    public static boolean checkAdmission(LaunchTask task) {
        // A result of 0 from opCheck means the operation is still valid.
        return GameAdmissionNative.opCheck(task.handle, task.opId, task.callbackId, true)
                == 0;
    }

    // ---- 环境判定与账号签名 ----

    /** 由 PN 参数决定环境，只有 "TapLiteCnTest" 是测试环境，其余都是正式环境。 */
    public static String resolveEnvironment(String packageParam) {
        // No PN, a bare PN, or any value other than the exact test name resolves to production;
        // e.g. PN=Foo gives production.
        String partner = parsePartnerParam(packageParam);
        if (partner == null) {
            return "TapLiteCn";
        }
        if ("TapLiteCnTest".equals(partner)) {
            return "TapLiteCnTest";
        }
        return "TapLiteCn";
    }

    /**
     * 按 {@code &} 切分参数串，返回第一个 {@code PN=} 参数的值；遇到不带值的 {@code PN} 或没有 PN 时返回 null。
     */
    public static String parsePartnerParam(String fragment) {
        if (fragment == null || fragment.isEmpty()) {
            return null;
        }
        // A limit of -1 keeps trailing empty parts. The first PN match wins, a bare PN stops the
        // scan with null even if a later PN=x follows, eq > 0 skips parameters that start with
        // '=', and PN= returns an empty string.
        for (String param : fragment.split("&", -1)) {
            if ("PN".equals(param)) {
                return null;
            }
            int eq = param.indexOf('=');
            if (eq > 0 && "PN".equals(param.substring(0, eq))) {
                return param.substring(eq + 1);
            }
        }
        return null;
    }

    /** 由原生层为账号与环境生成签名。 */
    public static String signAccount(String playerOpenId, String environment) {
        // A null open id is signed as empty, and any environment other than the test name is
        // signed as production, so the native call sees only those two values.
        String signTag = AccountSigningNative.product(
                0,
                playerOpenId == null ? "" : playerOpenId,
                "TapLiteCnTest".equals(environment)
                        ? "TapLiteCnTest"
                        : "TapLiteCn");
        AccountSigningNative.requireSignInput(signTag);
        return signTag;
    }
}
