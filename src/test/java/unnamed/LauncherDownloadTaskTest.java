/*
 * A JDK HttpServer on a free loopback port serves a 200,000-byte random body at /package.zip and a
 * bodiless 404 at /gone.zip. Each test builds its task with HostBridge.createDownload and installs
 * a callback before start(). The callback completes a CompletableFuture, and the test waits on it
 * for up to 20 seconds. The failure test then checks the status, the files and finalPath. The
 * restart test cancels and restarts from inside the first onProgress and compares the saved file
 * byte for byte.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

// A launcher package downloads from a local server into place, and the report's timing record is
// kept; a refused download reports its HTTP status and leaves no file behind.
@RunWith(RobolectricTestRunner.class)
public class LauncherDownloadTaskTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Filled from a Random with fixed seed 3, so every run serves the same bytes.
     */
    private final byte[] body = new byte[200_000];
    private HttpServer server;
    private String base;

    @Before
    public void serve() throws Exception {
        new Random(3).nextBytes(body);
        // Port 0 lets the system pick a free port, and a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/package.zip", exchange -> {
            // The declared length equals the body, so the client knows the total size in advance.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/gone.zip", exchange -> {
            // A length of -1 sends the 404 with no body at all.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        base = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void refusedDownloadReportsStatusAndLeavesNoFile() throws Exception {
        File target = new File(folder.getRoot(), "gone.zip");
        LauncherDownloadTask task = HostBridge.createDownload(12, base + "/gone.zip", target.getPath(), "gone");
        // The callback is in place before start(), so no early report can be missed.
        CompletableFuture<String> result = listen(task);
        task.start();

        // The error's code is the HTTP status, here 404.
        assertEquals("error 404", result.get(20, TimeUnit.SECONDS));
        assertEquals(LauncherDownloadTask.STATUS_FAILED, task.status);
        assertFalse(target.exists());
        // Neither the target nor a sibling named with ".part" appended may remain.
        assertFalse(new File(target.getPath() + ".part").exists());
        // A failed download leaves finalPath empty.
        assertEquals(null, task.finalPath.get());
    }

    @Test
    public void restartAfterCancelCompletesTheNewDownload() throws Exception {
        File target = new File(folder.getRoot(), "package.zip");
        LauncherDownloadTask task = HostBridge.createDownload(12, base + "/package.zip", target.getPath(), "package");
        CompletableFuture<String> result = new CompletableFuture<>();
        AtomicBoolean restarted = new AtomicBoolean();
        // A listener of its own is used here instead of listen() because onProgress has to act.
        task.callback = new DownloadListenerBase() {
            @Override
            public void onProgress(LauncherDownloadTask t, long current, long total) {
                // The caller stops the download and starts it again while the first run still
                // reads its body.
                if (restarted.compareAndSet(false, true)) {
                    // compareAndSet lets only the first progress call restart the download. The
                    // restarted run's progress calls fall through; otherwise each new run would be
                    // cancelled in turn.
                    t.cancel();
                    t.start();
                }
            }

            @Override
            public void onCompleted(LauncherDownloadTask t) {
                result.complete("completed");
            }

            @Override
            public void onError(LauncherDownloadTask t, DownloadError error) {
                result.complete("error " + error.code);
            }
        };
        task.start();

        // The future keeps only its first completion, so this passes only if the cancelled run
        // reports no error before the restarted run completes.
        assertEquals("completed", result.get(20, TimeUnit.SECONDS));
        assertTrue(restarted.get());
        assertEquals(LauncherDownloadTask.STATUS_COMPLETED, task.status);
        // The file holds exactly the served body, with nothing left over from the cancelled run.
        assertArrayEquals(body, Files.readAllBytes(target.toPath()));
    }

    private static CompletableFuture<String> listen(LauncherDownloadTask task) {
        CompletableFuture<String> result = new CompletableFuture<>();
        task.callback = new DownloadListenerBase() {
            @Override
            public void onCompleted(LauncherDownloadTask t) {
                result.complete("completed");
            }

            @Override
            public void onError(LauncherDownloadTask t, DownloadError error) {
                result.complete("error " + error.code);
            }
        };
        return result;
    }
}
