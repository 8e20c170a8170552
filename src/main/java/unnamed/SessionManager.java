package unnamed;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * 会话管理器，持有所有活跃会话的 {@link ContainerRecord} 集合，并在会话移除时向已注册的
 * {@link EventLogger} 列表广播关闭事件。
 * <p>
 * 会话在被外部显式调用 {@link #removeSession} 时移除
 * <p>
 * id 使用 {@link Object} 作为键
 */
public final class SessionManager {

    public final Object lock = new Object();

    public final AtomicLong sessionIdCounter = new AtomicLong(0L);

    /**
     * 以 id 为键存储的活跃会话，插入顺序
     */
    public final LinkedHashMap<Object, ContainerRecord> sessions = new LinkedHashMap<>();

    public final CopyOnWriteArrayList stateListeners = new CopyOnWriteArrayList();

    public final CopyOnWriteArrayList errorListeners = new CopyOnWriteArrayList();

    public final CopyOnWriteArrayList closeListeners = new CopyOnWriteArrayList();

    public final CopyOnWriteArrayList eventListeners = new CopyOnWriteArrayList();

    /** GameHostBridge.registerConfigListener adds here; its handle's close() removes. */
    public final CopyOnWriteArrayList configListeners = new CopyOnWriteArrayList();

    /** GameHostBridge.registerSessionObserver adds here; its handle's close() removes. */
    public final CopyOnWriteArrayList sessionObservers = new CopyOnWriteArrayList();

    public volatile ReportSink sessionObserver;

    /** The API route plan of the running game's session, answered to its container ("apiRoutePolicy"). */
    public volatile ApiRoutePolicy routePolicy;

    public volatile SessionStatus status;

    public SessionManager() {
        SessionStatus status = SessionStatus.DEFAULT;
        this.status = SessionStatus.DEFAULT;
    }

    /**
     * Each listener's Throwable is caught and passed to ResultKt.createFailure, so one failing listener does not
     * stop the rest. The copy-on-write list iterates a snapshot, so listeners added or removed
     * during dispatch do not affect this pass.
     */
    public final void dispatchEvent(SanitizedRecord event) {
        Iterator iterator = this.eventListeners.iterator();
        Intrinsics.checkNotNullExpressionValue(iterator, "iterator(...)");
        while (iterator.hasNext()) {
            SessionEventListener listener = (SessionEventListener) iterator.next();
            try {
                listener.onEvent(event);
            } catch (Throwable th) {
                ResultKt.createFailure(th);
            }
        }
    }

    /**
     * The session stays in the map, replaced by a copy with empty ids and the flag set to true.
     * Unknown ids are ignored.
     */
    public final void finishSession(Object id) {
        synchronized (this.lock) {
            ContainerRecord containerRecord = (ContainerRecord) this.sessions.get(id);
            if (containerRecord != null) {
                this.sessions.put(id, ContainerRecord.withActiveSession(containerRecord, "", "", true));
            }
        }
    }

    /**
     * Close listeners run outside the lock, so a listener may call back into this manager without
     * blocking on it. An unknown id returns null and notifies no one.
     */
    public final ContainerRecord removeSession(Object id) {
        ContainerRecord containerRecord;
        synchronized (this.lock) {
            containerRecord = (ContainerRecord) this.sessions.remove(id);
        }
        if (containerRecord == null) {
            return null;
        }
        Iterator iterator = this.closeListeners.iterator();
        Intrinsics.checkNotNullExpressionValue(iterator, "iterator(...)");
        while (iterator.hasNext()) {
            EventLogger logger = (EventLogger) iterator.next();
            try {
                logger.report(containerRecord.runtimeFamily, containerRecord.processName, containerRecord.activeGameId, containerRecord.cleanlyStopped, containerRecord.activeSessionId);
            } catch (Throwable th) {
                ResultKt.createFailure(th);
            }
        }
        return containerRecord;
    }

    /**
     * @param runtimeHost 限定结果为指定平台的sdk，传空则返回全部
     * @return 匹配 runtimeHost 的所有 {@link ContainerRecord}。  集合为空时返回空列表
     */
    public final List<ContainerRecord> findSessions(String runtimeHost) {
        List listV;
        synchronized (this.lock) {
            // An empty runtimeHost is treated like null. Results keep the map's insertion order.
            if (runtimeHost != null && runtimeHost.length() != 0) {
                Collection values = this.sessions.values();
                Intrinsics.checkNotNullExpressionValue(values, "<get-values>(...)");
                Iterable iterable = (Iterable) values;
                ArrayList arrayList = new ArrayList();
                Iterator iterator = iterable.iterator();
                while (true) {
                    if (!iterator.hasNext()) {
                        listV = arrayList;
                        break;
                    }
                    Object next = iterator.next();
                    ContainerRecord containerRecord = (ContainerRecord) next;
                    if (Intrinsics.areEqual(containerRecord.runtimeFamily, runtimeHost)) {
                        arrayList.add(next);
                    }
                }
            } else {
                Collection values2 = this.sessions.values();
                Intrinsics.checkNotNullExpressionValue(values2, "<get-values>(...)");
                listV = CollectionsKt.toList((Iterable) values2);
            }
        }
        return listV;
    }

    /**
     * 与 {@link #findSessions(String)} 相同，但返回的列表将完全匹配 gameId+sessionId 的条目排在前面，
     * 仅匹配 gameId 的条目排在下一位，然后加上其余部分。
     * <p>
     * 当 gameId 为空或匹配的会话不超过 1 个时，列表将按原样返回。
     *
     * @param runtimeHost 传给 {@link #findSessions(String)} 的过滤条件，或 {@code null} 表示所有。
     * @param gameId      首选 game id；空字符串禁用排序。
     * @param sessionId   优先 sessionId；空字符串时所有匹配 gameId 的条目都排在最前。
     */
    public final List<ContainerRecord> findSessionsByGame(String runtimeHost, String gameId, String sessionId) {
        // Example: records A(g1,s2), B(g2,s9), C(g1,s1) with gameId g1 and sessionId s1 return C,
        // A, B. Each bucket keeps its original relative order.
        Intrinsics.checkNotNullParameter(gameId, "gameId");
        Intrinsics.checkNotNullParameter(sessionId, "sessionId");
        List listFindSessions = findSessions(runtimeHost);
        if (listFindSessions.size() <= 1 || gameId.length() == 0) {
            return listFindSessions;
        }
        ArrayList sameSession = new ArrayList(listFindSessions.size());
        ArrayList otherSessions = new ArrayList(listFindSessions.size());
        ArrayList otherGames = new ArrayList(listFindSessions.size());
        for (Object session : listFindSessions) {
            Intrinsics.checkNotNullExpressionValue(session, "next(...)");
            ContainerRecord containerRecord = (ContainerRecord) session;
            if (containerRecord.activeGameId.equals(gameId)) {
                if (sessionId.length() == 0 || containerRecord.activeSessionId.equals(sessionId)) {
                    sameSession.add(containerRecord);
                } else {
                    otherSessions.add(containerRecord);
                }
            } else {
                otherGames.add(containerRecord);
            }
        }
        return CollectionsKt.plus(CollectionsKt.plus(sameSession, otherSessions), otherGames);
    }
}
