package com.taptap.lite.heartbeat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The segment store's expiry, eviction and sending order, as the store hands its entries over. */
@RunWith(RobolectricTestRunner.class)
public class HeartbeatStorePolicyTest {
    private static final long NOW = 1_000_000_000_000L;
    private static final long DAY = 86_400_000L;

    @BeforeClass
    public static void load() {
        // TelemetryNative.ensureLoaded's library, which the store relies on.
        System.loadLibrary("lite_telemetry_jni");
    }

    // Entries: {seq, updated, bytes, flags, id}.
    private static Object[] entries(long[][] rows, String... ids) {
        long[] slots = new long[rows.length * 4];
        int[] flags = new int[rows.length];
        byte[] arena = new byte[rows.length * 65];
        for (int i = 0; i < rows.length; i++) {
            slots[i * 4] = rows[i][0];
            slots[i * 4 + 1] = rows[i][1];
            slots[i * 4 + 3] = rows[i][2];
            flags[i] = (int) rows[i][3];
            HeartbeatOwnerNative.clearSlot(i, ids[i], arena);
        }
        return new Object[] {slots, flags, arena};
    }

    private static long[] run(int reason, long cap, long byteCap, Object[] e, int count) {
        long[] config = {0L, cap, NOW, 3 * DAY, byteCap, 0L, 0L, count, reason};
        long[] outputs = new long[9];
        long[] actions = new long[Math.max(1, count) * 3];
        int[] actionCount = new int[1];
        assertEquals(0, HeartbeatStorePolicy.evaluate(config, (long[]) e[0], (int[]) e[1], (byte[]) e[2], count,
                outputs, actions, Math.max(1, count), actionCount));
        long[] slots = new long[actionCount[0]];
        for (int i = 0; i < slots.length; i++) slots[i] = actions[i * 3];
        return slots;
    }

    @Test
    public void expiresOnlyEntriesPastTheMaximumAge() {
        Object[] e = entries(new long[][] {{1, NOW - 4 * DAY, 10, 1}, {2, NOW - DAY, 10, 1}}, "a", "b");
        assertArrayEquals(new long[] {0}, run(1, 128, 4 << 20, e, 2));
    }

    @Test
    public void evictsTheNamedEntryThenClosedOldestUntilUnderTheCaps() {
        Object[] e = entries(new long[][] {
                {1, NOW - 3000, 100, 0}, {2, NOW - 2000, 100, 1}, {3, NOW - 1000, 100, 1}, {4, NOW, 100, 2}},
                "open", "old", "new", "named");
        // Two over the entry cap: the named entry, then the older closed one; the open one stays.
        assertArrayEquals(new long[] {3, 1}, run(2, 2, 4 << 20, e, 4));
        // Under both caps, only the named entry goes.
        assertArrayEquals(new long[] {3}, run(2, 128, 4 << 20, e, 4));
    }

    @Test
    public void ordersBySequence() {
        Object[] e = entries(new long[][] {{7, 0, 1, 1}, {2, 0, 1, 1}, {5, 0, 1, 0}}, "x", "y", "z");
        int[] order = new int[3];
        int[] count = new int[1];
        assertEquals(0, HeartbeatStorePolicy.order((long[]) e[0], (int[]) e[1], (byte[]) e[2], 3, order, count));
        assertArrayEquals(new int[] {1, 2, 0}, order);
    }
}
