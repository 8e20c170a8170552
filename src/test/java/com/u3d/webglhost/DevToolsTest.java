/*
 * Covers the developer features: the debug menu and its app info dialog, console lines forwarded
 * to the vConsole page, the profiler toggle, the WebSocket relay between an IDE and the game, and
 * screencast frames. The first test places the Host view as its activity's content so that view
 * lookups work, and switches the features on through start options. The relay test runs without
 * any game: a WebSocket client plays the game side on a free loopback port. The screencast test
 * records which threads draw a view and expects that to be only the main thread.
 */
package com.u3d.webglhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.u3d.webglhost.engine.GameEngineStandIn;
import com.u3d.webglhost.proxy.ProxyInvoker;
import com.u3d.webglhost.proxy.ProxyMessage;
import com.u3d.webglhost.proxy.WebSocketRelay;
import com.u3d.webglhost.runtime.TJGameHandle;
import com.u3d.webglhost.runtime.TJHost;
import com.u3d.webglhost.runtime.console.JsConsole;
import com.u3d.webglhost.runtime.privacy.PrivacyResult;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class DevToolsTest {
    private HttpServer server;

    @After
    public void tearDown() {
        TJHost.destroyGameHandle();
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Runs the main looper's pending tasks, since UI work is posted rather than run inline.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void debugMenuConsoleAndProfilerWorkOnARunningGame() throws Exception {
        server = WebGlTestSupport.serve("/game.zip", WebGlTestSupport.gamePackage("console.log('hi');"));
        TJGameHandle handle = WebGlTestSupport.createHandle();
        // The Host is put into its activity as the content view so that findViewById reaches the
        // menu, dialog and console views.
        Host host = (Host) handle.getGameView();
        ((Activity) host.getContext()).setContentView(host);
        Bundle options = WebGlTestSupport.startOptions(WebGlTestSupport.url(server, "/game.zip"));
        // These four flags turn on the menu, the debugger, vConsole and performance monitoring for
        // this run.
        options.putBoolean("showMenuLayout", true);
        options.putBoolean("enableDebugger", true);
        options.putBoolean("enablevConsole", true);
        options.putBoolean("enablePerformanceMonitoring", true);
        handle.setGameStartOptions(options);
        WebGlTestSupport.Outcome started = new WebGlTestSupport.Outcome();
        handle.start("", started);
        assertEquals("ok", started.await());

        // The menu opens over a mask and shows the build's commit.
        host.findViewById(R.id.action_button_more).performClick();
        // The menu is visible once the more button is clicked; the app info entry then opens a
        // dialog showing "Git CommitId: " followed by TJHost.getCommitId().
        assertEquals(View.VISIBLE, host.findViewById(R.id.menu_more).getVisibility());
        host.findViewById(R.id.action_open_app_info).performClick();
        assertEquals("Git CommitId: " + TJHost.getCommitId(), ((TextView) host.findViewById(R.id.simple_dialog_textView)).getText().toString());

        // The game's console lines reach the vConsole page.
        HostManager.sendVConsole(2, "say \"hi\"");
        // Idled twice so the console line posted from sendVConsole has reached the page before it
        // is read.
        idle();
        idle();
        // The JsConsole is stored as the tag of the v_console view.
        JsConsole console = (JsConsole) host.findViewById(R.id.v_console).getTag();
        // Level 2 is passed as the first argument, and the quotes inside the message are escaped
        // with backslashes inside the JavaScript string literal.
        assertEquals("javascript:callJSConsoleLog( 2,\"say \\\"hi\\\"\")", shadowOf(console).getLastEvaluatedJavascript());

        // The profiler switch shows the overlay and flips its label.
        TextView profiler = host.findViewById(R.id.control_profiler);
        // One click shows the overlay and changes the label to the close_profiler string.
        profiler.performClick();
        assertEquals(host.getContext().getString(R.string.close_profiler), profiler.getText().toString());
    }

    @Test
    public void debuggerRelayPassesIdeMessagesToTheGameOnLoopback() throws Exception {
        // Binding port 0 picks a free port; the socket is closed so that the relay can bind that
        // port itself.
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        WebSocketRelay relay = new WebSocketRelay(port);
        relay.start();
        // Set statically so that dispatchToWeb finds this relay; it is cleared again in the
        // finally block.
        ProxyInvoker.webSocketRelay = relay;
        List<String> received = new CopyOnWriteArrayList<>();
        // Only binary frames are recorded, decoded as UTF-8; text frames and the other callbacks
        // are ignored.
        WebSocketClient game = new WebSocketClient(new URI("ws://127.0.0.1:" + port)) {
            @Override
            public void onOpen(ServerHandshake handshake) {
            }

            @Override
            public void onMessage(String message) {
            }

            @Override
            public void onMessage(ByteBuffer bytes) {
                received.add(StandardCharsets.UTF_8.decode(bytes).toString());
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
            }

            @Override
            public void onError(Exception ex) {
            }
        };
        try {
            assertTrue(game.connectBlocking());
            // The relay opens each connection by sending "DWP-Handshake" as a binary frame.
            WebGlTestSupport.await(() -> received.contains("DWP-Handshake"));
            // A message from the IDE waits until the game has answered the handshake.
            ProxyInvoker.dispatchToWeb(new ProxyMessage(0, 5, "break".getBytes(StandardCharsets.UTF_8)));
            // The message dispatched above was queued before this reply, so "break" showing up
            // proves it was held and then sent once the handshake returned.
            game.send("DWP-Handshake".getBytes(StandardCharsets.UTF_8));
            WebGlTestSupport.await(() -> received.contains("break"));
        } finally {
            // Closes the client, stops the relay and clears the static field even when an
            // assertion failed, so the port and the relay don't carry into other tests.
            game.closeBlocking();
            relay.stop();
            ProxyInvoker.webSocketRelay = null;
        }
    }

    @Test
    public void screencastDrawsTheViewsOnTheMainThread() throws Exception {
        server = WebGlTestSupport.serve("/game.zip", WebGlTestSupport.gamePackage("console.log('hi');"));
        GameEngineStandIn.clear();
        WebGlTestSupport.startGame(server, (key, callback) -> callback.onPrivacyResult(key, new PrivacyResult(true, 0, "ok")));
        Activity activity = Host.getCurrentHost().getCurrentActivity();
        List<Thread> drawers = new CopyOnWriteArrayList<>();
        // The view records the thread of every draw call made on it.
        activity.addContentView(new View(activity) {
            @Override
            public void draw(Canvas canvas) {
                drawers.add(Thread.currentThread());
                super.draw(canvas);
            }
        }, new ViewGroup.LayoutParams(10, 10));
        // Idled so the first draw happens on the main thread before the screencast starts.
        idle();
        HostManager.pageStartScreencast("png", 80, 100, 100);
        try {
            WebGlTestSupport.awaitReceived("screencastFrame");
        } finally {
            // Stopped in the finally block so capture ends even if no frame arrives; afterwards
            // the set of drawing threads must hold only the main thread.
            HostManager.pageStopScreencast();
        }
        // The UI thread changes the views, so a frame must not draw them from another thread.
        assertEquals(Collections.singleton(Looper.getMainLooper().getThread()), new HashSet<>(drawers));
    }
}
