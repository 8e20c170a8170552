/*
 * Starts an HTTP server and a WebSocket server on system-chosen loopback ports, launches a game,
 * and waits until the engine has received installHostNetwork. It then calls DradaBexHostNetwork
 * directly, using id 41 for a request and id 42 for a socket, and reads back the engine's received
 * entries. For the fetch it expects headers with status 200, the body and completion code 0. For
 * the socket it expects open, the server's welcome message, and a close that carries code 1000.
 * tearDown finishes the games first, then stops both servers.
 */
package com.taptap.scegame.container.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.sun.net.httpserver.HttpServer;
import com.taptap.scegame.container.SceGames;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The running game's engine fetches over HTTP and talks over a WebSocket through the host network
 * the container installs (the engine's calls made as its JNI makes them), to servers on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class DradaBexHostNetworkTest {
    private HttpServer http;
    private WebSocketServer ws;

    @After
    public void tearDown() throws Exception {
        SceGames.finishAll();
        if (http != null) http.stop(0);
        if (ws != null) ws.stop(1000);
    }

    @Test
    public void engineRequestsReachLocalServersAndAnswersComeBack() throws Exception {
        // Port 0 lets the system choose a free port, which is read back through getAddress when
        // the URL is built.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/level/1.json", exchange -> {
            byte[] body = "{\"level\":1}".getBytes(StandardCharsets.UTF_8);
            // The declared length is the body's exact byte count, 11 bytes for {"level":1}, so the
            // response has a fixed-length body.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        // The server sends "welcome" on every new connection, which the test expects as the
        // engine's first wsData for socket 42.
        ws = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            @Override public void onOpen(WebSocket conn, ClientHandshake handshake) { conn.send("welcome"); }
            @Override public void onClose(WebSocket conn, int code, String reason, boolean remote) { }
            @Override public void onMessage(WebSocket conn, String message) { }
            @Override public void onError(WebSocket conn, Exception ex) { }
            @Override public void onStart() { }
        };
        ws.start();
        Bundle params = new Bundle();
        params.putString("sce_launch_params", "{\"game_url\":\"http://127.0.0.1:1/g/sce-net\"}");
        SceGames.launch("sce-net", params);
        // The direct network calls below begin only once the engine has received
        // installHostNetwork.
        SceGames.awaitEngine("installHostNetwork");

        String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/level/1.json";
        // The ids 41 and 42 prefix every entry the engine receives for that request or socket,
        // which is how the assertions pick out their answers.
        assertTrue(DradaBexHostNetwork.startHttp(41L, "GET", url, null, new String[0], new String[0], 5000, 0));
        assertEquals("httpHeaders 41 200 0", SceGames.awaitEngine("httpHeaders 41"));
        assertEquals("httpData 41 {\"level\":1}", SceGames.awaitEngine("httpData 41"));
        String complete = SceGames.awaitEngine("httpComplete 41");
        // 0: the body ended without a transport error.
        assertEquals("httpComplete 41 0 ", complete);

        while (ws.getPort() == 0) Thread.sleep(10);
        // The URL uses the port the server actually bound, which the loop above waits for because
        // ws.start binds on the server's own thread.
        assertTrue(DradaBexHostNetwork.openWebSocket(42L, "ws://127.0.0.1:" + ws.getPort() + "/room",
                new String[0], new String[0], 0L));
        assertEquals("wsOpen 42", SceGames.awaitEngine("wsOpen 42"));
        assertEquals("wsData 42 welcome", SceGames.awaitEngine("wsData 42"));
        // Closing with code 1000 leads to a wsClosed entry that begins with the same code.
        DradaBexHostNetwork.closeWebSocket(42L, 1000, "bye");
        String closed = SceGames.awaitEngine("wsClosed 42");
        assertTrue(closed, closed.startsWith("wsClosed 42 1000"));
    }
}
