/*
 * Mounts small view trees from page lines and checks what the native views show and which events
 * they send back. An image loaded from a local server reports its size, an input reports selection
 * and text changes, and a scroll reports its offset. Cleared text props fall back to their
 * defaults, and removing a node dismisses a modal inside it. A second submit line is applied after
 * the first, so it changes or removes what the first built.
 */
package com.melritec.nsh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ViewTreeTest {

    private HttpServer server;

    @After
    public void stop() {
        Pages.clear();
        if (server != null) server.stop(0);
    }

    /**
     * Runs up to 300 rounds of 20 ms looper time and a 10 ms sleep, and stops at the first read
     * that contains line. Either way it returns the whole file, so assertion messages list every
     * event.
     */
    private static String awaitEvent(File replies, String line) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            String all = Pages.read(replies);
            if (all.contains(line)) return all;
            Thread.sleep(10);
        }
        return Pages.read(replies);
    }

    @Test
    public void pageShowsImagesTakesTextAndScrolls() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The 4 by 2 bitmap makes the load event report width=4.0 height=2.0, the picture's own
        // size and not the 40 by 20 frame.
        Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/dot.png", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        String picture = "http://127.0.0.1:" + server.getAddress().getPort() + "/dot.png";
        File replies = Pages.use(
                "submit create 1 view; frame 1 0 0 320 480; root 1;"
                        + " create 2 image; frame 2 0 0 40 20; listen 2 7 8; prop 2 source \"" + picture + "\"; insert 1 2 0;"
                        + " create 3 input; frame 3 0 40 200 40; listen 3 9 40; prop 3 value \"draft\"; insert 1 3 1;"
                        + " create 4 scroll; frame 4 0 100 320 300; prop 4 contentSize [320,2000]; insert 1 4 2");
        NshView view = new NshView(activity);
        activity.setContentView(view);
        view.runRustApp("nsh");
        shadowOf(Looper.getMainLooper()).idle();

        String events = awaitEvent(replies, "event 2 7 width=4.0 height=2.0");
        assertTrue(events, events.contains("event 2 7 width=4.0 height=2.0"));

        InputBox input = (InputBox) view.mounter().view(3);
        assertEquals("draft", input.edit.getText().toString());
        // Selecting characters 1 to 3 sends event 40 with start=1.0 end=3.0. The append then sends
        // event 9 with the full new text.
        input.edit.setSelection(1, 3);
        input.edit.getText().append(" two");
        shadowOf(Looper.getMainLooper()).idle();
        events = Pages.read(replies);
        assertTrue(events, events.contains("event 3 40 start=1.0 end=3.0"));
        assertTrue(events, events.contains("event 3 9 text=draft two"));

        ScrollBox scroll = (ScrollBox) view.mounter().view(4);
        assertNotNull(scroll);
        // Content 2000 tall in a frame 300 tall leaves room for the 600 offset that event 6
        // reports.
        scroll.scrollToPx(0, 600, false);
        events = awaitEvent(replies, "event 4 6 ");
        assertTrue(events, events.contains("event 4 6 text=null state=0 x=0 y=600"));
    }

    @Test
    public void clearedTextColourAndSizeGoBackToTheDefaults() throws Exception {
        Pages.use("submit create 1 text; frame 1 0 0 200 40; prop 1 text \"Hello\"; prop 1 color #ff0000;"
                        + " prop 1 fontSize 20; root 1",
                "submit prop 1 color null; prop 1 fontSize null");
        NshView view = Pages.run();

        TextBox text = (TextBox) view.mounter().view(1);
        float density = view.getResources().getDisplayMetrics().density;
        // The second page line nulls the color and fontSize that the first set to #ff0000 and 20.
        // The paint is back to black, at 14 scaled by the display density.
        assertEquals(Color.BLACK, text.layout().getPaint().getColor());
        assertEquals(14 * density, text.layout().getPaint().getTextSize(), 0.01f);
    }

    @Test
    public void removingANodeClosesTheModalInsideIt() throws Exception {
        Pages.use("submit create 1 view; frame 1 0 0 320 480; root 1; create 2 view; frame 2 0 0 320 200;"
                        + " insert 1 2 0; create 3 modal; insert 2 3 0",
                "submit remove 2");
        Pages.run();

        // A latest dialog exists, so the modal was opened. It is no longer showing after the
        // second line removes its parent, node 2.
        Dialog modal = ShadowDialog.getLatestDialog();
        assertNotNull(modal);
        assertFalse(modal.isShowing());
    }
}
