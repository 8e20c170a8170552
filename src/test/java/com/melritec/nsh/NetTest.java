/*
 * Starts a local HTTP server and checks that Net.fetch lines from the page follow a redirect and
 * report a refused connection. Each result reaches a host service registered on NshView. Results
 * arrive asynchronously, so the test polls for them rather than reading them right after
 * runRustApp.
 */
package com.melritec.nsh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@RunWith(RobolectricTestRunner.class)
public class NetTest {

    private HttpServer server;

    @After
    public void stop() {
        Pages.clear();
        if (server != null) server.stop(0);
    }

    /**
     * Polls up to 400 times, idling the main looper and sleeping 10 ms each round, so it waits
     * about four seconds. If the service never fires it returns null, and the caller's
     * assertNotNull fails.
     */
    private static Object await(Map<String, Object> got, String service) throws Exception {
        for (int i = 0; i < 400 && !got.containsKey(service); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return got.get(service);
    }

    @Test
    public void fetchesForTheEngineFollowingRedirectsAndReportsFailures() throws Exception {
        // Port 0 lets the system pick a free port, which getAddress reports when base is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/old", exchange -> {
            exchange.getResponseHeaders().add("Location", "/data");
            // A length of -1 sends the 302 with no body, so the client must follow Location to
            // /data to get a result.
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        server.createContext("/data", exchange -> {
            byte[] body = "{\"score\":42}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        int closedPort;
        // The socket closes when the try block ends, leaving a port that nothing should be
        // listening on, so the second fetch fails to connect.
        try (ServerSocket unused = new ServerSocket(0)) {
            closedPort = unused.getLocalPort();
        }
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The last word on each line names the host service that receives the result, matching the
        // handlers registered below.
        Pages.use(
                "Net.fetch 11 GET " + base + "/old page.fetched",
                "Net.fetch 12 GET http://127.0.0.1:" + closedPort + "/gone page.failed");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NshView view = new NshView(activity);
        activity.setContentView(view);
        Map<String, Object> got = new ConcurrentHashMap<>();
        view.handle("page.fetched", (parameters, reply) -> got.put("page.fetched", parameters));
        view.handle("page.failed", (parameters, reply) -> got.put("page.failed", parameters));
        view.runRustApp("nsh");

        Map<?, ?> fetched = (Map<?, ?>) await(got, "page.fetched");
        assertNotNull(fetched);
        assertEquals(200.0, ((Number) fetched.get("status")).doubleValue(), 0);
        assertEquals("{\"score\":42}", fetched.get("body"));
        Map<?, ?> failed = (Map<?, ?>) await(got, "page.failed");
        assertNotNull(failed);
        assertTrue(failed.toString(), failed.get("error") != null);
    }
}
