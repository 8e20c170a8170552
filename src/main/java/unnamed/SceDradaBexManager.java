/*
 * Assigns app IDs to a fixed pair of process slots, each bound to a LaunchSession and an activity
 * class, and tracks them through their lifecycle. The static acquire methods pick a free slot, or
 * the longest-running one to evict, and mark it pending under a fresh UUID launch token. The
 * process reports back through onActive, onAppIdChanged and onDestroy, which are synchronized on
 * INSTANCE and accept a report only when the appId, token and slot state match. recycleStaleSlots
 * frees slots stuck pending or stopping for over 30 seconds, and releaseProcess runs a deferred
 * action queued per process.
 */
package unnamed;

import android.os.SystemClock;

import com.taptap.scegame.container.SCEDradaBexActivity;
import com.taptap.scegame.container.SCEDradaBexActivity1;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.ranges.RangesKt;

public final class SceDradaBexManager {
    private static final String TAG = "SCEDradaBexManger";

    public static volatile ProcessListener processListener;
    public static final SceDradaBexManager INSTANCE = new SceDradaBexManager();
    /**
     * Immutable map from process name to session, iterated in insertion order.
     */
    public static final Object slots;
    /**
     * Process name to PendingLaunch. onActive consumes a matching entry, and recycleStaleSlots
     * prunes entries through StaleEntryPredicate.
     */
    public static final LinkedHashMap stoppedEntries;
    /**
     * Process name to a one-shot action, consumed by releaseProcess.
     */
    public static final ConcurrentHashMap pendingReleases;

    static {
        Pair[] pairs = new Pair[2];
        LaunchSession session = new LaunchSession(SCEDradaBexActivity.class);
        pairs[0] = new Pair(":dradabex_sce_runtime", session);
        LaunchSession session1 = new LaunchSession(SCEDradaBexActivity1.class);
        pairs[1] = new Pair(":dradabex_sce_runtime1", session1);
        slots = MapsKt.mapOf(pairs);
        stoppedEntries = new LinkedHashMap<>();
        pendingReleases = new ConcurrentHashMap<>();
        ContainerLog.Logger2.i(TAG, "maxCount:2, isProcessReused:false");
    }

    /**
     * coerceIn(2, 1, 2) is 2, so both slots are scanned in map order. The first FREE slot becomes
     * pending for appId; the lease has no eviction data (nulls and -1). Returns null when no slot
     * is free.
     */
    public static SlotLease acquireFreeSlot(String appId) {
        for (Map.Entry entry : (List<Map.Entry>) CollectionsKt.take(((Map) slots).entrySet(), RangesKt.coerceIn(2, 1, 2))) {
            LaunchSession session = (LaunchSession) entry.getValue();
            if (session.state == SlotState.FREE) {
                String token = UUID.randomUUID().toString();
                LaunchSession.markPending(session, appId, token);
                return new SlotLease(session.targetClass, (String) entry.getKey(), token, null, null, -1L);
            }
        }
        return null;
    }

    /**
     * Ties keep the earlier slot in map order because only a strictly smaller start replaces it;
     * e.g. starts 500 and 200 select the second slot.
     */
    public static SlotLease acquireOldestRunning(String appId) {
        Iterable iterable = (Iterable) CollectionsKt.take(((Map) slots).entrySet(), RangesKt.coerceIn(2, 1, 2));
        ArrayList running = new ArrayList<>();
        for (Object candidate : iterable) {
            if (((LaunchSession) ((Map.Entry) candidate).getValue()).state == SlotState.RUNNING) {
                running.add(candidate);
            }
        }
        // pick the running slot that started earliest
        Iterator iterator = running.iterator();
        Object oldest;
        if (!iterator.hasNext()) {
            oldest = null;
        } else {
            oldest = iterator.next();
            if (iterator.hasNext()) {
                long oldestStart = ((LaunchSession) ((Map.Entry) oldest).getValue()).startUptimeMillis;
                do {
                    Object candidate = iterator.next();
                    long start = ((LaunchSession) ((Map.Entry) candidate).getValue()).startUptimeMillis;
                    if (oldestStart > start) {
                        oldest = candidate;
                        oldestStart = start;
                    }
                } while (iterator.hasNext());
            }
        }
        Map.Entry entry = (Map.Entry) oldest;
        if (entry == null) {
            return null;
        }
        String token = UUID.randomUUID().toString();
        LaunchSession session = (LaunchSession) entry.getValue();
        // Read before markPending overwrites the session, so the lease can report what was
        // evicted.
        String evictedAppId = session.appId;
        long evictedStartUptime = session.startUptimeMillis;
        LaunchSession.markPending(session, appId, token);
        return new SlotLease(session.targetClass, (String) entry.getKey(), token, (String) entry.getKey(), evictedAppId, evictedStartUptime);
    }

