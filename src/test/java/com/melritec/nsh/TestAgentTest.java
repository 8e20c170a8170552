/*
 * Drives TestAgent against a running page: reading a node's bounds, typing into and deleting from
 * the focused input, taking a PNG screenshot and pressing back. Each agent call runs on an
 * executor thread. Meanwhile the test thread keeps running the paused main looper, so work handed
 * to the UI thread can finish.
 */
package com.melritec.nsh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

@RunWith(RobolectricTestRunner.class)
public class TestAgentTest {

    /**
     * A single worker thread; stop() calls shutdownNow on it so that a call still waiting does not
     * outlive the test.
     */
    private final ExecutorService tests = Executors.newSingleThreadExecutor();

    @After
    public void stop() {
        Pages.clear();
        tests.shutdownNow();
    }

    /** The agent is driven from a test thread; the main looper runs what it posts meanwhile. */
    private <T> T fromTestThread(Callable<T> call) throws Exception {
        // Idles 10 ms of looper time and sleeps 5 ms until the call ends. result.get() then
        // returns its value or rethrows its failure wrapped in an ExecutionException.
        Future<T> result = tests.submit(call);
        while (!result.isDone()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        return result.get();
    }

    @Test
    public void agentReadsBoundsTypesIntoTheFocusedInputAndGoesBack() throws Exception {
        // Node 2 is an input at 10,20, sized 200 by 40, under the root. Node 3 gets a frame but is
        // never inserted, so bounds returns null for it.
        Pages.use("submit create 1 view; frame 1 0 0 320 480; root 1;"
                + " create 2 input; frame 2 10 20 200 40; insert 1 2 0; create 3 view; frame 3 0 0 5 5");
        NshView view = Pages.run();
        Activity activity = (Activity) view.getContext();
        InputBox input = (InputBox) view.mounter().view(2);
        // type writes into the input that has focus, so focus is set first.
        input.edit.requestFocus();

        assertArrayEquals(new float[] {10, 20, 200, 40}, fromTestThread(() -> TestAgent.bounds(view, 2)), 0);
        // A node that is not shown has no bounds.
        assertNull(fromTestThread(() -> TestAgent.bounds(view, 3)));

        fromTestThread(() -> { TestAgent.type(view, "ok"); return null; });
        assertEquals("ok", input.edit.getText().toString());
        fromTestThread(() -> { TestAgent.key(view, KeyEvent.KEYCODE_DEL, 0); return null; });
        assertEquals("o", input.edit.getText().toString());

        byte[] png = fromTestThread(() -> TestAgent.screenshot(view));
        assertNotNull(png);
        // A PNG begins with byte 0x89 followed by "PNG".
        assertEquals((byte) 0x89, png[0]);
        assertEquals('P', png[1]);

        assertTrue(fromTestThread(() -> TestAgent.back(view)));
        assertTrue(activity.isFinishing());
    }
}
