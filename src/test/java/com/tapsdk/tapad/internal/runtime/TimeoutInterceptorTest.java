package com.tapsdk.tapad.internal.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

// The runtime's fallback HTTP client bounds a whole call, body included: a body that stalls past
// the deadline fails as a timeout even though each read stays within the read timeout.
@RunWith(RobolectricTestRunner.class)
public class TimeoutInterceptorTest {

    private HttpServer server;
    private String base;

    @Before
    public void serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/fast", exchange -> {
            exchange.sendResponseHeaders(200, 4);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("done".getBytes());
            }
        });
        server.createContext("/stall", exchange -> {
            exchange.sendResponseHeaders(200, 10);
            OutputStream out = exchange.getResponseBody();
            out.write("half!".getBytes());
            out.flush();
            try {
                Thread.sleep(1500);
                out.write("later".getBytes());
                out.close();
            } catch (InterruptedException | IOException ignored) {
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void bodyStallingPastTheDeadlineTimesOutAndAFastCallDoesNot() throws Exception {
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(new TimeoutInterceptor(400L, TimeUnit.MILLISECONDS))
                .build();

        try (Response fast = client.newCall(new Request.Builder().url(base + "/fast").build()).execute()) {
            assertEquals("done", fast.body().string());
        }

        try (Response stalled = client.newCall(new Request.Builder().url(base + "/stall").build()).execute()) {
            assertEquals(200, stalled.code());
            stalled.body().string();
            fail("the stalled body was read in full");
        } catch (InterruptedIOException timedOut) {
            assertTrue(String.valueOf(timedOut.getMessage()).contains("timeout"));
        }
    }
}
