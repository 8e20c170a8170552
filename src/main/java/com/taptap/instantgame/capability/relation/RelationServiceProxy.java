/*
 * Singleton that routes relation calls and event-listener changes to a remote IRelationService
 * over a binder, whether or not one is attached yet. While no service is set, executeOrQueue
 * stores each action with a 10-second deadline and a main-thread timer that runs its expiry
 * callback. attach sets the service, runs the queued actions and re-registers every remembered
 * listener. detach, or the death of the current binder, clears the service and fails every queued
 * action. The service reference and listener set are guarded by lock, and the pending list is a
 * synchronized list.
 */
package com.taptap.instantgame.capability.relation;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import unnamed.ContainerLog;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class RelationServiceProxy {
    private static final String TAG = "RelationServiceProxy";
    /**
     * Lifetime of a queued action; an action queued at elapsedRealtime 5000 expires at 15000.
     */
    private static final long ONE_SHOT_TTL_MS = 10_000L;
    private static final long ERROR_BINDER = -2L;
    public static final RelationServiceProxy INSTANCE = new RelationServiceProxy();


    private static IRelationService service = null;
    private static final Object lock = new Object();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Actions waiting for a service; being a synchronized list, the timer's remove and the flush's
     * copy-and-clear cannot interleave.
     */
    private static final List<PendingAction> pendingActions = Collections.synchronizedList(new ArrayList<PendingAction>());
    private static final IdentityHashMap<IBinder, IBinder.DeathRecipient> deathRecipients = new IdentityHashMap<IBinder, IBinder.DeathRecipient>();
    /**
     * Identity-based set of listeners restored on every attach; adding the same callback object
     * twice keeps one entry.
     */
    private static final Set<IRelationEventCallback> registeredCallbacks = Collections.newSetFromMap(new IdentityHashMap<IRelationEventCallback, Boolean>());

    private RelationServiceProxy() {
    }

    public void attach(IBinder binder) {
        // A null binder is treated as losing the service, so queued actions are failed.
        if (binder == null) {
            ContainerLog.logger.i(TAG, "attach skipped: relation binder is null");
            detach();
            return;
        }
        IRelationService relationService = IRelationService.Stub.asInterface(binder);
        // If the binder has no usable interface, the current service and queue are left as they
        // are.
        if (relationService == null) {
            ContainerLog.logger.w(TAG, "attach skipped: relation binder interface unavailable");
            return;
        }
        synchronized (lock) {
            service = relationService;
            // Drop the bound service when the remote process dies.
            IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
                @Override
                public void binderDied() {
                    synchronized (lock) {
                        // A death notice from a binder that has since been replaced must not clear
                        // the newer service.
                        if (service != relationService) {
                            return;
                        }
                    }
                    detachInstance();
                }
            };
            deathRecipients.put(binder, deathRecipient);
            try {
                binder.linkToDeath(deathRecipient, 0);
            } catch (Throwable th) {
                ContainerLog.logger.w(TAG, "link relation binder death failed: " + th.getMessage());
            }
        }
        ContainerLog.logger.i(TAG, "relation binder attached, pending=" + pendingActions.size() + ", listeners=" + registeredCallbacks.size());
        // Runs outside lock; queued actions run before listeners are re-registered, and actions
        // already past their deadline are failed instead.
        flushPending(relationService);
        // Re-register every known listener with the newly attached service.
        synchronized (lock) {
            // Iterates a snapshot, and a failure for one listener is logged without stopping the
            // others.
            for (IRelationEventCallback callback : (List<IRelationEventCallback>) CollectionsKt.toList(registeredCallbacks)) {
                try {
                    relationService.registerEventListener(callback);
                } catch (Throwable th) {
                    ContainerLog.logger.w(TAG, "re-register relation listener failed: " + th.getMessage());
                }
            }
        }
    }

    public void detach() {
        synchronized (lock) {
            // Clearing the service first makes later calls queue instead of using the lost binder.
            service = null;
            deathRecipients.clear();
        }
        failPendingOneShots();
        ContainerLog.logger.i(TAG, "relation binder detached");
    }

    public boolean isBound() {
        boolean bound;
        synchronized (lock) {
            bound = service != null;
        }
        return bound;
    }

    public void call(String method, String dataJson, IRelationCallback callback) {
        // The callback gets the remote result, or a -2 failure through RelationCallExpiry if no
        // service is attached within the TTL.
        ContainerLog.logger.d(TAG, "call method=" + method + " bound=" + isBound());
        executeOrQueue(
                new RelationCallAction(method, dataJson, callback),
                new RelationCallExpiry(callback)
        );
    }

    public void registerEventListener(IRelationEventCallback callback) {
        if (callback == null) {
            return;
        }
        synchronized (lock) {
            // Remembered before sending, so a later attach re-registers it even if this
            // registration is only queued.
            registeredCallbacks.add(callback);
        }
        ContainerLog.logger.d(TAG, "register event listener bound=" + isBound());
        executeOrQueue(
                new RegisterEventListenerAction(callback),
                RegisterEventListenerExpiry.INSTANCE
        );
    }

    public void unregisterEventListener(IRelationEventCallback callback) {
        if (callback == null) {
            return;
        }
        synchronized (lock) {
            // Removed before sending, so a later attach no longer re-registers it.
            registeredCallbacks.remove(callback);
        }
        ContainerLog.logger.d(TAG, "unregister event listener bound=" + isBound());
        executeOrQueue(
                new UnregisterEventListenerAction(callback),
                UnregisterEventListenerExpiry.INSTANCE
        );
    }

    private final void executeOrQueue(Function1 action, Function0 onExpire) {
        IRelationService bound;
        // The deadline uses elapsedRealtime, which keeps counting during sleep and ignores
        // wall-clock changes.
        final PendingAction pending = new PendingAction(
                action,
                onExpire,
                SystemClock.elapsedRealtime() + ONE_SHOT_TTL_MS
        );
        synchronized (lock) {
            // Reading the service and enqueuing under the same lock that attach holds means a
            // queued action is always added before attach's flush, never after it.
            bound = service;
            // No service yet: queue the action and expire it once the TTL has passed.
            if (bound == null) {
                pendingActions.add(pending);
            }
        }
        if (bound != null) {
            // The action runs on the caller's thread, outside the lock.
            action.invoke(bound);
            return;
        }
        ContainerLog.logger.d(TAG, "relation action queued, pending=" + pendingActions.size() + " ttlMs=" + ONE_SHOT_TTL_MS);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // remove returns false once a flush or detach has already taken the action, so the
                // action is handled only once.
                if (pendingActions.remove(pending)) {
                    ContainerLog.logger.w(TAG, "relation action expired before binder attach");
                    try {
                        pending.getOnExpire().invoke();
                    } catch (Throwable th) {
                        // Errors from the expiry callback are swallowed so they do not escape into
                        // the main-thread handler.
                        ResultKt.createFailure(th);
                    }
                }
            }
        }, ONE_SHOT_TTL_MS);
    }

    private final void flushPending(IRelationService relationService) {
        List<PendingAction> toExecute;
        // Locks the list itself so the copy and the clear form one step against concurrent adds
        // and timer removals.
        synchronized (pendingActions) {
            toExecute = CollectionsKt.toList(pendingActions);
            pendingActions.clear();
        }
        long now = SystemClock.elapsedRealtime();
        ContainerLog.logger.d(TAG, "flushing relation actions count=" + toExecute.size());
        for (PendingAction pending : toExecute) {
            // An action past its deadline whose timer has not fired yet is failed instead of run;
            // for example, expireAt 15000 with now 15200 expires.
            if (pending.getExpireAt() < now) {
                try {
                    pending.getOnExpire().invoke();
                } catch (Throwable th) {
                    ResultKt.createFailure(th);
                }
            } else {
                try {
                    pending.getAction().invoke(relationService);
                } catch (Throwable th) {
                    ResultKt.createFailure(th);
                }
            }
        }
    }

    /**
     * Used on detach; a pending call reports -2 to its callback, while listener changes only log.
     */
    private final void failPendingOneShots() {
        List<PendingAction> toFail;
        synchronized (pendingActions) {
            toFail = CollectionsKt.toList(pendingActions);
            pendingActions.clear();
        }
        for (PendingAction pending : toFail) {
            try {
                pending.getOnExpire().invoke();
            } catch (Throwable th) {
                ResultKt.createFailure(th);
            }
        }
    }

    /**
     * Queued action, its expiry callback and its absolute deadline on the elapsedRealtime clock;
     * without an equals override, the timer removes exactly this instance.
     */
    public static final class PendingAction {
        private final Function1 action;
        private final long expireAt;
        private final Function0 onExpire;

        public PendingAction(Function1 action, Function0 onExpire, long expireAt) {
            this.action = action;
            this.onExpire = onExpire;
            this.expireAt = expireAt;
        }

        public final Function1 getAction() {
            return this.action;
        }

        public final Function0 getOnExpire() {
            return this.onExpire;
        }

        public final long getExpireAt() {
            return this.expireAt;
        }
    }

    /**
     * Lets the anonymous death recipient detach the singleton.
     */
    private static void detachInstance() {
        INSTANCE.detach();
    }
}
