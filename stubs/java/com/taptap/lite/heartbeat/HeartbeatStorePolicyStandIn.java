package com.taptap.lite.heartbeat;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the HeartbeatStorePolicy natives of lite_telemetry_jni (the heartbeat segment store's
 * eviction policy), which its JNI shim forwards here. Entries are HeartbeatSegmentStore.fillSlot's
 * layout: four longs (seq, updated wall ms, total ms, bytes), a flag word (bit 0 closed, bit 1 the
 * entry named by the caller) and a 65-byte stream id slot.
 */
final class HeartbeatStorePolicyStandIn {

    /**
     * config: 1 entry cap, 2 now (wall ms), 3 max age ms, 4 byte cap, 6 orphan bytes, 7 entry count,
     * 8 reason (1 expire, 2 evict). Actions are (slot, 0 expired / 1 evicted, bytes); outputs[0] is 1
     * when there are actions, outputs[1] the bytes kept and outputs[2] the entries kept.
     */
    static int evaluate(long[] config, long[] entries, int[] flags, byte[] blobs, int count, long[] outputs,
                        long[] actions, int actionLimit, int[] actionCount) {
        if (config == null || config.length < 9 || !valid(entries, flags, blobs, count) || outputs == null
                || outputs.length < 3 || actions == null || actionLimit < 0 || actions.length < actionLimit * 3
                || actionCount == null || actionCount.length < 1 || config[7] != count) {
            return -1;
        }
        long cap = config[1], now = config[2], maxAge = config[3], byteCap = config[4];
        int reason = (int) config[8];
        if (reason != 1 && reason != 2) return -1;
        long bytes = config[6];
        for (int i = 0; i < count; i++) bytes += entries[i * 4 + 3];
        List<Integer> chosen = new ArrayList<>();
        if (reason == 1) {
            for (int i = 0; i < count; i++) {
                if (now - entries[i * 4 + 1] > maxAge) chosen.add(i);
            }
        } else {
            // The named entry goes first, then closed before open, then the least recently updated.
            List<Integer> candidates = new ArrayList<>();
            for (int i = 0; i < count; i++) candidates.add(i);
            candidates.sort(Comparator.<Integer>comparingInt(i -> (flags[i] & 2) != 0 ? 0 : 1)
                    .thenComparingInt(i -> (flags[i] & 1) != 0 ? 0 : 1)
                    .thenComparingLong(i -> entries[i * 4 + 1])
                    .thenComparingLong(i -> entries[i * 4]));
            long kept = count;
            for (int i : candidates) {
                boolean named = (flags[i] & 2) != 0;
                if (!named && kept <= cap && bytes <= byteCap) break;
                chosen.add(i);
                kept--;
                bytes -= entries[i * 4 + 3];
            }
        }
        int n = Math.min(chosen.size(), actionLimit);
        long keptBytes = config[6];
        for (int i = 0; i < count; i++) keptBytes += entries[i * 4 + 3];
        for (int a = 0; a < n; a++) {
            int slot = chosen.get(a);
            actions[a * 3] = slot;
            actions[a * 3 + 1] = reason == 1 ? 0 : 1;
            actions[a * 3 + 2] = entries[slot * 4 + 3];
            keptBytes -= entries[slot * 4 + 3];
        }
        actionCount[0] = n;
        outputs[0] = n > 0 ? 1 : 0;
        outputs[1] = keptBytes;
        outputs[2] = count - n;
        return 0;
    }

    /** Sending order: lowest seq first, then least recently updated, then by stream id. */
    static int order(long[] entries, int[] flags, byte[] blobs, int count, int[] order, int[] outCount) {
        if (!valid(entries, flags, blobs, count) || order == null || order.length < count || outCount == null
                || outCount.length < 1) {
            return -1;
        }
        List<Integer> sorted = new ArrayList<>();
        for (int i = 0; i < count; i++) sorted.add(i);
        sorted.sort(Comparator.<Integer>comparingLong(i -> entries[i * 4])
                .thenComparingLong(i -> entries[i * 4 + 1])
                .thenComparing(i -> HeartbeatOwnerNative.readSlot(i, blobs)));
        for (int i = 0; i < count; i++) order[i] = sorted.get(i);
        outCount[0] = count;
        return 0;
    }

    private static boolean valid(long[] entries, int[] flags, byte[] blobs, int count) {
        return count >= 0 && entries != null && entries.length >= count * 4 && flags != null
                && flags.length >= count && blobs != null && blobs.length >= count * 65;
    }
}
