/*
 * Serves the host side of a same-app Binder interface for game containers. onTransact unmarshals
 * each numbered call and hands it to one of six handler methods, which update the shared
 * GameHostBridge.registry session table and per-session PerfReporter metrics. registerContainer
 * adds a record for each container binder, evicts older records with the same process name and
 * links a death watcher. It may also shut the container down when privacy has not been accepted.
 * Later calls update that record's active game and session, forward events to registry listeners,
 * or pass trim and report data on. Registry contents change only under sessionManager.lock, while
 * process kills, unlinking and listener calls happen outside it.
 */
package unnamed;

import kotlin.Result;

import kotlin.collections.CollectionsKt;

import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class GameHostStub extends Binder implements IGameHost {

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        Intrinsics.checkNotNullParameter(data, "data");
        // The descriptor query is answered before the uid check, so it is the only code served to
        // callers from other uids.
        if (code == INTERFACE_TRANSACTION) {
            if (reply != null) {
                reply.writeString("com.taptap.lite.game.ILiteGameHost");
            }
            return true;
        }
        // Every other code is rejected with SecurityException unless the caller runs under this
        // app's own uid.
        if (Binder.getCallingUid() != android.os.Process.myUid()) {
            throw new SecurityException("LiteGameIpc caller uid mismatch");
        }
        switch (code) {
            // Register reads the binder, process name, family and pid in that order. A local
            // container is used directly and a remote one is wrapped in a proxy. A null binder
            // skips registration but still replies success.
            case 1: {
                data.enforceInterface("com.taptap.lite.game.ILiteGameHost");
                IBinder containerBinder = data.readStrongBinder();
                ILiteGameContainer container = null;
                if (containerBinder != null) {
                    IInterface localInterface = containerBinder.queryLocalInterface("com.taptap.lite.game.ILiteGameContainer");
                    ILiteGameContainer localContainer = localInterface instanceof ILiteGameContainer ? (ILiteGameContainer) localInterface : null;
                    container = localContainer == null ? new LiteGameContainerProxy(containerBinder) : localContainer;
                }
                String processName = data.readString();
                // Null strings from the parcel become empty strings here and in every other case,
                // so the handler methods never receive null text.
                if (processName == null) {
                    processName = "";
                }
                String familyValue = data.readString();
                String family = familyValue != null ? familyValue : "";
                int pid = data.readInt();
                if (container != null) {
                    registerContainer(container, processName, family, pid);
                }
                if (reply != null) {
                    reply.writeNoException();
                }
                return true;
            }
            case 2: {
                data.enforceInterface("com.taptap.lite.game.ILiteGameHost");
                String eventValue = data.readString();
                if (eventValue == null) {
                    eventValue = "";
                }
                String event = eventValue;
                String miniAppIdValue = data.readString();
                if (miniAppIdValue == null) {
                    miniAppIdValue = "";
                }
                String miniAppId = miniAppIdValue;
                String sessionIdValue = data.readString();
                if (sessionIdValue == null) {
                    sessionIdValue = "";
                }
                String sessionId = sessionIdValue;
                String extraValue = data.readString();
                if (extraValue == null) {
                    extraValue = "";
                }
                String extra = extraValue;
                String processNameValue = data.readString();
                String processName = processNameValue != null ? processNameValue : "";
                // memoryKb is optional at the end of the parcel. If the sender stopped after the
                // process name, dataAvail is 0 and -1 is passed, which onSessionEvent treats as no
                // memory reading.
                onSessionEvent(event, miniAppId, sessionId, extra, processName, data.dataAvail() > 0 ? data.readLong() : -1L);
                if (reply != null) {
                    reply.writeNoException();
                }
                return true;
            }
            case 3: {
                data.enforceInterface("com.taptap.lite.game.ILiteGameHost");
                String actionValue = data.readString();
                String action = actionValue != null ? actionValue : "";
                String payload = data.readString();
                // A leading int says whether a Bundle follows, and 0 means null extras.
                Bundle extras = data.readInt() != 0 ? (Bundle) Bundle.CREATOR.createFromParcel(data) : null;
                Bundle result = handleRequest(action, payload, extras);
                if (reply != null) {
                    reply.writeNoException();
                    // The result uses the same flag form: 1 followed by the bundle, or 0 for null.
                    if (result != null) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                }
                return true;
            }
            case 4: {
                data.enforceInterface("com.taptap.lite.game.ILiteGameHost");
                String processNameValue = data.readString();
                if (processNameValue == null) {
                    processNameValue = "";
                }
                String processName = processNameValue;
                String familyValue = data.readString();
                String family = familyValue != null ? familyValue : "";
                // Java evaluates arguments left to right, so the level int is read before the
                // foreground flag int, matching the sender's order.
                onChildMemoryTrim(data.readInt(), data.readInt() != 0, processName, family);
                if (reply != null) {
                    reply.writeNoException();
                }
                return true;
            }
            case 5: {
                data.enforceInterface("com.taptap.lite.game.ILiteGameHost");
                IBinder containerBinder = data.readStrongBinder();
                String gameId = data.readString();
                if (gameId == null) {
                    gameId = "";
                }
                String sessionIdValue = data.readString();
                String sessionId = sessionIdValue != null ? sessionIdValue : "";
                // A null container binder is ignored but the call still replies success.
                if (containerBinder != null) {
                    updateSessionState(containerBinder, gameId, sessionId);
                }
                if (reply != null) {
                    reply.writeNoException();
                }
                return true;
            }
            case 6: {
                data.enforceInterface("com.taptap.lite.game.ILiteGameHost");
                Bundle report = data.readInt() != 0 ? (Bundle) Bundle.CREATOR.createFromParcel(data) : null;
                if (report != null) {
                    onGameSessionReport(report);
                }
                // Flag bit 1 is Binder's FLAG_ONEWAY. A one-way caller expects no reply, so the
                // exception header is written only for two-way calls.
                if ((flags & 1) == 0 && reply != null) {
                    reply.writeNoException();
                }
                return true;
            }
            default:
                // Unknown codes fall back to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
        }
    }

    @Override
    public void registerContainer(ILiteGameContainer endpoint, String processName, String family, int pid) {
        Intrinsics.checkNotNullParameter(endpoint, "endpoint");
        IBinder binder = endpoint.asBinder();
        ArrayList staleBinders = new ArrayList();
        ArrayList stalePids = new ArrayList();
        SessionManager sessionManager = GameHostBridge.registry;
        Intrinsics.checkNotNull(binder);
        sessionManager.getClass();
        // The new record takes the next value of sessionIdCounter as its epoch, which is logged
        // below. It starts with empty active game and session ids and a false flag.
        ContainerRecord containerRecord = new ContainerRecord(binder, endpoint, processName, family, pid, sessionManager.sessionIdCounter.incrementAndGet(), "", "", false);
        ArrayList staleRecords = new ArrayList();
        synchronized (sessionManager.lock) {
            // With a non-empty process name, every other record for that name but a different
            // binder is removed first, leaving one record per process name. An empty name never
            // evicts anything.
            if (processName.length() > 0) {
                Collection<ContainerRecord> collectionValues = sessionManager.sessions.values();
                Intrinsics.checkNotNullExpressionValue(collectionValues, "<get-values>(...)");
                Collection matching = new ArrayList();
                for (Object record : collectionValues) {
                    ContainerRecord candidate = (ContainerRecord) record;
                    if (candidate.processName.equals(processName) && candidate.token != binder) {
                        matching.add(record);
                    }
                }
                Iterable<ContainerRecord> matchingRecords = (Iterable) matching;
                Collection tokens = new ArrayList(CollectionsKt.collectionSizeOrDefault(matchingRecords, 10));
                for (ContainerRecord matchingRecord : matchingRecords) {
                    tokens.add(matchingRecord.token);
                }
                Iterable<Object> tokenList = (Iterable) tokens;
                Collection removed = new ArrayList();
                for (Object token : tokenList) {
                    ContainerRecord removedRecord = (ContainerRecord) sessionManager.sessions.remove(token);
                    if (removedRecord != null) {
                        removed.add(removedRecord);
                    }
                }
                ArrayList removedList = (ArrayList) removed;
                if (!removedList.isEmpty()) {
                    staleRecords.addAll(removedList);
                }
            }
            // Re-registering the same binder replaces its own record, because the table is keyed
            // by binder and that binder is excluded from eviction above.
            sessionManager.sessions.put(binder, containerRecord);
        }
        // Cleanup of the evicted records runs after the lock is released, so unlinking and killing
        // never happen while the registry is held.
        for (Object staleObject : staleRecords) {
            ContainerRecord stale = (ContainerRecord) staleObject;
            Intrinsics.checkNotNullParameter(stale, "stale");
            Object token = stale.token;
            IBinder staleBinder = token instanceof IBinder ? (IBinder) token : null;
            if (staleBinder != null) {
                staleBinders.add(staleBinder);
            }
            // An evicted pid is killed only when its record's flag was set (onSessionEvent sets it
            // on a matching destroyed event), the pid is positive and it differs from the newly
            // registering pid. For example, stale pid 4100 with the flag set and new pid 4200 gets
            // killed, but a stale pid of 4200 is kept.
            if (stale.cleanlyStopped && stale.pid > 0 && stale.pid != pid) {
                stalePids.add(Integer.valueOf(stale.pid));
            }
        }
        Iterator binderIterator = staleBinders.iterator();
        Intrinsics.checkNotNullExpressionValue(binderIterator, "iterator(...)");
        while (binderIterator.hasNext()) {
            Object next = binderIterator.next();
            Intrinsics.checkNotNullExpressionValue(next, "next(...)");
            GameHostBridge.unlinkDeathRecipient((IBinder) next);
        }
        Iterator pidIterator = stalePids.iterator();
        Intrinsics.checkNotNullExpressionValue(pidIterator, "iterator(...)");
        while (pidIterator.hasNext()) {
            Object next = pidIterator.next();
            Intrinsics.checkNotNullExpressionValue(next, "next(...)");
            GameHostBridge.killProcess(((Number) next).intValue());
        }
        // Any watcher left from an earlier registration of this binder is unlinked before a new
        // one is stored, so each binder holds at most one death watcher.
        GameHostBridge.unlinkDeathRecipient(binder);
        BinderDeathWatcher binderDeathWatcher = new BinderDeathWatcher(binder);
        GameHostBridge.deathRecipients.put(binder, binderDeathWatcher);
        Object linkResult;
        try {
            binder.linkToDeath(binderDeathWatcher, 0);
            linkResult = Unit.INSTANCE;
        } catch (Throwable e) {
            linkResult = ResultKt.createFailure(e);
        }
        // If linkToDeath throws, the watcher and the just-added record are both removed, and no
        // log or privacy handling follows.
        if (linkResult instanceof Result.Failure) {
            GameHostBridge.deathRecipients.remove(binder, binderDeathWatcher);
            GameHostBridge.registry.removeSession(binder);
            return;
        }
        long hostEpoch = containerRecord.hostEpoch;
        Log.i("NshGame",
                new StringBuilder("container_registered:process=").append(processName).append(",family=").append(family)
                        .append(",pid=").append(pid).append(",epoch=").append(hostEpoch).toString());
        // Once privacy is accepted, registration ends here. Otherwise the session is finished
        // straight away and the container is shut down.
        if (GameHostBridge.isPrivacyAccepted(GameHostBridge.appContext)) {
            return;
        }
        GameHostBridge.registry.finishSession(binder);
        Object pidResult;
        try {
            pidResult = android.os.Process.myPid();
        } catch (Throwable e) {
            pidResult = ResultKt.createFailure(e);
        }
        Integer fallbackPid = -1;
        // If myPid throws, hostPid becomes -1, which never equals a positive pid, so the kill
        // below still applies.
        int hostPid = ((Number) (pidResult instanceof Result.Failure ? fallbackPid : pidResult)).intValue();
        // The container's pid is killed only if it is positive and not the host's own pid, so a
        // container sharing the host process is never killed.
        if (pid > 0 && pid != hostPid) {
            GameHostBridge.killProcess(pid);
        }
        // The remaining work is posted to the executor with both pids, the process name and the
        // endpoint.
        GameHostBridge.executor.execute(new DispatchRunnable7(this, pid, hostPid, processName, endpoint));
    }

    @Override
    public void onSessionEvent(String event, String miniAppId, String sessionId, String extra, String processName, long memoryKb) {
        Intrinsics.checkNotNullParameter(miniAppId, "miniAppId");
        Intrinsics.checkNotNullParameter(sessionId, "sessionId");
        // A memoryKb of -1, as passed when the parcel had no trailing long, or an empty session id
        // skips the metric update.
        if (memoryKb >= 0 && sessionId.length() > 0) {
            String normalizedId = PerfReporter.normalizeId(sessionId);
            if (normalizedId != null && memoryKb >= 0L) {
                SessionMetrics state = PerfReporter.sessionFor(normalizedId);
                synchronized (state) {
                    // Metrics stop changing once the session is finished, and the state object's
                    // own monitor guards them. For example, 70000000 is stored as 67108864, while
                    // 1200 is stored unchanged.
                    if (!state.finished) {
                        // Clamp the reported value to an upper bound
                        state.memoryKb = memoryKb > 67108864L ? 67108864L : memoryKb;
                    }
                }
            }
        }
        SessionManager sessionManager = GameHostBridge.registry;
        sessionManager.getClass();
        // The record update needs both names and skips the two foreground ad events, but those
        // events still reach the listeners below.
        if (processName.length() > 0 && miniAppId.length() > 0 && !event.equals("foreground_ad_shown") && !event.equals("foreground_ad_hidden")) {
            synchronized (sessionManager.lock) {
                Collection<ContainerRecord> collectionValues = sessionManager.sessions.values();
                Intrinsics.checkNotNullExpressionValue(collectionValues, "<get-values>(...)");
                Iterator<ContainerRecord> it = collectionValues.iterator();
                ContainerRecord match;
                // Only the first record whose process name matches is used, and
                // registerContainer's eviction keeps such matches to one for a non-empty name.
                while (true) {
                    if (!it.hasNext()) {
                        match = null;
                        break;
                    }
                    match = it.next();
                    if (match.processName.equals(processName)) {
                        break;
                    }
                }
                // With no match the session table is left unchanged.
                if (match == null) {
                } else if (event.equals("destroyed")) {
                    // destroyed clears the active ids and sets the flag only when the game matches
                    // and the session id is either empty or matches. A destroyed event for another
                    // game leaves the record alone.
                    if (match.activeGameId.equals(miniAppId) && (sessionId.length() == 0 || match.activeSessionId.equals(sessionId))) {
                        sessionManager.sessions.put(match.token, ContainerRecord.withActiveSession(match, "", "", true));
                    }
                } else if (sessionId.length() > 0) {
                    // Any other event with a session id records that game and session as active
                    // and clears the flag. Such an event with an empty session id changes nothing.
                    sessionManager.sessions.put(match.token, ContainerRecord.withActiveSession(match, miniAppId, sessionId, false));
                }
            }
        }
        // Each state listener gets the event. A throwing listener is caught and ignored so the
        // rest still run.
        for (Object listener : sessionManager.stateListeners) {
            ReportSink reportSink = (ReportSink) listener;
            try {
                reportSink.report(event, miniAppId, sessionId, extra);
            } catch (Throwable e) {
                ResultKt.createFailure(e);
            }
        }
    }

    @Override
    public Bundle handleRequest(String action, String payload, Bundle extras) {
        Context appContext = GameHostBridge.appContext;
        // Until appContext is set, every request gets a null result, which onTransact marshals as
        // flag 0.
        if (appContext == null) {
            return null;
        }
        return GameHostBridge.handleCommand(appContext, action, payload, extras);
    }

    @Override
    public void onChildMemoryTrim(int level, boolean isForeground, String processName, String family) {
        Log.i("NshGame",
                new StringBuilder("child_memory_trim:process=")
                        .append(processName)
                        .append(",family=")
                        .append(family)
                        .append(",level=")
                        .append(level)
                        .append(",fg=")
                        .append(isForeground)
                        .toString());
        SessionManager sessionManager = GameHostBridge.registry;
        sessionManager.getClass();
        // Only background trims at levels 10, 15, 60 and 80 are forwarded
        if (isForeground || !(level == 10 || level == 15 || level == 60 || level == 80)) {
            return;
        }
        // Each listener's launch manager gets a ContainerTrimTask posted through runOnMain. A
        // failure in one listener is caught so the others still receive the task.
        for (Object listener : sessionManager.errorListeners) {
            LaunchManagerTrimListener holder = (LaunchManagerTrimListener) listener;
            try {
                HomeLaunchManager gameLaunchManager = holder.config;
                gameLaunchManager.runOnMain(new ContainerTrimTask(gameLaunchManager, level, family));
            } catch (Throwable e) {
                ResultKt.createFailure(e);
            }
        }
    }

    @Override
    public void updateSessionState(IBinder binder, String gameId, String sessionId) {
        Intrinsics.checkNotNullParameter(gameId, "gameId");
        Intrinsics.checkNotNullParameter(sessionId, "sessionId");
        if (sessionId.length() > 0) {
            long now = SystemClock.elapsedRealtime();
            String normalizedId = PerfReporter.normalizeId(sessionId);
            if (normalizedId != null) {
                SessionMetrics state = PerfReporter.sessionFor(normalizedId);
                synchronized (state) {
                    // processSpawnMs is set once: only while it is still negative, and only from a
                    // recorded start time no later than now. For example, a start of 10000 and a
                    // now of 13500 store 3500, while an elapsed time of 600001 or more leaves it
                    // unset.
                    if (!state.finished && state.processSpawnMs < 0L) {
                        long startMs = state.processSpawnStart;
                        if (startMs >= 0L && now >= startMs) {
                            long elapsed = now - startMs;
                            // Only delays of up to ten minutes are recorded
                            if (0L <= elapsed && elapsed < 600001L) {
                                state.processSpawnMs = elapsed;
                            }
                        }
                    }
                }
            }
        }
        SessionManager sessionManager = GameHostBridge.registry;
        sessionManager.getClass();
        synchronized (sessionManager.lock) {
            ContainerRecord record = (ContainerRecord) sessionManager.sessions.get(binder);
            // Only a binder that is already registered is updated. An empty gameId sets the flag,
            // as a destroyed event does, and a non-empty one clears it.
            if (record != null) {
                sessionManager.sessions.put(binder, ContainerRecord.withActiveSession(record, gameId, sessionId, gameId.length() == 0));
            }
        }
    }

    @Override
    public void onGameSessionReport(Bundle bundle) {
        String fallback = "";
        String kind = bundle.getString("kind", "");
        String id = PerfReporter.normalizeId(bundle.getString("sessionId"));
        // A report whose sessionId normalizes to null is dropped.
        if (id == null) {
            return;
        }
        // Missing numeric fields default to -1, strings to empty and booleans to false, so an
        // absent value stays distinct from a real zero. The built record then goes to the
        // registry's dispatchEvent.
        SanitizedRecord sanitizedRecord = new SanitizedRecord(kind, id, PerfReporter.normalizeEngineType(bundle.getString("engineType")), bundle.getString("phaseBucket", ""), bundle.getBoolean("isCompletedInterval", false), bundle.getBoolean("confirmedInteractive", false), bundle.getLong("endTimestampMs", -1L), bundle.getLong("costMs", -1L), bundle.getLong("startCostMs", -1L), bundle.getInt("fps", -1), bundle.getLong("jank", -1L), bundle.getLong("bigJank", -1L), bundle.getLong("memoryKb", -1L), bundle.getLong("intervalMs", -1L), bundle.getLong("elapsedMs", -1L), bundle.getString("faultKind", fallback), PerfReporter.normalizeId(bundle.getString("errorCode")), bundle.getLong("errorType", -1L), bundle.getBoolean("hasRetryable", false), bundle.getBoolean("retryable", false), bundle.getLong("casHits", -1L), bundle.getLong("casMisses", -1L), bundle.getLong("casSavedKb", -1L), bundle.getLong("downloadBytes", -1L), 32);
        GameHostBridge.registry.dispatchEvent(sanitizedRecord);
    }
}