    /**
     * The first slot with this appId in state ordinal 1 returns its launch token, and ordinal 2
     * returns none; other states continue the scan. appId must be non-null.
     */
    public static SlotLease findByAppId(String appId) {
        for (Map.Entry entry : (List<Map.Entry>) CollectionsKt.take(((Map) slots).entrySet(), RangesKt.coerceIn(2, 1, 2))) {
            LaunchSession session = (LaunchSession) entry.getValue();
            String sessionAppId = session.appId;
            Class targetClass = session.targetClass;
            if (appId.equals(sessionAppId)) {
                int ordinal = session.state.ordinal();
                if (ordinal != 1) {
                    if (ordinal != 2) {
                        continue;
                    }
                    return new SlotLease(targetClass, (String) entry.getKey(), null, null, null, -1L);
                }
                return new SlotLease(targetClass, (String) entry.getKey(), session.launchToken, null, null, -1L);
            }
        }
        return null;
    }

    /**
     * Removing the entry from the concurrent map lets only one caller take it, and compareAndSet
     * plus getAndSet run the action at most once. A cancelled entry is still marked released but
     * its action is skipped.
     */
    public static void releaseProcess(String processName) {
        PendingRelease pending = (PendingRelease) pendingReleases.remove(processName);
        if (pending != null && pending.released.compareAndSet(false, true) && !pending.cancelled.get()) {
            Function0 action = (Function0) pending.action.getAndSet(null);
            if (action != null) {
                action.invoke();
            }
        }
    }

    /**
     * Uses uptime, matching startUptimeMillis. Example: a slot pending since 10000 is reset at
     * 40001, since 30001 exceeds 30000.
     */
    public static void recycleStaleSlots() {
        ContainerLog logger = ContainerLog.Logger2;
        long currentTime = SystemClock.uptimeMillis();
        for (Map.Entry entry : (Set<Map.Entry>) ((Map) slots).entrySet()) {
            String processName = (String) entry.getKey();
            LaunchSession session = (LaunchSession) entry.getValue();
            if (session.state == SlotState.PENDING && currentTime - session.startUptimeMillis > 30000L) {
                logger.w(TAG, "recycle stale pending slot: " + processName + ", appId=" + session.appId);
                session.reset();
            }
            // Runs after the pending check, so it sees the state left by any reset above.
            if (session.state == SlotState.STOPPING && currentTime - session.startUptimeMillis > 30000L) {
                logger.w(TAG, "recycle stale stopping slot: " + processName + ", appId=" + session.appId);
                session.reset();
            }
        }
        Set entries = stoppedEntries.entrySet();
        StaleEntryPredicate predicate = new StaleEntryPredicate(currentTime);
        CollectionsKt.removeAll(entries, predicate);
    }

    /**
     * Only a PENDING slot is reset, matched either by token alone when appId is empty and the
     * token is non-null, or by both appId and token. The log records only whether an appId was
     * given.
     */
    public final synchronized void cleanPendingSlot(String processName, String appId, String launchToken) {
        LaunchSession session = (LaunchSession) ((Map) slots).get(processName);
        boolean removeByToken = appId.length() == 0
                && launchToken != null
                && Objects.equals(session != null ? session.launchToken : null, launchToken);
        if (session != null && session.state == SlotState.PENDING
                && (removeByToken || Objects.equals(session.appId, appId) && Objects.equals(session.launchToken, launchToken))) {
            ContainerLog.Logger2.w(TAG, "clean pending slot: " + processName + ", appIdPresent=" + (appId.length() > 0));
            session.reset();
        }
    }

