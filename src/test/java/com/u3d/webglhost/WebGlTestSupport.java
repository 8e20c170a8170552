/*
 * Builds a two-entry zip game package in memory and serves it over HTTP on a free loopback port.
 * It then starts a game on that package through TJHost: createHandle builds an activity and a
 * handle, and startGame adds start options and a privacy checker, then waits for the start
 * outcome. All waiting polls with await, which idles the main looper and sleeps. awaitReceived
 * uses the same loop to find a line in the engine's received calls.
 */
package com.u3d.webglhost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import androidx.activity.ComponentActivity;

import com.sun.net.httpserver.HttpServer;
import com.taptap.lite.game.PackedGameNatives;
import com.u3d.webglhost.engine.GameEngineStandIn;
import com.u3d.webglhost.runtime.TJGameHandle;
import com.u3d.webglhost.runtime.TJHost;
import com.u3d.webglhost.runtime.listener.OnTJHandleListener;
import com.u3d.webglhost.runtime.privacy.PrivacyChecker;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A small game package served from 127.0.0.1, and a game started on it the way the app starts
 * one.
 */
final class WebGlTestSupport {
    private WebGlTestSupport() {
    }

    /**
     * gameJs becomes game.js, and game.json always sets portrait orientation; an empty gameJs
     * still yields a zero-byte game.js entry.
     */
    static byte[] gamePackage(String gameJs) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // try-with-resources closes the zip, which writes its central directory, before
        // toByteArray reads the bytes; read inside the block, the archive would be incomplete.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("game.json"));
            zip.write("{\"deviceOrientation\":\"portrait\"}".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry("game.js"));
            zip.write(gameJs.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    static HttpServer serve(String path, byte[] body) throws IOException {
        // Port 0 lets the system pick a free port, which url reads back; backlog 0 takes the
        // system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Any request under this context path gets status 200, the exact body length and the same
        // body, whatever its method.
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    static String url(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Runs the main looper until the condition holds (the game thread answers through it). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // The ten-second limit is measured from the first check.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each round runs the looper's due tasks, then sleeps 10 ms so the game thread can
            // post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * result stays null until either callback fires, so await treats any callback as done:
     * onSuccess stores "ok", onFailure the Throwable, and a later callback overwrites an earlier
     * one.
     */
    static final class Outcome implements OnTJHandleListener {
        final AtomicReference<Object> result = new AtomicReference<>();

        @Override
        public void onSuccess() {
            result.set("ok");
        }

        @Override
        public void onFailure(Throwable th) {
            result.set(th);
        }

        Object await() throws InterruptedException {
            WebGlTestSupport.await(() -> result.get() != null);
            return result.get();
        }
    }

    /** A handle bound to a new activity, as the app's game activity creates it. */
    static TJGameHandle createHandle() {
        // The app's game activity is a lifecycle owner, which CameraX binds to.
        Activity activity = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        PackedGameNatives.bind(activity.getApplicationContext());
        return TJHost.createGameHandle(activity, new Bundle());
    }

    /** A game started from a package served by server at /game.zip. */
    static TJGameHandle startGame(HttpServer server, PrivacyChecker checker) throws InterruptedException {
        TJGameHandle handle = createHandle();
        // The URL always names /game.zip on this server, so callers serve the package at that
        // path.
        handle.setGameStartOptions(startOptions(url(server, "/game.zip")));
        // The checker may be null, as the storage test passes.
        handle.setPrivacyChecker(checker);
        Outcome started = new Outcome();
        // On failure the AssertionError carries the stored Throwable, so the test output shows why
        // the start failed.
        handle.start("", started);
        if (!"ok".equals(started.await())) {
            throw new AssertionError("start failed: " + started.result.get());
        }
        return handle;
    }

    /** Waits until the game has received a line starting with prefix, and returns it. */
    static String awaitReceived(String prefix) throws InterruptedException {
        // Each poll scans all received calls in order and keeps the first that starts with prefix.
        // Earlier lines stay in the list, and "result req=7" would also match "result req=71".
        AtomicReference<String> line = new AtomicReference<>();
        await(() -> {
            for (String call : GameEngineStandIn.receivedCalls()) {
                if (call.startsWith(prefix)) {
                    line.set(call);
                    return true;
                }
            }
            return false;
        });
        return line.get();
    }

    static Bundle startOptions(String url) {
        // url is the one option the package location comes from; the menu and loading layouts are
        // switched off.
        Bundle options = new Bundle();
        options.putString("url", url);
        options.putString("gameId", "demo01");
        options.putBoolean("showMenuLayout", false);
        options.putBoolean("showLoadingLayout", false);
        return options;
    }
}
