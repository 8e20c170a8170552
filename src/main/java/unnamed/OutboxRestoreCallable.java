/*
 * Runs one of three outbox jobs on a worker, chosen by kind. Kind 0 restores persisted events into
 * a native outbox: it loads a stored list and packs each event into parallel long, int and byte
 * arrays. It then rebuilds the in-memory id maps, calls the native restore and marks the outbox
 * started. Any failure disables the outbox and throws a CAPACITY error. Kind 1 activates a context
 * built from contextSource. Other kinds run a wrapped Callable with the static syncMode flag set
 * for the current thread.
 */
package unnamed;

import com.taptap.lite.telemetry.AnalyticsOutboxNative;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public final class OutboxRestoreCallable implements Callable {
    public final int kind;
    public final Object target;

    public OutboxRestoreCallable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() throws Exception {
        switch (this.kind) {
            case 0:
                EventOutbox eventOutbox = (EventOutbox) this.target;
                // A failed reset aborts before anything is loaded. An outbox that is already
                // started returns at once, so a repeated restore does nothing.
                if (!eventOutbox.tryReset(false)) {
                    throw ErrorFactory.create("CAPACITY");
                }
                if (eventOutbox.started) {
                    return null;
                }
                List<FrozenEvent> list;
                try {
                    list = (List<FrozenEvent>) eventOutbox.storage.load().payload;
                } catch (IOException unused3) {
                    throw ErrorFactory.create("CAPACITY");
                }
                eventOutbox.retryLimiter.getClass();
                HashMap<String, String> hashMap = eventOutbox.eventKeyById;
                LinkedHashMap<String, String> linkedHashMap = eventOutbox.eventJsonById;
                // A list of more than 131072 events is never restored. It goes straight to the
                // failure path below, which disables the outbox.
                if (list.size() <= 131072) {
                    boolean restored = false;
                    // Any failure inside leaves the block with restored still false
                    restore:
                    try {
                        long openHandle = eventOutbox.openHandle();
                        eventOutbox.applyLimits(openHandle);
                        int size = list.size();
                        // Each event uses 3 longs and 10 ints. For event 2, that is longs[6..8] and
                        // ints[20..29]. Int slots 0-3 are filled in the first loop, and slots 4-9
                        // are handed to writeRecord in pairs, one pair per encoded field.
                        long[] longs = new long[size * 3];
                        int[] ints = new int[size * 10];
                        byte[][] idBytes = new byte[size][];
                        byte[][] sessionIdBytes = new byte[size][];
                        byte[][] actionBytes = new byte[size][];
                        int i = 0;
                        int byteCount = 0;
                        while (i < size) {
                            FrozenEvent frozenEvent = list.get(i);
                            JSONObject json = null;
                            try {
                                json = new JSONObject(frozenEvent.payload);
                            } catch (JSONException unused) {
                            }
                            // One payload that is not valid JSON aborts the whole restore, not
                            // just that event.
                            if (json == null) {
                                break restore;
                            }
                            idBytes[i] = AnalyticsOutboxNative.encodeText(128, frozenEvent.id);
                            sessionIdBytes[i] = AnalyticsOutboxNative.encodeText(1024, EventOutbox.searchSessionIdOf(json));
                            actionBytes[i] = AnalyticsOutboxNative.encodeText(128, EventOutbox.actionOf(json));
                            int longBase = i * 3;
                            longs[longBase] = frozenEvent.timestamp;
                            longs[longBase + 1] = frozenEvent.nextSeq;
                            // The length slot is the UTF-8 byte length of the event's JSON plus
                            // one. Example: a 99-byte JSON gives 100.
                            longs[longBase + 2] = frozenEvent.toJson().getBytes(StandardCharsets.UTF_8).length + 1L;
                            int intBase = i * 10;
                            ints[intBase] = frozenEvent.attempts;
                            ints[intBase + 1] = frozenEvent.urgent ? 1 : 0;
                            ints[intBase + 2] = eventOutbox.identityOf(json);
                            // A missing or empty "vid" selects guestOwnerId; any other value
                            // selects memberOwnerId.
                            ints[intBase + 3] = json.optString("vid", "").isEmpty() ? eventOutbox.guestOwnerId : eventOutbox.memberOwnerId;
                            // byteCount sums all encoded lengths, so bytes holds the id, search session
                            // id and action of every event back to back.
                            byteCount += idBytes[i].length + sessionIdBytes[i].length + actionBytes[i].length;
                            i++;
                        }
                        byte[] bytes = new byte[byteCount];
                        int offset = 0;
                        for (int k = 0; k < size; k++) {
                            int intBase = k * 10;
                            // Each writeSlot call returns the offset for the next one, so event k
                            // writes its id, then its session id, then its action, right after
                            // event k-1.
                            offset = EventOutbox.writeSlot(bytes, EventOutbox.writeSlot(bytes, EventOutbox.writeSlot(bytes, offset, idBytes[k], ints, intBase, 4, 5), sessionIdBytes[k], ints, intBase, 6, 7), actionBytes[k], ints, intBase, 8, 9);
                        }
                        // The maps are cleared only after every event has been encoded. A JSON
                        // failure above therefore leaves the previous maps untouched.
                        linkedHashMap.clear();
                        hashMap.clear();
                        eventOutbox.retryKeys.clear();
                        for (FrozenEvent frozenEvent : list) {
                            linkedHashMap.put(frozenEvent.id, frozenEvent.payload);
                            String parentId = frozenEvent.pendingParent;
                            // Only events with a pendingParent get an entry in eventKeyById, keyed
                            // by the child id.
                            if (parentId != null) {
                                hashMap.put(frozenEvent.id, parentId);
                            }
                        }
                        long[] counters = new long[10];
                        eventOutbox.clock.getClass();
                        // A nonzero native result counts as failure. counters must have room for
                        // the ten values the native side fills.
                        if (AnalyticsOutboxNative.restore(openHandle, longs, ints, size, bytes, System.currentTimeMillis(), counters) != 0) {
                            break restore;
                        }
                        long batch = counters[0];
                        // A nonzero first counter requires a flush. If flushAndCheck fails, the
                        // restore aborts before the budget is refreshed.
                        if (batch != 0) {
                            if (!eventOutbox.flushAndCheck(openHandle, batch)) {
                                break restore;
                            }
                            eventOutbox.refreshBudget();
                        }
                        // The HashSet visits each parent once even when several children share it.
                        // The flag says whether the parent itself is among the restored events.
                        for (String parentId : new HashSet<String>(hashMap.values())) {
                            eventOutbox.unlinkParent(parentId, linkedHashMap.containsKey(parentId));
                        }
                        eventOutbox.refreshQueuedCount();
                        restored = true;
                    } catch (AnalyticsException | IllegalArgumentException unused2) {
                    }
                    // On success the outbox is re-enabled and a periodic flush is started only if
                    // none exists. started is set last, so later calls return early at the started
                    // check.
                    if (restored) {
                        eventOutbox.disabled = false;
                        eventOutbox.refreshQueuedCount();
                        if (eventOutbox.periodicFlush == null) {
                            eventOutbox.startPeriodicFlush();
                        }
                        eventOutbox.rescheduleFlush();
                        eventOutbox.started = true;
                        return null;
                    }
                }
                // This point is reached for an oversize list or any aborted step. The queued count
                // is refreshed before the outbox is marked disabled.
                eventOutbox.refreshQueuedCount();
                eventOutbox.disabled = true;
                throw ErrorFactory.create("CAPACITY");
            case 1:
                EventOutbox eventOutbox2 = (EventOutbox) this.target;
                return eventOutbox2.activateContext(eventOutbox2.contextSource.buildContext());
            default:
                Callable callable = (Callable) this.target;
                // The flag is removed in finally, so a pooled thread never keeps sync mode, even
                // when the callable throws.
                EventOutbox.syncMode.set(Boolean.TRUE);
                try {
                    return callable.call();
                } finally {
                    EventOutbox.syncMode.remove();
                }
        }
    }
}