    /**
     * Unknown processes, other states or any mismatch give false; a null token matches only a null
     * token.
     */
    public final synchronized boolean isPendingFor(String processName, String appId, String launchToken) {
        LaunchSession session = (LaunchSession) ((Map) slots).get(processName);
        if (session == null) {
            return false;
        }
        return session.state == SlotState.PENDING
                && Objects.equals(session.appId, appId)
                && Objects.equals(session.launchToken, launchToken);
    }

    /**
     * The checks run in order: empty appId, a stopped launch with the same appId and token
     * (consumed and rejected), unknown process, and a FREE slot adopted without a token check.
     * After that the appId must match, PENDING needs the same token, and STOPPING is refused.
     */
    public final synchronized boolean onActive(long startTimeOfMainActivity, String processName, String appId, String launchToken) {
        ContainerLog logger = ContainerLog.Logger2;
        logger.i(TAG, "onActive processName: " + processName + ", appId: " + appId);
        if (appId.length() == 0) {
            logger.w(TAG, "reject empty appId active: ".concat(processName));
            return false;
        }
        PendingLaunch stoppedPending = (PendingLaunch) stoppedEntries.get(processName);
        if (stoppedPending != null
                && Objects.equals(stoppedPending.appId, appId)
                && Objects.equals(stoppedPending.launchToken, launchToken)) {
            logger.w(TAG, "reject stopped pending active: " + processName + ", appId=" + appId);
            stoppedEntries.remove(processName);
            return false;
        }
        LaunchSession session = (LaunchSession) ((Map) slots).get(processName);
        if (session == null) {
            return false;
        }
        if (session.state == SlotState.FREE) {
            logger.i(TAG, "recover active on free slot: " + processName + ", appId=" + appId);
            session.markRunning(startTimeOfMainActivity, appId);
            return true;
        }
        if (!Objects.equals(session.appId, appId)) {
            SlotState state = session.state;
            String expectedAppId = session.appId;
            logger.w(TAG,
                    "reject unexpected active: " + processName + ", appId=" + appId + ", state=" + state + ", expected=" + expectedAppId);
            return false;
        }
        if (session.state == SlotState.PENDING && !Objects.equals(session.launchToken, launchToken)) {
            logger.w(TAG, "reject active with stale token: " + processName + ", appId=" + appId);
            return false;
        }
        if (session.state == SlotState.STOPPING) {
            logger.w(TAG, "reject active while stopping: " + processName + ", appId=" + appId);
            return false;
        }
        // Reached for RUNNING with the same appId or PENDING with the matching token.
        session.markRunning(startTimeOfMainActivity, appId);
        return true;
    }

    /**
     * A RUNNING slot accepts any new appId; a PENDING slot only its expected appId, with no token
     * check.
     */
    public final synchronized boolean onAppIdChanged(long startTime, String processName, String newAppId) {
        ContainerLog logger = ContainerLog.Logger2;
        logger.i(TAG, "onAppIdChanged processName: " + processName + ", newAppId: " + newAppId);
        LaunchSession session = (LaunchSession) ((Map) slots).get(processName);
        if (session == null) {
            return false;
        }
        SlotState state = session.state;
        if (state != SlotState.RUNNING) {
            if (state == SlotState.PENDING && Objects.equals(session.appId, newAppId)) {
                session.markRunning(startTime, newAppId);
                return true;
            }
            logger.w(TAG,
                    "reject appId change while not running: " + processName + ", newAppId=" + newAppId + ", state="
                    + session.state);
            return false;
        }
        session.markRunning(startTime, newAppId);
        return true;
    }

    /**
     * appId is only logged; the decision depends on the slot state alone.
     */
    public final synchronized void onDestroy(String processName, String appId) {
        LaunchSession session = (LaunchSession) ((Map) slots).get(processName);
        if (session == null) {
            return;
        }
        ContainerLog.Logger2.i(TAG, "onDestroy processName: " + processName + ", appId: " + appId + ", state=" + session.state);
        // only slots in state ordinal 2 or 3 are freed here
        int ordinal = session.state.ordinal();
        if (ordinal != 2) {
            if (ordinal == 3) {
                session.reset();
            }
        } else {
            session.reset();
        }
    }
}
