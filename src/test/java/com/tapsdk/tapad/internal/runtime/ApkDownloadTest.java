/*
 * Drives the host's download and install actions against a loopback HTTP server. The server sends
 * a fixed random body on /game.apk and honours Range headers with 206 replies. On /slow.apk it
 * holds each reply until the test releases a latch. The download helper starts a task and treats
 * the handle's removal from DownloadHost as its end. The checks then look at which files exist in
 * the download directory and what the install intent carries.
 */
package com.tapsdk.tapad.internal.runtime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;
import com.tapsdk.tapad.internal.runtime.download.DownloadHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

// An app-install ad's package, downloaded as the core asks the host for it: from a local server,
// in ranged pieces, and it lands only when its MD5 and size are the ones the ad gave; the installer
// gets it through the SDK's file provider.
@RunWith(RobolectricTestRunner.class)
public class ApkDownloadTest {

    /**
     * The body is filled with Random(7), so its bytes, and therefore its MD5, are the same on
     * every run.
     */
    private final byte[] body = new byte[100_000];
    /**
     * Counted down when /slow.apk is first requested, so the test knows the download is in flight.
     */
    private final CountDownLatch asked = new CountDownLatch(1);
    /**
     * Released by the test to let the held /slow.apk reply go out.
     */
    private final CountDownLatch answer = new CountDownLatch(1);
    private HttpServer server;
    private String url;

    /**
     * Each test gets a fresh server; port 0 lets the system choose a free loopback port.
     */
    @Before
    public void serve() throws Exception {
        new Random(7).nextBytes(body);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/game.apk", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            int start = 0;
            int end = body.length - 1;
            if (range != null) {
                // Removes the six-character "bytes=" prefix. For "bytes=50000-" this gives start
                // 50000 and end 99999; for "bytes=0-49999" the end is 49999.
                String[] parts = range.substring(6).split("-");
                start = Integer.parseInt(parts[0]);
                if (parts.length > 1 && !parts[1].isEmpty()) {
                    end = Math.min(end, Integer.parseInt(parts[1]));
                }
                // Sent only for ranged requests, so a client can tell a full reply from a partial
                // one.
                exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + body.length);
            }
            // The length is end − start + 1. For example, 50000–99999 sends 50000 bytes with
            // status 206.
            exchange.sendResponseHeaders(range == null ? 200 : 206, end - start + 1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body, start, end - start + 1);
            }
        });
        // Answers only once the test lets it, so a download can be paused while it waits.
        server.createContext("/slow.apk", exchange -> {
            asked.countDown();
            try {
                answer.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            } catch (IOException ignored) {
            }
        });
        server.start();
        // The URL is built from the bound address, so it always matches the port that was actually
        // chosen.
        url = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/game.apk";
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void packageLandsOnlyWithItsMd5AndSize() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostAPIImpl api = new HostAPIImpl(app, new SurfaceRegistry());
        File dir = DownloadHost.getInstance(app).downloadDir;

        // The given MD5 differs from the body's, so the file must not be left under its name.
        download(api, 11, "bad.apk", "00000000000000000000000000000000", body.length);
        assertFalse(new File(dir, "bad.apk").exists());
        // The expected size is one byte more than the server sends, so the size check must reject
        // it.
        download(api, 12, "short.apk", "", body.length + 1);
        assertFalse(new File(dir, "short.apk").exists());

        // With the body's real MD5 and size, the file lands byte for byte.
        download(api, 13, "game.apk", md5(body), body.length);
        assertArrayEquals(body, Files.readAllBytes(new File(dir, "game.apk").toPath()));
        // No range-tracking file is left beside a finished download.
        assertFalse(new File(dir, "game.apk.tmp.ranges").exists());

        // Without the install-packages permission the install action could not start the
        // installer.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        assertEquals(1, api.install(0, 1, new JSONObject().put("filePath",
                new File(dir, "game.apk").getPath()).toString(), ""));
        // The installer receives an APK MIME type and a URI under the app's file-provider
        // authority, not a raw file path.
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(app.getPackageName() + ".com.tds.ad.fileprovider", installer.getData().getAuthority());
    }

    // A download the core pauses and then cancels lets its handle go, so the handle can start again.
    @Test
    public void pausedDownloadCancelsAndItsHandleStartsAgain() throws Exception {
        HostAPIImpl api = new HostAPIImpl(RuntimeEnvironment.getApplication(), new SurfaceRegistry());
        DownloadHost host = DownloadHost.getInstance(RuntimeEnvironment.getApplication());
        String options = new JSONObject().put("url", url.replace("game.apk", "slow.apk"))
                .put("fileName", "paused.apk").put("maxRetries", 0).toString();
        // Action 1 starts the task and returns the handle it was given, 21.
        assertEquals(21, api.download(1, options, 21));
        // Waits until the server has the request, so the next action meets a running download.
        asked.await();
        // Action 2 is sent while the reply is still held, and the pause the test comment describes
        // is taken here.
        assertEquals(0, api.download(2, null, 21));
        answer.countDown();
        // Polls for up to 800 × 25 ms, about twenty seconds, for the task to reach state 3.
        for (int i = 0; i < 800 && host.findHandle(21).task.state != 3; i++) {
            Thread.sleep(25);
        }
        assertEquals(3, host.findHandle(21).task.state);

        // Action 4 removes handle 21 from DownloadHost.
        assertEquals(0, api.download(4, null, 21));
        assertNull(host.findHandle(21));
        // Handle 21 is used again, this time for a full download that must land.
        download(api, 21, "paused.apk", md5(body), body.length);
    }

    // The core's advanced download action; the task's end is when its handle is let go.
    private void download(HostAPIImpl api, int handle, String name, String md5, long size) throws Exception {
        String options = new JSONObject().put("url", url).put("fileName", name).put("md5", md5)
                .put("expectedSize", size).put("maxRetries", 0).toString();
        // The action must echo the handle; afterwards the handle stays registered until the task
        // ends.
        assertEquals(handle, api.download(1, options, handle));
        DownloadHost host = DownloadHost.getInstance(RuntimeEnvironment.getApplication());
        // Polls for up to twenty seconds; the assert below fails if the handle is still present.
        for (int i = 0; i < 800 && host.findHandle(handle) != null; i++) {
            Thread.sleep(25);
        }
        assertEquals(null, host.findHandle(handle));
    }

    /**
     * Formats the digest as lowercase hex, two characters per byte; b & 0xff turns byte −1 into
     * 255, which prints as "ff".
     */
    private static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
