/*
 * Serves the clip path with 404 from a local HTTP server and mounts a video node whose source
 * points there. It then waits for the node's event 8 in the replies file. It passes when the
 * server saw at least one request and the event reports media error 2004 with a cold network
 * cache.
 */
package com.melritec.nsh;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class VideoBoxTest {

    private HttpServer server;

    @After
    public void stop() {
        Pages.clear();
        if (server != null) server.stop(0);
    }

    @Test
    public void videoFetchesItsSourceThroughThePlayerAndReportsAMissingClip() throws Exception {
        AtomicInteger asked = new AtomicInteger();
        // Port 0 lets the system pick a free port, which getAddress reads back to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/clip.mp4", exchange -> {
            asked.incrementAndGet();
            // A length of -1 sends the status with no response body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        String clip = "http://127.0.0.1:" + server.getAddress().getPort() + "/clip.mp4";
        File replies = Pages.use(
                "submit create 1 video; frame 1 0 0 320 180; listen 1 7 8; prop 1 source \"" + clip + "\"; root 1");
        NshView view = Pages.run();

        String events = "";
        // Runs up to 500 rounds of 20 ms looper time plus a 10 ms sleep, and stops once an event-8
        // line for node 1 appears.
        for (int i = 0; i < 500 && !events.contains("event 1 8 "); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
            events = Pages.read(replies);
        }
        assertTrue(asked.get() > 0);
        // 2004: the server answered with an HTTP error status.
        assertTrue(events, events.contains("event 1 8 message=media error 2004 cacheState=network_cold playerReused=false"));
        view.destroy();
    }
}
