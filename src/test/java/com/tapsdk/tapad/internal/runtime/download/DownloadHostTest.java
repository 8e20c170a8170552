package com.tapsdk.tapad.internal.runtime.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

// An app package downloads from a local server, in ranged pieces, and lands only when its MD5 and
// size are the ones the ad gave.
@RunWith(RobolectricTestRunner.class)
public class DownloadHostTest {

    private final byte[] body = new byte[100_000];
    private HttpServer server;
    private String url;

    @Before
    public void serve() throws Exception {
        new Random(7).nextBytes(body);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/game.apk", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            int start = 0;
            int end = body.length - 1;
            if (range != null) {
                String[] parts = range.substring(6).split("-");
                start = Integer.parseInt(parts[0]);
                if (parts.length > 1 && !parts[1].isEmpty()) {
                    end = Math.min(end, Integer.parseInt(parts[1]));
                }
                exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + body.length);
            }
            exchange.sendResponseHeaders(range == null ? 200 : 206, end - start + 1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body, start, end - start + 1);
            }
        });
        server.start();
        url = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/game.apk";
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void packageLandsOnlyWithItsMd5AndSize() throws Exception {
        DownloadHost host = DownloadHost.getInstance(RuntimeEnvironment.getApplication());
        File dir = new File(host.downloadDir, "test");

        Outcome wrongMd5 = download(host, dir, "bad.apk", "00000000000000000000000000000000", body.length);
        assertEquals("failed 1005 MD5 verification failed", wrongMd5.result.get(20, TimeUnit.SECONDS));
        assertFalse(new File(dir, "bad.apk").exists());

        Outcome wrongSize = download(host, dir, "short.apk", "", body.length + 1);
        assertEquals("failed 1004 APK size verification failed", wrongSize.result.get(20, TimeUnit.SECONDS));

        Outcome right = download(host, dir, "game.apk", md5(body), body.length);
        assertEquals("completed game.apk", right.result.get(20, TimeUnit.SECONDS));
        assertArrayEquals(body, Files.readAllBytes(new File(dir, "game.apk").toPath()));
        assertFalse(new File(dir, "game.apk.tmp.ranges").exists());
    }

    private Outcome download(DownloadHost host, File dir, String name, String md5, long size) {
        DownloadRequestBuilder builder = new DownloadRequestBuilder().addUrl(Long.MAX_VALUE, url);
        builder.directory = dir.getAbsolutePath();
        builder.fileName = name;
        builder.md5 = md5;
        builder.expectedSize = size;
        builder.threadCount = 2;
        builder.maxRetries = 0;
        Outcome outcome = new Outcome();
        host.start(builder.build(), 0, new DownloadNotice(), outcome);
        return outcome;
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static final class Outcome implements DownloadObserver {
        final CompletableFuture<String> result = new CompletableFuture<>();

        @Override
        public void onProgress(int id, float progress, long downloaded, long total, long bytesPerSecond) {
        }

        @Override
        public void onCompleted(int id, File file) {
            result.complete("completed " + file.getName());
        }

        @Override
        public void onPaused(int id) {
            result.complete("paused");
        }

        @Override
        public void onCancelled(int id) {
            result.complete("cancelled");
        }

        @Override
        public void onFailed(int id, int code, String message) {
            result.complete("failed " + code + " " + message);
        }
    }
}
