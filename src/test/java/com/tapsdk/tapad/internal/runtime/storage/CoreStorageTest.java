package com.tapsdk.tapad.internal.runtime.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.tapsdk.tapad.internal.runtime.StorageRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

// The core's key-value store as HostAPIImpl.storage runs it: the in-process router answers what it
// can (MIN_VALUE: not answered) and the persistent store does the rest.
@RunWith(RobolectricTestRunner.class)
public class CoreStorageTest {

    private static int storage(Context context, int op, String key, byte[] data) {
        int result = StorageRouter.handle(context, op, key, data);
        return result != Integer.MIN_VALUE ? result : StorageHandler.handle(context, op, key, data);
    }

    @Test
    public void writtenValueReadsBackUntilRemoved() {
        Context context = RuntimeEnvironment.getApplication();
        byte[] value = "slot=7".getBytes(StandardCharsets.UTF_8);
        assertEquals(0, storage(context, StorageHandler.OP_WRITE, "freq", value));
        byte[] out = new byte[16];
        assertEquals(value.length, storage(context, StorageHandler.OP_READ, "freq", out));
        assertArrayEquals(value, java.util.Arrays.copyOf(out, value.length));
        // The value outlives the process's memory: the persistent store alone still has it.
        assertEquals(value.length, StorageHandler.handle(context, StorageHandler.OP_READ, "freq", new byte[16]));
        assertEquals(0, storage(context, StorageHandler.OP_REMOVE, "freq", null));
        assertEquals(-1, storage(context, StorageHandler.OP_READ, "freq", out));
        assertEquals(0, storage(context, StorageHandler.OP_CONTAINS, "freq", null));
    }

    @Test
    public void shortBufferGetsLengthOnlyAndBadCallsFail() {
        Context context = RuntimeEnvironment.getApplication();
        storage(context, StorageHandler.OP_WRITE, "big", new byte[]{1, 2, 3, 4, 5});
        byte[] small = new byte[2];
        assertEquals(5, storage(context, StorageHandler.OP_READ, "big", small));
        assertArrayEquals(new byte[2], small);
        assertEquals(-1, storage(context, StorageHandler.OP_READ, "", small));
        assertEquals(-1, storage(context, 9, "big", small));
    }
}
